// Stand-in for com.google.android.libraries.places.api.model.AddressComponents (Places SDK, see
// Places): the address parts of a place.
package com.google.android.libraries.places.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AddressComponents implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<AddressComponent> components;

    public AddressComponents(List<AddressComponent> components) {
        this.components = new ArrayList<>(components);
    }

    public List<AddressComponent> asList() {
        return Collections.unmodifiableList(components);
    }
}
