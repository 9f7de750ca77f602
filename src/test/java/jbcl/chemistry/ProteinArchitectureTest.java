package jbcl.chemistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jbcl.data.formats.PDB;
import jbcl.data.types.AAResidue;
import jbcl.data.types.Helix;
import jbcl.data.types.ProteinChain;
import jbcl.data.types.SecondaryStructureElement;
import jbcl.data.types.Sheet;
import jbcl.data.types.Strand;
import jbcl.data.types.StrandPairing;
import jbcl.data.types.Structure;
import jbcl.util.Capture;

/**
 * Main-chain hydrogen bonds and secondary structure from geometry. The data are main-chain atoms
 * cut from real entries: a helix of IL2 (84-98), the 1HPV sheet pieces A 30-34, 42-58, 74-78,
 * 95-99 and B 1-5, the 1HPV helix B 84-95, and PEPT split into chains E 1-3 and F 4-13. The
 * expected elements are those mkdssp assigns.
 */
public class ProteinArchitectureTest {

    static final String DIR = "src/test/resources/hbond/";

    static Structure load(String name) {
        return new PDB(DIR + name).getStructure();
    }

    static int index(AAResidue[] r, char chain, int id) {
        for (int i = 0; i < r.length; i++)
            if (r[i].getChainLetter() == chain && r[i].residueId == id) return i;
        throw new IllegalArgumentException(chain + "" + id);
    }

    static String span(SecondaryStructureElement e) {
        return e.ssLetter + " " + e.firstResidue.getChainLetter() + e.firstResidue.residueId + "-"
                + e.lastResidue.getChainLetter() + e.lastResidue.residueId;
    }

    @Test
    void hydrogenBondOfHairpin() throws Exception {
        AAResidue[] r = load("1hpv_sheet.pdb").getAAResiduesArray();
        int i47 = index(r, 'A', 47), i54 = index(r, 'A', 54);
        HydrogenBond hb = HydrogenBond.tryMainChainHydrogenBond(r[i47 - 1], r[i47], r[i54]);
        assertNotNull(hb);
        assertEquals(1.73, hb.r, 0.01);
        assertEquals(-3.32, hb.energy(), 0.01);
        assertNull(HydrogenBond.tryMainChainHydrogenBond(r[i47 - 1], r[i47], r[index(r, 'A', 58)]));

        Capture c = Capture.run(() -> HydrogenBond.main(new String[] {DIR + "1hpv_sheet.pdb"}));
        assertTrue(c.out.contains("  47 C   54 C 1.73"), c.out);
        assertEquals(14, c.out.split("\n").length);

        // PEPT with residues 1-3 in chain E: 3 ends its chain, so 10 and 11 bond to no acceptor 3
        c = Capture.run(() -> HydrogenBond.main(new String[] {DIR + "pept_2ch.pdb"}));
        assertEquals(4, c.out.split("\n").length, c.out);
        assertTrue(c.out.endsWith("  13 C    1 C 2.163   90.3   76.0\n"), c.out);
    }

    @Test
    void hydrogenBondRadiusIsTheOHDistance() throws Exception {
        // the acceptor frame of A58 leans on the N of the next residue in the file (A74), far
        // from a right angle to C=O: r must still be the O-H distance, 2.02, not 1.91
        AAResidue[] r = load("1hpv_sheet.pdb").getAAResiduesArray();
        int i43 = index(r, 'A', 43);
        HydrogenBond hb = HydrogenBond.tryMainChainHydrogenBond(r[i43 - 1], r[i43], r[index(r, 'A', 58)]);
        assertEquals(hb.acceptorAtom.distance(hb.hydrogen), hb.r, 1e-9);
        assertEquals(2.02, hb.r, 0.01);
    }

