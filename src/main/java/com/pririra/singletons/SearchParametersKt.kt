/*
 * Shared limits and defaults for hotel searches. SearchParameters caps the room count at MAX_ROOMS
 * - 1. JvmName sets the Java facade class name.
 */
@file:JvmName("SearchParametersKt")

package com.pririra.singletons

const val MAX_ROOMS = 8
const val MAX_ADULTS = 5
const val MAX_CHILDREN = 5
const val MAX_STARS = 5
const val MAX_FILTERS: Int = 12
const val NO_FILTERS = false
const val INCLUDE_FILTERS = true
const val MAX_FILTERPRICE: Int = 300
const val IS_LATLONGSEARCH = true
const val NOT_LATLONGSEARCH = false
const val DEFAULT_SEARCH_RADIUS: Int = 20
const val DEFAULT_SEARCH_UNIT: String = "mi"
