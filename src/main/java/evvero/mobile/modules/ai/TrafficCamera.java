/*
 * Loads a semicolon-separated, newline-delimited camera list from the app assets once, in the
 * constructor, and answers lookups against it: name searches, ID lookup by name, and the nearest
 * camera by great-circle distance. In each row, field 0 is the ID, fields 3 and 4 are longitude
 * and latitude, and field 6 is the display name; field 5 is also searched. Each call re-splits
 * catList. searchCatNameContains keeps its results in the shared catNames field, and
 * findMatchingLocation appends to that field, so the helper must run only after catNames has been
 * reset.
 */
package evvero.mobile.modules.ai;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrafficCamera {

	public String catList;

	public TrafficCamera(final Context context) {
		// The cast means the context passed in must be an Activity, or a ClassCastException is
		// thrown.
		ReadAssetsFiles file = new ReadAssetsFiles((Activity) context);
		catList = file.readTrafficCameraList();
		Log.d("SingaporeMapAI", "TrafficCamera, initialize, catList size "
				+ catList.length());
	}


	/**
	 * Option 1 returns IDs, 2 returns raw names, 3 returns lowercased names with "&amp;" turned
	 * into "&", and 4 strips the regex replace and drops names left empty; any other option
	 * returns an empty list.
	 */
	public List<String> searchCatID(String locationName, int option,
			String replace) {

		String[] locationInfo = catList.split("\n");

		List<String> res = new ArrayList<String>();
		List<String> location = new ArrayList<String>();

		for (String info : locationInfo) {

			// The match runs against the whole row, not only the name, so text in the ID or
			// coordinate fields can also select a row.
			String[] str = info.trim()
					.toLowerCase()
					.contains(locationName.trim().toLowerCase()) ? info
					.split(";") : null;

			if (str != null) {

				// Extract Location ID
				res.add(str[0]);

				// Extract Full Name(location or address)
				if (option == 2)
					location.add(str[6]);
				else if (option == 3)
					location.add(str[6].toLowerCase().replaceAll("&amp;", "&"));
				else if (option == 4) {
					// replaceAll treats replace as a regular expression, not literal text.
					String tag = str[6].toLowerCase().replaceAll(replace, "");
					if (tag.length() > 0)
						location.add(tag.trim().toLowerCase()
								.replaceAll("&amp;", "&"));
				}
			}
		}

		if (option == 1)
			return removeDuplicates(res);
		return removeDuplicates(location);

	}
	
	
	public String getNearestTrafficCamera(double latFrom, double lngFrom) {

		// The sentinel is 1,000,000 m, so if no camera lies within 1000 km, null is returned.
		Shortest nearest = new Shortest(null, 1000000);

		String[] locationInfo = catList.split("\n");
		for (String info : locationInfo) {

			String[] str = info.split(";");

			double longtitide = Double.parseDouble(str[3]);
			double latitude = Double.parseDouble(str[4]);

			// Latitude comes from field 4 and longitude from field 3, the reverse of the column
			// order.
			double distance = haversine(latFrom, lngFrom, latitude, longtitide);

			if (distance < nearest.distance) {
				nearest.update(str[6], distance);
			}
		}

		return nearest.location;
	}

	
	public List<String> catNames;
	

	public List<String> searchCatNameContains(String nameContains, int option,
			String replace, boolean full) {

		String[] locationInfo = this.catList.split("\n");
		catNames = new ArrayList<String>();

		// Full mode first looks for rows whose name, then field 5, contains every word; any hit
		// returns at once and skips the keyword scan below.
		if (!nameContains.isEmpty() && full == true) {
			findMatchingLocation(locationInfo, 6, nameContains);
			findMatchingLocation(locationInfo, 5, nameContains);
			if (catNames.size() > 0)
				return removeDuplicates(catNames);
		}

		for (String info : locationInfo) {

			String[] str = info.split(";");

			boolean res = false;

			// Any single word matches as a whole word; "ang mo" matches "Mo Road" but not "Amoy
			// St".
			if (full == true)
				res = containsKeyword(quoteWords(nameContains),
						str[6].trim().toLowerCase());
			else
				res = str[6].trim().toLowerCase()
						.contains(nameContains.trim().toLowerCase());

			// An empty search string selects every row.
			if (nameContains.isEmpty() || res == true) {

				// Extract Full Name(location or address)
				if (option == 2)
					catNames.add(str[6]);
				else if (option == 3)
					catNames.add(str[6].toLowerCase());
				else if (option == 4) {
					String tag = str[6].toLowerCase().replaceAll(replace, "");
					if (tag.length() > 0)
						catNames.add(tag.trim().toLowerCase());
				}
			}

		}

		return removeDuplicates(catNames);
	}

	private void findMatchingLocation(String[] locationInfo, int fieldIndex, String loc) {

		for (String info : locationInfo) {

			String[] str = info.trim().split(";");

			boolean isFound = true;
			// Every space-separated word must appear in field fieldIndex; a row is added with its field 6
			// name.
			for (String word : loc.trim().split(" ")) {

				if (!str[fieldIndex].trim().toLowerCase().contains(word.toLowerCase())) {
					isFound = false;
					break;
				}
			}

			if (isFound == true) {
				catNames.add(str[6].trim());
			}
		}
	}

	private static String quoteWords(String text) {
		StringBuilder sb = new StringBuilder();
		for (String w : text.trim().split("\\s+")) {
			if (sb.length() > 0)
				sb.append("|");
			// Quoting makes regex characters in the user's words match literally.
			sb.append(Pattern.quote(w));
		}
		return sb.toString();
	}

	private static boolean containsKeyword(final String keyword,
			final String line) {

		if (line == null || line.isEmpty())
			return false;

		// Word boundaries mean "kio" matches "ang mo kio" but not "kiosk".
		Pattern pattern = Pattern.compile("\\b(" + keyword + ")\\b",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(line);

		boolean found = false;
		if (matcher.find()) {
			found = true;
		}
		return found;
	}

	
	/**
	 * Returns the trimmed ID of the first row whose name contains the address, or "" if no row
	 * does.
	 */
	public String searchCatID(String fullAddress) {

		String[] locationInfo = this.catList.split("\n");

		for (String info : locationInfo) {
			String[] str = info.split(";");
			if (str[6].trim().toLowerCase()
					.contains(fullAddress.trim().toLowerCase()))
				return str[0].trim();
		}

		return "";
	}


	public static List<String> removeDuplicates(List<String> list) {

		// LinkedHashSet drops repeats but keeps the order in which items were first seen.
		Set<String> set = new LinkedHashSet<String>(list);
		return new ArrayList<String>(set);
	}

	private static double haversine(double lat1, double lon1, double lat2,
			double lon2) {

		double latDistance = Math.toRadians(lat2 - lat1);
		double lonDistance = Math.toRadians(lon2 - lon1);
		double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// 6371 is the mean Earth radius in km, so the result is in metres.
		double distance = 6371 * c * 1000; // convert to meters

		return distance;
	}

	/**
	 * Mutable best-so-far holder, so the loop can replace the name and distance together.
	 */
	public static class Shortest {

		public String location;
		public double distance;

		public Shortest(String location, double distance) {
			this.location = location;
			this.distance = distance;
		}

		public void update(String location, double distance) {
			this.location = location;
			this.distance = distance;
		}

	}
}
