package garradex.buslogic.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

public class StringUtils {

    /** Dotted IPv4 address (also used for subnet masks). */
    public static final Pattern IP_ADDRESS = Pattern.compile(
            "^((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])$");

    public static final Pattern NUMERIC = Pattern.compile("^[0-9]+$");

    /**
     * The value as nChars chars, most significant byte first, one byte per char.
     */
    public static String intToASCII(int nChars, int value) {
        StringBuilder sb = new StringBuilder();
        for (int i = nChars - 1; i >= 0; i--)
            sb.append((char) ((value >> (8 * i)) & 0xFF));
        return sb.toString();
    }

    public static byte[] concatenateByteArrays(byte[]... arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] array : arrays)
            out.write(array, 0, array.length);
        return out.toByteArray();
    }

    /**
     * Compares dotted version strings part by part: negative if a is older than b, 0 if equal,
     * positive if newer. Missing parts count as 0.
     */
    public static int versionCompare(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb)
                return Integer.compare(va, vb);
        }
        return 0;
    }

    /**
     * Shows fullText on the TextView with the first occurrence of subText in the given colour.
     */
    public static void setSpannableColor(TextView textView, String fullText, String subText, int color) {
        Spannable spannable = new SpannableString(fullText);
        int start = fullText.indexOf(subText);
        if (start >= 0)
            spannable.setSpan(new ForegroundColorSpan(color), start, start + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}
