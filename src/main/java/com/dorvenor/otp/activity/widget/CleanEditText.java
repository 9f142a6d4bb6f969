/*
 * EditText that shows a clear icon on its right while it has focus and holds text, and empties
 * itself when a touch is released over that right edge. It starts with no icon. The focus listener
 * records focus, and the text watcher adds or removes the icon only while focused. The touch
 * handler clears the text and removes the icon itself, so the icon goes even without focus.
 */
package com.dorvenor.otp.activity.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dorvenor.otp.activity.R;

/**
 * This is the clean edit text.
 */
public class CleanEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
  /**
   * X of the last touch-up
   */
  private int touchUpX = 0;
  /**
   * Has focus
   */
  private boolean hasFocus = false;
  /**
   * This is the clear drawable
   */
  private Drawable clearDrawable;
  /**
   * This is the context
   */
  private Context context;

  public CleanEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initView();
  }

  public CleanEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initView();
  }

  @SuppressWarnings("deprecation")
  private void initView() {
    // Loaded before the listeners are bound, so the first text change can already show it.
    clearDrawable = context.getResources().getDrawable(R.drawable.clear_content);
    try {
      setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      bindListeners();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Bind the listeners
   */
  private void bindListeners() {
    try {
      setOnFocusChangeListener(this);
      addTextChangedListener(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    try {
      this.hasFocus = hasFocus;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @SuppressWarnings("deprecation")
  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Text changed without focus leaves the icon as it was.
    if (hasFocus) {
      if (TextUtils.isEmpty(s)) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      } else {
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
      }
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    try {
      switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
          touchUpX = (int) event.getX();
          // The right compound padding includes the icon width: with width 400 and padding 60, a
          // release at x 340 or more counts as a tap on the icon.
          if (getWidth() - touchUpX <= getCompoundPaddingRight()) {
            if (!TextUtils.isEmpty(getText().toString())) {
              this.setText("");
              // Removed here as well, because onTextChanged only touches the icon while the field
              // has focus.
              setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
          }
          break;
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The event still goes to EditText, so normal cursor and focus handling runs after a clear.
    return super.onTouchEvent(event);
  }
}
