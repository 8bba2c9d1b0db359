package unnamed;

/**
 * Receives the result of a {@link ServiceTask} on the main thread.
 */
public interface ServiceResponseListener {
    /** The server's answer text, with the name of the service that was called. */
    void onServiceResponse(String response, String serviceName);

    /** Why the call failed: the server's error text, or the connection failure. */
    void onServiceError(String message);
}
