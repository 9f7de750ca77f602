package jbcl.calc.structural;

/**
 * Abstract class dedicated for handling any four-body protein property.
 *
 * @param <T> -- type of particles (protein body) the property is defined on
 * @param <R> -- type of the property value
 */
public abstract class FourBodyProperty<T, R> implements Property<R> {

    /**
     * Protected so subclasses can read the bodies directly when evaluating.
     */
    protected T firstBody;
    protected T secondBody;
    protected T thirdBody;
    protected T fourthBody;

    /**
     * Stores the given references as passed. Nothing is copied, and null is not rejected.
     */
    public FourBodyProperty(T first, T second, T third, T fourth) {
        firstBody = first;
        secondBody = second;
        thirdBody = third;
        fourthBody = fourth;
    }

    /**
     * Returns the firstBody of this Property.
     *
     * @return Returns the firstBody.
     */
    public T getFirstBody() {
        return firstBody;
    }

    /**
     * Returns the secondBody of this Property.
     *
     * @return Returns the secondBody.
     */
    public T getSecondBody() {
        return secondBody;
    }


    /**
     * Returns the thirdBody of this Property.
     *
     * @return Returns the thirdBody.
     */
    public T getThirdBody() {
        return thirdBody;
    }
    
    /**
     * Returns the fourthBody of this Property.
     *
     * @return Returns the fourthBody.
     */
    public T getFourthBody() {
        return fourthBody;
    }


    public abstract R evaluate();
}
