/*
 * Turns touch events into an ordered list of grid cells and draws them. Each touch point is mapped
 * to a row and column by hitIndex, and detectAndAddHit adds the cell, plus any dot jumped over, to
 * both pattern and patternDrawLookup, which must always agree. onDraw paints from that shared
 * state together with displayMode and the last finger position. A rotation or process restart
 * keeps the drawing through SavedState, which stores the cells as a digit string.
 */
package com.zenlevex.otp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.dorvenor.otp.activity.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayMode;
import unnamed.PatternCell;
import unnamed.PatternListener;
import unnamed.SavedStateCreator;

/**
 * A 3x3 grid of dots that a finger connects. The listener hears onPatternStart at the first dot,
 * onPatternCellAdded for every dot, onPatternDetected when the finger lifts and onPatternCleared
 * when the touch is cancelled. The drawn dots stay on screen until clearPattern.
 */
public class LockPatternView extends View {

    /**
     * Part of a cell's width and height that counts as a hit on its dot.
     */
    private static final float HIT_FACTOR = 0.6f;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Colour of the lines and filled dots in every mode except Wrong, read from resources once.
     */
    private final int correctColor;

    private PatternListener onPatternListener;
    /**
     * The drawn cells in order; it never holds more than 9, because the lookup refuses a cell that
     * is already drawn.
     */
    private final ArrayList pattern = new ArrayList(9);
    /**
     * Mirrors pattern so a repeat can be refused without scanning the list.
     */
    private boolean[][] patternDrawLookup = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean patternInProgress = false;
    private boolean tactileFeedbackEnabled = true;
    /**
     * Last finger position, where the line from the last dot ends while the finger is still down;
     * -1 before any touch.
     */
    private float inProgressX = -1;
    private float inProgressY = -1;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths are given in dp and scaled by density, so a density of 3 gives a 6 px ring
        // and an 18 px path.
        correctColor = getResources().getColor(R.color.blue);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        circlePaint.setColor(Color.GRAY);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(6 * density);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(PatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * Correct and Animate draw the dots in blue, Wrong in red.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        // A fresh array, not a cleared one, empties the lookup. The mode goes back to Correct so
        // that a Wrong mark set by the listener lasts only until the next clear.
        patternDrawLookup = new boolean[3][3];
        displayMode = DisplayMode.Correct;
        patternInProgress = false;
        invalidate();
    }

