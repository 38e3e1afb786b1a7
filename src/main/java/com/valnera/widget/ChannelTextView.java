/*
 * Draws one centred line of bold sans-serif text in two passes: a white haloed pass with a drop
 * shadow, then the same text on top filled with a vertical grey gradient. Text and size come from
 * XML attributes, and setText replaces the text. Height is fixed in the constructor from the text
 * size, and only the width follows the layout.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.valnera.app.dsp.R;

/**
 * 带有渐变效果的频道文字View
 */
public class ChannelTextView extends View {

    private Paint mInnerPaint,mTextPaint;
    private Paint.FontMetrics mFontMetrics;
    private int mHeight;
    private String mChannelText;

    public ChannelTextView(Context context) {
        this(context,null);
    }

    public ChannelTextView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ChannelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //读取XML配置信息初始化
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomView, defStyleAttr, 0);
        int textSize;
        try {
            mChannelText = ta.getString(R.styleable.CustomView_displayText);
            textSize = ta.getDimensionPixelOffset(R.styleable.CustomView_displayTextSize, 50);
        } finally {
            ta.recycle();
        }

        //创建画笔并初始化
        mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerPaint.setTextSize(textSize);
        mInnerPaint.setTextAlign(Paint.Align.CENTER);
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD);
        mInnerPaint.setTypeface(typeface);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(typeface);


        mFontMetrics = mTextPaint.getFontMetrics();

        //计算自身高度
        mHeight = (int) (mTextPaint.getTextSize() - mFontMetrics.descent + 30);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 中间部分颜色
        int centerColor_up = 0xfff2f2f2;
        int centerColor_down = 0xffb9b9b9;
        // 边缘部分颜色
        int sideColor = 0xff949494;
        // 渲染渐变着色器
        int colors[] = {centerColor_up, centerColor_down, sideColor, 0xffc2c2c2};
        float positions[] = {0f, 0.49f, 0.51f, 1f};
        // The gradient spans the full view height. It runs from light to mid grey down to 0.49,
        // switches sharply to darker grey by 0.51, then lightens to the bottom, which splits the
        // glyphs into two tones.
        Shader m_shader = new LinearGradient(0, 0, 0, mHeight, colors, positions,Shader.TileMode.CLAMP);

        // 外层白色描边渲染
        mInnerPaint.setColor(Color.parseColor("#FFFFFFFF"));
        // The shadow and the SOLID blur spread the white pass beyond the glyph edges, which makes
        // the outline the gradient pass sits inside.
        mInnerPaint.setShadowLayer(5,0,3, Color.parseColor("#80000000"));
        mInnerPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.SOLID));
        // Both passes use the same baseline, 15 pixels above the bottom, so they overlap exactly.
        canvas.drawText(mChannelText,getWidth()/2,mHeight-15,mInnerPaint);

        // 内层渐变渲染
        mTextPaint.setShader(m_shader);
        canvas.drawText(mChannelText,getWidth()/2,mHeight-15,mTextPaint);
    }

    public void setText(String channelText){
        // Only a redraw is requested, not a new layout, because the height depends on the text
        // size alone.
        this.mChannelText = channelText;
        invalidate();
    }
}
