package app.core;

/**
 * Gives a value.
 */
public interface ValueProvider {

    /**
     * @return the value, which may be null
     */
    Object getValue();
}
