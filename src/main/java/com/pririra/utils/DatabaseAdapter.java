/*
 * Stores app data in a local SQLite database through one adapter object: favorite hotels, booking
 * history, a single login row and a single review-prompt row. A nested SQLiteOpenHelper creates
 * the tables from the schema strings below and, on a version change, drops and recreates them,
 * which discards stored rows. Callers construct the adapter, call open() to obtain the writable
 * database kept in the db field, use the per-table methods, then call close(). Most methods catch
 * exceptions, print the stack trace and return null, -1, false or nothing instead of throwing;
 * addLogin and addReviewPrompt let exceptions reach the caller.
 */
package com.pririra.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pririra.data.AccountInfo;
import com.pririra.data.BookingData;
import com.pririra.data.HotelData;
import com.pririra.data.ReviewPromptInfo;

import java.util.ArrayList;

/**
 * Every data method works through the db field, so open() must run first; before that db is null,
 * and the resulting NullPointerException is swallowed by the methods that catch, but propagates
 * from addLogin and addReviewPrompt.
 */
public class DatabaseAdapter {
	private static final String TAG = "DataBaseAdapter";
	public static final int DB_ACTION_MODE_UPDATE = 2;
	private static final int DB_ACTION_MODE_INSERT = 1;
	/**
	 * Primary key column name shared by every table; the login and review-prompt methods pin it to
	 * 1 so those tables hold one row each.
	 */
	private static final String KEY_ROWID = "_id";
	/**************************************************************************
	 * add new Table Name here.
	 **************************************************************************/
	private static final String DATABASE_NAME = "PririRa_SqlDB";
	private static final String FAVORITES_HOTELDATA_TABLE = "FAV_DB";
	private static final String HISTORY_TABLE = "History";
	private static final String PAYMENTINFO_TABLE = "PaymentInfo";
	private static final String LOGIN_TABLE = "Login";
	private static final String REVIEWPROMPT_TABLE = "ReviewPrompt";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * and recreates every table, so all stored favorites, history, login and prompt rows are lost.
	 */
	private static final int DATABASE_VERSION = 7;
	private static final String FAVORITES_TABLE = "Favorite";
	private static final String FAVORITES_CREATE = "create table "
			+ FAVORITES_TABLE
			+ " (_id integer primary key autoincrement, "
			+ "hotelId integer not null,"
			+ "thumbnailUrl text not null,"
			+ "name text not null,"
			+ "address text not null,"
			+ "city text not null,"
			+ "avgRate integer not null,"
			+ "description text not null," + "rating float not null," + // Rating
																		// of
																		// the
																		// hotel.
			"quoteId text not null" + ");";
	/**
	 * Every column is text, including costs, rating and coordinates. Only tnid, HotelCode,
	 * HotelName, Address1 and City are not null, which is why insertIntoFavDB substitutes an empty
	 * string for those five when the HotelData value is null.
	 */
	private static final String FAV_DB_CREATE = "create table "
			+ FAVORITES_HOTELDATA_TABLE
			+ " (_id integer primary key autoincrement, "
			+ "vendor text,"
			+ "tnid text not null,"
			+ "cscore text,"
			+ "priority text,"
			+ "IsExclusiveRate text,"
			+ "HotelCode text not null,"
			+ "HotelName text not null,"
			+ "HotelDetailsLink text,"
			+ "ThumbnailURL text,"
			+ "Rating text,"
			+ "Address1 text not null,"
			+ "City text not null,"
			+ "State text,"
			+ "ZipCode text,"
			+ "CountryCode text,"
			+ "Phone text,"
			+ "CostNumeric text ,"
			+ "Cost text,"
			+ "CostLong text,"
			+ "DistanceFromCity text,"
			+ "DistanceFromZip text,"
			+ "DistanceFromLandmark text,"
			+ "Zip text,"
			+ "Landmark text,"
			+ "DistanceAddress text,"
			+ "DistanceToAddress text,"
			+ "PromoText text,"
			+ "Comments text,"
			+ "ValueAdds text,"
			+ "SecondaryLine text,"
			+ "Currency text," + "Latitude text," + "Longitude text,"
			+ "Review text" + ");";

