package unnamed;

/** A downloaded body as raw data. */
public interface BinaryResponse<T> {
    T data();
}
