/*
 * Checks that WilliamsonGrouping.whichGroup puts every standard amino acid letter in one of nine
 * groups and returns a negative number for UNK, the gap and a nucleotide.
 */
package jbcl.data.dict;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WilliamsonGroupingTest {

    @Test
    void nineGroupsOfAminoAcids() {
        String[] groups = {"VLIM", "FWY", "ST", "NQ", "HKR", "DE", "AG", "P", "C"};
        // The expected group is the index of the string that holds the letter; for example 'W'
        // lies in "FWY", so it must be group 1.
        for (int g = 0; g < groups.length; g++)
            for (char c : groups[g].toCharArray())
                assertEquals(g, WilliamsonGrouping.whichGroup(Monomer.get(c)), "" + c);
        assertTrue(WilliamsonGrouping.whichGroup(Monomer.UNK) < 0);
        assertTrue(WilliamsonGrouping.whichGroup(Monomer.GAP) < 0);
        // Id 30 is the nucleotide "A", which belongs to no group.
        assertTrue(WilliamsonGrouping.whichGroup(Monomer.get(30)) < 0);
    }
}
