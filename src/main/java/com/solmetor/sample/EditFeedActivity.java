/*
 * Lets the user reorder and remove feed entries in a drag-sort list. Drags reach onDrop, which
 * moves an item by removing it and inserting it again. Removals come from the list's remove
 * listener or from a row's remove button, whose click is posted as a RemoveEvent on EventBus and
 * routed back into onRemove. The nested adapter writes its whole list through MyShare after every
 * remove or insert, so the stored order follows the screen.
 */
package com.solmetor.sample;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.solmetor.common.MyShare;
import com.solmetor.event.RemoveEvent;
import com.solmetor.model.FragmentModel;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EditFeedActivity extends Activity {

	private MyShare mShare;
	private DragSortListView listview;
	private SearchDrawerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		setContentView(R.layout.edit_listview_layout);
		mShare = new MyShare(this);
		listview = (DragSortListView) findViewById(R.id.listview);
		adapter = new SearchDrawerAdapter(this, R.layout.edit_feed_item_layout,
				mShare.getData());
		listview.setAdapter(adapter);
		listview.setDropListener(onDrop);
		listview.setRemoveListener(onRemove);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is consumed; any other item returns false so it falls through to
		// default handling.
		boolean retVal = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			retVal = true;
			break;
		}
		return retVal;
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Dropping an item where it started is skipped, since the remove and insert would each
			// rewrite the stored list for no change. Example: with [A, B, C], a drop from 0 to 2
			// removes A to give [B, C], then inserts it at 2 to give [B, C, A].
			if (from != to) {
				FragmentModel item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {

		@Override
		public void remove(int which) {
			FragmentModel item = adapter.getItem(which);
			adapter.remove(item);

		}
	};

	public static class SearchDrawerAdapter extends ArrayAdapter<FragmentModel> {

		private MyShare mShare;
		private Context mContext;
		private LayoutInflater inflater;
		private List<FragmentModel> mList;

		public SearchDrawerAdapter(Context context, int resource,
				List<FragmentModel> objects) {
			super(context, resource, objects);
			mShare = new MyShare(context);
			mContext = context;
			inflater = LayoutInflater.from(context);
			mList = objects;
		}

		/**
		 * The superclass edits the list passed to the constructor, which mList also refers to, so
		 * putData saves the list as it stands after the change.
		 */
		@Override
		public void remove(FragmentModel object) {
			super.remove(object);
			mShare.putData(mList);
		}

		@Override
		public void insert(FragmentModel object, int index) {
			super.insert(object, index);
			mShare.putData(mList);
		}

		public boolean isCheck(int position) {
			return mList.get(position).getChecked();
		}

		public void setCheckState(int position, boolean isCheck) {
			mList.get(position).setCheckStatus(isCheck);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			viewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.edit_feed_item_layout, null,
						false);
				holder = new viewHolder();
				holder.txt = (TextView) view.findViewById(R.id.textview);
				holder.remove = (ImageView) view.findViewById(R.id.click_remove);
				view.setTag(holder);
			} else
				holder = (viewHolder) view.getTag();
			holder.txt.setText(mList.get(position).getFragmentName());
			// the row position travels with the button so the remove event knows which item to drop
			holder.remove.setTag(position);
			// A new listener is attached on every bind and reads the position from the button's
			// tag at click time, so a recycled row reports the position it was last bound to.
			holder.remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new RemoveEvent((Integer)v.getTag()));
				}
			});
			return view;
		}

		class viewHolder {
			TextView txt;
			ImageView remove;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means RemoveEvents are handled only while
		// this activity is in the foreground.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each posted RemoveEvent; reusing onRemove gives a
	 * button click and a list removal the same path, including the write through MyShare.
	 */
	public void onEventMainThread(RemoveEvent event) {
		onRemove.remove(event.getPos());
	}
}
