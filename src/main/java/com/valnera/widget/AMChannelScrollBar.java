/*
 * Draws a horizontal AM frequency ruler with 70 ticks, six scale labels and an indicator bitmap,
 * and lets the user drag the indicator to pick a frequency. The pointer x and the frequency
 * mChannel are tied by channel = x * 1540 / width + 302. Touches go through checkX, which clamps x
 * between 1/7 and 6/7 of the width (522 to 1620), updates both values, notifies the
 * OnChangeListener and redraws. setChannel applies the same mapping from code, and onSizeChanged
 * recomputes the pointer once the width is known.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnera.app.dsp.R;

public class AMChannelScrollBar extends View {

    private Bitmap mFmIndicator;
    private final Paint mPaint;
    private final Paint mTextPaint;
    private final float mBaseLine;
    /**
     * FM 指示器指针横坐标
     */
    private float mPointer = 0;

    /**
     * Frequency limits used for clamping in checkX and for validating setChannel; setChannelRange
     * leaves them unchanged.
     */
    private final float mMin = 522;
    private final float mMax = 1620;

    private float mScaleMin = 0, mScaleMax = 0;

    /**
     * 当前频点
     */
    private float mChannel = 742;
    /**
     * Labels for the six major ticks at 1/7 through 6/7 of the width; setChannelRange rewrites
     * them.
     */
    private final String[] mScaleText = new String[]{"522", "741", "961", "1180", "1400", "1620"};
    private int mHeight;

    /**
     * True between a down and an up or cancel, so a move that arrives without a preceding down
     * still sends onStartTrackingTouch once.
     */
    private boolean mDown = false;

    /**
     * A no-op default keeps mListener non-null, so callbacks can be invoked without checks until a
     * listener is set.
     */
    private OnChangeListener mListener = new OnChangeListener() {
        @Override
        public void onStartTrackingTouch(AMChannelScrollBar bar) {

        }

        @Override
        public void onChanged(AMChannelScrollBar bar, boolean fromUser) {

        }

        @Override
        public void onStopTrackingTouch(AMChannelScrollBar bar) {

        }
    };

    public AMChannelScrollBar(Context context) {
        this(context, null);
    }

    public AMChannelScrollBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AMChannelScrollBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
        try {
            // index of the indicator drawable attribute in CustomView
            int resId = a.getResourceId(R.styleable.CustomView_src, R.drawable.fm_indicator);
            mFmIndicator = BitmapFactory.decodeResource(getResources(), resId);
            mHeight = mFmIndicator.getHeight() * 2;
        } finally {
            a.recycle();
        }
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(35f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // A fixed text baseline computed once from the 35px label font; labels are drawn at this y
        // whatever the view height.
        mBaseLine = fontMetrics.bottom - fontMetrics.top + fontMetrics.leading
                - Math.abs((fontMetrics.descent + fontMetrics.ascent) / 2);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mFmIndicator == null) {
            mHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int[] shaderColors = new int[]{0x00FFFFFF, 0x80FFFFFF, 0xffffffff, 0x80FFFFFF, 0x00FFFFFF};
        LinearGradient linear =
                new LinearGradient(0, 0, getWidth(), 0, shaderColors, null, Shader.TileMode.MIRROR);
        mPaint.setShader(linear);
        // Integer division: a width of 700 gives 100 and 600, the x positions of the 522 and 1620
        // labels.
        mScaleMin = getWidth() / 7;
        mScaleMax = getWidth() * 6 / 7;
        // Recomputed here because setChannel before layout sees a width of 0; with width 700 the
        // default 742 gives (742 - 302) * 700 / 1540 = 200.
        mPointer = (mChannel - 302f) * getWidth() / 1540;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width / 70 per tick, so ticks i = 10 through 60 land on 1/7 through 6/7 of the width.
        float interval = getWidth() * 10f / 700;
        for (int i = 0; i < 5 * 14; i++) {
            if (i % 10 == 0) {
                // 刻度文字

                if (i != 0) {
                    // Major tick i uses label index i / 10 - 1, so i = 10 shows mScaleText[0]; the
                    // tick at i = 0 has no label.
                    canvas.drawText(mScaleText[i / 10 - 1], interval * i, mBaseLine, mTextPaint);
                }
                // 大刻度
                canvas.drawLine(interval * i, mHeight / 4, interval * i, mHeight * 3 / 4, mPaint);
            } else {// 小刻度
                canvas.drawLine(interval * i, mHeight * 3 / 8, interval * i, mHeight * 5 / 8, mPaint);
            }
        }

        if (mFmIndicator != null) {
            canvas.drawBitmap(mFmIndicator, new Rect(0, 0, mFmIndicator.getWidth(), mFmIndicator.getHeight()), new RectF(mPointer - mFmIndicator.getWidth() / 2, mHeight / 2, mPointer + mFmIndicator.getWidth() / 2, mHeight), mPaint);
        }

    }

    /**
     * Clamps a touch x to the labelled span and converts it to a frequency; outside the span the
     * pointer sticks to the end tick and the channel to mMin or mMax.
     */
    private void checkX(float x) {
        if (x >= mScaleMax) {
            mPointer = mScaleMax;
            mChannel = mMax;
            mListener.onChanged(this, true);
        } else if (x <= mScaleMin) {
            mPointer = mScaleMin;
            mChannel = mMin;
            mListener.onChanged(this, true);
        } else if (x > mScaleMin && x < mScaleMax) {
            mPointer = x;

            // x 为像素坐标，mChannel 为频点

            mChannel = x * 1540 / getWidth() + 302;
            mListener.onChanged(this, true);
        }

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (isEnabled()) {
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDown = true;
                    mListener.onStartTrackingTouch(this);
                    checkX(x);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mDown) {
                        mListener.onStartTrackingTouch(this);
                        checkX(x);
                        mDown = true;
                        return true;
                    }
                    checkX(x);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDown = false;
                    mListener.onStopTrackingTouch(this);
                    break;
            }
            return true;
        }
        // Events are consumed even when disabled, so the gesture stays with this view but has no
        // effect.
        return true;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    public float getChannel() {
        return mChannel;
    }

    public void setChannel(float channel) {
        // Out-of-range or unchanged values are ignored and fire no callback; accepted ones report
        // fromUser as false.
        if (channel >= mMin && channel <= mMax && mChannel != channel) {
            mChannel = channel;
            mPointer = (channel - 302) * getWidth() / 1540;
            mListener.onChanged(this, false);
            invalidate();
        }
    }

    /**
     * Rewrites only the labels, taking max first; the pixel mapping and mMin/mMax stay as they
     * are. Max 1620 and min 522 give an integer step of 219: 522, 741, 960, 1179, 1398, 1620.
     */
    public void setChannelRange(int max, int min) {
        int interval = (max - min) / 5;
        mScaleText[0] = String.valueOf(min);
        mScaleText[1] = String.valueOf(min + interval);
        mScaleText[2] = String.valueOf(interval * 2 + min);
        mScaleText[3] = String.valueOf(interval * 3 + min);
        mScaleText[4] = String.valueOf(min + interval * 4);
        mScaleText[5] = String.valueOf(max);

    }

    public interface OnChangeListener {

        void onStartTrackingTouch(AMChannelScrollBar scrollBar);

        void onChanged(AMChannelScrollBar scrollBar, boolean fromUser);

        void onStopTrackingTouch(AMChannelScrollBar scrollBar);

    }

}
