/*
 * Loading spinner made of mCount rounded bars arranged around the centre of a 2*mRadius square.
 * Each bar is drawn one angular step further counter-clockwise and fainter than the last. Every
 * frame shifts the starting angle by one step, so the fading trail appears to turn. start()
 * schedules the first redraw, and onDraw reschedules itself every 100 ms while run is true. stop()
 * only clears the flag, so the loop ends after the next frame.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valnera.app.dsp.R;

/**
 * 自定义加载中控件
 */
public class ProgressView extends View {
	/**
	 * Half the view's side length and the centre of rotation.
	 */
	private int mRadius;
	private int mCount;
	private int mColor;
	private float mDegrees;
	private Paint mPaint;
	private RectF rectF;
	/**
	 * Current frame index, from 0 to mCount-1.
	 */
	private int tCount=0;
	private boolean run=false;

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressView);
		try {
			mRadius = a.getDimensionPixelOffset(R.styleable.ProgressView_pointRadius, 60);
			mCount = a.getInteger(R.styleable.ProgressView_pointCount, 8);
			mColor = a.getColor(R.styleable.ProgressView_pointColor, 0xff00dcff);
		} finally {
			a.recycle();
		}
		// Angle between bars; 8 bars give 45°.
		mDegrees = 360f / mCount;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(mColor);
		// 矩形水平居中，位于布局顶部
		rectF = new RectF(mRadius - 5, 15, mRadius + 5, 40);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(mRadius * 2, mRadius * 2);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rotates about the centre to this frame's start angle. With 8 bars and tCount 2, that is
		// 90 - 135 = -45°.
		canvas.rotate(tCount*mDegrees-135, mRadius, mRadius);
		for (int i = 0; i < mCount; i++) {
			// Alpha drops 20 per bar: 255, 235 … 115 for 8 bars.
			mPaint.setAlpha(255 - i * 20);// 渐变透明度
			canvas.drawRoundRect(rectF, 10, 10, mPaint);// 绘制圆角矩形
			canvas.rotate(-mDegrees, mRadius, mRadius);// 画完一个之后将绘图逆时针旋转角度值
		}
		tCount++;
		// Wraps the frame index so the start angle cycles through a full turn.
		if (tCount==mCount)
			tCount=0;
		if (run)
			postInvalidateDelayed(100);//开始循环
	}
	public void start(){
		// Guards against stacking a second delayed redraw when already running.
		if (run==false){
			postInvalidateDelayed(100);
			run=true;
		}
	}
	public void stop(){
		run=false;
	}
}
