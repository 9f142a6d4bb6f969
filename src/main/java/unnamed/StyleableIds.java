package unnamed;

import com.dorvenor.otp.activity.R;

/**
 * Attribute sets read with obtainStyledAttributes. TASKS_COMPLETED_VIEW holds, at indexes 0 to 4,
 * the radius, ring width, inner circle colour, ring colour and text colour of TasksCompletedView.
 */
public final class StyleableIds {
    public static final int[] TASKS_COMPLETED_VIEW = R.styleable.TasksCompletedView;
}
