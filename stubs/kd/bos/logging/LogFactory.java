/* Stand-in for the hosting platform: hands out loggers that print to stderr. */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> owner) {
        String name = owner.getSimpleName();
        return new Log() {
            public void info(String message) {
                System.err.println("INFO " + name + ": " + message);
            }

            public void error(String message) {
                System.err.println("ERROR " + name + ": " + message);
            }

            // Only the throwable's text is printed here; platform loggers also keep its stack
            // trace.
            public void error(String message, Throwable e) {
                System.err.println("ERROR " + name + ": " + message + ": " + e);
            }
        };
    }
}
