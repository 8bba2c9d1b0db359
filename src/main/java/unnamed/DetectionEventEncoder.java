package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;

import java.io.IOException;

/**
 * Stateless singleton; share INSTANCE.
 */
final class DetectionEventEncoder implements ObjectEncoder {
    static final DetectionEventEncoder INSTANCE = new DetectionEventEncoder();

    private DetectionEventEncoder() {}

    private static final FieldDescriptor DETECTOROPTIONS_DESCRIPTOR;
    private static final FieldDescriptor ERRORCODE_DESCRIPTOR;
    private static final FieldDescriptor DURATIONMS_DESCRIPTOR;

    static {
        // Proto tags 1 to 3 must stay unique and unchanged, because encoded data identifies fields
        // by tag, not by name.
        FieldDescriptor.Builder builder = FieldDescriptor.builder("detectorOptions");
        AtProtobuf annotation = new AtProtobuf();
        annotation.tag(1);
        DETECTOROPTIONS_DESCRIPTOR = builder.withProperty(annotation.build()).build();

        FieldDescriptor.Builder builder2 = FieldDescriptor.builder("errorCode");
        AtProtobuf annotation2 = new AtProtobuf();
        annotation2.tag(2);
        ERRORCODE_DESCRIPTOR = builder2.withProperty(annotation2.build()).build();

        FieldDescriptor.Builder builder3 = FieldDescriptor.builder("durationMs");
        AtProtobuf annotation3 = new AtProtobuf();
        annotation3.tag(3);
        DURATIONMS_DESCRIPTOR = builder3.withProperty(annotation3.build()).build();
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        DetectionEvent event = (DetectionEvent) obj;
        ObjectEncoderContext context = (ObjectEncoderContext) obj2;

        context.add(DETECTOROPTIONS_DESCRIPTOR, event.detectorOptions);
        context.add(ERRORCODE_DESCRIPTOR, event.errorCode);
        context.add(DURATIONMS_DESCRIPTOR, event.durationMs);
    }
}
