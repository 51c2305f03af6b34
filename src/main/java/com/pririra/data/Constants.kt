/*
 * Gathers app-wide constants: search-filter preference keys, a no-selection sentinel, error
 * severity codes and permission or settings request codes.
 */
package com.pririra.data

import com.pririra.activity.MyApplication

const val RECENT_CITIES_TAG = "RecentCitiesSharedPrefTag"

/**
 * Initialised on first use of this file's top-level values, so MyApplication.getInstance() must
 * already return the running application by then.
 */
val assetManager = MyApplication.getInstance().assets
const val PREFS_FILTER_STAR_LOW = "kSearchFilterStarLow"
const val PREFS_FILTER_STAR_HIGH = "kSearchFilterStarHigh"
const val PREFS_FILTER_PRICE_LOW = "kSearchFilterPriceLow"
const val PREFS_FILTER_PRICE_HIGH = "kSearchFilterPriceHigh"
const val PREFS_FILTER_HOTELNAME = "kSearchHotelName"
const val PREFS_FILTER_AMENITIES = "kSearchAmenities"
const val NO_SELECTION = 9999

const val ErrorIsFatal = 0
const val ErrorIsNotFatal = 1


const val REQUEST_PERMISSIONS_REQUEST_CODE = 51
const val REQUEST_CHECK_SETTINGS = 50
