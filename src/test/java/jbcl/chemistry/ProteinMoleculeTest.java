package jbcl.chemistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import jbcl.data.formats.PDB;
import jbcl.data.types.AAResidue;
import jbcl.data.types.ProteinChain;
import jbcl.data.types.Structure;

public class ProteinMoleculeTest {

    /** 1TII cut down: chain D PHE5, CYS10, ASN11, TRP47, TYR55, PRO56, CYS81 (S-S 10-81), chain A HIS42 */
    static Structure entry() {
        return new PDB("src/test/resources/chem/1tii-cut.pdb").getStructure();
    }

    @Test
    void residueChainAndStructureWithDisulfide() {
        Structure s = entry();
        ProteinChain d = (ProteinChain) s.getChain('D');
        AAResidue[] r = d.getResiduesArray();

        Molecule cys = ProteinMolecule.create(r[1]);
        assertEquals(6, cys.countAtoms());
        assertEquals(5, cys.countBonds());

        Molecule chain = ProteinMolecule.create(d);
        // 62 bonds inside the residues, two peptide bonds (10-11, 55-56) and the S-S bond
        assertEquals(65, chain.countBonds());
        assertNotNull(chain.getBond(r[1].findAtom(" C  "), r[2].findAtom(" N  ")));
        assertNull(chain.getBond(r[2].findAtom(" C  "), r[3].findAtom(" N  ")));
        assertNotNull(chain.getBond(r[1].findAtom(" SG "), r[6].findAtom(" SG ")));
        // PHE5; CYS10-ASN11 with CYS81; TRP47; TYR55-PRO56
        assertEquals(4, chain.countFragments());

        Molecule all = ProteinMolecule.create(s);
        // chain D and the 10 bonds of HIS42; no sulfur is bound to itself
        assertEquals(75, all.countBonds());
        assertNotNull(all.getBond(r[1].findAtom(" SG "), r[6].findAtom(" SG ")));
        assertNull(all.getBond(r[1].findAtom(" SG "), r[1].findAtom(" SG ")));
    }
}
