/*
 * Firebase object encoder that writes a DetectionEvent as three fields, detectorOptions, errorCode
 * and durationMs, under protobuf tags 1, 2 and 3. The descriptors are built once in the static
 * block and shared by every encode call through the single INSTANCE.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;

import java.io.IOException;

final class DetectionEventEncoder implements ObjectEncoder<DetectionEvent> {
    static final DetectionEventEncoder INSTANCE = new DetectionEventEncoder();

    private DetectionEventEncoder() {}

    private static final FieldDescriptor DETECTOROPTIONS_DESCRIPTOR;
    private static final FieldDescriptor ERRORCODE_DESCRIPTOR;
    private static final FieldDescriptor DURATIONMS_DESCRIPTOR;

    static {
        // Each descriptor pairs the field name with its protobuf tag; changing a tag changes the
        // wire format that readers of the encoded data expect.
        DETECTOROPTIONS_DESCRIPTOR = FieldDescriptor.builder("detectorOptions").withProperty(new AtProtobuf().tag(1).build()).build();
        ERRORCODE_DESCRIPTOR = FieldDescriptor.builder("errorCode").withProperty(new AtProtobuf().tag(2).build()).build();
        DURATIONMS_DESCRIPTOR = FieldDescriptor.builder("durationMs").withProperty(new AtProtobuf().tag(3).build()).build();
    }

    @Override
    public final void encode(DetectionEvent event, ObjectEncoderContext context) throws IOException {
        // The three add calls pass the event's fields directly, each bound to its matching
        // descriptor.
        context.add(DETECTOROPTIONS_DESCRIPTOR, event.detectorOptions);
        context.add(ERRORCODE_DESCRIPTOR, event.errorCode);
        context.add(DURATIONMS_DESCRIPTOR, event.durationMs);
    }
}
