package unnamed;

/**
 * The one setting for the app's network calls: when the system property {@code bank.server} is
 * set (for example "http://127.0.0.1:41234"), it replaces the scheme://host[:port] part of every
 * URL the app calls.
 */
public class ServerConfig {

    public static String url(String original) {
        String server = System.getProperty("bank.server");
        if (server == null || server.isEmpty() || original == null) {
            return original;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return original.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", java.util.regex.Matcher.quoteReplacement(server));
    }
}
