/*
 * Custom view that draws an orange circular outline and, inside it, either a record icon bitmap or
 * the centred text 完成; toggleTextMode flips between the two and redraws. The paints, the bitmap
 * and the circle radius are built once in the constructor chain. Sizes given in dp pass through
 * dpToPx using the screen density, while the bitmap square uses raw pixels.
 */
package com.obbelix.mobile.recordacc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dalteto.mobile.ydzj.shop.R;

public class RecordAudioView extends View {

    //背景圆形轮廓
    private Paint strokePaint;
    //文本画笔
    private Paint textPaint;

    private Bitmap recordBitmap;
    /**
     * Diameter of the circle in dp; both the circle centre and the radius are derived from it.
     */
    private int size = 80;
    private float radius;

    private Context context;

    private Rect bitmapRect;
    /**
     * Half the side of the square the bitmap is scaled into, in raw pixels rather than dp, so the
     * icon is always 80 px across at any density.
     */
    private int halfBitmapSize = 80/2;

    //是否显示 完成字样
    private boolean showText = false;
    private String text = "完成";
    private Rect textBounds;

    public RecordAudioView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordAudioView(Context context) {
        this(context,null);
    }

    public RecordAudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.parseColor("#FF9B00"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4.0f);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#FF9B00"));
        textPaint.setTextSize(dpToPx(18));

        recordBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_record);
        // (size-4)/2 gives 38 dp, which leaves room for the stroke. At density 2 the radius is 76
        // px around a centre at 80 px, and the 4 px stroke straddles the radius, reaching 78 px,
        // inside a 160 px square.
        radius = dpToPx((size-4)/2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec,true),measureSize(heightMeasureSpec,false));
    }


    private int measureSize(int measureSpec,boolean isWidth) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
        }
        else if (mode == MeasureSpec.AT_MOST) {
            size = Math.min(dpToPx(this.size), size);
        }else {
            size = dpToPx(this.size);
        }
        return size;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre is fixed at half of size converted to pixels, measured from the view's
        // top-left corner, so the circle is centred only when the view is size dp square.
        canvas.drawCircle(dpToPx(size/2), dpToPx(size/2), radius, strokePaint);

        Log.e("mViewWidth",""+getWidth());
        Log.e("Height:",""+getHeight());

        float x = getLeft();
        float y = getTop();


        if (showText) {
            textBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // x centres the text bounds horizontally: a 160 px wide view and 60 px wide text give
            // x = 50. y is a baseline, and adding half the text height to the middle places the
            // glyphs roughly on the vertical centre.
            canvas.drawText(text, (getWidth() - textBounds.width()) / 2,
                    ((getHeight() + textBounds.height()) / 2), textPaint);
        }
        else {
            // The bitmap is scaled into an 80 px square centred on the view; for a 160 px view the
            // rectangle runs from 40 to 120 on both axes.
            bitmapRect = new Rect((getWidth()/2-halfBitmapSize),(getHeight()/2-halfBitmapSize),getWidth()/2+halfBitmapSize,getHeight()/2+halfBitmapSize);
            canvas.drawBitmap(recordBitmap,null,bitmapRect,strokePaint);
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 38 dp at density
     * 1.5 is 57.0, plus 0.5, truncated to 57.
     */
    private int dpToPx(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 切换两种模式
     */
    public void toggleTextMode() {
        // Flipping the flag alone changes nothing on screen; invalidate schedules onDraw, which
        // picks its branch from showText.
        this.showText = !showText;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
