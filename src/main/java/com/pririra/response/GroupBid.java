/*
 * Builds one bid record from a row given as two parallel arrays, column names and column values,
 * and exposes it through getters. The array constructor first works out where each known column
 * sits: it starts from fixed default positions and replaces them with any positions it finds by
 * name. It then converts each value in turn. Numbers arriving as Double or Integer become integer
 * text, float text or doubles, booleans become text, and strings lose carriage returns. Each
 * conversion has its own try, so a missing, null or wrongly typed value only affects that field,
 * leaving it null, empty or zero. A few getters map null to an empty string, and getBid
 * substitutes UNAVAILABLE for one specific stored amount.
 */
package com.pririra.response;

import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
public class GroupBid {
    // Returned by getBid in place of a stored bid of exactly 1000000000; the constructor never
    // stores this value itself.
    public static final int UNAVAILABLE = 99999999 ;

    // After the array constructor runs, a text field whose value could not be converted is either
    // null or the empty string, depending on its own conversion block, so callers should be ready
    // for both.
    String BID_ID, POSTING_ID, BID_DEPOSITTYPE,
            BID_LOCATION, BID_DECLINEREASON, BID_DECLINENOTES;
    // When built by the array constructor, each double field keeps Java's default 0.0 if its value
    // is null or of a type other than Double or Integer.
    double BID_ACCEPTED ;
     String BID_CURRENCY ;
    // Holds a value that went through float precision when it came from a Double, so it may differ
    // slightly from the source number.
    double BID_BID ;
     String BID_TYPE, BID_COMMISSIONRATE ;
    String BID_COMMENTS, BID_CUTOFFDAYS, BID_DEPOSIT, BID_ATTRITION, BID_CANCELLATION,
            BID_NEWOFFERREQUESTED, BID_ISPUBLIC;
    double BID_WEEKENDRATE ;
    String BID_TAXESINCLUDED ;
    double BID_TOTALTAXES ;
     String BID_TOTALFEES, BID_EXPIRATION;
    String BID_DATEPOSTED, HOTEL_NAME, HOTEL_LATITUDE, HOTEL_LONGITUDE,
    HOTEL_ID, HOTEL_FIRSTNAME, HOTEL_LASTNAME, HOTEL_CITY,
    HOTEL_STATE, HOTEL_COUNTRY;
     String HOTEL_RATINGPCLN;
    double HOTEL_RATING;
     String HOTEL_TYPE, HOTEL_HAVEEXTRA, HOTEL_ZIP, HOTEL_PHOTO1, HOTEL_AREA;
    String HOTEL_TIER, HOTEL_BRANDCODE, HOTEL_SCORE, HOTEL_PHONE, HOTEL_TITLE, HOTEL_ADDRESS1;
    String LOCATION_ID, LOCATION_CITY, LOCATION_STATE, LOCATION_LATITUDE, LOCATION_LONGITUDE;
    String ACCOUNT_EMAIL, ACCOUNT_ID;
    // The array constructor never assigns these fields or the two on the next lines, so their
    // getters return null unless something else in the package sets them.
    String BID_FLATTAX, HOTEL_COUNTRYCODE, HOTEL_AMMENITIES, HOTEL_HALLS, HOTEL_REVIEWSRATING;
    String HOTEL_REVIEWSCOUNT, HOTEL_FAX, POSTING_SOURCECODE, POSTING_GROUPPAGEURL;
    String POSTING_NUMROOMS, POSTING_GROUPTYPE, POSTING_SITE, BRAND_CHAINCODE;
    String BID_DECLINEAUTOACCEPT;

