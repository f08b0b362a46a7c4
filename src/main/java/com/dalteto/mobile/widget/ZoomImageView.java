/*
 * ImageView that fits its picture on first layout, then zooms it by pinch or double tap and pans it
 * by drag within the view's bounds.
 */
package com.dalteto.mobile.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The three zoom limits stay zero until the first global layout that has a drawable, where
     * maxScale and midScale are set to 4 and 2 times minScale; the double tap and pinch logic
     * compare against them.
     */
    private float minScale;// 最小缩放比例
    private float maxScale;// 最大
    private float midScale;// 中间值

    private ScaleGestureDetector scaleDetector;
    private Matrix matrix;
    /**
     * The pointer count from the previous touch event. When it differs from the current count, the
     * focus point is re-based so that adding or lifting a finger does not read as a jump.
     */
    private int lastPointerCount;// 上一次的触点个数
    private float lastFocusX;// 上一次手指 focus 的 x 坐标
    private float lastFocusY;// y坐标
    private int touchSlop;
    private boolean isDragging;// 表示捏合后是否可以拖拉图片，默认为false
    private boolean canScrollHorizontal;
    private boolean canScrollVertical;
    private boolean isAnimating;// 是否是双击轻拍后的属性变换时期
    /**
     * Set once the fit-to-view matrix has been applied. Later layout passes then leave the user's
     * zoom and pan alone.
     */
    private boolean initialized;// 是否是第一次初始化

    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        init(context);

    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor calls this. It wires the view as its own touch listener and scale
     * listener, and its double-tap listener chains ScaleAnimator steps on the view's message
     * queue.
     */
    private void init(final Context context) {

        matrix = new Matrix();
        // ImageView applies the matrix given to setImageMatrix only in MATRIX scale type, so every
        // zoom and pan below depends on this setting.
        this.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
        this.setOnTouchListener(this);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();


        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // This ignores a second double tap while an animation runs, so two animators never
                // scale the same matrix at once. ScaleAnimator clears the flag when it finishes.
                if(isAnimating)
                    return true;
                isAnimating = true;
                float focusX = e.getX();
                float focusY = e.getY();

                // A double tap toggles the zoom. Below midScale it zooms in to midScale, otherwise
                // back to minScale, centred on the tap point.
                if(getScale() < midScale)
                    postDelayed(new ScaleAnimator(midScale, focusX, focusY), 16);
                else
                    postDelayed(new ScaleAnimator(minScale, focusX, focusY), 16);
                return true;
            }
        });

    }

    @Override
    public void onGlobalLayout() {
        // This can run on every layout pass, but it fits the picture only once and only after a
        // drawable is present.
        if(!initialized) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            Drawable drawable = getDrawable();
            if(drawable == null)
                return;
            int bmWidth = drawable.getIntrinsicWidth();
            int bmHeight = drawable.getIntrinsicHeight();

            // A dimension equal to the view falls through both pairs of checks and keeps scale 1.
            // Example: a 400x1200 picture in a 1000x800 view takes the first branch, so scale =
            // 800/1200 ≈ 0.667.
            float scale = 1.0f;
            if(bmWidth < viewWidth && bmHeight > viewHeight)// 图片的宽度小于控件宽度，高度大于控件宽度，需要缩小图片高度，才能完整显示图片
                scale = viewHeight * 1.0f / bmHeight;
            else if (bmWidth > viewWidth && bmHeight < viewHeight)// 图片宽度大于控件宽度，高度小于控件宽度，需要缩小图片的宽度，才能完整显示图片
                scale = viewWidth * 1.0f / bmWidth;

            // When the picture is larger on both axes or smaller on both, the smaller ratio fits
            // it whole. Example: 2000x1000 in 1000x800 gives min(0.5, 0.8) = 0.5.
            if(bmWidth > viewWidth && bmHeight > viewHeight) {
                scale = Math.min(viewWidth * 1.0f / bmWidth, viewHeight * 1.0f / bmHeight);
            }
            else if(bmWidth < viewWidth && bmHeight < viewHeight) {
                scale = Math.min(viewWidth * 1.0f / bmWidth, viewHeight * 1.0f / bmHeight);
            }

            minScale = scale;
            maxScale = 4 * minScale;
            midScale = 2 * minScale;

            // The picture's centre is moved to the view's centre first, then scaled about that
            // centre, so it stays centred. With the 2000x1000 example, dx = -500 and dy = -100,
            // and after scaling by 0.5 the picture spans 0..1000 by 150..650.
            int dx = getWidth()/2 - bmWidth/2;
            int dy = getHeight()/2 - bmHeight/2;
            matrix.postTranslate(dx, dy);
            matrix.postScale(minScale, minScale, viewWidth/2, viewHeight/2);
            setImageMatrix(matrix);

            initialized = true;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // 双击对图片进行放大和缩小
        if(gestureDetector.onTouchEvent(event)) {
            return true;
        }

        scaleDetector.onTouchEvent(event);// 用于 onScale 方法，双指缩放图片

        // The focus is the mean of all pointers. Drag distances are measured on it, so one finger
        // and a two-finger pinch both pan.
        float x = 0, y = 0;
        int pointerCount = event.getPointerCount();
        for(int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // 求多个触点的 focus 点
        x /= pointerCount;
        y /= pointerCount;

        if(lastPointerCount != pointerCount) {
            lastFocusX = x;
            lastFocusY = y;
        }

        lastPointerCount = pointerCount;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastFocusX;
                float dy = y - lastFocusY;

                // Dragging starts only once the focus has moved more than the touch slop. After
                // that every move pans without the slop check.
                if(!isDragging) {
                    isDragging = isBeyondTouchSlop(dx, dy);
                }

                if (isDragging) {
                    RectF rectF = getMatrixRecf();
                    if(getDrawable() != null) {
                        canScrollVertical = true;
                        canScrollHorizontal = true;
                        // On an axis where the picture is smaller than the view, the move is
                        // dropped and the matching flag is cleared. That keeps fixDragTranslation
                        // from pinning that axis to the view's edges.
                        if(rectF.width() < getWidth()) {// 缩小后，图片的宽度小于了控件的宽度，不能再水平拖动图片了，否则图片就会一处于中心位置更右
                            dx = 0;
                            canScrollHorizontal = false;
                        }
                        if(rectF.height() < getHeight()) {
                            dy = 0;
                            canScrollVertical = false;
                        }
                        matrix.postTranslate(dx, dy);
                        fixDragTranslation();
                        setImageMatrix(matrix);
                    }
                }

                lastFocusX = x;
                lastFocusY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting the count makes the next ACTION_DOWN re-base the focus point instead
                // of measuring from where the last gesture ended.
                lastPointerCount = 0;
                break;
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();// 获取当前图片的缩放比例
        float scaleFactor = detector.getScaleFactor();// 获取这一次缩放的比例

        if(getDrawable() == null)// 图片为空，不能进行缩放
            return true;

        // A pinch applies only while it moves toward a limit not yet reached, so a picture already
        // at maxScale ignores further spreading.
        if((scale < maxScale && scaleFactor > 1.0f)     // 还没放大到最大比例，还可以继续放大，或
                || (scale > minScale && scaleFactor < 1.0f)) {// 还没缩小到最小比例，还可以继续缩小，则可以进行缩放
            // The factor is trimmed so the result lands exactly on the limit. Example: at scale
            // 3.8 with maxScale 4, a factor of 1.1 would give 4.18, so it becomes 4/3.8 ≈ 1.053.
            if(scale * scaleFactor < minScale) {
                scaleFactor = minScale / scale;
            }
            if(scale * scaleFactor > maxScale) {
                scaleFactor = maxScale / scale;
            }
            matrix.postScale(scaleFactor, scaleFactor, // 缩放的比例
                    detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            setImageMatrix(matrix);
        }

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }


    /**
     * 获取图片当前的缩放比例
     */
    public float getScale() {
        // Reading only MSCALE_X works because this view applies only uniform scales and
        // translations to the matrix, never rotation or skew.
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * 获取图片图像所在的坐标
     */
    private RectF getMatrixRecf() {
        // This gives the picture's bounds in view coordinates: the intrinsic rectangle mapped
        // through the current matrix. With no drawable it stays an empty rectangle at the origin.
        Matrix matrix = this.matrix;
        RectF rectF = new RectF();

        Drawable drawable = getDrawable();
        if(drawable != null) {
            rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * 图片的宽度小于控件的宽度，水平居中，但是垂直高度不一定大于控件的高度
     * 图片的高度小于控件的高度，垂直居中，但是水平宽度不一定大于控件的宽度
     */
    private void fixTranslation() {
        RectF rectF = getMatrixRecf();

        int width = getWidth();
        int height = getHeight();

        float dx = 0;
        float dy = 0;

        // On an axis where the picture covers the view, any gap at an edge is closed by shifting
        // it back. The far-edge check runs last, so its shift wins if both apply.
        if(rectF.width() >= width) {
            if(rectF.left > 0)// 是否向左偏移出了屏幕
                dx = -rectF.left;
            if(rectF.right < width)// 是否向右偏移出了屏幕
                dx = width - rectF.right;
        }

        if(rectF.height() >= height) {
            if(rectF.top > 0)
                dy = -rectF.top;
            if(rectF.bottom < height)
                dy = height - rectF.bottom;
        }

        // On an axis where the picture is smaller than the view, it is centred. Example: view
        // width 1000, rect width 600 with right 900 gives dx = 500 + 300 - 900 = -100, so the
        // picture spans 200..800.
        if(rectF.width() < width)
            dx = width / 2f + rectF.width() / 2f - rectF.right;

        if(rectF.height() < height)
            dy = height / 2f + rectF.height() / 2f - rectF.bottom;

        matrix.postTranslate(dx, dy);
    }

    /**
     * Unlike fixTranslation, this never centres. It only pulls edges back to the view's bounds on
     * the axes that onTouch marked as scrollable.
     */
    private void fixDragTranslation() {
        RectF rectF = getMatrixRecf();
        float dx = 0;
        float dy = 0;

        if(rectF.top > 0 && canScrollVertical)
            dy = -rectF.top;
        if(rectF.bottom < getHeight() && canScrollVertical)
            dy = getHeight() - rectF.bottom;
        if(rectF.left > 0 && canScrollHorizontal)
            dx = -rectF.left;
        if(rectF.right < getWidth() && canScrollHorizontal)
            dx = getWidth() - rectF.right;

        matrix.postTranslate(dx, dy);
    }

    /**
     * The slop is compared against the straight-line distance of the focus move, not each axis on
     * its own.
     */
    private boolean isBeyondTouchSlop(float dx, float dy) {
        return Math.sqrt((dx * dx) + (dy * dy)) > touchSlop;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening starts on attach, so onGlobalLayout can fit the picture once real view sizes
        // are known. The listener is removed on detach.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
        // deprecated name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    /**
     * 双击后后一步步执行放大或缩小
     */
    private class ScaleAnimator implements Runnable {
        /**
         * These are per-frame factors. Zooming from 0.5 to 1.0 takes 11 frames of 1.07, since
         * 1.07^10 ≈ 1.967 still leaves the scale below 1.0.
         */
        private final float zoomInStep = 1.07f;
        private final float zoomOutStep = 0.93f;

        private float targetScale;
        private float focusX;
        private float focusY;

        private float step;// 每一步的缩放比例

        public ScaleAnimator(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;

            // The step direction is fixed here, from the scale at the time of the tap. run()
            // relies on it to know which comparison ends the loop.
            if(getScale() < targetScale) {
                step = zoomInStep;
            }

            if(getScale() > targetScale) {
                step = zoomOutStep;
            }
        }

        @Override
        public void run() {
            matrix.postScale(step, step, focusX, focusY);
            fixTranslation();
            setImageMatrix(matrix);

            float currentScale = getScale();// 获取当前的缩放比例
            // The loop re-posts itself about every 16 ms until the scale passes the target.
            if((step > 1.0f && currentScale < targetScale) || (step < 1.0f && currentScale > targetScale)) {
                postDelayed(this, 16);
            } else {
                // The last step usually overshoots, for example to 0.5 × 1.07^11 ≈ 1.052. This
                // correction scales back to exactly targetScale and re-applies the bounds fix.
                float scale = targetScale / currentScale;
                matrix.postScale(scale, scale, focusX, focusY);
                fixTranslation();
                setImageMatrix(matrix);
                isAnimating = false;
            }
        }
    }


}
