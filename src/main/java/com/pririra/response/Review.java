package com.pririra.response;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * An object to represent a Review class returned by the service
 *
 */
public class Review {
	
	String Title;
	String Author;
	String AuthorLocation;
	String PublishedDate;
	String Content;
	String ContentSummary;
	String UserRating;
	String MedianUserRating;
	String RatingImage;
	String NumOfRatings;
	
	final static int UNDEFINED = 99999999;
		
	Review() {}
	
	/** Saves the review's field values
	 * @param fieldnmes is a String Array of this class' fields
	 * @param fieldObjValues is an Object Array of the fields values
	 */
	Review(String[] fieldnmes, Object[] fieldObjValues ) {
		
		String tempStr;
				
		try {
		
			for ( String field : fieldnmes ) {
				// Looks up the value by the name's first position, so a repeated name reuses the
				// first value.
				Object fieldObjValue = fieldObjValues[Arrays.asList(fieldnmes).indexOf(field)];
				if ( fieldObjValue == null )
					System.out.println("null " + field);
				else if ( fieldObjValue instanceof String ) {
					System.out.println("string= " + fieldObjValue);
					set(this, field, fieldObjValue);
				} else {
					tempStr = fieldObjValue.toString();
					// Drops only a trailing ".0", so "4.0" becomes "4" and "10.0" becomes "10".
					if ( tempStr.endsWith(".0") )
						tempStr = tempStr.substring(0,tempStr.length() - 2);
					System.out.println("string obj= " + tempStr);
					set(this, field, tempStr);
				}
			}
		
		} catch ( Exception e ) {
			e.printStackTrace();
    	}
		
	}

	/** Convenience method to set any instance variable on an object 
	 * @param object is the target object
	 * @param fieldName is the field's name
	 * @param fieldValue is the field's value
	 * @return true if the field was found and set
	 */
	private static boolean set(Object object, String fieldName, Object fieldValue) {
		// Walks up the class hierarchy until a field with that name is found; an unknown name
		// returns false and is skipped.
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
				// Access or type failures are rethrown unchecked and end the whole constructor
				// loop through its catch.
				throw new IllegalStateException(e);
			}
		}
		return false;
	}

	/** Returns the rating image
	 * @return String
	 */
	public String getRatingImage() {
		return RatingImage;
	}
	
	/** Returns the user rating
	 * @return String
	 */
	public String getUserRating() {
		return UserRating;
	}

	/** Returns the median user rating
	 * @return String
	 */
	public String getMedianUserRating() {
		return MedianUserRating;
	}

	/** Returns the headline or title of the review
	 * @return String
	 */
	public String getTitle() {
		return Title;
	}
	
	/** Returns the author's name
	 * @return String
	 */
	public String getAuthor() {
		return Author;
	}

	/** Returns the author's location
	 * @return String
	 */
	public String getAuthorLocation() {
		return AuthorLocation;
	}

	/** Returns the date the review was published
	 * @return String
	 */
	public String getPublishedDate() {
		return PublishedDate;
	}

	/** Returns the review's contents 
	 * @return String
	 */
	public String getContent() {
		return Content;
	}

	/** Returns a summary of the review 
	 * @return String
	 */
	public String getContentSummary() {
		return ContentSummary;
	}
	
	/** Returns the number of ratings
	 * @return String
	 */
	public String getNumOfRatings() {
		return NumOfRatings;
	}
	
}
