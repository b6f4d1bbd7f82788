package com.baidu.mapapi.search.poi;

/** Stand-in for the Baidu search SDK's PoiSearch (the SDK is not served): the apps never search POIs. */
public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}
}
