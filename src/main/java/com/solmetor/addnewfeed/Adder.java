/*
 * Builds a fixed, region-specific list of feed entries and saves it to shared preferences through
 * MyShare. Each addFeed implementation creates FragmentModel objects. Every entry names
 * WebDataFragment as its class, carries a stream identifier made of the prefix "feed/" followed by
 * an RSS address, and passes true as the last argument. The finished list goes to MyShare.putData,
 * which overwrites any list and lookup map saved before. Calling either adder therefore replaces
 * the stored feeds rather than adding to them.
 */
package com.solmetor.addnewfeed;

import android.content.Context;

import com.solmetor.common.MyShare;
import com.solmetor.common.WebDataFragment;
import com.solmetor.model.FragmentModel;

import java.util.ArrayList;
import java.util.List;

public interface Adder {
	/**
	 * Implementations fill the stored feed list for one region; in the implementations here the
	 * context is used only to open MyShare's preferences.
	 */
	public void addFeed(Context activity);

	/**
	 * Taiwan-oriented set of seventeen entries, saved in the order they are added.
	 */
	public static class TW_FeedAdder implements Adder {
		@Override
		public void addFeed(Context activity) {
			// The list keeps insertion order and MyShare serializes it as is, so this order is the
			// one getData returns later.
			List<FragmentModel> models = new ArrayList<FragmentModel>();
			models.add(new FragmentModel("Yahoo新聞", WebDataFragment.class
					.getName(), "feed/http://tw.news.yahoo.com/rss/realtime", true));
			models.add(new FragmentModel("ETToday新聞", WebDataFragment.class
					.getName(),
					"feed/http://feeds.feedburner.com/ettoday/realtime",
					true));
			models.add(new FragmentModel("蘋果日報", WebDataFragment.class.getName(),
					"feed/http://www.appledaily.com.tw/rss/newcreate/kind/rnews/type/new",
					true));
			models.add(new FragmentModel("天下雜誌", WebDataFragment.class.getName(),
					"feed/http://www.cw.com.tw/RSS/cw_content.xml",
					true));
			models.add(new FragmentModel("商業週刊", WebDataFragment.class.getName(),
					"feed/http://feeds.feedburner.com/bw-mix",
					true));
			models.add(new FragmentModel("Cheers快樂工作人",
					WebDataFragment.class.getName(),
					"feed/http://www.cw.com.tw/RSS/cheers.xml", true));
			models.add(new FragmentModel("遠見雜誌",
					WebDataFragment.class.getName(),
					"feed/http://www.gvm.com.tw/RSS/rss.asp", true));
			models.add(new FragmentModel("A Day Magazine 時尚生活雜誌",
					WebDataFragment.class.getName(),
					"feed/http://www.adaymag.com/feed/", true));

			models.add(new FragmentModel("Hacker News",
					WebDataFragment.class.getName(),
					"feed/http://news.ycombinator.com/rss", true));
			models.add(new FragmentModel("inside", WebDataFragment.class
					.getName(),
					"feed/http://www.inside.com.tw/feed",
					true));
			models.add(new FragmentModel("punNode", WebDataFragment.class
					.getName(),
					"feed/http://punnode.com/feed", true));

			models.add(new FragmentModel("iCook愛料理", WebDataFragment.class
					.getName(),
					"feed/http://feeds.feedburner.com/icook-latest-recipes",
					true));
			models.add(new FragmentModel("iPeen愛評網", WebDataFragment.class
					.getName(),
					"feed/http://www.ipeen.com.tw/RSS/ipeenfocusRSS.php",
					true));
			models.add(new FragmentModel("中時理財網-經理人月刊",
					WebDataFragment.class.getName(),
					"feed/http://rss.chinatimes.com/rss/M_Magazine1015-u.rss",
					true));
			models.add(new FragmentModel("大人物", WebDataFragment.class.getName(),
					"feed/http://feeds.feedburner.com/cool3c-daman",
					true));
			models.add(new FragmentModel("ㄞㄛˋ點子靈感創意誌",
					WebDataFragment.class.getName(),
					"feed/http://feeds.feedburner.com/mydesy", true));

			models.add(new FragmentModel("攝影札記 Photoblog - 新奇好玩的攝影資訊、攝影技巧教學",
					WebDataFragment.class.getName(),
					"feed/http://feeds.feedburner.com/photoblog/gHXk",
					true));

			// A new MyShare is opened on the given context; putData writes the list and then
			// rebuilds the name-keyed map, committing each write.
			MyShare share = new MyShare(activity);
			share.putData(models);
		}
	}

	/**
	 * United States set of five entries, saved the same way as the Taiwan set; storing it replaces
	 * any list saved earlier instead of merging with it.
	 */
	public static class US_FeedAdder implements Adder {
		@Override
		public void addFeed(Context activity) {
			List<FragmentModel> models = new ArrayList<FragmentModel>();
			models.add(new FragmentModel("USATODAY - World Top Stories",
					WebDataFragment.class.getName(),
					"feed/http://rssfeeds.usatoday.com/UsatodaycomWorld-TopStories", true));
			models.add(new FragmentModel("Yahoo News - Top Stories",
					WebDataFragment.class.getName(),
					"feed/http://rss.news.yahoo.com/rss/topstories", true));
			models.add(new FragmentModel("CNN", WebDataFragment.class.getName(),
					"feed/http://rss.cnn.com/rss/cnn_topstories.rss",
					true));
			models.add(new FragmentModel("NBC News World News",
					WebDataFragment.class.getName(),
					"feed/http://feeds.nbcnews.com/feeds/worldnews", true));

			models.add(new FragmentModel("BBC News - Home",
					WebDataFragment.class.getName(),
					"feed/http://newsrss.bbc.co.uk/rss/newsonline_world_edition/front_page/rss.xml",
					true));
			MyShare share = new MyShare(activity);
			share.putData(models);
		}
	}
}
