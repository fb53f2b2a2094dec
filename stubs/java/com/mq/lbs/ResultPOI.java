// Stand-in for the LBS cloud client (com.mq.lbs, a wrapper of the Baidu LBS.云 geotable API) in this project:
// POIs live in an in-process store, and addresses are located from the gazetteer.
package com.mq.lbs;

import java.util.HashMap;
import java.util.Map;

/** A POI of a geotable: its own fields plus the extra columns it was saved with. */
public class ResultPOI {

	private final long uid;
	private String title;
	private String tags;
	private String city;
	private double latitude;
	private double longitude;
	private Map<String, String> columns;

	ResultPOI(long uid) {
		this.uid = uid;
	}

	void set(String title, String address, String tags, double latitude, double longitude,
			Map<String, String> columns) {
		this.title = title;
		this.tags = tags;
		this.latitude = latitude;
		this.longitude = longitude;
		this.columns = columns == null ? new HashMap<String, String>() : new HashMap<String, String>(columns);
		String[] place = Gazetteer.find(address, null);
		if (place == null) {
			place = Gazetteer.nearest(latitude, longitude);
		}
		this.city = place == null ? null : place[1];
	}

	public long getUid() {
		return uid;
	}

	public String getTitle() {
		return title;
	}

	public String getTags() {
		return tags;
	}

	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Map<String, String> getColumns() {
		return columns;
	}
}
