/*
 * Which location field SearchParameters treats as the current search target.
 */
package com.pririra.singletons

enum class SearchType {None, Destination, LatLong, LocationId}
