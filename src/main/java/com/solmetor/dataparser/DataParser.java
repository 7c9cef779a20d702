package com.solmetor.dataparser;

import com.solmetor.model.WebDataModel;

import java.util.List;
import java.util.Map;

/**
 * Turns a feed response into rows and gives the request parameters of the first and the next page.
 */
public interface DataParser {
	List<WebDataModel> parse(String data);

	Map<String, String> getParams();

	Map<String, String> getFirstParams();
}
