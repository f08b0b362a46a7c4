/*
 * Loading indicator view: draws a BallPulseIndicator and runs its animation only while the view is
 * visible and attached to a window.
 */
package com.dalteto.mobile.widget.xrecyclerview.progressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalteto.mobile.widget.xrecyclerview.progressindicator.indicator.BallPulseIndicator;
import com.dalteto.mobile.widget.xrecyclerview.progressindicator.indicator.BaseIndicatorController;

/**
 * Draws the pulsing balls by passing its canvas and a grey anti-aliased paint to a
 * BallPulseIndicator, which is bound to this view and has its animators set up in the constructor.
 * Visibility changes and window attach and detach tell the controller to start, end or cancel its
 * animation.
 */
public class IndicatorView extends View {

    private final BaseIndicatorController controller = new BallPulseIndicator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        controller.setIndicatorView(this);
        controller.initAnimators();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        controller.drawIndicator(canvas, paint);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any hidden state, INVISIBLE as well as GONE, ends the animation; only VISIBLE starts it.
        controller.applyAnimStatus(visibility == VISIBLE
                ? BaseIndicatorController.AnimStatus.START : BaseIndicatorController.AnimStatus.END);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            // Restarts the animation on reattach, since detaching cancels it.
            controller.applyAnimStatus(BaseIndicatorController.AnimStatus.START);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels rather than ends the animation when the view leaves the window, whatever its
        // visibility.
        controller.applyAnimStatus(BaseIndicatorController.AnimStatus.CANCEL);
    }
}
