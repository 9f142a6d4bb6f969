package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Turns text into the digits-only device id, and checks typed date-times.
 */
public class StringEncoder {

    /**
     * One decimal digit per character (its code modulo 10), so the same text always gives the
     * same id.
     */
    public static String encode(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append((char) ('0' + text.charAt(i) % 10));
        }
        return sb.toString();
    }

    /**
     * @return true only for a real date-time written exactly as yyyy-MM-dd HH:mm:ss
     */
    public static boolean isValidTimeFormat(String time) {
        if (time == null || !time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        try {
            format.parse(time);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
