/*
 * Fetches one fixed feed search when created, with n set to 1000, and shows the results as a
 * checkable list. Typing in the action-bar field filters those rows by name on the device instead
 * of querying again. success() takes each row's check from the map MyShare returns, or checks the
 * first three rows when that map is empty. Each check toggle saves the full list through MyShare.
 * Back saves it again and calls setFirstTime; the confirm button saves it and finishes only when
 * at least one row is checked. The adapter keeps the unfiltered list, the same object as the
 * activity's mList, beside the filtered rows it displays.
 */
package com.solmetor.sample;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetor.common.MyShare;
import com.solmetor.common.WebDataFragment;
import com.solmetor.model.FragmentModel;
import com.solmetor.models.FeedModel;
import com.solmetor.models.Result;
import com.solmetor.utils.GsonSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.QueryMap;

/**
 * Unlike the add screen, row clicks are wired in success(), once an adapter exists.
 */
public class EditActivity extends Activity implements Callback<String>, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
    public static String PARAM = "editAcitivty.param";

    /**
     * Same contract as AddFeedActivity's parser: map entries become query parameters, and the raw
     * body or the error goes to the String callback.
     */
    public interface SearchParser {
        @GET("/")
        void parse(@QueryMap Map<String, String> map, Callback<String> cb);
    }

    /**
     * Read once when the class loads; the feed.service system property replaces the default host
     * in front of the search path.
     */
    protected static final String URL_BASE = System.getProperty("feed.service", "http://cloud.feedly.com") + "/v3/search/feeds";
    protected SearchParser mParser;
    private List<FragmentModel> mList;
    private SearchDrawerAdapter mSearchAdapter;
    protected View mProgressBar;
    protected MyShare mShare;
    private ListView mSearchListView;
    protected SwipeRefreshLayout swipeLayout;
    private Button circularButton;

    /**
     * The converter has to hand the body over as a String, which is the callback type success()
     * receives.
     */
    protected SearchParser createParser() {
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(URL_BASE).setConverter(
                new StringConverter()).build();
        return adapter.create(SearchParser.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShare = new MyShare(EditActivity.this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        setContentView(R.layout.right_drawer);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(
                R.color.BaseColor,
                R.color.BaseColor,
                R.color.BaseColor,
                R.color.BaseColor
        );
        mSearchListView = (ListView) findViewById(R.id.listview);
        mSearchListView.setOnScrollListener(this);
        circularButton = (Button) findViewById(R.id.btnWithText);
        mProgressBar = findViewById(R.id.root_progress);
        // parseData() runs last because it needs both mProgressBar and mParser, which are set just
        // above it.
        initSearchEditView();
        mParser = createParser();
        parseData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the activity; any other item returns false and is left to the
        // framework.
        boolean handle = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handle = false;
        }
        return handle;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d("Alex", "onScroll");
        // Refresh is enabled only while the first visible row's top is at or below the list's top;
        // an empty list counts as 0.
        int topRowVerticalPosition = (mSearchListView.getChildCount() == 0) ?
                0 : mSearchListView.getChildAt(0).getTop();
        swipeLayout.setEnabled(topRowVerticalPosition >= 0);
    }

    private void parseData() {
        mProgressBar.setVisibility(View.VISIBLE);
        // The query is fixed, so a refresh always repeats the same request; the field in the
        // action bar never changes it.
        Map<String, String> options = new HashMap<String, String>();
        options.put("q", "http://rss.ptt.cc/");
        options.put("n", "1000");
        mParser.parse(options, EditActivity.this);
    }

    private void initSearchEditView() {
        // The inflated layout is itself the EditText, and its text filters rows locally rather
        // than sending requests.
        EditText mEditView = (EditText) LayoutInflater.from(this).
                inflate(R.layout.search_layout, null);
        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the first answer there is no adapter and typing is ignored. After that,
                // each edit filters the full list again, so deleting characters widens the rows
                // back out.
                if (mSearchAdapter != null)
                    mSearchAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        getActionBar().setCustomView(mEditView, lp);
        getActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Nothing is saved while mList is null, that is, before the first answer or after a
        // refresh. Otherwise the full list, not the filtered rows, is saved, and setFirstTime is
        // called whether or not any row is checked.
        if (mList != null) {
            mShare.putData(mList);
            mShare.setFirstTime();
        }
        super.onBackPressed();
    }

    @Override
    public void failure(RetrofitError arg0) {
        // Hides the spinner and shows a toast; the list stays as it was until a refresh succeeds.
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, "search failed, please try again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void success(String arg0, Response arg1) {
        mProgressBar.setVisibility(View.GONE);
        mList = new ArrayList<FragmentModel>();
        FeedModel mSearchModel = GsonSingleton.getDefault().fromJson(arg0,
                FeedModel.class);
        // getMap() must return a map here, because isEmpty() is called on it for each result.
        HashMap<String, FragmentModel> map = mShare.getMap();
        int num = 0;
        for (Result res : mSearchModel.getResults()) {
            if (!map.isEmpty()) {
                // With a saved map, a title found in it keeps its saved check, and any other title
                // starts unchecked, whatever its position.
                if (map.containsKey(res.getTitle()))
                    mList.add(new FragmentModel(res.getTitle(),
                            WebDataFragment.class.getName(), res.getFeedId(), map.get(res.getTitle()).getChecked()));
                else
                    mList.add(new FragmentModel(res.getTitle(),
                            WebDataFragment.class.getName(), res.getFeedId(), false));
            } else {
                // With nothing saved (getMap gives an empty map), the first three results start
                // checked, so isNoCheck() is false without any user action.
                if (num < 3)
                    mList.add(new FragmentModel(res.getTitle(),
                            WebDataFragment.class.getName(), res.getFeedId(), true));
                else
                    mList.add(new FragmentModel(res.getTitle(),
                            WebDataFragment.class.getName(), res.getFeedId(), false));
            }
            // num counts every result, checked or not, so only the first three positions of the
            // answer get the default check. Example: with an empty map and five results, rows 0 to
            // 2 start checked and rows 3 and 4 start unchecked.
            num++;

        }
        // Each answer brings a new adapter with no filter, so text already in the field is not
        // applied until the next edit.
        mSearchAdapter = new SearchDrawerAdapter(this, mList);
        mSearchListView.setAdapter(mSearchAdapter);
        // The listener is set again on each answer. It reads mSearchAdapter at click time, so it
        // always acts on the current adapter.
        mSearchListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int position, long arg3) {
                        // Positions here index the filtered rows; those rows are the same model
                        // objects that the full list holds.
                        if (mSearchAdapter.isCheck(position)) {
                            mSearchAdapter.setCheckState(position, false);
                        } else {
                            mSearchAdapter.setCheckState(position, true);
                        }

                    }
                });
    }

    /**
     * Counts checks in the full list, so rows hidden by the filter still count. A null or empty
     * list gives true. onConfirmClick relies on this result.
     */
    public boolean isNoCheck() {
        int selectCount = 0;
        if (mList != null)
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getChecked()) {
                    selectCount++;
                }
            }
        return selectCount == 0;
    }

    @Override
    public void onRefresh() {
        // Stops the swipe spinner at once, since mProgressBar shows progress instead. Clearing the
        // adapter empties the full list, which mList also refers to.
        swipeLayout.setRefreshing(false);
        if (mSearchAdapter != null)
            mSearchAdapter.clear();
        // The cleared list is no longer the user's choice: until the answer, back saves nothing.
        mList = null;
        parseData();
        Log.d("Alex", "onRefresh");
    }

    /**
     * mList holds the displayed rows and is replaced by each filter result. mOriginList keeps the
     * list passed in, the same object the activity calls mList.
     */
    public class SearchDrawerAdapter extends BaseAdapter implements Filterable {
        private Context mContext;
        private SharedPreferences mSharedpreferences;
        private List<FragmentModel> mList;
        private LayoutInflater inflater;
        private List<FragmentModel> mOriginList;
        private MyShare mShare;
        private Filter filter;

        public SearchDrawerAdapter(Context context, List<FragmentModel> _list) {
            mShare = new MyShare(context);
            mContext = context;
            inflater = LayoutInflater.from(context);
            mList = _list;
            mOriginList = _list;
            mSharedpreferences = getSharedPreferences(
                    "Submit_Article", Context.MODE_PRIVATE);
        }

        /**
         * Empties the displayed rows and the full list, which are one object until a filter result
         * replaces mList, then redraws.
         */
        public void clear() {
            mList.clear();
            mOriginList.clear();
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, boxed, not the model; row models are reached through
            // isCheck and setCheckState.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        public boolean isCheck(int pos) {
            return mList.get(pos).getChecked();
        }

        public void setCheckState(int pos, boolean isCheck) {
            // The model at a filtered position is the same object the full list holds, so this
            // change reaches the saved entry. Example: if filter news shows only Daily News,
            // toggling position 0 toggles Daily News in mOriginList too.
            mList.get(pos).setCheckStatus(isCheck);
            // Saves the full list, rows hidden by an active filter included.
            mShare.putData(mOriginList);
            notifyDataSetChanged();
        }

        class viewHolder {
            TextView txt;
            CheckBox checkbox;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup arg2) {
            viewHolder holder;
            if (contentView == null) {
                contentView = inflater.inflate(
                        R.layout.drawer_layout, null, false);
                holder = new viewHolder();
                holder.txt = (TextView) contentView.findViewById(R.id.textview);
                holder.checkbox = (CheckBox) contentView
                        .findViewById(R.id.checkbox);
                //把checkbox设置为不可用不可点击的
                holder.checkbox.setClickable(false);
                holder.checkbox.setFocusable(false);
                contentView.setTag(holder);
            } else {
                holder = (viewHolder) contentView.getTag();
            }
            // Positions index the displayed rows, which are the filtered ones after a filter has
            // run.
            holder.txt.setText(mList.get(position).getFragmentName());
            holder.checkbox.setChecked(mList.get(position).getChecked());
            return contentView;
        }

        public List<FragmentModel> getOriginList() {
            // Reads the list the filter was built on; the filter exists only once getFilter() has
            // run, and its list is the full list passed to the constructor.
            return ((NameFilter) filter).getOriginList();
        }

        @Override
        public Filter getFilter() {
            // Built on first use from mList. At that moment mList is still the full list, because
            // only this filter's results ever replace it. Later calls reuse the same filter.
            if (filter == null) {
                filter = new NameFilter(mList);
            }
            return filter;
        }

        class NameFilter extends Filter {
            private List<FragmentModel> Originlist;

            public NameFilter(List<FragmentModel> _list) {
                Originlist = _list;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Keeps rows whose lowercased name contains the lowercased text anywhere. Example:
                // news keeps Daily News (match at index 6) and drops Sports. Empty text keeps
                // every row, since indexOf of an empty string is 0. Filter runs this off the main
                // thread, so it only reads the list and builds a new one.
                CharSequence filterSeq = constraint.toString().toLowerCase();
                List<FragmentModel> FilteredArray = new ArrayList<FragmentModel>();
                for (int i = 0; i < Originlist.size(); i++) {
                    FragmentModel mModel = Originlist.get(i);
                    if (mModel.getFragmentName().toLowerCase().indexOf(filterSeq.toString()) >= 0) {
                        FilteredArray.add(mModel);
                    }
                }
                results.count = FilteredArray.size();
                results.values = FilteredArray;
                return results;

            }

            public List<FragmentModel> getOriginList() {
                return Originlist;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread and swaps the displayed rows for the filtered list. The
                // full list is untouched, so a later, shorter text filters from all rows again.
                mList = (List<FragmentModel>) results.values;
                notifyDataSetChanged();

            }

        }
    }

    /**
     * With no row checked, it only shows a toast and the screen stays open. Otherwise it saves the
     * full list, calls setFirstTime only when isFirstTime() reports true, and closes.
     */
    public void onConfirmClick(View button) {
        Log.d("Alex", "confirmClick");
        if (isNoCheck()) {
            Toast.makeText(this, "please at least subscribe one website", Toast.LENGTH_SHORT).show();
        } else {
            mShare.putData(mList);
            if (mShare.isFirstTime())
                mShare.setFirstTime();
            finish();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
