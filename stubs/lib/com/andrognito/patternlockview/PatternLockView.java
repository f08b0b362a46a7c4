/*
 * Stand-in for PatternLockView (com.andrognito.patternlockview, 1.0.0), which no registry serves:
 * a 3x3 grid of dots that the user joins with one stroke. The touched dots (and a dot passed over
 * between two of them) are added in order and drawn joined; listeners hear onStarted, onProgress
 * at each added dot, onComplete when the finger lifts, and onCleared from clearPattern().
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    private static final int DOT_COUNT = 3;

    /**
     * How the drawn pattern is shown.
     */
    public @interface PatternViewMode {
        int CORRECT = 0;
    }

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawing;
    private float touchX;
    private float touchY;

    /**
     * attrs are only passed on to View, so the dot count, sizes and colours that the library reads
     * from XML attributes have no effect in this stub.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setColor(Color.parseColor("#2196F3"));
    }

    /**
     * CORRECT, the one mode the app sets, shows the pattern in the normal colour.
     */
    public void setViewMode(@PatternViewMode int viewMode) {
        // viewMode is ignored in this stub and the pattern always stays blue, unlike the library,
        // where the mode sets the colour the pattern is drawn in.
        invalidate();
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public int getDotCount() {
        // Fixed at 3 in this stub; the library returns the count set by its dotCount attribute.
        return DOT_COUNT;
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        invalidate();
        for (PatternLockViewListener listener : listeners) {
            listener.onCleared();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                drawing = true;
                for (PatternLockViewListener listener : listeners) {
                    listener.onStarted();
                }
                addDotAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addDotAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!pattern.isEmpty()) {
                    List<Dot> complete = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : listeners) {
                        listener.onComplete(complete);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void addDotAt(float x, float y) {
        float cell = cellSize();
        int column = (int) ((x - left()) / cell);
        int row = (int) ((y - top()) / cell);
        if (row < 0 || row >= DOT_COUNT || column < 0 || column >= DOT_COUNT
                || Math.hypot(x - centerX(column), y - centerY(row)) > cell * 0.3f) {
            return;
        }
        Dot dot = new Dot(row, column);
        if (pattern.contains(dot)) {
            return;
        }
        if (!pattern.isEmpty()) {
            // A dot passed over between the last dot and this one is joined first (0 then 2 gives 0, 1, 2).
            Dot last = pattern.get(pattern.size() - 1);
            if ((last.row + row) % 2 == 0 && (last.column + column) % 2 == 0) {
                Dot middle = new Dot((last.row + row) / 2, (last.column + column) / 2);
                if (!pattern.contains(middle)) {
                    add(middle);
                }
            }
        }
        add(dot);
    }

    private void add(Dot dot) {
        pattern.add(dot);
        List<Dot> progress = new ArrayList<>(pattern);
        for (PatternLockViewListener listener : listeners) {
            listener.onProgress(progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        pathPaint.setStrokeWidth(cell * 0.06f);
        for (int i = 1; i < pattern.size(); i++) {
            Dot from = pattern.get(i - 1);
            Dot to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
        }
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean selected = pattern.contains(new Dot(row, column));
                dotPaint.setColor(selected ? pathPaint.getColor() : Color.GRAY);
                canvas.drawCircle(centerX(column), centerY(row), cell * (selected ? 0.12f : 0.08f), dotPaint);
            }
        }
    }

    private float cellSize() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(width, height) / (float) DOT_COUNT;
    }

    private float left() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - cellSize() * DOT_COUNT) / 2;
    }

    private float top() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - cellSize() * DOT_COUNT) / 2;
    }

    private float centerX(int column) {
        return left() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return top() + cellSize() * (row + 0.5f);
    }

    /**
     * One dot of the grid.
     */
    public static class Dot {

        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * DOT_COUNT + column;
        }
    }
}
