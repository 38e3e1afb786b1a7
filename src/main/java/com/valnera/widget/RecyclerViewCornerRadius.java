package com.valnera.widget;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Clips a RecyclerView, items included, to a rectangle with rounded corners.
 */
public class RecyclerViewCornerRadius extends RecyclerView.ItemDecoration {
	private final RecyclerView mRecyclerView;
	private final Path mPath = new Path();
	private final RectF mRectF = new RectF();
	private int mRadius;

	public RecyclerViewCornerRadius(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
	}

	public void setCornerRadius(int radius) {
		mRadius = radius;
		mRecyclerView.invalidate();
	}

	/**
	 * Runs before the items are drawn, so the clip covers them too.
	 */
	@Override
	public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		mRectF.set(0, 0, parent.getWidth(), parent.getHeight());
		mPath.reset();
		mPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CW);
		c.clipPath(mPath);
	}
}
