/*
 * Interactive photo editor view: setImage scales a bitmap to fit the view and centres it. Touch
 * input then edits shared state according to the mode: pen strokes in "EDIT_PEN", the text's
 * position and zoom in "EDIT_TEXT", and the crop rectangle whenever cropping is on. drawContent
 * paints all of this, plus a location and date watermark, either to the screen from onDraw or into
 * the display bitmap from getEditBitmap. The saving pass subtracts half the letterbox gap so
 * strokes and text land on the bitmap where they appeared on screen. setImage must run before any
 * drawing or crop touch that reads imageRect and cropRect.
 */
package com.dalteto.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalteto.mobile.ydzj.shop.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class EditPhotoView extends View {

    /**
     * Compared in onTouchEvent: "EDIT_PEN" records strokes, "EDIT_TEXT" drags and pinch-scales the
     * text, and any other value leaves only the crop handling active.
     */
    private String editMode = "EDIT_NONE";//编辑模式
    private Paint cropMaskPaint, strokePaint, cropBorderPaint, watermarkPaint, textBoxBorderPaint, textPaint, topBoxPaint, bottomBoxPaint;
    /**
     * sourceBitmap is the image as passed in and displayBitmap is its fitted, scaled copy, drawn
     * on screen and also drawn into when saving. resultBitmap is what getEditBitmap last returned:
     * either displayBitmap itself or a cropped copy of it.
     */
    private Bitmap sourceBitmap = null, displayBitmap = null, resultBitmap = null, locationIcon;
    private Rect textBounds;
    /**
     * imageRect is where displayBitmap sits in view coordinates, and cropRect is the crop box in
     * the same coordinates; the crop touch handling clamps each edge of cropRect to imageRect.
     */
    private RectF imageRect, cropRect;
    private int viewWidth = 0, viewHeight = 0, textSize;
    private boolean isDragging = false;
    private boolean addDate = false;
    private String text = "", dateText, watermarkText;
    private boolean cropable = false;
    /**
     * textTop..textRight are recomputed by drawContent on every pass and read by the touch hit
     * tests. A textTop or textLeft of 0 means "not positioned yet", so the next draw centres the
     * text.
     */
    private float downX, downY, secondDownX, secondDownY, centerX, centerY, textTop, textLeft, textBottom, textRight;
    private int paintColor = 0;//画笔颜色
    private float lastTouchX = 0, lastTouchY = 0, touchX, touchY;//触点的坐标
    private PenStroke currentStroke;//用来存储当前笔画
    private Stack<PenStroke> strokes;//用来存储用户的笔画序列
    private TextModifyListener modifyListener;//用来回调文本修改
    private Canvas canvas;
    /**
     * Minimum of the width and height ratios between view and source, so the whole image fits
     * inside the view.
     */
    private float fitScale = 0;//图片自适应 View  比例
    /**
     * Given in dp and converted to px once in initPaints; running that conversion a second time
     * would scale these values again.
     */
    private int watermarkWidth = 250, watermarkHeight = 100, marginLeft = 5, padding = 5;//水印宽高及边距
    private boolean drawn = false;//是否已绘制过
    /**
     * Total gap between the view size and the fitted image on each axis. Half of it lies on each
     * side, which is why the drawing code works with offsetX / 2 and offsetY / 2.
     */
    private int offsetX = 0, offsetY = 0;//没有占满屏幕留下的间隙
    /**
     * Movement of the text from the last drag event. drawContent adds it once to the text centre
     * and box edges, then clears it.
     */
    private float deltaX = 0, deltaY = 0;//拖动时用到的x,y偏移
    /**
     * Text zoom factor applied around centerX/centerY. handleScale floors it at 0.5 in one branch
     * and caps it at 5 in the other.
     */
    private float scale = 1;
    /**
     * Overwritten in drawContent with the number of characters that fit in the view width, so the
     * initial 10 is only a placeholder until the first wrap.
     */
    private int lineLength = 10;//每行字数
    /**
     * True only after a single finger went down in text mode. A second finger clears it, so a
     * pinch is not treated as a drag.
     */
    private boolean pointerDown = false;//单指按下
    /**
     * Time of the last tap inside the text area; a second tap there within 500 ms counts as a
     * double tap.
     */
    private long lastTapTime = 0;//上次点击时间
    private Context context;
    public EditPhotoView(Context context) {
        this(context, null);
    }
    public EditPhotoView(Context context, @Nullable AttributeSet attrs){
        this(context,attrs,0);
    }
    public EditPhotoView(Context context,@Nullable AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        this.strokes = new Stack<>();
        this.context = context;
        // Drawing then runs in a software layer instead of a hardware-accelerated one.
        setLayerType( View.LAYER_TYPE_SOFTWARE, null );
        setDrawingCacheEnabled(true);
        // dp2px reads the context field, so that field must be assigned before this call. For
        // example, at density 3, 14 dp gives (int)(42 + 0.5) = 42 px.
        textSize = dp2px(14); // 14dp → px
        //获取当前系统时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The date is captured once, at construction, so a watermark with the date shows when the
        // view was created, not when the image is saved.
        dateText = format.format(new Date());
        // 设置统一背景色
        setBackgroundColor(getResources().getColor(R.color.edit_photo_layer_bg));
        initPaints();
    }
    /**
     * Converts the watermark size fields from dp to px and builds the paints that stay the same
     * across draws. The crop and watermark paints are created later, inside the drawing code.
     */
    private void initPaints() {
        //水印里的定位图标
        locationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_location);
        watermarkWidth = dp2px(watermarkWidth);
        watermarkHeight = dp2px(watermarkHeight);
        marginLeft = dp2px(marginLeft);
        padding = dp2px(padding);
        textPaint = new Paint();
        textPaint.setTextSize(dp2px(16));
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(10f);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        //文字框边框
        textBoxBorderPaint = new Paint();
        textBoxBorderPaint.setStrokeWidth(2f);
        textBoxBorderPaint.setAntiAlias(true);
        textBoxBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        textBoxBorderPaint.setStyle(Paint.Style.STROKE);
        textBoxBorderPaint.setColor(getResources().getColor(R.color.white));

        topBoxPaint = new Paint();
        topBoxPaint.setAntiAlias(true);
        topBoxPaint.setStyle(Paint.Style.FILL);
        topBoxPaint.setColor(getResources().getColor(R.color.blue_text_color));
        // Half-transparent fill, so the photo shows through the watermark boxes.
        topBoxPaint.setAlpha(128);//128占一半 128/255
        bottomBoxPaint = new Paint();
        bottomBoxPaint.setAntiAlias(true);
        bottomBoxPaint.setStyle(Paint.Style.FILL);
        bottomBoxPaint.setColor(getResources().getColor(R.color.bg_activity_black));
        bottomBoxPaint.setAlpha(128);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setImage has produced displayBitmap, or after recycle has
        // released it.
        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            drawContent(displayBitmap, canvas, true);
        }
    }
    /**
     * 绘制所有内容到指定画布
     *
     * @param bitmap   缩放后的 Bitmap
     * @param canvas   目标绘制画布（可以是 onDraw 的 Canvas，也可以是保存用的 Canvas）
     * @param onScreen 是否是绘制到屏幕（true 为 View 显示，false 为保存bitmap）
     */
    public void drawContent(Bitmap bitmap, Canvas canvas, boolean onScreen) {
        // When saving, the canvas already wraps displayBitmap, so the image is not drawn again;
        // only the overlays are painted onto it.
        if (onScreen) {
            canvas.drawBitmap(bitmap, null, imageRect, null); // 画原图缩放后的图
        }
        //显示所有涂鸦轨迹
        for (int i = 0; i < strokes.size(); i++) {
            PenStroke stroke = strokes.get(i);
            // A colour of 0 means none was chosen and draws red; any other value is resolved as a
            // colour resource id.
            if (stroke.color == 0) {
                strokePaint.setColor(Color.RED);
            } else {
                strokePaint.setColor(getResources().getColor(stroke.color));
            }
            int pointSize = stroke.points.size();
            for (int j = 0; j < pointSize; j++) {
                // A stroke is drawn as segments between consecutive points, so a stroke with fewer
                // than two points draws nothing.
                if (j + 1 <= pointSize - 1) {
                    if (onScreen) {
                        canvas.drawLine(
                                stroke.points.get(j).x, stroke.points.get(j).y,
                                stroke.points.get(j + 1).x, stroke.points.get(j + 1).y, strokePaint
                        );
                    } else {
                        // Subtracting half the gap maps view coordinates to bitmap coordinates.
                        // For example, with offsetY 1000 a point at y 600 on screen lands at y 100
                        // on the bitmap.
                        canvas.drawLine(
                                stroke.points.get(j).x - offsetX / 2, stroke.points.get(j).y - offsetY / 2,
                                stroke.points.get(j + 1).x - offsetX / 2, stroke.points.get(j + 1).y - offsetY / 2, strokePaint
                        );
                    }
                }
            }
        }
        //当前笔画(当前选择颜色的画笔绘制)
        if (currentStroke != null) {
            int pointSize = currentStroke.points.size();
            if (currentStroke.color == 0) {
                strokePaint.setColor(Color.RED);
            } else {
                strokePaint.setColor(getResources().getColor(currentStroke.color));
            }
            for (int i = 0; i < pointSize; i++) {
                if (i + 1 <= pointSize - 1) {
                    if (onScreen) {
                        canvas.drawLine(
                                currentStroke.points.get(i).x, currentStroke.points.get(i).y,
                                currentStroke.points.get(i + 1).x, currentStroke.points.get(i + 1).y, strokePaint
                        );
                    } else {
                        canvas.drawLine(
                                currentStroke.points.get(i).x - offsetX / 2, currentStroke.points.get(i).y - offsetY / 2,
                                currentStroke.points.get(i + 1).x - offsetX / 2, currentStroke.points.get(i + 1).y - offsetY / 2, strokePaint
                        );
                    }
                }
            }
        }
        //剪裁模式：画剪裁框和遮罩
        if (cropable && onScreen) {
            // On screen in crop mode the image is drawn again on top of the strokes, and then the
            // border and the dimming mask are drawn over it; the saved bitmap gets none of these.
            canvas.drawBitmap(bitmap, null, imageRect, null);
            if (cropBorderPaint == null) {
                cropBorderPaint = new Paint();
                cropBorderPaint.setStyle(Paint.Style.STROKE);
                cropBorderPaint.setColor(Color.parseColor("#AAFFFFFF"));//16进制颜色
                cropBorderPaint.setStrokeWidth(2f);
            }
            canvas.drawRect(cropRect, cropBorderPaint);
            drawCropMask(canvas);//画 mask
        }
        //保存文字拖动信息
        canvas.save();
        // The pending drag offset is folded into the zoom pivot as well, so the pivot moves with
        // the text.
        centerX += deltaX;
        centerY += deltaY;
        if (onScreen) {
            canvas.scale(scale, scale, centerX, centerY);
        } else {
            canvas.scale(scale, scale, centerX - offsetX / 2, centerY - offsetY / 2);
        }
        int textCount = text.length();
        Rect textRect = new Rect();
        textPaint.measureText(text);//文本长
        textPaint.getTextBounds(text, 0, textCount, textRect);//文本范围

        if (textTop == 0) {
            // First placement centres the text vertically. For example, a view height of 1000 and
            // a text height of 40 give textTop = 480.
            textTop = (getHeight() - textRect.height()) / 2 + deltaY;
        } else {
            textTop += deltaY;
        }
        if (textLeft == 0) {
            // Text wider than the view starts at the left edge, and its box is limited to the view
            // width.
            if (textRect.width() > getWidth()) {//文本过长,从最左边开始
                textLeft = deltaX;
            } else {
                textLeft = (getWidth() - textRect.width()) / 2 + deltaX;
            }
        } else {
            textLeft += deltaX;
        }
        deltaX = 0;
        deltaY = 0;
        if (textRect.width() > getWidth()) {
            textRight = textLeft + getWidth();
        } else {
            textRight = textLeft + textRect.width();
        }
        textBottom = textTop + textRect.height();

        // Counts how many characters fit in one view width; if that is fewer than the whole text,
        // the text is split into fixed-size chunks.
        int measureCount = textPaint.breakText(text, 0, textCount, true, getWidth(), null);
        if (measureCount == textCount) {//文本没有换行
            if (onScreen) {
                canvas.drawText(text, textLeft, textBottom, textPaint);
            } else {
                canvas.drawText(text, textLeft - offsetX / 2, textBottom - offsetY / 2, textPaint);
            }
        } else {//换行
            //文字自动换行
            lineLength = measureCount;
            // Ceiling division. For example, 25 characters at 10 per line give 2 full lines plus 1
            // partial line, so 3 lines covering characters 0–10, 10–20 and 20–25.
            int lineCount = (textCount % lineLength) > 0 ? (textCount / lineLength) + 1 : textCount / lineLength;//行数
            for (int i = 0; i < lineCount; i++) {
                String line;
                if (lineLength * i + lineLength > textCount) {
                    line = text.substring(lineLength * i, textCount);
                } else {
                    line = text.substring(lineLength * i, lineLength * i + lineLength);
                }
                if (onScreen) {
                    canvas.drawText(line, textLeft, textBottom, textPaint);
                } else {
                    canvas.drawText(line, textLeft - offsetX / 2, textBottom - offsetY / 2, textPaint);
                }
                // Each line is drawn at textBottom, which then moves down by one line height.
                // After the loop textBottom sits below the last line, so the border drawn next
                // encloses every line.
                textBottom += textRect.height();
            }
        }
        if (onScreen) {
            if (!TextUtils.isEmpty(text)) {
                // The box shows only on screen and only for non-empty text, so it never appears in
                // the saved bitmap.
                canvas.drawRect(textLeft - 20, textTop - 20, textRight + 20, textBottom + 20, textBoxBorderPaint);// 文字外框，四边各向外扩 20
            }
        }
        canvas.restore();
        drawn = true;
        //画水印数据
        watermarkPaint = new Paint();
        watermarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        watermarkPaint.setColor(getResources().getColor(R.color.white));
        watermarkPaint.setStrokeWidth(2); //线宽
        watermarkPaint.setTextSize(textSize);
        // The watermark is two stacked boxes that end 35 dp above the image bottom: a 30 dp top
        // box above a box watermarkHeight − 30 dp tall. With the default 100 dp, the top box spans
        // 135–105 dp above the bottom and the lower box spans 105–35 dp.
        if (!TextUtils.isEmpty(watermarkText)) {
            if (onScreen) {
                // On screen the boxes shift down by offsetY / 2 to follow the centred image; no
                // horizontal offset is added, so they start marginLeft from the view edge.
                canvas.drawRect(marginLeft, displayBitmap.getHeight() + offsetY / 2 - dp2px(35) - watermarkHeight, marginLeft + watermarkWidth, displayBitmap.getHeight() - (dp2px(35) - (offsetY / 2 - (watermarkHeight - dp2px(30)))), topBoxPaint);
                canvas.drawRect(marginLeft, displayBitmap.getHeight() + offsetY / 2 - dp2px(35) - (watermarkHeight - dp2px(30)), marginLeft + watermarkWidth, displayBitmap.getHeight() - dp2px(35) + (offsetY / 2), bottomBoxPaint);
            } else {
                canvas.drawRect(marginLeft, displayBitmap.getHeight() - dp2px(35) - watermarkHeight, marginLeft + watermarkWidth, displayBitmap.getHeight() - dp2px(35) - (watermarkHeight - dp2px(30)), topBoxPaint);
                canvas.drawRect(marginLeft, displayBitmap.getHeight() - dp2px(35) - (watermarkHeight - dp2px(30)), marginLeft + watermarkWidth, displayBitmap.getHeight() - dp2px(35), bottomBoxPaint);
            }
            // Text before the last newline (with the date appended when addDate is set) fills the
            // first line. The text after the last newline is the address, drawn with the location
            // icon.
            if (watermarkText.contains("\n")) {//有回车的地址
                String whereIsAmericaWatermark;
                if (addDate) {
                    whereIsAmericaWatermark = watermarkText.substring(0, watermarkText.lastIndexOf("\n")) + "  " + dateText;
                } else {
                    whereIsAmericaWatermark = watermarkText.substring(0, watermarkText.lastIndexOf("\n"));
                }
                //获取第一行文字的范围
                textBounds = new Rect();
                // textBounds.bottom is how far the glyphs reach below the baseline; it is added to
                // the baseline position.
                watermarkPaint.getTextBounds(whereIsAmericaWatermark, 0, whereIsAmericaWatermark.length(), textBounds);
                if (onScreen) {
                    canvas.drawText(whereIsAmericaWatermark, marginLeft + padding, displayBitmap.getHeight() - dp2px(20) + offsetY / 2 - watermarkHeight + textBounds.bottom, watermarkPaint);
                } else {
                    canvas.drawText(whereIsAmericaWatermark, marginLeft + padding, displayBitmap.getHeight() - dp2px(20) - watermarkHeight + textBounds.bottom, watermarkPaint);
                }
                //第二行的纯地址
                String whereIsWatermark = watermarkText.substring(watermarkText.lastIndexOf("\n")).trim();
                watermarkPaint.measureText(whereIsWatermark);
                Rect bounds = new Rect();
                watermarkPaint.getTextBounds(whereIsWatermark, 0, whereIsWatermark.length(), bounds);
                //地址的长度 小于水印的长度
                if (bounds.width() < watermarkWidth) {
                    if (onScreen) {
                        canvas.drawBitmap(locationIcon, marginLeft + padding, displayBitmap.getHeight() - dp2px(35) + offsetY / 2 - watermarkHeight + dp2px(30) + marginLeft, watermarkPaint);
                        canvas.drawText(whereIsWatermark, marginLeft + dp2px(20), displayBitmap.getHeight() - dp2px(20) + offsetY / 2 - watermarkHeight + dp2px(30) + marginLeft, watermarkPaint);
                    } else {
                        canvas.drawBitmap(locationIcon, marginLeft + padding, displayBitmap.getHeight() - dp2px(35) - watermarkHeight + dp2px(30) + marginLeft, watermarkPaint);
                        canvas.drawText(whereIsWatermark, marginLeft + dp2px(20), displayBitmap.getHeight() - dp2px(20) - watermarkHeight + dp2px(30) + marginLeft, watermarkPaint);
                    }
                } else {
                    // 截取地址 用画笔判断出长度
                    int measureText = watermarkPaint.breakText(whereIsWatermark, 0, whereIsWatermark.length(), true, watermarkWidth - dp2px(20), null);
                    if (onScreen) {
                        canvas.drawBitmap(locationIcon, marginLeft + padding, displayBitmap.getHeight() - dp2px(35) + offsetY / 2 - watermarkHeight + dp2px(30) + marginLeft, watermarkPaint);
                        canvas.drawText(whereIsWatermark.substring(0, measureText - 1), marginLeft + dp2px(20), displayBitmap.getHeight() - dp2px(20) + offsetY / 2 - watermarkHeight + dp2px(30) + marginLeft, watermarkPaint);
                        canvas.drawText(whereIsWatermark.substring(measureText - 1), dp2px(10), displayBitmap.getHeight() - dp2px(5) + offsetY / 2 - watermarkHeight + dp2px(30) + marginLeft + bounds.bottom, watermarkPaint);
                    } else {
                        canvas.drawBitmap(locationIcon, marginLeft + padding, displayBitmap.getHeight() - dp2px(35) - watermarkHeight + dp2px(30) + marginLeft, watermarkPaint);
                        canvas.drawText(whereIsWatermark.substring(0, measureText - 1), marginLeft + dp2px(20), displayBitmap.getHeight() - dp2px(20) - watermarkHeight + dp2px(30) + marginLeft, watermarkPaint);
                        canvas.drawText(whereIsWatermark.substring(measureText - 1), dp2px(10), displayBitmap.getHeight() - dp2px(5) - watermarkHeight + dp2px(30) + marginLeft + bounds.bottom, watermarkPaint);
                    }
                }
            } else {
                //没有换行的地址
                String singleLineWatermark = watermarkText;
                if (addDate) {
                    singleLineWatermark = watermarkText + "  " + dateText;
                }
                textBounds = new Rect();
                watermarkPaint.getTextBounds(singleLineWatermark, 0, singleLineWatermark.length(), textBounds);
                //获取到文字的宽
                if (onScreen) {
                    canvas.drawText(singleLineWatermark, marginLeft, displayBitmap.getHeight() - dp2px(20) + offsetY / 2 - watermarkHeight + textBounds.bottom, watermarkPaint);
                } else {
                    canvas.drawText(singleLineWatermark, marginLeft, displayBitmap.getHeight() - dp2px(20) - watermarkHeight + textBounds.bottom, watermarkPaint);
                }
            }
        }
    }
    //画 mask
    public void drawCropMask(Canvas canvas) {
        if (cropMaskPaint == null) {
            cropMaskPaint = new Paint();
            cropMaskPaint.setColor(Color.parseColor("#b0000000"));//半透明的黑色
            // setAlpha replaces the alpha that came from the colour string, so 150 is the opacity
            // actually used.
            cropMaskPaint.setAlpha(150);//透明度
        }
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, cropMaskPaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, cropMaskPaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, cropMaskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, cropMaskPaint);
    }

    /**
     * Always returns true, so this view receives every event of a gesture that starts on it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //画笔模式：记录手指轨迹
        if (editMode.equals("EDIT_PEN")) {
            // Drops a drag offset not yet drawn, so pen strokes never move the text.
            deltaX = 0;
            deltaY = 0;
            lastTouchX = touchX;
            lastTouchY = touchY;

            touchX = event.getX();
            touchY = event.getY();
            // Points are added only on ACTION_MOVE, so the touch-down position is never recorded,
            // and a tap without movement pushes an empty stroke.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                currentStroke = new PenStroke();
                currentStroke.color = paintColor;
                currentStroke.points = new ArrayList<>();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Coordinates are truncated to int because Point holds ints.
                currentStroke.points.add(new Point((int) touchX, (int) touchY));
                //画笔
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                strokes.add(currentStroke);
                //每次抬起手后，会进行最后一个轨迹点的绘制。
                invalidate();
            }
        } else if (editMode.equals("EDIT_TEXT")) {
            // 获取当前事件的各个 Pointer 的状态
            int action = (event.getAction() & MotionEvent.ACTION_MASK);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    int pointerCount = event.getPointerCount();
                    if (pointerCount == 1) {
                        downX = event.getX(0); // 或者 event.getX()
                        downY = event.getY(0); // 或者 event.getY()
                        pointerDown = true;
                        // 1根手指按下，移动手指可处理平移
                        if (downX > textLeft - 100 && downX < textRight + 100 && downY > textTop - 100 && downY < textBottom + 100) {//在此区域双击时回调修改文本
                            if (System.currentTimeMillis() - lastTapTime < 500) {
                                if (modifyListener != null) {
                                    modifyListener.onModify(text);
                                }
                            } else {
                                lastTapTime = System.currentTimeMillis();
                            }
                        }
                    } else {
                        pointerDown = false;
                        // 记录两指初始坐标
                        downX = event.getX(0);
                        downY = event.getY(0);
                        secondDownX = event.getX(1);
                        secondDownY = event.getY(1);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    pointerCount = event.getPointerCount();
                    // A drag needs pointerDown, so a finger left over after a pinch does not move
                    // the text.
                    if (pointerCount == 1 && pointerDown) {
                        // 单指拖动
                        isDragging = true;
                        handleDrag(event);
                    } else if (pointerCount == 2) {
                        // 双指缩放
                        pointerDown = false;
                        // At the start of a pinch (isDragging still false), the fingers' positions
                        // are recorded once as the baseline that handleScale measures every later
                        // move against.
                        if (!isDragging) {
                            isDragging = true;
                            // 记录两指初始坐标
                            downX = event.getX(0);
                            downY = event.getY(0);
                            secondDownX = event.getX(1);
                            secondDownY = event.getY(1);
                        }
                        // Drops a drag offset not yet drawn, so the text does not move while it
                        // is being scaled.
                        deltaX = 0;
                        deltaY = 0;
                        handleScale(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    pointerDown = false;
                    isDragging = false;
                    break;

            }

        }
        // Crop handling is independent of editMode and runs after it, so while cropable is true
        // the same event can also change the crop box.
        if (cropable) {
            lastTouchX = touchX;
            lastTouchY = touchY;

            touchX = event.getX();
            touchY = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Stops parent containers from intercepting the rest of the gesture, such as
                // scrolling, while the crop box is being adjusted.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Movement since the previous event; lastTouchX/lastTouchY were set from the prior
                // event above.
                float distanceX = touchX - lastTouchX;
                float distanceY = touchY - lastTouchY;
                // Grab zones are tested in order and the first match wins. The edge bands reach 10
                // px inside the crop box and outward to the image edge. The areas diagonally
                // outside the box move two edges at once, and the interior, more than 10 px from
                // every edge, moves the whole box. Every edge that moves is clamped to imageRect.
                if (cropRect.left <= touchX && touchX <= cropRect.right && imageRect.top <= touchY && touchY <= cropRect.top + 10) {
                    //拖动上边
                    cropRect.top += distanceY;
                    if (cropRect.top < imageRect.top) {
                        cropRect.top = imageRect.top;
                    }
                } else if (touchX <= cropRect.left + 10 && touchX >= imageRect.left && touchY <= cropRect.bottom && touchY >= cropRect.top) {
                    cropRect.left += distanceX;
                    if (cropRect.left < imageRect.left) {
                        cropRect.left = imageRect.left;
                    }
                } else if (touchY <= imageRect.bottom && touchY >= cropRect.bottom - 10 && touchX <= cropRect.right && touchX >= cropRect.left) {
                    cropRect.bottom += distanceY;
                    if (cropRect.bottom > imageRect.bottom) {
                        cropRect.bottom = imageRect.bottom;
                    }
                } else if (touchX >= cropRect.right - 10 && touchX <= imageRect.right && touchY <= cropRect.bottom && touchY >= cropRect.top) {
                    cropRect.right += distanceX;
                    if (cropRect.right > imageRect.right) {
                        cropRect.right = imageRect.right;
                    }
                } else if (touchX <= cropRect.left && touchX > imageRect.left && touchY >= imageRect.top && touchY < cropRect.top) {
                    cropRect.left += distanceX;
                    cropRect.top += distanceY;
                    if (cropRect.left <= imageRect.left) cropRect.left = imageRect.left;
                    if (cropRect.top <= imageRect.top) cropRect.top = imageRect.top;
                } else if (touchX <= cropRect.left && touchX > imageRect.left && touchY <= imageRect.bottom && touchY > cropRect.bottom) {
                    cropRect.bottom += distanceY;
                    cropRect.left += distanceX;
                    if (cropRect.left <= imageRect.left) cropRect.left = imageRect.left;
                    if (cropRect.bottom >= imageRect.bottom) cropRect.bottom = imageRect.bottom;
                } else if (touchY >= cropRect.bottom && touchY < imageRect.bottom && touchX > cropRect.right && touchX <= imageRect.right) {
                    cropRect.bottom += distanceY;
                    cropRect.right += distanceX;
                    if (cropRect.bottom >= imageRect.bottom) cropRect.bottom = imageRect.bottom;
                    if (cropRect.right >= imageRect.right) cropRect.right = imageRect.right;
                } else if (touchX <= imageRect.right && touchX > cropRect.right && touchY <= cropRect.top && touchY > imageRect.top) {
                    cropRect.top += distanceY;
                    cropRect.right += distanceX;
                    if (cropRect.top <= imageRect.top) cropRect.top = imageRect.top;
                    if (cropRect.right >= imageRect.right) cropRect.right = imageRect.right;
                } else if (touchX < cropRect.right - 10 && touchX > cropRect.left + 10 && touchY > cropRect.top + 10 && touchY <= cropRect.bottom - 10) {
                    // Each edge is clamped on its own, so pushing the box against the image border
                    // shortens it. For example, with top 5 px below imageRect.top and a move of 20
                    // px upward, top stops at the border while bottom still moves 20 px, so the
                    // box loses 15 px of height.
                    cropRect.bottom += distanceY;
                    cropRect.top += distanceY;
                    cropRect.right += distanceX;
                    cropRect.left += distanceX;
                    if (cropRect.bottom >= imageRect.bottom) cropRect.bottom = imageRect.bottom;
                    if (cropRect.top <= imageRect.top) cropRect.top = imageRect.top;
                    if (cropRect.left <= imageRect.left) cropRect.left = imageRect.left;
                    if (cropRect.right > imageRect.right) cropRect.right = imageRect.right;
                }

                invalidate();
                return true;
            }
        }
        return true;
    }

    /**
     * Scale is the current vertical gap between the fingers divided by the gap at the start of the
     * pinch; for example, 200 px growing to 300 px gives 1.5. Only vertical distance counts, and
     * nothing changes while the text is empty.
     */
    private void handleScale(MotionEvent event) {
        float newX1 = event.getX(0);
        float newY1 = event.getY(0);
        float newX2 = event.getX(1);
        float newY2 = event.getY(1);
        float distanceY;
        if (!TextUtils.isEmpty(text)) {
            // The branch depends on whether the first finger moved below its starting y. This
            // branch floors the scale at 0.5, while the other branch caps it at 5 and moves the
            // zoom pivot to the centre of the text box.
            if (newY1 > downY) {
                if (downY > secondDownY) {
                    distanceY = Math.abs(newY1 - newY2) / Math.abs(downY - secondDownY);
                } else {
                    distanceY = Math.abs(newY2 - newY1) / Math.abs(secondDownY - downY);
                }
                if (distanceY > 0.5) {
                    scale = distanceY;
                } else {//文字最小缩小到一半，防止看不清
                    scale = (float) 0.5;
                }
                invalidate();
            } else if (downY > newY1) {
                if (downY > secondDownY) {
                    scale = Math.abs(newY1 - newY2) / Math.abs(downY - secondDownY);
                } else {
                    scale = Math.abs(newY2 - newY1) / Math.abs(secondDownY - downY);
                }
                if (scale > 5) {//文字最大放大到5倍
                    scale = 5;
                }
                centerY = (textBottom - textTop) / 2 + textTop;
                centerX = (textRight - textLeft) / 2 + textLeft;
                Log.e("Scale:", "" + scale);
                invalidate();
            }
        }
    }

    /**
     * Stores the movement since the last event and advances downX/downY to the finger, so each
     * move contributes only its own increment. Because the hit test uses the moving down point,
     * the drag continues as long as the finger stays within 100 px of the text box.
     */
    private void handleDrag(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (downX > textLeft - 100 && downX < textRight + 100 && downY > textTop - 100 && downY < textBottom + 100) {//拖动区域在文字范围内部才进行移动
            deltaX = x - downX;
            deltaY = y - downY;

            downX = x;
            downY = y;
            invalidate();
        }
    }

    /**
     * Leaves crop mode and removes the most recent finished stroke. Clearing currentStroke's
     * points stops that stroke from still being drawn by drawContent's current-stroke loop.
     */
    public void undo() {
        cropable = false;
        if (displayBitmap == null || sourceBitmap == null) {
            return;
        }
        if (strokes != null && strokes.size() > 0) {
            strokes.pop();
            currentStroke.points.clear();
            invalidate();
        }
    }

    /**
     * Paints strokes, text and watermark directly into displayBitmap, so they stay part of it and
     * of later screen draws. In crop mode the result is a new bitmap cut from cropRect's
     * coordinates, taken relative to imageRect and truncated to int, and crop mode is then
     * switched off. Otherwise displayBitmap itself is returned.
     */
    public Bitmap getEditBitmap() {
        if (displayBitmap == null) {
            return null;
        }
        canvas = new Canvas(displayBitmap);
        drawContent(displayBitmap, canvas, false);

        if (cropable) {
            resultBitmap = Bitmap.createBitmap(displayBitmap,
                    (int) (cropRect.left - imageRect.left),
                    (int) (cropRect.top - imageRect.top),
                    (int) cropRect.width(),
                    (int) cropRect.height());
            cropable = false;
        } else {
            resultBitmap = displayBitmap;
        }
        return resultBitmap;
    }

    /**
     * Fits the bitmap inside the view while keeping its aspect ratio. For example, a 2000×1000
     * source in a 1000×1500 view gives ratios 0.5 and 1.5, so fitScale is 0.5 and the display size
     * is 1000×500, with offsetX 0 and offsetY 1000.
     */
    public void setImage(Bitmap bitmap, int viewWidth, int viewHeight) {
        this.sourceBitmap = bitmap;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        //图 等比缩放 适应 应用的空间
        float scaleX = (float) viewWidth / sourceBitmap.getWidth();
        float scaleY = (float) viewHeight / sourceBitmap.getHeight();
        fitScale = Math.min(scaleY, scaleX);
        int displayWidth = (int) (sourceBitmap.getWidth() * fitScale);
        int displayHeight = (int) (sourceBitmap.getHeight() * fitScale);
        displayBitmap = Bitmap.createScaledBitmap(sourceBitmap, displayWidth, displayHeight, true);
        //此时显示的图
        offsetX = viewWidth - displayWidth;//x方向偏移
        offsetY = viewHeight - displayHeight;//y方向偏移
        imageRect = new RectF();
        //图片在 View 中居中，四周各留一半间隙
        imageRect.left = offsetX / 2;
        imageRect.right = imageRect.left + displayWidth;
        imageRect.top = offsetY / 2;
        imageRect.bottom = imageRect.top + displayHeight;
        //初始剪裁框：宽为图宽一半，上下各留图高的四分之一
        cropRect = new RectF();
        // Centres a crop box half the image width, with a quarter of the image height left above
        // and below. Continuing the example: left (1000 + 0 − 500) / 2 = 250, right
        // 750, top 500 + 125 = 625, bottom 1000 − 125 = 875.
        cropRect.left = (imageRect.right + imageRect.left - displayWidth / 2) / 2;
        cropRect.right = cropRect.left + (displayWidth / 2);
        cropRect.top = imageRect.top + (displayHeight / 4);
        cropRect.bottom = imageRect.bottom - (displayHeight / 4);
        canvas = new Canvas(displayBitmap);
        invalidate();
    }

    public void setWaterText(String waterText) {
        watermarkText = waterText;
    }
    public void setAddDate(boolean isOK) {
        addDate = isOK;
    }

    public void setEditModel(String editMode) {
        this.editMode = editMode;
    }

    public interface TextModifyListener {
        void onModify(String oldText);
    }

    /**
     * Text and listener are replaced together; the listener receives the text when the user
     * double-taps it.
     */
    public void setText(String text, TextModifyListener modifyListener) {
        this.modifyListener = modifyListener;
        this.text = text;
        invalidate();
    }

    public void setCropable(boolean cropable) {
        this.cropable = cropable;
        invalidate();
    }

    /**
     * Takes a colour resource id, or 0 for red, and affects only strokes started after this call.
     */
    public void setPaintColor(int color) {
        this.paintColor = color;
    }

    /**
     * Releases the three bitmaps and drops the paints made while drawing; onDraw then draws
     * nothing because displayBitmap is null. When resultBitmap and displayBitmap are the same
     * object, the first check recycles it. The stroke paint and locationIcon stay, so a later
     * setImage draws strokes and the address watermark again.
     */
    public void recycle() {
        try {
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                resultBitmap.recycle();
                resultBitmap = null;
            }
            if (displayBitmap != null && !displayBitmap.isRecycled()) {
                displayBitmap.recycle();
                displayBitmap = null;
            }
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
            if (cropMaskPaint != null) {
                cropMaskPaint.reset();
                cropMaskPaint = null;
            }
            if (cropBorderPaint != null) {
                cropBorderPaint.reset();
                cropBorderPaint = null;
            }
            if (watermarkPaint != null) {
                watermarkPaint.reset();
                watermarkPaint = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * color holds the value passed to setPaintColor; points are in view coordinates.
     */
    private class PenStroke {
        private int color;
        private List<Point> points;
    }

    private int dp2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel rather than truncating.
        return (int) (dpValue * scale + 0.5f);
    }
    @Override
    protected void onDetachedFromWindow() {
        // Releases the bitmaps on detach, so a view that is attached again needs setImage before
        // it shows anything.
        super.onDetachedFromWindow();
        recycle();
    }
}
