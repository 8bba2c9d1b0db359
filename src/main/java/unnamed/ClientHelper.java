/*
 * Turns a ClientAddress into a ClientHandle through ClientHandle.of.
 */
package unnamed;

public abstract class ClientHelper {
    static ClientHandle create(ClientAddress url) {
        return ClientHandle.of(url);
    }
}
