package jbcl.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Test helper: runs code and returns what it printed on standard output and what it logged.
 */
public final class Capture {

    /** Standard output of the run */
    public final String out;
    /** Messages logged by the jbcl logger during the run, one a line */
    public final String log;

    private Capture(String out, String log) {
        this.out = out;
        this.log = log;
    }

    public interface Body {
        void run() throws Exception;
    }

    public static Capture run(Body body) throws Exception {
        Logger logger = JBCLLogger.getLogger();
        StringBuilder logged = new StringBuilder();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord r) {
                logged.append(r.getLevel()).append(": ").append(r.getMessage()).append('\n');
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.addHandler(handler);
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            body.run();
        } finally {
            System.out.flush();
            System.setOut(old);
            logger.removeHandler(handler);
        }
        return new Capture(buf.toString(), logged.toString());
    }
}
