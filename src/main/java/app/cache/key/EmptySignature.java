package app.cache.key;

import java.security.MessageDigest;

import w0.DigestKey;

/**
 * Singleton key that adds no bytes to a digest. It is identified only by its fixed toString text.
 */
public final class EmptySignature implements DigestKey {
    private static final EmptySignature INSTANCE = new EmptySignature();

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    private EmptySignature() {
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
    }
}
