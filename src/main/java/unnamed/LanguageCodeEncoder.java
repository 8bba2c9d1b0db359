package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;

import java.io.IOException;

/**
 * Stateless singleton; share INSTANCE rather than creating new encoders.
 */
final class LanguageCodeEncoder implements ObjectEncoder<LanguageCodeEvent> {
    static final LanguageCodeEncoder INSTANCE = new LanguageCodeEncoder();

    private LanguageCodeEncoder() {}

    private static final FieldDescriptor LANGUAGECODE_DESCRIPTOR;

    static {
        // Describes the single field, languageCode, with proto tag 1.
        LANGUAGECODE_DESCRIPTOR = FieldDescriptor.builder("languageCode").withProperty(new AtProtobuf().tag(1).build()).build();
    }

    @Override
    public final void encode(LanguageCodeEvent event, ObjectEncoderContext context) throws IOException {
        context.add(LANGUAGECODE_DESCRIPTOR, event.languageCode);
    }
}
