// Stand-in for the LBS cloud client (com.mq.lbs, a wrapper of the Baidu LBS.云 geotable API) in this project:
// POIs live in an in-process store, and addresses are located from the gazetteer.
package com.mq.lbs;

import org.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The geotable client. All instances share one store, kept per geotable id for the life of the
 * process; CloudManager (the Baidu stand-in) searches it through {@link #search}.
 */
public class LBSAPI {

	private static final Map<String, List<ResultPOI>> STORE = new HashMap<String, List<ResultPOI>>();
	private static long nextUid = 1000001L;

	/**
	 * The POIs of the geotable in the region that match q, tags and filter, page pageIndex (from 0)
	 * of pageSize.
	 */
	public SearchResult queryLocalPOIs(String geotableId, String region, String q, String coordType, String tags,
			String sortby, String filter, String pageIndex, String pageSize) throws ClientProtocolException, IOException {
		List<ResultPOI> matches = search(geotableId, region, q, tags, filter);
		int size = Integer.parseInt(pageSize);
		int from = Math.min(matches.size(), Integer.parseInt(pageIndex) * size);
		int to = Math.min(matches.size(), from + size);
		return new SearchResult(new ArrayList<ResultPOI>(matches.subList(from, to)));
	}

	/** {latitude, longitude} of the address in the city, from the gazetteer; empty when unknown. */
	public List<String> getLocationByAddress(String address, String city) throws ClientProtocolException, IOException {
		List<String> location = new ArrayList<String>();
		String[] place = Gazetteer.find(address, city);
		if (place != null) {
			location.add(place[2]);
			location.add(place[3]);
		}
		return location;
	}

	public CommandResult createPOI(String title, String address, String tags, String latitude, String longitude,
			String coordType, String geotableId, Map<String, String> columns) throws ClientProtocolException, IOException {
		synchronized (STORE) {
			ResultPOI poi = new ResultPOI(nextUid++);
			poi.set(title, address, tags, Double.parseDouble(latitude), Double.parseDouble(longitude), columns);
			table(geotableId).add(poi);
			return new CommandResult(0);
		}
	}

	/** Status 21 when the geotable has no POI with that uid. */
	public CommandResult updatePOI(String uid, String title, String address, String tags, String latitude,
			String longitude, String coordType, String geotableId, Map<String, String> columns)
			throws ClientProtocolException, IOException {
		synchronized (STORE) {
			for (ResultPOI poi : table(geotableId)) {
				if (String.valueOf(poi.getUid()).equals(uid)) {
					poi.set(title, address, tags, Double.parseDouble(latitude), Double.parseDouble(longitude),
							columns);
					return new CommandResult(0);
				}
			}
			return new CommandResult(21);
		}
	}

	/**
	 * The POIs of a geotable matching a local search, in creation order. region: a city, or "中国"/"全国"/empty
	 * for all; q: contained in the title or equal to a column's value; tags: space-separated, all present;
	 * filter: "column:value" or "column:min,max" joined by "|", a missing column counting as 0
	 * (text values must be equal). Empty
	 * arguments match everything.
	 */
	public static List<ResultPOI> search(String geotableId, String region, String q, String tags, String filter) {
		List<ResultPOI> matches = new ArrayList<ResultPOI>();
		synchronized (STORE) {
			for (ResultPOI poi : table(geotableId)) {
				if (inRegion(poi, region) && matchesQ(poi, q) && hasTags(poi, tags) && passes(poi, filter)) {
					matches.add(poi);
				}
			}
		}
		return matches;
	}

	private static List<ResultPOI> table(String geotableId) {
		String key = geotableId == null ? "" : geotableId.trim();
		try {
			key = String.valueOf(Integer.parseInt(key));
		} catch (NumberFormatException e) {
			// not a number: kept as it is
		}
		List<ResultPOI> table = STORE.get(key);
		if (table == null) {
			table = new ArrayList<ResultPOI>();
			STORE.put(key, table);
		}
		return table;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static boolean inRegion(ResultPOI poi, String region) {
		if (empty(region) || "中国".equals(region) || "全国".equals(region)) {
			return true;
		}
		return poi.getCity() != null && Gazetteer.sameCity(poi.getCity(), region);
	}

	private static boolean matchesQ(ResultPOI poi, String q) {
		if (empty(q)) {
			return true;
		}
		return (poi.getTitle() != null && poi.getTitle().contains(q)) || poi.getColumns().containsValue(q);
	}

	private static boolean hasTags(ResultPOI poi, String tags) {
		if (empty(tags)) {
			return true;
		}
		String own = " " + (poi.getTags() == null ? "" : poi.getTags()) + " ";
		for (String tag : tags.trim().split("\\s+")) {
			if (!own.contains(" " + tag + " ")) {
				return false;
			}
		}
		return true;
	}

	private static boolean passes(ResultPOI poi, String filter) {
		if (empty(filter)) {
			return true;
		}
		for (String part : filter.split("\\|")) {
			int colon = part.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String value = poi.getColumns().get(part.substring(0, colon).trim());
			String wanted = part.substring(colon + 1).trim();
			try {
				double v = Double.parseDouble(value == null ? "0" : value);
				String[] range = wanted.split(",");
				double min = Double.parseDouble(range[0].trim());
				double max = range.length > 1 ? Double.parseDouble(range[1].trim()) : min;
				if (v < min || v > max) {
					return false;
				}
			} catch (NumberFormatException e) {
				if (!wanted.equals(value)) {
					return false;
				}
			}
		}
		return true;
	}
}
