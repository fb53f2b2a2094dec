// Stand-in for the Baidu SDK in this project: the real SDK is a native renderer and a device service; see the README.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.mq.lbs.Gazetteer;

import java.util.ArrayList;

/**
 * Suggests the gazetteer names (com.mq.lbs.Gazetteer) of the city that contain the keyword, in file
 * order; an empty keyword or no match gives no suggestions. Answers on the main looper.
 */
public class SuggestionSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (option == null) {
			return false;
		}
		final SuggestionResult result = new SuggestionResult();
		ArrayList<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
		if (option.keyword != null && option.keyword.length() > 0) {
			for (String[] place : Gazetteer.all()) {
				if (place[0].contains(option.keyword) && Gazetteer.sameCity(place[1], option.city)) {
					SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
					info.key = place[0];
					suggestions.add(info);
				}
			}
		}
		if (suggestions.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.suggestions = suggestions;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
