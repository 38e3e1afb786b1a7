/*
 * Two-axis touch pad: dragging a thumb sets an integer x step from 0 to mWidthMax and a y step
 * from 0 to mHeightMax, with y counting up from the bottom. onSizeChanged derives pixels per step
 * from the view size minus the thumb and places the thumb from the stored steps. Touches go
 * through checkXY, which clamps the point and converts pixels back to steps. The setters convert
 * steps to pixels. A listener hears drag start, each change and drag end; the default one ignores
 * every call.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnera.app.dsp.R;

/**
 * 二维拖动控制板
 */
public class RangeView extends View {
	/**
	 * Starts at 7, the middle of the default maximum of 14.
	 */
	private int mWidthProgress = 7;
	private int mHeightProgress = 7;
	private int mWidthMax;
	private int mHeightMax;
	private int mThumbSize;
	private Paint mPaint;
	/**
	 * Thumb centre in view pixels; it follows the finger exactly rather than snapping to steps.
	 */
	private final PointF mThumbPointF;
	/**
	 * Pixels per step, valid only after onSizeChanged has run.
	 */
	private float mWidthScale;
	private float mHeightScale;
	private Bitmap mThumbBitmap = null;
	/**
	 * True while a drag is being tracked, so start and stop callbacks are reported in pairs.
	 */
	private boolean mDown = false;

	private OnChangeListener mListener = new OnChangeListener() {
		@Override
		public void onStopTrackingTouch(RangeView rangeView) {}
		@Override
		public void onStartTrackingTouch(RangeView rangeView) {}
		@Override
		public void onChanged(RangeView rangeView, boolean hasTouch) {}
	};

	public RangeView(Context context) {
		this(context, null);
	}

