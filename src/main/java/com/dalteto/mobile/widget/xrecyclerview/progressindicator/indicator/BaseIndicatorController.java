/*
 * Base for animated progress indicators: a subclass draws onto a canvas and supplies its
 * animators, while this class holds the host view and drives those animators as one group. The
 * host view must be set before the size or redraw methods are used, or they throw a
 * NullPointerException. initAnimators must run before applyAnimStatus does anything, since the
 * animator list stays null until then.
 */
package com.dalteto.mobile.widget.xrecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

public abstract class BaseIndicatorController {


    private View indicatorView;
    private List<Animator> animators;

    public void setIndicatorView(View indicatorView) {
        this.indicatorView = indicatorView;
    }

    /**
     * @return the indicator view
     */
    public View getIndicatorView() {
        return indicatorView;
    }

    public int getViewWidth() {
        return indicatorView.getWidth();
    }

    public int getViewHeight() {
        return indicatorView.getHeight();
    }

    /**
     * postInvalidate queues the redraw on the view's UI thread, so this may be called from threads
     * other than the UI thread.
     */
    public void invalidateView() {
        indicatorView.postInvalidate();
    }

    public void initAnimators() {
        animators = createAnimators();
    }

    /**
     * draw indicator
     */
    public abstract void drawIndicator(Canvas canvas, Paint paint);

    /**
     * create animators
     */
    public abstract List<Animator> createAnimators();

    /**
     * Each animator is touched only when its state differs from the request: START skips running
     * ones, and END and CANCEL skip stopped ones, so repeated calls change nothing.
     */
    public void applyAnimStatus(AnimStatus status) {
        if (animators == null) {
            return;
        }

        int animCount = animators.size();
        for (int i = 0; i < animCount; i++) {
            Animator animator = animators.get(i);
            boolean isRunning = animator.isRunning();
            switch (status) {
                case START:
                    if (!isRunning) {
                        animator.start();
                    }
                    break;
                case END:
                    if (isRunning) {
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if (isRunning) {
                        animator.cancel();
                    }
                    break;
            }
        }
    }

    public enum AnimStatus {
        START, END, CANCEL
    }
}
