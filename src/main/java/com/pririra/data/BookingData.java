/*
 * Public-field record of one booking: hotel, location, confirmation, stay dates, guest and room
 * counts, total, image and booked date, with no behavior.
 */
package com.pririra.data;

public class BookingData
{
	public int dbKeyId; //DB id

	public String tNID;

	public String hotelName;

	public String city;

	public String stateProvince;

	public String address;

	public String coordinates;

	public String confirmationNumber;

	public String arrivalDate;

	public String departureDate;

	public int numOfAdults;

	public int numOfChildren;

	/**
	 * Room count and total are stored as text, while adult and child counts are ints.
	 */
	public String numOfRooms;

	public String version;

	public String total;

	public String imageUrl;

	public String bookedDate;

	public String itineraryId_Email;
}
