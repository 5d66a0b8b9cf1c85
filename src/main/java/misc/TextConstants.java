/*
 * Shared text constants: single-character strings, line endings, dialog button and month labels,
 * and a path under the user's home directory.
 */
package misc;

public interface TextConstants {
    public static final String SPACE = String.valueOf(' ');
    public static final String TAB = String.valueOf('\t');
    public static final String UNDERSCORE = String.valueOf('_');
    public static final String DOT = String.valueOf('.');
    public static final String PLUS = String.valueOf('+');
    public static final String MINUS = String.valueOf('-');
    /**
     * Same String object as MINUS, so either name can be used.
     */
    public static final String HYPHEN = MINUS;
    public static final String ASTERISK = String.valueOf('*');
    public static final String SLASH = String.valueOf('/');
    public static final String QUESTION = String.valueOf('?');
    public static final String QUOTE = String.valueOf('"');
    public static final String COLON = String.valueOf(':');
    public static final String COMMA = String.valueOf(',');
    public static final String SEMICOLON = String.valueOf(';');
    public static final String EQUALS = String.valueOf('=');
    public static final String PERCENT = String.valueOf('%');
    public static final String ZERO = String.valueOf('0');
    public static final String ONE = String.valueOf('1');
    public static final String NEWLINE = String.valueOf('\n');
    /**
     * Read from the system at class load, so it follows the running platform, unlike NEWLINE,
     * which is always \n.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final String[] BUTTONS_OK_CANCEL =  { "OK", "Cancel" };
    public static final String[] BUTTONS_OK_CLOSE =  { "OK", "Close" };
    public static final String[] YES_NO =  { "Yes", "No" };
    /**
     * Two-digit month numbers; index 0 holds "01", so the index is the month number minus one.
     */
    public static final String[] MONTHS = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
    /**
     * Built once from the user.home property when the interface is first loaded.
     */
    public static final String LOCAL_SHARE_PATH =  System.getProperty("user.home") + "/.local/share";
}
