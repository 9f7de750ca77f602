package jbcl.data.dict;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * symbolMol2 is not unique. SINGLE and DISULPHIDE share "1", and DUMMY and HYDROGEN share "du".
 */
public enum BondType{

    SINGLE  ("1",  1.0),
    DOUBLE  ("2",  2.0),
    TRIPLE  ("3",  3.0),
    AMIDE   ("am", 1.0),
    AROMATIC("ar", 1.5),
    DUMMY   ("du", 0.0),
    UNKNOWN ("un", 0.0),
    DISULPHIDE("1", 1.0),
    HYDROGEN("du", 0.0);


    private BondType(String symbol, double order){
        this.symbolMol2 = symbol;
        this.order = order;
    }

    public final String symbolMol2;
    public final double order;

    public static BondType getType(String symbol){
        // Reads at most two leading characters, and is case-insensitive only for am/ar. An empty
        // string, or "a"/"A" alone, throws StringIndexOutOfBoundsException. This method never
        // returns DISULPHIDE or HYDROGEN.
        switch(symbol.charAt(0)){
            case '1':
                return BondType.SINGLE;
            case '2':
                return BondType.DOUBLE;
            case '3':
                return BondType.TRIPLE;
            case 'A': case 'a':
                if(symbol.charAt(1) == 'm') return BondType.AMIDE;
                if(symbol.charAt(1) == 'M') return BondType.AMIDE;
                if(symbol.charAt(1) == 'r') return BondType.AROMATIC;
                if(symbol.charAt(1) == 'R') return BondType.AROMATIC;
                return BondType.UNKNOWN;
            // Only lowercase 'd' maps to DUMMY; a leading 'D' falls through to UNKNOWN.
            case 'd':
                return BondType.DUMMY;
            default:
                return BondType.UNKNOWN;
        }
    }

    public static BondType forMol2String(String symbol){
        // Exact, case-sensitive match; an unknown symbol gives null. A shared symbol gives the
        // constant declared first: "1" yields SINGLE and "du" yields DUMMY.
        return symbolLookup.get(symbol);
    }

    private static final HashMap<String, BondType> symbolLookup =
        new HashMap<String, BondType>(7);

    static {
        EnumSet<BondType> set = EnumSet.allOf(BondType.class);
        // allOf iterates in declaration order, so for a shared symbol the earlier constant is
        // kept.
        for(BondType type : set){
            symbolLookup.putIfAbsent(type.symbolMol2,
                    type);
        }
    }
}
