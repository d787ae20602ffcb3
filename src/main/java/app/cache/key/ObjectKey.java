package app.cache.key;

import java.security.MessageDigest;

import t1.Checks;

import w0.DigestKey;

/**
 * Key that wraps any non-null object. Its equality and hash code are exactly those of the wrapped
 * object.
 */
public final class ObjectKey implements DigestKey {
    private final Object object;

    public ObjectKey(Object obj) {
        // Rejects null up front, so hashCode, equals and updateDigest can dereference the object
        // without checks.
        Checks.checkNotNull(obj);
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
    public void updateDigest(MessageDigest messageDigest) {
        // The digest is built from toString, so two unequal objects that print the same text
        // produce the same digest bytes.
        messageDigest.update(this.object.toString().getBytes(DigestKey.CHARSET));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ObjectKey)) {
            return false;
        }
        return this.object.equals(((ObjectKey) obj).object);
    }
}
