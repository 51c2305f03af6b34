/*
 * Observable that broadcasts a location-change notice to its observers.
 */
package com.pririra.data;

import java.util.Observable;

public class LocationChangedObservable extends Observable
{
	public LocalNotif mLocalNotif;

	public void postLocationNotification(String location)
    {
        mLocalNotif = LocalNotif.LocationChanged;
		// java.util.Observable only notifies after setChanged, so this call must come before
		// notifyObservers.
		setChanged();
		notifyObservers(mLocalNotif);
    }
}
