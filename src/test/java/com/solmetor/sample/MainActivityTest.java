/*
 * Drives MainActivity under Robolectric against the local server that Host sets up. It checks how
 * stored feeds become tabs and drawer entries, when the add-feed screen opens, when the store
 * page's version raises the update dialog, and what a launch app link shows. Each test seeds the
 * stored feed list with Host.store before building the activity. A test that stores nothing gets a
 * first start.
 */
package com.solmetor.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;

import com.materialnews.R;
import com.solmetor.Host;
import com.solmetor.common.MyShare;
import com.solmetor.dialog.UpdateDialog;
import com.solmetor.model.FragmentModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A stored entry is a title, a bar, then the feed id; a leading minus given to Host.store
	 * stores the feed unchecked, as the "(off)" in names() shows.
	 */
	static final String CNN = "CNN|feed/http://rss.cnn.com/rss/cnn_topstories.rss";
	static final String BBC = "BBC News - Home|feed/http://newsrss.bbc.co.uk/rss/newsonline_world_edition/front_page/rss.xml";
	static final String HN = "Hacker News|feed/http://news.ycombinator.com/rss";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// The store page reports 1.0 by default, which theSameVersionOrNoneShowsNoUpdate treats as
		// no update; tests that want an update raise it.
		Host.server.setVersion("com.materialnews", "1.0");
	}

	/**
	 * Runs create, start and resume, so whatever MainActivity does on launch (seeding, starting
	 * AddFeedActivity, the update check) is triggered before this returns.
	 */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Lists the stored feeds in stored order, each name followed by "(off)" if unchecked and ';',
	 * e.g. "BBC News - Home;Hacker News(off);CNN(off);".
	 */
	private static String names(MainActivity main) {
		StringBuilder names = new StringBuilder();
		for (FragmentModel model : new MyShare(main).getData())
			names.append(model.getFragmentName()).append(model.getChecked() ? "" : "(off)").append(';');
		return names.toString();
	}

	@Test
	public void firstStartSeedsTheUsFeedsAndOpensAddFeeds() {
		MainActivity main = start();
		assertEquals("USATODAY - World Top Stories;Yahoo News - Top Stories;CNN;NBC News World News;BBC News - Home;",
				names(main));
		assertEquals(AddFeedActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// A second activity reads the data the first one saved, so it is no longer a first start:
		// no add-feed screen, and all five seeded feeds become pages.
		MainActivity second = start();
		assertFalse(new MyShare(second).isFirstTime());
		assertNull(shadowOf(second).getNextStartedActivity());
		assertEquals(5, ((ViewPager) second.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void firstStartInTaiwanSeedsTheTaiwaneseFeeds() {
		List<FragmentModel> feeds = new MyShare(start()).getData();
		assertEquals(17, feeds.size());
		assertEquals("Yahoo新聞", feeds.get(0).getFragmentName());
	}

	@Test
	public void checkedFeedsBecomeTabsAndDrawerChildrenInStoredOrder() {
		Host.store(BBC, "-" + HN, CNN);
		MainActivity main = start();
		assertNull(shadowOf(main).getNextStartedActivity());
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Only the two checked feeds of the three become pages, in stored order, so child index 1
		// in the drawer is CNN.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("BBC News - Home", pager.getAdapter().getPageTitle(0));
		assertEquals("CNN", pager.getAdapter().getPageTitle(1));
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer);
		assertEquals(main.getString(R.string.mysubmission), drawer.getExpandableListAdapter().getGroup(0));
		assertEquals(2, drawer.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("CNN", ((FragmentModel) drawer.getExpandableListAdapter().getChild(0, 1)).getFragmentName());
		// Unticking a drawer child keeps the unticked feeds that the drawer doesn't list.
		((LeftDrawerAdapter) drawer.getExpandableListAdapter()).setCheckState(1, false);
		assertEquals("BBC News - Home;Hacker News(off);CNN(off);", names(main));
	}

	@Test
	public void noCheckedFeedOpensAddFeeds() {
		// A list whose only feed is unchecked leads to the add-feed screen just as a first start
		// does.
		Host.store("-" + CNN);
		assertEquals(AddFeedActivity.class.getName(),
				shadowOf(start()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewerStoreVersionShowsTheUpdateDialog() throws Exception {
		Host.store(CNN);
		Host.server.setVersion("com.materialnews", "1.1");
		final MainActivity main = start();
		// The store check completes asynchronously, so the test polls until a fragment is added
		// under the tag "updateDialog".
		Host.waitFor(new Host.Condition() {
			public boolean met() {
				return main.getFragmentManager().findFragmentByTag("updateDialog") != null;
			}
		});
		Fragment dialog = main.getFragmentManager().findFragmentByTag("updateDialog");
		assertTrue(dialog instanceof UpdateDialog);
	}

	@Test
	public void anUpdateFoundAfterTheScreenStoppedShowsOnReturn() throws Exception {
		Host.store(CNN);
		// The latch holds the store's answer back until the activity has been stopped, so the
		// update result arrives while the screen is not showing.
		final CountDownLatch answer = new CountDownLatch(1);
		// Port 0 lets the system pick a free port; the app reaches it through the store.service
		// property.
		HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		store.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				byte[] page = "<div itemprop=\"softwareVersion\">1.1</div>".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
				exchange.close();
			}
		});
		store.start();
		System.setProperty("store.service", "http://127.0.0.1:" + store.getAddress().getPort());
		try {
			ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
			// After saveInstanceState a plain fragment commit throws IllegalStateException, which
			// is the state the delayed answer lands in.
			screen.pause().saveInstanceState(new Bundle()).stop();
			answer.countDown();
			final MainActivity main = screen.get();
			Host.waitFor(new Host.Condition() {
				public boolean met() {
					return main.getFragmentManager().findFragmentByTag("updateDialog") != null;
				}
			});
			screen.restart().resume();
			assertTrue(main.getFragmentManager().findFragmentByTag("updateDialog") instanceof UpdateDialog);
		} finally {
			// Points later tests back at the shared server and frees the port even when an
			// assertion fails.
			System.setProperty("store.service", Host.server.url());
			store.stop(0);
		}
	}

	@Test
	public void theSameVersionOrNoneShowsNoUpdate() {
		Host.store(CNN);
		MainActivity main = start();
		assertFalse(main.shouldUpdate());
		// With null the store page carries no version at all, which must also count as no update.
		Host.server.setVersion("com.materialnews", null);
		assertFalse(main.shouldUpdate());
	}

	@Test
	public void anAppLinkInTheLaunchIntentIsShownOnLongPress() {
		Host.store(CNN);
		Bundle link = new Bundle();
		link.putString("target_url", "http://shop.example/item/7");
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", link);
		// The launch intent's app link bundle makes the long-press toast report true and its
		// target_url; a plain start reports false and a fixed default link.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		main.getActionBar().getCustomView().findViewById(R.id.add_feed_btn).performLongClick();
		assertEquals(" true http://shop.example/item/7", ShadowToast.getTextOfLatestToast());

		start().getActionBar().getCustomView().findViewById(R.id.add_feed_btn).performLongClick();
		assertEquals(" false http://tw.shop.example", ShadowToast.getTextOfLatestToast());
	}
}
