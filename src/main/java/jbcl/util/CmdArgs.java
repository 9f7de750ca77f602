package jbcl.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Command line arguments parsed against declared options. An argument "-name=value" gives the
 * option a value, a bare "-name" is a flag. An option and its alias answer for each other;
 * options that are not declared are accepted as they are typed.
 */
public class CmdArgs {

    private final Map<String, CommandLineOption> declared = new LinkedHashMap<String, CommandLineOption>();
    private final Map<String, String> aliases = new LinkedHashMap<String, String>();
    /** Options typed on the command line, by their declared name; null when given without a value */
    private final Map<String, String> given = new LinkedHashMap<String, String>();

    private static final Logger logger = JBCLLogger.getLogger();

    /**
     * Parses the arguments.
     *
     * @param options the declared options
     * @param args    the command line
     */
    public CmdArgs(CommandLineOption[] options, String[] args) {
        for (CommandLineOption o : options) {
            declared.put(o.name, o);
            if (o.alias != null) aliases.put(o.alias, o.name);
        }
        for (String a : args) {
            int eq = a.indexOf('=');
            String name = (eq > 0) ? a.substring(0, eq) : a;
            String value = (eq > 0) ? a.substring(eq + 1) : null;
            if (!name.startsWith("-")) {
                logger.warning("Argument without an option name ignored: " + a);
                continue;
            }
            given.put(canonical(name), value);
        }
    }

    private String canonical(String name) {
        return aliases.containsKey(name) ? aliases.get(name) : name;
    }

    /**
     * @return true when the option (or its alias) was given on the command line
     */
    public boolean hasFlag(String name) {
        return given.containsKey(canonical(name));
    }

    /**
     * @return true only when the option was given on the command line with a value
     */
    public boolean hasValue(String name) {
        return given.get(canonical(name)) != null;
    }

    /**
     * @return the value given on the command line, else the declared default (null when there is
     *         neither)
     */
    public String getStringValue(String name) {
        String n = canonical(name);
        if (given.get(n) != null) return given.get(n);
        CommandLineOption o = declared.get(n);
        return (o == null) ? null : o.defaultValue;
    }

    public int getIntValue(String name) {
        return Integer.parseInt(getStringValue(name).trim());
    }

    public double getDoubleValue(String name) {
        return Double.parseDouble(getStringValue(name).trim());
    }

    /**
     * @return the comma-separated values of an option
     */
    public double[] getDoubleArray(String name) {
        String[] tokens = getStringValue(name).split(",");
        double[] out = new double[tokens.length];
        for (int i = 0; i < tokens.length; i++) out[i] = Double.parseDouble(tokens[i].trim());
        return out;
    }

    /**
     * @return the comma-separated values of an option
     */
    public int[] getIntArray(String name) {
        String[] tokens = getStringValue(name).split(",");
        int[] out = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) out[i] = Integer.parseInt(tokens[i].trim());
        return out;
    }

    /**
     * Parses a list of characters given as "ABC" or "A,B,C".
     */
    public static char[] parseToCharsArray(String s) {
        return s.replace(",", "").trim().toCharArray();
    }

    /**
     * Parses a comma-separated list of integers and ranges, e.g. "1,4:6" gives 1, 4, 5, 6.
     */
    public static int[] parseToIntegersArray(String s) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (String token : s.split(",")) {
            token = token.trim();
            if (token.length() == 0) continue;
            int colon = token.indexOf(':', 1);
            if (colon > 0) {
                int from = Integer.parseInt(token.substring(0, colon).trim());
                int to = Integer.parseInt(token.substring(colon + 1).trim());
                for (int i = from; i <= to; i++) list.add(i);
            } else list.add(Integer.parseInt(token));
        }
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }

    /**
     * @return every option given on the command line, one "name=value" a line
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : given.entrySet())
            sb.append(e.getKey()).append(e.getValue() == null ? "" : "=" + e.getValue()).append('\n');
        return sb.toString();
    }
}