	public RangeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RangeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
		try {
			mWidthMax = a.getInt(R.styleable.CustomView_widthMax, 14);
			mHeightMax = a.getInt(R.styleable.CustomView_heightMax, 14);
			// Defaults to R.drawable.point. If decoding yields null, the size comes from the
			// thumbSize attribute and a drawn circle replaces the bitmap.
			int resId = a.getResourceId(R.styleable.CustomView_viewThumb, R.drawable.point);
			mThumbBitmap = BitmapFactory.decodeResource(getResources(), resId);
			if (mThumbBitmap != null)
				mThumbSize = mThumbBitmap.getHeight();
			else
				mThumbSize = a.getInt(R.styleable.CustomView_thumbSize, 35);

		} finally {
			a.recycle();
		}

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(0xffffffff);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(5);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mThumbPointF = new PointF();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: width 300, thumb 35, max 14 gives 265 / 14 ≈ 18.93 px per step.
		mWidthScale = (getWidth() - mThumbSize) / (float) mWidthMax;
		mHeightScale = (getHeight() - mThumbSize) / (float) mHeightMax;
		// With those numbers and step 7, x = 17.5 + 132.5 = 150, the centre.
		mThumbPointF.x = mThumbSize / 2.0F + mWidthScale * mWidthProgress;
		// Y is inverted, so step 0 sits at the bottom edge minus half the thumb.
		mThumbPointF.y = (getHeight() - mThumbSize / 2.0F - mHeightScale * mHeightProgress);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// These two lines form a crosshair through the view centre.
		canvas.drawLine(0.0F, getHeight() / 2F,
				getWidth(), getHeight() / 2F, mPaint);
		canvas.drawLine(getWidth() / 2F, 0.0F,
				getWidth() / 2F, getHeight(), mPaint);
		// Without a bitmap, draws a cyan circle with a glow, then a white outline using the stroke
		// paint.
		if (mThumbBitmap == null) {
			Paint p = new Paint();
			p.setColor(Color.parseColor("#00dcff"));
			p.setShadowLayer(20, 0, 0, Color.parseColor("#8000dcff"));
			p.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
			canvas.drawCircle(mThumbPointF.x, mThumbPointF.y, mThumbSize / 2F, p);
			canvas.drawCircle(mThumbPointF.x, mThumbPointF.y, mThumbSize / 2F, mPaint);
		} else {
			Rect src = new Rect(0, 0, mThumbBitmap.getWidth(), mThumbBitmap.getHeight());
			// Centres the bitmap on the thumb point; the halves use integer division.
			RectF dst = new RectF(mThumbPointF.x - mThumbBitmap.getWidth() / 2,
					mThumbPointF.y - mThumbBitmap.getHeight() / 2,
					mThumbPointF.x + mThumbBitmap.getWidth() / 2,
					mThumbPointF.y + mThumbBitmap.getHeight() / 2);
			canvas.drawBitmap(mThumbBitmap, src, dst, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			float eventX = event.getX();
			float eventY = event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press jumps the thumb to the finger and starts tracking, but does not call
					// onChanged.
					checkXY(eventX, eventY);
					mDown = true;
					mListener.onStartTrackingTouch(this);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					checkXY(eventX, eventY);
					// A move arriving without a tracked press starts tracking instead of reporting
					// a change.
					if (mDown) {
						mListener.onChanged(this, true);
					} else {
						mDown = true;
						mListener.onStartTrackingTouch(this);
					}
					invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Stop is reported only if tracking began, so stray up or cancel events stay
					// silent.
					if (mDown) {
						mDown = false;
						mListener.onStopTrackingTouch(this);
					}
					break;
			}
			// While enabled, every event is consumed.
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void checkXY(float eventX, float eventY) {
		// Touches within half a thumb of an edge clamp to that edge and its end step.
		if (eventX < mThumbSize / 2.0F) {
			mThumbPointF.x = mThumbSize / 2.0F;
			mWidthProgress = 0;
		} else if (eventX > getWidth() - mThumbSize / 2.0F) {
			mThumbPointF.x = (getWidth() - mThumbSize / 2.0F);
			mWidthProgress = mWidthMax;
		} else {
			mThumbPointF.x = eventX;
			// Truncates toward zero. Touching x = 100 with thumb 35 and 18.93 px per step gives
			// 82.5 / 18.93 ≈ 4.36, so step 4.
			mWidthProgress = (int) ((eventX - mThumbSize / 2.0F) / mWidthScale);
		}
		// Top clamps to mHeightMax and bottom clamps to 0, the reverse of screen y.
		if (eventY < mThumbSize / 2.0F) {
			mThumbPointF.y = mThumbSize / 2.0F;
			mHeightProgress = mHeightMax;
		} else if (eventY > getHeight() - mThumbSize / 2.0F) {
			mThumbPointF.y = (getHeight() - mThumbSize / 2.0F);
			mHeightProgress = 0;
		} else {
			mThumbPointF.y = eventY;
			// Example: height 300 and touch y = 100 give (300 - 100 - 17.5) / 18.93 ≈ 9.64, so
			// step 9.
			mHeightProgress =
					(int) ((getHeight() - eventY - mThumbSize / 2.0F) / mHeightScale);
		}
	}

	/**
	 * No range check is made, so callers pass 0 to mWidthMax. Calling before layout is harmless,
	 * because onSizeChanged recomputes the point from the stored step. The listener gets hasTouch
	 * false.
	 */
	public void setWidthProgress(int widthProgress) {
		if (mWidthProgress != widthProgress) {
			mWidthProgress = widthProgress;
			mThumbPointF.x = (mThumbSize / 2 + mWidthScale * mWidthProgress);
			invalidate();
			mListener.onChanged(this, false);
		}
	}

	public int getWidthProgress() {
		return mWidthProgress;
	}

	public int getWidthMax() {
		return mWidthMax;
	}

	/**
	 * Clamps the stored step and redraws, but mWidthScale and the thumb point keep their old
	 * values until the next onSizeChanged. No listener call is made.
	 */
	public void setWidthMax(int widthMax) {
		if (mWidthMax != widthMax) {
			mWidthMax = widthMax;
			if (mWidthProgress > mWidthMax) mWidthProgress = mWidthMax;
			invalidate();
		}
	}

	public void setHeightProgress(int heightProgress) {
		if (mHeightProgress != heightProgress) {
			mHeightProgress = heightProgress;
			mThumbPointF.y = getHeight() - mThumbSize / 2 - mHeightScale * mHeightProgress;
			invalidate();
			mListener.onChanged(this, false);
		}
	}

	public int getHeightProgress() {
		return mHeightProgress;
	}

	public int getHeightMax() {
		return mHeightMax;
	}

	public void setHeightMax(int heightMax) {
		if (mHeightMax != heightMax) {
			mHeightMax = heightMax;
			if (mHeightProgress > mHeightMax) mHeightProgress = mHeightMax;
			invalidate();
		}
	}

	/**
	 * Updates both axes and notifies once, even when only one axis changed.
	 */
	public void setProgress(int widthProgress, int heightProgress) {
		if (mWidthProgress != widthProgress || mHeightProgress != heightProgress) {
			mWidthProgress = widthProgress;
			mThumbPointF.x = (mThumbSize / 2 + mWidthScale * mWidthProgress);
			mHeightProgress = heightProgress;
			mThumbPointF.y = (getHeight() - mThumbSize / 2 - mHeightScale * mHeightProgress);
			invalidate();
			mListener.onChanged(this, false);
		}
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		mListener = onChangeListener;
	}

	/**
	 * hasTouch is true for changes from drags and false for changes from the setters.
	 */
	public interface OnChangeListener {
		void onStartTrackingTouch(RangeView rangeView);

		void onChanged(RangeView rangeView, boolean hasTouch);

		void onStopTrackingTouch(RangeView rangeView);
	}
}
