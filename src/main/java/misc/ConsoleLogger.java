/*
 * Writes log lines to a pair of print streams and installs them as System.out and System.err when
 * they differ. A top-level call, marked by a null delimiter, starts with the caller's class,
 * method and line and ends the line. Nested arrays are written by recursive calls that pass a
 * delimiter, so they stay on the same line.
 */
package misc;

import java.io.PrintStream;

public class ConsoleLogger implements Logger {
    /**
     * Field initializers run before the constructor body, so these hold the streams that were in
     * place before any redirection.
     */
    final PrintStream originalOut = System.out;
    final PrintStream originalErr  = System.err;
    final PrintStream out;
    final PrintStream err;

    static public ConsoleLogger createDefault() {
        return new ConsoleLogger(System.out, System.err);
    }

    public ConsoleLogger(PrintStream out, PrintStream err) {
        this.out = out;
        this.err = err;
        if (this.out != System.out)
            System.setOut(this.out);
        if (this.err != System.err)
            System.setErr(this.err);
    }

    @Override
    public void log(boolean reportError, int stackDepth, int keyPairStartIndex, String delimiter, Object[] items) {
        PrintStream out = reportError? err: this.out;
        boolean separator_p = delimiter != null;
        if (!separator_p) {
            StackTraceElement[] trace = new Exception().getStackTrace();
            // Index 0 is this method itself, so stackDepth 0 names the direct caller of log.
            StackTraceElement element = trace[stackDepth+1];
            out.print(Util.simpleClassName(element.getClassName()));
            out.print(TextConstants.DOT);
            out.print(element.getMethodName());
            out.print("(");
            out.print(element.getLineNumber());
            out.print(")");
            out.print("  ");
        }
        boolean starts_with_key = false;
        int key_count = 0;
        for (int i = 0; i < items.length; ++i) {
            if (i > 0) {
                if (separator_p)
                    out.print(delimiter);
            }
            if (keyPairStartIndex >= 0)
                starts_with_key = i >= keyPairStartIndex;
            // Example with keyPairStartIndex 0 and items a, 1, b, 2: prints "a: 1, b: 2", with ":
            // " before odd positions and ", " before even positions after the first.
            if (starts_with_key) {
                if (key_count%2 == 1)
                    out.print(": ");
                else if (key_count > 0)
                    out.print(", ");
                ++key_count;
            }
            // Compared by reference, so only this same string constant switches to key-pair mode;
            // an equal string built at runtime is printed as a plain item.
            if (items[i] == "tells the logging system to log objects that follow in 'key: value, key: value...' format") {
                starts_with_key = true;
                if (i > 0)
                    out.print("  ");
                key_count = 0;
            } else if (items[i] instanceof Object[]) {
                out.print("[ ");
                log(reportError, stackDepth + 1, -1, ", ", (Object[]) items[i]);
                out.print(" ]");
            } else if (items[i] instanceof Throwable) {
                ((Throwable)items[i]).printStackTrace(out);
            } else if (items[i] instanceof Number) {
                out.print(Util.formatNumber((Number) items[i]));
            } else {
                out.print(items[i]);
            }
        }
        if (!separator_p)
            out.println();
    }
}
