/*
 * Lets the user pick a security question and save an answer to it. The spinner is filled from
 * R.array.questions and reports choices to QuestionSelectListener; index 0 counts as no choice.
 * Code outside the class can reach the private selection fields only through the static helpers.
 * setSafeQues stores the chosen question text and the answer encrypted with encryptStoredKey
 * through updateQuestionAnswer. It then returns to CustomMenuTabActivity with App.pendingTab set
 * to 1 and calls finishSecurityActivities, the same exit that back() and the back key take.
 */
package com.dorvenor.otp.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;

import unnamed.AlertHelper;
import unnamed.OtpHelper;
import unnamed.OtpSafeDao;
import unnamed.OtpSafeDaoFactory;
import unnamed.QuestionSelectListener;
import unnamed.OtpSafe;
import unnamed.ValueUtil;

public class SafeQuestionActivity extends BaseActivity {
    private Spinner questionSpinner;
    private EditText answerEditText;
    private ArrayAdapter questionAdapter;
    private OtpSafeDao dataManager = OtpSafeDaoFactory.create(this);
    /**
     * The question text saved with the answer. It is set only through setSelectedQuestion and is
     * null until then.
     */
    private String selectedQuestion;
    /**
     * Position of the chosen spinner entry. The value 0 makes setSafeQues refuse to save and show
     * the select-question alert.
     */
    private int selectedIndex = 0;

    /**
     * These are static so code outside this class can update the private selection. Each helper
     * returns the value it stored.
     */
    public static int setSelectedIndex(SafeQuestionActivity activity, int index) {
        activity.selectedIndex = index;
        return index;
    }

    /**
     * Returns the adapter built in initViews, or null before initViews has run.
     */
    public static ArrayAdapter getQuestionAdapter(SafeQuestionActivity activity) {
        return activity.questionAdapter;
    }

    public static String setSelectedQuestion(SafeQuestionActivity activity, String question) {
        activity.selectedQuestion = question;
        return question;
    }

    private void initViews() {
        setContentView(R.layout.set_safe_question);
        questionSpinner = (Spinner) findViewById(R.id.safe_questions);
        answerEditText = (EditText) findViewById(R.id.safe_question_answer);
        questionAdapter = ArrayAdapter.createFromResource(this,
                R.array.questions, android.R.layout.simple_spinner_item);
        questionAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(questionAdapter);
        // The listener receives this activity, and the static helpers above are its way to write
        // the selection.
        questionSpinner.setOnItemSelectedListener(new QuestionSelectListener(this));
        questionSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void back(View v) {
        // finish() comes first here. pendingTab is set to 1 before the tab screen is started, and
        // the same steps end setSafeQues and the back-key path.
        finish();
        App.getInstance().pendingTab = 1;
        startActivity(new Intent(this, CustomMenuTabActivity.class));
        OtpHelper.finishSecurityActivities();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        initViews();
    }

    /* react to pressing back button */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike back(), this path does not call finish() itself. super.onKeyDown runs afterwards
        // for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            App.getInstance().pendingTab = 1;
            startActivity(new Intent(SafeQuestionActivity.this, CustomMenuTabActivity.class));
            OtpHelper.finishSecurityActivities();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setSafeQues(View v) {
        // Checked before the answer is read, so with no question picked the answer field is
        // ignored.
        if (selectedIndex == 0) {
            AlertHelper.showAlertDialog(SafeQuestionActivity.this,
                    getResources().getString(R.string.set_question_select));
        } else {
            String safeQuesAnswer = answerEditText.getText().toString();
            // An answer that isNotBlank rejects shows an alert, and nothing is written.
            if (!ValueUtil.isNotBlank(safeQuesAnswer)) {
                AlertHelper.showAlertDialog(SafeQuestionActivity.this,
                        getResources()
                                .getString(R.string.act_answer_is_not_null));
            } else {
                OtpSafe safeInfo = dataManager.findOne("1=1");
                if (ValueUtil.isNotNull(safeInfo)) {
                    safeInfo.setQuestion(selectedQuestion);
                    // Only the answer is encrypted; the question is stored as the text chosen in
                    // the spinner.
                    safeInfo.setAnswer(OtpHelper.encryptStoredKey(safeQuesAnswer, this));
                    // Only the question and answer are written through updateQuestionAnswer. The
                    // stored PIN checksum key is left as it is.
                    dataManager.updateQuestionAnswer(safeInfo);
                    // The success toast is shown after finishSecurityActivities with this activity
                    // as its context, and finish() closes this screen last.
                    App.getInstance().pendingTab = 1;
                    startActivity(new Intent(SafeQuestionActivity.this, CustomMenuTabActivity.class));
                    OtpHelper.finishSecurityActivities();
                    Toast.makeText(
                            SafeQuestionActivity.this,
                            getResources().getString(
                                    R.string.act_set_safe_qeustion_succ),
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Without a safe record nothing is saved and the screen stays open.
                    Toast.makeText(
                            SafeQuestionActivity.this,
                            getResources().getString(
                                    R.string.act_set_safe_qeustion_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
