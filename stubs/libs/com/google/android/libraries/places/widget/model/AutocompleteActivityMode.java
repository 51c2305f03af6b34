// Stand-in for com.google.android.libraries.places.widget.model.AutocompleteActivityMode (Places SDK,
// see Places; missing from the served 6.x): how the autocomplete screen is shown.
package com.google.android.libraries.places.widget.model;

/**
 * Only OVERLAY here; the real enum also has FULLSCREEN.
 */
public enum AutocompleteActivityMode {
    OVERLAY
}
