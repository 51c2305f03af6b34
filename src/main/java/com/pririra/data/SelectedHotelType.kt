/*
 * Enumerates the kinds of hotel selection used by SelectedHotel.mSelectedHotelType.
 */
package com.pririra.data

enum class SelectedHotelType {
    HotelList, Fav, Group, Booking, DeepLink
}
