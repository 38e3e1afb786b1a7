/*
 * A vertical slider that draws a track bitmap, a progress bitmap clipped to the part below the
 * thumb, and a thumb bitmap, all scaled by the ratio of view height to track bitmap height. The
 * thumb centre mThumbPointF.y maps progress linearly over mBarTrack, with max at the top and 0 at
 * the bottom. Touches count only inside a column as wide as the scaled thumb, centred in the view.
 * Drags move the thumb to the finger and recompute mProgress in repairY, then notify the listener
 * with fromUser true. setProgress and setMax notify it with fromUser false.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnera.app.dsp.R;

/** 竖向SeekBar
 */
public class VerticalSeekBar extends View {

	private Bitmap mBackgroundBitmap = null;
	private Bitmap mProgressBitmap = null;
	private Bitmap mThumpBitmap = null;
	private float mScale=1;
	private float mScaleWidth=1;
	/**
	 * Thumb height after scaling; half of it is the margin that keeps the thumb centre inside the
	 * view.
	 */
	private float mScaleThumpHeight =1;

	private final Paint mPaint;
	private final Paint mThumbPaint;
	private int mMax;
	private int mProgress;
	private OnChangeListener mListener=new OnChangeListener() {
		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {
		}
		
		@Override
		public void onChanged(VerticalSeekBar seekBar, boolean fromUser) {
		}
	};
	private final PointF mThumbPointF;
	/**
	 * Distance the thumb centre can travel: view height minus the scaled thumb height.
	 */
	private float mBarTrack;
	private boolean mDown=false;

	/**
	 * 代码中直接创建控件时使用
	 * @param context
	 */
	public VerticalSeekBar(Context context) {
		this(context, null);
	}

