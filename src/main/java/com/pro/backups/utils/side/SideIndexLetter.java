/*
 * Vertical alphabet index bar. onDraw splits the view height into 27 equal slots for A–Z and #,
 * and onTouchEvent maps the touch y into the same slots. mCurrentIndex holds the slot under the
 * finger, both highlighting it in blue and suppressing repeated callbacks for the same slot.
 * Touching tints the background, and lifting the finger clears the tint and the selection.
 */
package com.pro.backups.utils.side;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pro.backups.R;

/**
 * 右侧字母索引栏：竖排 A-Z 和 #，触摸时回调所触字母及其序号
 */
public class SideIndexLetter extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private Paint mPaint;
    /**
     * -1 means no letter is selected, so every letter is drawn in the default colour.
     */
    private int mCurrentIndex = -1;
    private ISideIndexLetterTouchListener mListener;

    public interface ISideIndexLetterTouchListener {
        void onTouchAction(String letter, int position);
    }

    public SideIndexLetter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics()));
    }

    public void setListener(ISideIndexLetterTouchListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getHeight() / (float) LETTERS.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mCurrentIndex ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.side_tab_color));
            // Subtracting half of ascent + descent (ascent is negative) moves the baseline so each
            // glyph sits centred in its slot.
            float y = itemHeight * i + itemHeight / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight();
        // Before layout the height is 0; returning early avoids dividing by it while still
        // consuming the event.
        if (height <= 0) {
            return true;
        }
        // e.g. height 540 and y 100 give 100 / 540 * 27 = 5.0, slot 5, "F"; dragging above or
        // below the view yields values outside 0..26, clamped to the first or last letter.
        int index = (int) (event.getY() / height * LETTERS.length);
        if (index < 0) {
            index = 0;
        } else if (index >= LETTERS.length) {
            index = LETTERS.length - 1;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(Color.parseColor("#1A000000"));
                // The listener fires only when the finger enters a new slot, not on every move
                // event.
                if (index != mCurrentIndex) {
                    mCurrentIndex = index;
                    if (mListener != null) {
                        mListener.onTouchAction(LETTERS[index], index);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                mCurrentIndex = -1;
                invalidate();
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }
}
