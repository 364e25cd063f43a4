package seeme.brainstorming.util;

public final class BrainstormingUtils {
    private BrainstormingUtils() {
    }

    /**
     * A new instance through the type's no-argument constructor; a failure is wrapped in an
     * unchecked RuntimeException.
     */
    public static <T> T create(Class<T> type) {
        try {
            return type.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
