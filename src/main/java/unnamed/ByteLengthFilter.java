/*
 * Measures text with chars 0 to 127 counting as one byte and every other char as two, and installs
 * a filter on an EditText that rejects any edit that would pass a byte limit, showing a Toast
 * instead.
 */
package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class ByteLengthFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        return null;
    }

    public static int byteLength(String text) {
        if ((text == null) || ("".equals(text))) {
            return 0;
        }
        // For example "a中" gives length 2 plus 1 wide char, so 3.
        return text.length() + countWideChars(text);
    }

    public static void setFilter(Context context, EditText editText, int maxLength, String message) {
        // setFilters replaces any filters already on the field.
        editText.setFilters(new InputFilter[]{new ByteLengthLimitFilter(maxLength, maxLength, context, message)});
    }

    // 统计无法用单字节表示的字符个数
    public static int countWideChars(String text) {
        int count = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Only chars 0 to 127 survive the byte cast and back; for example 0x80 becomes byte
            // -128 and then char 0xFF80, so it is counted.
            if ((char) (byte) chars[i] != chars[i]) {
                count++;
            }
        }
        return count;
    }
}
