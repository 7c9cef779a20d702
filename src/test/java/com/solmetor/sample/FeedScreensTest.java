/*
 * End-to-end tests of the feed management screens against the test feed server. They cover adding
 * feeds by search, editing the order and removing feeds, picking the starting set, failed
 * searches, and the drawer. Each test stores its own feeds through Host before building
 * MainActivity, then checks both the visible rows and what MyShare has stored. The helpers render
 * rows and stored feeds as semicolon-separated names, with "(off)" marking an unticked feed, so a
 * whole screen compares as one string. Host.waitFor runs the main looper until the server's
 * answers have arrived.
 */
package com.solmetor.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.materialnews.R;
import com.mobeta.android.dslv.DragSortListView;
import com.solmetor.Host;
import com.solmetor.common.CommonListView;
import com.solmetor.common.ModeManager;
import com.solmetor.common.MyShare;
import com.solmetor.model.FragmentModel;
import com.solmetor.model.WebDataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import feedservice.FeedServer;
import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {
	/**
	 * Written as name|feed id, the form that Host.store parses.
	 */
	private static final String TECHCRUNCH = "TechCrunch|feed/http://feeds.feedburner.com/TechCrunch";
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// The mode is shared process-wide, so each test starts in list mode.
		ModeManager.getDefault().setMode(1);
	}

	private void startMain(String... feeds) {
		Host.store(feeds);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String stored() {
		StringBuilder names = new StringBuilder();
		// A fresh activity serves only as the Context for reading the stored feeds.
		for (FragmentModel model : new MyShare(Robolectric.setupActivity(Activity.class)).getData())
			names.append(model.getFragmentName()).append(model.getChecked() ? ";" : "(off);");
		return names.toString();
	}

	private static String rows(AbsListView list) {
		StringBuilder rows = new StringBuilder();
		// The looper is drained first so that pending adapter changes are laid out. A row may be a
		// TextView itself or hold one with id textview, and a row without a checkbox counts as
		// ticked.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			CheckBox box = (CheckBox) row.findViewById(R.id.checkbox);
			rows.append(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.textview))).getText())
					.append(box == null || box.isChecked() ? ";" : "(off);");
		}
		return rows.toString();
	}

	private static void tap(AbsListView list, int position) {
		// The position doubles as the item id; the click goes to the laid-out child at that index.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForRows(final AbsListView list, final String expected) throws Exception {
		// Waits until the rendered rows match, then asserts, so that a timeout reports the actual
		// rows.
		Host.waitFor(new Host.Condition() {
			public boolean met() {
				return rows(list).equals(expected);
			}
		});
		assertEquals(expected, rows(list));
	}

	/** Comes back to the main screen from the screen it started, and checks each tab's page. */
	private void backToMain(Intent started, String... firstArticles) throws Exception {
		// RESULT_OK returns control to MainActivity, which must then show one page per expected
		// title, each starting with that feed's first server article.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(firstArticles.length, pager.getAdapter().getCount());
		for (int i = 0; i < firstArticles.length; i++) {
			final int page = i;
			Host.waitFor(new Host.Condition() {
				public boolean met() {
					return list(pager, page).getAdapter().getCount() > 0;
				}
			});
			assertEquals(firstArticles[i], ((WebDataModel) list(pager, i).getAdapter().getItem(0)).getTitle());
		}
	}

	/** The list of the page laid out at the given position. */
	private static CommonListView list(ViewPager pager, int page) {
		shadowOf(Looper.getMainLooper()).idle();
		// Children need not be in page order, so a page is found by its left edge: page n starts
		// at n times the pager width.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == page * pager.getWidth())
				return (CommonListView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
		throw new AssertionError("no page " + page);
	}

	/** Robolectric draws nothing, so the drawer's slide is moved on here, as a frame would. */
	private static void settle(DrawerLayout drawer) {
		// Thirty steps of 20 ms, 600 ms in all, give the slide time to finish.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
	}

	@Test
	public void addFeedsSearchesSubscribesAndUnsubscribes() throws Exception {
		// Two feeds are stored; the add button starts AddFeedActivity, and backToMain later
		// answers that same intent.
		startMain(MainActivityTest.CNN, MainActivityTest.BBC);
		main.getActionBar().getCustomView().findViewById(R.id.add_feed_btn).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		AddFeedActivity add = Robolectric.buildActivity(AddFeedActivity.class, started).setup().get();
		EditText search = (EditText) add.getActionBar().getCustomView().findViewById(R.id.searchText);
		AbsListView list = (AbsListView) add.findViewById(R.id.listview);

		// Typing starts a search; neither result is stored, so both rows show "(off)".
		search.setText("tech");
		waitForRows(list, "TechCrunch(off);批踢踢 Tech_Job(off);");
		// An answer for text since replaced comes last; the list keeps the answer for "tech".
		add.success("{\"results\":[{\"title\":\"CNN\",\"feedId\":\"feed/http://rss.cnn.com/rss/cnn_topstories.rss\"}]}",
				new Response(AddFeedActivity.URL_BASE + "/?q=cnn&n=20", 200, "OK", new ArrayList<Header>(), null));
		assertEquals("TechCrunch(off);批踢踢 Tech_Job(off);", rows(list));
		// Tapping the unticked first result subscribes it and appends it after the feeds already
		// stored.
		tap(list, 0);
		assertEquals("CNN;BBC News - Home;TechCrunch;", stored());
		// A refresh empties the rows at once, then reloads them with the new feed ticked.
		add.onRefresh();
		assertEquals(0, list.getAdapter().getCount());
		waitForRows(list, "TechCrunch;批踢踢 Tech_Job(off);");

		// A search for a stored feed shows it ticked, and tapping it removes it from storage.
		search.setText("cnn");
		waitForRows(list, "CNN;");
		tap(list, 0);
		assertEquals("BBC News - Home;TechCrunch;", stored());

		// Clearing the text loads a longer list, whose first row is not subscribed.
		search.setText("");
		Host.waitFor(new Host.Condition() {
			public boolean met() {
				return rows(list).startsWith("Yahoo新聞(off);");
			}
		});
		assertEquals(20, list.getAdapter().getCount());

		// Home finishes the screen; the two feeds still stored come back as two pages.
		assertTrue(add.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(add.isFinishing());
		backToMain(started, "Talks resume in Geneva", "Startup raises seed round");
	}

	@Test
	public void aFeedSavedUnderAnotherTitleIsMatchedByItsUrl() throws Exception {
		// The feed is stored under its own name, while the search returns the same feed id under
		// another title.
		startMain("Tech news|feed/http://feeds.feedburner.com/TechCrunch");
		AddFeedActivity add = Robolectric.buildActivity(AddFeedActivity.class).setup().get();
		AbsListView list = (AbsListView) add.findViewById(R.id.listview);
		((EditText) add.getActionBar().getCustomView().findViewById(R.id.searchText)).setText("techcrunch");
		waitForRows(list, "TechCrunch(off);");
		// The first tap finds the stored entry by its feed id and keeps a single entry under the
		// stored name; the second tap removes it.
		tap(list, 0);
		assertEquals("Tech news;", stored());
		tap(list, 0);
		assertEquals("", stored());
	}

	@Test
	public void editFeedsReordersAndRemoves() throws Exception {
		startMain(MainActivityTest.CNN, MainActivityTest.BBC, MainActivityTest.HN, TECHCRUNCH);
		main.getActionBar().getCustomView().findViewById(R.id.edit_btn).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		ActivityController<EditFeedActivity> edit = Robolectric.buildActivity(EditFeedActivity.class, started).setup();
		DragSortListView list = (DragSortListView) edit.get().findViewById(R.id.listview);
		assertEquals("CNN;BBC News - Home;Hacker News;TechCrunch;", rows(list));

		// Each edit is written to storage at once: moving item 0 to position 2 shifts the next two
		// up by one.
		list.moveItem(0, 2);
		assertEquals("BBC News - Home;Hacker News;CNN;TechCrunch;", stored());

		// The remove button on row 1 drops the second stored feed.
		list.getChildAt(1).findViewById(R.id.click_remove).performClick();
		assertEquals("BBC News - Home;CNN;TechCrunch;", stored());

		// Unlike the button, removeItem's result is checked only after the looper has run for a
		// second.
		list.removeItem(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("BBC News - Home;CNN;", stored());

		// Paused, the screen leaves the row's remove button alone.
		edit.pause();
		list.getChildAt(0).findViewById(R.id.click_remove).performClick();
		assertEquals("BBC News - Home;CNN;", stored());
		// Two feeds remain, so two pages come back, in the edited order.
		backToMain(started, "Talks resume in Geneva", "Top story 1");
	}

	@Test
	public void pickFeedsFiltersTogglesAndConfirms() throws Exception {
		// With nothing stored by this test, the list loads from the server with three rows ticked
		// and one off.
		final EditActivity pick = Robolectric.buildActivity(EditActivity.class).setup().get();
		final AbsListView list = (AbsListView) pick.findViewById(R.id.listview);
		waitForRows(list, "批踢踢 Gossiping;批踢踢 NBA;批踢踢 movie;批踢踢 Tech_Job(off);");

		((EditText) pick.getActionBar().getCustomView()).setText("nba");
		// Filtering narrows the rows to the match, and tapping it writes that feed to storage as
		// unticked while the other three keep their state.
		waitForRows(list, "批踢踢 NBA;");
		tap(list, 0);
		assertEquals("批踢踢 Gossiping;批踢踢 NBA(off);批踢踢 movie;批踢踢 Tech_Job(off);", stored());
		((EditText) pick.getActionBar().getCustomView()).setText("");
		waitForRows(list, "批踢踢 Gossiping;批踢踢 NBA(off);批踢踢 movie;批踢踢 Tech_Job(off);");
		// Unticking rows 0 and 2 leaves none ticked, so confirming is refused with a toast and the
		// screen stays open.
		tap(list, 0);
		tap(list, 2);

		pick.findViewById(R.id.btnWithText).performClick();
		assertEquals("please at least subscribe one website", ShadowToast.getTextOfLatestToast());
		assertFalse(pick.isFinishing());

		// Ticking row 3 gives one subscription; confirming then finishes the screen, saves exactly
		// that feed as ticked, and clears the first-time flag.
		tap(list, 3);
		pick.findViewById(R.id.btnWithText).performClick();
		assertTrue(pick.isFinishing());
		assertEquals("批踢踢 Gossiping(off);批踢踢 NBA(off);批踢踢 movie(off);批踢踢 Tech_Job;", stored());
		assertFalse(new MyShare(pick).isFirstTime());

		// Back while a refresh is on its way keeps what was saved.
		EditActivity again = Robolectric.buildActivity(EditActivity.class).setup().get();
		waitForRows((AbsListView) again.findViewById(R.id.listview),
				"批踢踢 Gossiping(off);批踢踢 NBA(off);批踢踢 movie(off);批踢踢 Tech_Job;");
		// onRefresh starts a reload whose answer has not arrived when back is pressed.
		again.onRefresh();
		again.onBackPressed();
		assertEquals("批踢踢 Gossiping(off);批踢踢 NBA(off);批踢踢 movie(off);批踢踢 Tech_Job;", stored());
	}

	@Test
	public void aFailedSearchHidesTheProgressAndSaysSo() throws Exception {
		// A server started and then stopped gives an endpoint with nothing listening, so every
		// request to it fails.
		FeedServer gone = FeedServer.start();
		gone.stop();
		RestAdapter unreachable = new RestAdapter.Builder().setEndpoint(gone.url())
				.setConverter(new StringConverter()).build();

		AddFeedActivity add = Robolectric.buildActivity(AddFeedActivity.class).setup().get();
		// mParser is replaced after setup and before the text is set, so the search goes to the
		// dead endpoint.
		add.mParser = unreachable.create(AddFeedActivity.SearchParser.class);
		((EditText) add.getActionBar().getCustomView().findViewById(R.id.searchText)).setText("cnn");
		assertFailureShown(add.mProgressBar);

		EditActivity pick = Robolectric.buildActivity(EditActivity.class).setup().get();
		waitForRows((AbsListView) pick.findViewById(R.id.listview),
				"批踢踢 Gossiping;批踢踢 NBA;批踢踢 movie;批踢踢 Tech_Job(off);");
		// The first list comes from the working server, and only the refresh goes to the dead
		// endpoint.
		pick.mParser = unreachable.create(EditActivity.SearchParser.class);
		pick.onRefresh();
		assertFailureShown(pick.mProgressBar);
	}

	private static void assertFailureShown(final View progress) throws Exception {
		// The spinner must be visible while the request is out, then gone, with the failure toast
		// as the latest toast.
		ShadowToast.reset();
		assertEquals(View.VISIBLE, progress.getVisibility());
		Host.waitFor(new Host.Condition() {
			public boolean met() {
				return progress.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals("search failed, please try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDrawerOpensACheckedFeedAndTheModeComesBack() throws Exception {
		// The middle feed is stored unticked, so the drawer's subscription group lists only the
		// other two.
		startMain(MainActivityTest.BBC, "-" + MainActivityTest.HN, MainActivityTest.CNN);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// Home opens the drawer and a second Home closes it.
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		settle(drawer);
		assertFalse(drawer.isDrawerVisible(GravityCompat.START));

		ExpandableListView children = (ExpandableListView) main.findViewById(R.id.left_drawer);
		assertEquals("My subscriptions;BBC News - Home;CNN;", rows(children));
		// Row 2 is the second ticked feed; clicking it starts PopActivity with the ToFragment
		// action.
		children.performItemClick(children.getChildAt(2), 2, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PopActivity.ToFragment, started.getAction());

		PopActivity pop = Robolectric.buildActivity(PopActivity.class, started).setup().get();
		final CommonListView feed = (CommonListView) ((ViewGroup) ((ViewGroup) pop.findViewById(R.id.container))
				.getChildAt(0)).getChildAt(0);
		Host.waitFor(new Host.Condition() {
			public boolean met() {
				return feed.getAdapter().getCount() > 0;
			}
		});
		assertEquals("Top story 1", ((WebDataModel) feed.getAdapter().getItem(0)).getTitle());
		View bar = pop.getActionBar().getCustomView();
		// PopActivity shows list mode checked, then switches to single mode there.
		assertTrue(((RadioButton) bar.findViewById(R.id.listview_mode)).isChecked());
		bar.findViewById(R.id.singleview_mode).performClick();

		// Once PopActivity's result is delivered, main's bar must show single mode and its first
		// page's rows must use the single-mode layout.
		shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((RadioButton) main.getActionBar().getCustomView().findViewById(R.id.singleview_mode)).isChecked());
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertTrue(list(pager, 0).getChildAt(0) instanceof RelativeLayout);
	}
}
