/*
 * Draws alphabetical section headers in a contact RecyclerView. isSectionStart decides from the
 * index tags in mDatas whether a row opens a group. getItemOffsets then reserves mSectionHeight
 * above that row, and onDraw paints a background band and the tag into that gap. mDatas must be
 * ordered so equal tags are adjacent and must match the adapter positions, or headers appear in
 * the wrong places.
 */
package com.pro.backups.utils.side;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.bean.ContactBean;

import java.util.List;

/**
 * 联系人列表的字母分组头：在第一行和索引字母变化的行上方留出空间并画出字母
 */
public class SectionItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Held by reference; setData only swaps the reference, and new offsets take effect on the
     * RecyclerView's next layout.
     */
    private List<ContactBean> mDatas;
    private Paint mBgPaint;
    private Paint mTextPaint;
    private Rect mBounds = new Rect();
    private int mSectionHeight;
    private int mTextPadding;

    public SectionItemDecoration(Context context, List<ContactBean> datas) {
        mDatas = datas;
        mBgPaint = new Paint();
        mBgPaint.setColor(context.getResources().getColor(R.color.sort_bg));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(context.getResources().getColor(R.color.side_tab_color));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        // Header height of 28dp, e.g. 84px at density 3.
        mSectionHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        mTextPadding = (int) context.getResources().getDimension(R.dimen.default_divider_padding);
    }

    public void setData(List<ContactBean> datas) {
        mDatas = datas;
    }

    /**
     * 该位置是否是一组的第一行
     */
    private boolean isSectionStart(int position) {
        // Positions outside the list, including -1 for a view with no position, are never section
        // starts and get no header or offset.
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return false;
        }
        if (position == 0) {
            return true;
        }
        // e.g. tags A, A, B make positions 0 and 2 section starts; two null tags count as equal
        // through TextUtils.equals.
        return !TextUtils.equals(mDatas.get(position).getIndexTag(), mDatas.get(position - 1).getIndexTag());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (isSectionStart(position)) {
                // The band fills the gap made in getItemOffsets: it ends at the child's top edge
                // minus its margin, extends mSectionHeight upward, and spans the parent's width
                // inside its horizontal padding.
                int bottom = child.getTop() - params.topMargin;
                int top = bottom - mSectionHeight;
                c.drawRect(left, top, right, bottom, mBgPaint);
                String tag = mDatas.get(position).getIndexTag();
                if (tag != null) {
                    mTextPaint.getTextBounds(tag, 0, tag.length(), mBounds);
                    // Places the text baseline to centre it in the band, e.g. an 84px band and
                    // 30px text bounds give bottom - 27.
                    c.drawText(tag, left + mTextPadding, bottom - (mSectionHeight - mBounds.height()) / 2f, mTextPaint);
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (isSectionStart(position)) {
            // Only a top offset is set, so section-start rows are pushed down by mSectionHeight
            // and other rows get none.
            outRect.set(0, mSectionHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
