// Stand-in for com.google.android.libraries.places.api.model.Place (Places SDK, see Places): a picked
// place with the fields the app asks for. Serializable so that it can travel in a result Intent.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * The real Place is Parcelable; this one is Serializable instead.
 */
public final class Place implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Field {
        ADDRESS_COMPONENTS,
        ID,
        LAT_LNG
    }

    private final String id;
    private final Double latitude;
    private final Double longitude;
    private final AddressComponents addressComponents;

    public Place(String id, LatLng latLng, AddressComponents addressComponents) {
        this.id = id;
        this.latitude = latLng == null ? null : latLng.latitude;
        this.longitude = latLng == null ? null : latLng.longitude;
        this.addressComponents = addressComponents;
    }

    public String getId() { return id; }

    public LatLng getLatLng() {
        return latitude == null ? null : new LatLng(latitude, longitude);
    }

    public AddressComponents getAddressComponents() { return addressComponents; }
}
