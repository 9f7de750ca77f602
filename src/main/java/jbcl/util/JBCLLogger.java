package jbcl.util;

import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The single logger shared by all jbcl classes and programs. Messages go to the standard error
 * stream, one line each: the level and the message. The level is INFO until a program lowers it.
 */
public class JBCLLogger {

    private static final Logger logger = Logger.getLogger("jbcl");

    static {
        logger.setUseParentHandlers(false);
        ConsoleHandler handler = new ConsoleHandler();
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                return record.getLevel() + ": " + formatMessage(record) + System.lineSeparator();
            }
        });
        handler.setLevel(Level.ALL);
        logger.addHandler(handler);
        logger.setLevel(Level.INFO);
    }

    /**
     * Returns the logger shared by the whole library.
     *
     * @return the jbcl logger
     */
    public static Logger getLogger() {
        return logger;
    }
}
