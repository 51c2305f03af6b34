package com.pririra.data;

import com.google.android.gms.maps.model.LatLng;

/**
 * One row of a landmarks answer (LandmarksResponse.data), read by Gson from
 * {"id":"17","name":"Capitol","latitude":30.27,"longitude":-97.74,"isLandmark":1,"landmarkCategory":"Landmarks"}.
 * isLandmark 1 is a selectable landmark; any other value is the header row of its category.
 */
public class LandmarkData
{
	private String id;
	private String name;
	private double latitude;
	private double longitude;
	/**
	 * Gson leaves this at 0 when the field is missing, so such a row reads as a category header.
	 */
	private int isLandmark;
	private String landmarkCategory;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getIsLandmark() {
		return isLandmark;
	}

	/**
	 * Never null, so LandmarksResponse can compare it without a check. A missing category is "".
	 */
	public String getLandmarkCategory() {
		return landmarkCategory == null ? "" : landmarkCategory;
	}

	/**
	 * A new LatLng on each call. Missing coordinates read as 0.0, giving the point 0,0.
	 */
	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}
}
