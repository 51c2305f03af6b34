/*
 * Keeps the hotel the user has currently selected, with one slot for each source and a type code
 * that says which slot is active. For the hotel-list source only an index is kept, stored in
 * HotelSearchResults. setSelectedHotel writes the matching slot and the type code. The getters
 * switch on that code to return the hotel, tnid, hpid or currency. The reset methods set the code
 * back to 0, so the getters return null or empty values until a new selection is made.
 */
package com.pririra.singletons;

import com.pririra.data.HotelData;
import com.pririra.data.SearchIDsResponse;

public class SelectedHotelHandler {

	/**
	 * Created lazily on the first getInstance call, so every caller shares this one selection
	 * state.
	 */
	private static SelectedHotelHandler mInstance = null;

	public static SelectedHotelHandler getInstance() {
		if (mInstance == null) {
			mInstance = new SelectedHotelHandler();
		}
		return mInstance;
	}

	/**
	 * These are the type codes accepted by setSelectedHotel; 0 is not one of them and means no
	 * selection.
	 */
	public static final int SelectedHotelTypeHotelList = 1;
	public static final int SelectedHotelTypeFav = 2;
	public static final int SelectedHotelTypeGroup = 3;
	public static final int SelectedHotelTypeBooking = 4;
	public static final int SelectedHotelTypeDeepLink = 5;
	public static final int SelectedHotelTypeDefault = 6;

	private HotelData mSelectedFavHotel;
	private HotelData mSelectedBookingHotel;
	private HotelData mSelectedGroupHotel;
	private HotelData mDeepLinkHotelData;
	private HotelData mSelectedDefaultHotel;

	private String mDeepLinkTnid;
	/**
	 * Decides which slot the getters read; slots for other types keep their values until a reset.
	 */
	private int mSelectedHotelType;

	public int getSelectedHotelType() {
		return mSelectedHotelType;
	}

	/**
	 * With false, the deep-link hotel and tnid are kept while every other slot and the list index
	 * (-1) are cleared.
	 */
	public void resetSelectedHotels(boolean resetDeeplinkData) {
		HotelSearchResults.getInstance().setSelectedHotelIndex(-1);
		mSelectedBookingHotel = null;
		mSelectedFavHotel = null;
		mSelectedGroupHotel = null;
		mSelectedHotelType = 0;
		mSelectedDefaultHotel = null;
		if (resetDeeplinkData) {
			mDeepLinkHotelData = null;
			mDeepLinkTnid = null;
		}
	}

	public void resetSelectedHotels() {
		HotelSearchResults.getInstance().setSelectedHotelIndex(-1);
		mSelectedBookingHotel = null;
		mSelectedFavHotel = null;
		mSelectedGroupHotel = null;
		mSelectedHotelType = 0;
		mDeepLinkHotelData = null;
		mDeepLinkTnid = null;
		mSelectedDefaultHotel = null;
	}

	public void setDeepLinkTnid(String tnid) {
		mDeepLinkTnid = tnid;
	}

	/**
	 * Type 0 is ignored, so it cannot be used to clear the selection. For type 1 only hotelIndex
	 * is stored and the hotel argument is dropped; other types ignore hotelIndex. An unknown code
	 * still becomes the active type without filling any slot, so getSelectedHotel then returns
	 * null.
	 */
	public void setSelectedHotel(HotelData hotel, int hotelType, int hotelIndex) {
		if (hotelType == 0) {
			return;
		}

		mSelectedHotelType = hotelType;
		switch (hotelType) {
		case SelectedHotelTypeHotelList:
			HotelSearchResults.getInstance().setSelectedHotelIndex(hotelIndex);
			break;
		case SelectedHotelTypeFav:
			mSelectedFavHotel = hotel;
			break;
		case SelectedHotelTypeGroup:
			mSelectedGroupHotel = hotel;
			break;
		case SelectedHotelTypeBooking:
			mSelectedBookingHotel = hotel;
			break;
		case SelectedHotelTypeDeepLink:
			mDeepLinkHotelData = hotel;
			break;
		case SelectedHotelTypeDefault:
			mSelectedDefaultHotel = hotel;
			break;
		default:
			break;
		}

		mSelectedHotelType = hotelType;
	}

	public void resetAllSearchResults() {
		HotelSearchResults.getInstance().resetHotelSearchResults();
		CheckRatesResults.getInstance().resetCheckRatesResults(true, true);
		resetSelectedHotels();
	}

