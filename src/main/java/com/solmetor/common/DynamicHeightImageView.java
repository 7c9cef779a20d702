/*
 * Sizes an image view so its height follows its measured width once a positive ratio is set;
 * setting a changed ratio requests a new layout pass.
 */
package com.solmetor.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image whose height follows its width: height = width * ratio, once a ratio is set.
 */
public class DynamicHeightImageView extends ImageView {
	private double mHeightRatio;

	public DynamicHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeightRatio(double ratio) {
		if (ratio != mHeightRatio) {
			mHeightRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Zero, the starting value, or a negative ratio keeps normal ImageView measuring; width
		// 300 at ratio 0.75 measures 300 by 225.
		if (mHeightRatio > 0.0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, (int) (width * mHeightRatio));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
