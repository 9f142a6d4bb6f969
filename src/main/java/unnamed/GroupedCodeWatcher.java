package unnamed;

import android.text.Editable;

import com.dorvenor.otp.activity.add.HandActiveActivity;

/**
 * Regroups the code field into blocks of five digits as the user types, keeping the cursor at the
 * matching place.
 */
public class GroupedCodeWatcher implements android.text.TextWatcher {
    int selectionStart;
    String previousText;
    int previousLength;
    final HandActiveActivity activity;

    public GroupedCodeWatcher(HandActiveActivity handactiveactivity) {
        activity = handactiveactivity;
        selectionStart = 0;
        previousText = "";
        previousLength = 0;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j,
            int k) {
        // Cursor position and old length are captured before the edit and used to place the cursor
        // after regrouping.
        selectionStart = HandActiveActivity.getCodeEditText(activity).getSelectionStart();
        previousText = charsequence.toString();
        if (previousText != null || previousText != "")
            previousLength = previousText.length();
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // The watcher is removed while rewriting, because setText would otherwise call
        // onTextChanged again without end.
        HandActiveActivity.getCodeEditText(activity).removeTextChangedListener(this);
        String s = HandActiveActivity.getCodeEditText(activity).getText().toString();
        HandActiveActivity.getCodeEditText(activity).setText("");
        // Groups the digits in blocks of five, at most 32 characters
        String s1 = s.replaceAll(" ", "").replaceAll("\\d{5}(?!$)", "$0 ");
        // Example: 27 digits form five groups of five plus 2, with 5 spaces, giving exactly 32
        // characters.
        if (s1.length() > 32)
            s1 = s1.substring(0, 32);
        HandActiveActivity.getCodeEditText(activity).setText(s1);
        // Example: the cursor at 5 in "12345", then one more digit, gives "12345 6" and a cursor
        // at 5 + 7 - 5 = 7. Negative results are clamped to 0.
        int l = (selectionStart + s1.length()) - previousLength;
        if (l < 0)
            l = 0;
        HandActiveActivity.getCodeEditText(activity).setSelection(l);
        HandActiveActivity.getCodeEditText(activity).addTextChangedListener(this);
    }
}
