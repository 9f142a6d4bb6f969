/*
 * Slides the outgoing tab view out and the incoming one in whenever the current tab changes.
 * addTab counts the tabs, and setCurrentTab uses that count to treat a jump from the last tab to
 * the first as a forward move and from the first to the last as a backward move. The exit
 * animation starts on the old view before the base class swaps views, and the entry animation
 * starts on the new view after the swap.
 */
package com.dorvenor.otp.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.dorvenor.otp.activity.R;

/**
 *         Tab切换时的动画效果
 */
public class AnimationTabHost extends TabHost {

  /**
   * 向左进入
   */
  private Animation slideLeftIn;

  /**
   * 向左退出
   */
  private Animation slideLeftOut;

  /**
   * 向右进入
   */
  private Animation slideRightIn;

  /**
   * 向右退出
   */
  private Animation slideRightOut;

  /**
   * 是否启用动画
   */
  private boolean animationEnabled;

  /**
   * tab数量
   */
  private int tabCount;

  /**
   * Animations are loaded once and reused on every switch.
   */
  public AnimationTabHost(Context context, AttributeSet attrs) {
    super(context, attrs);
    slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
    slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
    slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
    slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
    animationEnabled = true;
  }

  @Override
  public void addTab(TabSpec tabSpec) {
    // Counted here because setCurrentTab needs the tab total to find the wrap points.
    tabCount++;
    super.addTab(tabSpec);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void setCurrentTab(int index) {
    // With 4 tabs, 3 to 0 counts as forward (old view gets slideLeftOut, new view slideRightIn),
    // and 0 to 3 counts as backward.
    int forwardWrapFrom = tabCount - 1;
    int forwardWrapTo = 0;
    int backWrapFrom = 0;
    int backWrapTo = tabCount - 1;

    int oldIndex = getCurrentTab();
    if (getCurrentView() != null) {
      if (animationEnabled) {
        // Checked before the plain index comparison, otherwise 3 to 0 would count as a backward
        // move.
        if (oldIndex == forwardWrapFrom && index == forwardWrapTo) {
          getCurrentView().startAnimation(slideLeftOut);
        } else if (oldIndex == backWrapFrom && index == backWrapTo) {
          getCurrentView().startAnimation(slideRightOut);
        } else {
          if (index > oldIndex) {
            getCurrentView().startAnimation(slideLeftOut);
          } else if (index < oldIndex) {
            getCurrentView().startAnimation(slideRightOut);
          }
        }
      }
    }
    // After this call getCurrentView returns the newly selected view.
    super.setCurrentTab(index);
    if (animationEnabled) {
      if (oldIndex == forwardWrapFrom && index == forwardWrapTo) {
        getCurrentView().startAnimation(slideRightIn);
      } else if (oldIndex == backWrapFrom && index == backWrapTo) {
        getCurrentView().startAnimation(slideLeftIn);
      } else {
        if (index > oldIndex) {
          getCurrentView().startAnimation(slideRightIn);
        } else if (index < oldIndex) {
          getCurrentView().startAnimation(slideLeftIn);
        }
      }
    }
  }
}
