package t1;

/**
 * Argument checks.
 */
public final class Checks {
    private Checks() {
    }

    public static <T> T checkNotNull(T t) {
        if (t == null) {
            throw new NullPointerException("Argument must not be null");
        }
        return t;
    }
}
