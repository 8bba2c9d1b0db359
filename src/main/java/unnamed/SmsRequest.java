package unnamed;

/**
 * The simTokenGeneration answer: the text to send, the number (VMN) to send it to, the message to
 * show and the server's error.
 */
public class SmsRequest {
    private String token;
    private String vmn;
    private String message;
    private String error;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVmn() {
        return vmn;
    }

    public void setVmn(String vmn) {
        this.vmn = vmn;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
