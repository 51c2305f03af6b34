/*
 * Enumerates hotel ID source types, each given a number that equals its position.
 */
package com.pririra.data

////////////////////////////////////////////////////////////////////////////////
/// HotelIdTypeID - "Type ID" Enum
///
/// Hotel ID types; serverFormat() sends the ordinal
////////////////////////////////////////////////////////////////////////////////
enum class HotelIdTypeID(num: Int) {
    DEFAULT(0),

    EANHotelsDotCom(1),
    BookingDotCom(2),
    Expedia(3),
    IcePortal(4),
    Agoda(5),
    Priceline(6),
    GetARoom(7),
    HotelsPro(8),
    TrustYou(9),
    TravelportGalileoApollo(10),
    PririRaGroups(11),
    DerbySoft(12);

    /**
     * Uses declaration position rather than num. For example, Expedia sends "3" because it is the
     * fourth constant, so reordering the constants changes the values sent.
     */
    fun serverFormat(): String {
        return "$ordinal"
    }
}
