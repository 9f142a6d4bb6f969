/*
 * EditText with a clear icon on its right that empties the field when a touch is released over
 * that edge. Unlike CleanEditText, it shows the icon from the start, even when empty. After that,
 * the text watcher adds or removes the icon only while the field has focus, and the touch handler
 * relies on that watcher rather than removing the icon itself.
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
 * 此类实现了编辑框的删除功能的自定义控件。
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
  /**  focus焦点默认是false **/
  private boolean hasFocus = false;
  /** 删除按钮的引用 */
  private Drawable clearDrawable;
  /** 手指抬起时的X坐标 */
  private int touchUpX = 0;
  /**
   * Kept only so initView can load the icon drawable.
   */
  private Context context;

  public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initView();
  }

  public ClearEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initView();
  }

  @SuppressWarnings("deprecation")
  private void initView() {
    clearDrawable = context.getResources().getDrawable(R.drawable.clear_content);
    try {
      // Shown before any text exists; it stays until a text change happens while focused.
      setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
      bindListeners();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * bind listeners(bind on focus change listener and text change listener).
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
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // hasFocus is set by onFocusChange, so text changed without focus leaves the icon as it was.
    if (hasFocus) {
      if (TextUtils.isEmpty(s)) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      } else {
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    try {
      switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
          touchUpX = (int) event.getX();
          // Hit test on the right compound padding, which includes the icon width: with width 300
          // and padding 50, releases at x 250 or more clear the field.
          if (getWidth() - touchUpX <= getCompoundPaddingRight()) {
            if (!TextUtils.isEmpty(getText().toString())) {
              // Without focus the icon stays after clearing, since onTextChanged skips unfocused
              // changes.
              this.setText("");
            }
          }
          break;
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return super.onTouchEvent(event);
  }
}
