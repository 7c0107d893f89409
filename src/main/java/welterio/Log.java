package welterio;

/**
 * The logger provides static methods to allow output to the Java console.
 */
public class Log {
    /**
     * Logging is off until setEnabled(true) is called, so every print method does nothing by
     * default.
     */
    private static boolean enabled = false;

    /**
     * Enable or disable use of the logger
     * @param e True to enable and use the logger and false to disable it
     */
    public static void setEnabled(boolean e) {
    	enabled = e;
    }

    /**
     * Output goes to standard output only while logging is enabled.
     */
    public static void println(String msg) {
    	if (enabled)
    		System.out.println(msg);
    }

    public static void println(int value) {
    	if (enabled)
    		System.out.println(value);
    }

    public static void print(String msg) {
    	if (enabled)
    		System.out.print(msg);
    }

    public static void print(int value) {
    	if (enabled)
    		System.out.print(value);
    }
}
