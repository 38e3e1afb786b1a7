package com.valnera.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose horizontal scrolling can be switched off, e.g. while a slider in the
 * list is held.
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {
	private boolean mCanHorizontalScroll = true;

	public ScrollLinearLayoutManager(Context context) {
		super(context);
	}

	public void setCanHorizontalScroll(boolean canHorizontalScroll) {
		mCanHorizontalScroll = canHorizontalScroll;
	}

	@Override
	public boolean canScrollHorizontally() {
		return mCanHorizontalScroll && super.canScrollHorizontally();
	}
}
