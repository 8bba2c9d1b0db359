package unnamed;

/**
 * The event DetectionEventEncoder writes: detector options, error code and duration, proto tags 1 to 3.
 */
final class DetectionEvent {
    final String detectorOptions;
    final int errorCode;
    final long durationMs;

    DetectionEvent(String detectorOptions, int errorCode, long durationMs) {
        this.detectorOptions = detectorOptions;
        this.errorCode = errorCode;
        this.durationMs = durationMs;
    }
}
