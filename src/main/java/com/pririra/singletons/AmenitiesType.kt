/*
 * Enumerates hotel amenities and maps each one to the tag string used for the server and to a
 * display name translated through Common.
 */
package com.pririra.singletons

import com.pririra.activity.Common

enum class AmenitiesType {
    Breakfast, // 0
    Gym, // 1
    Meeting, // 2
    Pets, // 3
    Pool, // 4
    Restaurant, // 5
    Kitchen, // 6
    Children; // 7
    /**
     * Server tags do not follow declaration order: Pool, the fifth entry, maps to "1", and Kitchen
     * maps to "9".
     */
    fun serverTag(): String {
        return when (this) {
            Breakfast -> "5"
            Gym -> "2"
            Meeting -> "6"
            Pets -> "7"
            Pool -> "1"
            Restaurant -> "3"
            Kitchen -> "9"
            Children -> "4"
        }
    }

    /**
     * A null or empty key prints a message to standard output and returns an empty string without
     * calling the translator.
     */
    fun translateString(key: String?): String {
        if (key.isNullOrEmpty()) {
            System.out.print("How can Amenity key be null?")
            return ""
        }
        return Common.getInstance().getTranslatedString(key)
    }

    fun displayName(): String {
        return when (this) {
            Breakfast -> translateString("FreeBreakfast")
            Gym -> translateString("Gym")
            Meeting -> translateString("MeetingFacilities")
            Pets -> translateString("PetsAllowed")
            Pool -> translateString("Pool")
            Restaurant -> translateString("Restaurant")
            Kitchen -> translateString("Kitchen")
            Children -> translateString("ChildrensActivities")
        }
    }
}
