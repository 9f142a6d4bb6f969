/*
 * Implements a horizontal pager. Children are laid out side by side at their measured widths, and
 * page n sits at scrollX = n * width. Touch moves drag the content within the first and last page.
 * Lifting the finger picks the neighbouring page on a fast fling, and otherwise the nearest page.
 * snapToPage starts a Scroller animation that computeScroll advances frame by frame, and it tells
 * the PageChangeListener the new page.
 */
package com.dorvenor.otp.activity.introduct;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import unnamed.PageChangeListener;

/**
 * @ClassName: ScrollLayout
 */
public class ScrollLayout extends ViewGroup {
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastX;
	private PageChangeListener pageListener;

	private int startPage = 0;// 起始页面位置
	private int currentPage;// 当前页面

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	/*
	 * 初始化布局
	 */
	private void initLayout(Context context) {
		currentPage = startPage;
		scroller = new Scroller(context);
	}

	/*
	 * 判断是否可以滑动
	 */
	private boolean canScroll(int deltaX) {
		// deltaX is positive when the finger moves left. For example, with width 480 and 3
		// children, a drag is refused at scrollX 0 when deltaX < 0, and at scrollX 960 when deltaX
		// > 0.
		return (getScrollX() > 0 || deltaX >= 0) && (getScrollX() < (getChildCount() - 1) * getWidth() || deltaX <= 0);
	}

	/*
	 * 快速定位
	 */
	public void snapToNearestPage() {
		int width = getWidth();
		// Rounds to the closest page. For example, with width 480, scrollX 250 gives (250 + 240) /
		// 480 = 1.
		snapToPage((getScrollX() + width / 2) / width);
	}

	/*
	 * 页面定位
	 */
	public void snapToPage(int whichPage) {
		// Clamps the target to the range 0 to childCount - 1, so a fling past either end stays on
		// the edge page.
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		if (getScrollX() != getWidth() * whichPage) {
			int delta = getWidth() * whichPage - getScrollX();
			// The duration is 2 ms per pixel, so a 480-pixel move lasts 960 ms.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			currentPage = whichPage;
			invalidate();
			// The listener fires only when the scroll position actually changes, and currentPage
			// is updated before it is called.
			if (pageListener != null)
				pageListener.onPageChanged(currentPage);
		}
	}

	/*
	 * 事件监听
	 */
	public void setPageListener(PageChangeListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// postInvalidate schedules another draw, which calls computeScroll again until the
			// Scroller finishes.
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/*
	 * 根据参数xy计算位置坐标
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are positioned only when the bounds change. GONE children are skipped and take
		// no horizontal space.
		if (changed) {
			int childLeft = 0;
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != View.GONE) {
					int childWidth = child.getMeasuredWidth();
					child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
					childLeft += childWidth;
				}
			}
		}
	}

	/*
	 * 测量大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Every child is measured with the parent's own specs, so each page gets the full
			// given width.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-aligns the view to the current page after a size change. For example, page 2 at a new
		// width of 720 gives scrollX 1440.
		scrollTo(currentPage * width, 0);
	}

	/*
	 * 触屏事件监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (velocityTracker == null) {
				// The tracker is created once per gesture. It is recycled and nulled on ACTION_UP.
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}

			// Stopping a running snap lets the finger take over from wherever the animation had
			// reached.
			if (!scroller.isFinished())
				scroller.abortAnimation();

			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (lastX - x);
			if (canScroll(deltaX)) {
				if (velocityTracker != null)
					velocityTracker.addMovement(event);

				lastX = x;
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			int velocityX = 0;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				// A unit of 1000 gives the velocity in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				velocityX = (int) velocityTracker.getXVelocity();
			}

			// A positive velocity means the finger moved right, so above 600 px/s the previous
			// page is shown. Below -600 px/s the next page is shown.
			if (velocityX > 600 && currentPage > 0) {
				Log.e("ScrollLayout", "snap left");
				snapToPage(currentPage - 1);
			} else if (velocityX < -600 && currentPage < getChildCount() - 1) {
				Log.e("ScrollLayout", "snap right");
				snapToPage(currentPage + 1);
			} else {
				snapToNearestPage();
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		// Every event is consumed so that the MOVE and UP events of the gesture keep arriving
		// here.
		return true;
	}
}
