/*
 * Vertical stack of ItemBarchartView rows, one per data map, sharing the sizes and colour set here.
 */
package com.dalteto.mobile.widget.barchart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds one row per data map. setBarChartDatas discards the existing children and adds one
 * ItemBarchartView per map. Before handing each row its map, it copies on the current label size,
 * remark size, bar height and colour. The style setters only store values, so they must be called
 * before setBarChartDatas. A setter called afterwards affects nothing until the data is set again.
 */
public class HorizontalBarView extends LinearLayout {

    private Context context;
    private List<HashMap<String,Object>> barChartDatas = new ArrayList<>();
    private int labTextSize;
    private int textSizeRemarks;
    /**
     * Passed to each row as its bar thickness in dp; the row ignores 0 and keeps its default.
     */
    private int barWidth;
    private int barColor;
    public HorizontalBarView(Context context) {
        this(context, null);
    }

    public HorizontalBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * A null or empty list leaves the view with no rows, because the old ones are removed first.
     */
    public void setBarChartDatas(List<HashMap<String, Object>> barChartDatas) {
        this.barChartDatas = barChartDatas;
        removeAllViews();
        if(barChartDatas != null && barChartDatas.size() > 0){
            for(int i = 0; i < barChartDatas.size(); i++){
                ItemBarchartView barChartView = new ItemBarchartView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The 10 dp bottom padding separates each row from the next.
                barChartView.setPadding(0,0,0,(int)dipToPx(10));
                barChartView.setLayoutParams(layoutParams);
                barChartView.setBarChartWidth(barWidth);
                barChartView.setTextSizeRemarks(textSizeRemarks);
                barChartView.setLabTextSize(labTextSize);
                barChartView.setBarChartColor(barColor);
                barChartView.setBarChartData(barChartDatas.get(i));
                addView(barChartView);
            }
        }

        invalidate();
    }

    /**
     * Adds 0.5 so the caller's int cast rounds: 10 dp at density 2 gives 20.5, cast to 20.
     */
    private float dipToPx(int dip) {
        float scale = getResources().getDisplayMetrics().density;
        return dip * scale + 0.5f;
    }

    public void setLabTextSize(int labTextSize) {
        this.labTextSize = labTextSize;
    }


    public void setTextSizeRemarks(int textSizeRemarks) {
        this.textSizeRemarks = textSizeRemarks;
    }

    public void setBarChartColor(int stateColor) {
        this.barColor = stateColor;
    }

    public void setBarChartWidth(int barWidth){
        this.barWidth = barWidth;
    }
}
