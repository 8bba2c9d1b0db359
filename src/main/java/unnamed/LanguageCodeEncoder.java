package unnamed;

/**
 * Stateless singleton; share INSTANCE rather than creating new encoders.
 */
final class LanguageCodeEncoder implements EventEncoder {
    static final LanguageCodeEncoder INSTANCE = new LanguageCodeEncoder();

    private LanguageCodeEncoder() {}

    static {
        // Describes the single field, languageCode, with proto tag 1.
        EncodedField.Builder builder = EncodedField.builder("languageCode");
        ProtoTagBuilder annotation = new ProtoTagBuilder();
        annotation.setTag(1);
        builder.withProperty(annotation.build()).build();
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        LanguageCodeEvent event = (LanguageCodeEvent) obj;
        EncoderContext context = (EncoderContext) obj2;

        throw null;
    }
}
