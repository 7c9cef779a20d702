/*
 * Turns a JSON stream response into WebDataModel items and builds the request parameters for
 * paging through that stream. parse decodes the text into ArticleData with the shared Gson
 * instance and keeps the result, so that getParams can send its continuation token for the next
 * page. getFirstParams always sends an empty token. The stream id given to the constructor goes
 * into every parameter map.
 */
package com.solmetor.common;

import android.app.Activity;
import android.util.Log;

import com.solmetor.dataparser.DataParser;
import com.solmetor.model.WebDataModel;
import com.solmetor.models.ArticleData;
import com.solmetor.models.Item;
import com.solmetor.utils.GsonSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CommonDataParser implements DataParser {
	private Activity mActivity;
	ArticleData mRootData;
	private String mUrl;

	public CommonDataParser(Activity activity, String url) {

		this.mActivity = activity;
		Log.d("Quill", "url " + url);
		this.mUrl = url;
	}

	@Override
	public List<WebDataModel> parse(String data) {
		List<WebDataModel> items = new ArrayList<WebDataModel>();
		mRootData = GsonSingleton.getDefault().fromJson(data,
				ArticleData.class);
		for (Item item : mRootData.getItems()) {
			WebDataModel model=new WebDataModel();
			model.setTitle(item.getTitle());
			// Items without a visual get no image. Each item needs at least one alternate link,
			// and the first one's href becomes the model's URL.
			if(item.getVisual()!=null)
				model.setImg(item.getVisual().getUrl());
			model.setUrl(item.getAlternate().get(0).getHref());
			
			items.add(model);
		}
		return items;
	}

	/**
	 * Returns the src attribute of the first img element, or an empty string when there is none.
	 */
	private String getPic(Element article) {
		Elements pic_entry = article.getElementsByTag("img");
		if (pic_entry != null && pic_entry.size() > 0) {
			return pic_entry.get(0).attr("src");
		}
		return "";
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("streamId",mUrl);
		// Before any parse the token is empty, so the map matches the one from getFirstParams.
		if (mRootData != null) {
			Log.d("Quill", " " + mRootData.getContinuation());
			map.put("continuation", mRootData.getContinuation());
		} else {
			map.put("continuation", "");
		}

		return map;
	}

	@Override
	public Map<String, String> getFirstParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("streamId", mUrl);

		map.put("continuation", "");
		return map;
	}
}
