/*
 * Reformats the activation code field as the user types, regrouping the digits with spaces and
 * keeping the caret near where it was.
 */
package unnamed;

import android.text.Editable;

import com.dorvenor.otp.activity.add.HandActiveActivity;

public class GroupedCodeWatcher implements android.text.TextWatcher {
    int selectionStart;
    String previousText;
    int previousLength;
    final HandActiveActivity activity;

    public GroupedCodeWatcher(HandActiveActivity handActiveActivity) {
        activity = handActiveActivity;
        selectionStart = 0;
        previousText = "";
        previousLength = 0;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence text, int start, int count,
            int after) {
        // The caret position and text length before the edit are remembered for the caret
        // arithmetic in onTextChanged.
        selectionStart = HandActiveActivity.getCodeEditText(activity).getSelectionStart();
        previousText = text.toString();
        if (previousText != null || previousText != "")
            previousLength = previousText.length();
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // The watcher detaches itself while it rewrites the field, because setText would otherwise
        // call onTextChanged again without end.
        HandActiveActivity.getCodeEditText(activity).removeTextChangedListener(this);
        String typed = HandActiveActivity.getCodeEditText(activity).getText().toString();
        HandActiveActivity.getCodeEditText(activity).setText("");
        // Groups the digits in blocks of five, at most 32 characters
        String grouped = typed.replaceAll(" ", "").replaceAll("\\d{5}(?!$)", "$0 ");
        if (grouped.length() > 32)
            grouped = grouped.substring(0, 32);
        HandActiveActivity.getCodeEditText(activity).setText(grouped);
        // The caret moves by the change in length. With "12345" and the caret at 5, typing 6 gives
        // "12345 6", so 5 + 7 - 5 = 7, the end of the text; results below 0 are clamped.
        int selection = (selectionStart + grouped.length()) - previousLength;
        if (selection < 0)
            selection = 0;
        HandActiveActivity.getCodeEditText(activity).setSelection(selection);
        HandActiveActivity.getCodeEditText(activity).addTextChangedListener(this);
    }
}
