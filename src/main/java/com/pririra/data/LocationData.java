package com.pririra.data;

/**
 * One point of a city-centre answer (CityCenterResponse.data), read by Gson from
 * {"lat":"30.2672","lon":"-97.7431"}. Both values stay strings; either may be null or empty when
 * the server has no centre for the city.
 */
public class LocationData
{
	private String lat;
	private String lon;

	/**
	 * Raw strings: callers parse them and must handle null or empty.
	 */
	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
