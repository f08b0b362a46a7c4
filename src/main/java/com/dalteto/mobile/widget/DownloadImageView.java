/*
 * App icon that shows its download state: a grey veil over the whole icon while it is marked
 * downloadable, and during a download (fraction between 0 and 1) a veil over the part not yet
 * loaded, shrinking from the bottom up as the progress grows.
 */
package com.dalteto.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DownloadImageView extends ImageView {
    private boolean downloadable;
    private float progress;
    private Paint veilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DownloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        veilPaint.setColor(0x99000000);
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public boolean isDownloading() {
        return progress > 0 && progress < 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isDownloading()) {
            canvas.drawRect(0, 0, getWidth(), getHeight() * (1 - progress), veilPaint);
        } else if (downloadable) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), veilPaint);
        }
    }
}
