package misc;

import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the app: logging through a pluggable Logger, stream and file I/O,
 * date formatting, text helpers and packing of two small values into one number.
 */
public class Util implements TextConstants {
    /** Ends a line of a .strings file: "key" = "value"; */
    public static final String TERMINATOR = SEMICOLON;

    /** Put in front of the items that a logger prints in 'key: value, key: value...' format (see ConsoleLogger). */
    private static final String KEY_VALUES = "tells the logging system to log objects that follow in 'key: value, key: value...' format";

    public static boolean loggingEnabled = true;
    public static boolean debugMode;
    public static boolean isTablet;

    /**
     * Used until setLogger replaces it.
     */
    private static Logger logger = ConsoleLogger.createDefault();

    // Logging

    public static void setLogger(Logger newLogger) {
        logger = newLogger;
    }

    public static void log(Object... objects) {
        // A depth of 1 skips this method, so the location logged is its caller.
        if (loggingEnabled)
            logger.log(false, 1, -1, null, objects);
    }

    /**
     * Errors are reported even when loggingEnabled is off.
     */
    public static void logError(Object... objects) {
        logger.log(true, 1, -1, null, objects);
    }

    /**
     * Finer than log: only written in debug mode.
     */
    public static void trace(Object... objects) {
        if (loggingEnabled && debugMode)
            logger.log(false, 1, -1, null, objects);
    }

    /**
     * Logs the caller that is extraDepth frames above the caller of this method.
     */
    public static void logAtLevel(int extraDepth, Object... objects) {
        if (loggingEnabled)
            logger.log(false, extraDepth + 1, -1, null, objects);
    }

    public static void debug(String name, Object value) {
        if (loggingEnabled)
            logger.log(false, 1, 0, null, new Object[]{name, value});
    }

    public static void logValue(String name, Object value) {
        if (loggingEnabled)
            logger.log(false, 1, 0, null, new Object[]{name, value});
    }

    /**
     * Logs alternating keys and values as "key: value, key: value".
     */
    public static void logKeyValues(Object... keysAndValues) {
        if (loggingEnabled)
            logger.log(false, 1, 0, null, keysAndValues);
    }

    /**
     * The view's own description carries its class, bounds and id.
     */
    public static void logView(String label, View view) {
        if (loggingEnabled)
            logger.log(false, 1, -1, null, new Object[]{label, ": ", view});
    }

    /**
     * Returns "Class.method(line)" of the frame that is depth frames above the caller of this
     * method; 0 is the method that called callerLocation.
     */
    public static String callerLocation(int depth) {
        // trace[0] is callerLocation itself, so depth 0 reads trace[1].
        StackTraceElement[] trace = new Exception().getStackTrace();
        // A depth beyond the stack gives "?" instead of an index error.
        if (depth + 1 >= trace.length)
            return "?";
        StackTraceElement element = trace[depth + 1];
        return simpleClassName(element.getClassName()) + DOT + element.getMethodName()
            + "(" + element.getLineNumber() + ")";
    }

    public static String formatObjects(Object[] objects) {
        return formatMessage(-1, null, objects);
    }

    /**
     * Joins the items as ConsoleLogger prints them: items from keyPairStartIndex on (or after a
     * KEY_VALUES marker) as "key: value" pairs, nested arrays in brackets, numbers through
     * formatNumber and throwables with their stack trace. A null delimiter joins with nothing.
     */
    public static String formatMessage(int keyPairStartIndex, String delimiter, Object[] items) {
        // formatMessage(0, null, {"a", 1, "b", 2}) gives "a: 1, b: 2".
        StringBuilder buf = new StringBuilder(256);
        appendItems(buf, keyPairStartIndex, delimiter, items);
        return buf.toString();
    }

    private static void appendItems(StringBuilder buf, int keyPairStartIndex, String delimiter, Object[] items) {
        if (items == null) {
            buf.append("null");
            return;
        }
        boolean starts_with_key = false;
        int key_count = 0;
        for (int i = 0; i < items.length; ++i) {
            if (i > 0 && delimiter != null)
                buf.append(delimiter);
            // A start index of 0 or more decides per item whether it is part of a pair. A negative
            // one leaves that to a KEY_VALUES marker.
            if (keyPairStartIndex >= 0)
                starts_with_key = i >= keyPairStartIndex;
            if (starts_with_key) {
                // Odd positions are values, preceded by ": ". Even ones after the first are keys,
                // preceded by ", ".
                if (key_count%2 == 1)
                    buf.append(": ");
                else if (key_count > 0)
                    buf.append(", ");
                ++key_count;
            }
            Object item = items[i];
            // The marker is matched by identity, so only this constant switches to pairs, not an
            // equal string.
            if (item == KEY_VALUES) {
                starts_with_key = true;
                if (i > 0)
                    buf.append("  ");
                key_count = 0;
            } else if (item instanceof Object[]) {
                buf.append("[ ");
                // Nested items are joined with ", " and never as pairs. {1, {2, 3}} with a null
                // delimiter gives "1[ 2, 3 ]".
                appendItems(buf, -1, ", ", (Object[]) item);
                buf.append(" ]");
            } else if (item instanceof Throwable) {
                StringWriter trace = new StringWriter();
                ((Throwable) item).printStackTrace(new PrintWriter(trace));
                buf.append(trace);
            } else if (item instanceof Number) {
                buf.append(formatNumber((Number) item));
            } else {
                buf.append(item);
            }
        }
    }

