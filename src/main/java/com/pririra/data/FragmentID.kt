/*
 * Lists every fragment screen and assigns each one to a FragmentModule through module(). The when
 * in module() is used as an expression and has no else branch. Adding a constant therefore fails
 * to compile until that constant is given a module.
 */
package com.pririra.data

enum class FragmentID {
    AccountsGroup,
    AccountsHotel,
    BidOffer,
    BigPhoto,
    BookingList,
    CheckOut,
    Contest,
    Description,
    EmptyGroup,
    Favorites,
    Filter,
    FullRequest,
    FullRequestHotel,
    GroupContactHotel,
    GroupDeclineBid,
    GroupSummary,
    GroupViewBids,
    GroupViewHotel,
    HistoryDetail,
    Home,
    HomeSearch,
    HotelChoice,
    HotelProfile,
    HotelList,
    HotelMainCounts,
    HotelNoAvail,
    HotelPlaceOffer,
    HotelSearchBox,
    HotelSummary,
    Landmarks,
    Login,
    Map,
    MiniMap,
    MiniMapRoomResults,
    More,
    PhotoScroll,
    BigPhotoGroup,
    RoomRates,
    RoomResults,
    SearchBox,
    SelectedHotel,
    TrustYou,
    TrustYouGroup,
    /**
     * WebView is the only screen that maps to Shared.
     */
    WebView;

    /**
     * Paired screens split across modules: TrustYou maps to HotelRooms while TrustYouGroup maps to
     * Group, and BigPhoto and BigPhotoGroup split the same way. No screen maps to TabletHome or
     * TabletSearch.
     */
    fun module(): FragmentModule {
        return when (this) {
            // Login
            Login -> FragmentModule.Login

            // Group
            EmptyGroup, GroupContactHotel, GroupDeclineBid, Description, GroupSummary,
            GroupViewBids, GroupViewHotel, MiniMap, FullRequest, TrustYouGroup, AccountsGroup, BigPhotoGroup -> FragmentModule.Group

            // Home
            Favorites, Home, BookingList, HistoryDetail, Contest, More -> FragmentModule.Home

            // Hotel Rooms
            SelectedHotel, RoomResults, SearchBox, HotelProfile, MiniMapRoomResults,
            PhotoScroll, RoomRates, CheckOut, BigPhoto, TrustYou -> FragmentModule.HotelRooms

            // Hotel Search
            HotelList, Landmarks, Filter, Map, HotelSearchBox, HomeSearch -> FragmentModule.HotelSearch

            // Hotel
            FullRequestHotel, HotelChoice, HotelMainCounts, HotelNoAvail, HotelPlaceOffer,
            HotelSummary, BidOffer, AccountsHotel -> FragmentModule.Hotel

            // Shared
            WebView -> FragmentModule.Shared
        }
    }
}
