/*
 * A rotary knob view that paints a square background bitmap, a 240-degree track arc with a blurred
 * shadow, a glowing progress arc and a pointer bitmap rotated to match. mAngle (0 to 240) and
 * mProgress (0 to mMax) are kept in step. Size changes, setProgress and setMax derive the angle
 * from the progress. Dragging derives the progress from the angle. On each MOVE, repairXY turns
 * the previous and current touch points into angles about the centre, and checkDirection's cross
 * product must agree with the sign of the change before the knob moves. The listener gets start,
 * stop and change callbacks, with fromUser true only for drags.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnera.app.dsp.R;

public class RotateButton extends View {

	private final Bitmap mRotateButton;
	private Bitmap mRotatePoint;

	// 属性
	private float mAngle = 0;	// 指针当前角度
	private int mMax;			// 最大值
	private int mProgress;		// 当前进度
	/**
	 * True from a touch start until UP or CANCEL; a MOVE that arrives while it is false starts
	 * tracking instead of turning the knob.
	 */
	private boolean mDown = false;
	private float mScale;
	/**
	 * Previous touch point in view coordinates; repairXY measures each move against it, then
	 * replaces it, and UP/CANCEL reset it to 0.
	 */
	private float mLastX = 0;
	private float mLastY = 0;
	/**
	 * Edge of the square chosen in onMeasure; drawing, stroke widths and the thumb size all scale
	 * from it.
	 */
	private int mSide;
	private int mThumbSize;

	// 画笔
	private Paint mBarPaint;
	private Paint mShadowPaint;
	private Paint mProgressPaint;
	private Paint mProgressShadowPaint;

	public RotateButton(Context context) {
		this(context, null);
	}

	public RotateButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RotateButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// 获得XML文件中的各个参数
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CustomView, defStyleAttr, 0);
		try {
			// 最大值、当前进度和图片资源
			mMax = array.getInt(R.styleable.CustomView_max, 100);
			mProgress = array.getInt(R.styleable.CustomView_progress, 50);
			int resId = array.getResourceId(R.styleable.CustomView_src, R.drawable.volume_rotate_button);
			mRotateButton = BitmapFactory.decodeResource(getResources(), resId);
			resId = array.getResourceId(R.styleable.CustomView_pointSrc, R.drawable.volume_rotate_point);
			mRotatePoint = BitmapFactory.decodeResource(getResources(), resId);
		} finally {
			array.recycle();
		}

		// 颜色，样式初始化
		mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBarPaint.setStrokeCap(Paint.Cap.ROUND);
		mBarPaint.setStyle(Paint.Style.STROKE);

		mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mShadowPaint.setStrokeCap(Paint.Cap.ROUND);
		mShadowPaint.setStyle(Paint.Style.STROKE);

		mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setStyle(Paint.Style.STROKE);

		mProgressShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressShadowPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressShadowPaint.setStyle(Paint.Style.STROKE);
	}


	/**
	 * 1.确定宽度，以最短宽度为准
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The view is forced square on the smaller offered size, e.g. 400x600 gives 400x400.
		int minSide = Math.min(width, height);
		mSide = minSide;
		setMeasuredDimension(minSide, minSide);
	}


	/**
	 * 2.onSizeChanged 确定轨迹宽度和初始角度
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For a 400 px side mThumbSize is 20, which sets the arc inset and the stroke widths in
		// onDraw.
		mThumbSize = mSide / 20;

		// With the default max 100 and progress 50 the pointer starts at 50 * 240 / 100 = 120
		// degrees.
		mAngle = mProgress * 240f / mMax;
	}


	/**
	 * 3.绘制，分别绘制阴影，光，指针
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centred square of side mSide; both the background and the pointer bitmaps are scaled
		// into it.
		Rect dst = new Rect((getWidth()-mSide)/2,
				(getHeight()-mSide)/2,
				(getWidth()+mSide)/2,
				(getHeight()+mSide)/2);
		Paint paint = new Paint();
		if(mRotateButton!=null) {
			Rect src = new Rect(0,0,mRotateButton.getWidth(),mRotateButton.getHeight());
			canvas.drawBitmap(mRotateButton, src, dst, paint);
		}
		// 圆弧轨迹，四周向内留出20的边距
		RectF oval = new RectF((getWidth()-mSide+mThumbSize)/2.0f+20, (getHeight()-mSide+mThumbSize)/2.0f+20,
				(getWidth()+mSide-mThumbSize)/2.0f-20, (getHeight()+mSide-mThumbSize)/2.0f-20);
		// The oval is inset by half the thumb size plus 20 on each side; in a 400 px square with
		// mThumbSize 20 it spans 30 to 370.
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setColor(Color.parseColor("#80000000"));
		mBarPaint.setStrokeWidth(mSide / 20);
		// drawArc starts at 150 degrees clockwise from 3 o'clock and sweeps 240, ending at 30, so
		// the 120-degree gap is centred on straight down.
		canvas.drawArc(oval, 150, 240, false, mBarPaint);

		mShadowPaint.setColor(Color.parseColor("#FF212027"));
		// Strokes shrink with mThumbSize; with mThumbSize 20 the shadow is 10 wide and both
		// progress strokes are 0 wide.
		mShadowPaint.setStrokeWidth(mThumbSize - 10);
		mShadowPaint.setShadowLayer(5, 0, -1, Color.parseColor("#B3000000"));
		mShadowPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
		canvas.drawArc(oval, 150, 240, false, mShadowPaint);

		//绘制进度数值
		mProgressPaint.setColor(Color.parseColor("#FF00DCFF"));
		mProgressPaint.setStrokeWidth(mThumbSize - 20);
		// Shares the track's start angle, so at mAngle 240 the progress covers the whole track.
		canvas.drawArc(oval, 150, mAngle, false, mProgressPaint);

		mProgressShadowPaint.setColor(Color.parseColor("#B300DCFF"));
		mProgressShadowPaint.setStrokeWidth(mThumbSize - 20);
		mProgressShadowPaint.setShadowLayer(20, 0, -1, Color.parseColor("#B300DCFF"));
		mProgressShadowPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));
		//绘制进度阴影数值
		canvas.drawArc(oval, 150, mAngle, false, mProgressShadowPaint);

		// 绘制旋转后的指针
		if(mRotateButton!=null) {
			// Rotates about the view centre so the pointer image turns with the progress arc; 60
			// is added to mAngle for every frame. The rotation is undone after the pointer.
			canvas.save();
			// The rotation runs from 60 at progress 0 to 300 at max; 60 is also how far the arc
			// start (150) lies clockwise past straight down (90).
			canvas.rotate(60+mAngle, getWidth()/2.0f, getHeight()/2.0f);
			Rect src1 = new Rect(0,0,mRotatePoint.getWidth(),mRotatePoint.getHeight());
			canvas.drawBitmap(mRotatePoint, src1, dst, paint);
			canvas.restore();
		}
	}

	// 根据坐标计算角度
	private float calculateAngle(float x, float y) {
		// 坐标以屏幕左上角为基准，这里换算成以控件中心为原点，
		// 从正下方开始顺时针计算，结果为0-360度
		x = x - getWidth() / 2f;
		y = y - getHeight() / 2f;
		// 左半边反正切为负值，乘以-1；右半边用360减去反正切值
		double angleT = Math.atan2(x, y) / Math.PI * 180;
		float angle;
		// atan2(x, y) is measured from the downward axis toward +x: a point right of centre gives
		// angleT 90 and so 270, left gives -90 and so 90, straight up gives 180, and straight down
		// gives 360.
		if (x < 0) {
			angle = (float) angleT * (-1);
		} else {
			angle = (float) (360 - angleT);
		}
		return angle;
	}

	public boolean checkDirection(float x, float y){
		// a = l1(x) * l2(y) - l1(y) * l2(x) > 0 表示向量l2在l1的顺时针方向， a < 0代表逆时针方向
		x = x - getWidth() / 2f;
		y = y - getHeight() / 2f;
		float cX = mLastX - getWidth() / 2f;
		float cY = mLastY -getHeight() / 2f;
		// Example: last point left of centre (-10, 0), new point above (0, -10): a = -10 * -10 - 0
		// * 0 = 100 > 0, i.e. clockwise on screen, where calculateAngle rises from 90 to 180.
		float a = cX * y - cY * x;
		return a > 0;
	}


	/**
	 * 根据触摸坐标更新角度和进度
	 * @param x
	 * @param y
	 */
	private void repairXY(float x, float y) {
		float angleNow = calculateAngle(x, y);
		float angleOld = calculateAngle(mLastX, mLastY);
		// A step across straight down makes this jump by about 360 with the sign opposite to
		// checkDirection, so neither branch below runs and that step leaves the angle unchanged.
		float deltaAngle = angleNow - angleOld;

		boolean direction = checkDirection(x, y);
		// The knob moves only when the angle change and the cross-product direction agree, and it
		// is clamped to 0 to 240.
		if (direction && deltaAngle > 0) {
			angleOld = mAngle + deltaAngle;
			if (angleOld >= 240) {
				mAngle = 240;
				mProgress = mMax;
			} else {
				mAngle = angleOld;
				// The int cast truncates, e.g. max 100 with mAngle 119.9 gives progress 49.
				mProgress = (int) (mMax * mAngle / 240);
			}

			// Called after every accepted step, even if the integer progress did not change.
			mListener.onChanged(this, true);
		}
		else if (!direction && deltaAngle < 0){
			angleOld = mAngle + deltaAngle;
			if (angleOld <= 0) {
				mAngle = 0;
				mProgress = 0;
			} else {
				mAngle = angleOld;
				mProgress = (int) (mMax * mAngle / 240);
			}

			mListener.onChanged(this, true);
		}
		// The last point is updated even for a rejected step, so the next delta is measured from
		// here.
		mLastX = x;
		mLastY = y;
		invalidate();
	}


	/**
	 * 4.事件响应
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		// A disabled knob still reports the touch as handled.
		if (isEnabled() == false) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = x;
				mLastY = y;
				mDown = true;

				mListener.onStartTrackingTouch(this);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDown = false;

				mListener.onStopTrackingTouch(this);

				// Cleared so that no earlier gesture's point survives; the next DOWN or first MOVE
				// sets a new one.
				mLastX = 0;
				mLastY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// A MOVE with no prior DOWN only starts tracking and records the point; the knob
				// turns from the next MOVE on.
				if (!mDown) {
					mDown = true;

					mListener.onStartTrackingTouch(this);

					mLastX = x;
					mLastY = y;
				} else {
					// 修复的参数为当前坐标点的坐标
					repairXY(x, y);
				}
				break;
			default:
				break;
		}
		return true;
	}


	/**
	 * The no-op default lets callbacks run before any listener is set.
	 */
	private OnChangeListener mListener = new OnChangeListener() {
		@Override
		public void onStopTrackingTouch(RotateButton seekBar) {

		}

		@Override
		public void onStartTrackingTouch(RotateButton seekBar) {

		}

		@Override
		public void onChanged(RotateButton seekBar, boolean fromUser) {

		}
	};

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	public interface OnChangeListener {
		void onStartTrackingTouch(RotateButton seekBar);

		void onStopTrackingTouch(RotateButton seekBar);

		void onChanged(RotateButton seekBar, boolean fromUser);
	}

	/**
	 * 获取进度条进度
	 * @return mProgress
	 */
	public int getProgress() {
		return mProgress;
	}

	/**
	 * Set进度条进度
	 * @param progress
	 */
	public void setProgress(int progress) {
		// No clamping to 0 to mMax is done here; an equal value returns early without a callback.
		if (mProgress == progress) {
			return;
		}
		mProgress = progress;
		mAngle = mProgress * 240f / mMax;
		invalidate();
		mListener.onChanged(this, false);
	}

	/**
	 * Set进度条最大进度
	 * @param max
	 */
	public void setMax(int max) {
		if (mMax == max) {
			return;
		}
		mMax = max;
		// When the new max falls below the progress, the progress drops to max and the pointer
		// goes to the end of the sweep; otherwise the pointer moves to the progress's new fraction.
		if (mProgress > mMax) {
			mProgress = mMax;
			mAngle = 240;
		} else {
			mAngle = mProgress * 240f / mMax;
		}
		invalidate();
		mListener.onChanged(this, false);
	}
}