    /**
     * "java.lang.String" gives "String".
     */
    public static String simpleClassName(String className) {
        return lastSegment(className, '.');
    }

    /**
     * Whole numbers print as they are; fractions with at most three decimals.
     */
    public static String formatNumber(Number number) {
        if (number instanceof Float || number instanceof Double || number instanceof BigDecimal)
            return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
        return String.valueOf(number);
    }

    // I/O

    /**
     * Closes the stream if there is one; a failure is logged as an error.
     */
    public static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                logError(e);
            }
        }
    }

    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The stream is copied in 8192-byte chunks until read returns -1.
            for (int count; (count = in.read(buffer)) != -1; )
                out.write(buffer, 0, count);
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails; a failure to close is only logged.
            close(in);
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readAll(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    public static Object readObject(File file) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            return in.readObject();
        } finally {
            close(in);
        }
    }

    public static void writeObject(Object object, File file) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            out.writeObject(object);
        } finally {
            // Closing flushes the buffered stream into the file. A failure there is thrown, not
            // logged.
            out.close();
        }
    }

    // Dates

    /**
     * "yyyy-MM-dd", so that dates sort as text.
     */
    public static String formatDate(long time) {
        return formatTime(time, "yyyy-MM-dd");
    }

    public static String formatDate(Date date) {
        return formatDate(date.getTime());
    }

    public static String formatTime(long time) {
        return formatTime(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTime(long time, String format) {
        // A new formatter on each call, since SimpleDateFormat keeps state and cannot be shared
        // between threads. Locale.US keeps digits and names English; the default time zone
        // applies.
        return new SimpleDateFormat(format, Locale.US).format(new Date(time));
    }

    public static String formatTimestamp(long time) {
        return formatTime(time, "yyyy-MM-dd HH:mm:ss.SSS zzz");
    }

    /**
     * Parses text in the given SimpleDateFormat pattern (English names); text that does not
     * match throws IllegalArgumentException.
     */
    public static Date parseDate(String text, String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Date \"" + text + "\" does not match \"" + format + "\"", e);
        }
    }

    // Text

    /**
     * Replaces every occurrence of target, taken literally; null text stays null.
     */
    public static String replace(String text, String target, String replacement) {
        return text == null? null: text.replace(target, replacement);
    }

    public static String replaceText(String text, String target, String replacement) {
        return replace(text, target, replacement);
    }

    /**
     * 0xFF46463D gives "#46463d"; the alpha is dropped.
     */
    public static String toHexColor(int color) {
        // The mask drops the alpha so that exactly six digits remain.
        return String.format("#%06x", color & 0xFFFFFF);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask undoes the sign extension of bytes above 0x7f: 0xAB gives "ab". An empty
            // array gives "".
            buf.append(Character.forDigit((b >> 4) & 0xF, 16));
            buf.append(Character.forDigit(b & 0xF, 16));
        }
        return buf.toString();
    }

    /**
     * The text after the last separator, or all of it when there is none.
     */
    public static String lastSegment(String text, char separator) {
        // With no separator, lastIndexOf gives -1, so the text is kept from index 0.
        return text.substring(text.lastIndexOf(separator) + 1);
    }

    /**
     * Drops the items from index size on.
     */
    public static void truncate(List list, int size) {
        if (size < list.size())
            list.subList(size, list.size()).clear();
    }

    public static String resolveUrl(String base, String url) throws MalformedURLException {
        // A relative url is resolved against base; an absolute one stands on its own. A malformed
        // base or url throws.
        return new URL(new URL(base), url).toString();
    }

    // Packing

    public static int pack(short width, short height) {
        // The height is masked so that a negative one does not fill the width's upper bits with
        // ones. pack(3, -1) gives 0x0003FFFF.
        return (width << 16) | (height & 0xFFFF);
    }

    public static int unpackWidth(int packed) {
        // The arithmetic shift keeps the width's sign.
        return packed >> 16;
    }

    public static int unpackHeight(int packed) {
        // The cast to short restores the height's sign: 0x0003FFFF gives -1.
        return (short) packed;
    }

    /**
     * Packs a list position; item -1 stands for the section's header.
     */
    public static long packPosition(int section, int item) {
        // The mask keeps item -1 from filling the section's bits with ones. packPosition(2, -1)
        // gives 0x00000002FFFFFFFF.
        return ((long) section << 32) | (item & 0xFFFFFFFFL);
    }

    public static int unpackSection(long packed) {
        return (int) (packed >> 32);
    }

    public static int unpackItem(long packed) {
        // The cast to int keeps the low 32 bits, so 0x00000002FFFFFFFF gives -1.
        return (int) packed;
    }
}
