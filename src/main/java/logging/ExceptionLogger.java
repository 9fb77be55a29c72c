package logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs exceptions that a caller handles by giving up, so they are not lost.
 */
public final class ExceptionLogger {

    private static final Logger LOGGER = Logger.getLogger(ExceptionLogger.class.getName());

    private ExceptionLogger() {
    }

    public static void log(final Throwable throwable) {
        LOGGER.log(Level.WARNING, String.valueOf(throwable), throwable);
    }
}
