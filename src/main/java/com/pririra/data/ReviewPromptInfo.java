/*
 * Keeps a single stored row of review-prompt counters and flags, read and written through the
 * app's DatabaseAdapter. Each public static accessor reloads that row into a fresh
 * ReviewPromptInfo and picks one field with ReviewPromptField; reset and increment then write the
 * whole object back through saveReviewPromptInfoToDb, which inserts when the table is empty and
 * updates otherwise. Nothing is cached between calls, so every call opens and closes the database.
 * areReviewThisAppPromptConditionsMet compares the stored counts with thresholds from the app
 * config to decide whether to show the prompt, and can only return true when the language is "en".
 */
package com.pririra.data;

import android.database.Cursor;

import com.pririra.activity.Common;
import com.pririra.utils.DatabaseAdapter;

/** contains statistics for users booking count since last prompted to review
 */
public class ReviewPromptInfo {

	/**
	 * These fields are filled from cursor columns 1 to 15 in the order they are declared here;
	 * column 0 is never read.
	 */
	public int numBookings;
	public int numPostOffers;
	public int numContactHotel;
	public int numTimesUsedSinceLastPrompt;
	public int numTimesPrompted;
	/**
	 * The flag fields are plain ints tested with "> 0", so incrementReviewPromptInfo can push them
	 * past 1 and they still count as set.
	 */
	public int neverAgain; // 1 true
	public int remindMeLater; // 1 true
	public int acceptedReviewRequest; // 1 true
	public int enabledFacebookNotify; // 1 true
	public int numFeedbackViewsShown; // used to decide if should show feedback request
	public int spare3;
	public int spare4;
	public int spare5;
	public String spare6;
	public String spare7;
	
	/**
	 * get, reset and increment all ignore the Spare3 to Spare7 constants, so those fields can only
	 * be changed by saving a whole ReviewPromptInfo.
	 */
	public static enum ReviewPromptField {
		NumBookings,
		NumPostOffers,
		NumContactHotel,
		NumTimesUsedSinceLastPrompt,
		NumTimesPrompted,
		NeverAgain,
		RemindMeLater,
		AcceptedReviewRequest,
		EnabledFacebookNotify,
		NumFeedbackViewsShown,
		Spare3,
		Spare4,
		Spare5,
		Spare6,
		Spare7	}
	
	/**
	 * Always returns an object, never null: if the table is empty or the query throws, every int
	 * stays 0 and both strings stay "".
	 */
	private static ReviewPromptInfo getReviewPromptInfoFromDb() {
		ReviewPromptInfo rpi = new ReviewPromptInfo();
		DatabaseAdapter db = Common.getInstance().myApp.getDatabaseAdapter();
		
		rpi.spare6 = "";
		rpi.spare7 = "";

		Cursor myCursor = null;
	    try {
		    db.open();   	
			myCursor = db.getReviewPrompt();
			// only one record in it at a time
			if (myCursor.getCount() != 0) {

				// The cursor starts before the first row, so this move is needed before any getInt
				// call.
				myCursor.moveToFirst();
				
				// Columns are read by fixed position, so a change in the table's column order
				// would put values into the wrong fields without any error.
				rpi.numBookings = myCursor.getInt(1);
				rpi.numPostOffers = myCursor.getInt(2);
				rpi.numContactHotel = myCursor.getInt(3);
				rpi.numTimesUsedSinceLastPrompt = myCursor.getInt(4);
				rpi.numTimesPrompted = myCursor.getInt(5);
				rpi.neverAgain = myCursor.getInt(6);
				rpi.remindMeLater = myCursor.getInt(7);
				rpi.acceptedReviewRequest = myCursor.getInt(8);
				rpi.enabledFacebookNotify = myCursor.getInt(9);
				rpi.numFeedbackViewsShown = myCursor.getInt(10);
				rpi.spare3 = myCursor.getInt(11);
				rpi.spare4 = myCursor.getInt(12);
				rpi.spare5 = myCursor.getInt(13);
				rpi.spare6 = myCursor.getString(14);
				rpi.spare7 = myCursor.getString(15);
				
			}
			myCursor.close();
			db.close();
		} catch (Exception e) {
			// On failure the database is closed and the cursor only if it was created, and the
			// partly filled object is still returned.
			e.printStackTrace();
			db.close();
			if (myCursor != null)
				myCursor.close();
		} 
		
    	return rpi;
    }

