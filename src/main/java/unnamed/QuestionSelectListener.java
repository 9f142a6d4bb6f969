/*
 * Copies each spinner choice into the security question activity as an index and its text.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.dorvenor.otp.activity.setting.SafeQuestionActivity;

/**
 * Stores the chosen spinner position and its question text on the security question screen.
 */
public class QuestionSelectListener implements AdapterView.OnItemSelectedListener {

  final SafeQuestionActivity activity;

  public QuestionSelectListener(SafeQuestionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    SafeQuestionActivity.setSelectedIndex(activity, position);
    // The text is the adapter's item at the same position, so the index and the text stay paired.
    SafeQuestionActivity.setSelectedQuestion(activity,
        SafeQuestionActivity.getQuestionAdapter(activity).getItem(position).toString());
  }

  /**
   * Nothing is cleared here, so the last choice is kept.
   */
  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
