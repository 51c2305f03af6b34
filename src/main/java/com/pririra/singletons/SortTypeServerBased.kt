/*
 * Server-side sort categories; the trailing comments give each constant's ordinal.
 */
package com.pririra.singletons

enum class SortTypeServerBased {

    Landmark,   // 0
    Zip,        // 1
    Address,    // 2
    LatLong,    // 3
}
