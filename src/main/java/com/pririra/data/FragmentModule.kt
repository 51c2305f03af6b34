/*
 * Names the module groups that FragmentID.module() assigns screens to.
 */
package com.pririra.data

enum class FragmentModule {

    Home, HotelSearch, HotelRooms, Login, Group, Hotel, Shared, TabletHome, TabletSearch
}