	/**
	 * Returns 0 for a null field, for any spare field, and when no row exists. For example, on an
	 * empty table NumBookings gives 0.
	 */
	public static int getReviewPromptInfo(ReviewPromptField field) {
		if (field == null)
			return 0;
		
		ReviewPromptInfo info = getReviewPromptInfoFromDb();
		switch (field) {
			case AcceptedReviewRequest:
				return info.acceptedReviewRequest;
			case Spare3:
				break;
			case Spare4:
				break;
			case Spare5:
				break;
			case Spare6:
				break;
			case Spare7:
				break;
			case EnabledFacebookNotify:
				return info.enabledFacebookNotify;
			case NeverAgain:
				return info.neverAgain;
			case NumBookings:
				return info.numBookings;
			case NumContactHotel:
				return info.numContactHotel;
			case NumPostOffers:
				return info.numPostOffers;
			case NumTimesPrompted:
				return info.numTimesPrompted;
			case NumTimesUsedSinceLastPrompt:
				return info.numTimesUsedSinceLastPrompt;
			case RemindMeLater:
				return info.remindMeLater;
			case NumFeedbackViewsShown:
				return info.numFeedbackViewsShown;
		}
		return 0;
		
	}
	
	/**
	 * Load, clear one field, then save every field back as it was read; the spare cases still save
	 * the row unchanged.
	 */
	public static void resetReviewPromptInfo(ReviewPromptField field) {
		if (field == null)
			return;
		
		ReviewPromptInfo info = getReviewPromptInfoFromDb();
		switch (field) {
			case AcceptedReviewRequest:
				info.acceptedReviewRequest = 0;
				break;
			case Spare3:
				break;
			case Spare4:
				break;
			case Spare5:
				break;
			case Spare6:
				break;
			case Spare7:
				break;
			case EnabledFacebookNotify:
				info.enabledFacebookNotify = 0;
				break;
			case NeverAgain:
				info.neverAgain = 0;
				break;
			case NumBookings:
				info.numBookings = 0;
				break;
			case NumContactHotel:
				info.numContactHotel = 0;
				break;
			case NumPostOffers:
				info.numPostOffers = 0;
				break;
			case NumTimesPrompted:
				info.numTimesPrompted = 0;
				break;
			case NumTimesUsedSinceLastPrompt:
				info.numTimesUsedSinceLastPrompt = 0;
				break;
			case RemindMeLater:
				info.remindMeLater = 0;
				break;
			case NumFeedbackViewsShown:
				info.numFeedbackViewsShown = 0;
				break;
		}
		saveReviewPromptInfoToDb(info);
		
	}

	
	/**
	 * Works as a read-modify-write of the whole row. For example, numBookings read as 4 is saved
	 * as 5; on an empty table the new row is inserted with 1.
	 */
	public static void incrementReviewPromptInfo(ReviewPromptField field) {
		if (field == null)
			return;
		
		ReviewPromptInfo info = getReviewPromptInfoFromDb();
		switch (field) {
			case AcceptedReviewRequest:
				info.acceptedReviewRequest++;
				break;
			case Spare3:
				break;
			case Spare4:
				break;
			case Spare5:
				break;
			case Spare6:
				break;
			case Spare7:
				break;
			case EnabledFacebookNotify:
				info.enabledFacebookNotify++;
				break;
			case NeverAgain:
				info.neverAgain++;
				break;
			case NumBookings:
				info.numBookings++;
				break;
			case NumContactHotel:
				info.numContactHotel++;
				break;
			case NumPostOffers:
				info.numPostOffers++;
				break;
			case NumTimesPrompted:
				info.numTimesPrompted++;
				break;
			case NumTimesUsedSinceLastPrompt:
				info.numTimesUsedSinceLastPrompt++;
				break;
			case RemindMeLater:
				info.remindMeLater++;
				break;
			case NumFeedbackViewsShown:
				info.numFeedbackViewsShown++;
				break;
		}
		saveReviewPromptInfoToDb(info);	
	}

