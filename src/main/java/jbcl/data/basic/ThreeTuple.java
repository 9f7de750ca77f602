package jbcl.data.basic;

/**
 * Three values; made by {@link Tuple#tuple(Object, Object, Object)}.
 */
public class ThreeTuple<A, B, C> extends TwoTuple<A, B> {

    public final C third;

    public ThreeTuple(A a, B b, C c) {
        super(a, b);
        third = c;
    }

    @Override
    protected String items() {
        return super.items() + ", " + third;
    }
}
