/*
 * Tests the plain-JVM helpers in package unnamed against the real libraries they build on: a JSON
 * duplicate-name tracker, a lazy provider, a load-path cache, two protobuf encoders and a client
 * helper. Each test builds its helper fresh and checks one rule, so the tests share no state and
 * can run in any order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.fasterxml.jackson.core.JsonFactory;
import com.google.firebase.encoders.proto.ProtobufEncoder;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The plain-JVM library parts in package unnamed, each on its real library. */
public class LibraryPartsTest {

    @Test
    public void jsonNameTrackerReportsDuplicatesPastTheSecondKeyAndAfterReset() throws Exception {
        // Trace: a, b and c are new, then each repeat is a duplicate and d is new. A copy starts
        // with no names, and reset empties the tracker, so c is new once and a duplicate the next
        // time.
        JsonNameTracker tracker = JsonNameTracker.forParser(new JsonFactory().createParser("{}"));
        for (String key : new String[] {"a", "b", "c"}) {
            assertFalse(tracker.addAndCheckDuplicate(key));
        }
        assertTrue(tracker.addAndCheckDuplicate("a"));
        assertTrue(tracker.addAndCheckDuplicate("b"));
        assertTrue(tracker.addAndCheckDuplicate("c"));
        assertFalse(tracker.addAndCheckDuplicate("d"));
        assertFalse(tracker.copy().addAndCheckDuplicate("a"));
        tracker.reset();
        assertFalse(tracker.addAndCheckDuplicate("c"));
        assertTrue(tracker.addAndCheckDuplicate("c"));
    }

    @Test
    public void lazyProviderRunsTheDelegateOnceAndCachesNull() {
        AtomicInteger calls = new AtomicInteger();
        // The delegate returns null; the second get must not call it again, so null is cached like
        // any other result.
        LazyProvider<String> provider = new LazyProvider<>(() -> {
            calls.incrementAndGet();
            return null;
        });
        assertNull(provider.get());
        assertNull(provider.get());
        assertEquals(1, calls.get());
    }

    @Test
    public void loadPathCacheKeysByClassTripleAndMarksStoredNull() {
        LoadPathCache cache = new LoadPathCache();
        // A minimal real LoadPath with one decode path and no decoders, used only as an identity
        // to store and compare.
        LoadPath<String, String, String> path = new LoadPath<>(String.class, String.class, String.class,
                Collections.singletonList(new DecodePath<>(String.class, String.class, String.class,
                        Collections.emptyList(), new UnitTranscoder<>(), null)), null);
        cache.put(String.class, Integer.class, Long.class, path);
        // Storing null records a marker rather than nothing; get returns that marker, which
        // isEmptyPath recognizes.
        cache.put(Integer.class, Integer.class, Integer.class, null);

        assertSame(path, cache.get(String.class, Integer.class, Long.class));
        // Repeated gets must return the same stored instance.
        assertSame(path, cache.get(String.class, Integer.class, Long.class));
        // Class order is part of the key: the same classes in another order give a different,
        // unstored key, hence null.
        assertNull(cache.get(String.class, Long.class, Integer.class));
        assertTrue(cache.isEmptyPath(cache.get(Integer.class, Integer.class, Integer.class)));
        assertFalse(cache.isEmptyPath(path));
    }

    @Test
    public void encodersWriteEachValueUnderItsProtoTag() {
        ProtobufEncoder encoder = ProtobufEncoder.builder()
                .registerEncoder(LanguageCodeEvent.class, LanguageCodeEncoder.INSTANCE)
                .registerEncoder(DetectionEvent.class, DetectionEventEncoder.INSTANCE)
                .build();
        // tag << 3 | wire type: 0x0A = tag 1 length-delimited, 0x10 = tag 2 varint, 0x18 = tag 3 varint
        assertArrayEquals(new byte[] {0x0A, 2, 'e', 'n'}, encoder.encode(new LanguageCodeEvent("en")));
        // The int and the long are written as varints under tags 2 and 3, after the string under
        // tag 1, in field order.
        assertArrayEquals(new byte[] {0x0A, 1, 'x', 0x10, 5, 0x18, 7}, encoder.encode(new DetectionEvent("x", 5, 7L)));
    }

    @Test
    public void clientHelperHandsTheAddressToClientHandle() {
        ClientAddress address = new ClientAddress();
        // create must hand over the very address instance, not a copy.
        assertSame(address, ClientHelper.create(address).address);
    }
}
