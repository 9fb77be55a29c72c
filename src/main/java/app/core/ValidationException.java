package app.core;

/**
 * Unchecked exception.
 */
public final class ValidationException extends RuntimeException {

    /**
     * Creates new ValidationException.
     */
    public ValidationException() {
    }

    /**
     * @param message The message as String.
     */
    public ValidationException(final String message) {
        // Unchecked, so callers need not declare it. Each constructor only forwards to
        // RuntimeException.
        super(message);
    }

    /**
     * @param message The message as String.
     * @param cause The causing throwable.
     */
    public ValidationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * @param cause The causing throwable.
     */
    public ValidationException(final Throwable cause) {
        super(cause);
    }

}
