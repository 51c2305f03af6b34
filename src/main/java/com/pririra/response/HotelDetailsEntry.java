package com.pririra.response;

/**
 * Flat public holder for the hotel details record; the field names match the parameter list below.
 * Numeric fields left unset read as 0 and booleans as false.
 */
public class HotelDetailsEntry {
	public int HotelID, AccountID;
	public String Account_ID, BrandCode, Fax, DepositAmount, HotelName, HotelWebsite, Address, City, State, Area,
		Country, Zip, Phone, Airport, Description, Attractions, Caption, MsreplTranVersion,
		Cancellation, HotelCell, TierLevelExpireDate, MsreplTranVersion2, MsReplTranVersion3, CheckIn, CheckOut; 
	public int Site, NumRooms, Language, Score, Rating, NumHandi, NearestLocation,
		Type, Contact, LastRenovation, Tier, NumNonSmoking, NumSuites, NumMeetingRooms, NumFloors,
		TierTermMonths, TierAutoRenew, BanquetPeople, SquareFeet;
	public float Longitude, Latitude, DistanceToGym, Parking, DistanceToBars, DistanceToRestaurant, RatingPcln,
		TotalFees, TotalTaxes, MinBid, MaxBid;
	public String LocalShuttle, CleaningFrequency, Amenities[], PhoneReservations, Currency, FeesCurrency, TaxesFees, Photo1,
		AccountCreatedByIp, AccountLastIp, AccountDateCreated, DateSigned, SignedIp, CreatorName,
		ArFirst, ArLast, ArPhone, ArAddress, ArEmail, ArCity, ArState, ArZip, ArFax, ArCountry,
		Locale, ContactTitle, ContactFirstName, ContactLastName, Halls, BarHours, SourceCode, DistanceMetric, PetPolicy,
		AccountPassword, AccountEmail, AccountLastActive;
	public boolean HotelIsMaster, AccountActive, HaveExtra, HotelTierMaster, NotifyDeclined, PetFriendly, ShowAgreement, 
		HasArContact,WindowsOpen,HaveGroupDeposit, NotifyByEmail, HaveBanquetSpace, HaveMeetingSpace;
	public int NotifyEs, AccountType, NotifyMinNights, NotifyMaxMeeting, NotifyMaxBanquet, NotifyRateMin,NotifyRateMax, NotifyRoomCountMax, NotifyRoomCount;
	
	public int LocationID, LocationAti, LocationHotelsCount, LocationRequestsCount;
	public String LocationListOfAlternativeNames, LocationCity, LocationCountry, LocationState, LocationCode, LocationAlternativeName,
		LocationParent, LocationTravelWorm;
	public float LocationAvg1Star,LocationAvg2Star,LocationAvg3Star,LocationAvg4Star;
	public boolean LocationIsNorthAmerica;
	public float LocationLongitude, LocationLatitude;
	public float LocationCompetition, LocationAvg5Star, LocationZip;
	
	/**
	 * These three arrays run in parallel by index, one taxes/fees entry per position.
	 */
	public int[] hotelTaxesFeesID;
	public float[] hotelTaxesFeesAmount;
	public String[] hotelTaxesFeesPostFix;
			
	public HotelDetailsEntry() {}
}

