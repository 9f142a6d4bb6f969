/*
 * Draws a countdown dial: a ring, a filled inner circle and, when progress is positive, an arc and
 * the progress number. Radius, ring width and the three colors come from the TasksCompletedView
 * styleable attributes, with defaults of 50, 15 and white. setProgress uses postInvalidate, so it
 * can be called from a non-UI thread such as a countdown task.
 */
package com.dorvenor.otp.activity.token;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorvenor.otp.activity.R;

public class TasksCompletedView extends View {

	private Paint fillPaint;// 圆形扇面画笔
	private Paint ringPaint;// 滚动圆环画笔
	private Paint textPaint;// 字体画笔

	/** 画内容的半径 */
	private float radius;
	private float textWidth;
	private float textHeight;
	private int progressColor;
	private int backgroundColor;
	private int textColor;
	/** 圆环宽度 */
	private float ringWidth;

	private int progress;
	private int maxProgress = 60;
	private int centerX;
	private int centerY;
	private float ringRadius;

	/**
	 * readAttributes must run before initPaints, because the paints take their colors and text
	 * size from the fields it sets.
	 */
	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initPaints();
	}

	private void initPaints() {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);// 设置画笔为抗锯齿
		fillPaint.setColor(backgroundColor);// 设置画笔颜色
		fillPaint.setStyle(Style.FILL);// 设置画笔风格

		ringPaint = new Paint();

		textPaint = new Paint();
		textPaint.setAntiAlias(true);// 设置画笔为抗锯齿
		textPaint.setStyle(Style.FILL);// 设置画笔风格
		textPaint.setColor(textColor);// 设置画笔颜色
		// The text size scales with the radius: the default radius of 50 gives about 33.3.
		textPaint.setTextSize(radius / 1.5f);
		FontMetrics ftMetrics = textPaint.getFontMetrics();
		// The full ascent-to-descent height, rounded up, is used later to place the baseline.
		textHeight = (int) Math.ceil(ftMetrics.descent - ftMetrics.ascent);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.TasksCompletedView, 0, 0);

		radius = array.getDimension(R.styleable.TasksCompletedView_radius, 50.0f);// 圆形半径
		ringWidth = array.getDimension(R.styleable.TasksCompletedView_ringWidth, 15.0f);// 圆环宽度
		backgroundColor = array.getColor(R.styleable.TasksCompletedView_circleColor, 0xFFFFFFFF);// 内圆的颜色
		progressColor = array.getColor(R.styleable.TasksCompletedView_ringColor, 0xFFFFFFFF);// 圆环的颜色
		textColor = array.getColor(R.styleable.TasksCompletedView_textColor, 0xFFFFFFFF);
		// A stroke is centered on its path, so this radius puts the ring's inner edge on the inner
		// circle: 50 + 15 / 2 = 57.5.
		ringRadius = radius + ringWidth / 2;
	}

	public void setProgress(int progress, int max) {
		this.progress = progress;
		this.maxProgress = max;
		TasksCompletedView.this.postInvalidate();// 异步时调用
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The paint is reset on every draw because the arc below switches it to textColor.
		ringPaint.setAntiAlias(true);// 设置画笔为抗锯齿
		ringPaint.setColor(progressColor);// 设置画笔颜色
		ringPaint.setStyle(Style.STROKE);// 设置画笔风格
		ringPaint.setStrokeWidth(ringWidth);

		centerX = getWidth() / 2; 
		centerY = getHeight() / 2; 
		
		// 画圆环
		canvas.drawCircle(centerX, centerY, ringRadius, ringPaint); 
		// 画内圆
		canvas.drawCircle(centerX, centerY, radius, fillPaint); 

		// With a progress of 0 or less, only the plain ring and circle are drawn, with no arc and
		// no number.
		if (progress > 0) {
			ringPaint.setColor(textColor);// 设置画笔颜色

			RectF oval = new RectF();
			oval.left = centerX - ringRadius;
			oval.top = centerY - ringRadius;
			oval.right = ringRadius * 2 + (centerX - ringRadius);
			oval.bottom = ringRadius * 2 + (centerY - ringRadius);
			// The sweep starts at 12 o'clock (-90 degrees) and runs clockwise: progress 15 of 60
			// gives 90 degrees.
			canvas.drawArc(oval, -90, ((float) this.progress / this.maxProgress)* 360, false, ringPaint); // 根据扇形计算圆环的进度

			String txt = this.progress + "";
			textWidth = textPaint.measureText(txt, 0, txt.length());
			// Moving the baseline down by a quarter of the text height roughly centers the digits
			// vertically.
			canvas.drawText(txt, centerX - textWidth / 2, centerY + textHeight
					/ 4, textPaint);
		}
	}
}
