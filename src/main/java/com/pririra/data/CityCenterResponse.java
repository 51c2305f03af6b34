/*
 * Public-field holder for a city lookup: success flag, city name, LocationData array.
 */
package com.pririra.data;

public class CityCenterResponse
{
	public Boolean success;
	public String city;
	public LocationData data[];
}
