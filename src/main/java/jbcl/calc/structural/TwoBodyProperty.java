package jbcl.calc.structural;

/**
 * Abstract class dedicated for handling any two-body protein property.
 *
 * @param <T> -- type of particles (protein body) the property is defined on
 * @param <R> -- type of the property value
 */
public abstract class TwoBodyProperty<T, R> implements Property<R> {

    /**
     * Protected so subclasses can read the bodies directly when evaluating.
     */
    protected T firstBody;
    protected T secondBody;

    /**
     * Stores the given references as passed. Nothing is copied.
     */
    public TwoBodyProperty(T first, T second) {
        firstBody = first;
        secondBody = second;
    }
}
