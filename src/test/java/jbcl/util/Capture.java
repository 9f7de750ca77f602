package jbcl.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Test helper: runs code and returns what it printed on standard output, what it logged and the
 * status it gave to System.exit (which is trapped, so that the test goes on).
 */
public final class Capture {

    /** Standard output of the run */
    public final String out;
    /** Messages logged by the jbcl logger during the run, one a line */
    public final String log;
    /** The status given to System.exit, or null when the run did not call it */
    public final Integer exitStatus;

    private Capture(String out, String log, Integer exitStatus) {
        this.out = out;
        this.log = log;
        this.exitStatus = exitStatus;
    }

    private static final class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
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
        SecurityManager oldManager = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        Integer exit = null;
        try {
            body.run();
        } catch (ExitTrapped e) {
            exit = e.status;
        } finally {
            System.setSecurityManager(oldManager);
            System.out.flush();
            System.setOut(old);
            logger.removeHandler(handler);
        }
        return new Capture(buf.toString(), logged.toString(), exit);
    }
}
