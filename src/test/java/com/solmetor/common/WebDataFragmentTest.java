/*
 * Tests the feed page inside MainActivity against the test feed server: paging, mode switching,
 * opening an article, and a feed the service does not know. setUp forces list mode, stores a
 * single feed, builds the activity and waits until the first page's list has rows. Each test
 * therefore starts from a loaded page in mode 1.
 */
package com.solmetor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.materialnews.R;
import com.solmetor.Host;
import com.solmetor.model.WebDataModel;
import com.solmetor.sample.MainActivity;
import com.solmetor.sample.PopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebDataFragmentTest {
	private MainActivity main;
	private CommonListView list;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// The mode is a process-wide setting that the tests change, so it is reset before the
		// activity reads it.
		ModeManager.getDefault().setMode(1);
		Host.store("CNN|feed/http://rss.cnn.com/rss/cnn_topstories.rss");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// The first pager child is the fragment's FrameLayout; its child 0 is the list and its
		// child 1 the progress bar.
		list = (CommonListView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		Host.waitFor(new Host.Condition() {
			public boolean met() {
				return list.getAdapter().getCount() > 0;
			}
		});
	}

	private WebDataModel article(int position) {
		return (WebDataModel) list.getAdapter().getItem(position);
	}

	@Test
	public void aPageLoadsTheFirst20ArticlesThenTheRestAtTheEnd() throws Exception {
		// The server's first page holds 20 articles; the third one has no image, so its img stays
		// null.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("Top story 1", article(0).getTitle());
		assertEquals("http://localhost/cnn/1.png", article(0).getImg());
		assertEquals("http://localhost/cnn/1", article(0).getUrl());
		assertNull(article(2).getImg());
		assertEquals("Top story 3", ((TextView) list.getChildAt(2).findViewById(R.id.title)).getText());

		// First item 15, 5 visible and 20 in total reach the end, so the next page is requested;
		// its answer adds 5 rows, 25 in all.
		list.onScroll(list, 15, 5, 20);
		Host.waitFor(new Host.Condition() {
			public boolean met() {
				return list.getAdapter().getCount() > 20;
			}
		});
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("Top story 25", article(24).getTitle());

		// The last page has no continuation: the end asks for nothing more.
		list.onScroll(list, 20, 5, 25);
		// No answer is expected, so the test sleeps briefly and drains the looper before checking
		// that the count is unchanged.
		Thread.sleep(300);
		shadowOf(main.getMainLooper()).idle();
		assertEquals(25, list.getAdapter().getCount());
	}

	private void pick(int id) {
		main.getActionBar().getCustomView().findViewById(id).performClick();
		shadowOf(main.getMainLooper()).idle();
	}

	@Test
	public void theModeButtonsRelayThePagesAndTheModeIsKept() {
		// In list mode the one column spans the whole list; grid mode halves it and single mode
		// restores it, each within one pixel.
		int width = list.getWidth();
		assertEquals(width, list.getColumnWidth(), 1);

		pick(R.id.gridview_mode);
		assertEquals(width / 2, list.getColumnWidth(), 1);
		ImageView img = (ImageView) list.getChildAt(0).findViewById(R.id.img);
		assertTrue(img instanceof DynamicHeightImageView);
		assertEquals(2, ModeManager.getDefault().getMode());
		// A PopActivity built after the switch shows the grid button checked, so the mode carries
		// across screens through ModeManager.
		PopActivity pop = Robolectric.buildActivity(PopActivity.class,
				new Intent().putExtra(PopActivity.BUNDLE_EXTRA_URL, "http://localhost/x")).setup().get();
		assertTrue(((RadioButton) pop.getActionBar().getCustomView().findViewById(R.id.gridview_mode)).isChecked());

		pick(R.id.singleview_mode);
		assertEquals(width, list.getColumnWidth(), 1);
		assertTrue(list.getChildAt(0) instanceof RelativeLayout);
		assertEquals(3, ModeManager.getDefault().getMode());
	}

	@Test
	public void tappingAnArticleOpensItsLinkInTheWebView() {
		View row = list.getChildAt(1);
		// Row 1 holds the second article, so the web view must load the link ending in /2.
		list.performItemClick(row, 1, list.getAdapter().getItemId(1));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PopActivity.class.getName(), next.getComponent().getClassName());

		PopActivity pop = Robolectric.buildActivity(PopActivity.class, next).setup().get();
		WebView web = (WebView) ((ViewGroup) pop.findViewById(R.id.container)).getChildAt(0);
		assertEquals("http://localhost/cnn/2", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aFeedTheServiceDoesNotKnowShowsNoArticles() throws Exception {
		// PopActivity's ToFragment action builds the named fragment for the given feed id, and the
		// server knows no such feed.
		Intent intent = new Intent(PopActivity.ToFragment).putExtra("bundle.url", "feed/http://localhost/none")
				.putExtra("bundel.name", WebDataFragment.class.getName());
		PopActivity pop = Robolectric.buildActivity(PopActivity.class, intent).setup().get();
		final ViewGroup page = (ViewGroup) ((ViewGroup) pop.findViewById(R.id.container)).getChildAt(0);
		// Child 1 is the progress bar; it is gone once the answer arrives, and the list stays
		// empty.
		Host.waitFor(new Host.Condition() {
			public boolean met() {
				return page.getChildAt(1).getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, page.getChildAt(1).getVisibility());
		assertEquals(0, ((CommonListView) page.getChildAt(0)).getAdapter().getCount());
	}
}
