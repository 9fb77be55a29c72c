package app.core;

/**
 * Unchecked exception.
 */
public final class ProcessingException extends RuntimeException {

    /**
     * Constructs new ProcessingException.
     */
    public ProcessingException() {
    }

    /**
     * @param message The message as String.
     */
    public ProcessingException(final String message) {
        // Unchecked, so callers need not declare it. Each constructor only forwards to
        // RuntimeException.
        super(message);
    }

    /**
     * @param message The message as String.
     * @param cause The causing throwable.
     */
    public ProcessingException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * @param cause The causing throwable.
     */
    public ProcessingException(final Throwable cause) {
        super(cause);
    }
}