    // Package-private. The two arrays are read as a pair: propertyNames[i] names the value at
    // properties[i]. Index lookup happens first and must finish before any field is filled,
    // because every conversion below reads through those indices. Every conversion catches
    // Exception, so an index past the end of properties, a null, or an unexpected type prints a
    // stack trace and moves on to the next field instead of failing the whole object.
    GroupBid(String[] propertyNames, Object[] properties) {

        // Default positions, used for any column whose name does not appear in propertyNames. A
        // row laid out in exactly this order can be passed with an empty name array. If a column
        // is not named, its value is read from its default slot whatever that slot actually holds.
        int BID_IDIndex = 0,
                POSTING_IDIndex = 1,
                BID_DEPOSITTYPEIndex = 2,
                BID_LOCATIONIndex = 3,
                BID_DECLINEREASONIndex = 4,
                BID_DECLINENOTESIndex = 5,
                BID_ACCEPTEDIndex = 6,
                BID_CURRENCYIndex = 7,
                BID_BIDIndex = 8,
                BID_TYPEIndex = 9,
                BID_COMMISSIONRATEIndex = 10,
                BID_COMMENTSIndex = 11,
                BID_CUTOFFDAYSIndex = 12,
                BID_DEPOSITIndex = 13,
                BID_ATTRITIONIndex = 14,
                BID_CANCELLATIONIndex = 15,
                BID_NEWOFFERREQUESTEDIndex = 16,
                BID_ISPUBLICIndex = 17,
                BID_WEEKENDRATEIndex = 18,
                BID_TAXESINCLUDEDIndex = 19,
                BID_TOTALTAXESIndex = 20,
                BID_TOTALFEESIndex = 21,
                BID_EXPIRATIONIndex = 22,
                BID_DATEPOSTEDIndex = 23,
                HOTEL_NAMEIndex = 24,
                HOTEL_LATITUDEIndex = 25,
                HOTEL_LONGITUDEIndex = 26,
                HOTEL_IDIndex = 27,
                HOTEL_FIRSTNAMEIndex = 28,
                HOTEL_LASTNAMEIndex = 29,
                HOTEL_CITYIndex = 30,
                HOTEL_STATEIndex = 31,
                HOTEL_COUNTRYIndex = 32,
                HOTEL_RATINGPCLNIndex = 33,
                HOTEL_RATINGIndex = 34,
                HOTEL_TYPEIndex = 35,
                HOTEL_HAVEEXTRAIndex = 36,
                HOTEL_ZIPIndex = 37,
                HOTEL_PHOTO1Index = 38,
                HOTEL_AREAIndex = 39,
                HOTEL_TIERIndex = 40,
                HOTEL_BRANDCODEIndex = 41,
                HOTEL_SCOREIndex = 42,
                HOTEL_PHONEIndex = 43,
                HOTEL_TITLEIndex = 44,
                HOTEL_ADDRESS1Index = 45,
                LOCATION_IDIndex = 46,
                LOCATION_CITYIndex = 47,
                LOCATION_STATEIndex = 48,
                LOCATION_LATITUDEIndex = 49,
                LOCATION_LONGITUDEIndex = 50,
                ACCOUNT_EMAILIndex = 51;

        // Scans every name once and overwrites the matching default index with the real position.
        // Names after ACCOUNT_EMAIL are recognised but change nothing, and any unrecognised name
        // is ignored the same way.
        for(int i = 0; i<propertyNames.length; i++){
            String name = propertyNames[i];
            // Matching is exact and case-sensitive. If a name appears twice, the later position
            // wins because the index is simply overwritten. propertyNames must not contain null:
            // equals is called on each entry outside any try, so a null name ends construction
            // with a NullPointerException.
            if(name.equals("BID_ID")) {
                BID_IDIndex = i;
            } else if(name.equals("POSTING_ID")) {
                POSTING_IDIndex  = i;
            } else if(name.equals("BID_DEPOSITTYPE")) {
                BID_DEPOSITTYPEIndex = i;
            } else if(name.equals("BID_LOCATION")) {
                BID_LOCATIONIndex = i;
            } else if(name.equals("BID_DECLINEREASON")) {
                BID_DECLINEREASONIndex = i;
            } else if(name.equals("BID_DECLINENOTES")) {
                BID_DECLINENOTESIndex = i;
            } else if(name.equals("BID_ACCEPTED")) {
                BID_ACCEPTEDIndex = i;
            } else if(name.equals("BID_CURRENCY")) {
                BID_CURRENCYIndex = i;
            } else if(name.equals("BID_BID")) {
                BID_BIDIndex = i;
            } else if(name.equals("BID_TYPE")) {
                BID_TYPEIndex = i;
            } else if(name.equals("BID_COMMISSIONRATE")) {
                BID_COMMISSIONRATEIndex = i;
            } else if(name.equals("BID_COMMENTS")) {
                BID_COMMENTSIndex = i;
            } else if(name.equals("BID_CUTOFFDAYS")) {
                BID_CUTOFFDAYSIndex = i;
            } else if(name.equals("BID_DEPOSIT")) {
                BID_DEPOSITIndex = i;
            } else if(name.equals("BID_ATTRITION")) {
                BID_ATTRITIONIndex = i;
            } else if(name.equals("BID_CANCELLATION")) {
                BID_CANCELLATIONIndex = i;
            } else if(name.equals("BID_NEWOFFERREQUESTED")) {
                BID_NEWOFFERREQUESTEDIndex = i;
            } else if(name.equals("BID_ISPUBLIC")) {
                BID_ISPUBLICIndex = i;
            } else if(name.equals("BID_WEEKENDRATE")) {
                BID_WEEKENDRATEIndex = i;
            } else if(name.equals("BID_TAXESINCLUDED")) {
                BID_TAXESINCLUDEDIndex = i;
            } else if(name.equals("BID_TOTALTAXES")) {
                BID_TOTALTAXESIndex = i;
            } else if(name.equals("BID_TOTALFEES")) {
                BID_TOTALFEESIndex = i;
            } else if(name.equals("BID_EXPIRATION")) {
                BID_EXPIRATIONIndex = i;
            } else if(name.equals("BID_DATEPOSTED")) {
                BID_DATEPOSTEDIndex = i;
            } else if(name.equals("HOTEL_NAME")) {
                HOTEL_NAMEIndex = i;
            } else if(name.equals("HOTEL_LATITUDE")) {
                HOTEL_LATITUDEIndex = i;
            } else if(name.equals("HOTEL_LONGITUDE")) {
                HOTEL_LONGITUDEIndex = i;
            } else if(name.equals("HOTEL_ID")) {
                HOTEL_IDIndex = i;
            } else if(name.equals("HOTEL_FIRSTNAME")) {
                HOTEL_FIRSTNAMEIndex = i;
            } else if(name.equals("HOTEL_LASTNAME")) {
                HOTEL_LASTNAMEIndex = i;
            } else if(name.equals("HOTEL_CITY")) {
                HOTEL_CITYIndex = i;
            } else if(name.equals("HOTEL_STATE")) {
                HOTEL_STATEIndex = i;
            } else if(name.equals("HOTEL_COUNTRY")) {
                HOTEL_COUNTRYIndex = i;
            } else if(name.equals("HOTEL_RATINGPCLN")) {
                HOTEL_RATINGPCLNIndex = i;
            } else if(name.equals("HOTEL_RATING")) {
                HOTEL_RATINGIndex = i;
            } else if(name.equals("HOTEL_TYPE")) {
                HOTEL_TYPEIndex = i;
            } else if(name.equals("HOTEL_HAVEEXTRA")) {
                HOTEL_HAVEEXTRAIndex = i;
            } else if(name.equals("HOTEL_ZIP")) {
                HOTEL_ZIPIndex = i;
            } else if(name.equals("HOTEL_PHOTO1")) {
                HOTEL_PHOTO1Index = i;
            } else if(name.equals("HOTEL_AREA")) {
                HOTEL_AREAIndex = i;
            } else if(name.equals("HOTEL_TIER")) {
                HOTEL_TIERIndex = i;
            } else if(name.equals("HOTEL_BRANDCODE")) {
                HOTEL_BRANDCODEIndex = i;
            } else if(name.equals("HOTEL_SCORE")) {
                HOTEL_SCOREIndex = i;
            } else if(name.equals("HOTEL_PHONE")) {
                HOTEL_PHONEIndex = i;
            } else if(name.equals("HOTEL_TITLE")) {
                HOTEL_TITLEIndex = i;
            } else if(name.equals("HOTEL_ADDRESS1")) {
                HOTEL_ADDRESS1Index = i;
            } else if(name.equals("LOCATION_ID")) {
                LOCATION_IDIndex = i;
            } else if(name.equals("LOCATION_CITY")) {
                LOCATION_CITYIndex = i;
            } else if(name.equals("LOCATION_STATE")) {
                LOCATION_STATEIndex = i;
            } else if(name.equals("LOCATION_LATITUDE")) {
                LOCATION_LATITUDEIndex = i;
            } else if(name.equals("LOCATION_LONGITUDE")) {
                LOCATION_LONGITUDEIndex = i;
            } else if(name.equals("ACCOUNT_EMAIL")) {
                ACCOUNT_EMAILIndex = i;
            }  else if(name.equals("BID_FLATTAX")) {
                // known column, not stored
            }  else if(name.equals("HOTEL_COUNTRYCODE")) {
            }  else if(name.equals("HOTEL_AMMENITIES")) {
            }  else if(name.equals("HOTEL_HALLS")) {
            }  else if(name.equals("HOTEL_REVIEWSRATING")) {
            }  else if(name.equals("HOTEL_REVIEWSCOUNT")) {
            }  else if(name.equals("HOTEL_FAX")) {
            }  else if(name.equals("POSTING_SOURCECODE")) {
            }  else if(name.equals("POSTING_GROUPPAGEURL")) {
            }  else if(name.equals("POSTING_NUMROOMS")) {
            }  else if(name.equals("POSTING_GROUPTYPE")) {
            }  else if(name.equals("POSTING_SITE")) {
            }  else if(name.equals("BRAND_CHAINCODE")) {
            }
        }

        // Integer-text pattern used by many fields below. A Double is unboxed and truncated toward
        // zero, so 42.0 gives "42" and 3.7 gives "3"; a value beyond int range saturates, so 3.0E9
        // gives "2147483647". A non-Double value fails the cast and falls through to the Integer
        // attempt, so 7 gives "7". A null fails both attempts, and the field stays null.
        try {
            BID_ID = "" + (int) ((double)((Double)properties[BID_IDIndex]));
        } catch (Exception ee) {
            try {
                BID_ID = "" + (int) (Integer)properties[BID_IDIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }

        try {
            POSTING_ID = ""+(int)((double)(Double)properties[POSTING_IDIndex]);
        } catch (Exception ee) {
            try {
                POSTING_ID = "" + (int) (Integer)properties[POSTING_IDIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }

        // Preset so that a null value, which skips the assignment, or a failed cast both leave an
        // empty string rather than null.
        BID_DEPOSITTYPE = "" ;
        try {
            String temp = (String) properties[BID_DEPOSITTYPEIndex] ;
            // Carriage returns are removed and the result trimmed; only some text fields are
            // trimmed as well (also currency, cancellation and expiration).
            if (temp != null) BID_DEPOSITTYPE = temp.replaceAll("\r", "").trim();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // Same integer-text pattern as the id, except that a final failure sets an empty string
        // instead of leaving null.
        try {
            BID_LOCATION = ""+(int)((double)((Double)properties[BID_LOCATIONIndex]));
        } catch (Exception ee) {
            try {
                BID_LOCATION = ""+(int) (Integer)properties[BID_LOCATIONIndex];
            } catch (Exception ee2) {
                BID_LOCATION = "";
                ee2.printStackTrace();
            }
        }

        // Tried as a number first, so a Double 3.0 becomes "3". Otherwise the raw text is used. A
        // null value fails the numeric unboxing, is then accepted by the String cast, and stays
        // null. Only a value that is neither Double nor String ends as the empty string.
        try {
            BID_DECLINEREASON = ""+(int)((double)(Double)properties[BID_DECLINEREASONIndex]);
        } catch (Exception ee) {
            try {
                BID_DECLINEREASON = (String) properties[BID_DECLINEREASONIndex] ;
                if (BID_DECLINEREASON != null) BID_DECLINEREASON = BID_DECLINEREASON.replaceAll("\r", "");
            } catch (Exception ee2) {
                BID_DECLINEREASON = "";
                ee2.printStackTrace();
            }
        }

        // Plain text pattern: a null stays null, a String loses every carriage return but keeps
        // its other whitespace, and a non-String value fails the cast and becomes the empty
        // string.
        try {
            BID_DECLINENOTES = (String)properties[BID_DECLINENOTESIndex];
            if (BID_DECLINENOTES != null) BID_DECLINENOTES = BID_DECLINENOTES.replaceAll("\r", "");
        } catch (Exception ee) {
            BID_DECLINENOTES = "";
            ee.printStackTrace();
        }

        // Either boxed number is accepted: a Double is unboxed directly and an Integer is widened,
        // so 1 becomes 1.0.
        try {
            BID_ACCEPTED = (Double) properties[BID_ACCEPTEDIndex];
        } catch (Exception ee) {
            try {
                BID_ACCEPTED = (int) (Integer)properties[BID_ACCEPTEDIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }
        // Trimmed as well as stripped of carriage returns, so a padded value becomes its bare
        // code; a null stays null.
        try {
            BID_CURRENCY = (String)properties[BID_CURRENCYIndex];
            if (BID_CURRENCY != null) BID_CURRENCY = BID_CURRENCY.replaceAll("\r", "").trim();
        } catch (Exception ee) {
            BID_CURRENCY = "";
            ee.printStackTrace();
        }
        // Passes a Double through float before storing it as double, so 99.99 is stored as
        // 99.98999786376953. An Integer is widened exactly. A null makes both attempts throw, and
        // the field stays 0.0.
        try {
            BID_BID = (float)(double)((Double)properties[BID_BIDIndex]);
        } catch (Exception ee) {
            try {
                BID_BID = ((Integer)properties[BID_BIDIndex]);
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }
        // Same integer-text pattern as the id; any fraction is dropped and a final failure leaves
        // null.
        try {
            BID_TYPE = ""+(int)((double)(Double)properties[BID_TYPEIndex]);
        } catch (Exception ee) {
            try {
                BID_TYPE = ""+(int) (Integer)properties[BID_TYPEIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }
        try {
            BID_COMMISSIONRATE = ""+(int)((double)(Double)properties[BID_COMMISSIONRATEIndex]);
        } catch (Exception ee) {
            try {
                BID_COMMISSIONRATE = ""+(int) (Integer)properties[BID_COMMISSIONRATEIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }

        // Comments keep their surrounding whitespace and only lose carriage returns.
        try {
            BID_COMMENTS = (String) properties[BID_COMMENTSIndex] ;
            if (BID_COMMENTS != null) BID_COMMENTS = BID_COMMENTS.replaceAll("\r", "");
        } catch (Exception ee) {
            BID_COMMENTS = "";
            ee.printStackTrace();
        }
        // Same integer-text pattern for the next three fields; each stays null when its value is
        // null or of another type.
        try {
            BID_CUTOFFDAYS = "" + (int) ((double)(Double)properties[BID_CUTOFFDAYSIndex]);
        } catch (Exception ee) {
            try {
                BID_CUTOFFDAYS = ""+(int) (Integer)properties[BID_CUTOFFDAYSIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }

        try {
            BID_DEPOSIT = "" + (int) ((double)(Double)properties[BID_DEPOSITIndex]);
        } catch (Exception ee) {
            try {
                BID_DEPOSIT = ""+(int) (Integer)properties[BID_DEPOSITIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }

        try {
            BID_ATTRITION = "" + (int) ((double)(Double)properties[BID_ATTRITIONIndex]);
        } catch (Exception ee) {
            try {
                BID_ATTRITION = ""+(int) (Integer)properties[BID_ATTRITIONIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }

        // Trimmed like the currency, so padded text becomes its bare content.
        try {
            BID_CANCELLATION = (String) properties[BID_CANCELLATIONIndex] ;
            if (BID_CANCELLATION != null) BID_CANCELLATION = BID_CANCELLATION.replaceAll("\r", "").trim();
        } catch (Exception ee) {
            BID_CANCELLATION = "";
            ee.printStackTrace();
        }

        // A Boolean is stored as "1" or "0". A String is kept verbatim, so "true" stays "true" and
        // is not converted. A null fails the unboxing and is then stored as null by the String
        // cast. Only other types end as "".
        try {
            BID_NEWOFFERREQUESTED = (boolean)(Boolean)properties[BID_NEWOFFERREQUESTEDIndex] ? "1" : "0" ;
        } catch (Exception ee) {
            try {
                BID_NEWOFFERREQUESTED = (String)properties[BID_NEWOFFERREQUESTEDIndex] ;
            } catch (Exception ee2) {
                BID_NEWOFFERREQUESTED = "";
                ee2.printStackTrace();
            }
        }
        // Unlike the field above, a Boolean here becomes "true" or "false", and there is no String
        // fallback: a String, a null or any other type gives the empty string.
        try {
            BID_ISPUBLIC = "" + (boolean)(Boolean)properties[BID_ISPUBLICIndex] ;
        } catch (Exception ee) {
            BID_ISPUBLIC = "";
            ee.printStackTrace();
        }

        // The Integer fallback checks for null, so a null value throws only in the first attempt,
        // prints that trace, and quietly leaves 0.0.
        try {
            BID_WEEKENDRATE = (Double) properties[BID_WEEKENDRATEIndex];
        } catch (Exception ee) {
            try {
                Integer tmp = (Integer) properties[BID_WEEKENDRATEIndex];
                if (tmp != null) BID_WEEKENDRATE = tmp ;
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }
        try {
            // Same integer-text pattern; a value of 1.0 becomes "1".
            BID_TAXESINCLUDED = "" + (int) ((double)(Double)properties[BID_TAXESINCLUDEDIndex]);
        } catch (Exception ee) {
            try {
                BID_TAXESINCLUDED = ""+(int) (Integer)properties[BID_TAXESINCLUDEDIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }
        // Same float narrowing as the bid amount, with the null-tolerant Integer fallback used by
        // the weekend rate.
        try {
            BID_TOTALTAXES = (float)(double)((Double)properties[BID_TOTALTAXESIndex]);
        } catch (Exception ee) {
            try {
                Integer tmp = (Integer) properties[BID_TOTALTAXESIndex];
                if (tmp != null) BID_TOTALTAXES = tmp ;
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }
        // Stored as float text, so a Double 99.99 becomes "99.99" and 100.0 becomes "100.0", while
        // an Integer 100 becomes "100" with no decimal. A null leaves the field null, and only
        // another type gives "".
        try {
            BID_TOTALFEES = "" + (float) (double) ((Double)properties[BID_TOTALFEESIndex]);
        } catch (Exception ee) {
            try {
                Integer tmp = (Integer) properties[BID_TOTALFEESIndex];
                if(tmp != null) BID_TOTALFEES = ""+tmp ;
            } catch (Exception ee2) {
                BID_TOTALFEES = "";
                ee2.printStackTrace();
            }
        }
        // Trimmed and stripped of carriage returns; the text is kept as given and not parsed.
        try {
            BID_EXPIRATION = (String)properties[BID_EXPIRATIONIndex] ;
            if (BID_EXPIRATION != null) BID_EXPIRATION = BID_EXPIRATION.replaceAll("\r", "").trim();
        } catch (Exception ee) {
            BID_EXPIRATION = "";
            ee.printStackTrace();
        }
        // The date text is only stripped of carriage returns; it is not trimmed or parsed.
        try {
            BID_DATEPOSTED = (String)properties[BID_DATEPOSTEDIndex];
            if (BID_DATEPOSTED != null) BID_DATEPOSTED = BID_DATEPOSTED.replaceAll("\r", "");
        } catch (Exception ee) {
            BID_DATEPOSTED = "";
            ee.printStackTrace();
        }
        try {
            HOTEL_NAME = (String) properties[HOTEL_NAMEIndex];
            if(HOTEL_NAME != null) HOTEL_NAME = HOTEL_NAME.replaceAll("\r", "");
        } catch (Exception ee) {
            HOTEL_NAME = "";
            ee.printStackTrace();
        }
        // Coordinates become float text, so a Double 40.7128 gives "40.7128", while an Integer 40
        // gives "40". Any failure leaves an empty string.
        try {
            HOTEL_LATITUDE = "" + (float) (double) ((Double)properties[HOTEL_LATITUDEIndex]) ;
        } catch (Exception ee) {
            try {
                HOTEL_LATITUDE = ""+(int) (Integer)properties[HOTEL_LATITUDEIndex];
            } catch (Exception ee2) {
                HOTEL_LATITUDE = "";
                ee2.printStackTrace();
            }
        }

        try {
            HOTEL_LONGITUDE = "" + (float) (double) ((Double)properties[HOTEL_LONGITUDEIndex]) ;
        } catch (Exception ee) {
            try {
                HOTEL_LONGITUDE = ""+(int) (Integer)properties[HOTEL_LONGITUDEIndex];
            } catch (Exception ee2) {
                HOTEL_LONGITUDE = "";
                ee2.printStackTrace();
            }
        }
        // Same integer-text pattern; a fractional id would be truncated, and a failure leaves
        // null.
        try {
            HOTEL_ID = "" + (int) ((double)(Double)properties[HOTEL_IDIndex]);
        } catch (Exception ee) {
            try {
                HOTEL_ID = ""+(int) (Integer)properties[HOTEL_IDIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }
        try {
            HOTEL_FIRSTNAME = (String)properties[HOTEL_FIRSTNAMEIndex] ;
            if (HOTEL_FIRSTNAME != null) HOTEL_FIRSTNAME = HOTEL_FIRSTNAME.replaceAll("\r", "");
        } catch (Exception ee) {
            HOTEL_FIRSTNAME = "";
            ee.printStackTrace();
        }
        try {
            HOTEL_LASTNAME = (String)properties[HOTEL_LASTNAMEIndex];
            if (HOTEL_LASTNAME != null) HOTEL_LASTNAME = HOTEL_LASTNAME.replaceAll("\r", "");
        } catch (Exception ee) {
            HOTEL_LASTNAME = "";
            ee.printStackTrace();
        }
        try {
            HOTEL_CITY = (String) properties[HOTEL_CITYIndex] ;
            if (HOTEL_CITY != null) HOTEL_CITY = HOTEL_CITY.replaceAll("\r", "");
        } catch (Exception ee) {
            HOTEL_CITY = "";
            ee.printStackTrace();
        }
        try {
            HOTEL_STATE = (String) properties[HOTEL_STATEIndex];
            if (HOTEL_STATE != null) HOTEL_STATE = HOTEL_STATE.replaceAll("\r", "");
        } catch (Exception ee) {
            HOTEL_STATE = "";
            ee.printStackTrace();
        }
        try {
            HOTEL_COUNTRY = (String)properties[HOTEL_COUNTRYIndex] ;
            if (HOTEL_COUNTRY != null) HOTEL_COUNTRY = HOTEL_COUNTRY.replaceAll("\r", "");
        } catch (Exception ee) {
            HOTEL_COUNTRY = "";
            ee.printStackTrace();
        }
        // Float text from a Double, such as 4.5 giving "4.5", or plain integer text from an
        // Integer; a null leaves the field null without a second stack trace.
        try {
            HOTEL_RATINGPCLN = "" + (float) (double) ((Double)properties[HOTEL_RATINGPCLNIndex]);
        } catch (Exception ee) {
            try {
                Integer tmp = (Integer) properties[HOTEL_RATINGPCLNIndex];
                if (tmp != null) HOTEL_RATINGPCLN ="" +tmp;
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }

        // Numeric rating kept as a double; an Integer 4 becomes 4.0, and anything else leaves 0.0.
        try {
            HOTEL_RATING = (Double) properties[HOTEL_RATINGIndex];
        } catch (Exception ee) {
            try {
                HOTEL_RATING = (int)(Integer)properties[HOTEL_RATINGIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }

        // Same integer-text pattern as the id.
        try {
            HOTEL_TYPE = "" + (int) ((double)(Double)properties[HOTEL_TYPEIndex]);
        } catch (Exception ee) {
            try {
                HOTEL_TYPE = "" + (int)(Integer)properties[HOTEL_TYPEIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }
        // Same Boolean-to-text rule as the public flag: "true", "false", or "" for anything else,
        // including null.
        try {
            HOTEL_HAVEEXTRA = "" + (boolean)(Boolean)properties[HOTEL_HAVEEXTRAIndex] ;
        } catch (Exception ee) {
            HOTEL_HAVEEXTRA = "";
            ee.printStackTrace();
        }

        // Three representations are accepted in order: String, Double, then Integer. A null passes
        // the String cast and stays null, which getZip later turns into "".
        try {
            HOTEL_ZIP = (String) properties[HOTEL_ZIPIndex];
            if (HOTEL_ZIP != null) HOTEL_ZIP = HOTEL_ZIP.replaceAll("\r", "");
        } catch (Exception ee) {
            try {
                double tmp = (double) ((Double)properties[HOTEL_ZIPIndex]);
                // A numeric zip is kept as integer text, so 12345.0 becomes "12345".
                HOTEL_ZIP = "" + (long) tmp;
            } catch (Exception ee1) {
                try {
                    HOTEL_ZIP = "" + (int) ((Integer) properties[HOTEL_ZIPIndex]);
                } catch (Exception ee2) {
                    HOTEL_ZIP = "";
                    ee2.printStackTrace();
                }
            }
        }
        try {
            HOTEL_PHOTO1 = (String)properties[HOTEL_PHOTO1Index];
            if (HOTEL_PHOTO1 != null) HOTEL_PHOTO1 = HOTEL_PHOTO1.replaceAll("\r", "");
        } catch (Exception ee) {
            HOTEL_PHOTO1 = "";
            ee.printStackTrace();
        }
        try {
            // replaceAll is called on the cast result without a null check, so a null value throws
            // here and the field becomes "" rather than null.
            HOTEL_AREA = ((String) properties[HOTEL_AREAIndex]).replaceAll("\r", "");
        } catch (Exception ee) {
            HOTEL_AREA = "";
            ee.printStackTrace();
        }
        // The tier and the score below both use the integer-text pattern and stay null on failure.
        try {
            HOTEL_TIER = ""+(int)((double)(Double)properties[HOTEL_TIERIndex]);
        } catch (Exception ee) {
            try {
                HOTEL_TIER = ""+(int) (Integer)properties[HOTEL_TIERIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }
        try {
            HOTEL_BRANDCODE = (String) properties[HOTEL_BRANDCODEIndex] ;
            if (HOTEL_BRANDCODE != null) HOTEL_BRANDCODE = HOTEL_BRANDCODE.replaceAll("\r", "");
        } catch (Exception ee) {
            HOTEL_BRANDCODE = "";
            ee.printStackTrace();
        }
        try {
            HOTEL_SCORE = ""+(int)((double)(Double)properties[HOTEL_SCOREIndex]);
        } catch (Exception ee) {
            try {
                HOTEL_SCORE = ""+(int) (Integer)properties[HOTEL_SCOREIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }
        try {
            HOTEL_PHONE = (String) properties[HOTEL_PHONEIndex];
            if (HOTEL_PHONE != null) HOTEL_PHONE = HOTEL_PHONE.replaceAll("\r", "");
        } catch (Exception ee) {
            HOTEL_PHONE = "";
            ee.printStackTrace();
        }
        try {
            HOTEL_TITLE = (String) properties[HOTEL_TITLEIndex];
            if (HOTEL_TITLE != null) HOTEL_TITLE = HOTEL_TITLE.replaceAll("\r", "");
        } catch (Exception ee) {
            HOTEL_TITLE = "";
            ee.printStackTrace();
        }
        try {
            HOTEL_ADDRESS1 =(String) properties[HOTEL_ADDRESS1Index];
            if (HOTEL_ADDRESS1 != null) HOTEL_ADDRESS1 = HOTEL_ADDRESS1.replaceAll("\r", "");
        } catch (Exception ee) {
            HOTEL_ADDRESS1 = "";
            ee.printStackTrace();
        }
        // Same integer-text pattern as the id.
        try {
            LOCATION_ID = "" + (int) ((double)(Double)properties[LOCATION_IDIndex]);
        } catch (Exception ee) {
            try {
                LOCATION_ID = "" + (int)(Integer)properties[LOCATION_IDIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }
        try {
            LOCATION_CITY = (String) properties[LOCATION_CITYIndex];
            if (LOCATION_CITY != null) LOCATION_CITY = LOCATION_CITY.replaceAll("\r", "");
        } catch (Exception ee) {
            LOCATION_CITY = "";
            ee.printStackTrace();
        }
        try {
            LOCATION_STATE = (String)properties[LOCATION_STATEIndex] ;
            if (LOCATION_STATE != null) LOCATION_STATE = LOCATION_STATE.replaceAll("\r", "");
        } catch (Exception ee) {
            LOCATION_STATE = "";
            ee.printStackTrace();
        }
        try {
            // Float text like the hotel coordinates, but a final failure here leaves null instead
            // of "".
            LOCATION_LATITUDE = "" + (float) (double) ((Double)properties[LOCATION_LATITUDEIndex]);
        } catch (Exception ee) {
            try {
                LOCATION_LATITUDE = ""+(int) (Integer)properties[LOCATION_LATITUDEIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }

        try {
            LOCATION_LONGITUDE = "" + (float) (double) ((Double)properties[LOCATION_LONGITUDEIndex]);
        } catch (Exception ee) {
            try {
                LOCATION_LONGITUDE = ""+(int) (Integer)properties[LOCATION_LONGITUDEIndex];
            } catch (Exception ee2) {
                ee2.printStackTrace();
            }
        }
        try {
            // Text pattern: a null stays null and a non-String value becomes "".
            ACCOUNT_EMAIL = (String)properties[ACCOUNT_EMAILIndex];
            if (ACCOUNT_EMAIL != null) ACCOUNT_EMAIL = ACCOUNT_EMAIL.replaceAll("\r", "");
        } catch (Exception ee) {
            ACCOUNT_EMAIL = "";
            ee.printStackTrace();
        }
    }
    // Leaves every field at its Java default, null or 0.0, so getBid returns 0.0 and getDeposit
    // returns "" until something assigns them.
    GroupBid() {
    }

    public String getBidId() {
        return BID_ID;
    }

    public String getPOSTING_ID() {
        return POSTING_ID;
    }

    public String getDepositType() {
        return BID_DEPOSITTYPE;
    }

    public String getBID_LOCATION() {
        return BID_LOCATION;
    }

    public double getBid() {
        // The int constant is widened for the comparison. A Double 1.0E9 still matches after the
        // constructor's float narrowing, because 1000000000 is exactly representable as a float.
        // Every other value is returned unchanged, including 0.0 left by a failed conversion.
        if(BID_BID == 1000000000) return UNAVAILABLE ;
        return BID_BID;
    }

    // Stores the value exactly, with no float narrowing; a bid of 1000000000 set here is still
    // reported as UNAVAILABLE by getBid.
    public void setBid(double bid) {
        this.BID_BID = bid;
    }

    public double getBidAccepted() {
        return BID_ACCEPTED;
    }

    public void setBidAccepted(double bidAccepted) {
        this.BID_ACCEPTED = bidAccepted;
    }

    public String getBID_COMMISSIONRATE() {
        return BID_COMMISSIONRATE;
    }

    public String getComments() {
        return BID_COMMENTS;
    }

    public String getCurrency() {
        return BID_CURRENCY;
    }

    public String getCutoffDays() {
        return BID_CUTOFFDAYS;
    }

    public String getBID_DECLINEAUTOACCEPT() {
        return BID_DECLINEAUTOACCEPT;
    }

    public String getBID_DECLINENOTES() {
        return BID_DECLINENOTES;
    }

    public String getBID_DECLINEREASON() {
        return BID_DECLINEREASON;
    }

    public String getDeposit() {
        // Returns integer text such as "150", or "" when the deposit was never converted.
        return (BID_DEPOSIT == null) ? "" : BID_DEPOSIT;
    }

    public double getDepositDouble() {
        // Parses the text written by the constructor, so "150" gives 150.0. Null or empty text
        // gives 0.0. Text that is not a number, if assigned elsewhere, makes Double.parseDouble
        // throw NumberFormatException.
        if(BID_DEPOSIT == null || BID_DEPOSIT.isEmpty()) return 0d;
        else return Double.parseDouble(BID_DEPOSIT);
    }

    public String getCancellation() {
        return BID_CANCELLATION;
    }

    public String getDatePosted() {
        return BID_DATEPOSTED;
    }

    public String getAttrition() {
        return BID_ATTRITION;
    }

    public String getExpiration() {
        return BID_EXPIRATION;
    }

    public String getBID_ISPUBLIC() {
        return BID_ISPUBLIC;
    }

    public String getBID_FLATTAX() {
        // Always null for objects built by either constructor here, since the matching column name
        // is recognised but never stored.
        return BID_FLATTAX;
    }

    public String getBID_NEWOFFERREQUESTED() {
        return BID_NEWOFFERREQUESTED;
    }

    public String getBID_TAXESINCLUDED() {
        return BID_TAXESINCLUDED;
    }

    public String getFees() {
        // Returns float text or integer text depending on the source type, so "100.0" and "100"
        // can both appear; parse rather than compare strings.
        return BID_TOTALFEES;
    }

    public double getTotalTaxes() {
        return BID_TOTALTAXES;
    }

    public String getBID_TYPE() {
        return BID_TYPE;
    }

    public double getWeekendRate() {
        return BID_WEEKENDRATE;
    }

    public String getBRAND_CHAINCODE() {
        return BRAND_CHAINCODE;
    }

    public String getEmail() {
        return ACCOUNT_EMAIL;
    }

    public String getACCOUNT_ID() {
        return ACCOUNT_ID;
    }

    public String getArea() {
        return HOTEL_AREA;
    }

    public String getCity() {
        // Maps null to "" so callers can concatenate or compare without a null check; an
        // unconvertible value was already stored as "".
        return (HOTEL_CITY == null) ? "" : HOTEL_CITY;
    }

    public String getHOTEL_COUNTRYCODE() {
        return HOTEL_COUNTRYCODE;
    }

    public String getHOTEL_AMMENITIES() {
        return HOTEL_AMMENITIES;
    }

    public String getHOTEL_COUNTRY() {
        return HOTEL_COUNTRY;
    }

    public String getFirstName() {
        return HOTEL_FIRSTNAME;
    }

    public String getHOTEL_HAVEEXTRA() {
        return HOTEL_HAVEEXTRA;
    }

    public String getHOTEL_BRANDCODE() {
        return HOTEL_BRANDCODE;
    }

    public String getHOTEL_FAX() {
        return HOTEL_FAX;
    }

    public String getHotelId() {
        return HOTEL_ID;
    }

    public String getLastName() {
        return HOTEL_LASTNAME;
    }

    public String getAddress() {
        return HOTEL_ADDRESS1;
    }

    public String getHOTEL_HALLS() {
        return HOTEL_HALLS;
    }

    public String getLatitude() {
        // Text rather than a number, and "" when the value could not be read; parse before doing
        // arithmetic on it.
        return HOTEL_LATITUDE;
    }

    public String getLongitude() {
        return HOTEL_LONGITUDE;
    }

    public String getHotelName() {
        return HOTEL_NAME;
    }

    public String getPhone() {
        return HOTEL_PHONE;
    }

    public String getPhoto() {
        return HOTEL_PHOTO1;
    }

    public double getRating() {
        return HOTEL_RATING;
    }

    public String getHOTEL_RATINGPCLN() {
        return HOTEL_RATINGPCLN;
    }

    public String getHotelScore() {
        return HOTEL_SCORE;
    }

    public String getState() {
        return (HOTEL_STATE == null) ? "" : HOTEL_STATE;
    }

    public String getHOTEL_TIER() {
        return HOTEL_TIER;
    }

    public String getTitle() {
        return HOTEL_TITLE;
    }

    public String getHOTEL_TYPE() {
        return HOTEL_TYPE;
    }

    public String getZip() {
        // Maps a null zip to "", which covers a null String in the row and the no-argument
        // constructor.
        return (HOTEL_ZIP == null) ? "" : HOTEL_ZIP;
    }

    public String getHOTEL_REVIEWSRATING() {
        return HOTEL_REVIEWSRATING;
    }

    public String getHOTEL_REVIEWSCOUNT() {
        return HOTEL_REVIEWSCOUNT;
    }

    public String getLOCATION_CITY() {
        return LOCATION_CITY;
    }

    public String getLOCATION_LATITUDE() {
        return LOCATION_LATITUDE;
    }

    public String getLOCATION_LONGITUDE() {
        return LOCATION_LONGITUDE;
    }

    public String getLOCATION_ID() {
        return LOCATION_ID;
    }

    public String getLOCATION_STATE() {
        return LOCATION_STATE;
    }

    public String getPOSTING_GROUPPAGEURL() {
        // This getter and the other posting getters below return fields that neither constructor
        // assigns.
        return POSTING_GROUPPAGEURL;
    }

    public String getPOSTING_GROUPTYPE() {
        return POSTING_GROUPTYPE;
    }

    public String getPOSTING_NUMROOMS() {
        return POSTING_NUMROOMS;
    }

    public String getPOSTING_SITE() {
        return POSTING_SITE;
    }

    public String getPOSTING_SOURCECODE() {
        return POSTING_SOURCECODE;
    }
}
