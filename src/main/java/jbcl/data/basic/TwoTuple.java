package jbcl.data.basic;

/**
 * A pair of values; made by {@link Tuple#tuple(Object, Object)}.
 */
public class TwoTuple<A, B> {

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
