/*
 * A single log method that output sinks such as ConsoleLogger implement.
 */
package misc;

public interface Logger {

    public void log(boolean reportError, int stackDepth, int keyPairStartIndex, String delimiter, Object[] items);

}
