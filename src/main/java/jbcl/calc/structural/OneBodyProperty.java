package jbcl.calc.structural;

/**
 * Abstract class dedicated for handling any one-body protein property, e.g. a property of a set
 * of positions.
 *
 * @param <T> -- type of the body the property is defined on
 * @param <R> -- type of the property value
 */
public abstract class OneBodyProperty<T, R> implements Property<R> {

    /**
     * Protected so subclasses can read the body directly when evaluating.
     */
    protected T firstBody;

    /**
     * Creates a property with no body; the body is given later with {@link #setFirstBody}.
     */
    public OneBodyProperty() {
    }

    /**
     * Stores the given reference as passed.
     */
    public OneBodyProperty(T first) {
        firstBody = first;
    }

    /**
     * Sets the body this property is evaluated on.
     *
     * @param first the new body
     */
    public void setFirstBody(T first) {
        firstBody = first;
    }
}