/* rpHotelDetail
 * <param name='HotelID'>Int</param>
				<param name='AccountID'>Int</param>
				<param name='Account_ID'></param>
				<param name='BrandCode'></param>
				<param name='BanquetPeople'></param>
				<param name='Fax'></param>
				<param name='DepositAmount'></param>
				<param name='HotelName'></param>
				<param name='HotelWebsite'></param>
				<param name='Address'></param>
				<param name='City'></param>
				<param name='State'></param>
				<param name='Area'></param>
				<param name='Country'></param>
				<param name='Zip'></param>
				<param name='Phone'></param>
				<param name='Airport'></param>
				<param name='Description'></param>
				<param name='Attractions'></param>
				<param name='Caption'></param>
				<param name='Cancellation'></param>
				<param name='HotelCell'></param>
				<param name='TierLevelExpireDate'>Date</param>
				<param name='Site'></param>
				<param name='NumRooms'></param>
				<param name='Language'></param>
				<param name='Score'></param>
				<param name='Rating'></param>
				<param name='NumHandi'></param>
				<param name='NearestLocation'>Int</param>
				<param name='Currency'></param>
				<param name='FeesCurrency'></param>
				<param name='NotifyByEmail'>Boolean</param>
				<param name='NotifyMinNights'></param>
				<param name='NumMeetingRooms'>Int</param>
				<param name='NumBanquetRooms'>Int</param>
				<param name='NotifyRateMin'></param>
				<param name='NotifyRateMax'></param>
				<param name='NotifyRoomCountMax'></param>
				<param name='NotifyRooomCount'></param>
				<param name='CreatorName'></param>
				<param name='Locale'></param>
				<param name='ContactTitle'></param>
				<param name='ContactFirstName'></param>
				<param name='ContactLastName'></param>
				<param name='Halls'></param>
				<param name='BarHours'></param>
				<param name='SourceCode'></param>
				<param name='DistanceMetric'></param>
				<param name='PetPolicy'></param>
				<param name='PetFriendly'>Boolean</param>
				<param name='MsreplTranVersion'></param>
				<param name='Longitude'>Float</param>
				<param name='Latitude'>Float</param>
				<param name='DistanceToGym'>Float</param>
				<param name='Parking'>Float</param>
				<param name='DistanceToBars'>Float</param>
				<param name='DistanceToRestaurant'>Float</param>
				<param name='SquareFeet'>Float</param>
				<param name='RatingPcln'>Decimal</param>
				<param name='TotalFees'>Float</param>
				<param name='TotalTaxes'>Float</param>
				<param name='MinBid'>Float</param>
				<param name='MaxBid'>Float</param>
				<param name='HotelIsMaster'>Boolean</param>
				<param name='NumFloors'>Int</param>
				<param name='HaveExtra'>Boolean</param>
				<param name='LastRenovation'>Int</param>
				<param name='Type'>Int</param>
				<param name='Contact'>Int</param>
				<param name='NumNonSmoking'>Int</param>
				<param name='LocalShuttle'></param>
				<param name='CleaningFrequency'></param>
				<param name='PhoneReservations'></param>
				<param name='NumSuites'>Int</param>
				<param name='HotelTierMaster'>Boolean</param>
				<param name='NotifyDeclined'>Boolean</param>
				<param name='TaxesFees'></param>
				<param name='Photo1'></param>
				<param name='Tier'>int</param>
				<param name='TierTermMonths'>int</param>
				<param name='TierAutoRenew'>int</param>
				<param name='MsreplTranVersion3'></param>
				<param name='MsreplTranVersion2'></param>
				<param name='ArFax'></param>
				<param name='ArCountry'></param>
				<param name='ArZip'></param>
				<param name='ArState'></param>
				<param name='ArCity'></param>
				<param name='ArEmail'></param>
				<param name='ArAddress'></param>
				<param name='ArPhone'></param>
				<param name='ArLast'></param>
				<param name='ArFirst'></param>
				<param name='AccountID'>Int</param>
				<param name='AccountCreatedByIp'></param>
				<param name='AccountLastIp'></param>
				<param name='AccountDate'></param>
				<param name='DateSigned'>Date</param>
				<param name='SignedIp'></param>
				<param name='WindowsOpen'>Boolean</param>
				<param name='NotifyEs'>Int</param>
				<param name='CheckIn'>Date</param>
				<param name='CheckOut'>Date</param>
				<param name='Account_ID'></param>
				<param name='ShowAgreement'>Boolean</param>
				<param name='MsreplTranVersion4'></param>
				<param name='AccountType'>Int</param>
				<param name='HasArContact'>Boolean</param>
				<param name='event'></param>
				<param name='eventId'>Int</param>
				<param name='name'></param>
				<param name='user'></param>
				<param name='creatorId'>Int</param>
				<param name='level'>Int</param>
				<param name='LocationID'>Int</param>
				<param name='LocationListOfAlternativeNames'></param>
				<param name='LocationAti'>Int</param>
				<param name='LocationCity'></param>
				<param name='LocationCountry'></param>
				<param name='LocationState'></param>
				<param name='LocationCode'></param>
				<param name='LocationHotelsCount'>Int</param>
				<param name='LocationRequestsCount'>Int</param>
				<param name='LocationAlternativeName'></param>
				<param name='LocationIsNorthAmerica'>Boolean</param>
				<param name='LocationParent'></param>
				<param name='LocationTravelWorm'></param>
				<param name='LocationLongitude'>Float</param>
				<param name='LocationLatitude'>Float</param>
				<param name='LocationCompetition'>Float</param>
				<param name='LocationAvg1Star'>Float</param>
				<param name='LocationAvg2Star'>Float</param>
				<param name='LocationAvg3Star'>Float</param>
				<param name='LocationAvg4Star'>Float</param>
				<param name='LocationAvg5Star'>Float</param>
				<param name='LocationZip'>Float</param>
 */
