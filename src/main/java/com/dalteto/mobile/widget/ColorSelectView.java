/*
 * Round colour swatch of the photo editor's pen palette. The colour comes from the layout's
 * swatchColor attribute; setCheck(true) adds a ring of the same colour around the dot to mark the
 * chosen pen.
 */
package com.dalteto.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalteto.mobile.ydzj.shop.R;

public class ColorSelectView extends View {
    private boolean checked;
    private Paint dotPaint, ringPaint;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorSelectView);
        int color = array.getColor(R.styleable.ColorSelectView_swatchColor, Color.RED);
        array.recycle();
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(color);
        ringPaint = new Paint(dotPaint);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCheck(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.55f, dotPaint);
        if (checked) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - ringPaint.getStrokeWidth(), ringPaint);
        }
    }
}
