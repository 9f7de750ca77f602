/*
 * Checks that CmdArgs reads "-name" and "-name=value" tokens against the declared options and
 * falls back to declared defaults. It also checks that undeclared options are still accepted, that
 * an alias and its full name answer for each other, and that comma lists and colon ranges are
 * expanded.
 */
package jbcl.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class CmdArgsTest {

    /**
     * Going by the assertions below, the third argument is the default value and the fifth gives
     * -column the alias -c.
     */
    static final CommandLineOption[] OPTIONS = {
            new CommandLineOption("-ca_dist_map", "<file>", "stdout", "a map"),
            new CommandLineOption("-column", "<n>", "", "a column", "-c"),
            new CommandLineOption("-bin_size", "<values>", "1.0", "bins") };

    @Test
    void valueFlagAndDefault() {
        CmdArgs cmd = new CmdArgs(OPTIONS, new String[] { "-ca_dist_map", "-scale=2.5" });
        assertTrue(cmd.hasFlag("-ca_dist_map"));
        assertFalse(cmd.hasValue("-ca_dist_map")); // the default is no typed value
        assertEquals("stdout", cmd.getStringValue("-ca_dist_map"));
        assertFalse(cmd.hasFlag("-bin_size"));
        // -bin_size was not passed, so the declared default "1.0" is returned.
        assertEquals(1.0, cmd.getDoubleValue("-bin_size"));
        assertEquals(2.5, cmd.getDoubleValue("-scale")); // undeclared, still accepted
    }

    @Test
    void aliasesAnswerBothWays() {
        assertEquals(3, new CmdArgs(OPTIONS, new String[] { "-c=3" }).getIntValue("-column"));
        CmdArgs cmd = new CmdArgs(OPTIONS, new String[] { "-column=4" });
        assertTrue(cmd.hasFlag("-c") && cmd.hasValue("-c"));
        assertEquals(4, cmd.getIntValue("-c"));
    }

    @Test
    void arraysAndRanges() {
        CmdArgs cmd = new CmdArgs(OPTIONS, new String[] { "-bin_size=0.5,-2", "-cc=1,3" });
        assertArrayEquals(new double[] { 0.5, -2 }, cmd.getDoubleArray("-bin_size"));
        assertArrayEquals(new int[] { 1, 3 }, cmd.getIntArray("-cc"));
        // A colon range is inclusive, so 5:7 contributes 5, 6 and 7 after the listed 2.
        assertArrayEquals(new int[] { 2, 5, 6, 7 }, CmdArgs.parseToIntegersArray("2,5:7"));
        // The leading minus is read as a sign, so -1:1 gives -1, 0 and 1.
        assertArrayEquals(new int[] { -1, 0, 1 }, CmdArgs.parseToIntegersArray("-1:1"));
        assertArrayEquals(new char[] { 'A', 'B' }, CmdArgs.parseToCharsArray("A,B"));
        // Without commas, each character becomes its own element.
        assertArrayEquals(new char[] { 'A', 'B' }, CmdArgs.parseToCharsArray("AB"));
    }
}
