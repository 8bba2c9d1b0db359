package unnamed;

/** Result of a PDF download: the server's text and the file's bytes, or the failure. */
public interface PdfCallback {
    void onSuccess(String response, String reqCode, BinaryResponse<byte[]> binaryData);

    void onFailure(String message);
}
