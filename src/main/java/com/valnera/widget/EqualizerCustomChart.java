/*
 * Plots equalizer bands as a smooth curve on a grid with a logarithmic frequency axis from left to
 * right and gain from +7 down to -7. Each band's frequency maps to x = mCoordinateStart +
 * (mXAxisMax / mMax) * (log10 f - log10 f0), and its gain maps linearly to y. Margins come from
 * text metrics in the constructor, and onSizeChanged derives the plot size from them. A touch down
 * picks the band nearest in x. Later moves set that band's gain from y, write it straight into the
 * shared EQParameters object and report each step to the listener.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnera.app.dsp.R;
import com.valnera.app.dsp.equtils.EQParameters;

import java.util.ArrayList;
import java.util.List;

public class EqualizerCustomChart extends View{

    /**
     * 均衡器频段数值需要展示在屏幕上，在此列出。
     */
    public final static String[] mFrequencyText = {"60","100","160","300","600","1K","3K","5K","10K","15K"};
    /**
     * 这里的常量是展示时使用，而非真实绘制使用，在此区别public EQParameters.mFrequencyValue;
     */
    public final static int[] mFrequencyValue = {60,100,160,300,600,1000,3000,5000,10000,15000};
    /**
     * These are the frequencies of the vertical grid lines. They are placed relative to 60 using
     * the span of the band list.
     */
    public final static int[] mFrequencyScaleValue = {60,100,120,140,160,200,250,300,400,500,600,700,800,900,1000,1500,2000,3000,4000,5000,6000,8000,10000,12000,14000,15000};

    /**
     * The chart works on this list in place. Gains dragged on screen change these same
     * EQParameters objects, and callers see the changes through the getter.
     */
    public List<EQParameters> mEQParametersList = new ArrayList<>();
    private final Paint mCoordinatePaint, mCurvePaint, mTextPaint;
    private final float mCoordinateStart,mCoordinateEnd,mCoordinateTop,mCoordinateBottom;
    private double mMax = 10.0f;
    private int mWidth,mHeight;
    private float mXAxisText,mXAxisMax,mYAxisMax;
    private EQParameters mCurrentEQParameters = null;
    private boolean mDown = false;
    private OnChangeListener mListener = new OnChangeListener() {
        @Override
        public void onStartTrackingTouch(EqualizerCustomChart v, EQParameters parameters) {}

        @Override
        public void onChanged(EqualizerCustomChart v, EQParameters parameters, boolean changed) {}

        @Override
        public void onStopTrackingTouch(EqualizerCustomChart v, EQParameters parameters) {}
    };
    public EqualizerCustomChart(Context context) {
        this(context, null);
    }

    public EqualizerCustomChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqualizerCustomChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //读取XML配置信息初始化
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomView, defStyleAttr, 0);
        int coordinateColor, curveColor;
        try {
            coordinateColor = ta.getColor(R.styleable.CustomView_coordinateColor, 0xff707070);
            curveColor = ta.getColor(R.styleable.CustomView_eqCurveColor, 0xff00dcff);
        } finally {
            ta.recycle();
        }

        //初始化坐标系和曲线画笔，及画笔基本属性配置
        mCoordinatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCoordinatePaint.setStyle(Paint.Style.STROKE);
        mCoordinatePaint.setColor(coordinateColor);

        //文本展示画笔
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(30);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
        // 让坐标系垂直水平居中
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The bottom margin is one text line, which holds the frequency labels. The top margin is
        // half of that.
        mCoordinateBottom = fm.bottom - fm.top + fm.leading;
        mCoordinateTop = mCoordinateBottom /2;
        // The left margin holds the gain labels plus 20 pixels. The right margin is half the width
        // of "15K", which leaves room for the rightmost label centred on the right border.
        mCoordinateStart = mTextPaint.measureText("+7")+20;
        mCoordinateEnd = mTextPaint.measureText("15K")/2;

        // 曲线画笔
        mCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurvePaint.setStyle(Paint.Style.STROKE);
        mCurvePaint.setStrokeWidth(10);
        mCurvePaint.setColor(curveColor);

        // 默认创建10个频段参数
        for (int i = 0; i < 10; i++) {
            // Default bands have gain 0, so the first drawing is a flat line at mid height.
            mEQParametersList.add(new EQParameters(i,EQParameters.mFrequencyValue[i], 1.2,0,false));
        }
        // mMax is the number of decades between the first and last band. For bands from 60 to
        // 15000 it is log10(250) ≈ 2.398, and a band at 1000 Hz with a plot 600 pixels wide sits
        // 600 * 1.2218 / 2.398 ≈ 306 pixels from the left border.
        mMax = Math.log10(mEQParametersList.get(mEQParametersList.size()-1).mFrequency) - Math.log10(mEQParametersList.get(0).mFrequency);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //测量并设置最新宽度和高度
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 因为X轴文字下面有一定的空间余量，所以这里X轴文字需要纵向偏移
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Adding half of (descent + ascent) puts the middle of the glyphs at mHeight -
        // mCoordinateBottom / 2, the centre of the label strip below the plot.
        mXAxisText = mHeight - mCoordinateBottom / 2 + Math.abs((fm.descent + fm.ascent) / 2);

        // This relies on mWidth and mHeight from onMeasure, so it gives the pixel width and height
        // that the band positions and gains are scaled against.
        mXAxisMax = mWidth - mCoordinateStart - mCoordinateEnd;
        mYAxisMax = mHeight - mCoordinateTop - mCoordinateBottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 渲染边框四周
        mCoordinatePaint.setStrokeWidth(2);
        canvas.drawLine(mCoordinateStart, mCoordinateTop, mCoordinateStart, mHeight - mCoordinateBottom, mCoordinatePaint);
        canvas.drawLine(mCoordinateStart + mXAxisMax, mCoordinateTop, mCoordinateStart + mXAxisMax, mHeight - mCoordinateBottom, mCoordinatePaint);
        canvas.drawLine(mCoordinateStart, mCoordinateTop, mCoordinateStart + mXAxisMax, mCoordinateTop, mCoordinatePaint);
        canvas.drawLine(mCoordinateStart, mHeight - mCoordinateBottom, mCoordinateStart + mXAxisMax, mHeight - mCoordinateBottom, mCoordinatePaint);
        
        // 渲染Y轴水平分隔线（纵向7等分）
        mCoordinatePaint.setStrokeWidth(1);
        // Seven equal bands over a 14-unit gain range make each division 2 units, so the six
        // interior lines sit at +5, +3, +1, -1, -3 and -5.
        float diff = (mHeight - mCoordinateTop - mCoordinateBottom) / 7;
        for (int i = 1; i < 7; i++) {
            canvas.drawLine(mCoordinateStart, mCoordinateTop + i * diff, mCoordinateStart + mXAxisMax, mCoordinateTop +i * diff, mCoordinatePaint);
        }
        // 渲染Y轴文字
        canvas.drawText("+7",mTextPaint.measureText("+7")/2,mHeight-mXAxisText + mCoordinateTop,mTextPaint);
        canvas.drawText("0",mTextPaint.measureText("+7")/2,mHeight/2,mTextPaint);
        // Raising the baseline by half the label strip puts the middle of the "-7" glyphs on the
        // bottom border.
        canvas.drawText("-7",mTextPaint.measureText("-7")/2,mXAxisText - mCoordinateBottom /2,mTextPaint);
        
        // 渲染X轴文字(60,100…)
        for (int i = 0; i < mFrequencyValue.length; i++) {
            // Labels are placed relative to 60 but scaled by the band list's span, so they line up
            // with the bands only when the list also runs from 60 to 15000.
            float offset = (float) (mCoordinateStart + (mXAxisMax/ mMax) * (Math.log10(mFrequencyValue[i]) - Math.log10(mFrequencyValue[0])));
            canvas.drawText(mFrequencyText[i], offset, mXAxisText, mTextPaint);
        }

        //渲染垂线
        for (int i:mFrequencyScaleValue) {
            float offset =(float) (mCoordinateStart + (mXAxisMax/ mMax) * (Math.log10(i) - Math.log10(mFrequencyScaleValue[0])));
            canvas.drawLine(offset, mCoordinateTop,offset, mHeight - mCoordinateBottom, mCoordinatePaint);
        }

        // 参考贝塞尔曲线计算原理拟合曲线
        for (int i = 0; i < mEQParametersList.size(); i++) {
            EQParameters parameters = mEQParametersList.get(i);
            float startY,startX,controlX,controlY,endX,endY;
            startX = (float) (mCoordinateStart + (mXAxisMax/ mMax)*(Math.log10(mEQParametersList.get(i).mFrequency)-Math.log10(mEQParametersList.get(0).mFrequency)));
            if (i < mEQParametersList.size() -1) {
                // Gain 7 maps to the top border, gain -7 to mHeight - mCoordinateBottom, and gain
                // 0 to the middle.
                startY = (float) ((mCoordinateTop + mYAxisMax *(7-parameters.mGain)/14));
                endX = (float) ((mCoordinateStart + (mXAxisMax/ mMax)*(Math.log10(mEQParametersList.get(i+1).mFrequency)-Math.log10(mEQParametersList.get(0).mFrequency))));
                endY = (float) ((mCoordinateTop + mYAxisMax *(7-mEQParametersList.get(i+1).mGain)/14));

                // Both control points sit at the midpoint x, one at the start's height and one at
                // the end's. The curve therefore leaves and reaches each band point level, giving
                // an S-shaped step between neighbours. The last band only ends a segment.
                controlX = (endX + startX)/2;
                controlY = startY;

                Path path = new Path();
                path.moveTo(startX, startY);
                path.cubicTo(controlX, controlY, controlX,endY,endX,endY);
                canvas.drawPath(path, mCurvePaint);
            }
        }
    }

    public interface OnChangeListener {
        void onStartTrackingTouch(EqualizerCustomChart v, EQParameters parameters);
        void onChanged(EqualizerCustomChart v, EQParameters parameters, boolean isModify);
        void onStopTrackingTouch(EqualizerCustomChart v, EQParameters parameters);
    }

    public EQParameters getCurrentEQParameters(){
        return mCurrentEQParameters;
    }

    public void setOnChangeListener(OnChangeListener listener){
        this.mListener = listener;
    }

    /**
     * This returns the live list, not a copy.
     */
    public List<EQParameters> getEQParametersList(){
        return this.mEQParametersList;
    }

    /**
     * The list is stored as given. An empty list throws IndexOutOfBoundsException when mMax is
     * computed.
     */
    public void setEQParametersList(List<EQParameters> mEQParametersList){
        this.mEQParametersList = mEQParametersList;
        this.mMax = Math.log10(mEQParametersList.get(mEQParametersList.size()-1).mFrequency) - Math.log10(mEQParametersList.get(0).mFrequency);
        invalidate();
    }

    /**
     * 依据X值，找到展示区域内最近的点
     */
    private void checkX(float x){
        // Starting at the view width means a band more than that far away is never chosen. With
        // the strict comparison, a tie keeps the earlier band.
        double minDistance = mWidth;
        for (int i = 0; i < mEQParametersList.size(); i++) {
            EQParameters parameters = mEQParametersList.get(i);
            double distance = Math.abs(mCoordinateStart + (mXAxisMax/mMax)*(Math.log10(parameters.mFrequency)-Math.log10(mEQParametersList.get(0).mFrequency))-x);
            if (distance < minDistance) {
                mCurrentEQParameters = parameters;
                minDistance = distance;
            }
        }
    }

    /**
     * 纵向滑动修改到频段上的值
     */
    private void checkY(float y){
        if (mCurrentEQParameters != null) {
            if (y <= mCoordinateTop) {
                mCurrentEQParameters.mGain = 7;
            } else if (y >= mHeight - mCoordinateBottom) {
                mCurrentEQParameters.mGain = -7;
            } else {
                // This inverts the gain-to-y mapping: a touch a quarter of the way down the plot
                // gives 7 - 3.5 = 3.5. Gain is not rounded.
                mCurrentEQParameters.mGain = 7 -(y - mCoordinateTop)*14f/mYAxisMax;
            }
            // isModify is always true from the chart. onChanged fires on every move, even if the
            // gain ends up the same.
            mListener.onChanged(EqualizerCustomChart.this,mCurrentEQParameters,true);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (isEnabled()) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Stop is reported only after a start, and the selection is cleared after the
                    // listener has seen it.
                    if (mDown) {
                        mDown = false;
                        this.mListener.onStopTrackingTouch(EqualizerCustomChart.this,mCurrentEQParameters);
                        mCurrentEQParameters = null;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    mDown = true;
                    // A down only picks the band. Gain changes begin with the first move.
                    checkX(x);//设置当前曲线的点
                    this.mListener.onStartTrackingTouch(EqualizerCustomChart.this,mCurrentEQParameters);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDown){
                        checkY(y);
                    } else {
                        mDown = true;
                        checkX(x);
                        this.mListener.onStartTrackingTouch(EqualizerCustomChart.this,mCurrentEQParameters);
                    }
                    break;
            }
        }
        // Returning true regardless of state keeps the whole gesture in this view.
        return true;
    }
}
