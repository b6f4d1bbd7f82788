package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu search SDK's PoiResult (the SDK is not served; no POI search is made). */
public class PoiResult extends SearchResult {
}
