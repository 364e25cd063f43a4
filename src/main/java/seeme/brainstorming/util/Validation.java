package seeme.brainstorming.util;

public final class Validation {
    private Validation() {
    }

    /**
     * The trimmed text; IllegalArgumentException when it is null or blank.
     */
    public static String trimAndCheckArgumentNotNullOrEmpty(String text) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isEmpty()) {
            throw new IllegalArgumentException("argument is null or empty");
        }
        return trimmed;
    }
}
