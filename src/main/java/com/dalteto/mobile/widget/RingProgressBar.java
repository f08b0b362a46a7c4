/*
 * Round progress indicator: a grey ring with a blue arc from the top, clockwise, covering the
 * fraction (0 to 1) given to setProgress.
 */
package com.dalteto.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressBar extends View {
    private float progress;
    private Paint ringPaint, arcPaint;
    private RectF bounds = new RectF();

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.rgb(221, 221, 221));
        // Copies the ring's stroke style and width so the arc lies exactly on the ring. Only the
        // colour differs.
        arcPaint = new Paint(ringPaint);
        arcPaint.setColor(Color.rgb(66, 145, 241));
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped: 1.4 draws a full circle and -0.2 an empty one.
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2;
        // The ring is a circle fitting the shorter inner side, placed at the top-left padding
        // corner. The bounds are inset by half the stroke so the stroke stays inside that square.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half, getPaddingLeft() + size - half, getPaddingTop() + size - half);
        canvas.drawOval(bounds, ringPaint);
        // The arc starts at -90 degrees, the top. Progress 0.25 sweeps 90 degrees clockwise to the
        // right side. With useCenter false it draws an arc, not a pie slice.
        canvas.drawArc(bounds, -90, 360 * progress, false, arcPaint);
    }
}
