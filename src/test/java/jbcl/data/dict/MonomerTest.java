/*
 * Tests Monomer lookup by three-letter code, one-letter code and numeric id, its atom and bond
 * tables, and its agreement with the AminoAcidAtoms dictionary. Further tests load a monomer from
 * an mmCIF file, fill in a missing one-letter code from the parent monomer, and check the file
 * that main serializes. Two tests write files, serialized entries under the compiled test classes
 * and monomer.ser in the working directory, and remove them in finally blocks so a failed
 * assertion leaves nothing behind.
 */
package jbcl.data.dict;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import jbcl.util.Capture;
import jbcl.util.exceptions.AtomNotFoundException;
import jbcl.util.exceptions.NoDataAcquiredException;

class MonomerTest {

    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * project root.
     */
    private static final String MSE = "src/test/resources/dict/MSE.cif";

    @Test
    void standardMonomersByCodeLetterAndId() {
        Monomer ala = Monomer.get("ALA");
        assertSame(Monomer.ALA, ala);
        assertEquals('A', ala.getChar());
        assertEquals(1, ala.getId());
        assertTrue(ala.isAminoAcid());
        assertSame(Monomer.TRP, Monomer.get('W'));
        // Id 30 is expected to give the nucleotide whose three-letter code is "A"; its one-letter
        // code is lowercase 'a'.
        Monomer a = Monomer.get(30);
        assertEquals("A", a.threeLetterCode);
        assertEquals('a', a.getChar());
        assertTrue(a.isNucleotide());
        // getOrUNK falls back to UNK for an unknown code, where get throws instead (compare ZZC
        // below).
        assertSame(Monomer.UNK, Monomer.getOrUNK("XYZ"));
        assertEquals('X', Monomer.UNK.getChar());
        assertSame(Monomer.GAP, Monomer.get('-'));
    }

    @Test
    void unknownIdOrLetterThrows() {
        // Ids 25 and 35 hold no monomer, although 1 and 30 do, so ids are not one contiguous
        // range.
        assertThrows(NoDataAcquiredException.class, () -> Monomer.get(25));
        assertThrows(NoDataAcquiredException.class, () -> Monomer.get(35));
        assertThrows(NoDataAcquiredException.class, () -> Monomer.get('J'));
    }

    @Test
    void atomsAndBonds() throws AtomNotFoundException {
        Monomer trp = Monomer.TRP;
        // Atom names are padded four-character PDB names compared exactly: " HZ2" is found but
        // "HZ2 " is not.
        assertTrue(trp.ifContainsAtom(" CA "));
        assertTrue(trp.ifContainsAtom(" HZ2"));
        assertFalse(trp.ifContainsAtom("HZ2 "));
        // CB of TRP is expected at atom number 5. A name the monomer lacks throws
        // AtomNotFoundException rather than returning a marker value.
        assertEquals(5, trp.getAtomNumber(" CB "));
        assertThrows(AtomNotFoundException.class, () -> trp.getAtomNumber(" SG "));
        MonomerBond first = trp.getBonds()[0];
        assertEquals(" N  ", first.firstAtom.atomName);
        assertEquals(" CA ", first.secondAtom.atomName);
        assertEquals(1, first.order);
        // Ten of TRP's bonds are expected to carry the aromatic flag.
        long aromatic = Arrays.stream(trp.getBonds()).filter(b -> b.isAromatic).count();
        assertEquals(10, aromatic);
    }

    @Test
    void heavyAtomsAgreeWithTheAminoAcidAtomsDictionary() {
        Dictionary dict = new Dictionary(Dictionary.Dictionaries.AminoAcidAtoms);
        // For each standard amino acid, trims the names, drops hydrogens (names starting with 'H')
        // and OXT, and keeps the order. The rest must match the dictionary list in the same order,
        // e.g. N, CA, C, O, CB for ALA.
        for (Monomer m : Monomer.getStandardAminoAcids()) {
            String[] heavy = Arrays.stream(m.getAllAtomNames()).map(String::trim)
                    .filter(n -> n.charAt(0) != 'H' && !n.equals("OXT")).toArray(String[]::new);
            assertArrayEquals(dict.findStringsArray(m.threeLetterCode), heavy, m.threeLetterCode);
        }
    }

    @Test
    void loadFromCifTakesParent() throws Exception {
        // Loading the CIF registers the monomer, so a later get("MSE") returns the same instance.
        // It takes MET as parent, id 108, and counts 20 atoms and 19 bonds.
        Monomer mse = Monomer.loadFromCif(MSE);
        assertSame(mse, Monomer.get("MSE"));
        assertSame(Monomer.MET, mse.getParentMonomer());
        assertEquals(108, mse.getId());
        assertTrue(mse.isAminoAcid());
        // The selenium name "SE  " is left-justified because its element symbol has two letters.
        assertTrue(mse.ifContainsAtom("SE  "));
        assertEquals(20, mse.nAtoms);
        assertEquals(19, mse.nBonds);
    }

    @Test
    void monomerWithoutLetterTakesItsParentsOrThrows() throws Exception {
        // serialized resources on the test class path: ZZB's parent ZZA is not cached, ZZC's parent has none
        File dir = new File(new File(MonomerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                "jbcl/data/dict/serialized/Z");
        // The directory is resolved from the location of the compiled test classes so that
        // Monomer.get finds the files written here as serialized resources.
        dir.mkdirs();
        // Each row is code, one-letter code and parent code, with "?" where there is none: ZZA has
        // letter M and no parent, ZZB only a parent ZZA, and ZZC a parent ZZQ that is never
        // written.
        String[][] defs = {{"ZZA", "M", "?"}, {"ZZB", "?", "ZZA"}, {"ZZC", "?", "ZZQ"}};
        try {
            // Each monomer is built with empty atom, bond and name arrays and serialized under its
            // own code.
            for (String[] d : defs)
                new Monomer(Monomer.MonomerTypes.L_peptide_linking, d[0], d[1].charAt(0), d[2], d[0], "", (byte) 0,
                        new String[0], new MonomerAtom[0], new MonomerBond[0]).serialize(new File(dir, d[0]).getPath());
            // The lookups run under Capture so that a System.exit call would be trapped; the check
            // after the block asserts that none occurred.
            Capture c = Capture.run(() -> {
                // ZZB has no letter of its own, so it takes 'M' from ZZA, which is read from its
                // serialized file.
                assertEquals('M', Monomer.get("ZZB").getChar());
                // ZZC's parent cannot be found, so get throws while getOrUNK returns UNK.
                assertThrows(NoDataAcquiredException.class, () -> Monomer.get("ZZC"));
                assertSame(Monomer.UNK, Monomer.getOrUNK("ZZC"));
            });
            assertNull(c.exitStatus);
        } finally {
            for (String[] d : defs) new File(dir, d[0]).delete();
            dir.delete();
            dir.getParentFile().delete();
        }
    }

    @Test
    void mainWritesTheSerializedMonomer() throws Exception {
        // main writes monomer.ser into the working directory; the finally block deletes it even
        // when an assertion fails.
        File ser = new File("monomer.ser");
        try {
            // The arguments are the CIF path and the parent code "MET".
            Monomer.main(new String[]{MSE, "MET"});
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(ser))) {
                // Reads the file back with standard Java serialization. The object keeps code MSE,
                // parent MET and 20 atoms, the same as loadFromCif gives.
                Monomer mon = (Monomer) in.readObject();
                assertEquals("MSE", mon.threeLetterCode);
                assertEquals("MET", mon.parentComponent);
                assertEquals(20, mon.getAllAtomNames().length);
            }
        } finally {
            ser.delete();
        }
    }
}
