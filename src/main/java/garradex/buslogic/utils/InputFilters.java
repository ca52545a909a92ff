package garradex.buslogic.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filters for the router settings fields: each refuses an edit whose result could not be
 * the start of a valid value.
 */
public class InputFilters {

    /** A dotted IPv4 address as it is typed: up to four parts of 0-255, dots between them. */
    private static final Pattern PARTIAL_IP = Pattern.compile(
            "^((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){0,3}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])?$");

    /** A MAC address as it is typed, AA:BB:CC:DD:EE:FF, upper case (InputFilter.AllCaps runs first). */
    private static final Pattern PARTIAL_MAC = Pattern.compile(
            "^([0-9A-F]{2}:){0,5}[0-9A-F]{0,2}$");

    public static InputFilter getIPFilter() {
        return new PatternFilter(PARTIAL_IP, 15);
    }

    public static InputFilter getMACFilter() {
        return new PatternFilter(PARTIAL_MAC, 17);
    }

    private static class PatternFilter implements InputFilter {
        private final Pattern pattern;
        private final int maxLength;

        PatternFilter(Pattern pattern, int maxLength) {
            this.pattern = pattern;
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            if (result.length() <= maxLength && pattern.matcher(result).matches())
                return null;
            return "";
        }
    }
}
