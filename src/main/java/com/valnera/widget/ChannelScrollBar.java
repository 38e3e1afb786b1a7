/*
 * Draws a horizontal FM tuning scale from 87.5 to 108 with an indicator bitmap, and lets a drag
 * move that indicator and the stored channel. The channel and the indicator's x position are kept
 * in step by one linear mapping: position = (channel - 83.4) * width / 28.7. onSizeChanged applies
 * it once the width is known, setChannel applies it for values set in code, and checkX applies the
 * inverse while touching. Every change goes to a single OnChangeListener, which starts as a no-op.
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

/**
 * 自定义收音机频道滚动条
 */

public class ChannelScrollBar extends View{
    /**
     * mMin and mMax bound the frequency range.
     */
    private final float mMin = 87.5f, mMax = 108f,mBaseLine;
    /**
     * mPointer is the indicator's centre x in pixels; mScaleMin and mScaleMax are the pixel ends
     * of the scale, matching 87.5 and 108. All three stay 0 until onSizeChanged runs.
     */
    private float mPointer = 0, mScaleMin = 0, mScaleMax = 0;
    
    /**
     * Labels rise in steps of 4.1, and the mapping gives each 4.1 a width of width/7, so the six
     * labels land exactly on the major ticks at width/7 through 6*width/7.
     */
    private final String[] mScaleText = new String[]{"87.5", "91.6", "95.7", "99.8", "103.9", "108.0"};

    private int mHeight;
    private Bitmap mFmIndicator;
    private final Paint mPaint,mTextPaint;

    private boolean mDown = false;
    /**
     * 97.75 is the middle of the range, so by default the indicator sits at width/2.
     */
    private float mChannel = 97.75f;

    /**
     * The no-op default lets touch handling and setChannel call the listener before any listener
     * is set.
     */
    private OnChangeListener mListener = new OnChangeListener() {
        @Override
        public void onStartTrackingTouch(ChannelScrollBar view) {}

        @Override
        public void onChanged(ChannelScrollBar view, boolean fromUser) {}

        @Override
        public void onStopTrackingTouch(ChannelScrollBar view) {}
    };

    public ChannelScrollBar(Context context) {
      this(context,null);
    }

    public ChannelScrollBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //读取XML配置信息初始化
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
        try {
            int resId = ta.getResourceId(R.styleable.CustomView_src, R.drawable.fm_indicator);
            mFmIndicator = BitmapFactory.decodeResource(getResources(), resId);
            // The view is twice as tall as the indicator, and onDraw puts the indicator in the
            // lower half.
            mHeight = mFmIndicator.getHeight() * 2;
        } finally {
            ta.recycle();
        }

