package app.core;

import function.ValueSupplier;

/**
 * Creates values from a supplier.
 */
public abstract class ValueFactory extends ValueBase {

    /**
     * Create a value from a source.
     *
     * @param source the value source
     * @return value
     */
    public static ValueProvider create(final ValueSupplier source) {
        // Delegates entirely to DefaultValueFactory; no check on source is made here.
        return DefaultValueFactory.create(source);
    }
}
