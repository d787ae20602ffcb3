/*
 * Checks two disk-cache key types: ObjectKey takes equality, hash and digest input from the object
 * it wraps and refuses null, and EmptySignature is one shared instance that writes nothing.
 */
package app.cache.key;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

public class KeysTest {

    @Test
    public void objectKeyFollowsItsObject() throws Exception {
        assertEquals(new ObjectKey("song"), new ObjectKey("song"));
        // The key hashes exactly as the wrapped object does.
        assertEquals(new ObjectKey("song").hashCode(), "song".hashCode());
        assertNotEquals(new ObjectKey("song"), new ObjectKey("other"));

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        new ObjectKey(42).updateDiskCacheKey(digest);
        // The expected digest is that of the object's string form in UTF-8, so the Integer 42 adds
        // the bytes of "42".
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("42".getBytes(StandardCharsets.UTF_8)), digest.digest());
    }

    @Test(expected = NullPointerException.class)
    public void objectKeyRefusesNull() {
        new ObjectKey(null);
    }

    @Test
    public void emptySignatureIsOneAndAddsNothing() throws Exception {
        assertSame(EmptySignature.getInstance(), EmptySignature.getInstance());
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        EmptySignature.getInstance().updateDiskCacheKey(digest);
        // The reference is the digest of no input at all, so any byte written would change it.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(), digest.digest());
    }
}
