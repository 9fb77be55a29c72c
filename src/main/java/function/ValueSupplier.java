package function;

/**
 * Source of a value for ValueFactory.create. It may throw; the factory reports that as a
 * ProcessingException.
 */
@FunctionalInterface
public interface ValueSupplier {

    /**
     * @return the value, which may be null
     * @throws Exception when the value cannot be produced
     */
    Object get() throws Exception;
}
