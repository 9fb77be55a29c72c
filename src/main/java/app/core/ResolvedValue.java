/*
 * Wraps one fixed value as a ValueProvider: getValue returns it unchanged, isInitialized is always
 * true, and toString prints it, giving "null" for null.
 */
package app.core;

import java.io.Serializable;

/**
 * Resolved value.
 */
public final class ResolvedValue implements ValueProvider, Serializable {

    private final Object value;

    public ResolvedValue(final Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public boolean isInitialized() {
        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
