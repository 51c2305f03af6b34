/*
 * Public-field record of app state around a crash: launch, hotel-population and crash times,
 * screen and history text, four method-line strings, severity, null flags and network status, with
 * no behavior.
 */
package com.pririra.data;

import java.util.Date;

public class CrashDebugData
{
	public Date appLaunchedDate;

	public String screenInfo;

	public int screenPopulatedHotels;

	public boolean cleanLaunch;

	public Date hotelsPopulatedDate;

	public int sizeHotelsWhenPopulated;

	public String history;

	public Date crashDate;

	public String crashSrc;

	public String crashScreen;

	public String crashMethodLineNum;

	public String crashMethodLineNum2;

	public String crashMethodLineNum3;

	public String crashMethodLineNum4;

	public String crashInfo;

	public int severity;

	public boolean hotelsIsNull;

	public boolean globIsNull;

	public boolean isWifi;

	public boolean is3G;

	public boolean isConnected;

	public String extraCrashInfo;
}