    @Test
    void mapQueries() {
        AAResidue[] r = load("1hpv_sheet.pdb").getAAResiduesArray();
        MainChainHydrogenBondsMap map = MainChainHydrogenBondsMap.createMap(r);
        int i45 = index(r, 'A', 45), i56 = index(r, 'A', 56), i32 = index(r, 'A', 32);
        assertTrue(map.areHBonded(i45, i56));
        assertTrue(map.areHBonded(r[i56], r[i45]));
        assertFalse(map.areHBonded(i45, i45 + 1));
        assertEquals(r[i56], map.getHBonds(i45).iterator().next().acceptorResidue);
        assertEquals(i56, map.getAntiparallelBridgeIndex(i45));
        // 33 donates to 76 and 78 donates to 33, so 33 pairs with 77 in a parallel bridge
        assertEquals(index(r, 'A', 77), map.getParallelBridgeIndex(i32 + 1));
        assertEquals(-1, map.getParallelBridgeIndex(i45));

        // 3- and 4-turns: 86 accepts from 89 and from 90, so its mask holds both bits
        AAResidue[] h = load("1hpv_helix.pdb").getAAResiduesArray();
        MainChainHydrogenBondsMap hmap = MainChainHydrogenBondsMap.createMap(h);
        assertTrue(hmap.acceptsTurnN(2, 3));
        assertTrue(hmap.donatesTurnN(6, 4));
        assertEquals(3, hmap.acceptsTurns(2));
        assertEquals(4, hmap.acceptsTurns(6));
    }

    @Test
    void mapSurvivesChainEndAcceptorAndMissingOxygen() {
        // 58 accepts from 43; once 58 ends chain A it has no next residue for the acceptor frame
        Structure s = load("1hpv_sheet.pdb");
        ProteinChain a = s.getProteinChainsArray()[0];
        for (AAResidue x : a.getResiduesArray())
            if (x.residueId > 58) a.removeResidue(x);
        AAResidue[] r = s.getAAResiduesArray();
        MainChainHydrogenBondsMap map = MainChainHydrogenBondsMap.createMap(r);
        assertFalse(map.areHBonded(index(r, 'A', 43), index(r, 'A', 58)));
        assertTrue(map.areHBonded(index(r, 'A', 47), index(r, 'A', 54)));

        // a residue with no O only loses its own bonds as an acceptor
        AAResidue r56 = r[index(r, 'A', 56)];
        r56.removeAtom(r56.findAtom(" O  "));
        map = MainChainHydrogenBondsMap.createMap(r);
        assertFalse(map.areHBonded(index(r, 'A', 45), index(r, 'A', 56)));
        assertTrue(map.areHBonded(index(r, 'A', 56), index(r, 'A', 45)));
    }

    @Test
    void architectureSkipsADonorWhoseHydrogenCannotBePlaced(@TempDir Path dir) throws Exception {
        // without the C of A45 the H of A46 cannot be placed: strand 43-48 loses 46's bonds only
        Path f = dir.resolve("no_c45.pdb");
        Files.write(f, Files.readAllLines(Path.of(DIR + "1hpv_sheet.pdb")).stream()
                .filter(l -> !l.contains(" C   LYS A  45")).toList());
        Capture c = Capture.run(() -> ProteinArchitecture.main(new String[] {f.toString()}));
        assertTrue(c.out.contains("E : A LYS43 - PRO44\nE : A ILE47 - GLY48\nE : A ILE54 - GLN58\n"), c.out);
    }

    @Test
    void architectureMatchesMkdssp() throws Exception {
        // mkdssp: H 85-97 in the IL2 cut; E 31-33, 44-48, 53-57, 75-77, 96-98 and B 2-4 in the
        // 1HPV cut, one sheet of the first four strands and one of the last two
        Capture c = Capture.run(() -> ProteinArchitecture.main(new String[] {DIR + "il2_helix.pdb", DIR + "1hpv_sheet.pdb"}));
        assertEquals("H :   LEU85 - LYS97\nSheets:\n"
                + "E : A VAL32 - LEU33\nE : A LYS43 - GLY48\nE : A ILE54 - GLN58\nE : A LEU76 - VAL77\n"
                + "E : A LEU97 - ASN98\nE : B ILE3 - THR4\nSheets:\n", c.out.replaceAll("type.*\n", ""));

        LinkedList<Helix> helices = ProteinArchitecture.findHelices(
                MainChainHydrogenBondsMap.createMap(load("il2_helix.pdb")));
        assertEquals(1, helices.size());
        assertEquals(Helix.HelixTypes.RightAlpha, helices.get(0).type);

        LinkedList<SecondaryStructureElement> ss = ProteinArchitecture.findSecondaryStructure(
                MainChainHydrogenBondsMap.createMap(load("1hpv_sheet.pdb")));
        Sheet[] sheets = ProteinArchitecture.findDistinctSheets(ss);
        assertEquals(2, sheets.length);
        Strand s32 = (Strand) ss.get(0), s43 = (Strand) ss.get(1), s54 = (Strand) ss.get(2),
                s76 = (Strand) ss.get(3), s97 = (Strand) ss.get(4), b3 = (Strand) ss.get(5);
        assertEquals(Strand.StrandTypes.Parallel, s32.type);
        assertEquals(Strand.StrandTypes.Other, s76.type);
        assertEquals(Strand.StrandTypes.Other, s32.sheet.type);
        assertEquals(4, s32.sheet.countStrands());
        assertTrue(s32.sheet == s43.sheet && s43.sheet == s54.sheet && s54.sheet == s76.sheet);
        assertTrue(s97.sheet == b3.sheet && s97.sheet != s32.sheet);
        assertTrue(s32.sheet.areStrandsConnected(s43, s54));
        assertFalse(s32.sheet.areStrandsConnected(s43, s76));
    }

