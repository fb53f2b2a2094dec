// Stand-in support for this project: reads the gazetteer that the com.mq.lbs and com.baidu.* stand-ins
// answer from (classpath resource gazetteer.txt, lines name|city|latitude|longitude).
package com.mq.lbs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Each place is a String[] {name, city, latitude, longitude}. */
public class Gazetteer {

	private static List<String[]> places;

	/** All places, in file order. */
	public static synchronized List<String[]> all() {
		if (places == null) {
			List<String[]> list = new ArrayList<String[]>();
			InputStream in = Gazetteer.class.getClassLoader().getResourceAsStream("gazetteer.txt");
			if (in != null) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						line = line.trim();
						if (line.length() > 0 && !line.startsWith("#")) {
							String[] place = line.split("\\|");
							if (place.length == 4) {
								list.add(place);
							}
						}
					}
					reader.close();
				} catch (IOException e) {
					throw new IllegalStateException("cannot read gazetteer.txt", e);
				}
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	/**
	 * The place whose name the address contains (the longest such name), in the given city when one
	 * is given ("杭州市" matches "杭州"); null when none.
	 */
	public static String[] find(String address, String city) {
		if (address == null) {
			return null;
		}
		String[] best = null;
		for (String[] place : all()) {
			if (address.contains(place[0]) && sameCity(place[1], city)
					&& (best == null || place[0].length() > best[0].length())) {
				best = place;
			}
		}
		return best;
	}

	/** The place nearest to the point; null when the gazetteer is empty. */
	public static String[] nearest(double latitude, double longitude) {
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] place : all()) {
			double dLat = Double.parseDouble(place[2]) - latitude;
			double dLng = Double.parseDouble(place[3]) - longitude;
			double distance = dLat * dLat + dLng * dLng;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = place;
			}
		}
		return best;
	}

	/** True when city is empty or names the same city as placeCity, with or without "市". */
	public static boolean sameCity(String placeCity, String city) {
		if (city == null || city.trim().length() == 0) {
			return true;
		}
		return strip(placeCity).equals(strip(city));
	}

	private static String strip(String city) {
		city = city.trim();
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}
}
