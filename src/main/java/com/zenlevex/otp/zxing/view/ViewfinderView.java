/*
 * Draws the camera scanning overlay: a mask around the framing rectangle taken from CameraManager,
 * fixed-color corner marks, a moving scan line, a tip text and dots for candidate result points.
 * Points are added through addResultPoint and appear on the next two draws, first large and then
 * small. Each draw made while no result bitmap is set advances the scan line and schedules a
 * redraw of the frame 10 ms later, so the overlay animates itself.
 */
package com.zenlevex.otp.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.dorvenor.otp.activity.R;

import java.util.Collection;
import java.util.HashSet;

import unnamed.CameraManager;

public final class ViewfinderView extends View {

    /**
     * Static, so the density of the last constructed view is shared by all instances.
     */
    private static float density;

    private Paint paint;
    /**
     * Set on the first draw that has a framing rectangle, so the scan line starts at the frame's
     * top only then.
     */
    boolean boundsSet;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int pointColor;
    private Collection resultPoints;
    private Collection lastResultPoints;
    private int frameBottom;
    private int scanLineY;
    private int cornerLength;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;
        // At density 2.0 the corner arms are 40 pixels long, while their 10-pixel thickness below
        // is not scaled.
        cornerLength = (int) (20*density);

        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        pointColor = resources.getColor(R.color.possible_result_points);
        resultPoints = new HashSet<ResultPoint>(5);
    }

    /**
     * The redraw takes the mask branch, which schedules the scan animation again; the bitmap
     * branch schedules no redraw.
     */
    public void clearResultBitmap() {
        resultBitmap = null;
        invalidate();
    }

    public void addResultPoint(ResultPoint point) {
        resultPoints.add(point);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance().getFramingRect();
        // Without a frame nothing is drawn and no redraw is scheduled from here.
        if (frame == null) {
            return;
        }
        if (!boundsSet) {
            boundsSet = true;
            scanLineY = frame.top;
            frameBottom = frame.bottom;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The side strips reach frame.bottom + 1 and the right and bottom strips start one pixel
        // past frame.right and frame.bottom, so the mask meets the frame edges.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(255);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            // draw corner
            paint.setColor(Color.parseColor("#0070E3"));
            // Each corner is an L made of one horizontal and one vertical rectangle, 10 pixels
            // thick and cornerLength long.
            canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 10, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top + cornerLength, paint);
            canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 10, paint);
            canvas.drawRect(frame.right - 10, frame.top, frame.right, frame.top + cornerLength, paint);
            canvas.drawRect(frame.left, frame.bottom - 10, frame.left + cornerLength, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 10, frame.bottom, paint);
            canvas.drawRect(frame.right - cornerLength, frame.bottom - 10, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - 10, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
            //draw scan line
            scanLineY += 5;
            if (scanLineY >= frame.bottom) {
                scanLineY = frame.top;
            }
            canvas.drawRect(frame.left + 5, scanLineY - 3, frame.right - 5, scanLineY + 3, paint);
            paint.setColor(Color.parseColor("#FEFFFF"));
            paint.setTextSize(16 * density);
            // Alpha is set after setColor because setColor replaces the alpha as well.
            paint.setAlpha(0x40);
            paint.setTypeface(Typeface.create("System", Typeface.BOLD));
            String country  = getResources().getConfiguration().locale.getCountry();
            boolean isChinese = "CN".equals(country) || "TW".equals(country);
            if(isChinese){
                canvas.drawText(getResources().getString(R.string.act_scan_tip), frame.left, frame.bottom + 30*density, paint);
            }else{
                // Outside CN and TW locales the text starts at a tenth of frame.left instead of at
                // frame.left.
                canvas.drawText(getResources().getString(R.string.act_scan_tip), frame.left/10, frame.bottom + 30*density, paint);
            }

            Collection<ResultPoint> currentPossible = resultPoints;
            Collection<ResultPoint> currentLast = lastResultPoints;
            if (currentPossible.isEmpty()) {
                lastResultPoints = null;
            } else {
                // A new empty set takes later addResultPoint calls, while the set drawn now
                // becomes lastResultPoints for the next draw.
                resultPoints = new HashSet<ResultPoint>(5);
                lastResultPoints = currentPossible;
                paint.setAlpha(255);
                paint.setColor(pointColor);
                for (ResultPoint point : currentPossible) {
                    canvas.drawCircle(frame.left + point.getX(), frame.top
                            + point.getY(), 6.0f, paint);
                }
            }
            // The previous draw's points are shown again at half alpha and radius 3, so each point
            // stays visible for two draws.
            if (currentLast != null) {
                paint.setAlpha(127);
                paint.setColor(pointColor);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frame.left + point.getX(), frame.top
                            + point.getY(), 3.0f, paint);
                }
            }

            // Request another update after 10 ms, repainting only the
            // framing rect.
            postInvalidateDelayed(10L, frame.left, frame.top, frame.right,
                    frame.bottom);
        }
    }
}
