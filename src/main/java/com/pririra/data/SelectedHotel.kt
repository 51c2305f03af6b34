/*
 * Contract for exposing the selected hotel, its ids, currency and selection type, and for setting
 * it with a list index.
 */
package com.pririra.data

interface SelectedHotel {
    val selectedHotel: HotelData?
    val hotelCurrency: String?
    val selectedHpId: String?
    val selectedTnid: String?
    val mSelectedHotelType: SelectedHotelType
    val mSelectedHotelData: HotelData?

    fun setSelectedHotel(hotelData: HotelData?, selectedHotelType: Int, bestListIndex: Int)
}