    private float cellWidth() {
        // Content width split into three columns; a 300 px view with no padding gives 100 px
        // cells.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // Middle of a column. With 100 px cells, column 2 is centred at 0 + 200 + 50 = 250.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * Index 0-2 of the row or column whose hit band holds the point, else -1.
     */
    private static int hitIndex(float pos, float start, float size) {
        // Only the middle 60 % of each cell counts. With size 100 and start 0, the bands are
        // 20-80, 120-180 and 220-280, so a point at 100 falls in a gap and returns -1.
        float hitSize = size * HIT_FACTOR;
        float offset = start + (size - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float from = offset + size * i;
            if (pos >= from && pos <= from + hitSize) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the dot under the point, if any and not drawn yet. A dot that lies halfway on the
     * straight line from the last dot is added first, as the finger passed over it.
     */
    private void detectAndAddHit(float x, float y) {
        int row = hitIndex(y, getPaddingTop(), cellHeight());
        int column = hitIndex(x, getPaddingLeft(), cellWidth());
        // A point outside every band, or on a dot already drawn, adds nothing.
        if (row < 0 || column < 0 || patternDrawLookup[row][column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            PatternCell last = (PatternCell) pattern.get(pattern.size() - 1);
            int dRow = row - last.getRow();
            int dColumn = column - last.getColumn();
            // A jump of 2 in a row, a column or both has a dot exactly between. From (0,0) to
            // (0,2), dRow is 0 and dColumn is 2, so (0,1) is added first. From (0,0) to (2,1),
            // dColumn is 1, so the path passes no dot and nothing is inserted.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int midRow = last.getRow() + dRow / 2;
                int midColumn = last.getColumn() + dColumn / 2;
                if (!patternDrawLookup[midRow][midColumn]) {
                    addCellToPattern(PatternCell.of(midRow, midColumn));
                }
            }
        }
        addCellToPattern(PatternCell.of(row, column));
    }

    private void addCellToPattern(PatternCell cell) {
        if (pattern.isEmpty()) {
            // The first cell starts a new drawing, so onPatternStart fires once per drawing.
            patternInProgress = true;
            displayMode = DisplayMode.Correct;
            if (onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
        }
        pattern.add(cell);
        patternDrawLookup[cell.getRow()][cell.getColumn()] = true;
        if (tactileFeedbackEnabled) {
            // These flags make only tactileFeedbackEnabled decide on the vibration, whatever the
            // view or system settings are.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (onPatternListener != null) {
            // The listener gets a copy, so it can keep the list, as a first drawing awaiting
            // confirmation is kept, while this view goes on changing its own list.
            onPatternListener.onPatternCellAdded(new ArrayList(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch wipes the previous drawing, which is why a drawing stays visible
                // after the finger lifts.
                clearPattern();
                detectAndAddHit(event.getX(), event.getY());
                inProgressX = event.getX();
                inProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last move are checked one by one, so a fast swipe still
                // hits dots it crossed between two events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(event.getX(), event.getY());
                inProgressX = event.getX();
                inProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    // Ending the in-progress state stops the line that follows the finger. The
                    // dots stay until the next touch or clearPattern.
                    patternInProgress = false;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternDetected(new ArrayList(pattern));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch with no dots fires no event at all.
                if (!pattern.isEmpty()) {
                    clearPattern();
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the smaller of the two offered sizes, or the other one when a side is free.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A free side's size sets no limit, so it takes the other side's size before the minimum
        // is taken. An exact width of 1080 with at most 1920 in height gives 1080 by 1080.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = height;
        }
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? Color.RED : correctColor;
        // The ring is 0.6 of the smaller cell side across, which matches the hit band when cells
        // are square.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
        pathPaint.setColor(color);
        dotPaint.setColor(color);
        // Lines are drawn before the circles so the filled dots cover the line ends.
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell from = (PatternCell) pattern.get(i - 1);
            PatternCell to = (PatternCell) pattern.get(i);
            canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
                    centerX(to.getColumn()), centerY(to.getRow()), pathPaint);
        }
        // The loose line to the finger is drawn only while a drawing is in progress.
        if (patternInProgress && !pattern.isEmpty()) {
            PatternCell last = (PatternCell) pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), inProgressX,
                    inProgressY, pathPaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                canvas.drawCircle(centerX(column), centerY(row), radius, circlePaint);
                if (patternDrawLookup[row][column]) {
                    canvas.drawCircle(centerX(column), centerY(row), radius / 2f, dotPaint);
                }
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The mode is stored by its ordinal, so restoring depends on DisplayMode keeping the same
        // order of constants.
        return new SavedState(superState, pattern, displayMode.ordinal(), isEnabled(),
                tactileFeedbackEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Resets the state first. Restored dots are shown as finished, with no line to the finger.
        clearPattern();
        for (int i = 0; i < savedState.pattern.length(); i++) {
            // Reverses the digit encoding: '6' gives index 5, which is row 1, column 2.
            int index = savedState.pattern.charAt(i) - '1';
            PatternCell cell = PatternCell.of(index / 3, index % 3);
            pattern.add(cell);
            patternDrawLookup[cell.getRow()][cell.getColumn()] = true;
        }
        displayMode = DisplayMode.values()[savedState.displayMode];
        setEnabled(savedState.enabled);
        tactileFeedbackEnabled = savedState.tactileFeedbackEnabled;
    }

    /**
     * The drawn dots as digits 1-9 (row-major), the display mode and the two switches.
     */
    public static class SavedState extends View.BaseSavedState {

        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        private final String pattern;
        private final int displayMode;
        private final boolean enabled;
        private final boolean tactileFeedbackEnabled;

        SavedState(Parcelable superState, List cells, int displayMode, boolean enabled,
                boolean tactileFeedbackEnabled) {
            super(superState);
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < cells.size(); i++) {
                PatternCell cell = (PatternCell) cells.get(i);
                // Row-major digits 1-9: row 1, column 2 becomes 1 * 3 + 2 + 1 = 6.
                digits.append(cell.getRow() * 3 + cell.getColumn() + 1);
            }
            this.pattern = digits.toString();
            this.displayMode = displayMode;
            this.enabled = enabled;
            this.tactileFeedbackEnabled = tactileFeedbackEnabled;
        }

        public SavedState(Parcel in) {
            // Fields are read in the same order writeToParcel writes them; both methods must
            // change together.
            super(in);
            pattern = in.readString();
            displayMode = in.readInt();
            enabled = in.readInt() != 0;
            tactileFeedbackEnabled = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(pattern);
            dest.writeInt(displayMode);
            // Booleans travel as 1 or 0, and any non-zero value reads back as true.
            dest.writeInt(enabled ? 1 : 0);
            dest.writeInt(tactileFeedbackEnabled ? 1 : 0);
        }
    }
}
