package app.core;

/**
 * Base of the value classes.
 */
public abstract class ValueBase {
}
