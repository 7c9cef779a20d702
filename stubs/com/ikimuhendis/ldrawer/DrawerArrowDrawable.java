// Stand-in for LDrawer's DrawerArrowDrawable, which no registry serves: three bars (drawer
// closed, progress 0) that turn into a back arrow (drawer open, progress 1).
package com.ikimuhendis.ldrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class DrawerArrowDrawable extends Drawable {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mSize;
	private float mProgress;

	public DrawerArrowDrawable(Context context) {
		mSize = (int) (24 * context.getResources().getDisplayMetrics().density);
		mPaint.setStrokeWidth(mSize / 12f);
		mPaint.setStrokeCap(Paint.Cap.SQUARE);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidateSelf();
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidateSelf();
	}

	public boolean isLayoutRtl() {
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		float s = mSize, p = mProgress, left = s / 6, right = s * 5 / 6, mid = s / 2;
		canvas.save();
		if (isLayoutRtl())
			canvas.scale(-1, 1, mid, mid);
		// The middle bar stays; the outer bars' left ends meet at its left end and their right ends
		// move in to its middle as p grows.
		canvas.drawLine(left, mid, right, mid, mPaint);
		for (float y : new float[] { s / 4, s * 3 / 4 })
			canvas.drawLine(left, y + (mid - y) * p, right + (mid - right) * p, y, mPaint);
		canvas.restore();
	}

	@Override
	public int getIntrinsicWidth() {
		return mSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return mSize;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
