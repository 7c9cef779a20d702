/*
 * Array adapter that shows WebDataModel items as a title plus a Picasso-loaded image, in one of
 * three layouts chosen by a single mode value. The mode applies to every position at once:
 * getItemViewType returns it, so recycled views are grouped by mode. getView inflates the matching
 * layout, stores a ViewHolder in the view's tag and reuses that holder when the view comes back.
 * Grid mode gives each position a random image height ratio kept in a static cache, and single
 * mode sizes the image from the screen.
 */
package com.solmetor.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.materialnews.R;
import com.squareup.picasso.Picasso;
import com.solmetor.model.WebDataModel;

import java.util.Random;

public class CommonAdapter extends ArrayAdapter<WebDataModel> {
	// 1 = list, 2 = grid, 3 = single
	private int mode = 1;
	private LayoutInflater mInflater;
	/**
	 * Static, so the ratios are shared by every adapter instance and outlive any one adapter;
	 * keyed by position.
	 */
	private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();
	private final Random mRandom;

	public CommonAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mInflater = LayoutInflater.from(getContext());
		mRandom = new Random();
	}

	@Override
	public int getViewTypeCount() {
		// Four types lets the numbers 0 to 3 be used directly as view types; only 1, 2 and 3 have
		// layouts.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return mode;
	}

	/**
	 * Changes the view type of every position at once; views already on screen keep their old
	 * layout until getView runs for them again.
	 */
	public void setMode(int _mode) {
		this.mode = _mode;
	}

	public static class ViewHolder {
		private ImageView img;
		private TextView title;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on each call, but it is replaced by the tagged one whenever a
		// recycled view is passed in.
		ViewHolder holder = new ViewHolder();
		int type = getItemViewType(position);

		switch (type) {
		case 1:
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.inside_layout, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			break;
		case 2:
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.inside_grid_layout,
						null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			break;

		case 3:

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.inside_single_layout,
						null);

				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			break;
		default:
			break;
		}

		// In the grid layout, R.id.img must be a DynamicHeightImageView, because this cast depends
		// on it.
		if (type == 2) {
			double positionHeight = getPositionRatio(position);
			((DynamicHeightImageView) holder.img)
					.setHeightRatio(positionHeight);
		} else if (type == 3) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.img
					.getLayoutParams();

			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Display.getSize needs API 13; older devices use the deprecated width and height
			// getters to get the same values.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				int height = size.y;

				params.width = width;
				// Half of the screen height left after the action bar: for example, a 1920 px
				// screen with a 168 px bar gives (1920 - 168) / 2 = 876 px. The context must be an
				// Activity that has an action bar.
				params.height = (height - ((Activity) getContext())
						.getActionBar().getHeight()) / 2;
			} else {
				int width = display.getWidth(); // deprecated
				int height = display.getHeight(); // deprecated

				params.width = width;
				params.height = (height - ((Activity) getContext())
						.getActionBar().getHeight()) / 2;
			}

			holder.img.setLayoutParams(params);
		}
		Picasso.with(getContext()).load(getItem(position).getImg())
				.into(holder.img);

		holder.title.setText(getItem(position).getTitle());

		return convertView;
	}

	private double getPositionRatio(final int position) {
		// A value of 0.0 means no ratio has been stored yet; stored ratios are at least 1.0, so
		// each position gets a ratio only once.
		double ratio = sPositionHeightRatios.get(position, 0.0);
		// if not yet done generate and stash the column's height
		if (ratio == 0) {
			ratio = getRandomHeightRatio();
			sPositionHeightRatios.append(position, ratio);
		}
		return ratio;
	}

	/**
	 * nextDouble lies in [0, 1), so the result lies in [1.0, 1.5); for example, 0.4 gives 1.2.
	 */
	private double getRandomHeightRatio() {
		// height will be 1.0 - 1.5 the width
		return (mRandom.nextDouble() / 2.0) + 1.0; // 0.5 is the max deviation
	}

}