	/**
	 * 在XML中使用且没有指定style时调用
	 * @param context
	 * @param attrs
	 */
	public VerticalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 构造方法与前2种方法统一的入口，
	 * defStyle为控件style对应的主题属性
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		//载入属性文件
		//其中R.styleable.CustomView是自定义属性的集合
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CustomView, defStyle, 0);
		try {
			// 最大值、当前进度和各图片资源
			mMax = array.getInt(R.styleable.CustomView_max, 14);
			mProgress = array.getInt(R.styleable.CustomView_progress, 14);
			int resId = array.getResourceId(R.styleable.CustomView_trackSrc,
					R.drawable.eq_bar_background);
			mBackgroundBitmap =
					BitmapFactory.decodeResource(getResources(), resId);
			resId = array.getResourceId(R.styleable.CustomView_progressSrc,
					R.drawable.eq_bar_progress);
			mProgressBitmap =
					BitmapFactory.decodeResource(getResources(), resId);

			resId = array.getResourceId(R.styleable.CustomView_thumbSrc,
					R.drawable.eq_bar_thumb);
			mThumpBitmap = BitmapFactory.decodeResource(getResources(), resId);

		} finally {
			//释放这个资源文件，这一步不能忽略
			array.recycle();
		}

		//获得画笔对象
		mPaint = new Paint();
		mThumbPaint = new Paint();
		mThumbPointF = new PointF();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a 600 px view and a 300 px track bitmap give scale 2, so a 40 px thumb becomes
		// 80 px tall and mBarTrack is 520.
		mScale = getHeight() * 1.0f / mBackgroundBitmap.getHeight();
		mScaleThumpHeight = mThumpBitmap.getHeight() * mScale;
		mScaleWidth = mThumpBitmap.getWidth() * mScale;
		mBarTrack = getHeight() - mScaleThumpHeight;
		// Continuing the example, progress 14 of 14 puts the centre at 40 and progress 7 at 260 +
		// 40 = 300.
		mThumbPointF.y = (mBarTrack * (mMax - mProgress)) / mMax + mScaleThumpHeight / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBackgroundBitmap != null) {
			//src是从原图中截取的区域，dst是绘制到画布上的位置
			Rect src = new Rect(0, 0, mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight());
			int backgroundWidth = (int) (mBackgroundBitmap.getWidth() * mScale);
			// The track keeps its scaled width, is centred horizontally and is stretched to the
			// full height.
			RectF dst = new RectF((getWidth() - backgroundWidth) / 2.0f, 0, (getWidth() + backgroundWidth) / 2.0f, getHeight());
			canvas.drawBitmap(mBackgroundBitmap, src, dst, mPaint);
		}
		if (mProgressBitmap != null) {
			canvas.save();
			//只显示指针以下的进度部分
			canvas.clipRect(new RectF(0, mThumbPointF.y, getWidth(), getHeight()));
			Rect  src = new Rect(0, 0, mProgressBitmap.getWidth(),mProgressBitmap.getHeight());
			int progressWidth = (int) (mProgressBitmap.getWidth() * mScale);
			RectF dst = new RectF((getWidth()-progressWidth) / 2.0f, 0, (getWidth()+progressWidth) / 2.0f ,getHeight());
			canvas.drawBitmap(mProgressBitmap, src, dst, mPaint);
			canvas.restore();//与save()成对出现
		}

		if (mThumpBitmap != null) {
			Rect src = new Rect(0, 0, mThumpBitmap.getWidth(), mThumpBitmap.getHeight());
			// The thumb is centred horizontally and vertically on mThumbPointF.y.
			RectF dst = new RectF((getWidth() - mScaleWidth) / 2, mThumbPointF.y - mScaleThumpHeight / 2,
					(getWidth() + mScaleWidth) / 2, mThumbPointF.y + mScaleThumpHeight / 2);
			canvas.drawBitmap(mThumpBitmap, src, dst, mThumbPaint);
			mProgressBitmap.getWidth();
		}
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Lets callers check whether a drag is in progress.
	 */
	public boolean getDown(){
		return mDown;
	}

	private void repairY(float y) {
		// Within half a thumb height of either edge the value snaps to max or 0 and the thumb
		// stops at that margin.
		if (y < mScaleThumpHeight / 2) {
			mProgress = mMax;
			mThumbPointF.y = mScaleThumpHeight / 2;
		} else if (y > getHeight() - mScaleThumpHeight / 2) {
			mProgress = 0;
			mThumbPointF.y = getHeight() - mScaleThumpHeight / 2;
		} else {
			// Progress here uses the full view height, truncated; e.g. height 600, max 14, y 300
			// gives 7, and the thumb follows the finger's y directly.
			mProgress = (int) ( (mMax * (getHeight() - y)) / getHeight());
			mThumbPointF.y = y;
		}
		invalidate();
		mListener.onChanged(this, true);
	}

	/**
	 * Example: a 100 px wide view with a 60 px scaled thumb accepts x from 20 to 80.
	 */
	public boolean checkX(float x) {
		return (x >= (getWidth() - mScaleWidth) / 2 && x <= (getWidth() + mScaleWidth) / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			float y = event.getY();
			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// DOWN only starts tracking; it does not change the value.
					if (checkX(event.getX())) {
						mDown = true;
	
						mListener.onStartTrackingTouch(this);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Outside the column an UP only ends the tracking, without a new value.
					if (checkX(event.getX())) {
						// An UP inside the column applies its y as the final value even if no DOWN
						// began tracking here.
						repairY(y);
						mDown = false;
	
						mListener.onStopTrackingTouch(this);
					} else if (mDown) {
						mDown = false;
						mListener.onStopTrackingTouch(this);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// The first in-column MOVE without a DOWN starts tracking and leaves the value
					// until the next MOVE.
					if (!mDown) {
						if (checkX(event.getX())) {
							mDown = true;
						
							mListener.onStartTrackingTouch(this);
						}
						break;
					}
					else {
						if (checkX(event.getX())) {
							repairY(y);
						} else {
							// Sliding out of the column ends tracking; later MOVEs must re-enter
							// it to restart.
							mDown = false;
								
							mListener.onStopTrackingTouch(this);
						}
					}
					break;
				default:
					break;
			}
			return true;
		}
		else{
			// When disabled, touches go to the default View handling.
			return super.onTouchEvent(event);
		}
	}

	public void setProgress(int progress) {
		// There is no clamping here; an equal value returns early without a callback.
		if (mProgress == progress) {
			return;
		}
		mProgress = progress;
		mThumbPointF.y = (mBarTrack * (mMax - mProgress)) / mMax + mScaleThumpHeight / 2;
		invalidate();
		mListener.onChanged(this, false);
	}
	
	public int getProgress() {
		return mProgress;
	}

	public void setMax(int max) {
		if (mMax == max) {
			return;
		}
		mMax = max;
		// Clamped so the progress never exceeds the new max; the thumb moves to its place on the
		// new scale.
		if (mProgress > mMax) {
			mProgress = mMax;
		}
		// Before the first onSizeChanged, mBarTrack is 0 and the thumb stays near the top;
		// onSizeChanged recomputes the position from mProgress.
		mThumbPointF.y = (mBarTrack * (mMax - mProgress)) / mMax + mScaleThumpHeight / 2;
		invalidate();
		mListener.onChanged(this, false);
	}

	public interface OnChangeListener {
		public void onStartTrackingTouch(VerticalSeekBar view);

		public void onStopTrackingTouch(VerticalSeekBar view);

		public void onChanged(VerticalSeekBar view, boolean fromUser);
	}
}
