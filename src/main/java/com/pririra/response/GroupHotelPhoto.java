/*
 * Holds one photo row, filled by reflection from parallel arrays of column names and values in the
 * same way as GroupHotel. Only the full image and thumbnail getters are exposed.
 */
package com.pririra.response;

import java.lang.reflect.Field;
import java.util.Arrays;

public class GroupHotelPhoto {

	final static int UNDEFINED = 99999999;
	
	String MSREPL_TRAN_VERSION;
	String HOTEL_ID;
	String PHOTO_ID;
	String PHOTO_URL;
	String PHOTO_CAPTION;
	String PHOTO_ORDER;
	String PHOTO_THUMBNAIL;
	String PHOTO_ISPOOL;
	
	GroupHotelPhoto() {}
	
	/**
	 * DATA here is a single row, indexed directly by the column's position. Any failure, such as a
	 * DATA array shorter than COLUMNS, is printed and leaves the remaining fields null.
	 */
	GroupHotelPhoto(String[] COLUMNS, Object[] DATA) {
		try{
			for( String col : COLUMNS)
			{
				Object dataObj = DATA[Arrays.asList(COLUMNS).indexOf(col)];
				
				if(dataObj != null)
				{
					if(dataObj instanceof String)
						set(this, col, (String)dataObj);
					else
					{
						String string = dataObj.toString();
						
						/**
						 * Removes the point zero if there is no data after the point.
						 */
						if(string.endsWith(".0"))
						{
							// Drops only the trailing ".0", so "10.0" becomes "10".
							string = string.substring(0, string.length() - 2);
							set(this, col, string);
						}
						
						set(this, col, string);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Assigns the first matching field found from this class upward. It returns false for unknown
	 * names and wraps other reflection errors in IllegalStateException.
	 */
	private static boolean set(Object object, String fieldName, Object fieldValue) {
	    Class<?> clazz = object.getClass();
	    while (clazz != null) {
	        try {
	            Field field = clazz.getDeclaredField(fieldName);
	            field.setAccessible(true);
	            field.set(object, fieldValue);
	            return true;
	        } catch (NoSuchFieldException e) {
	            clazz = clazz.getSuperclass();
	        } catch (Exception e) {
	            throw new IllegalStateException(e);
	        }
	    }
	    return false;
	}
	
	public String getPhotoUrl()
	{
		return PHOTO_URL;
	}
	
	public String getThumbnailUrl()
	{
		return PHOTO_THUMBNAIL;
	}
}
