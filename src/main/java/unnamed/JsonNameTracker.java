/*
 * Tracks JSON object keys for one parser or generator and reports repeats. The first two keys sit
 * in plain fields, and a HashSet is made only when a third distinct key arrives, so small objects
 * allocate no set; reset clears all three for the next object.
 */
package unnamed;

import java.util.HashSet;

public class JsonNameTracker {
    protected final Object value;
    protected String firstKey;
    protected String secondKey;
    protected HashSet<String> seenKeys;

    private JsonNameTracker(Object parser) {
        value = parser;
    }

    public static JsonNameTracker forParser(com.fasterxml.jackson.core.JsonParser parser) {
        return new JsonNameTracker(parser);
    }

    public static JsonNameTracker forGenerator(com.fasterxml.jackson.core.JsonGenerator generator) {
        return new JsonNameTracker(generator);
    }

    /**
     * The copy shares the same parser or generator but starts with no keys recorded.
     */
    public JsonNameTracker copy() {
        return new JsonNameTracker(value);
    }

    public Object getValue() {
        return value;
    }

    /**
     * Returns true when the key was already seen since the last reset. For keys a, b, c, a the
     * results are false, false, false, true.
     */
    public boolean addAndCheckDuplicate(String key) {
        // Very first
        if (firstKey == null) {
            firstKey = key;
            return false;
        }
        if (key.equals(firstKey)) {
            return true;
        }
        // Second?
        if (secondKey == null) {
            secondKey = key;
            return false;
        }
        if (key.equals(secondKey)) {
            return true;
        }

        if (seenKeys == null) {
            // The set is seeded with the two stored keys so later checks cover them as well.
            seenKeys = new HashSet<>(16);
            seenKeys.add(firstKey);
            seenKeys.add(secondKey);
        }
        boolean isDup = !seenKeys.add(key);
        return isDup;
    }

    public void reset() {
        firstKey = null;
        secondKey = null;
        seenKeys = null;
    }
}
