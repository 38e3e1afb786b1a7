/*
 * Draws one line of text as a vertically mirrored, grey-gradient bitmap centred across the view,
 * as a reflection under a heading. The constructor reads the text and size from attributes and
 * fixes the view height from the font metrics. onMeasure forces that height. Each onDraw renders
 * the text into a new bitmap, flips it and draws it centred. setText swaps the text and requests a
 * redraw.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.valnera.app.dsp.R;

//倒影文字（用于显示频道名）
public class InvertedTextView extends View {
    private String mChannelText;//频道标题
    private int mChannelTextSize;//频道标题大小
    private int mHeight;//本控件的高度
    private Paint.FontMetrics mFontMetrics;//字体属性

    public InvertedTextView(Context context) {
        this(context, null);
    }

    public InvertedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InvertedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomView, defStyleAttr, 0);
        try {
            mChannelText = a.getString(R.styleable.CustomView_displayText);
            // Falls back to 50 px when the attribute is absent.
            mChannelTextSize = a.getDimensionPixelOffset(R.styleable.CustomView_displayTextSize, 50);
        } finally {
            a.recycle();
        }
        // This paint is only used to read font metrics for the height. getBitMap builds its own
        // drawing paint.
        Paint mPaint = new Paint();
        mPaint.setTextSize(mChannelTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setFakeBoldText(true);
        mFontMetrics = mPaint.getFontMetrics();
        // The cast applies to the bracketed sum, then integer division halves it. For example,
        // with size 50 and a descent of 12.5, (int) 47.5 is 47, and 47 / 2 gives a height of 23.
        mHeight = (int) (mPaint.getTextSize() - mFontMetrics.descent + 10f) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width follows the parent's spec size. Height ignores heightMeasureSpec and always uses
        // mHeight.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeight);
    }

    //获取倒影文字图
    private Bitmap getBitMap() {
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mChannelTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        //设置文字颜色渐变
        Shader shader = new LinearGradient(0, 0, 0, mHeight * 2,
                new int[]{0xC2C2C2, 0xFF949494, 0xFFB9B9B9, 0xFFF2F2F2},
                new float[]{0, 50 / 100f, 50 / 100f, 1.0f},
                Shader.TileMode.CLAMP);
        // The gradient spans twice the bitmap height, so only its first half, stops 0 to 0.5,
        // falls inside the bitmap. The first colour has a zero alpha byte, so after the flip the
        // image fades to transparent at its bottom.
        mPaint.setShader(shader);
        // The extra 10 px keeps the centred glyph edges from being cut off.
        int mBitMapWidth = (int) mPaint.measureText(mChannelText) + 10;//获取文字总宽度
        Bitmap mBitMap = Bitmap.createBitmap(mBitMapWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitMap);
        // The baseline sits 10 px above the bitmap bottom. Only the lowest part of each glyph plus
        // its descent fits in the mHeight-tall bitmap.
        mCanvas.drawText(mChannelText, mBitMapWidth / 2, mHeight - 10, mPaint);
        //添加矩阵绕x轴旋转180度，制造翻转效果
        Matrix mMatrix = new Matrix();
        mMatrix.preScale(1, -1);
        // preScale(1, -1) mirrors top to bottom, and createBitmap returns the flipped result.
        return Bitmap.createBitmap(mBitMap, 0, 0, mBitMapWidth, mHeight, mMatrix, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap mBitMap = getBitMap();
        // Centres the bitmap horizontally. A 300 px view with a 120 px bitmap draws it at x = 90.
        canvas.drawBitmap(mBitMap, (getWidth() - mBitMap.getWidth()) / 2, 0, new Paint());
    }

    public void setText(String text) {
        mChannelText = text;
        // Only redraws. The height stays as computed from the text size at construction.
        invalidate();
    }
}
