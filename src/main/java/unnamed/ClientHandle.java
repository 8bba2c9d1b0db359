package unnamed;

/**
 * A handle on a client at a ClientAddress.
 */
public final class ClientHandle {
    final ClientAddress address;

    private ClientHandle(ClientAddress address) {
        this.address = address;
    }

    static ClientHandle of(ClientAddress address) {
        return new ClientHandle(address);
    }
}
