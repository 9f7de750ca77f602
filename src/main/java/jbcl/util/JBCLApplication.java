package jbcl.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The base of the jbcl command line programs: parses the options and handles the ones that all
 * programs share (-help, -verbose, -echo).
 */
public class JBCLApplication {

    /** The parsed command line */
    protected static CmdArgs cmd;

    private static String prologue = "";
    private static String[] examples = null;
    private static CommandLineOption[] options = new CommandLineOption[0];

    private static final Logger logger = JBCLLogger.getLogger();

    public static void setPrologue(String text) {
        prologue = text;
    }

    public static void setExamples(String[] text) {
        examples = text;
    }

    /**
     * Prints the prologue, the options and the examples.
     */
    public static void showInfo() {
        System.out.println(prologue);
        System.out.println("Options:");
        for (CommandLineOption o : options) {
            StringBuilder sb = new StringBuilder("  " + o.name);
            if (o.alias != null) sb.append(" (").append(o.alias).append(")");
            if (o.valuePlaceholder.length() > 0) sb.append("=").append(o.valuePlaceholder);
            sb.append("\n\t\t").append(o.description);
            if (o.defaultValue.length() > 0) sb.append("\n\t\tdefault: ").append(o.defaultValue);
            System.out.println(sb);
        }
        if (examples != null) {
            System.out.println("\nExamples:");
            for (String e : examples) System.out.println("  " + e);
        }
    }

    /**
     * Parses the command line and handles -help, -verbose and -echo.
     *
     * @return false when the program should stop (help was printed)
     */
    public static boolean initJBCLApplication(CommandLineOption[] options, String[] args) {
        JBCLApplication.options = options;
        cmd = new CmdArgs(options, args);
        if (cmd.hasFlag("-help") || cmd.hasFlag("-h")) {
            showInfo();
            return false;
        }
        if (cmd.hasFlag("-verbose") || cmd.hasFlag("-v")) {
            logger.setLevel(Level.FINE);
            for (java.util.logging.Handler h : logger.getHandlers()) h.setLevel(Level.FINE);
        }
        if (cmd.hasFlag("-echo")) System.err.print(cmd);
        return true;
    }
}
