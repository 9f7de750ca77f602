package jbcl.data.basic;

import java.io.Serializable;

/**
 * A pair of values; made by {@link Tuple#tuple(Object, Object)}.
 */
public class TwoTuple<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    public final A first;
    public final B second;

    public TwoTuple(A a, B b) {
        first = a;
        second = b;
    }

    @Override
    public String toString() {
        return "(" + items() + ")";
    }

    protected String items() {
        return first + ", " + second;
    }
}
