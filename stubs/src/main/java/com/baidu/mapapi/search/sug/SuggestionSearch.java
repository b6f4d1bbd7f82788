package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's SuggestionSearch (the SDK is not served): suggests the
 * places set for the run ({@link Places}) that match the keyword.
 */
public class SuggestionSearch {
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The option's city is ignored here, and places match by keyword alone; the SDK's suggestion
	 * search uses the given city.
	 */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult r = new SuggestionResult();
		List<Places.Place> found = Places.find(option.keyword);
		if (found.isEmpty()) {
			r.error = SuggestionResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			r.suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
			for (Places.Place p : found) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = p.key;
				info.city = p.city;
				info.district = p.district;
				info.pt = p.location;
				r.suggestions.add(info);
			}
		}
		Places.deliver(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(r);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
