package jbcl.data.dict;

import java.util.HashMap;

/**
 * <b>PdbElementTypeDecoder</b>
 * <p/>
 * Finds the chemical element of an atom from its name as written in
 * columns 13-16 of a PDB file. The element symbol stands right-justified
 * in the first two columns of the name: " CA " is a carbon alpha, while
 * "CA  " is a calcium ion. Hydrogens with four-character names start in the
 * first column ("HG21") or carry a digit there ("1HG2").
 */
public class PdbElementTypeDecoder {

    /**
     * <b>getElement</b>
     * <p/>
     * Returns the element of an atom of a given PDB name
     *
     * @param pdbAtomName a 4-character atom name, as in a PDB file
     *
     * @return the element, or null if the name gives no known element
     */
    public static AtomType getElement(String pdbAtomName) {
        if (pdbAtomName.length() < 2) {
            return bySymbol.get(pdbAtomName.trim().toUpperCase());
        }
        char first = pdbAtomName.charAt(0);
        char second = Character.toUpperCase(pdbAtomName.charAt(1));
        // a one-letter element is shifted right by one column
        if (first == ' ' || Character.isDigit(first)) {
            return bySymbol.get(String.valueOf(second));
        }
        first = Character.toUpperCase(first);
        // a name that fills all four columns and starts with H is a hydrogen
        if (first == 'H' && pdbAtomName.trim().length() == 4) {
            return AtomType.H;
        }
        AtomType type = bySymbol.get("" + first + second);
        if (type != null) {
            return type;
        }

        return bySymbol.get(String.valueOf(first));
    }

    // elements by their upper-case symbols, as written in PDB files
    private static final HashMap<String, AtomType> bySymbol =
            new HashMap<>(AtomType.values().length);

    static {
        for (AtomType type : AtomType.values()) {
            bySymbol.put(type.name().toUpperCase(), type);
        }
    }
}
