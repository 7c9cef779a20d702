/*
 * Shows one feed's articles in a paged list. onCreateView builds the parser for the feed id in its
 * arguments, a Retrofit client for the stream endpoint, and a list with a centered progress
 * spinner, then asks for the first page. Every answer comes back to this fragment as the callback:
 * it hides the spinner and tells the list that loading has finished, and a successful answer is
 * parsed and its rows appended. At the end of the list the next page is requested only while a
 * continuation is present. Mode changes arrive from the list itself and, between onStart and
 * onStop, from the event bus.
 */
package com.solmetor.common;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.materialnews.R;
import com.solmetor.event.ModeEvent;
import com.solmetor.sample.PopActivity;
import com.solmetor.sample.StringConverter;

import java.util.Map;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.QueryMap;

/**
 * One feed's page: the articles of the feed in "bundle.url", a page of the stream at a time, laid
 * out in ModeManager's mode. Tapping an article opens its link in PopActivity.
 */
public class WebDataFragment extends Fragment implements Callback<String>,
		CommonListView.CommonListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Retrofit interface for the stream endpoint; the query map carries the page parameters, and
	 * the body arrives as a raw String through StringConverter.
	 */
	public interface StreamParser {
		@GET("/v3/streams/contents")
		void parse(@QueryMap Map<String, String> map, Callback<String> cb);
	}

	private CommonDataParser mDataParser;
	private StreamParser mParser;
	private CommonListView mListView;
	private CommonAdapter mAdapter;
	private View mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDataParser = new CommonDataParser(getActivity(), getArguments().getString("bundle.url"));
		// The endpoint can be replaced through the feed.service system property, which the test
		// Host sets to its own server.
		mParser = new RestAdapter.Builder()
				.setEndpoint(System.getProperty("feed.service", "http://cloud.feedly.com"))
				.setConverter(new StringConverter()).build().create(StreamParser.class);

		FrameLayout root = new FrameLayout(getActivity());
		mAdapter = new CommonAdapter(getActivity(), R.layout.inside_layout);
		mListView = new CommonListView(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setCommonListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setMode(ModeManager.getDefault().getMode());
		root.addView(mListView);
		mProgressBar = new ProgressBar(getActivity());
		root.addView(mProgressBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		// The first request goes out before the view is returned, so the page starts with the
		// spinner visible and the list empty.
		mParser.parse(mDataParser.getFirstParams(), this);
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called by the event bus on the main thread for mode changes made elsewhere; it is delivered
	 * only while registered, between onStart and onStop.
	 */
	public void onEventMainThread(ModeEvent event) {
		mListView.setMode(event.getMode());
	}

	@Override
	public void success(String data, Response response) {
		// Both the success and the failure path tell the list that loading has finished, so one
		// failed page does not stop the list from asking again at its end.
		mProgressBar.setVisibility(View.GONE);
		mAdapter.addAll(mDataParser.parse(data));
		mListView.setLoadingFinish();
	}

	@Override
	public void failure(RetrofitError error) {
		mProgressBar.setVisibility(View.GONE);
		mListView.setLoadingFinish();
	}

	/**
	 * The last page of a stream has no continuation: nothing more is asked for.
	 */
	@Override
	public void onScrollEnd() {
		Map<String, String> params = mDataParser.getParams();
		// The spinner is shown again only when a request is actually sent.
		if (params.get("continuation") != null) {
			mProgressBar.setVisibility(View.VISIBLE);
			mParser.parse(params, this);
		}
	}

	@Override
	public void onModeChanged(int mode) {
		// The list calls this after its own layout switches; the adapter takes the same mode and
		// rebinds the rows so that their layout matches.
		mAdapter.setMode(mode);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), PopActivity.class);
		intent.putExtra(PopActivity.BUNDLE_EXTRA_URL, mAdapter.getItem(position).getUrl());
		startActivity(intent);
	}

	/**
	 * The remaining list callbacks are not used by this page.
	 */
	@Override
	public void onScrollUp() {
	}

	@Override
	public void onScrollDown() {
	}

	@Override
	public void onTop(int y) {
	}
}
