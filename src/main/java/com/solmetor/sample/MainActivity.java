/*
 * Shows the user's checked feeds as tabbed pages and as expanded groups in a left drawer. onCreate
 * records any app link target, from the launch intent or fetched later, and loads an ad. It opens
 * the add-feed screen first when needed: on first launch after seeding feeds by locale, and later
 * when no stored feed is checked. It then builds the tab strip, drawer toggle and action bar
 * header. initFragment and initOther build both adapters from the checked subset of list. Results
 * from the feed screens reload list from MyShare and rebind; results from PopActivity resync the
 * view-mode buttons. A worker thread compares the installed version with the store page and may
 * show an update dialog.
 */
package com.solmetor.sample;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.Toast;

import bolts.AppLinks;

import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ikimuhendis.ldrawer.ActionBarDrawerToggle;
import com.ikimuhendis.ldrawer.DrawerArrowDrawable;
import com.solmetor.addnewfeed.Adder;
import com.solmetor.common.ModeManager;
import com.solmetor.common.MyShare;
import com.solmetor.dialog.UpdateDialog;
import com.solmetor.event.ModeEvent;
import com.solmetor.model.FragmentModel;
import com.solmetor.utils.GsonSingleton;
import com.solmetor.utils.Utils;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;

/**
 * Acts as its own listener for action-bar tabs, pager page changes and drawer group and child
 * clicks.
 */