	/**
	 * The row stays single only because addReviewPrompt is called when the query returns no rows;
	 * every other call updates the existing row.
	 */
	public static void saveReviewPromptInfoToDb(ReviewPromptInfo info) {
		DatabaseAdapter db = Common.getInstance().myApp.getDatabaseAdapter();

		Cursor myCursor = null;
	    try {
		    db.open();   	
			myCursor = db.getReviewPrompt();
			// only one record in it at a time
			if (myCursor.getCount() == 0) {
				// no data
				db.addReviewPrompt(info);
				
			}
			else {

				db.updateReviewPrompt(info);
				
			}
			
			myCursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			db.close();
			if (myCursor != null)
				myCursor.close();
		} 
		
	}

	/**
	 * Checks run in this order: not English gives false; accepted or never-again gives false;
	 * remind-later whose use count is a multiple of the config frequency gives true; otherwise
	 * only the HomeSearch fragment can pass, on booking or use thresholds. For example, with
	 * frequency 5, remindMeLater 1 and 10 uses, 10 % 5 == 0 gives true.
	 */
	public static boolean areReviewThisAppPromptConditionsMet(String fragmentId) {
		ReviewPromptInfo rpi = getReviewPromptInfoFromDb();
		boolean bResult = false;
		//TODO: make this localizable
		if (Common.getInstance().isLanguage("en")) {
			if (rpi == null) {
				System.out.println("null info");
				
			}	
			else if (rpi.acceptedReviewRequest > 0 || rpi.neverAgain > 0){
				System.out.println("hasAccepted or does not want to "+rpi.acceptedReviewRequest + " -- "+rpi.neverAgain);
			}
			// show if remind and user has used app enough frequency
			else if (rpi.remindMeLater > 0 && rpi.numTimesUsedSinceLastPrompt > 0
					&& Common.getInstance().getConfig() != null && rpi.numTimesUsedSinceLastPrompt % Common.getInstance().getConfig().getReviewAfterNumTimesUsedFrequency() == 0) {
				bResult = true;
				System.out.println("remindLater & enough uses have occurred " + rpi.numTimesUsedSinceLastPrompt + " interval=" + Common.getInstance().getConfig().getReviewAfterNumTimesUsedFrequency());
			}
			else {
				// fragmentId must not be null once this branch is reached, because
				// equalsIgnoreCase is called on it.
				if (fragmentId.equalsIgnoreCase(FragmentID.HomeSearch.name())) {
					// Both a minimum and an interval apply. For example, with a minimum of 3 and
					// an interval of 2, 4 bookings pass, while 5 bookings (odd) and 2 bookings
					// (below the minimum) do not.
					if (Common.getInstance().getConfig() !=  null && 
							rpi.numBookings >= Common.getInstance().getConfig().getReviewAfterIndvBookingCount() && 
							rpi.numBookings % Common.getInstance().getConfig().getReviewAfterIndBookingInterval() == 0) {
						System.out.println("bookings " + rpi.numBookings);
						bResult = true;
					}
					// Checked on its own, so it can set true even when the booking test fails. For
					// example, 15 uses against 4 feedback views gives 15 > 14, which is true.
					if (rpi.numTimesUsedSinceLastPrompt > rpi.numFeedbackViewsShown + 10) { // used more than 10 times beyond the feedback views shown
						bResult = true;
					}
				}
			}
		}
		System.out.println("areReviewThisAppPromptConditionsMet returning " +bResult);
		return bResult; // only prompt platforms which are english
	}

}
