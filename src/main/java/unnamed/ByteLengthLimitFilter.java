package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

final class ByteLengthLimitFilter extends InputFilter.LengthFilter {
    final int maxLength;
    final Context context;
    final String message;

    ByteLengthLimitFilter(int max, int maxLength, Context context, String message) {
        // super(max) sets a char-count limit, but the overriding filter below never calls
        // super.filter, so that limit is not applied.
        super(max);
        this.maxLength = maxLength;
        this.context = context;
        this.message = message;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        // Measures the current text without the replaced range dest[dstart, dend), plus the
        // inserted source[start, end).
        if (ByteLengthFilter.byteLength(dest.toString()) - ByteLengthFilter.byteLength(dest.subSequence(dstart, dend).toString())
                + ByteLengthFilter.byteLength(source.subSequence(start, end).toString()) > this.maxLength) {
            // An over-limit insertion is rejected entirely rather than truncated.
            Toast.makeText(this.context, this.message, Toast.LENGTH_SHORT).show();
            source = "";
        }
        return source;
    }
}
