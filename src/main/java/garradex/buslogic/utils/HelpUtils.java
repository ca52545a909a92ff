/*
 * Holds one shared static help anchor string, null until assigned.
 */
package garradex.buslogic.utils;

public class HelpUtils {

    public static String helpAnchor;

    public HelpUtils() {
    }
}
