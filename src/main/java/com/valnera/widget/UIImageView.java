package com.valnera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片按钮控件。The screens switch its picture with getDrawable().setLevel(n), so its src is a
 * level-list drawable.
 */
public class UIImageView extends ImageView {

	public UIImageView(Context context) {
		this(context, null);
	}

	public UIImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UIImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
