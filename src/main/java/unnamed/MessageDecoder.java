package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** Decodes a message the bank's server sends URL-encoded, such as warningMessageOnBank. */
public class MessageDecoder {

    public String decode(String message) {
        try {
            return URLDecoder.decode(message, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return message;
        }
    }
}
