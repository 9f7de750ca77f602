package jbcl.calc.structural;

/**
 * A structural property (a distance, an angle, a radius of gyration ...) defined on some bodies.
 *
 * @param <R> -- type of the property value
 */
public interface Property<R> {

    /**
     * Calculates the value of this property from the current state of its bodies.
     */
    public R evaluate();
}
