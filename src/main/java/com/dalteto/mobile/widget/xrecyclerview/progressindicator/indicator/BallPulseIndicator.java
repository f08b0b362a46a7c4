/*
 * Three balls in a row that shrink and grow in turn, each animator starting a little after the one
 * before, so a pulse runs from left to right.
 */
package com.dalteto.mobile.widget.xrecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Three balls drawn side by side, each scaled by its own entry in scales. Every animator writes
 * one entry and redraws the view, and drawIndicator reads all three on each frame.
 */
public class BallPulseIndicator extends BaseIndicatorController {

    private static final float SPACING = 4;
    private final float[] scales = {1, 1, 1};

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        // Subtracts two spacings and divides by six ball radii. Example: a 100 by 30 view gives
        // (30 - 8) / 6 ≈ 3.67 and balls centred at about 38.67, 50 and 61.33.
        float radius = (Math.min(getViewWidth(), getViewHeight()) - SPACING * 2) / 6;
        float x = getViewWidth() / 2f - (radius * 2 + SPACING);
        for (int i = 0; i < scales.length; i++) {
            canvas.save();
            canvas.translate(x + i * (radius * 2 + SPACING), getViewHeight() / 2f);
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < scales.length; i++) {
            final int index = i;
            // Each cycle shrinks a ball to 30% and back over 750 ms. Start delays of 120, 240 and
            // 360 ms offset the three balls.
            ValueAnimator animator = ValueAnimator.ofFloat(1, 0.3f, 1);
            animator.setDuration(750);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(120 * (i + 1));
            animator.addUpdateListener(animation -> {
                scales[index] = (float) animation.getAnimatedValue();
                invalidateView();
            });
            animators.add(animator);
        }
        return animators;
    }
}