        //渲染信号灯和轨道的画笔
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);

        //渲染刻度线数字的画笔
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(35);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
        //计算刻度线数字需要展示的基线位置
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Text is drawn with this as its baseline, measured from the view's top edge.
        mBaseLine = fm.bottom - fm.top + fm.leading - Math.abs((fm.descent + fm.ascent) / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //测量并设置最新宽度和高度
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mFmIndicator == null) {
            mHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        // Height is never taken from the height spec while the bitmap exists, so layout height
        // attributes have no effect.
        setMeasuredDimension(width, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //设置轨道的渐变着色器
        int centerColor =  Color.WHITE;
        // White at half alpha, so the track fades from clear edges through half-white to an
        // opaque centre.
        int sideColor = 0x80FFFFFF;
        int colors[] = {0x00ffffff, sideColor, centerColor, sideColor, 0x00ffffff};
        // With null positions the five colours are spread evenly. Because mPaint draws both ticks
        // and indicator, ticks fade out towards both ends of the bar.
        Shader mShader = new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.MIRROR);
        mPaint.setShader(mShader);
        //获取刻度线的最大范围
        mScaleMin = getWidth()/7;
        mScaleMax = getWidth()*6/7;
        // Recomputing mPointer here means a channel set before layout still lands correctly. For
        // width 700 and channel 87.5: 4.1 * 700 / 28.7 = 100.
        mPointer = (mChannel -83.4f) * getWidth() / 28.7f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //渲染刻度线
        float interval = getWidth() * 10f / 700f;
        for (int i = 0; i < 70; i++) {
            if (i % 10 == 0) {
                // 大刻度值和数字展示
                if (i != 0) //第0个不画数字
                    canvas.drawText(mScaleText[i/10-1], interval * i, mBaseLine, mTextPaint);

                canvas.drawLine(interval * i, mHeight/4, interval * i, mHeight * 3 / 4, mPaint);
            } else {
                //小刻度值
                canvas.drawLine(interval * i, mHeight * 3 / 8, interval * i, mHeight * 5/8, mPaint);
            }
        }
        //渲染信号灯
        if (mFmIndicator != null) {
            Rect mSrcRect = new Rect(0, 0, mFmIndicator.getWidth(), mFmIndicator.getHeight());
            // The bitmap keeps its own width, is centred on mPointer and is stretched vertically
            // to fill the lower half.
            RectF mDstRect = new RectF(mPointer - mFmIndicator.getWidth() /2, mHeight/2,
                    mPointer + mFmIndicator.getWidth() /2, mHeight);
            canvas.drawBitmap(mFmIndicator, mSrcRect, mDstRect, mPaint);
        }
    }

    private void checkX(float x) {
        // Touches beyond either end clamp both the pointer and the channel to that end, so the
        // channel never leaves 87.5..108. Each branch reports fromUser true.
        if (x>= mScaleMax) {
            // 超过最大值以最大D值显示
            mPointer = mScaleMax;
            mChannel = mMax;
            mListener.onChanged(this,true);
        } else if (x<= mScaleMin) {
            // 小于最小值以最小D值显示
            mPointer = mScaleMin;
            mChannel = mMin;
            mListener.onChanged(this,true);
        } else if (x > mScaleMin && x< mScaleMax) {
            mPointer = x;
            // This inverts the mapping in onSizeChanged. For width 700 and x = 350: 350 * 28.7 /
            // 700 + 83.4 = 97.75. The result is not rounded to any channel step.
            mChannel = x * 28.7f / getWidth() + 83.4f;
            mListener.onChanged(this,true);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view always returns true, so it takes the whole gesture even while disabled, though
        // it then ignores it.
        super.onTouchEvent(event);
        if (isEnabled()) {
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDown = false;
                    // Stop is reported on every up or cancel, even when no start was reported
                    // first.
                    mListener.onStopTrackingTouch(ChannelScrollBar.this);
                    break;
                case MotionEvent.ACTION_DOWN:
                    mDown = true;
                    mListener.onStartTrackingTouch(ChannelScrollBar.this);
                    checkX(x);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move with no down seen first is treated as the start of a drag.
                    if (!mDown) {
                        mDown = true;
                        mListener.onStartTrackingTouch(ChannelScrollBar.this);
                        checkX(x);
                    } else {
                        checkX(x);
                    }
                    break;
            }
        }
        return true;
    }

    public interface OnChangeListener {
        void onStartTrackingTouch(ChannelScrollBar seekBar);
        void onChanged(ChannelScrollBar seekBar, boolean fromUser);
        void onStopTrackingTouch(ChannelScrollBar seekBar);
    }

    public void setOnChangeListener(OnChangeListener l) {
        // The listener is called without a null check, so passing null makes the next touch or
        // setChannel throw.
        this.mListener = l;
    }
    
    /**
     * After a drag this can be any float within 87.5..108, such as 97.7834.
     */
    public float getChannel() {
        return this.mChannel;
    }
    

    /**
     * Ignores values outside 87.5..108 and repeats of the current value. It reports the change
     * with fromUser false, so listeners can tell it from a drag.
     */
    public void setChannel(float channel){
        // If called before layout, getWidth() is 0 and mPointer becomes 0 until onSizeChanged
        // recomputes it from mChannel.
        if (channel >= mMin && channel <= mMax && this.mChannel != channel) {
            this.mChannel = channel;
            this.mPointer = (mChannel - 83.4f) * getWidth() / 28.7f;
            this.mListener.onChanged(this,false);
            invalidate();
        }
    }


}
