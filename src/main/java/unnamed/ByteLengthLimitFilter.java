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
        // Measures the whole current text plus the whole source. The replaced range dest[dstart,
        // dend) and the start/end bounds are not taken into account.
        if (ByteLengthFilter.byteLength(dest.toString()) + ByteLengthFilter.byteLength(source.toString()) > this.maxLength) {
            // 0 is Toast.LENGTH_SHORT. An over-limit insertion is rejected entirely rather than
            // truncated.
            Toast.makeText(this.context, this.message, 0).show();
            source = "";
        }
        return source;
    }
}