	/**
	 * Every column is not null, so a BookingData with any null string field makes the insert or
	 * update fail. SQLiteDatabase.insert reports that by returning -1 rather than throwing, and
	 * the return value is not checked.
	 */
	private static final String HISTORY_CREATE = "create table "
			+ HISTORY_TABLE
			+ " (_id integer primary key autoincrement, "
			+ "fromDate text not null,"
			+ "toDate text not null,"
			+ "city text not null,"
			+ "hotelName text not null,"
			+ "adults integer not null,"
			+ "children integer not null,"
			+ "roomCost text not null,"
			+ "taxFees text not null,"
			+ "total text not null,"
			+ "itineraryId text not null,"
			+ "confirmationNumber text not null,"
			+ "eMail text not null,"
			+ "bookedDate text not null, "
			+ "address text not null, "
			+ "stateProvince text not null, "
			+ "postalCode text not null, " + "imageUrl text not null" + ");";

	private static final String PAYMENTINFO_CREATE = "create table "
			+ PAYMENTINFO_TABLE
			+ " (_id integer primary key autoincrement,"
			+ "firstName text not null,"
			+ "lastName text not null,"
			+ "address text not null,"
			+ "city text not null,"
			+ "state text not null,"
			+ "zipCode text not null,"
			+ "phoneNo text not null,"
			+ "eMail text not null,"
			+ "cardNumber text not null,"
			+ "cvv text not null,"
			+ "expiryMonth text not null," + "expiryYear text not null,"
			+ "cardType text not null, " + "country text not null" + ");";

	/**
	 * _id is a plain integer primary key without autoincrement, so the explicit _id of 1 written
	 * by addLogin and updateLogin decides which row is used.
	 */
	private static final String LOGIN_CREATE = "create table " + LOGIN_TABLE
			+ " (_id integer primary key, " + "userName text not null,"
			+ "password text not null," + "accountId text not null,"
			+ "accountType integer not null,"
			+ "hotelPushRequested integer not null," + "spare1 integer not null,"
			+ "spare2 integer not null," + "spare3 text not null"
			 + ");";
	
	
	/**
	 * Same single-row layout as the login table: the writers always supply _id 1, so replace
	 * overwrites that row and insert fails once it exists.
	 */
	private static final String REVIEWPROMPT_CREATE = "create table " + REVIEWPROMPT_TABLE
			+ " (_id integer primary key, " + "numBookings integer not null,"
			+ "numPostOffers integer not null," + "numContactHotel integer not null,"
			+ "numTimesUsedSinceLastPrompt integer not null," + "numTimesPrompted integer not null,"
			+ "neverAgain integer not null,"+ "remindMeLater integer not null,"
			+ "acceptedReviewRequest integer not null," 
			+ "spare1 integer not null," 	+ "spare2 integer not null,"
			+ "spare3 integer not null," 	+ "spare4 integer not null,"
			+ "spare5 integer not null," 	+ "spare6 text not null,"
			+ "spare7 text not null"
			 + ");";
			
	/**
	 * Null until open() assigns the helper's writable database; close() does not clear it.
	 */
	private SQLiteDatabase db;
	private final DatabaseHelper DBHelper;

	public DatabaseAdapter(Context ctx) {
		this.DBHelper = new DatabaseHelper(ctx);
	}

	/**
	 * Creates the database file on first open and rebuilds it whenever the stored version differs
	 * from DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			System.out.println("db onCreate ");
			// The tables have no foreign keys between them, so the creation order does not matter.
			db.execSQL(HISTORY_CREATE);
			db.execSQL(PAYMENTINFO_CREATE);
			db.execSQL(LOGIN_CREATE);
			db.execSQL(REVIEWPROMPT_CREATE);
			db.execSQL(FAV_DB_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The old and new version numbers are only logged; any upgrade drops and recreates all
			// five tables. Because the exception is caught here, a failing statement stops the
			// remaining ones without being reported to getWritableDatabase.
			try {
				Log.w(TAG, "Upgrading database from version " + oldVersion
						+ " to " + newVersion + ", which will destroy all old data");
				// Dropping comes first because the CREATE statements lack IF NOT EXISTS and would
				// fail on a table that is still present.
				db.execSQL("DROP TABLE IF EXISTS "
						+ FAVORITES_HOTELDATA_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + PAYMENTINFO_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + LOGIN_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + REVIEWPROMPT_TABLE);
				
				
				db.execSQL(FAV_DB_CREATE);
				db.execSQL(HISTORY_CREATE);
				db.execSQL(PAYMENTINFO_CREATE);
				db.execSQL(LOGIN_CREATE);
				db.execSQL(REVIEWPROMPT_CREATE);
			} catch (Exception e) {
				System.out.println("onUpgrade exception " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns this so construction and opening can be chained, for example new
	 * DatabaseAdapter(ctx).open(). The first call may create or upgrade the database file through
	 * the helper callbacks.
	 */
	public DatabaseAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the helper's database; the db field still holds the old reference, so open() must be
	 * called again before further use.
	 */
	public void close() {
		DBHelper.close();
	}

