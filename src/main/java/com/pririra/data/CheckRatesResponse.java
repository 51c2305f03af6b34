/*
 * Result of a rate check: a success flag, a total and a list of RoomRate entries, with read
 * accessors and a way to flag a room type sold out on the held rates.
 */
package com.pririra.data;

import java.util.ArrayList;

public class CheckRatesResponse
{
	Boolean success;
	Integer total;
	ArrayList<RoomRate> rates;

    public Integer getTotal()
    {
        // A missing total reads as 0, not null.
        return (total == null) ? 0 : total;
    }

    public String getSupplier()
	{
		// Only the first rate's SUPPLIER is used; a null list, an empty list or a null first entry
		// gives "".
		if ((getRates() != null) && !getRates().isEmpty() && (getRates().get(0) != null))
		{
			return getRates().get(0).SUPPLIER;
		}
		return "";
	}

	public void setRoomTypeSoldOut(String roomTypeId)
	{
		if (roomTypeId == null)
			return;

		if (rates != null)
		{
			for (int i=0; i<rates.size(); i++)
			{
				String rrRoomTypeId = rates.get(i).ROOMTYPEID;
				// Case is ignored, and every rate with that room type is flagged, not just the
				// first.
				if ((rrRoomTypeId != null) && (rrRoomTypeId.equalsIgnoreCase(roomTypeId)))
				{
					rates.get(i).isSoldOut = true;
				}
			}
		}
	}

	public ArrayList<RoomRate> getRates() {
		return rates;
	}

	public Boolean getSuccess() {
		return success;
	}
}
