/*
 * Performs one POST per execute call. A new thread opens an HttpURLConnection to the rewritten
 * URL, writes the request JSON, and reads the body on success or the error stream on failure. It
 * then posts one callback to the main looper, so the listener is called on the main thread and not
 * on the worker thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One call to the bank's server: {@link #execute()} posts the request as JSON to the URL (passed
 * through {@link ServerConfig#url}) on a background thread and hands the answer text, with the
 * service name, to the listener on the main thread; a failed call hands over its error text.
 */
public class ServiceTask {
    private final ServiceResponseListener listener;
    private final String url;
    private final String serviceName;
    private final ServiceRequest request;

    /**
     * The Context is not kept; only the listener, URL, service name and request are stored for
     * execute.
     */
    public ServiceTask(Context context, ServiceResponseListener listener, String url, String serviceName,
                       ServiceRequest request) {
        this.listener = listener;
        this.url = url;
        this.serviceName = serviceName;
        this.request = request;
    }

    public void execute() {
        // Created on the calling thread but bound to the main looper, so execute works from any
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean ok = false;
            String answer;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(ServerConfig.url(url)).openConnection();
                connection.setRequestMethod("POST");
                // Allows 15 s to connect and 30 s per read; a timeout is an IOException and
                // reaches onServiceError with its message.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Closing the stream finishes the body before getResponseCode asks for the answer.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.toJson().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Codes below 400 count as success: 200 or 204 go to onServiceResponse (204 with
                // ""), while 404 or 500 go to onServiceError.
                ok = code < 400;
                answer = read(ok ? connection.getInputStream() : connection.getErrorStream());
                // An empty error body is replaced with the status line, such as "HTTP 500 Internal
                // Server Error", so the listener always gets some text.
                if (!ok && answer.isEmpty()) {
                    answer = "HTTP " + code + " " + connection.getResponseMessage();
                }
                connection.disconnect();
            } catch (IOException e) {
                // String.valueOf turns a null exception message into "null", so the error callback
                // never receives null.
                answer = String.valueOf(e.getMessage());
            }
            final boolean success = ok;
            final String text = answer;
            // ok and answer are copied into finals because the lambda can only capture effectively
            // final locals.
            mainHandler.post(() -> {
                if (success) {
                    listener.onServiceResponse(text, serviceName);
                } else {
                    listener.onServiceError(text);
                }
            });
        }, "ServiceTask-" + serviceName).start();
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no error body; that reads as "", which
        // leads to the status-line text above.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // try-with-resources closes the stream whether the read loop ends normally or throws.
        try (InputStream stream = in) {
            for (int n; (n = stream.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
        }
        // Decoding happens only once all bytes are in, so a multi-byte UTF-8 character split
        // across two 4096-byte chunks still decodes correctly.
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
