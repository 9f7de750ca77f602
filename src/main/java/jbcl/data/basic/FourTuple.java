package jbcl.data.basic;

/**
 * Four values; made by {@link Tuple#tuple(Object, Object, Object, Object)}.
 */
public class FourTuple<A, B, C, D> extends ThreeTuple<A, B, C> {

    public final D fourth;

    public FourTuple(A a, B b, C c, D d) {
        super(a, b, c);
        fourth = d;
    }

    @Override
    protected String items() {
        return super.items() + ", " + fourth;
    }
}
