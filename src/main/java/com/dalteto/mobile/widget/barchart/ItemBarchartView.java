/*
 * One horizontal bar-chart row: a label, a remark above a rounded bar filled to percentValue, and
 * the percentage after it.
 */
package com.dalteto.mobile.widget.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * Draws a single row in four passes that share layout fields. drawRemark fixes barLeft and baseY,
 * and drawBar derives barTop and barRight from them. drawPercent and drawLabel then place their
 * text beside the bar, near its vertical middle. The order in onDraw matters, because each pass
 * reads positions that earlier passes wrote. Integer sizes are in dp and are converted on each
 * draw, and the setters ignore 0, so a parent can pass unset values without wiping the defaults.
 */
public class ItemBarchartView extends View {
    private static final int DEFAULT_TEXT_COLOR = Color.rgb(0x33, 0x33, 0x33);
    private static final int DEFAULT_BAR_COLOR = Color.rgb(0x20, 0xa0, 0xff);

    private Paint barPaint;
    private Paint textPaint;
    private int barColor = DEFAULT_BAR_COLOR;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int labelTextSize = 14;
    private int remarkTextSize = 14;
    private String labelText = "示例项目";
    private String remarkText = "hsisijs";//备注
    private String percentText = "98%";
    /**
     * Fraction of the bar track to fill, where 1 is full; setBarChartPercentValue also rebuilds
     * percentText from it.
     */
    private float percentValue = 1 ;
    private int barHeight = 16;
    /**
     * These positions are recomputed on every draw and handed from one draw pass to the next.
     */
    private float viewWidth;
    private float barLeft;
    private float baseY;
    private float barTop;
    private float barRight;


    public ItemBarchartView(Context context) {
        this(context, null);
    }

    public ItemBarchartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemBarchartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, true);
        int height = measureSize(heightMeasureSpec, false);
        setMeasuredDimension(width,height);
    }

    /**
     * @param measureSpec  MeasureSpec
     * @param isWidth true-测量宽度，false-测量高度
     * @return int
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            //如果布局中，宽/高是一个固定的值或者match_parent，那么直接使用这个值作为宽/高
            result = size;
        } else {
            //如果布局中，wrap_content，则使用默认宽/高值
            if (isWidth) {
                // With wrap_content the default is 50 dp plus padding; at density 2 with no
                // padding that is 100.5, cast to 100 px.
                result =(int) (getPaddingLeft() + getPaddingRight() + dipToPx(50));
            } else {
                result =(int) (getPaddingTop() + getPaddingBottom() + dipToPx(50));
            }
            if (mode == MeasureSpec.AT_MOST) {
                //当指定了大小，那么结果为size和需要的大小的最小值
                result = Math.min(result, size);
            }
        }
        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read at draw time, so the bar track scales with whatever width layout gave the view.
        viewWidth = getWidth();
        drawRemark(canvas);
        drawBar(canvas);
        drawPercent(canvas);
        drawLabel(canvas);

    }

    private void drawRemark(Canvas canvas) {

        // When there is a label, the bar starts 20% of the width in from the left padding to leave
        // room for it; otherwise it starts at the padding.
        if(TextUtils.isEmpty(labelText)){
            barLeft =(getPaddingLeft());
        }else {
            barLeft = (getPaddingLeft() + viewWidth * 0.2f);
        }

        // The baseline is set even when there is no remark, because drawBar positions the bar
        // below it.
        baseY = (getPaddingTop() + dipToPx(remarkTextSize) );
        if (TextUtils.isEmpty(remarkText)) {
            return;
        }
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dipToPx(remarkTextSize));
        canvas.drawText(Html.fromHtml(remarkText).toString(), barLeft, baseY, textPaint);
    }

    private void drawPercent(Canvas canvas) {
        if (TextUtils.isEmpty(percentText)) {
            return;
        }
        // The percent text reuses the paint's colour and size left by drawRemark, and starts 5 dp
        // past the full track end. The offset barHeight / 2 + 3 is integer arithmetic, so a height
        // of 16 gives 11 dp below barTop.
        canvas.drawText(Html.fromHtml(percentText).toString(), barLeft + viewWidth * 0.7f + dipToPx(5), barTop + dipToPx(barHeight / 2 + 3), textPaint);
    }

    private void drawLabel(Canvas canvas) {
        if (TextUtils.isEmpty(percentText)) {
            return;
        }
        textPaint.setTextSize(dipToPx(labelTextSize));
        // The label keeps the paint colour set in drawRemark and changes only the text size,
        // drawing at the left padding on the percent text's baseline.
        canvas.drawText(Html.fromHtml(labelText).toString(), getPaddingLeft(), barTop + dipToPx(barHeight / 2 + 3), textPaint);
    }
    private void drawBar(Canvas canvas) {
        //绘制进度数据
        barTop = baseY +  dipToPx(10);
        // The full track is 70% of the view width; at width 500 with a label and no padding,
        // barLeft is 100, and a percent of 0.5 gives barRight = 100 + 175 = 275.
        barRight = barLeft + viewWidth * 0.7f * percentValue ;
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        RectF oval1 = new RectF((int)barLeft, (int)barTop, (int)barRight, (int) (barTop + dipToPx(barHeight)));// 设置个新的长方形
        // The corner radii of 10 are raw pixels, not dp.
        canvas.drawRoundRect(oval1,10,10, barPaint);
    }

    public void setLabTextSize(int labTextSize) {
        if(labTextSize != 0){
            this.labelTextSize = labTextSize;
        }
    }

    public void setTextRemark(String remarks){
        this.remarkText = remarks;
    }
    public void setTextSizeRemarks(int textSizeRemarks) {
        if(textSizeRemarks != 0){
            this.remarkTextSize = textSizeRemarks;
        }
    }

    public void setBarChartPercentValue(float percentValue){

        this.percentValue = percentValue;
        // Rounds to a whole percent: 0.456 becomes 46, giving "46%".
        this.percentText = Math.round(percentValue * 100) + "%";
    }

    public void setBarChartColor(int stateColor) {
        if(stateColor != 0){
            this.barColor = stateColor;
        }
    }

    public void setBarChartWidth(int barChartWidth){
        if(barChartWidth != 0){
            this.barHeight = barChartWidth;
        }
    }

    public void setBarChartData(HashMap<String, Object> barChartData) {

        // Only the "remark" key is read; a missing or null value clears the remark, so drawRemark
        // skips the text.
        Object remark = barChartData.get("remark");
        this.remarkText = remark == null ? null : remark.toString();
        invalidate();

    }

    /**
     * 转换dp到px
     */
    private float dipToPx(int dip) {
        // Most callers keep the float, so the added 0.5 shifts positions by half a pixel rather
        // than rounding them.
        float scale = getResources().getDisplayMetrics().density;
        return dip * scale + 0.5f;
    }
}
