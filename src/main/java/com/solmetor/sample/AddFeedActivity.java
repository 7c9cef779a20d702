/*
 * Lets the user search a remote feed directory from a text field in the action bar and tick
 * results to subscribe. Each text change or Enter press sends an asynchronous GET with the text as
 * q and n set to 20. success() builds FragmentModel rows, taking their check marks from the map
 * MyShare returns, and shows them through SearchDrawerAdapter. A row click flips its check and at
 * once adds that model to, or removes it from, the list MyShare stores, matched by url. The
 * activity's mList and the adapter share one list object.
 */
package com.solmetor.sample;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetor.common.BackPressHelper;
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
 * The activity is its own Retrofit callback and its own refresh, scroll and item-click listener,
 * so every response and gesture arrives in the methods below.
 */
public class AddFeedActivity extends Activity implements Callback<String>, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    public static String PARAM = "editAcitivty.param";

    /**
     * Retrofit builds this into a GET on the endpoint root, with each map entry as a query
     * parameter. The raw body or the error goes to the given callback on the main thread, which is
     * why success() can touch views.
     */
    public interface SearchParser {
        @GET("/")
        void parse(@QueryMap Map<String, String> map, Callback<String> cb);
    }

    /**
     * Read once, when the class loads. The feed.service system property replaces the default host,
     * and the search path is appended to whichever host is used.
     */
    protected static final String URL_BASE = System.getProperty("feed.service", "http://cloud.feedly.com") + "/v3/search/feeds";
    protected SearchParser mParser;
    private List<FragmentModel> mList;
    private SearchDrawerAdapter mSearchAdapter;
    protected View mProgressBar;
    protected MyShare mShare;
    private ListView mSearchListView;
    protected SwipeRefreshLayout swipeLayout;
    protected EditText mEditView;
    protected BackPressHelper backPressHelper;
    private Button circularButton;

    protected SearchParser createParser() {
        // The converter has to yield the body as a String, because SearchParser's callback type is
        // Callback<String>; success() then parses that string with Gson.
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(URL_BASE).setConverter(
                new StringConverter()).build();
        return adapter.create(SearchParser.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShare = new MyShare(AddFeedActivity.this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        backPressHelper = new BackPressHelper();

        setContentView(R.layout.addfeed_layout);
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
        mSearchListView.setOnItemClickListener(this);

        circularButton = (Button) findViewById(R.id.btnWithText);
        mProgressBar = findViewById(R.id.root_progress);
        // The search field is wired before the parser exists. onCreate itself requests nothing, so
        // the list stays empty until the user types or refreshes.
        initSearchEditView();
        mParser = createParser();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        // Only the up button is handled, by closing the activity. Other items return false, so the
        // framework keeps looking for a handler.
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
        // Pull-to-refresh is allowed only while the first visible row's top edge is not above the
        // list's top. Example: a top of -40 disables it, so dragging down scrolls the list
        // instead; a top of 0 enables it, and so does an empty list, which is counted as 0.
        int topRowVerticalPosition = (mSearchListView.getChildCount() == 0) ?
                0 : mSearchListView.getChildAt(0).getTop();
        swipeLayout.setEnabled(topRowVerticalPosition >= 0);
    }

    private void parseData() {
        // Hidden again in success() or failure().
        mProgressBar.setVisibility(View.VISIBLE);
        // The text goes out as q, which success() later reads back from the response URL, and n
        // goes out as 20.
        Map<String, String> options = new HashMap<String, String>();
        options.put("q", mEditView.getText().toString());
        options.put("n", "20");
        // This call is asynchronous, and each call starts a new request. Only a response for the
        // text as it is now rebuilds the list.
        mParser.parse(options, AddFeedActivity.this);
    }

    private void initSearchEditView() {
        View view = LayoutInflater.from(this).
                inflate(R.layout.search_feed_layout, null);
        mEditView = (EditText) view.findViewById(R.id.searchText);
        // Enter also triggers a search and returns true to consume the key. Key-up events and
        // other keys return false and pass on. Pressing Enter on unchanged text sends the same
        // query again.
        mEditView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                boolean isHandle = false;
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    parseData();
                    isHandle = true;
                }
                return isHandle;
            }
        });
        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit. Typing abc sends requests for a, ab and abc, and an answer
                // for a that arrives once the field reads abc is dropped by success().
                parseData();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The search view fills the action bar's custom area, aligned right and centred
        // vertically. onCreate turned the title off to leave it the room.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        getActionBar().setCustomView(view, lp);
        getActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void failure(RetrofitError arg0) {
        // Hides the spinner and leaves the current rows as they were. The user retries by typing,
        // pressing Enter or pulling to refresh.
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, "search failed, please try again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void success(String arg0, Response arg1) {
        // An answer for text that has changed since is dropped: the request for the new text
        // answers too.
        if (!mEditView.getText().toString().equals(Uri.parse(arg1.getUrl()).getQueryParameter("q")))
            return;
        // Reached only for a current answer. A dropped stale answer leaves the spinner showing for
        // the request that is still pending.
        mProgressBar.setVisibility(View.GONE);
        mList = new ArrayList<FragmentModel>();
        FeedModel mSearchModel = GsonSingleton.getDefault().fromJson(arg0,
                FeedModel.class);
        // Saved check marks are found by title. A null map, or a title missing from it, gives an
        // unchecked row. Example: if the map holds title T as checked, a result titled T comes
        // back checked.
        HashMap<String, FragmentModel> map = mShare.getMap();
        for (Result res : mSearchModel.getResults()) {
            if (map != null) {
                if (map.containsKey(res.getTitle()))
                    mList.add(new FragmentModel(res.getTitle(),
                            WebDataFragment.class.getName(), res.getFeedId(), map.get(res.getTitle()).getChecked()));
                else
                    mList.add(new FragmentModel(res.getTitle(),
                            WebDataFragment.class.getName(), res.getFeedId(), false));
            } else {
                mList.add(new FragmentModel(res.getTitle(),
                        WebDataFragment.class.getName(), res.getFeedId(), false));
            }
        }


        // A fresh adapter replaces the old one on each answer and receives mList itself, so the
        // adapter's rows and isNoCheck() read the same objects.
        mSearchAdapter = new SearchDrawerAdapter(this, mList);
        mSearchListView.setAdapter(mSearchAdapter);
    }

    /**
     * True when no row is checked. This includes the case where no answer has arrived yet (mList
     * null) and the case where the list is empty. Example: three rows with one checked give a
     * count of 1, so it returns false.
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
        // Stops the swipe spinner at once, since mProgressBar shows the progress instead. Clearing
        // the adapter also empties mList, the same list object, so the view is blank until the new
        // answer; then the current text is searched again.
        swipeLayout.setRefreshing(false);
        if (mSearchAdapter != null)
            mSearchAdapter.clear();
        parseData();
        Log.d("Alex", "onRefresh");
    }

    /**
     * Shows FragmentModel rows as a name with a check box. mList and mOriginList both hold the
     * list passed in, which is the activity's mList, so a change made through either is seen by
     * the activity.
     */
    public class SearchDrawerAdapter extends BaseAdapter {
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
         * Both fields name one list, so the first clear empties it, the second finds it already
         * empty, and the list then redraws.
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
            return mList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        public boolean isCheck(int pos) {
            return mList.get(pos).getChecked();
        }

        /**
         * Changes the model in place, and the activity's list holds that same model, then redraws.
         * Saving the change through MyShare is left to onItemClick.
         */
        public void setCheckState(int pos, boolean isCheck) {
            mList.get(pos).setCheckStatus(isCheck);
            notifyDataSetChanged();
        }

        class viewHolder {
            TextView txt;
            CheckBox checkbox;
        }

        /**
         * Reuses a recycled row when one is given, taking its text view and check box from the
         * viewHolder in its tag instead of searching again. Both are refreshed from the model at
         * position every time, because a recycled row still shows its old entry.
         */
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
                // A focusable or clickable child would take the touch. With both turned off, a tap
                // on the row reaches onItemClick, which flips the check.
                holder.checkbox.setFocusable(false);
                contentView.setTag(holder);
            } else {
                holder = (viewHolder) contentView.getTag();
            }
            holder.txt.setText(mList.get(position).getFragmentName());
            holder.checkbox.setChecked(mList.get(position).getChecked());
            return contentView;
        }

        public List<FragmentModel> getOriginList() {
            return mOriginList;
        }
    }

    /**
     * Required by OnScrollListener; onScroll alone decides whether refresh is enabled.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the row's check; the block below then mirrors the new state into the saved list.
        if (mSearchAdapter.isCheck(position)) {
            mSearchAdapter.setCheckState(position, false);
        } else {
            mSearchAdapter.setCheckState(position, true);
        }
        Log.d("Alex", "onItemClick");

        // Read after the toggle, so the isCheck below reports the new state.
        FragmentModel mModel = (FragmentModel) mSearchAdapter.getItem(position);
        int itemPosition = -1;
        // Newly checked: the model is appended to the saved list only when no saved entry has the
        // same url, so checking it again never adds a duplicate. Example: with saved urls [a, b],
        // checking c saves [a, b, c].
        if (mSearchAdapter.isCheck(position)) {
            itemPosition = getPosition(mModel);
            if (itemPosition < 0) {
                List<FragmentModel> list = mShare.getData();
                list.add(mModel);
                Log.d("Alex", "add " + list.size());
                mShare.putData(list);
            }
        } else {
            // Newly unchecked: the entry found by url is removed by index from the list getData
            // returns, which has to be in the same order getPosition read. Example: with saved [a,
            // b, c], unchecking b removes index 1 and saves [a, c].
            itemPosition = getPosition(mModel);
            if (itemPosition >= 0) {
                List<FragmentModel> list = mShare.getData();
                list.remove(itemPosition);
                Log.d("Alex", "remove " + list.size());
                mShare.putData(list);
            }
        }
    }

    /**
     * Walks MyShare's saved list and returns the index of the first entry whose url equals the
     * model's, or -1 when none does. Example: for saved urls [a, b, c] and model b it returns 1.
     */
    private int getPosition(FragmentModel mModel) {
        List<FragmentModel> list = mShare.getData();

        int position = 0;
        for (FragmentModel TempModel : list) {
            if (TempModel.getUrl().equals(mModel.getUrl())) {
                return position;
            }
            position++;
        }
        return -1;
    }

}