public class MainActivity extends Activity implements ActionBar.TabListener,
		ViewPager.OnPageChangeListener,
		ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener{
	private ViewPager mViewPager;
	private HomeViewPagerAdapter mViewPagerAdapter;
    private LeftDrawerAdapter mLeftDrawerAdapter;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerArrowDrawable drawerArrowDrawable;
    private ExpandableListView mDrawerList;

    private MyShare mShare;

    /**
     * Request codes that tell onActivityResult which screen returned: EDIT_REQUEST for both feed
     * screens, REFRESH for PopActivity.
     */
    private static int EDIT_REQUEST = 1;
    private static int REFRESH = 2;

    private PagerSlidingTabStrip mTab;

    /**
     * Set once an app link target is found, either here in onCreate or later from the asynchronous
     * deferred-link callback; read only by the long-press toast.
     */
    private boolean mhasFBME = false;
    private Uri mTargetUri;



	/**
	 * All stored feed models, checked or not; starts empty and is replaced by mShare.getData(),
	 * which the code treats as possibly null.
	 */
	private List<FragmentModel> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The SDK is initialized before the app link calls below use it.
        FacebookSdk.sdkInitialize(this);

        // Logs a base64 SHA digest of each signing certificate of the named package; a missing
        // package or algorithm is only logged.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.materialnews",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("Robin", "package" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
                } catch (PackageManager.NameNotFoundException e) {
            Log.d("Robin", "package" + e);
        } catch (NoSuchAlgorithmException e) {
            Log.d("Robin", "package" + e);
        }

        // The inbound intent's target wins; the deferred link is fetched only when it is absent,
        // and its callback may set the fields after onCreate has returned.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {

            mhasFBME = true;
            mTargetUri = targetUrl;

        } else {

            AppLinkData.fetchDeferredAppLinkData(this,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            if (appLinkData != null) {
                                mTargetUri = appLinkData.getTargetUri();
                                mhasFBME = true;
                            }
                        }
                    });

        }

        Crashlytics.start(this);
		setContentView(R.layout.activity_main);

		mShare = new MyShare(this);
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("F154AF1912C01DEF346E9466BCA50016").build();
        adView.loadAd(adRequest);

        // The first-launch flag is set before seeding. Matching compares locale strings exactly:
        // "zh_TW" picks the TW feeds, while "zh" or "en_US" picks the US set. list is still empty
        // when the add screen opens here.
        if (mShare.isFirstTime()){
            mShare.setFirstTime();
            Locale current =  getResources().getConfiguration().locale;
            Log.d("Robin", "Locale " +current.toString() + " " + Locale.TAIWAN.toString());
            if (current.toString().equals(Locale.TAIWAN.toString())){
                Adder adder = new Adder.TW_FeedAdder();
                adder.addFeed(this);
            }else {
                Adder adder = new Adder.US_FeedAdder();
                adder.addFeed(this);
            }

            startAddFeedActivity();
        }else {
            // On later launches the stored list is reloaded, and the add screen opens only when it
            // is non-null and has no checked feed.
            list = mShare.getData();
            if (list!=null && !hasCheck()){
                startAddFeedActivity();
            }
        }
        // Network work stays off the main thread; see checkUpdate.
        checkUpdate();
        mTab = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTab.setIndicatorColor(getResources().getColor(R.color.BaseColor));
        mTab.setShouldExpand(true);
        // The text size is passed in pixels, converted from 14dp for this screen.
        mTab.setTextSize((int) Utils.convertDpToPixel(14, this));
        mTab.setDividerColor(getResources().getColor(R.color.DividerColor));
        mTab.setUnderlineHeight(1);
        mTab.setIndicatorHeight(10);

        // Forces the arrow to draw left-to-right.
        drawerArrowDrawable = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };

        drawerArrowDrawable.setColor(getResources().getColor(R.color.BaseColor));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ExpandableListView) findViewById(R.id.left_drawer);

        // Redraws the options menu whenever the drawer opens or closes; the two string resources
        // are the open and close descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                drawerArrowDrawable, R.string.hello_world,
                R.string.hello_world) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        CustomMenu();
        initFragment();

	}

    /**
     * Runs shouldUpdate on a new thread and posts the dialog back to the UI thread only when it
     * returns true.
     */
    private void checkUpdate(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (shouldUpdate()){
                    // Shown on the main thread, and kept even when the screen has stopped by then.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) return;
                            UpdateDialog dialog = new UpdateDialog();
                            getFragmentManager().beginTransaction().add(dialog, "updateDialog").commitAllowingStateLoss();
                        }
                    });

                }
            }
        });
        thread.start();
    }

    /**
     * Reads the version text from the store page and compares it with the installed versionName.
     * Any exception, such as a timeout after 30 s, no matching element or a non-numeric part, is
     * logged and gives false. Example: installed "1.2" and store "1.2.1" pad to "1.2.0", giving
     * 10200 < 10201, so the result is true.
     */
    public boolean shouldUpdate() {
        boolean needsUpdate = false;
        try {

            String curVersion = getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;

            // The "store.service" system property, when set, replaces the store host in the URL.
            String newVersion = Jsoup
                    .connect(
                            System.getProperty("store.service", "https://play.google.com")
                                    + "/store/apps/details?id="
                                    + getPackageName() + "&hl=en")
                    .timeout(30000).get()
                    .select("div[itemprop=softwareVersion]").first().ownText();

            Log.d("Robin", "curVersion" + curVersion + " newVersion "
                    + newVersion);

            // The shorter version is padded with ".0", so that each part keeps its place.
            while (curVersion.split("\\.").length < newVersion.split("\\.").length) curVersion += ".0";
            while (newVersion.split("\\.").length < curVersion.split("\\.").length) newVersion += ".0";
            // Both strings now have the same number of parts, so their values line up part by
            // part.
            if (value(curVersion) < value(newVersion)) {
                needsUpdate = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Robin", "exception " + e.getMessage());
        }

        return needsUpdate;

    }

    // Turns a dotted version string into a single comparable number.
    private long value(String version) {
        String newVersion = version.trim();

        // Splits at the last dot and recurses: left part × 100 plus the last part, so "1.2.3"
        // gives (1×100+2)×100+3 = 10203. A part of 100 or more carries into its left neighbour,
        // e.g. "1.100" and "2.0" both give 200. A non-digit part makes Long.valueOf throw.
        if (newVersion.contains(".")) {
            int index = newVersion.lastIndexOf(".");
            return value(newVersion.substring(0, index)) * 100L
                    + value(newVersion.substring(index + 1));

        } else {
            return Long.valueOf(newVersion);
        }

    }

    /**
     * True when any feed in list is checked; an empty list gives false. Callers check list for
     * null first.
     */
    private boolean hasCheck(){
        for (FragmentModel model : list){
            if (model.getChecked()) return true;
        }

        return false;
    }

    /**
     * Both screens started with EDIT_REQUEST trigger a reload from storage, whatever the
     * resultCode. REFRESH comes back from PopActivity, where the view mode may have changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == EDIT_REQUEST){
            // After onCreate the first-launch flag is already set, so a result reloads list from
            // storage.
            if (!mShare.isFirstTime()) {
                list = mShare.getData();
                if (list != null && hasCheck()) {
                    // The adapter must be attached before the tab strip binds to the pager. A feed
                    // list with none checked hides both instead.
                    mViewPager.setAdapter(mViewPagerAdapter);
                    mTab.setViewPager(mViewPager);
                    mLeftDrawerAdapter.update();
                    mViewPagerAdapter.update();
                    mTab.notifyDataSetChanged();
                    mTab.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.VISIBLE);
                }else {
                    mTab.setVisibility(View.GONE);
                    mLeftDrawerAdapter.update();
                    mViewPager.setVisibility(View.GONE);
                }
            }
        }else if (requestCode == REFRESH){

            // The custom header may be absent. Mode 1 checks list, 2 checks grid, and any other
            // value checks single; the matching ModeEvent is then posted so listeners re-render.
            View headView = getActionBar().getCustomView();
            if (headView != null){
                if (ModeManager.getDefault().getMode() == 1) {
                    ((RadioButton) headView.findViewById(R.id.listview_mode)).setChecked(true);
                    EventBus.getDefault().post(new ModeEvent(1));
                } else if (ModeManager.getDefault().getMode() == 2) {
                    ((RadioButton) headView.findViewById(R.id.gridview_mode)).setChecked(true);
                    EventBus.getDefault().post(new ModeEvent(2));
                } else {
                    ((RadioButton) headView.findViewById(R.id.singleview_mode)).setChecked(true);
                    EventBus.getDefault().post(new ModeEvent(3));
                }

                mLeftDrawerAdapter.update();
                mViewPagerAdapter.update();
                mTab.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the action bar header. Each mode radio posts its ModeEvent, then stores the mode in
     * ModeManager. The add and edit buttons open their screens with EDIT_REQUEST. List mode is
     * checked at start whatever ModeManager holds.
     */
    private void CustomMenu(){

        View headView = LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
        ViewGroup RadioGroupView = (ViewGroup) headView.findViewById(R.id.radioGroup);
        for (int i = 0 ; i < RadioGroupView.getChildCount() ; i++){
            RadioGroupView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.listview_mode) {
                        EventBus.getDefault().post(new ModeEvent(1));
                        ModeManager.getDefault().setMode(1);
                    } else if (v.getId() == R.id.gridview_mode){
                        EventBus.getDefault().post(new ModeEvent(2));
                        ModeManager.getDefault().setMode(2);
                    }else if (v.getId() == R.id.singleview_mode){
                        EventBus.getDefault().post(new ModeEvent(3));
                        ModeManager.getDefault().setMode(3);
                    }
                }
            });
        }

        headView.findViewById(R.id.add_feed_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Robin", "onclick");
                startAddFeedActivity();
            }
        });

        headView.findViewById(R.id.add_feed_btn).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Falls back to a fixed URI when no app link target was found.
                if (mTargetUri == null){
                    mTargetUri = Uri.parse("http://tw.shop.example");
                }

                Toast.makeText(MainActivity.this, " " + mhasFBME + " " +String.valueOf(mTargetUri), Toast.LENGTH_LONG).show();
                // Returning false leaves the long press unconsumed, so the button's click handling
                // can still run on release.
                return false;
            }
        });

        headView.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Robin", "onclick");
                startEditFeedActivity();
            }
        });
        ((RadioButton)headView.findViewById(R.id.listview_mode)).setChecked(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                                                               ViewGroup.LayoutParams.MATCH_PARENT,
                                                               Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        getActionBar().setCustomView(headView, lp);
        getActionBar().setTitle("");
        getActionBar().setDisplayShowCustomEnabled(true);
        // A transparent drawable hides the app icon next to the custom header.
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    /**
     * Passes the current list as JSON under AddFeedActivity.PARAM.
     */
    private void startAddFeedActivity(){
        Intent intent = new Intent(this, AddFeedActivity.class);
        intent.putExtra(AddFeedActivity.PARAM , GsonSingleton.getDefault().toJson(list));
        startActivityForResult(intent, EDIT_REQUEST);
    }

    /**
     * Shares EDIT_REQUEST with the add screen, so its result goes through the same reload.
     */
    private void startEditFeedActivity(){
        Intent intent = new Intent(this, EditFeedActivity.class);
        startActivityForResult(intent, EDIT_REQUEST);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Returns a new list of the checked models in their original order; origin is left unchanged.
     * Drawer child positions index into this list.
     */
    private List<FragmentModel> getCheckModel(List<FragmentModel> origin){
        List<FragmentModel> checkList = new ArrayList<>();

        for (FragmentModel model : origin){
            if (model.getChecked()) checkList.add(model);
        }

        return checkList;
    }

	private void initOther() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// Pages are built only from checked feeds. The adapter is attached only when list has a
		// checked feed: the tab strip can't lay out a pager with no page.
		mViewPagerAdapter = new HomeViewPagerAdapter(getFragmentManager(), this, getCheckModel(list));
		mViewPager.setOnPageChangeListener(MainActivity.this);
        if (list != null && hasCheck()) {
            mViewPager.setAdapter(mViewPagerAdapter);
            mTab.setViewPager(mViewPager);
        }
		initImageLoader();
	}

    /**
     * Expands every group: positions 1..count map to indexes 0..count-1. initOther runs last, so
     * the drawer is set up before the pager.
     */
    private void initFragment(){
        mLeftDrawerAdapter = new LeftDrawerAdapter(MainActivity.this, getCheckModel(list));
        mDrawerList.setAdapter(mLeftDrawerAdapter);
        if (mLeftDrawerAdapter.getGroupCount() > 0) {
            for (int position = 1; position <= mLeftDrawerAdapter
                    .getGroupCount(); position++)
                mDrawerList.expandGroup(position - 1);
        }
        mDrawerList.setOnGroupClickListener(this);
        mDrawerList.setOnChildClickListener(this);
        initOther();
    }

	private void initImageLoader(){
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// mViewPager is assigned only in initOther, so a tab event before then is ignored.
		if (mViewPager!=null)
			mViewPager.setCurrentItem(tab.getPosition());		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the action bar tab in step with the page the user swiped to.
		getActionBar().selectTab(getActionBar().getTabAt(position));
	}
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Returning true consumes the click, so tapping a group never collapses it.
        return true;
    }

    /**
     * Opens PopActivity for the clicked child, with REFRESH as the request code. Only childP
     * indexes the checked list; groupP is not used. The extras keys are spelled as PopActivity
     * reads them.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupP,
                                int childP, long id) {
        Log.d("Robin", "onChild click");
        Intent intent = new Intent(this,PopActivity.class);
        intent.setAction(PopActivity.ToFragment);
        Bundle bundle = new Bundle();
        bundle.putString("bundle.url", getCheckModel(list).get(childP).getUrl());
        bundle.putString("bundel.name", getCheckModel(list).get(childP).getFragmentClassName());
        intent.putExtras(bundle);
        startActivityForResult(intent, REFRESH);
        return false;
    }
}