	/**************************************************************************************
	 * Code for Favorites DB
	 *********************************************************************************************/

	public Cursor getAllFromFavDb() {
		try {
			// Returns every favorite row with the columns in schema order, so index 0 is _id and
			// index 1 is vendor. The caller owns the cursor and must close it; null comes back
			// only when the query throws.
			return db.query(FAVORITES_HOTELDATA_TABLE, new String[] { KEY_ROWID,
					"vendor", "tnid", "cscore", "priority", "IsExclusiveRate",
					"HotelCode", "HotelName", "HotelDetailsLink",
					"ThumbnailURL", "Rating", "Address1", "City", "State",
					"ZipCode", "CountryCode", "Phone", "CostNumeric", "Cost",
					"CostLong", "DistanceFromCity", "DistanceFromZip",
					"DistanceFromLandmark", "Zip", "Landmark",
					"DistanceAddress", "DistanceToAddress", "PromoText",
					"Comments", "ValueAdds", "SecondaryLine", "Currency",
					"Latitude", "Longitude", "Review" }, null, null, null,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the new row id from db.insert, or -1 when the insert fails or an exception is
	 * caught, for example when fhd is null.
	 */
	public long insertIntoFavDB(HotelData fhd) {
		ContentValues cv = null;
		try {
			cv = new ContentValues();
			cv.put("vendor", fhd.getVendor());
			// The empty-string fallback keeps this not-null column satisfied; the same pattern
			// guards HotelCode, HotelName, Address1 and City below.
			cv.put("tnid", (fhd.getTnid() != null) ? fhd.getTnid() : "");
			cv.put("cscore", fhd.getCscore());
			cv.put("priority", fhd.getPriority());
			cv.put("IsExclusiveRate", fhd.getIsExclusiveRate());
			cv.put("HotelCode",
					(fhd.getHotelCode() != null) ? fhd.getHotelCode() : "");
			cv.put("HotelName",
					(fhd.getHotelName() != null) ? fhd.getHotelName() : "");
			cv.put("HotelDetailsLink", fhd.getHotelDetailsLink());
			cv.put("ThumbnailURL", fhd.getThumbnailURL());
			cv.put("Rating", fhd.getRating());
			cv.put("Address1",
					(fhd.getAddress1() != null) ? fhd.getAddress1() : "");
			cv.put("City", (fhd.getCity() != null) ? fhd.getCity() : "");
			cv.put("State", fhd.getState());
			cv.put("ZipCode", fhd.getZipCode());
			cv.put("CountryCode", fhd.getCountryCode());
			cv.put("Phone", fhd.getPhone());
			cv.put("CostNumeric", fhd.getCostNumeric());
			cv.put("Cost", fhd.getCost());
			cv.put("CostLong", fhd.getCostLong());
			cv.put("DistanceFromCity", fhd.getDistanceFromCity());
			cv.put("DistanceFromZip", fhd.getDistanceFromZip());
			cv.put("DistanceFromLandmark", fhd.getDistanceFromLandmark());
			cv.put("Zip", fhd.getZip());
			cv.put("Landmark", fhd.getLandmark());
			cv.put("DistanceAddress", fhd.getDistanceAddress());
			cv.put("DistanceToAddress", fhd.getDistanceToAddress());
			cv.put("PromoText", fhd.getPromoText());
			cv.put("Comments", fhd.getComments());
			cv.put("ValueAdds", fhd.getValueAdds());
			cv.put("SecondaryLine", fhd.getSecondaryLine());
			cv.put("Currency", fhd.getCurrency());
			cv.put("Latitude", fhd.getLatitude());
			cv.put("Longitude", fhd.getLongitude());
			cv.put("Review", fhd.getReview());
			return db.insert(FAVORITES_HOTELDATA_TABLE, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1L;
	}

	/**
	 * Runs up to three lookups and stops at the first that finds a row: by tnid when tnid is
	 * non-null, then by HotelCode when hpId is non-null, then by HotelCode when hotelCode is
	 * non-null. Example: tnid "A" with no match, hpId null, and a stored row with HotelCode "H1"
	 * passed as hotelCode skips the second lookup and returns true from the third. Any exception
	 * yields false.
	 */
	public boolean doesFavExist(String hotelCode, String tnid, String hpId) {
		boolean result = false;
		Cursor cursor = null;
		try {
			String query;
			if (tnid != null) {
				query = "Select * from " + FAVORITES_HOTELDATA_TABLE
						+ " where tnid = ?";
				cursor = db.rawQuery(query, new String[] { tnid });
				// A count above zero means at least one stored favorite shares the value;
				// duplicates still count as a single match.
				if (cursor != null && cursor.getCount() > 0)
					result = true;
				if (cursor != null)
					cursor.close();
			}
			if (!result && hpId != null) {
				query = "Select * from " + FAVORITES_HOTELDATA_TABLE
						+ " where HotelCode = ?";
				cursor = db.rawQuery(query, new String[] { hotelCode });
				if (cursor != null && cursor.getCount() > 0)
					result = true;
				if (cursor != null)
					cursor.close();
			}
			if (!result && hotelCode != null) {
				query = "Select * from " + FAVORITES_HOTELDATA_TABLE
						+ " where HotelCode = ?";
				cursor = db.rawQuery(query, new String[] { hotelCode });
				if (cursor != null && cursor.getCount() > 0)
					result = true;
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Removes every favorite row with this HotelCode, not just one, and reports true when at least
	 * one row was deleted.
	 */
	public boolean deleteHotelIdFromFavDb(String hotelCode) {
		boolean isFavDeleted = false;
		try {
			isFavDeleted = db.delete(FAVORITES_HOTELDATA_TABLE, "HotelCode=?",
					new String[] { hotelCode }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFavDeleted;
	}

	/**************************************************************************************
	 * End of Code
	 *********************************************************************************************/

	/**************************************************************************************
	 * Code for History DB (Most of the Column names are self-explanatory)
	 *********************************************************************************************/

	public Cursor getAllFromHistoryDB() {
		try {
			// Returns all history rows in the listed column order, index 0 being _id; the caller
			// closes the cursor, and null means the query threw.
			return db.query(HISTORY_TABLE, new String[] { KEY_ROWID,
					"fromDate", "toDate", "city", "hotelName", "adults",
					"children", "roomCost", "taxFees", "total", "itineraryId",
					"confirmationNumber", "eMail", "bookedDate", "address",
					"stateProvince", "postalCode", "imageUrl" }, null, null,
					null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps BookingData fields by position onto history columns whose names differ from the field
	 * names: tNID goes into roomCost, version into taxFees, coordinates into eMail and numOfRooms
	 * into postalCode. retrieveHistoryForId reads them back with the same mapping, so a round trip
	 * restores the original fields. Returns null if bookingData is null.
	 */
	private ContentValues getHistoryTableContentValues(BookingData bookingData) {
		ContentValues values = null;
		try {
			values = makeContentValuesForHistory(bookingData.arrivalDate,
					bookingData.departureDate, bookingData.city,
					bookingData.hotelName, bookingData.numOfAdults,
					bookingData.numOfChildren, bookingData.tNID,
					bookingData.version, bookingData.total,
					bookingData.itineraryId_Email,
					bookingData.confirmationNumber, bookingData.coordinates,
					bookingData.bookedDate, bookingData.address,
					bookingData.stateProvince, bookingData.numOfRooms,
					bookingData.imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	/**
	 * Treats a booking as already stored when a history row has the same tNID, in the roomCost
	 * column, and the same bookedDate, arrivalDate and total, compared case-insensitively.
	 * Example: rows 4 and 7 share the tNID but only row 7 matches all three values, so row 7 is
	 * overwritten and no row is added. A null bookedDate, arrivalDate or total on the incoming
	 * booking throws, is caught, and nothing is written.
	 */
	public void updateOrInsertHistoryBookingData(BookingData bookingData) {
		try {
			ArrayList<BookingData> historyListData = retrieveHistoryForId(bookingData.tNID);
			// 9999 means no matching row was found
			int matchFoundForId = 9999;
			if (historyListData != null) {
				for (int counter = 0; counter < historyListData.size(); counter++) {
					BookingData b1 = historyListData.get(counter);
					// If several rows match, the loop keeps going and the last match in cursor
					// order is the one updated.
					if (bookingData.bookedDate.equalsIgnoreCase(b1.bookedDate)
							&& bookingData.arrivalDate.equalsIgnoreCase(b1.arrivalDate)
							&& bookingData.total.equalsIgnoreCase(b1.total)) {
						matchFoundForId = b1.dbKeyId;
					}
				}
			}
			ContentValues historyTableContentValues = getHistoryTableContentValues(bookingData);
			if (matchFoundForId == 9999) {
				db.insert(HISTORY_TABLE, null, historyTableContentValues);
				System.out.println("added new Booking to History_Table");
			} else {
				// The row id is an int, so concatenating it into the where clause needs no bind
				// argument.
				db.update(HISTORY_TABLE, historyTableContentValues, KEY_ROWID
						+ "=" + matchFoundForId, null);
				System.out.println("updated Booking " + matchFoundForId
						+ " in History_Table");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Despite the parameter name, the argument is compared with the roomCost column, which holds
	 * the booking's tNID. Returns null both when no row matches and on an exception, never an
	 * empty list, so callers must check for null.
	 */
	private ArrayList<BookingData> retrieveHistoryForId(String roomCost) {
		try {
			Cursor cursor = db.query(
					HISTORY_TABLE,
					new String[] { KEY_ROWID, "fromDate", "toDate", "city",
							"hotelName", "adults", "children", "roomCost",
							"taxFees", "total", "itineraryId",
							"confirmationNumber", "eMail", "bookedDate",
							"address", "stateProvince", "postalCode",
							"imageUrl" }, "roomCost=?", new String[] { roomCost },
					null, null, null, null);
			ArrayList<BookingData> dataList = null;
			if (cursor == null)
				return null;
			// moveToFirst is false on an empty result, leaving dataList null.
			if (cursor.moveToFirst()) {
				dataList = new ArrayList<BookingData>();
				do {
					BookingData cb = new BookingData();
					// Cursor indices follow the projection order above; changing that array
					// requires changing these indices too.
					cb.dbKeyId = cursor.getInt(0);
					cb.arrivalDate = cursor.getString(1);
					cb.departureDate = cursor.getString(2);
					cb.city = cursor.getString(3);
					cb.hotelName = cursor.getString(4);
					cb.numOfAdults = cursor.getInt(5);
					cb.numOfChildren = cursor.getInt(6);
					cb.tNID = cursor.getString(7);
					cb.version = cursor.getString(8);
					cb.total = cursor.getString(9);
					cb.itineraryId_Email = cursor.getString(10);
					cb.confirmationNumber = cursor.getString(11);
					cb.coordinates = cursor.getString(12);
					cb.bookedDate = cursor.getString(13);
					cb.address = cursor.getString(14);
					cb.stateProvince = cursor.getString(15);
					cb.numOfRooms = cursor.getString(16);
					cb.imageUrl = cursor.getString(17);
					dataList.add(cb);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Pure positional mapping with no null checks; the column each argument lands in is fixed by
	 * the put calls, not by the parameter names.
	 */
	private ContentValues makeContentValuesForHistory(String arrivalDate,
			String DepartureDate, String city, String hotelName,
			int numOfAdults, int numOfChilds, String tNID, String version,
			String total, String itineraryId_Email, String confirmationNumber,
			String coordinates, String bookedDate, String address,
			String stateProvince, String numOfRooms, String imageUrl) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("fromDate", arrivalDate);
		initialValues.put("toDate", DepartureDate);
		initialValues.put("city", city);
		initialValues.put("hotelName", hotelName);
		initialValues.put("adults", numOfAdults);
		initialValues.put("children", numOfChilds);
		initialValues.put("roomCost", tNID);
		initialValues.put("taxFees", version);
		initialValues.put("total", total);
		initialValues.put("itineraryId", itineraryId_Email);
		initialValues.put("confirmationNumber", confirmationNumber);
		initialValues.put("eMail", coordinates);
		initialValues.put("bookedDate", bookedDate);
		initialValues.put("address", address);
		initialValues.put("stateProvince", stateProvince);
		initialValues.put("postalCode", numOfRooms);
		initialValues.put("imageUrl", imageUrl);
		return initialValues;
	}

	/**
	 * Keys match the columns of FAVORITES_CREATE, and hotelId and avgRate are stored as integers,
	 * rating as a float.
	 */
	private ContentValues makeContentValuesForFavorites(int hotelId,
			String thumbnailUrl, String name, String address, String city,
			int avgRate, String description, float rating, String quoteId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("hotelId", hotelId);
		initialValues.put("thumbnailUrl", thumbnailUrl);
		initialValues.put("name", name);
		initialValues.put("address", address);
		initialValues.put("city", city);
		initialValues.put("avgRate", avgRate);
		initialValues.put("description", description);
		initialValues.put("rating", rating);
		initialValues.put("quoteId", quoteId);
		return initialValues;
	}

	/**
	 * Matches the argument against itineraryId, the column filled from itineraryId_Email, and
	 * removes every matching row; a missing match deletes nothing silently.
	 */
	public void deleteHistory(String confirmationNumber) {
		try {
			db.delete(HISTORY_TABLE, "itineraryId=?",
					new String[] { confirmationNumber });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**************************************************************************************
	 * end of Code.
	 *********************************************************************************************/

	/**************************************************************************************
	 * Code for Login and AccountInfo DB
	 *********************************************************************************************/

	public void updateLogin(AccountInfo accountInfo) {
		// Writes the single login row with _id 1 through replace, which inserts it when absent and
		// otherwise deletes and rewrites it, so this works whether or not addLogin ran before.
		// Errors are printed and swallowed.
		try {
			ContentValues cv = new ContentValues();
			cv.put(KEY_ROWID, 1);
			cv.put("userName", accountInfo.getUserName());
			cv.put("password", accountInfo.getPassword());
			cv.put("accountId", accountInfo.getAccountId());
			cv.put("accountType", accountInfo.getAccountType());
			cv.put("hotelPushRequested", accountInfo.getHotelPushRequested());
			cv.put("spare1", accountInfo.getAccountInfoSpare1());
			cv.put("spare2", accountInfo.getAccountInfoSpare2());
			cv.put("spare3", accountInfo.getAccountInfoSpare3());
			db.replace(LOGIN_TABLE, null, cv);
		} catch (Exception e) {
			System.out.println("updateLoging exception " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Uses a plain insert with _id 1, so once the row exists the primary-key conflict makes insert
	 * return -1 and leaves the old values; updateLogin is the method that overwrites them.
	 */
	public void addLogin(AccountInfo accountInfo) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_ROWID, 1);
		cv.put("userName", accountInfo.getUserName());
		cv.put("password", accountInfo.getPassword());
		cv.put("accountId", accountInfo.getAccountId());
		cv.put("accountType", accountInfo.getAccountType());
		cv.put("hotelPushRequested", accountInfo.getHotelPushRequested());
		cv.put("spare1", accountInfo.getAccountInfoSpare1());
		cv.put("spare2", accountInfo.getAccountInfoSpare2());
		cv.put("spare3", accountInfo.getAccountInfoSpare3());
		db.insert(LOGIN_TABLE, null, cv);
	}

	public Cursor getLogin() {
		Cursor cursor = null;
		try {
			// The third projection entry lists seven columns in one comma-separated string; since
			// the projection entries are joined with commas into the SELECT, the cursor still has
			// nine columns, _id at index 0 through spare3 at index 8. Returns null on an
			// exception.
			cursor = db.query(LOGIN_TABLE,
					new String[] { KEY_ROWID, "userName",
							"password, accountId, accountType, hotelPushRequested, spare1, spare2, spare3" 
							}, null, null,
					null, null, null);
		} catch (Exception e) {
			System.out.println("getLogin exception " + e);
			e.printStackTrace();
		}
		return cursor;
	}

	/**************************************************************************************
	 * End of Code for Login and AccountInfo DB
	 *********************************************************************************************/
	
	/**************************************************************************************
	 * Code for ReviewPrompt DB
	 *********************************************************************************************/

	public void updateReviewPrompt(ReviewPromptInfo info) {		
		// Writes the single review-prompt row with _id 1 through replace, so it inserts or
		// overwrites as needed; spare1 and spare2 carry the two named ReviewPromptInfo fields set
		// there rather than spare values.
		System.out.println("db updateReviewPrompt");

		try {
			ContentValues cv = new ContentValues();
			cv.put(KEY_ROWID, 1);
			cv.put("numBookings", info.numBookings);
			cv.put("numPostOffers", info.numPostOffers);
			cv.put("numContactHotel", info.numContactHotel);
			cv.put("numTimesUsedSinceLastPrompt", info.numTimesUsedSinceLastPrompt);
			cv.put("numTimesPrompted", info.numTimesPrompted);
			
			cv.put("neverAgain", info.neverAgain);
			cv.put("remindMeLater", info.remindMeLater);
			cv.put("acceptedReviewRequest", info.acceptedReviewRequest);
			
			cv.put("spare1", info.enabledFacebookNotify);
			cv.put("spare2", info.numFeedbackViewsShown);
			cv.put("spare3", info.spare3);
			cv.put("spare4", info.spare4);
			cv.put("spare5", info.spare5);
			cv.put("spare6", info.spare6);
			cv.put("spare7", info.spare7);
	
			db.replace(REVIEWPROMPT_TABLE, null, cv);
		} catch (Exception e) {
			System.out.println("updateReviewPrompt exception " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Plain insert with _id 1, so it only succeeds when no review-prompt row exists yet; later
	 * writes must go through updateReviewPrompt.
	 */
	public void addReviewPrompt(ReviewPromptInfo info) {
		System.out.println("db addReviewPrompt");

		ContentValues cv = new ContentValues();
		cv.put(KEY_ROWID, 1);			
		
		cv.put("numBookings", info.numBookings);
		cv.put("numPostOffers", info.numPostOffers);
		cv.put("numContactHotel", info.numContactHotel);
		cv.put("numTimesUsedSinceLastPrompt", info.numTimesUsedSinceLastPrompt);
		cv.put("numTimesPrompted", info.numTimesPrompted);
		
		cv.put("neverAgain", info.neverAgain);
		cv.put("remindMeLater", info.remindMeLater);
		cv.put("acceptedReviewRequest", info.acceptedReviewRequest);
		
		cv.put("spare1", info.enabledFacebookNotify);
		cv.put("spare2", info.numFeedbackViewsShown);
		cv.put("spare3", info.spare3);
		cv.put("spare4", info.spare4);
		cv.put("spare5", info.spare5);
		cv.put("spare6", info.spare6);
		cv.put("spare7", info.spare7);
		
		db.insert(REVIEWPROMPT_TABLE, null, cv);
	}

	public Cursor getReviewPrompt() {
		Cursor cursor = null;
		try {
			// Returns sixteen columns in this order, _id at index 0 and spare7 at index 15;
			// readers must use the same indices, and a null cursor means the query threw.
			cursor = db.query(REVIEWPROMPT_TABLE,
					new String[] { KEY_ROWID, "numBookings", "numPostOffers", "numContactHotel", "numTimesUsedSinceLastPrompt", "numTimesPrompted", "neverAgain", "remindMeLater",  "acceptedReviewRequest", 
							"spare1", "spare2", "spare3", "spare4", "spare5", "spare6", "spare7" }, null, null,
					null, null, null);
		} catch (Exception e) {
			System.out.println("getReviewPrompt exception " + e);
			e.printStackTrace();
		}
		return cursor;
	}

	/**************************************************************************************
	 * End of Code for ReviewPrompt DB
	 *********************************************************************************************/
}
