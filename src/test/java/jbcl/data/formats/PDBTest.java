/*
 * Tests the PDB reader on a cut multi-model entry, on a file that exercises column rules, and on a
 * file whose columns 77-78 name no element. Each model becomes its own Structure with its own
 * coordinates. Waters without a chain id go to a ligands chain, and header records land in header
 * keyed by Keywords. A further test checks that serialization and clone reproduce a structure
 * whose cross-links, such as disulfide partners, point inside the copy.
 */
package jbcl.data.formats;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jbcl.data.Keywords;
import jbcl.data.dict.Monomer;
import jbcl.data.dict.AtomType;
import jbcl.data.types.AAResidue;
import jbcl.data.types.Chain;
import jbcl.data.types.Ligand;
import jbcl.data.types.LigandsChain;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.ProteinChain;
import jbcl.data.types.Structure;
import jbcl.util.exceptions.NoDataAcquiredException;

public class PDBTest {

	/**
	 * Relative paths, resolved against the working directory.
	 */
	static final String ENTRY = "src/test/resources/model/1tii_cut.pdb";
	static final String COLUMNS = "src/test/resources/model/3al1_columns.pdb";

	@Test
	public void readsModelsChainsLigandsHeaderAndDisulfides() {
		// getStructuresArray gives one Structure per model, numbered from 1; getStructure is
		// checked below to return model 1.
		Structure[] models = new PDB(ENTRY).getStructuresArray();
		assertEquals(2, models.length);
		assertEquals(1, models[0].modelId);
		assertEquals(2, models[1].modelId);
		for (Structure s : models) {
			assertEquals("1TII", s.code);
			// These checks hold in every model: the same code, six residues and six CA atoms in
			// chain D, and one ligand, the water.
			ProteinChain d = (ProteinChain) s.getChain('D');
			assertEquals(6, d.getResidues().size());
			assertEquals(6, d.getCaAtomsArray().length);
			assertEquals("NCNMCA", d.getSequence().toString());
			// HELIX D 4-10 and SHEET D 78-83, whose ends lie outside the cut
			assertEquals("HHCEEE", d.getSequence().toStringSecondary());
			// The water, which has a blank chain id, sits in chain ' ', a LigandsChain.
			assertEquals("HOH", ((LigandsChain) s.getChain(' ')).getResidues().get(0).residueName);
			assertEquals(1, s.getAllLigands().size());
			// Index 1 is CYS 10 and index 4 is its partner CYS 81; the partner must be the very
			// residue object of the chain.
			AAResidue cys10 = d.getResiduesArray()[1];
			assertSame(d.getResiduesArray()[4], s.getDisulfidePartner(cys10));
		}
		// model 2 has its own coordinates: the CA of ASN 9 of chain E
		assertEquals(55.027, models[0].getCaAtomsArray()[0].x, 1e-9);
		assertNotEquals(models[0].getCaAtomsArray()[0].x, models[1].getCaAtomsArray()[0].x);
		assertEquals(1, new PDB(ENTRY).getStructure().modelId);

		Structure s = models[0];
		// Header values are kept as text exactly as they appear, e.g. the resolution "2.25".
		assertEquals("2.25", s.header.get(Keywords.RESOLUTION));
		assertEquals("ENTEROTOXIN", s.header.get(Keywords.CLASSIFICATION));
		assertEquals("20-MAR-96", s.header.get(Keywords.DEPOSITION_DATE));
		assertEquals("X-RAY DIFFRACTION", s.header.get(Keywords.METHOD));
		assertEquals("ESCHERICHIA COLI HEAT LABILE ENTEROTOXIN TYPE IIB", s.header.get(Keywords.TITLE));
		assertEquals("ADP-RIBOSYL TRANSFERASE, ADP-RIBOSYLATION, ENTEROTOXIN, GANGLIOSIDE RECEPTOR",
				s.header.get(Keywords.KEYWORDS));
	}

