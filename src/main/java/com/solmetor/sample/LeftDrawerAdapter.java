/*
 * Feeds the left drawer's expandable list: a single group, titled from the mysubmission string,
 * whose children are the checked feed models. update() refills the list with the checked models
 * MyShare returns. setCheckState changes one entry and writes the change back into the full stored
 * list. Group and child ids are all 0, and hasStableIds is false.
 */
package com.solmetor.sample;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solmetor.common.MyShare;
import com.solmetor.model.FragmentModel;

import java.util.ArrayList;
import java.util.List;

public class LeftDrawerAdapter extends BaseExpandableListAdapter {
	private MyShare mShare;
	private Context mContext;
	private LayoutInflater inflater;
	private List<FragmentModel> mList;
	private List<String> mTitle;

	public LeftDrawerAdapter(Context context, List<FragmentModel> _list) {
		mShare = new MyShare(context);
		mContext = context;
		inflater = LayoutInflater.from(context);
		mList = _list;
		mTitle = new ArrayList<String>();
		// mTitle is the only source of groups, so the drawer has exactly one group, at position 0.
		mTitle.add(mContext.getString(R.string.mysubmission));
	}

	public void update() {
		mList.clear();
		// An absent stored list leaves the drawer with an empty group instead of failing.
		if(mShare.getData()!=null)
			for (FragmentModel model : mShare.getData())
				if (model.getChecked())
					mList.add(model);
		notifyDataSetChanged();
	}

	public boolean isCheck(int position) {
		return mList.get(position).getChecked();
	}

	public void setCheckState(int position, boolean isCheck) {
		mList.get(position).setCheckStatus(isCheck);
		// mList holds the checked models only, so the change is written into the whole stored
		// list, matched by url.
		List<FragmentModel> all = mShare.getData();
		// Every stored model whose url equals this entry's url gets the new state, so entries that
		// share a url change together.
		for (FragmentModel model : all)
			if (model.getUrl().equals(mList.get(position).getUrl()))
				model.setCheckStatus(isCheck);
		mShare.putData(all);
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Only group 0 has children; any other index returns 0, though with a single title no
		// other group exists.
		return groupPosition == 0 ? mList.get(childPosition) : 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		viewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.expanablechild_layout, null,
					false);
			holder = new viewHolder();
			holder.txt = (TextView) view.findViewById(R.id.textview);
			view.setTag(holder);
		} else
			holder = (viewHolder) view.getTag();
		// childPosition indexes mList directly, which works because group 0 is the only group with
		// children.
		holder.txt.setText(mList.get(childPosition).getFragmentName());
		return view;
	}

	class viewHolder {

		TextView txt;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupPosition == 0 ? mList.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mTitle.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mTitle.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		GroupHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.expanablegroup_layout, null,
					false);
			holder = new GroupHolder();
			holder.txt = (TextView) view.findViewById(R.id.text);
			view.setTag(holder);
		} else {
			holder = (GroupHolder) view.getTag();
		}
		holder.txt.setText(mTitle.get(groupPosition));
		return view;
	}

	class GroupHolder {
		TextView txt;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

}
