package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** Stand-in for the Baidu search SDK's SuggestionResult (the SDK is not served): places matching a keyword. */
public class SuggestionResult extends SearchResult {
	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
		public LatLng pt;
	}

	List<SuggestionInfo> suggestions;

	/** The suggestions, or null when none matched. */
	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
