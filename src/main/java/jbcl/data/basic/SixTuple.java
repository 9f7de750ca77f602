package jbcl.data.basic;

/**
 * Six values; made by {@link Tuple#tuple(Object, Object, Object, Object, Object, Object)}.
 */
public class SixTuple<A, B, C, D, E, F> extends FiveTuple<A, B, C, D, E> {

    public final F sixth;

    public SixTuple(A a, B b, C c, D d, E e, F f) {
        super(a, b, c, d, e);
        sixth = f;
    }

    @Override
    protected String items() {
        return super.items() + ", " + sixth;
    }
}