	/**
	 * Exceptions from the list lookup are printed and the method returns null.
	 */
	public HotelData getSelectedHotel() {
		HotelData hotelData = null;
		try {
			if (mSelectedHotelType == 0) {
				return null;
			}

			switch (mSelectedHotelType) {
			case SelectedHotelTypeHotelList:
				hotelData = HotelSearchResults.getInstance().getSelectedHotelFromBestHotels();
				break;
			case SelectedHotelTypeFav:
				hotelData = mSelectedFavHotel;
				break;
			case SelectedHotelTypeGroup:
				hotelData = mSelectedGroupHotel;
				break;
			case SelectedHotelTypeBooking:
				hotelData = mSelectedBookingHotel;
				break;
			case SelectedHotelTypeDeepLink:
				hotelData = mDeepLinkHotelData;
				break;
			case SelectedHotelTypeDefault:
				hotelData = mSelectedDefaultHotel;
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return hotelData;
	}

	public String getSelectedHpId() {
		// the hpid from SearchIDsResponse is only used when its EAN id matches
		// the currently selected tnid
		String hpid = null;
		try {
			SearchIDsResponse searchIdsRes = CheckRatesResults.getInstance().getSearchIDsResponse();
			if (searchIdsRes != null) {
				String selhotel_tnid = getSelectedTnid();
				String ean = searchIdsRes.getEANID();
				if (ean.equalsIgnoreCase(selhotel_tnid)) {
					hpid = searchIdsRes.getHPID();
				} else {
					System.out.println("gethpid eanid=" + ean + " tnid=" + selhotel_tnid);
				}
			}

			// The fallback runs when there is no search-ids response, the EAN id does not match,
			// or the hpid is empty. An exception, such as a null EAN id or a null active slot,
			// skips straight to the catch and returns null.
			if (hpid == null || hpid.isEmpty()) {
				switch (mSelectedHotelType) {
				case SelectedHotelTypeFav:
					hpid = mSelectedFavHotel.getHpid();
					break;
				case SelectedHotelTypeHotelList:
					hpid = HotelSearchResults.getInstance().getSelectedHpID();
					break;
				case SelectedHotelTypeGroup:
					hpid = mSelectedGroupHotel.getHpid();
					break;
				case SelectedHotelTypeBooking:
					hpid = mSelectedBookingHotel.getHpid();
					break;
				case SelectedHotelTypeDeepLink:
					hpid = mDeepLinkHotelData.getHpid();
					// If the deep-link hotel has no hpid, the hpid stored with the check-rates
					// results is used instead.
					if (hpid == null) {
						hpid = CheckRatesResults.getInstance().getDeepLinkHpid();
					}
					break;
				case SelectedHotelTypeDefault:
					hpid = mSelectedDefaultHotel.getHpid();
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return hpid;
	}

	public String getSelectedTnid() {
		try {
			if (mSelectedHotelType == 0) {
				return null;
			}

			String tnid = null;
			HotelData hotelData = null;
			switch (mSelectedHotelType) {
			// Unknown types have no case here and reach the default, returning null.
			case SelectedHotelTypeHotelList:
				// List selections have no stored tnid; it is derived from the hotel found by the
				// selected index.
				hotelData = getSelectedHotel();
				if (hotelData != null) {
					tnid = HotelSearchResults.getInstance().getTNID(hotelData);
				}
				break;
			case SelectedHotelTypeFav:
				tnid = mSelectedFavHotel.getTnid();
				break;
			case SelectedHotelTypeGroup:
				tnid = mSelectedGroupHotel.getTnid();
				break;
			case SelectedHotelTypeBooking:
				tnid = mSelectedBookingHotel.getTnid();
				break;
			case SelectedHotelTypeDeepLink:
				// Uses the value given to setDeepLinkTnid, not the deep-link hotel's own tnid.
				tnid = mDeepLinkTnid;
				break;
			case SelectedHotelTypeDefault:
				tnid = mSelectedDefaultHotel.getTnid();
				break;
			default:
				System.out.println("missing tnid");
				break;
			}
			return tnid;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}

	}

	/**
	 * Only the booking, list, favourite and default types have cases here; group, deep-link and 0
	 * return "".
	 */
	public String getHotelCurrency() {
		String hotel_currency = "";
		try {
			switch (mSelectedHotelType) {
			case SelectedHotelTypeBooking:
				hotel_currency = mSelectedBookingHotel.getCurrency();
				break;
			case SelectedHotelTypeHotelList:
				hotel_currency = HotelSearchResults.getInstance().getHotelCurrency();
				break;
			case SelectedHotelTypeFav:
				hotel_currency = mSelectedFavHotel.getCurrency();
				break;
			case SelectedHotelTypeDefault:
				hotel_currency = mSelectedDefaultHotel.getCurrency();
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return hotel_currency;
	}
}
