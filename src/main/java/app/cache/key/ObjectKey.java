/*
 * Glide key wrapping any non-null object: memory-cache equality and hashing delegate to the
 * wrapped object, while the disk cache digest receives the bytes of its toString() in Key.CHARSET.
 */
package app.cache.key;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

public final class ObjectKey implements Key {
    private final Object object;

    public ObjectKey(Object obj) {
        // Rejects null up front, so hashCode, equals and updateDiskCacheKey can dereference the
        // object without checks.
        Preconditions.checkNotNull(obj);
        this.object = obj;
    }

    @Override
    public int hashCode() {
        return this.object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{object=" + this.object + '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk key depends only on the text form, so two objects with equal toString() output
        // share a disk entry.
        messageDigest.update(this.object.toString().getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ObjectKey)) {
            return false;
        }
        return this.object.equals(((ObjectKey) obj).object);
    }
}
