/*
 * Draws a progress ring with a sweep gradient, filled clockwise from the 9 o'clock position in
 * proportion to currentScore out of totalScore (100). setProgress stores the score and requests a
 * redraw. onMeasure makes the view square based on its width.
 */
package com.pro.backups.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.pro.backups.R;

public class ProgressView extends View {
    private int padding = 0;
    private int circleStroke;
    private Paint mPaint;
    private int totalSize;

    public ProgressView(Context context) {
        super(context);
        initPaint();
    }


    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        padding = 0;
        // The stroke is a fixed 70 pixels whatever the screen density, so the ring's share of the
        // view changes with the device.
        circleStroke = 70;
        mPaint = new Paint();
    }

    private int totalAngle = 360;// 总角度

    private float totalScore = 100f;// 总分数
    private float currentScore = 0;// 当前分数


    /**
     * totalSize starts at 0 and is fed back in as the desired size. With a wrap_content width,
     * resolveSize returns min(0, available), which is 0, so only an exact width gives a visible
     * ring. The height spec is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 按宽度测量，宽高相同
        totalSize = resolveSize(totalSize, widthMeasureSpec);
        setMeasuredDimension(totalSize, totalSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        // The arc's bounds are inset by half this width, so with totalSize 400 the oval spans 35
        // to 365 and the outer edge of the stroke meets the view's edge.
        mPaint.setStrokeWidth(circleStroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        int[] colors = {getResources().getColor(R.color.circleColor01),
                getResources().getColor(R.color.circleColor02),
                getResources().getColor(R.color.circleColor03),
                getResources().getColor(R.color.circleColor04),
                getResources().getColor(R.color.circleColor04),
                getResources().getColor(R.color.circleColor01)
        };

        // Each colour sits at the matching fraction of the turn. The fourth colour is held from
        // 0.75 to 0.82, and the ring ends on the first colour so the colours match where the ring
        // closes.
        float[] positions = {0f, 0.25f, 0.5f, 0.75f, 0.82f, 1f};

        // The gradient centre is the ring centre, at half of totalSize on each axis, so it
        // matches at any width.
        SweepGradient sweepGradient = new SweepGradient(totalSize / 2f, totalSize / 2f, colors, positions);
        mPaint.setShader(sweepGradient);

        // Score 25 gives 25 / 100 * 360 = 90 degrees. The canvas is then turned 180 degrees about
        // its centre, which moves angle 0 from 3 o'clock to 9 o'clock, and the gradient turns with
        // it.
        float sweepAngle = (currentScore / totalScore) * totalAngle; // 扫过角度
        // 保存当前画布
        canvas.save();

        // 以中心为轴旋转
        canvas.rotate(-180, totalSize / 2, totalSize / 2);
        // 画进度
        canvas.drawArc(padding + circleStroke / 2,
                padding + circleStroke / 2,
                totalSize - padding - circleStroke / 2,
                totalSize - padding - circleStroke / 2,
                0, sweepAngle, false, mPaint);

        // 恢复画布
        canvas.restore();
    }

    /**
     * 设置进度
     *
     * @param score 当前分数
     */

    public void setProgress(int score) {
        // Any int is accepted and stored as is, with no clamping to the 0 to 100 range.
        this.currentScore = score;
        invalidate();
    }
}
