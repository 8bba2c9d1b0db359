package unnamed;

/**
 * Stateless singleton; share INSTANCE.
 */
final class DetectionEventEncoder implements EventEncoder {
    static final DetectionEventEncoder INSTANCE = new DetectionEventEncoder();

    private DetectionEventEncoder() {}

    static {
        // Proto tags 1 to 3 must stay unique and unchanged, because encoded data identifies fields
        // by tag, not by name.
        EncodedField.Builder builder = EncodedField.builder("detectorOptions");
        ProtoTagBuilder annotation = new ProtoTagBuilder();
        annotation.setTag(1);
        builder.withProperty(annotation.build()).build();

        EncodedField.Builder builder2 = EncodedField.builder("errorCode");
        ProtoTagBuilder annotation2 = new ProtoTagBuilder();
        annotation2.setTag(2);
        builder2.withProperty(annotation2.build()).build();

        EncodedField.Builder builder3 = EncodedField.builder("durationMs");
        ProtoTagBuilder annotation3 = new ProtoTagBuilder();
        annotation3.setTag(3);
        builder3.withProperty(annotation3.build()).build();
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        DetectionEvent event = (DetectionEvent) obj;
        EncoderContext context = (EncoderContext) obj2;

        throw null;
    }
}