	@Test
	public void serializedAndClonedStructuresAreEqual(@TempDir Path dir) {
		Structure s = new PDB(ENTRY).getStructure();
		String file = new File(dir.toFile(), "s.ser").getPath();
		// One copy is serialized to a temporary file and read back, the other is cloned in memory;
		// both then pass the same checks.
		Structure.serializeStructure(s, file);
		Structure read = Structure.deserializeStructure(file);
		Structure clone = s.clone();
		for (Structure copy : new Structure[] { read, clone }) {
			// The copy must equal the original, with the same atom count and the same text for
			// atom 40.
			assertEquals(s, copy);
			assertEquals(s.getAtomsArray().length, copy.getAtomsArray().length);
			assertEquals(s.getAtomsArray()[40].toString(), copy.getAtomsArray()[40].toString());
			assertEquals(1, copy.getAllLigands().size());
			ProteinChain d = (ProteinChain) copy.getChain('D');
			assertEquals("NCNMCA", d.getSequence().toString());
			// the partner is a residue of the copy, not of the original
			assertSame(d.getResiduesArray()[4], copy.getDisulfidePartner(d.getResiduesArray()[1]));
			assertSame(Monomer.CYS, d.getResiduesArray()[1].residueType);
		}
		// clone copies the atoms rather than sharing them.
		assertNotSame(s.getAtomsArray()[0], clone.getAtomsArray()[0]);
	}

	@Test
	public void columnRules() {
		// The columns file exercises insertion codes, alternate locations, a HETATM amino acid, an
		// N-terminal cap and a water without a chain id.
		Structure s = new PDB(COLUMNS).getStructure();
		ProteinChain a = (ProteinChain) s.getChain('A');
		AAResidue[] r = a.getResiduesArray();
		// an insertion code makes a residue of its own; a HETATM amino acid joins the chain
		assertEquals(3, r.length);
		// Residue 101 with insertion code 'A' must stand apart from the residue before it, which
		// has a blank code.
		assertEquals(101, r[1].residueId);
		assertEquals('A', r[1].insCode);
		assertEquals(' ', r[0].insCode);
		assertEquals(103, r[2].residueId);
		// Residue 103 comes from HETATM records, yet it must join the chain as an amino acid with
		// its own CA.
		assertNotNull(r[2].getCa());
		// of the alternate locations only the first (A) is kept
		assertEquals(9, r[0].countAtoms());
		// CB keeps altLoc 'A', occupancy 0.70 and B-factor 4.62 from its columns, and serial 11 as
		// both atomId and getId().
		PdbAtom cb = r[0].findAtom(" CB ");
		assertEquals('A', cb.altLoc);
		assertEquals(0.70, cb.occupancy, 1e-9);
		assertEquals(4.62, cb.temperatureFactor, 1e-9);
		assertEquals(11, cb.atomId);
		assertEquals(11, cb.getId());
		// OE1's element must be oxygen.
		assertEquals(AtomType.O, r[0].findAtom(" OE1").atomType);
		// Each atom points back to the residue that owns it.
		assertSame(r[0], cb.getOwner());
		// the cap read before the chain's ATOM records is a ligand of that chain
		Ligand ace = a.getLigands().get(0);
		assertEquals("ACE", ace.residueName);
		assertTrue(ace.isHeteroGroup());
		assertSame(a, ace.getOwner());
		// a water of no chain id goes to a ligands chain
		Chain w = s.getChain(' ');
		assertTrue(w instanceof LigandsChain);
		assertEquals(1, w.getResiduesArray()[0].countAtoms());
		// The water's single atom keeps x = -0.336.
		assertEquals(-0.336, w.getResiduesArray()[0].getAtomsArray()[0].x, 1e-9);
	}

	@Test
	public void elementFromAtomNameWhenColumns77To78NameNone() {
		// columns 73-80 hold "1HPV nnn", so columns 77-78 read " 9" and the like
		PdbAtom[] atoms = new PDB("src/test/resources/seqc/1hpv.pdb").getStructure().getAtomsArray();
		// The file holds 52 atoms. Each atom's element must equal the second character of its
		// name, e.g. " CA " gives C, because columns 77-78 give no valid element.
		assertEquals(52, atoms.length);
		for (PdbAtom a : atoms) {
			assertEquals(AtomType.valueOf(a.atomName.substring(1, 2)), a.atomType, a.atomName);
		}
	}

	@Test
	public void missingFileIsReported() {
		// A missing file makes the constructor throw NoDataAcquiredException rather than return an
		// empty reader.
		assertThrows(NoDataAcquiredException.class, () -> new PDB("src/test/resources/model/none.pdb"));
	}
}
