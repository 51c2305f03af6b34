/*
 * Wraps a single value of generic type in a private field.
 */
package com.pririra.data

class SelectedHotelData<T>(item: T) {
    private var hotelData: T = item
}
