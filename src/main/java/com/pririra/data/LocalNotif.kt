/*
 * Enumerates named local events for hotel, date, room, location, landmark, search-box, sort,
 * results and login changes.
 */
package com.pririra.data

enum class LocalNotif {
    HotelsChanged, ArrivalDateChanged, DepartureDateChanged, NumberRoomsChanged, RoomRatesInProgress,
    SelectedHotelChanged, HighlightedHotelChanged, RoomsSoldOut, LocationChanged,
    ShouldHideSearchBox, DidSortHotels, HideRoomResults, ShowRoomResults,
    LandmarksChanged, DidLogIn, ShouldRequestHotelProfile
}
