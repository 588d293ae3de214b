/*
 * Stand-in for material-range-bar's RangeBar (com.appyvet), not the real library: a plain two-pin
 * bar. Ticks run from tickStart to tickEnd by tickInterval (layout attributes, styleable RangeBar);
 * a touch moves the nearest pin to the touched tick and dragging moves it on. Each change of the
 * pins calls the OnRangeBarChangeListener with the pin indices and their tick values as text.
 */
package com.appyvet.materialrangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrafen.apps.aiapp.R;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);

        void onTouchStarted(RangeBar rangeBar);

        void onTouchEnded(RangeBar rangeBar);
    }

    private final float tickStart, tickEnd, tickInterval;
    private final int tickCount;
    private int leftIndex, rightIndex;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
        tickStart = a.getFloat(R.styleable.RangeBar_tickStart, 1);
        tickEnd = a.getFloat(R.styleable.RangeBar_tickEnd, 5);
        tickInterval = a.getFloat(R.styleable.RangeBar_tickInterval, 1);
        a.recycle();
        tickCount = Math.round((tickEnd - tickStart) / tickInterval) + 1;
        rightIndex = tickCount - 1;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Values are rounded to tick indices with no bounds check, so an out-of-range value gives an
     * index past the bar's ends; material-range-bar's RangeBar instead throws
     * IllegalArgumentException for out-of-range pin values.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        setPins(indexOf(leftPinValue), indexOf(rightPinValue));
    }

    private int indexOf(float value) {
        return Math.round((value - tickStart) / tickInterval);
    }

    private String valueText(int index) {
        float value = index == tickCount - 1 ? tickEnd : tickStart + index * tickInterval;
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.valueOf(value);
    }

    private void setPins(int left, int right) {
        if (left == leftIndex && right == rightIndex) return;
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null)
            listener.onRangeChangeListener(this, left, right, valueText(left), valueText(right));
    }

    private float radius() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    private float tickX(int index) {
        return radius() + index * (getWidth() - 2 * radius()) / Math.max(1, tickCount - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(4 * radius()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius() / 3);
        paint.setColor(0xFFBDBDBD);
        canvas.drawLine(tickX(0), y, tickX(tickCount - 1), y, paint);
        paint.setColor(0xFF2E7D32);
        canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, paint);
        canvas.drawCircle(tickX(leftIndex), y, radius(), paint);
        canvas.drawCircle(tickX(rightIndex), y, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float step = (tickX(1) - tickX(0));
        int tick = Math.max(0, Math.min(tickCount - 1, Math.round((event.getX() - tickX(0)) / step)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                draggingLeft = tick <= leftIndex || (tick < rightIndex && tick - leftIndex <= rightIndex - tick);
                if (listener != null) listener.onTouchStarted(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onTouchEnded(this);
                return true;
        }
        if (draggingLeft) setPins(Math.min(tick, rightIndex), rightIndex);
        else setPins(leftIndex, Math.max(tick, leftIndex));
        return true;
    }
}
