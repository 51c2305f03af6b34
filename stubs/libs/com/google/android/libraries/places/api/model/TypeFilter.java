// Stand-in for com.google.android.libraries.places.api.model.TypeFilter (Places SDK, see Places;
// missing from the served 6.x): the kind of places a prediction request asks for.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    CITIES
}
