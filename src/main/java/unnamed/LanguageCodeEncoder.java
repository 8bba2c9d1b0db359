package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;

import java.io.IOException;

/**
 * Stateless singleton; share INSTANCE rather than creating new encoders.
 */
final class LanguageCodeEncoder implements ObjectEncoder {
    static final LanguageCodeEncoder INSTANCE = new LanguageCodeEncoder();

    private LanguageCodeEncoder() {}

    private static final FieldDescriptor LANGUAGECODE_DESCRIPTOR;

    static {
        // Describes the single field, languageCode, with proto tag 1.
        FieldDescriptor.Builder builder = FieldDescriptor.builder("languageCode");
        AtProtobuf annotation = new AtProtobuf();
        annotation.tag(1);
        LANGUAGECODE_DESCRIPTOR = builder.withProperty(annotation.build()).build();
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        LanguageCodeEvent event = (LanguageCodeEvent) obj;
        ObjectEncoderContext context = (ObjectEncoderContext) obj2;

        context.add(LANGUAGECODE_DESCRIPTOR, event.languageCode);
    }
}
