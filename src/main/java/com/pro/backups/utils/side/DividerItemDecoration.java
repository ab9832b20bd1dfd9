/*
 * Draws a thin grey line under list rows, but only between two consecutive contacts that share the
 * same index tag, so groups under different letters are not joined by a line. getItemOffsets
 * reserves the line's height below every row. onDraw then paints lines into that space for the
 * qualifying pairs. The decoration reads tags from the list it was given, which must be in the
 * same order as the adapter's rows.
 */
package com.pro.backups.utils.side;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.bean.ContactBean;

import java.util.List;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{

  private Paint mPaint;
  private float dividerHeight;//分割线高度
  private Context mContext;
  private List<ContactBean> mDatas;


  public DividerItemDecoration(Context context, List<ContactBean> datas) {
    mContext = context;
    mDatas = datas;
    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPaint.setColor(mContext.getResources().getColor(R.color.grey));
    // Converts 0.5dp to pixels. At density 2.0 this gives 1.0px, but at density 1.5 it gives 0.75,
    // which the int cast in getItemOffsets turns into 0.
    dividerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, context.getResources().getDisplayMetrics());
  }


  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    // Every row gets the offset, even where no line is drawn, so spacing stays uniform.
    outRect.bottom = (int) dividerHeight;
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    int count = parent.getChildCount();
    int left = (int) mContext.getResources().getDimension(R.dimen.default_divider_padding);
    int right = parent.getWidth() - (int) mContext.getResources().getDimension(R.dimen.default_divider_padding);
    // Stops one short of the child count, so no line is drawn under the last visible row.
    for (int i = 0; i < count - 1; i++) {
      View child = parent.getChildAt(i);

      float top = child.getBottom() ;
      float bottom = child.getBottom() + dividerHeight;

      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The layout position indexes mDatas, which is why the list must match the adapter's order.
      int position = layoutParams.getViewLayoutPosition();
      // only draw a divider between items of the same index group
      if (mDatas != null && !mDatas.isEmpty() && position < mDatas.size()-1 && position>-1) {
        // Compares this entry's tag with the next one. For tags "A" then "A" a line is drawn; for
        // "A" then "B" none is.
        if (mDatas.get(position).getIndexTag() != null && mDatas.get(position).getIndexTag().equals(mDatas.get(position + 1).getIndexTag())) {
          c.drawRect(left, top, right, bottom, mPaint);
        }
      }

    }
  }
}
