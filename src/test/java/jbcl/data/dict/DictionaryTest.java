/*
 * Checks the Dictionary class in two ways: main runs under Capture so its printed text can be
 * searched, and typed lookups read values straight from dictionary instances. Two further tests
 * cover BondType parsing of mol2 symbols and the null result, with a logged warning, for an
 * unknown dictionary name.
 */
package jbcl.data.dict;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jbcl.util.Capture;

class DictionaryTest {

    @Test
    void mainPrintsEachDictionary() throws Exception {
        // Runs main once per enum constant, so a dictionary added to Dictionaries is covered
        // without editing this test. The argument is the constant's own name(), and each assertion
        // message carries that name to show which dictionary failed.
        for (Dictionary.Dictionaries d : Dictionary.Dictionaries.values()) {
            Capture c = Capture.run(() -> Dictionary.main(new String[]{d.name()}));
            assertTrue(c.out.contains("# Keys in this dictionary:"), d.name());
            // The printed listing must include the dictionary's own "descr" value, read through
            // findString on a fresh instance.
            assertTrue(c.out.contains(new Dictionary(d).findString("descr")), d.name());
        }
    }

    @Test
    void mainPrintsMatchingKeys() throws Exception {
        // With a key as second argument, main is expected to print each matching key and its value
        // on a line that starts with a tab, here "\tALA 1.8".
        Capture c = Capture.run(() -> Dictionary.main(new String[]{"KDHydrophobicityScale", "ALA"}));
        assertTrue(c.out.contains("\tALA 1.8"), c.out);
    }

    @Test
    void lookups() {
        assertEquals(1.05, new Dictionary(Dictionary.Dictionaries.CovalentRadii).findDouble("S"));
        assertArrayEquals(new String[]{"N", "CA", "C", "O", "CB"},
                new Dictionary(Dictionary.Dictionaries.AminoAcidAtoms).findStringsArray("ALA"));
        // Opens the dictionary through findDictionary by its text name rather than through the
        // enum constant.
        Dictionary freq = new Dictionary(Dictionary.Dictionaries.findDictionary("AAFrequency"));
        // The regex matches keys of exactly three capital letters, and twenty such keys are
        // expected.
        assertEquals(20, freq.findKeys("^[A-Z]{3}$").size());
        double sum = 0;
        // Adds up the frequencies of the monomers with ids 0 to 19, looked up by three-letter
        // code; they must sum to 1 within 1e-9.
        for (int i = 0; i < 20; i++)
            sum += freq.findDouble(Monomer.get(i).threeLetterCode);
        assertEquals(1.0, sum, 1e-9);
        assertArrayEquals(new double[]{-57, -47},
                new Dictionary(Dictionary.Dictionaries.DihedralAngles).findDoubleArray("alpha_helix"));
    }

    @Test
    void sharedMol2SymbolGivesTheFirstBondType() {
        // The symbol "1" is expected to yield SINGLE, the first bond type that uses it.
        assertSame(BondType.SINGLE, BondType.forMol2String("1"));
        assertSame(BondType.DUMMY, BondType.forMol2String("du"));
    }

    @Test
    void unknownDictionaryNameGivesNull() throws Exception {
        // The assertNull runs inside Capture so that the warning logged for the unknown name can
        // be read afterwards; the log must show the name between > and <.
        Capture c = Capture.run(() -> assertNull(Dictionary.Dictionaries.findDictionary("Nope")));
        assertTrue(c.log.contains(">Nope<"));
    }
}