    @Test
    void strandPairingsOncePerPairWithTheirType() {
        List<SecondaryStructureElement> ss = ProteinArchitecture.findSecondaryStructure(
                MainChainHydrogenBondsMap.createMap(load("1hpv_sheet.pdb")));
        Strand s32 = (Strand) ss.get(0), s54 = (Strand) ss.get(2), s76 = (Strand) ss.get(3);
        // 76-77 pairs 54-58 (antiparallel) and 32-33 (parallel): one pairing each
        List<StrandPairing> p = s76.sheet.getStrandPairings(s76);
        assertEquals(2, p.size());
        assertEquals(2, new HashSet<StrandPairing>(p).size());
        for (StrandPairing sp : p) {
            if (sp.firstStrand == s32 || sp.secondStrand == s32)
                assertEquals(Strand.StrandTypes.Parallel, sp.pairingType);
            else
                assertEquals(Strand.StrandTypes.Antiparallel, sp.pairingType);
        }
        assertEquals(ss.get(1).residues.get(2), s54.sheet.getStrandPairings(s54).get(0).findPartner(s54.residues.get(2)));
    }

    @Test
    void strandRunsEndAtTheLastResidueAndStayInTheirChain() {
        AAResidue[] r = load("1hpv_sheet.pdb").getAAResiduesArray();
        // A 42..55 only: the run of the second strand (54, bridged to 47) reaches the last residue
        AAResidue[] cut = Arrays.copyOfRange(r, index(r, 'A', 42), index(r, 'A', 55) + 1);
        LinkedList<Strand> strands = ProteinArchitecture.findStrands(MainChainHydrogenBondsMap.createMap(cut));
        assertEquals("[E A47-A48, E A54-A55]", Arrays.toString(strands.stream().map(ProteinArchitectureTest::span).toArray()));

        // A 97-98 and B 3-4 are numbered 2 apart the other way round, yet lie in two chains
        strands = ProteinArchitecture.findStrands(MainChainHydrogenBondsMap.createMap(r));
        assertEquals("E A97-A98", span(strands.get(4)));
        assertEquals("E B3-B4", span(strands.get(5)));
    }

    @Test
    void helixTypeCountsEachTurnOnce() {
        // 1HPV B 89-91: one 3-turn, one 4-turn and one 5-turn; mkdssp calls the helix H, not I
        LinkedList<Helix> helices = ProteinArchitecture.findHelices(
                MainChainHydrogenBondsMap.createMap(load("1hpv_helix.pdb")));
        assertEquals(1, helices.size());
        assertEquals(Helix.HelixTypes.RightAlpha, helices.get(0).type);
        assertEquals("H B90-B94", span(helices.get(0)));

        // the IL2 cut (84-98) with only 5-turns at 89-93 and 3-turns at 94-95: the pi run ends
        // at resNum-4, and its span stops at the last residue
        MainChainHydrogenBondsMap map = MainChainHydrogenBondsMap.createMap(load("il2_helix.pdb"));
        HydrogenBond hb = map.get(4, 0);
        for (int d = 4; d < 15; d++)
            map.removeBond(d, d - 4);
        for (int a = 5; a < 12; a++)
            map.addBond(a + (a < 10 ? 5 : 3), a, hb);
        helices = ProteinArchitecture.findHelices(map);
        assertEquals(Helix.HelixTypes.RightPi, helices.get(0).type);
        assertEquals("I  90- 98", span(helices.get(0)));
    }
}
