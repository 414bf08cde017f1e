/*
 * Draws a row of equal-width segments and sizes itself from the text widths. Each segment gets an
 * outline in the indicator colour, and the selected one is also filled. A touch lifted inside a
 * segment selects it, then calls performClick and the listener. An index with no matching segment
 * leaves every segment unfilled.
 */
package com.evvavik.alqalam.ui.widgets.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal segments, one per menu string. The selected segment is filled with the indicator
 * colour; a tap selects its segment and then tells the listener.
 */
public class SegmentedControlView extends View {

    public interface OnSegmentSelectListener {
        void onSegmentSelect(View view, int index);
    }

    private final List<String> mMenuList = new ArrayList<>();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mIndicatorColor = Color.WHITE;
    private int mSelectedIndex;
    private OnSegmentSelectListener mOnSegmentSelectListener;

    public SegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        // The outline is one density-independent pixel wide.
        mFramePaint.setStrokeWidth(density);
        mFillPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setMenuList(List<String> menuList) {
        mMenuList.clear();
        mMenuList.addAll(menuList);
        // Measured size depends on the strings, so a new list needs a new layout, not just a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        invalidate();
    }

    public void setOnSegmentSelectListener(OnSegmentSelectListener listener) {
        mOnSegmentSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each item gets its text width plus twice the text size. For example, a 28 px text size
        // with items 30 px and 60 px wide gives 30+56+60+56 = 202 px plus padding, and a height of
        // 56 px plus padding. resolveSize keeps these unless the spec forces another size.
        int padding = (int) mTextPaint.getTextSize();
        int width = getPaddingLeft() + getPaddingRight();
        for (String item : mMenuList) {
            width += (int) mTextPaint.measureText(item) + 2 * padding;
        }
        int height = getPaddingTop() + getPaddingBottom() + 2 * padding;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float segmentWidth() {
        // Segments share the width equally whatever their text length. The divisor is the list
        // size, which is why onDraw and onTouchEvent return early on an empty list.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mMenuList.size();
    }

    private float segmentLeft(int index) {
        return getPaddingLeft() + index * segmentWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMenuList.isEmpty()) {
            return;
        }
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float width = segmentWidth();
        // Text on the filled segment in black or white, whichever stands out from the indicator.
        int luminance = (Color.red(mIndicatorColor) * 299 + Color.green(mIndicatorColor) * 587
                + Color.blue(mIndicatorColor) * 114) / 1000;
        // For a white indicator, luminance 255 > 128 gives black text. For pure blue, 255*114/1000
        // = 29 gives white text.
        int selectedTextColor = luminance > 128 ? Color.BLACK : Color.WHITE;
        mFramePaint.setColor(mIndicatorColor);
        mFillPaint.setColor(mIndicatorColor);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Centres the text vertically; ascent is negative. With top 0, bottom 56, ascent -26 and
        // descent 7, the baseline is (56+26-7)/2 = 37.5.
        float baseline = (top + bottom - metrics.ascent - metrics.descent) / 2;
        for (int i = 0; i < mMenuList.size(); i++) {
            float left = segmentLeft(i);
            mRect.set(left, top, left + width, bottom);
            if (i == mSelectedIndex) {
                // The fill is drawn before the frame, so the outline stays visible on the selected
                // segment.
                canvas.drawRect(mRect, mFillPaint);
                mTextPaint.setColor(selectedTextColor);
            } else {
                mTextPaint.setColor(mIndicatorColor);
            }
            canvas.drawRect(mRect, mFramePaint);
            canvas.drawText(mMenuList.get(i), mRect.centerX(), baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mMenuList.isEmpty()) {
            return false;
        }
        // Only ACTION_UP selects. Returning true for every event, including DOWN, is what lets the
        // UP arrive here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < mMenuList.size(); i++) {
                float left = segmentLeft(i);
                // Intervals are half-open, so an x on a boundary belongs to the right-hand
                // segment. An x in the side padding matches no segment.
                if (event.getX() >= left && event.getX() < left + segmentWidth()) {
                    setSelectedIndex(i);
                    performClick();
                    if (mOnSegmentSelectListener != null) {
                        mOnSegmentSelectListener.onSegmentSelect(this, i);
                    }
                    break;
                }
            }
        }
        return true;
    }
}
