/*
 * Draws a line of watermark text (time, remark or place) near the bottom-left corner of a copy
 * of a photo.
 */
package com.dalteto.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class WaterMarkUtils {

    private WaterMarkUtils() {
    }

    /**
     * Returns a copy of src with text drawn in color at textSize dp, its baseline paddingBottom dp
     * above the bottom edge and paddingLeft dp from the left edge.
     */
    public static Bitmap addWaterMark(Context context, Bitmap src, String text, int textSize, int color,
                                      int paddingLeft, int paddingBottom) {
        float density = context.getResources().getDisplayMetrics().density;
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize * density);
        new Canvas(bitmap).drawText(text, paddingLeft * density, bitmap.getHeight() - paddingBottom * density, paint);
        return bitmap;
    }
}
