package jbcl.data.basic;

/**
 * A simple generator for tuples.
 * The import is made using "static" since all methods are static.
 * <hr>
 * Example:<br/>
 * TwoTuple&lt;Residue, Residue&gt; pair <br/>
 *          = Tuple.tuple( new Residue(), new Residue());<hr>
 */
public class Tuple {
    
    /**
     * TwoTuple container
     * @param <A>
     * @param <B>
     * @param a
     * @param b
     * @return
     */
    public static <A,B> TwoTuple<A,B> 
    tuple(A a, B b) { return new TwoTuple<A,B>(a,b); }

    /**
     * ThreeTuple container
     * @param <A>
     * @param <B>
     * @param <C>
     * @param a
     * @param b
     * @param c
     * @return
     */
    public static <A,B,C> ThreeTuple<A,B,C> 
    tuple(A a, B b, C c) { return new ThreeTuple<A,B,C>(a,b,c); }

    /**
     * FourTuple container
     * @param <A>
     * @param <B>
     * @param <C>
     * @param <D>
     * @param a
     * @param b
     * @param c
     * @param d
     * @return
     */
    public static <A,B,C,D> FourTuple<A,B,C,D> 
    tuple(A a, B b, C c, D d) { return new FourTuple<A,B,C,D>(a,b,c,d); }

    /**
     * FiveTuple container
     * @param <A>
     * @param <B>
     * @param <C>
     * @param <D>
     * @param <E>
     * @param a
     * @param b
     * @param c
     * @param d
     * @param e
     * @return
     */
    public static <A,B,C,D,E> FiveTuple<A,B,C,D,E> 
    tuple(A a, B b, C c, D d, E e) { return new FiveTuple<A,B,C,D,E>(a,b,c,d,e); }

    /**
     * SixTuple container
     * @param <A>
     * @param <B>
     * @param <C>
     * @param <D>
     * @param <E>
     * @param <F>
     * @param a
     * @param b
     * @param c
     * @param d
     * @param e
     * @param f
     * @return
     */
    public static <A,B,C,D,E,F> SixTuple<A,B,C,D,E,F> 
    tuple(A a, B b, C c, D d, E e, F f) { return new SixTuple<A,B,C,D,E,F>(a,b,c,d,e,f); }

    /**
     * Test functions
     * @param args command line args
     */
    public static void main(String[] args){
        // The type arguments are inferred from the autoboxed arguments "A", 1, 2.2 and 2: String,
        // Integer, Double, Integer.
        FourTuple<String, Integer, Double, Integer> tup4 = tuple("A", 1, 2.2, 2);
        // print adds no line break after the tuple.
        System.out.print(tup4);
    }
}
