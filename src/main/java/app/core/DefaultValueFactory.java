package app.core;

import function.ValueSupplier;

/**
 * Creates values from a supplier: the supplier is asked once, and its value is held fixed.
 */
public final class DefaultValueFactory {

    private DefaultValueFactory() {
    }

    /**
     * @param source the value source
     * @return the resolved value
     * @throws ValidationException if source is null
     * @throws ProcessingException if the source fails
     */
    public static ValueProvider create(final ValueSupplier source) {
        if (source == null) {
            throw new ValidationException("source must not be null");
        }
        try {
            return new ResolvedValue(source.get());
        } catch (Exception e) {
            throw new ProcessingException("source failed", e);
        }
    }
}
