package jbcl.data.basic;

/**
 * Five values; made by {@link Tuple#tuple(Object, Object, Object, Object, Object)}.
 */
public class FiveTuple<A, B, C, D, E> extends FourTuple<A, B, C, D> {

    public final E fifth;

    public FiveTuple(A a, B b, C c, D d, E e) {
        super(a, b, c, d);
        fifth = e;
    }

    @Override
    protected String items() {
        return super.items() + ", " + fifth;
    }
}
