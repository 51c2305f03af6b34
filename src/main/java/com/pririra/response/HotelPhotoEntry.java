package com.pririra.response;

/**
 * Holder for one hotel photo; order holds the photo's sort position.
 */
public class HotelPhotoEntry {
	public int hotelID, photoID, order;
	public String caption, photoUrl, thumbnailUrl, msreplTranVersion;
	
	public HotelPhotoEntry() {}
}

// rpHotelPhotosXGet
// @HotelID int, @LastSynch datetime = null 
// Msg_Count, MsgType, HotelID, PhotoID, Order, Caption, PhotoUrl, ThumbnailUrl, MsreplTranVersion, HotSpots

// supReg: Msg_Count =0, HotSpots = NULL, MsreplTranVersion = 'aadd', MsgType = 1,  HotelID = supReg, PhotoID = supReg, Order = 0, Caption = CaptionText, PhotoUrl = photoLogo.gif, ThumbnailUrl = photoLogo.gif
