// Stand-in for the LBS cloud client (com.mq.lbs, a wrapper of the Baidu LBS.云 geotable API) in this project:
// POIs live in an in-process store, and addresses are located from the gazetteer.
package com.mq.lbs;

import java.util.List;

/** One page of a POI search: size is the number of POIs in it. */
public class SearchResult {

	private final int size;
	private final List<ResultPOI> contents;

	SearchResult(List<ResultPOI> contents) {
		this.size = contents.size();
		this.contents = contents;
	}

	public int getSize() {
		return size;
	}

	public List<ResultPOI> getContents() {
		return contents;
	}
}
