/*
 * Holds one hotel room rate as a flat set of nullable fields, answers the filter questions used to
 * narrow a list of rates, and turns a rate into a form-encoded booking request body. The filter
 * methods read the rate's flags and free-text fields, and isEnabledSpecialRate also reads which
 * member-rate filters are switched on in the shared CheckRatesResults instance. The static
 * get...Constant methods map option keys to the constant strings those filters compare against.
 * getPostData switches on SUPPLIER to choose which private format helpers run and in what order,
 * and many helpers read SUPPLIER again to pick the spelling of their key, so SUPPLIER must be set
 * before a body is built. Many Integer getters report 0 for a missing value, while the helpers
 * read the fields directly and leave missing values out.
 */
package com.pririra.data;

import com.pririra.singletons.CheckRatesResults;

import java.net.URLEncoder;
import java.util.Comparator;

/**
 * Fields are package-private and mostly nullable wrapper types, so null means the rate carried no
 * value. Only FEES, ISPACKAGE, TAXES and isSoldOut get non-null starting values, and those are set
 * in the constructor.
 */
public class RoomRate {

	String ACCESSCODE;
	String ADVANCEDBOOKINGREQUIRED;
	Integer ALLROOMSAREAVAILABLE;
	String AMOUNTAFTERTAX;
	Integer ARRIVALDAY;
	Integer ARRIVALMONTH;
	Integer ARRIVALYEAR;
	String ATIHOTELID;
	Float AVERAGENIGHTLY;
	Float AVERAGERATE;
	String AVERAGERATEFORMATTED;
	String BADGECLASSNAME;
	Integer BEDTYPE;
	Integer BEDTYPE1;
	String BEDTYPES;
	String BOOKABLERATE;
	/**
	 * Read through getCANCELDAYS by the cancellation filter, where a value of 0 counts as free
	 * cancellation.
	 */
	Integer CANCELDAYS;
	String CANCELLATIONPOLICY;
	String CANCELPOLICYDESCRIPTION;
	String CHAINCODE;
	Float CHARGEABLERATE;
	Float CHARGEABLEROOMRATETAXESANDFEES;
	String CHECKIN;
	String CHECKININSTRUCTIONS;
	String CHECKOUT;
	String CITYCODE;
	Float COMMISSION;
	String CORPORATECODE;
	String CORPORATENUMBERREQUIRED;
	String CORPRATEID;
	String CREDITCARDLASTNAME;
	String CREDITCARDNAME;
	/**
	 * The only sort key used by getComparator; every rate passed to that comparator needs it set.
	 */
	Float CSCORE;
	String CURRENCY;
	Integer CURRENTALLOTMENT;
	String CUSTOMERRATECODE;
	String CUSTOMRATECODE;
	Integer DEPARTUREDAY;
	Integer DEPARTUREMONTH;
	Integer DEPARTUREYEAR;
	Float DISPLAYRATE;
	Integer EANID;
	Float EXPECTEDCOMMISSION;
	String FORCEKEYWORD;
	Integer FREEBREAKFAST;
	Integer FREECANCELLATION;
	String FREECANCELLATIONCUTOFF;
	String GP;
	String GRHOTELID;
	Boolean GUARANTEEREQUIRED;
	String HIGHLIGHTSLIST;
	String HOTELID;
	String HOTELNAME;
	Boolean IMMEDIATECHARGEREQUIRED;
	String INDATEFIELD;
	String INVSOURCE;
	Integer ISAAA;
	Integer ISAARP;
	Integer ISCUG;
	Integer ISDUPLICATE;
	Integer ISMILITARY;
	Integer ISMOSTPOPULAR;
	Integer ISNONREFUNDABLE;
	String ISPREFERREDRATE;
	Integer ISSMOKING;
	String ITEMCODE;
	String LOCALE;
	String M1;
	String M2;
	Integer MINGUESTAGE;
	String MINIMUMSTAYREQUIRED;
	String NATIVECURRENCYCODE;
	String NATIVECURRENCYNAME;
	Integer NEEDTORUNRATERULES;
	String NEWAPPROVEREMAIL;
	String NEWAPPROVERNAME;
	/**
	 * A ready-made nightly rate list. When non-empty it is sent exactly as stored and takes
	 * precedence over NIGHTLYRATETABLE and AVERAGERATEFORMATTED in getNightlyRates.
	 */
	String NIGHTLYRATES;
	/**
	 * Per-night rows, read by getDisplayForNightlyRates for display text and by
	 * convertRateTableToStringOfFloats for the comma list used in post data.
	 */
	RATETABLE[] NIGHTLYRATETABLE;
	Integer NONCOMMISSIONABLE;
	Boolean NONREFUNDABLE;
	Integer NUMBEROFADULTS;
	Integer NUMBEROFBEDS;
	Integer NUMBEROFCHILDREN;
	Integer NUMBEROFROOMS;
	String OUTDATEFIELD;
	/**
	 * 1 marks a pay-at-hotel rate for doesPassPaymentTypeFilter, and 0 or null marks a pay-now
	 * rate; any other number matches neither.
	 */
	Integer POSTPAY;
	String PPN_BUNDLE;
	String PREPAYPOLICYDESCRIPTION;
	String PROHOTELID;
	String PROMODESCRIPTION;
	String PROMODETAILS;
	String PROMOID;
	String PROPERTYCODE;
	String PROPERTYID;
	String PROPERTYNAME;
	Integer QUOTEDOCCUPANCY;
	String RATE;
	Boolean RATECHANGE;
	String RATECHANGEINDICATOR;
	String RATECODE;
	String RATEDESCRIPTION;
	String RATEFREQUENCY;
	String RATEKEY;
	Integer RATEOCCUPANCYPERROOM;
	String RATEPLAN;
	String RATEPLANCODE;
	String RATEPLANTYPE;
	String RATETYPE;
	Boolean REFUNDABLE;
	String ROOMCODE;
	String ROOMCODEDESCRIPTION;
	String ROOMDESC;
	String ROOMDESCRIPTION;
	String ROOMID;
	String ROOMIMAGE;
	String ROOMPHOTOID;
	Integer ROOMRATE;
	String ROOMTYPE;
	String ROOMTYPECODE;
	String ROOMTYPEDESCRIPTION;
	String ROOMTYPEID;
	/**
	 * The smoking checks compare this, ignoring case, against "S", "S,NS" and "NS", and the ean
	 * and pn bodies send it URL-encoded as smokingPreferences.
	 */
	String SMOKINGPREFERENCES;
	Float SUBTOTAL;
	/**
	 * Selects the branch of getPostData and the parameter spellings in many format helpers. The
	 * values the code tests for are "ean", "gds", "ihs", "ati", "gr" and "pn"; the switch in
	 * getPostData matches them case-sensitively.
	 */
	String SUPPLIER;
	Integer SUPPLIERID;
	String SUPPLIERTYPE;
	Float SURCHARGETOTAL;
	Integer TAXEXEMPT;
	Integer TAXEXEMPTFRIENDLY;
	Float TAXRATE;
	Float TOTAL;
	String TOTALAMOUNT;
	String TOTALBEFORETAXES;
	String TOTALCOST;
	String TOTALLONG;
	String TOTALRATE;
	Float TaxAndServiceFee;
	/**
	 * Raw value-add text. getVALUEADDS clears it when it holds certain HTML, but isNonSmoking and
	 * formatValueAddsPostData read the field directly.
	 */
	String VALUEADDS;
	String VENDOR;
	String WCTHOTELID;
	Float FEES;
	Integer ISPACKAGE;
	Float TAXES;
	/**
	 * Starts false in the constructor and is exposed through getSoldOut.
	 */
	Boolean isSoldOut;

	/**
	 * Sets non-null starting values for these four fields. As a result formatFeesPostData and
	 * formatTaxesPostData send 0.0, and formatIsPackage sends 0, unless something later replaces
	 * these values.
	 */
	public RoomRate()
	{
		FEES = 0.0F;
		ISPACKAGE = 0;
		TAXES = 0.0F;
		isSoldOut = false;
	}

	/**
	 * One labelled row of the nightly rate breakdown. It is a non-static inner class, so each row
	 * is tied to an enclosing RoomRate. The private constructor means code outside RoomRate cannot
	 * build rows with new.
	 */
	public class RATETABLE {
		/**
		 * A row whose label equals "Avg", ignoring case, is treated as a summary row and left out
		 * of the comma list built for post data.
		 */
		String LABEL;
		/**
		 * Stored as text and may include a "$" sign. The comma list for post data strips that
		 * sign, but the display text from getDisplayForNightlyRates keeps it.
		 */
		String RATE;

		private RATETABLE() {}
	}

	/**
	 * Orders rates by CSCORE in ascending order using Float.compare. Under that method NaN sorts
	 * after every other value and -0.0 sorts before 0.0. Both rates must have a non-null CSCORE,
	 * because floatValue is called on each one.
	 */
	private static class RoomRateComparator implements Comparator<RoomRate> {

		@Override
		public int compare(RoomRate a, RoomRate b) {
			return Float.compare(a.CSCORE.floatValue(), b.CSCORE.floatValue());
		}
	}

	/**
	 * Values for the bed filter. doesPassBedTypeFilter handles Smoking and NonSmoking specially
	 * and looks for the others as case-sensitive substrings of the room and rate texts. Their
	 * exact spelling therefore matters, including the space in "Wheelchair Accessible".
	 */
	public static final String BedTypeDouble = "Double";
	public static final String BedTypeTwin = "Twin";
	public static final String BedTypeQueen = "Queen";
	public static final String BedTypeKing = "King";
	public static final String BedTypeSuite = "Suite";
	public static final String BedTypeSmoking = "Smoking";
	public static final String BedTypeNonSmoking = "NonSmoking";
	public static final String BedTypeAccessible = "Wheelchair Accessible";

	/**
	 * Returns a new comparator on each call. Sorting with it puts the lowest CSCORE first, so
	 * scores 3.5, 1.0 and 2.0 come out as 1.0, 2.0, 3.5.
	 */
	public static Comparator<RoomRate> getComparator()
	{
		return new RoomRateComparator();
	}

	/**
	 * True only when the rate carries a member flag whose matching filter is switched on in the
	 * shared CheckRatesResults instance. For example, an AAA rate counts while hasFilterAAA is
	 * true, even if the AARP and military filters are off. Unlike isSpecialRate, the answer for
	 * the same rate changes whenever those shared filters change.
	 */
	public boolean isEnabledSpecialRate()
	{
		CheckRatesResults checkRatesResults = CheckRatesResults.getInstance();
		return (isAAA() && checkRatesResults.hasFilterAAA()) ||
				(isAARP() && checkRatesResults.hasFilterAARP()) ||
				(isMilitary() && checkRatesResults.hasFilterMilitary());
	}

	/**
	 * The preference must be "S" or "S,NS", ignoring case, and isNonSmoking must be false. So
	 * "S,NS" together with a room description containing "Non-Smoking" gives false, and a null or
	 * "NS" preference also gives false.
	 */
	public boolean isSmokingAllowed()
	{
		return SMOKINGPREFERENCES != null &&
				(SMOKINGPREFERENCES.equalsIgnoreCase("S") ||
				SMOKINGPREFERENCES.equalsIgnoreCase("S,NS")) &&
				!isNonSmoking();
	}

	/**
	 * True only when ISAAA is exactly 1. A null maps to 0 through getISAAA, and any other number,
	 * such as 2, gives false. The Boolean returned is never null.
	 */
	public Boolean isAAA() {
		Boolean isAAA = false;
		try {
			if (getISAAA() == 1) {
				isAAA = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAAA;
	}

	/**
	 * Same rule as isAAA, applied to ISAARP: only a value of exactly 1 gives true, and null reads
	 * as 0.
	 */
	public Boolean isAARP() {
		Boolean isAARP = false;
		try {
			if (getISAARP() == 1) {
				isAARP = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAARP;
	}

	/**
	 * Same rule as isAAA, applied to ISMILITARY: only a value of exactly 1 gives true.
	 */
	public Boolean isMilitary() {
        Boolean isMilitaryRate = false;
		try {
			if (getISMILITARY() == 1) {
                isMilitaryRate = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return isMilitaryRate;
	}

    /**
     * Checks the sources in a fixed order and stops at the first match. It first looks for a
     * preference of exactly "NS", ignoring case. It then looks for case-sensitive phrases:
     * "Non-Smoking" in the room description or cancellation policy, "Nonsmoking" in the value adds
     * or rate description, and "Non Smoking" in the rate description. A preference of "S,NS" does
     * not count on its own. Because VALUEADDS is read directly, HTML text is still searched unless
     * getVALUEADDS has already cleared it.
     */
    public boolean isNonSmoking()
    {
        boolean isNonSmoking = false;

        if (SMOKINGPREFERENCES != null && SMOKINGPREFERENCES.equalsIgnoreCase("NS")) {
            isNonSmoking = true;
        } else if (ROOMDESCRIPTION != null && ROOMDESCRIPTION.contains("Non-Smoking")) {
            isNonSmoking = true;
        } else if (VALUEADDS != null && VALUEADDS.contains("Nonsmoking")) {
            isNonSmoking = true;
        } else if (RATEDESCRIPTION != null && RATEDESCRIPTION.contains("Nonsmoking")) {
            isNonSmoking = true;
        } else if (RATEDESCRIPTION != null && RATEDESCRIPTION.contains("Nonsmoking")) {
            isNonSmoking = true;
        } else if (RATEDESCRIPTION != null && RATEDESCRIPTION.contains("Non Smoking")) {
            isNonSmoking = true;
        } else if (CANCELLATIONPOLICY != null && CANCELLATIONPOLICY.contains("Non-Smoking")) {
            isNonSmoking = true;
        } else if (RATEDESCRIPTION != null && RATEDESCRIPTION.contains("Nonsmoking")) {
            isNonSmoking = true;
        }

        return isNonSmoking;
    }

	/**
	 * Returns the stored flag, which is false from construction until it is changed.
	 */
	public Boolean getSoldOut() {
		return isSoldOut;
	}

	/**
	 * True when any of the three member flags is 1, whatever the filter settings in
	 * CheckRatesResults; isEnabledSpecialRate is the variant that also checks those filters.
	 */
	public boolean isSpecialRate()
	{
		return isAAA() || isAARP() || isMilitary();
	}

	/**
	 * A null choice passes every rate. Smoking and NonSmoking, matched ignoring case, defer to
	 * isSmokingAllowed and isNonSmoking. Any other value must appear as a case-sensitive substring
	 * of the room type description, bed types, rate description or room description. For example,
	 * "King" passes a rate whose BEDTYPES is "1 King", but "king" does not.
	 */
	public Boolean doesPassBedTypeFilter(String desiredBedType)
	{
		Boolean passesFilter = false;

		if (desiredBedType == null) {
			passesFilter = true;
		} else {
			if (desiredBedType.equalsIgnoreCase(BedTypeSmoking)) {
				if (isSmokingAllowed()) {
					passesFilter = true;
				}
			} else if (desiredBedType.equalsIgnoreCase(BedTypeNonSmoking)) {
				if (isNonSmoking()) {
					passesFilter = true;
				}
			} else {
				// All four tests are joined by ||, so one field containing the value is enough.
				// Null fields are skipped by their own checks, so they do not stop the other
				// fields from matching.
				if ((getROOMTYPEDESCRIPTION() != null && getROOMTYPEDESCRIPTION().contains(desiredBedType)) ||
					(getBEDTYPES() != null && getBEDTYPES().contains(desiredBedType) ||
					(getRATEDESCRIPTION() != null && getRATEDESCRIPTION().contains(desiredBedType) ||
					(getROOMDESCRIPTION() != null && getROOMDESCRIPTION().contains(desiredBedType))))) {

					passesFilter = true;
				}
			}
			// Each passing rate is printed to standard output with the four fields that were
			// searched, giving one line per matching rate during filtering.
			if (passesFilter) {
				System.out.println("roomtype=" + getROOMTYPEDESCRIPTION() +
						"  bectypes=" + getBEDTYPES() +
						"  ratedesc=" + getRATEDESCRIPTION() +
						"  roomdesc=" + getROOMDESCRIPTION());
			}
		}
		return passesFilter;
	}

	/**
	 * Takes one of the two CancellationType constants, compared ignoring case. A null type passes
	 * every rate, and any other string passes none.
	 */
	public Boolean doesPassCancellationFilter(String cancellationType)
	{
		Boolean passesFilter = false;

		if (cancellationType == null) {
			passesFilter = true;
		} else {
			if (cancellationType.equalsIgnoreCase(CancellationTypeFree)) {
				// Any of three signals counts as free cancellation. getCANCELDAYS maps null to 0,
				// so a rate with no CANCELDAYS value also passes this test. The phrase "FREE
				// cancel" must match case exactly.
				if ((getFREECANCELLATION() != null && getFREECANCELLATION() == 1) ||
					(getCANCELDAYS() != null && getCANCELDAYS() == 0) ||
					(getHIGHLIGHTSLIST() != null && getHIGHLIGHTSLIST().contains("FREE cancel"))) {

					passesFilter = true;
				}
			} else if (cancellationType.equalsIgnoreCase(CancellationTypeNonRefundable)) {
				// The rate counts as non-refundable if the integer flag is 1 or the Boolean flag
				// is true. A Boolean set to false does not cancel out an integer flag of 1.
				if ((getISNONREFUNDABLE() != null && getISNONREFUNDABLE() == 1) ||
					(getNONREFUNDABLE() != null && getNONREFUNDABLE())) {

					passesFilter = true;
				}
			}
		}
		return passesFilter;
	}

	/**
	 * A null type passes every rate. The tax-exempt constant passes tax-exempt-friendly rates, and
	 * an unrecognised type passes none.
	 */
	public Boolean doesPassPaymentTypeFilter(String paymentType)
	{
		Boolean passesFilter = false;

		if (paymentType == null) {
			passesFilter = true;
		} else {
			if (paymentType.equalsIgnoreCase(PaymentTypePayAtHotel)) {
				// Only a POSTPAY of exactly 1 counts here. A value such as 2 passes neither this
				// test nor the pay-now test below.
				if (getPOSTPAY() != null && getPOSTPAY() == 1) {
					passesFilter = true;
				}
			} else if (paymentType.equalsIgnoreCase(PaymentTypePayNow)) {
				// getPOSTPAY maps null to 0, so a rate with no postpay value counts as pay-now.
				if (getPOSTPAY() == null || getPOSTPAY() == 0) {
					passesFilter = true;
				}
			} else if (paymentType.equalsIgnoreCase(PaymentTypeTaxExempt)) {
				// getTAXEXEMPTFRIENDLY maps null to 0, so a rate without the flag fails this test
				// rather than throwing when the value is unboxed.
				if (getTAXEXEMPTFRIENDLY() == 1) {
					passesFilter = true;
				}
			}
		}
		return passesFilter;
	}

	/**
	 * Maps option keys, matched case-sensitively, to the bed type constants. "Single" maps to
	 * Twin, and "WheelchairAccessible" maps to the spaced "Wheelchair Accessible". An unknown key
	 * returns null, which doesPassBedTypeFilter treats as no filter. The key must not be null,
	 * because a switch on a null String throws NullPointerException.
	 */
	public static String getBedTypeConstant(String bedType)
	{
		String constant = null;
		switch (bedType) {
			case "Single":
				constant = BedTypeTwin;
				break;
			case "Double":
				constant = BedTypeDouble;
				break;
			case "Queen":
				constant = BedTypeQueen;
				break;
			case "King":
				constant = BedTypeKing;
				break;
			case "Suite":
				constant = BedTypeSuite;
				break;
			case "Smoking":
				constant = BedTypeSmoking;
				break;
			case "NonSmoking":
				constant = BedTypeNonSmoking;
				break;
			case "WheelchairAccessible":
				constant = BedTypeAccessible;
				break;
		}
		return constant;
	}

	/**
	 * doesPassCancellationFilter compares its argument with these values ignoring case. It expects
	 * these constant strings, not the option keys such as "FreeCancellation".
	 */
	public static final String CancellationTypeFree = "CancellationTypeFree";
	public static final String CancellationTypeNonRefundable = "CancellationTypeNonRefundable";

	/**
	 * Maps "FreeCancellation" and "NonRefundableDeal" to the two constants. An unknown key returns
	 * null, and doesPassCancellationFilter then passes every rate. A null key throws from the
	 * switch.
	 */
	public static String getCancellationConstant(String cancellationType)
	{
		String constant = null;

		switch (cancellationType) {
			case "FreeCancellation":
				constant = CancellationTypeFree;
				break;
			case "NonRefundableDeal":
				constant = CancellationTypeNonRefundable;
				break;
		}
		return constant;
	}

	/**
	 * doesPassPaymentTypeFilter compares against these values ignoring case. Each one selects a
	 * single test on POSTPAY or TAXEXEMPTFRIENDLY.
	 */
	public static final String PaymentTypePayAtHotel = "PaymentTypePayAtHotel";
	public static final String PaymentTypePayNow = "PaymentTypePayNow";
	public static final String PaymentTypeTaxExempt = "PaymentTypeTaxExempt";

	/**
	 * Maps "PayAtHotel", "PayNow" and "TaxExemptFriendly" to the payment constants. An unknown key
	 * gives null, so the payment filter then passes every rate. A null key throws, because this is
	 * a switch on a String.
	 */
	public static String getPaymentTypeConstant(String paymentType)
	{
		String constant = null;

		switch (paymentType) {
			case "PayAtHotel":
				constant = PaymentTypePayAtHotel;
				break;
			case "PayNow":
				constant = PaymentTypePayNow;
				break;
			case "TaxExemptFriendly":
				constant =  PaymentTypeTaxExempt;
				break;
		}
		return constant;
	}

	// Each supplier expects its own set of booking parameters
	public String getPostData()
	{
		// Every fragment a helper returns starts with "&", so each branch appends "sc=androidApp"
		// first to keep the body from opening with an ampersand. The order of the appends sets the
		// order of the parameters in the body. The capacity of 2000 only presizes the builder,
		// which grows if it needs to.
		StringBuilder postData = new StringBuilder(2000);
		try {
			// A null SUPPLIER throws here before anything is appended, and the catch then returns
			// an empty string. Because the switch reads SUPPLIER before any helper runs, the
			// helpers that call SUPPLIER.equalsIgnoreCase always receive a non-null value.
			switch (SUPPLIER) {
				// Sends the hotel identifier through formatEANIdPostData, which names it hotelId
				// for this supplier. This is the only branch that sends isPackage and the M1/M2
				// pair.
				case "ean":
					postData.append("sc=androidApp");
					postData.append(formatEANIdPostData());
					postData.append(formatArrivalDayPostData());
					postData.append(formatArrivalMonthPostData());
					postData.append(formatArrivalYearPostData());
					postData.append(formatAverageNightlyPostData());
					postData.append(formatBedTypePostData());
					postData.append(formatBedTypesPostData());
					postData.append(formatCancellationPolicyPostData());
					postData.append(formatChargeableRatePostData());
					postData.append(formatChargeableRoomRateTaxesAndFeesPostData());
					postData.append(formatCurrentAllotmentPostData());
					postData.append(formatDepartureDayPostData());
					postData.append(formatDepartureMonthPostData());
					postData.append(formatDepartureYearPostData());
					postData.append(formatGPPostData());
					postData.append(formatGuaranteeRequiredPostData());
					postData.append(formatHighlightsListPostData());
					postData.append(formatHotelNamePostData());
					postData.append(formatImmediateChargeRequiredPostData());
					postData.append(formatIsPackage());
					postData.append(formatLocalePostData());
					postData.append(formatM1andM2PostData());
					postData.append(formatMinGuestAgePostData());
					postData.append(formatNativeCurrencyCodePostData());
					postData.append(formatNightlyRatesPostData());
					postData.append(formatNonRefundablePostData());
					postData.append(formatNumberOfAdultsPostData());
					postData.append(formatNumberOfChildrenPostData());
					postData.append(formatNumberOfRoomsPostData());
					postData.append(formatPropertyIdPostData());
					postData.append(formatPromoDescriptionPostData());
					postData.append(formatPromoIdPostData());
					postData.append(formatQuotedOccupancyPostData());
					postData.append(formatRateChangePostData());
					postData.append(formatRateCodePostData());
					postData.append(formatRateDescriptionPostData());
					postData.append(formatRateKeyPostData());
					postData.append(formatRateOccupancyPerRoomPostData());
					postData.append(formatRoomTypeCodePostData());
					postData.append(formatRoomTypeDescriptionPostData());
					postData.append(formatSupplierTypePostData());
					postData.append(formatSmokingPreferencesPostData());
					postData.append(formatSurchargeTotalPostData());
					postData.append(formatTaxAndServiceFeePostData());
					postData.append(formatTaxRatePostData());
					postData.append(formatValueAddsPostData());
					postData.append(formatCheckInInstructionsPostData());
					break;

				// Uses the capitalised spellings the helpers choose for gds, such as CheckIn,
				// ChainCode, RateCode and RoomDesc. It also sends the gds-only parameters
				// CorpRateID, CustomRateCode, PropertyCode, CityCode, AccessCode, Rate and
				// DisplayRate.
				case "gds":
					postData.append("sc=androidApp");
					postData.append(formatCorpRateIDPostData());
					postData.append(formatCustomRateCodePostData());
					postData.append(formatCheckInPostData());
					postData.append(formatCheckOutPostData());
					postData.append(formatNumberOfAdultsPostData());
					postData.append(formatNumberOfChildrenPostData());
					postData.append(formatNumberOfRoomsPostData());
					postData.append(formatPropertyCodePostData());
					postData.append(formatPropertyNamePostData());
					postData.append(formatChainCodePostData());
					postData.append(formatCityCodePostData());
					postData.append(formatAccessCodePostData());
					postData.append(formatRoomRatePostData());
					postData.append(formatRateCodePostData());
					postData.append(formatRoomTypeDescriptionPostData());
					postData.append(formatDisplayRatePostData());
					postData.append(formatNativeCurrencyNamePostData());
					postData.append(formatHighlightsListPostData());
					postData.append(formatCheckInInstructionsPostData());
					break;

				// The helpers give ihs its own key names, for example totalRate for the chargeable
				// rate, rate for the average rate, TNHotelID for EANID and supplierID. This branch
				// always sends creditCardLastName, even when empty, and ends with PROHotelID.
				case "ihs":
					postData.append("sc=androidApp");
					postData.append(formatRateCodePostData());
					postData.append(formatRateDescriptionPostData());
					postData.append(formatCommissionPostData());
					postData.append(formatNativeCurrencyCodePostData());
					postData.append(formatNativeCurrencyNamePostData());
					postData.append(formatRoomTypeDescriptionPostData());
					postData.append(formatRoomCodePostData());
					postData.append(formatAverageRatePostData());
					postData.append(formatExpectedCommissionPostData());
					postData.append(formatChargeableRatePostData());
					postData.append(formatRateChangePostData());
					postData.append(formatRateFrequencyPostData());
					postData.append(formatCancellationPolicyPostData());
					postData.append(formatPrepayPolicyDescriptionPostData());
					postData.append(formatChainCodePostData());
					postData.append(formatPropertyIdPostData());
					postData.append(formatSupplierIdPostData());
					postData.append(formatHotelIdPostData());
					postData.append(formatHotelNamePostData());
					postData.append(formatCheckInPostData());
					postData.append(formatCheckOutPostData());
					postData.append(formatCreditCardLastNamePostData());
					postData.append(formatEANIdPostData());
					postData.append(formatWCTHotelIdPostData());
					postData.append(formatATIHotelIdPostData());
					postData.append(formatGRHotelIdPostData());
					postData.append(formatSupplierPostData());
					postData.append(formatNumberOfAdultsPostData());
					postData.append(formatNumberOfChildrenPostData());
					postData.append(formatNumberOfRoomsPostData());
					postData.append(formatHighlightsListPostData());
					postData.append(formatCheckInInstructionsPostData());
					postData.append(formatProHotelIDPostData());
					break;

				// Here formatNightlyRatesPostData sends the list under both actualNightlyRates and
				// nightlyRates. formatTotalPostData sends the total as AmountAfterTax.
				// creditCardName is always present, with an empty value when unset.
				case "ati":
					postData.append("sc=androidApp");
					postData.append(formatNightlyRatesPostData());
					postData.append(formatCreditCardNamePostData());
					postData.append(formatNumberOfAdultsPostData());
					postData.append(formatNumberOfChildrenPostData());
					postData.append(formatNumberOfBedsPostData());
					postData.append(formatNumberOfRoomsPostData());
					postData.append(formatCheckInPostData());
					postData.append(formatCheckOutPostData());
					postData.append(formatRoomTypeCodePostData());
					postData.append(formatRoomTypePostData());
					postData.append(formatRateCodePostData());
					postData.append(formatPropertyIdPostData());
					postData.append(formatNativeCurrencyCodePostData());
					postData.append(formatCancelDaysPostData());
					postData.append(formatTotalPostData());
					postData.append(formatCancellationPolicyPostData());
					postData.append(formatHighlightsListPostData());
					postData.append(formatCheckInInstructionsPostData());
					break;

				// The only branch that sends Refundable, SubTotal, taxes and fees. Because the
				// constructor sets taxes and fees to 0.0, both appear in the body even if they
				// were never assigned.
				case "gr":
					postData.append("sc=androidApp");
					postData.append(formatNumberOfAdultsPostData());
					postData.append(formatNumberOfChildrenPostData());
					postData.append(formatNumberOfRoomsPostData());
					postData.append(formatCheckInPostData());
					postData.append(formatCheckOutPostData());
					postData.append(formatRoomTypeCodePostData());
					postData.append(formatRoomTypeDescriptionPostData());
					postData.append(formatRateCodePostData());
					postData.append(formatHotelIdPostData());
					postData.append(formatNativeCurrencyCodePostData());
					postData.append(formatRefundablePostData());
					postData.append(formatSubTotalPostData());
					postData.append(formatNightlyRatesPostData());
					postData.append(formatTaxesPostData());
					postData.append(formatFeesPostData());
					postData.append(formatTotalPostData());
					postData.append(formatCancellationPolicyPostData());
					postData.append(formatHighlightsListPostData());
					postData.append(formatCheckInInstructionsPostData());
					break;

				// Any supplier not listed above runs the same list as "pn". However,
				// formatHotelIdPostData writes pnid only when SUPPLIER is exactly "pn", so other
				// values reaching this branch send hotelId instead. This is the only branch that
				// sends isCUG and ppn_bundle.
				case "pn":
				default:
					postData.append("sc=androidApp");
					postData.append(formatArrivalDayPostData());
					postData.append(formatArrivalMonthPostData());
					postData.append(formatArrivalYearPostData());
					postData.append(formatAverageNightlyPostData());
					postData.append(formatBedTypePostData());
					postData.append(formatBedTypesPostData());
					postData.append(formatCancellationPolicyPostData());
					postData.append(formatChargeableRatePostData());
					postData.append(formatChargeableRoomRateTaxesAndFeesPostData());
					postData.append(formatCurrentAllotmentPostData());
					postData.append(formatDepartureDayPostData());
					postData.append(formatDepartureMonthPostData());
					postData.append(formatDepartureYearPostData());
					postData.append(formatGPPostData());
					postData.append(formatGuaranteeRequiredPostData());
					postData.append(formatHighlightsListPostData());
					postData.append(formatHotelIdPostData());
					postData.append(formatHotelNamePostData());
					postData.append(formatImmediateChargeRequiredPostData());
					postData.append(formatIsCugPostData());
					postData.append(formatLocalePostData());
					postData.append(formatMinGuestAgePostData());
					postData.append(formatNativeCurrencyCodePostData());
					postData.append(formatNightlyRatesPostData());
					postData.append(formatNonRefundablePostData());
					postData.append(formatNumberOfAdultsPostData());
					postData.append(formatNumberOfChildrenPostData());
					postData.append(formatNumberOfRoomsPostData());
					postData.append(formatPpnBundlePostData());
					postData.append(formatPropertyIdPostData());
					postData.append(formatPromoDescriptionPostData());
					postData.append(formatPromoIdPostData());
					postData.append(formatQuotedOccupancyPostData());
					postData.append(formatRateChangePostData());
					postData.append(formatRateCodePostData());
					postData.append(formatRateDescriptionPostData());
					postData.append(formatRateKeyPostData());
					postData.append(formatRateOccupancyPerRoomPostData());
					postData.append(formatRoomTypeCodePostData());
					postData.append(formatRoomTypeDescriptionPostData());
					postData.append(formatSupplierTypePostData());
					postData.append(formatSmokingPreferencesPostData());
					postData.append(formatSurchargeTotalPostData());
					postData.append(formatTaxAndServiceFeePostData());
					postData.append(formatTaxRatePostData());
					postData.append(formatValueAddsPostData());
					postData.append(formatCheckInInstructionsPostData());
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData.toString();
	}

	/**
	 * Builds one line per non-null row: the label followed directly by the rate, with no
	 * separator. For example, LABEL "Mon" and RATE "$100" give "Mon$100\n". A null table, or a
	 * table with no non-null rows, returns the empty string rather than null. Unlike the post data
	 * list, "Avg" rows and "$" signs are kept.
	 */
	public String getDisplayForNightlyRates()
	{
		String nightlyRatesDisplay = "";
		try {
			if (getNIGHTLYRATETABLE() != null) {
				StringBuilder displayStringBuilder = new StringBuilder();
				for (int i = 0 ; i < getNIGHTLYRATETABLE().length ; i++) {
					RATETABLE nightlyRate = NIGHTLYRATETABLE[i];
					if (nightlyRate != null) {
						displayStringBuilder.append(nightlyRate.LABEL);
						displayStringBuilder.append(nightlyRate.RATE);
						displayStringBuilder.append("\n");
					}
				}
				if (displayStringBuilder.length() > 0) {
					nightlyRatesDisplay = displayStringBuilder.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nightlyRatesDisplay;
	}

	/**
	 * Shows the pattern shared by the string helpers. A null or empty value adds nothing;
	 * otherwise the value is URL-encoded as UTF-8 form data, with spaces becoming "+" and "&"
	 * becoming "%26", so it stays a single value. The try is needed because URLEncoder.encode with
	 * a charset name declares UnsupportedEncodingException. The result is sent as AccessCode, from
	 * the gds branch only.
	 */
	private String formatAccessCodePostData()
	{
		String postData = "";

		try {
			if (ACCESSCODE != null && ACCESSCODE.length() > 0) {
				postData = "&AccessCode=" + URLEncoder.encode(ACCESSCODE, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as atiHotelId, from the ihs branch only; a null or empty id adds nothing.
	 */
	private String formatATIHotelIdPostData()
	{
		String postData = "";

		try {
			if (ATIHOTELID != null && ATIHOTELID.length() > 0) {
				postData = "&atiHotelId=" + URLEncoder.encode(ATIHOTELID, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}
	/**
	 * The numeric helpers append the Integer as its decimal string, so 7 gives "&arrivalDay=7"
	 * with no zero padding. A null field adds nothing; the arrival and departure helpers are
	 * called from the ean and pn branches.
	 */
	private String formatArrivalDayPostData()
	{
		String postData = "";

		try {
			if (ARRIVALDAY != null) {
				postData = "&arrivalDay=" + ARRIVALDAY;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String formatArrivalMonthPostData()
	{
		String postData = "";

		try {
			if (ARRIVALMONTH != null) {
				postData = "&arrivalMonth=" + ARRIVALMONTH;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String formatArrivalYearPostData()
	{
		String postData = "";

		try {
			if (ARRIVALYEAR != null) {
				postData = "&arrivalYear=" + ARRIVALYEAR;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Floats are appended via Float.toString, so 129.5F gives "129.5" and 100F gives "100.0".
	 * Values of 10,000,000 or more switch to exponent form, such as "1.0E7".
	 */
	private String formatAverageNightlyPostData()
	{
		String postData = "";

		try {
			if (AVERAGENIGHTLY != null) {
				postData = "&AverageNightly=" + AVERAGENIGHTLY;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Called only from the ihs branch, where the average rate is sent under the key rate. The
	 * averageRate spelling applies to any other supplier.
	 */
	private String formatAverageRatePostData()
	{
		String postData = "";

		try {
			if (AVERAGERATE != null) {
				if (SUPPLIER.equalsIgnoreCase("ihs")) {
					postData = "&rate=" + AVERAGERATE;
				} else {
					postData = "&averageRate=" + AVERAGERATE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Reads the field directly, so a null BEDTYPE is left out of the body even though getBEDTYPE
	 * would report 0.
	 */
	private String formatBedTypePostData()
	{
		String postData = "";

		try {
			if (BEDTYPE != null) {
				postData = "&bedType=" + BEDTYPE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Only null is filtered here. An empty string still sends "&bedTypes=" with no value, whereas
	 * most string helpers also skip empty strings.
	 */
	private String formatBedTypesPostData()
	{
		String postData = "";

		try {
			if (BEDTYPES != null) {
				postData = "&bedTypes=" + URLEncoder.encode(BEDTYPES, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent with a capitalised key from the ati branch. A null field is left out even though
	 * getCANCELDAYS reports 0 for it.
	 */
	private String formatCancelDaysPostData()
	{
		String postData = "";

		try {
			if (CANCELDAYS != null) {
				postData = "&CancelDays=" + CANCELDAYS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * The key depends on SUPPLIER: CancellationPolicy for gr and ati, cancelPolicyDescription for
	 * ihs, and cancellationPolicy otherwise. An empty policy still sends the key with no value,
	 * since only null is filtered.
	 */
	private String formatCancellationPolicyPostData()
	{
		String postData = "";

		try {
			if (CANCELLATIONPOLICY != null) {
				if (SUPPLIER.equalsIgnoreCase("gr") || SUPPLIER.equalsIgnoreCase("ati")) {
					postData = "&CancellationPolicy=" + URLEncoder.encode(CANCELLATIONPOLICY, "UTF-8");
				} else if (SUPPLIER.equalsIgnoreCase("ihs")) {
					postData = "&cancelPolicyDescription=" + URLEncoder.encode(CANCELLATIONPOLICY, "UTF-8");
				} else {
					postData = "&cancellationPolicy=" + URLEncoder.encode(CANCELLATIONPOLICY, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * gds receives the code as ChainCode; ihs, the other caller, receives chainCode.
	 */
	private String formatChainCodePostData()
	{
		String postData = "";

		try {
			if (CHAINCODE != null && CHAINCODE.length() > 0) {
				if (SUPPLIER.equalsIgnoreCase("gds")) {
					postData = "&ChainCode=" + URLEncoder.encode(CHAINCODE, "UTF-8");
				} else {
					postData = "&chainCode=" + URLEncoder.encode(CHAINCODE, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * ihs receives the chargeable rate under totalRate, while ean and pn receive chargeableRate.
	 */
	private String formatChargeableRatePostData()
	{
		String postData = "";

		try {
			if (CHARGEABLERATE != null) {
				if (SUPPLIER.equalsIgnoreCase("ihs")) {
					postData = "&totalRate=" + CHARGEABLERATE;
				} else {
					postData = "&chargeableRate=" + CHARGEABLERATE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String formatChargeableRoomRateTaxesAndFeesPostData()
	{
		String postData = "";

		try {
			if (CHARGEABLEROOMRATETAXESANDFEES != null) {
				postData = "&chargeableRoomRateTaxesAndFees=" + CHARGEABLEROOMRATETAXESANDFEES;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * gds gets CheckIn, gr and ati get InDateField, and other suppliers get checkIn. The value is
	 * URL-encoded, so a "/" in it arrives as "%2F".
	 */
	private String formatCheckInPostData()
	{
		String postData = "";

		try {
			if (CHECKIN != null && CHECKIN.length() > 0) {
				if (SUPPLIER.equalsIgnoreCase("gds")) {
					postData = "&CheckIn=" + URLEncoder.encode(CHECKIN, "UTF-8");
				} else if (SUPPLIER.equalsIgnoreCase("gr") || SUPPLIER.equalsIgnoreCase("ati")) {
					postData = "&InDateField=" + URLEncoder.encode(CHECKIN, "UTF-8");
				} else {
					postData = "&checkIn=" + URLEncoder.encode(CHECKIN, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Mirrors formatCheckInPostData: OutDateField for gr and ati, CheckOut for gds, and checkOut
	 * otherwise.
	 */
	private String formatCheckOutPostData()
	{
		String postData = "";

		try {
			if (CHECKOUT != null && CHECKOUT.length() > 0) {
				if (SUPPLIER.equalsIgnoreCase("gr") || SUPPLIER.equalsIgnoreCase("ati")) {
					postData = "&OutDateField=" + URLEncoder.encode(CHECKOUT, "UTF-8");
				} else if (SUPPLIER.equalsIgnoreCase("gds")) {
					postData = "&CheckOut=" + URLEncoder.encode(CHECKOUT, "UTF-8");
				} else {
					postData = "&checkOut=" + URLEncoder.encode(CHECKOUT, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Appended last in every branch of getPostData except ihs, where PROHotelID follows it.
	 */
	private String formatCheckInInstructionsPostData()
	{
		String postData = "";

		try {
			if (CHECKININSTRUCTIONS != null && CHECKININSTRUCTIONS.length() > 0) {
				postData = "&checkInInstructions=" + URLEncoder.encode(CHECKININSTRUCTIONS, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as CityCode, from the gds branch only.
	 */
	private String formatCityCodePostData()
	{
		String postData = "";

		try {
			if (CITYCODE != null  && CITYCODE.length() > 0) {
				postData = "&CityCode=" + URLEncoder.encode(CITYCODE, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as commission, from the ihs branch only.
	 */
	private String formatCommissionPostData()
	{
		String postData = "";

		try {
			if (COMMISSION != null) {
				postData = "&commission=" + COMMISSION;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as CorpRateID, at the start of the gds parameters.
	 */
	private String formatCorpRateIDPostData()
	{
		String postData = "";

		try {
			if (CORPRATEID != null && CORPRATEID.length() > 0) {
				postData = "&CorpRateID=" + URLEncoder.encode(CORPRATEID, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Starts from the bare key, so this fragment is always present. It is "&creditCardLastName="
	 * when the name is null or empty, and also when encoding fails, because the initial value is
	 * kept.
	 */
	private String formatCreditCardLastNamePostData()
	{
		String postData = "&creditCardLastName=";

		try {
			if (CREDITCARDLASTNAME != null && CREDITCARDLASTNAME.length() > 0) {
				postData = "&creditCardLastName=" + URLEncoder.encode(CREDITCARDLASTNAME, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Same always-present rule as formatCreditCardLastNamePostData, for the ati branch under
	 * creditCardName.
	 */
	private String formatCreditCardNamePostData()
	{
		String postData = "&creditCardName=";

		try {
			if (CREDITCARDNAME != null && CREDITCARDNAME.length() > 0) {
				postData = "&creditCardName=" + URLEncoder.encode(CREDITCARDNAME, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as CustomRateCode, from the gds branch only.
	 */
	private String formatCustomRateCodePostData()
	{
		String postData = "";

		try {
			if (CUSTOMRATECODE != null && CUSTOMRATECODE.length() > 0) {
				postData = "&CustomRateCode=" + URLEncoder.encode(CUSTOMRATECODE, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * A null CURRENTALLOTMENT is left out, although getCURRENTALLOTMENT would report 0.
	 */
	private String formatCurrentAllotmentPostData()
	{
		String postData = "";

		try {
			if (CURRENTALLOTMENT != null) {
				postData = "&currentAllotment=" + CURRENTALLOTMENT;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String formatDepartureDayPostData()
	{
		String postData = "";

		try {
			if (DEPARTUREDAY != null) {
				postData = "&departureDay=" + DEPARTUREDAY;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String formatDepartureMonthPostData()
	{
		String postData = "";

		try {
			if (DEPARTUREMONTH != null) {
				postData = "&departureMonth=" + DEPARTUREMONTH;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String formatDepartureYearPostData()
	{
		String postData = "";

		try {
			if (DEPARTUREYEAR != null) {
				postData = "&departureYear=" + DEPARTUREYEAR;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as DisplayRate, from the gds branch only.
	 */
	private String formatDisplayRatePostData()
	{
		String postData = "";

		try {
			if (DISPLAYRATE != null) {
				postData = "&DisplayRate=" + DISPLAYRATE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Called from the ean and ihs branches. ean sends the id as hotelId and ihs as TNHotelID. A
	 * null EANID adds nothing, although getEANID would report 0.
	 */
	private String formatEANIdPostData()
	{
		String postData = "";

		try {
			if (EANID != null) {
				if (SUPPLIER.equalsIgnoreCase("ean")) {
					postData = "&hotelId=" + EANID;
				} else if (SUPPLIER.equalsIgnoreCase("ihs")) {
					postData = "&TNHotelID=" + EANID;
				} else {
					postData = "&eanId=" + EANID;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as expectedCommission, from the ihs branch only.
	 */
	private String formatExpectedCommissionPostData()
	{
		String postData = "";

		try {
			if (EXPECTEDCOMMISSION != null) {
				postData = "&expectedCommission=" + EXPECTEDCOMMISSION;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * FEES starts at 0.0 in the constructor, so the gr branch sends "&fees=0.0" unless the value
	 * was replaced.
	 */
	private String formatFeesPostData()
	{
		String postData = "";

		try {
			if (FEES != null) {
				postData = "&fees=" + FEES;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as gp, from the ean and pn branches.
	 */
	private String formatGPPostData()
	{
		String postData = "";

		try {
			if (GP != null && GP.length() > 0) {
				postData = "&gp=" + URLEncoder.encode(GP, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as grHotelId, from the ihs branch only.
	 */
	private String formatGRHotelIdPostData()
	{
		String postData = "";

		try {
			if (GRHOTELID != null && GRHOTELID.length() > 0) {
				postData = "&grHotelId=" + URLEncoder.encode(GRHOTELID, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Booleans are appended as "true" or "false"; null adds nothing.
	 */
	private String formatGuaranteeRequiredPostData()
	{
		String postData = "";

		try {
			if (GUARANTEEREQUIRED != null) {
				postData = "&guaranteeRequired=" + GUARANTEEREQUIRED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Like the credit card helpers, this always emits the key. Every branch of getPostData
	 * therefore sends HighlightsList, with an empty value when there are no highlights.
	 */
	private String formatHighlightsListPostData()
	{
		String postData = "&HighlightsList=";
		try {
			if (HIGHLIGHTSLIST != null && HIGHLIGHTSLIST.length() > 0) {
				postData = "&HighlightsList=" + URLEncoder.encode(HIGHLIGHTSLIST, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * The key depends on the supplier: HotelId for ihs, hotelid for gr, pnid for pn, and hotelId
	 * otherwise. getPostData calls this from the ihs, gr and pn/default branches.
	 */
	private String formatHotelIdPostData()
	{
		String postData = "";

		try {
			if (HOTELID != null && HOTELID.length() > 0) {
				if (SUPPLIER.equalsIgnoreCase("ihs")) {
					postData = "&HotelId=" + URLEncoder.encode(HOTELID, "UTF-8");
				} else if (SUPPLIER.equalsIgnoreCase("gr")) {
					postData = "&hotelid=" + URLEncoder.encode(HOTELID, "UTF-8");
				} else if (SUPPLIER.equalsIgnoreCase("pn")) {
					postData = "&pnid=" + URLEncoder.encode(HOTELID, "UTF-8");
				} else {
					postData = "&hotelId=" + URLEncoder.encode(HOTELID, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as HotelName by the ean, ihs and pn branches.
	 */
	private String formatHotelNamePostData()
	{
		String postData = "";

		try {
			if (HOTELNAME != null && HOTELNAME.length() > 0) {
				postData = "&HotelName=" + URLEncoder.encode(HOTELNAME, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as immediateChargeRequired by the ean and pn branches, as "true" or "false".
	 */
	private String formatImmediateChargeRequiredPostData()
	{
		String postData = "";

		try {
			if (IMMEDIATECHARGEREQUIRED != null) {
				postData = "&immediateChargeRequired=" + IMMEDIATECHARGEREQUIRED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as isCUG, from the pn/default branch only.
	 */
	private String formatIsCugPostData()
	{
		String postData = "";

		try {
			if (ISCUG != null) {
				postData = "&isCUG=" + ISCUG;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * The only helper that sends a default when the field is null, so the ean body always carries
	 * isPackage, with 0 when ISPACKAGE is null.
	 */
	private String formatIsPackage()
	{
		String postData = "";

		try {
			if (ISPACKAGE != null) {
				postData = "&isPackage=" + ISPACKAGE;
			} else {
				postData = "&isPackage=0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * M1 and M2 are each added only when non-empty. The result is therefore empty, a single
	 * fragment, or "&M1=...&M2=..." with M1 always first.
	 */
	private String formatM1andM2PostData()
	{
		String postData = "";

		try {
			if (M1 != null && M1.length() > 0) {
				postData = "&M1=" + URLEncoder.encode(M1, "UTF-8");
			}
			if (M2 != null && M2.length() > 0) {
				postData += "&M2=" + URLEncoder.encode(M2, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as locale by the ean and pn branches.
	 */
	private String formatLocalePostData()
	{
		String postData = "";

		try {
			if (LOCALE != null && LOCALE.length() > 0) {
				postData = "&locale=" + URLEncoder.encode(LOCALE, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * A null MINGUESTAGE is left out, although getMINGUESTAGE would report 0.
	 */
	private String formatMinGuestAgePostData()
	{
		String postData = "";

		try {
			if (MINGUESTAGE != null) {
				postData = "&minGuestAge=" + MINGUESTAGE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * gr and ati receive the code as Currency, ihs as nativeCurrency, and the remaining suppliers
	 * as nativeCurrencyCode.
	 */
	private String formatNativeCurrencyCodePostData()
	{
		String postData = "";

		try {
			if (NATIVECURRENCYCODE != null && NATIVECURRENCYCODE.length() > 0) {
				if (SUPPLIER.equalsIgnoreCase("gr") || SUPPLIER.equalsIgnoreCase("ati")) {
					postData = "&Currency=" + URLEncoder.encode(NATIVECURRENCYCODE, "UTF-8");
				} else if (SUPPLIER.equalsIgnoreCase("ihs")) {
					postData = "&nativeCurrency=" + URLEncoder.encode(NATIVECURRENCYCODE, "UTF-8");
				} else {
					postData = "&nativeCurrencyCode=" + URLEncoder.encode(NATIVECURRENCYCODE, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as nativeCurrencyName by the gds and ihs branches; the Currency spelling is chosen only
	 * when SUPPLIER is gr.
	 */
	private String formatNativeCurrencyNamePostData()
	{
		String postData = "";

		try {
			if (NATIVECURRENCYNAME != null && NATIVECURRENCYNAME.length() > 0) {
				if (SUPPLIER.equalsIgnoreCase("gr")) {
					postData = "&Currency=" + URLEncoder.encode(NATIVECURRENCYNAME, "UTF-8");
				} else {
					postData = "&nativeCurrencyName=" + URLEncoder.encode(NATIVECURRENCYNAME, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String formatActualNightRatesPostData()
	{
		String postData = "";

		try {
			if (NIGHTLYRATES != null && NIGHTLYRATES.length() > 0) {
				if (SUPPLIER.equalsIgnoreCase("gr")) {
					postData = "&nightlyRates=" + NIGHTLYRATES;
				} else {
					postData = "&NightlyRates=" + NIGHTLYRATES;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	// Joins the nightly rates (without the "Avg" row and "$" signs) into a comma separated list
	private String convertRateTableToStringOfFloats()
	{
		// Returns null, not an empty string, when nothing usable is produced. This lets
		// getNightlyRates fall back to AVERAGERATEFORMATTED.
		String commaSeparatedString = "";
		if (NIGHTLYRATETABLE != null)  {
			StringBuilder stringBuilder = new StringBuilder();
			// The separator is empty before the first kept row and a comma after it. For example,
			// rows Mon "$100", Tue "$120" and Avg "$110" give "100,120".
			String separator = "";
			for (int i = 0 ; i < NIGHTLYRATETABLE.length ; i++) {
				// Labels are compared ignoring case, so a label of "AVG" is skipped too. Each row
				// needs a non-null LABEL for this comparison.
				if (!NIGHTLYRATETABLE[i].LABEL.equalsIgnoreCase("Avg")) {
					String rate = NIGHTLYRATETABLE[i].RATE;
					if ((rate != null) && (rate.length() > 0)) {
						// Only the "$" character is removed; any other text in the rate is kept as
						// it is.
						rate = rate.replace("$", "");
					}
					stringBuilder.append(separator).append(rate);
					separator = ",";
				}
			}
			if (stringBuilder.length() > 0) {
				commaSeparatedString = stringBuilder.toString();
			}
		}
		// Turns the empty case into null so callers have a single value to test for.
		if (commaSeparatedString.isEmpty()) {
			commaSeparatedString = null;
		}
		return commaSeparatedString;
	}

	/**
	 * Takes the first available source. A non-empty NIGHTLYRATES is used as it is. Otherwise the
	 * comma list from the rate table is used. Failing that, AVERAGERATEFORMATTED is used with
	 * every character except digits and dots removed, so "$1,299.50/night" becomes "1299.50". A
	 * result that is empty after stripping, as "N/A" would be, becomes null.
	 */
	private String getNightlyRates()
	{
		String nightlyRates = null;
		if (NIGHTLYRATES != null && NIGHTLYRATES.length() > 0) {
			nightlyRates = NIGHTLYRATES;
		} else {
			nightlyRates = convertRateTableToStringOfFloats();
			if (nightlyRates == null &&
					AVERAGERATEFORMATTED != null) {

				nightlyRates = AVERAGERATEFORMATTED.replaceAll("[^\\d.]", "");
			}
		}
		if (nightlyRates == null || nightlyRates.isEmpty()) {
			nightlyRates = null;
		}
		return nightlyRates;
	}

	/**
	 * The list is sent without URL-encoding. gr uses nightlyRates, ati sends the same list under
	 * both actualNightlyRates and nightlyRates, and ean and pn use NightlyRates. Nothing is added
	 * when getNightlyRates returns null.
	 */
	private String formatNightlyRatesPostData()
	{
		String postData = "";

		try {
			String nightlyRates = getNightlyRates();
			if (nightlyRates != null) {
				if (SUPPLIER.equalsIgnoreCase("gr")) {
					postData = "&nightlyRates=" + nightlyRates;
				} else if (SUPPLIER.equalsIgnoreCase("ati")) {
					postData = "&actualNightlyRates=" + nightlyRates + "&nightlyRates=" + nightlyRates;
				} else {
					postData = "&NightlyRates=" + nightlyRates;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as nonRefundable, "true" or "false", by the ean and pn branches.
	 */
	private String formatNonRefundablePostData()
	{
		String postData = "";

		try {
			if (NONREFUNDABLE != null) {
				postData = "&nonRefundable=" + NONREFUNDABLE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Every branch of getPostData calls this, together with the children and rooms helpers. A null
	 * NUMBEROFADULTS leaves the parameter out.
	 */
	private String formatNumberOfAdultsPostData()
	{
		String postData = "";

		try {
			if (NUMBEROFADULTS != null) {
				postData = "&numberOfAdults=" + NUMBEROFADULTS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as numberOfBeds, from the ati branch only; a null field is left out, although
	 * getNUMBEROFBEDS would report 0.
	 */
	private String formatNumberOfBedsPostData()
	{
		String postData = "";

		try {
			if (NUMBEROFBEDS != null) {
				postData = "&numberOfBeds=" + NUMBEROFBEDS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String formatNumberOfChildrenPostData()
	{
		String postData = "";

		try {
			if (NUMBEROFCHILDREN != null) {
				postData = "&numberOfChildren=" + NUMBEROFCHILDREN;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String formatNumberOfRoomsPostData()
	{
		String postData = "";

		try {
			if (NUMBEROFROOMS != null) {
				postData = "&numberOfRooms=" + NUMBEROFROOMS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as ppn_bundle, from the pn/default branch only.
	 */
	private String formatPpnBundlePostData()
	{
		String postData = "";

		try {
			if (PPN_BUNDLE != null && PPN_BUNDLE.length() > 0) {
				postData = "&ppn_bundle=" + URLEncoder.encode(PPN_BUNDLE, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as PROHotelID; it is the last parameter of the ihs body.
	 */
	private String formatProHotelIDPostData()
	{
		String postData = "";

		try {
			if (PROHOTELID != null && PROHOTELID.length() > 0) {
				postData = "&PROHotelID=" + URLEncoder.encode(PROHOTELID, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as prepayPolicyDescription, from the ihs branch only.
	 */
	private String formatPrepayPolicyDescriptionPostData()
	{
		String postData = "";

		try {
			if (PREPAYPOLICYDESCRIPTION != null && PREPAYPOLICYDESCRIPTION.length() > 0) {
				postData = "&prepayPolicyDescription=" + URLEncoder.encode(PREPAYPOLICYDESCRIPTION, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * ati receives the id as PropertyCode, ean as propertyID, and ihs and pn as propertyId.
	 */
	private String formatPropertyIdPostData()
	{
		String postData = "";

		try {
			if (PROPERTYID != null && PROPERTYID.length() > 0) {
				if (SUPPLIER.equalsIgnoreCase("ati")) {
					postData = "&PropertyCode=" + URLEncoder.encode(PROPERTYID, "UTF-8");
				} else if (SUPPLIER.equalsIgnoreCase("ean")) {
					postData = "&propertyID=" + URLEncoder.encode(PROPERTYID, "UTF-8");
				} else {
					postData = "&propertyId=" + URLEncoder.encode(PROPERTYID, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String formatPromoDescriptionPostData()
	{
		String postData = "";

		try {
			if (PROMODESCRIPTION != null && PROMODESCRIPTION.length() > 0) {
				postData = "&promoDescription=" + URLEncoder.encode(PROMODESCRIPTION, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String formatPromoIdPostData()
	{
		String postData = "";

		try {
			if (PROMOID != null && PROMOID.length() > 0) {
				postData = "&promoId=" + URLEncoder.encode(PROMOID, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Checks only for null, so an empty code still sends "&PropertyCode=". It is called from the
	 * gds branch.
	 */
	private String formatPropertyCodePostData()
	{
		String postData = "";

		try {
			if (PROPERTYCODE != null) {
				postData = "&PropertyCode=" + URLEncoder.encode(PROPERTYCODE, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as propertyName, from the gds branch only.
	 */
	private String formatPropertyNamePostData()
	{
		String postData = "";

		try {
			if (PROPERTYNAME != null && PROPERTYNAME.length() > 0) {
				postData = "&propertyName=" + URLEncoder.encode(PROPERTYNAME, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * A null QUOTEDOCCUPANCY is left out, although getQUOTEDOCCUPANCY would report 0.
	 */
	private String formatQuotedOccupancyPostData()
	{
		String postData = "";

		try {
			if (QUOTEDOCCUPANCY != null) {
				postData = "&quotedOccupancy=" + QUOTEDOCCUPANCY;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as rateChange by the ean, ihs and pn branches.
	 */
	private String formatRateChangePostData()
	{
		String postData = "";

		try {
			if (RATECHANGE != null) {
				postData = "&rateChange=" + RATECHANGE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Called by every branch. The key is ItemCode for ati, RatePlanCode for gr, RateCode for gds,
	 * and rateCode for ean, ihs and pn.
	 */
	private String formatRateCodePostData()
	{
		String postData = "";

		try {
			if (RATECODE != null && RATECODE.length() > 0) {
				if (SUPPLIER.equalsIgnoreCase("ati")) {
					postData = "&ItemCode=" + URLEncoder.encode(RATECODE, "UTF-8");
				} else if (SUPPLIER.equalsIgnoreCase("gr")) {
					postData = "&RatePlanCode=" + URLEncoder.encode(RATECODE, "UTF-8");
				} else if (SUPPLIER.equalsIgnoreCase("gds")) {
					postData = "&RateCode=" + URLEncoder.encode(RATECODE, "UTF-8");
				} else {
					postData = "&rateCode=" + URLEncoder.encode(RATECODE, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as rateDescription by the ean, ihs and pn branches.
	 */
	private String formatRateDescriptionPostData()
	{
		String postData = "";

		try {
			if (RATEDESCRIPTION != null && RATEDESCRIPTION.length() > 0) {
				postData = "&rateDescription=" + URLEncoder.encode(RATEDESCRIPTION, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as rateFrequency, from the ihs branch only.
	 */
	private String formatRateFrequencyPostData()
	{
		String postData = "";

		try {
			if (RATEFREQUENCY != null && RATEFREQUENCY.length() > 0) {
				postData = "&rateFrequency=" + URLEncoder.encode(RATEFREQUENCY, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as rateKey by the ean and pn branches.
	 */
	private String formatRateKeyPostData()
	{
		String postData = "";

		try {
			if (RATEKEY != null && RATEKEY.length() > 0) {
				postData = "&rateKey=" + URLEncoder.encode(RATEKEY, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String formatRateOccupancyPerRoomPostData()
	{
		String postData = "";

		try {
			if (RATEOCCUPANCYPERROOM != null) {
				postData = "&rateOccupancyPerRoom=" + RATEOCCUPANCYPERROOM;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as Refundable, from the gr branch only.
	 */
	private String formatRefundablePostData()
	{
		String postData = "";

		try {
			if (REFUNDABLE != null) {
				postData = "&Refundable=" + REFUNDABLE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as roomCode, from the ihs branch only.
	 */
	private String formatRoomCodePostData()
	{
		String postData = "";

		try {
			if (ROOMCODE != null && ROOMCODE.length() > 0) {
				postData = "&roomCode=" + URLEncoder.encode(ROOMCODE, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * The Integer ROOMRATE is sent as Rate from the gds branch, so the value is always a whole
	 * number.
	 */
	private String formatRoomRatePostData()
	{
		String postData = "";

		try {
			if (ROOMRATE != null) {
				postData = "&Rate=" + ROOMRATE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as RoomType, from the ati branch only.
	 */
	private String formatRoomTypePostData()
	{
		String postData = "";

		try {
			if (ROOMTYPE != null && ROOMTYPE.length() > 0) {
				postData = "&RoomType=" + URLEncoder.encode(ROOMTYPE, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * gr gets the code as RoomID, ati as RoomTypeCode, and ean and pn as roomTypeCode.
	 */
	private String formatRoomTypeCodePostData()
	{
		String postData = "";

		try {
			if (ROOMTYPECODE != null && ROOMTYPECODE.length() > 0) {
				if (SUPPLIER.equalsIgnoreCase("gr")) {
					postData = "&RoomID=" + URLEncoder.encode(ROOMTYPECODE, "UTF-8");
				} else if (SUPPLIER.equalsIgnoreCase("ati")) {
					postData = "&RoomTypeCode=" + URLEncoder.encode(ROOMTYPECODE, "UTF-8");
				} else {
					postData = "&roomTypeCode=" + URLEncoder.encode(ROOMTYPECODE, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * ihs gets the same encoded description under two keys, roomDescription then
	 * roomCodeDescription. gr and gds get RoomDesc, and ean and pn get roomTypeDescription.
	 */
	private String formatRoomTypeDescriptionPostData()
	{
		String postData = "";

		try {
			if (ROOMTYPEDESCRIPTION != null && ROOMTYPEDESCRIPTION.length() > 0) {
				if (SUPPLIER.equalsIgnoreCase("ihs")) {
					postData = "&roomDescription=" + URLEncoder.encode(ROOMTYPEDESCRIPTION, "UTF-8");
					postData += "&roomCodeDescription=" + URLEncoder.encode(ROOMTYPEDESCRIPTION, "UTF-8");
				} else if (SUPPLIER.equalsIgnoreCase("gr") || SUPPLIER.equalsIgnoreCase("gds")) {
					postData = "&RoomDesc=" + URLEncoder.encode(ROOMTYPEDESCRIPTION, "UTF-8");
				} else {
					postData = "&roomTypeDescription=" + URLEncoder.encode(ROOMTYPEDESCRIPTION, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as SubTotal, from the gr branch only.
	 */
	private String formatSubTotalPostData()
	{
		String postData = "";

		try {
			if (SUBTOTAL != null) {
				postData = "&SubTotal=" + SUBTOTAL;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as supplierType by the ean and pn branches.
	 */
	private String formatSupplierTypePostData()
	{
		String postData = "";

		try {
			if (SUPPLIERTYPE != null && SUPPLIERTYPE.length() > 0) {
				postData = "&supplierType=" + URLEncoder.encode(SUPPLIERTYPE, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as smokingPreferences by the ean and pn branches.
	 */
	private String formatSmokingPreferencesPostData()
	{
		String postData = "";

		try {
			if (SMOKINGPREFERENCES != null && SMOKINGPREFERENCES.length() > 0) {
				postData = "&smokingPreferences=" + URLEncoder.encode(SMOKINGPREFERENCES, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Called only from the ihs branch, where the key is supplierID.
	 */
	private String formatSupplierIdPostData()
	{
		String postData = "";

		try {
			if (SUPPLIERID != null) {
				if (SUPPLIER.equalsIgnoreCase("ihs")) {
					postData = "&supplierID=" + SUPPLIERID;
				} else {
					postData = "&supplierId=" + SUPPLIERID;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * For ihs the value is fixed text: IHS-TW when SUPPLIERID is 5 and IHS otherwise. Any other
	 * supplier is sent under its own key, without URL-encoding.
	 */
	private String formatSupplierPostData()
	{
		String postData = "";

		try {
			if (SUPPLIER != null) {
				if (SUPPLIER.equalsIgnoreCase("ihs")) {
					if (SUPPLIERID == 5) {
						postData = "&Supplier=IHS-TW";
					} else {
						postData = "&Supplier=IHS";
					}
				} else {
					postData = "&Supplier=" + SUPPLIER;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String formatSurchargeTotalPostData()
	{
		String postData = "";

		try {
			if (SURCHARGETOTAL != null) {
				postData = "&surchargeTotal=" + SURCHARGETOTAL;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as TaxAndServiceFee by the ean and pn branches.
	 */
	private String formatTaxAndServiceFeePostData()
	{
		String postData = "";

		try {
			if (TaxAndServiceFee != null) {
				postData = "&TaxAndServiceFee=" + TaxAndServiceFee;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * TAXES starts at 0.0 in the constructor, so the gr branch sends "&taxes=0.0" unless the value
	 * was replaced.
	 */
	private String formatTaxesPostData()
	{
		String postData = "";

		try {
			if (TAXES != null) {
				postData = "&taxes=" + TAXES;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as taxRate by the ean and pn branches.
	 */
	private String formatTaxRatePostData()
	{
		String postData = "";

		try {
			if (TAXRATE != null) {
				postData = "&taxRate=" + TAXRATE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * ati sends the total as AmountAfterTax, and gr sends it as total.
	 */
	private String formatTotalPostData()
	{
		String postData = "";

		try {
			if (TOTAL != null) {
				if (SUPPLIER.equalsIgnoreCase("ati")) {
					postData = "&AmountAfterTax=" + TOTAL;
				} else {
					postData = "&total=" + TOTAL;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Reads the field rather than calling getVALUEADDS, so HTML value adds are left out only if
	 * that getter has already cleared the field.
	 */
	private String formatValueAddsPostData()
	{
		String postData = "";

		try {
			if (VALUEADDS != null && VALUEADDS.length() > 0) {
				postData = "&ValueAdds=" + URLEncoder.encode(VALUEADDS, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Sent as wctHotelId, from the ihs branch only.
	 */
	private String formatWCTHotelIdPostData()
	{
		String postData = "";

		try {
			if (WCTHOTELID != null && WCTHOTELID.length() > 0) {
				postData = "&wctHotelId=" + URLEncoder.encode(WCTHOTELID, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private String convertToPostData()
	{
		String postData = "sc=androidApp";
		try {
			if (ACCESSCODE != null && ACCESSCODE.length() > 0) {
				postData = "sc=androidApp&accessCode=" + URLEncoder.encode(ACCESSCODE, "UTF-8");
			}
			if (ADVANCEDBOOKINGREQUIRED != null && ADVANCEDBOOKINGREQUIRED.length() > 0) {
				postData += "&advancedBookingRequired=" + URLEncoder.encode(ADVANCEDBOOKINGREQUIRED, "UTF-8");
			}
			if (ALLROOMSAREAVAILABLE != null) {
				postData += "&allRoomsAreAvailable=" + ALLROOMSAREAVAILABLE;
			}
			if (AMOUNTAFTERTAX != null && AMOUNTAFTERTAX.length() > 0) {
				postData += "&amountAfterTax=" + URLEncoder.encode(AMOUNTAFTERTAX, "UTF-8");
			}
			if (ARRIVALDAY != null) {
				postData += "&arrivalDay=" + ARRIVALDAY;
			}
			if (ARRIVALMONTH != null) {
				postData += "&arrivalMonth=" + ARRIVALMONTH;
			}
			if (ARRIVALYEAR != null) {
				postData += "&arrivalYear=" + ARRIVALYEAR;
			}
			if (ATIHOTELID != null && ATIHOTELID.length() > 0) {
				postData += "&atiHotelId=" + URLEncoder.encode(ATIHOTELID, "UTF-8");
			}
			if (AVERAGENIGHTLY != null) {
				postData += "&AverageNightly=" + AVERAGENIGHTLY;
			}
			if (AVERAGERATE != null) {
				postData += "&averageRate=" + AVERAGERATE;
			}
			if (AVERAGERATEFORMATTED != null && AVERAGERATEFORMATTED.length() > 0) {
				postData += "&averageRateFormatted=" + URLEncoder.encode(AVERAGERATEFORMATTED, "UTF-8");
			}
			if (BADGECLASSNAME != null && BADGECLASSNAME.length() > 0) {
				postData += "&badgeClassName=" + URLEncoder.encode(BADGECLASSNAME, "UTF-8");
			}
			if (BEDTYPE != null) {
				postData += "&bedType=" + BEDTYPE;
			}
			if (BEDTYPE1 != null) {
				postData += "&bedType1=" + BEDTYPE1;
			}
			if (BEDTYPES != null && BEDTYPES.length() > 0) {
				postData += "&bedTypes=" + URLEncoder.encode(BEDTYPES, "UTF-8");
			}
			if (BOOKABLERATE != null && BOOKABLERATE.length() > 0) {
				postData += "&bookableRate=" + URLEncoder.encode(BOOKABLERATE, "UTF-8");
			}
			if (CANCELDAYS != null) {
				postData += "&CancelDays=" + CANCELDAYS;
			}
			if (CANCELLATIONPOLICY != null && CANCELLATIONPOLICY.length() > 0) {
				postData += "&cancellationPolicy=" + URLEncoder.encode(CANCELLATIONPOLICY, "UTF-8");
			}
			if (CANCELPOLICYDESCRIPTION != null && CANCELPOLICYDESCRIPTION.length() > 0) {
				postData += "&cancelPolicyDescription=" + URLEncoder.encode(CANCELPOLICYDESCRIPTION, "UTF-8");
			}
			if (CHAINCODE != null && CHAINCODE.length() > 0) {
				postData += "&chainCode=" + URLEncoder.encode(CHAINCODE, "UTF-8");
			}
			if (CHARGEABLERATE != null) {
				postData += "&chargeableRate=" + CHARGEABLERATE;
			}
			if (CHARGEABLEROOMRATETAXESANDFEES != null) {
				postData += "&chargeableRoomRateTaxesAndFees=" + CHARGEABLEROOMRATETAXESANDFEES;
			}
			if (CHECKIN != null && CHECKIN.length() > 0) {
				postData += "&checkIn=" + URLEncoder.encode(CHECKIN, "UTF-8");
			}
			if (CHECKOUT != null && CHECKOUT.length() > 0) {
				postData += "&checkOut=" + URLEncoder.encode(CHECKOUT, "UTF-8");
			}
			if (CITYCODE != null && CITYCODE.length() > 0) {
				postData += "&cityCode=" + URLEncoder.encode(CITYCODE, "UTF-8");
			}
			if (COMMISSION != null) {
				postData += "&commission=" + COMMISSION;
			}
			if (CORPORATECODE != null && CORPORATECODE.length() > 0) {
				postData += "&corporateCode=" + URLEncoder.encode(CORPORATECODE, "UTF-8");
			}
			if (CORPORATENUMBERREQUIRED != null && CORPORATENUMBERREQUIRED.length() > 0) {
				postData += "&corporateNumberRequired=" + URLEncoder.encode(CORPORATENUMBERREQUIRED, "UTF-8");
			}
			if (CORPRATEID != null && CORPRATEID.length() > 0) {
				postData += "&CorpRateID=" + URLEncoder.encode(CORPRATEID, "UTF-8");
			}
			if (CREDITCARDLASTNAME != null && CREDITCARDLASTNAME.length() > 0) {
				postData += "&creditCardLastName=" + URLEncoder.encode(CREDITCARDLASTNAME, "UTF-8");
			}
			if (CURRENCY != null && CURRENCY.length() > 0) {
				postData += "&currency=" + URLEncoder.encode(CURRENCY, "UTF-8");
			}
			if (CUSTOMERRATECODE != null && CUSTOMERRATECODE.length() > 0) {
				postData += "&customerRateCode=" + URLEncoder.encode(CUSTOMERRATECODE, "UTF-8");
			}
			if (CUSTOMRATECODE != null && CUSTOMRATECODE.length() > 0) {
				postData += "&CustomRateCode=" + URLEncoder.encode(CUSTOMRATECODE, "UTF-8");
			}
			if (CURRENTALLOTMENT != null) {
				postData += "&currentAllotment=" + CURRENTALLOTMENT;
			}
			if (DEPARTUREDAY != null) {
				postData += "&departureDay=" + DEPARTUREDAY;
			}
			if (DEPARTUREMONTH != null) {
				postData += "&departureMonth=" + DEPARTUREMONTH;
			}
			if (DEPARTUREYEAR != null) {
				postData += "&departureYear=" + DEPARTUREYEAR;
			}
			if (DISPLAYRATE != null) {
				postData += "&displayRate=" + DISPLAYRATE;
			}
			if (EANID != null) {
				postData += "&eanId=" + EANID;
			}
			if (EXPECTEDCOMMISSION != null) {
				postData += "&expectedCommission=" + EXPECTEDCOMMISSION;
			}
			if (FEES != null) {
				postData += "&fees=" + FEES;
			}
			if (FORCEKEYWORD != null && FORCEKEYWORD.length() > 0) {
				postData += "&ForceKeyword=" + URLEncoder.encode(FORCEKEYWORD, "UTF-8");
			}
			if (FREEBREAKFAST != null) {
				postData += "&freeBreakfast=" + FREEBREAKFAST;
			}
			if (FREECANCELLATION != null) {
				postData += "&freeCancellation=" + FREECANCELLATION;
			}
			if (FREECANCELLATIONCUTOFF != null && FREECANCELLATIONCUTOFF.length() > 0) {
				postData += "&freeCancellationCutoff=" + URLEncoder.encode(FREECANCELLATIONCUTOFF, "UTF-8");
			}
			if (GP != null && GP.length() > 0) {
				postData += "&gp=" + URLEncoder.encode(GP, "UTF-8");
			}
			if (GRHOTELID != null && GRHOTELID.length() > 0) {
				postData += "&grHotelId=" + URLEncoder.encode(GRHOTELID, "UTF-8");
			}
			if (GUARANTEEREQUIRED != null) {
				postData += "&guaranteeRequired=" + GUARANTEEREQUIRED;
			}
			if (HIGHLIGHTSLIST != null && HIGHLIGHTSLIST.length() > 0) {
				postData += "&HighlightsList=" + URLEncoder.encode(HIGHLIGHTSLIST, "UTF-8");
			}
			if (HOTELID != null && HOTELID.length() > 0) {
				postData += "&hotelId=" + URLEncoder.encode(HOTELID, "UTF-8");
			}
			if (HOTELNAME != null && HOTELNAME.length() > 0) {
				postData += "&hotelName=" + URLEncoder.encode(HOTELNAME, "UTF-8");
			}
			if (IMMEDIATECHARGEREQUIRED != null) {
				postData += "&immediateChargeRequired=" + IMMEDIATECHARGEREQUIRED;
			}
			if (INDATEFIELD != null && INDATEFIELD.length() > 0) {
				postData += "&InDateField=" + URLEncoder.encode(INDATEFIELD, "UTF-8");
			}
			if (INVSOURCE != null && INVSOURCE.length() > 0) {
				postData += "&invSource=" + URLEncoder.encode(INVSOURCE, "UTF-8");
			}
			if (ISDUPLICATE != null) {
				postData += "&isDuplicate=" + ISDUPLICATE;
			}
			if (ISAAA != null) {
				postData += "&isAAA=" + ISAAA;
			}
			if (ISAARP != null) {
				postData += "&isAARP=" + ISAARP;
			}
			if (ISMILITARY != null) {
				postData += "&isMilitary=" + ISMILITARY;
			}
			if (ISMOSTPOPULAR != null) {
				postData += "&isMostPopular=" + ISMOSTPOPULAR;
			}
			if (ISNONREFUNDABLE != null) {
				postData += "&isNonRefundable=" + ISNONREFUNDABLE;
			}
			if (ISPACKAGE != null) {
				postData += "&isPackage=" + ISPACKAGE;
			}
			if (ISPREFERREDRATE != null && ISPREFERREDRATE.length() > 0) {
				postData += "&isPreferredRate=" + URLEncoder.encode(ISPREFERREDRATE, "UTF-8");
			}
			if (ISSMOKING != null) {
				postData += "&isSmoking=" + ISSMOKING;
			}
			if (ITEMCODE != null && ITEMCODE.length() > 0) {
				postData += "&itemCode=" + URLEncoder.encode(ITEMCODE, "UTF-8");
			}
			if (LOCALE != null && LOCALE.length() > 0) {
				postData += "&locale=" + URLEncoder.encode(LOCALE, "UTF-8");
			}
			if (MINGUESTAGE != null) {
				postData += "&minGuestAge=" + MINGUESTAGE;
			}
			if (MINIMUMSTAYREQUIRED != null && MINIMUMSTAYREQUIRED.length() > 0) {
				postData += "&minimumStayRequired=" + URLEncoder.encode(MINIMUMSTAYREQUIRED, "UTF-8");
			}
			if (NATIVECURRENCYCODE != null && NATIVECURRENCYCODE.length() > 0) {
				postData += "&nativeCurrency=" + URLEncoder.encode(NATIVECURRENCYCODE, "UTF-8");
			}
			if (NATIVECURRENCYNAME != null && NATIVECURRENCYNAME.length() > 0) {
				postData += "&nativeCurrencyName=" + URLEncoder.encode(NATIVECURRENCYNAME, "UTF-8");
			}
			if (NEEDTORUNRATERULES != null) {
				postData += "&needToRunRateRules=" + NEEDTORUNRATERULES;
			}
			if (NEWAPPROVEREMAIL != null && NEWAPPROVEREMAIL.length() > 0) {
				postData += "&NewApproverEmail=" + URLEncoder.encode(NEWAPPROVEREMAIL, "UTF-8");
			}
			if (NEWAPPROVERNAME != null && NEWAPPROVERNAME.length() > 0) {
				postData += "&NewApproverName=" + URLEncoder.encode(NEWAPPROVERNAME, "UTF-8");
			}
			if (NIGHTLYRATETABLE != null) {
				StringBuilder nightlyRateBuilder = new StringBuilder();
				nightlyRateBuilder.append(NIGHTLYRATETABLE[0].RATE);
				for (int nightCtr = 1 ; nightCtr < NIGHTLYRATETABLE.length ; nightCtr++) {
					nightlyRateBuilder.append(",");
					nightlyRateBuilder.append(NIGHTLYRATETABLE[nightCtr].RATE);
				}
				String nightlyRate = "";
				if (nightlyRateBuilder.length() > 0) {
					nightlyRate = nightlyRateBuilder.toString();
				}
				if (nightlyRate.length() > 0) {
					postData += "&nightlyRates=" + nightlyRate;
				}
			}
			if (NONCOMMISSIONABLE != null) {
				postData += "&nonCommisionable=" + NONCOMMISSIONABLE;
			}
			if (NONREFUNDABLE != null) {
				postData += "&nonRefundable=" + NONREFUNDABLE;
			}
			if (NUMBEROFBEDS != null) {
				postData += "&numberOfBeds=" + NUMBEROFBEDS;
			}
			if (NUMBEROFROOMS != null) {
				postData += "&numberOfRooms=" + NUMBEROFROOMS;
			}
			if (NUMBEROFADULTS != null) {
				postData += "&numberOfAdults=" + NUMBEROFADULTS;
			}
			if (NUMBEROFCHILDREN != null) {
				postData += "&numberOfChildren=" + NUMBEROFCHILDREN;
			}
			if (OUTDATEFIELD != null && OUTDATEFIELD.length() > 0) {
				postData += "&OutDateField=" + URLEncoder.encode(OUTDATEFIELD, "UTF-8");
			}
			if (POSTPAY != null) {
				postData += "&postPay=" + POSTPAY;
			}
			if (PREPAYPOLICYDESCRIPTION != null && PREPAYPOLICYDESCRIPTION.length() > 0) {
				postData += "&prepayPolicyDescription=" + URLEncoder.encode(PREPAYPOLICYDESCRIPTION, "UTF-8");
			}
			if (PROMODESCRIPTION != null && PROMODESCRIPTION.length() > 0) {
				postData += "&promoDescription=" + URLEncoder.encode(PROMODESCRIPTION, "UTF-8");
			}
			if (PROMODETAILS != null && PROMODETAILS.length() > 0) {
				postData += "&promoDetails=" + URLEncoder.encode(PROMODETAILS, "UTF-8");
			}
			if (PROMOID != null && PROMOID.length() > 0) {
				postData += "&promoId=" + URLEncoder.encode(PROMOID, "UTF-8");
			}
			if (PROPERTYCODE != null) {
				postData += "&PropertyCode=" + URLEncoder.encode(PROPERTYCODE, "UTF-8");
			}
			if (PROPERTYID != null && PROPERTYID.length() > 0) {
				postData += "&propertyId=" + URLEncoder.encode(PROPERTYID, "UTF-8");
			}
			if (PROPERTYNAME != null && PROPERTYNAME.length() > 0) {
				postData += "&propertyName=" + URLEncoder.encode(PROPERTYNAME, "UTF-8");
			}
			if (QUOTEDOCCUPANCY != null) {
				postData += "&quotedOccupancy=" + QUOTEDOCCUPANCY;
			}
			if (RATE != null && RATE.length() > 0) {
				postData += "&rate=" + URLEncoder.encode(RATE, "UTF-8");
			}
			if (RATECHANGE != null) {
				postData += "&rateChange=" + RATECHANGE;
			}
			if (RATECHANGEINDICATOR != null && RATECHANGEINDICATOR.length() > 0) {
				postData += "&rateChangeIndicator=" + URLEncoder.encode(RATECHANGEINDICATOR, "UTF-8");
			}
			if (RATECODE != null && RATECODE.length() > 0) {
				postData += "&rateCode=" + URLEncoder.encode(RATECODE, "UTF-8");
			}
			if (RATEDESCRIPTION != null && RATEDESCRIPTION.length() > 0) {
				postData += "&rateDescription=" + URLEncoder.encode(RATEDESCRIPTION, "UTF-8");
			}
			if (RATEKEY != null && RATEKEY.length() > 0) {
				postData += "&rateKey=" + URLEncoder.encode(RATEKEY, "UTF-8");
			}
			if (RATEFREQUENCY != null && RATEFREQUENCY.length() > 0) {
				postData += "&rateFrequency=" + URLEncoder.encode(RATEFREQUENCY, "UTF-8");
			}
			if (RATEPLAN != null && RATEPLAN.length() > 0) {
				postData += "&ratePlan=" + URLEncoder.encode(RATEPLAN, "UTF-8");
			}
			if (RATEPLANCODE != null && RATEPLANCODE.length() > 0) {
				postData += "&RatePlanCode=" + URLEncoder.encode(RATEPLANCODE, "UTF-8");
			}
			if (RATEPLANTYPE != null && RATEPLANTYPE.length() > 0) {
				postData += "&ratePlanType=" + URLEncoder.encode(RATEPLANTYPE, "UTF-8");
			}
			if (RATEOCCUPANCYPERROOM != null) {
				postData += "&rateOccupancyPerRoom=" + RATEOCCUPANCYPERROOM;
			}
			if (RATETYPE != null && RATETYPE.length() > 0) {
				postData += "&rateType=" + URLEncoder.encode(RATETYPE, "UTF-8");
			}
			if (REFUNDABLE != null) {
				postData += "&refundable=" + REFUNDABLE;
			}
			if (ROOMCODE != null && ROOMCODE.length() > 0) {
				postData += "&roomCode=" + URLEncoder.encode(ROOMCODE, "UTF-8");
			}
			if (ROOMCODEDESCRIPTION != null && ROOMCODEDESCRIPTION.length() > 0) {
				postData += "&roomCodeDescription=" + URLEncoder.encode(ROOMCODEDESCRIPTION, "UTF-8");
			}
			if (ROOMDESC != null && ROOMDESC.length() > 0) {
				postData += "&RoomDesc=" + URLEncoder.encode(ROOMDESC, "UTF-8");
			}
			if (ROOMDESCRIPTION != null && ROOMDESCRIPTION.length() > 0) {
				postData += "&roomDescription=" + URLEncoder.encode(ROOMDESCRIPTION, "UTF-8");
			}
			if (ROOMID != null && ROOMID.length() > 0) {
				postData += "&RoomID=" + URLEncoder.encode(ROOMID, "UTF-8");
			}
			if (ROOMIMAGE != null && ROOMIMAGE.length() > 0) {
				postData += "&roomImage=" + URLEncoder.encode(ROOMIMAGE, "UTF-8");
			}
			if (ROOMPHOTOID != null && ROOMPHOTOID.length() > 0) {
				postData += "&roomPhotoId=" + URLEncoder.encode(ROOMPHOTOID, "UTF-8");
			}
			if (ROOMRATE != null) {
				postData += "&roomRate=" + ROOMRATE;
			}
			if (ROOMTYPE != null && ROOMTYPE.length() > 0) {
				postData += "&RoomType=" + URLEncoder.encode(ROOMTYPE, "UTF-8");
			}
			if (ROOMTYPECODE != null && ROOMTYPECODE.length() > 0) {
				postData += "&roomTypeCode=" + URLEncoder.encode(ROOMTYPECODE, "UTF-8");
			}
			if (ROOMTYPEDESCRIPTION != null && ROOMTYPEDESCRIPTION.length() > 0) {
				postData += "&roomTypeDescription=" + URLEncoder.encode(ROOMTYPEDESCRIPTION, "UTF-8");
			}
			if (ROOMTYPEID != null && ROOMTYPEID.length() > 0) {
				postData += "&roomTypeId=" + URLEncoder.encode(ROOMTYPEID, "UTF-8");
			}
			if (SMOKINGPREFERENCES != null && SMOKINGPREFERENCES.length() > 0) {
				postData += "&smokingPreference=" + URLEncoder.encode(SMOKINGPREFERENCES, "UTF-8");
			}
			if (SUBTOTAL != null) {
				postData += "&SubTotal=" + SUBTOTAL;
			}
			if (SUPPLIER != null && SUPPLIER.length() > 0) {
				postData += "&supplier=" + URLEncoder.encode(SUPPLIER, "UTF-8");
			}
			if (SUPPLIERID != null) {
				postData += "&supplierId=" + SUPPLIERID;
			}
			if (SUPPLIERTYPE != null && SUPPLIERTYPE.length() > 0) {
				postData += "&supplierType=" + URLEncoder.encode(SUPPLIERTYPE, "UTF-8");
			}
			if (SURCHARGETOTAL != null) {
				postData += "&surchargeTotal=" + SURCHARGETOTAL;
			}
			if (TaxAndServiceFee != null) {
				postData += "&taxAndServiceFee=" + TaxAndServiceFee;
			}
			if (TAXEXEMPT != null) {
				postData += "&taxExempt=" + TAXEXEMPT;
			}
			if (TAXEXEMPTFRIENDLY != null) {
				postData += "&taxExemptFriendly=" + TAXEXEMPTFRIENDLY;
			}
			if (TAXES != null) {
				postData += "&taxes=" + TAXES;
			}
			if (TAXRATE != null) {
				postData += "&taxRate=" + TAXRATE;
			}
			if (TOTALBEFORETAXES != null && TOTALBEFORETAXES.length() > 0) {
				postData += "&TotalBeforeTaxes=" + URLEncoder.encode(TOTALBEFORETAXES, "UTF-8");
			}
			if (TOTAL != null) {
				postData += "&total=" + TOTAL;
			}
			if (TOTALAMOUNT != null && TOTALAMOUNT.length() > 0) {
				postData += "&totalAmount=" + URLEncoder.encode(TOTALAMOUNT, "UTF-8");
			}
			if (TOTALCOST != null && TOTALCOST.length() > 0) {
				postData += "&TotalCost=" + URLEncoder.encode(TOTALCOST, "UTF-8");
			}
			if (TOTALLONG != null && TOTALLONG.length() > 0) {
				postData += "&totalLong=" + URLEncoder.encode(TOTALLONG, "UTF-8");
			}
			if (TOTALRATE != null && TOTALRATE.length() > 0) {
				postData += "&totalRate=" + URLEncoder.encode(TOTALRATE, "UTF-8");
			}
			if (VALUEADDS != null && VALUEADDS.length() > 0) {
				postData += "&valueAdds=" + URLEncoder.encode(VALUEADDS, "UTF-8");
			}
			if (VENDOR != null && VENDOR.length() > 0) {
				postData += "&vendor=" + URLEncoder.encode(VENDOR, "UTF-8");
			}
			if (WCTHOTELID != null && WCTHOTELID.length() > 0) {
				postData += "&wctHotelId=" + URLEncoder.encode(WCTHOTELID, "UTF-8");
			}
		} catch (Exception e) {
			System.out.println("Exception convertPostData = " + postData);
			e.printStackTrace();
		}
		return postData;
	}

	public String getACCESSCODE()
	{
		return ACCESSCODE;
	}

	public void setACCESSCODE(String value)
	{
		ACCESSCODE = value;
	}

	/**
	 * Returns 0 instead of null, so callers can compare the result with == without a null check;
	 * the stored field itself stays null.
	 */
	public Integer getALLROOMSAREAVAILABLE()
	{
		Integer value = ALLROOMSAREAVAILABLE;
		if (ALLROOMSAREAVAILABLE == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setALLROOMSAREAVAILABLE(Integer value)
	{
		ALLROOMSAREAVAILABLE = value;
	}

	/**
	 * Returns the field as it is, null included, unlike the getters that default to 0.
	 */
	public Integer getARRIVALDAY()
	{
		return ARRIVALDAY;
	}

	public void setARRIVALDAY(Integer value)
	{
		ARRIVALDAY = value;
	}

	public Integer getARRIVALMONTH()
	{
		return ARRIVALMONTH;
	}

	public void setARRIVALMONTH(Integer value)
	{
		ARRIVALMONTH = value;
	}

	public Integer getARRIVALYEAR()
	{
		return ARRIVALYEAR;
	}

	public void setARRIVALYEAR(Integer value)
	{
		ARRIVALYEAR = value;
	}

	public String getATIHOTELID()
	{
		return ATIHOTELID;
	}

	public void setATIHOTELID(String value)
	{
		ATIHOTELID = value;
	}

	public Float getAVERAGENIGHTLY()
	{
		return AVERAGENIGHTLY;
	}

	public void setAVERAGENIGHTLY(Float value)
	{
		AVERAGENIGHTLY = value;
	}

	public Float getAVERAGERATE()
	{
		return AVERAGERATE;
	}

	public void setAVERAGERATE(Float value)
	{
		AVERAGERATE = value;
	}

	public String getAVERAGERATEFORMATTED()
	{
		return AVERAGERATEFORMATTED;
	}

	public void setAVERAGERATEFORMATTED(String value)
	{
		AVERAGERATEFORMATTED = value;
	}

	/**
	 * Defaults to 0 for callers, but formatBedTypePostData reads the field, so a null bed type is
	 * left out of the body rather than sent as 0.
	 */
	public Integer getBEDTYPE()
	{
		Integer value = BEDTYPE;
		if (BEDTYPE == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setBEDTYPE(Integer value)
	{
		BEDTYPE = value;
	}

	public String getBEDTYPES()
	{
		return BEDTYPES;
	}

	public void setBEDTYPES(String value)
	{
		BEDTYPES = value;
	}

	/**
	 * The 0 default makes doesPassCancellationFilter treat a rate with no CANCELDAYS as free
	 * cancellation.
	 */
	public Integer getCANCELDAYS()
	{
		Integer value = CANCELDAYS;
		if (CANCELDAYS == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setCANCELDAYS(Integer value)
	{
		CANCELDAYS = value;
	}

	public String getCANCELLATIONPOLICY()
	{
		return CANCELLATIONPOLICY;
	}

	public void setCANCELLATIONPOLICY(String value)
	{
		CANCELLATIONPOLICY = value;
	}

	public String getCHAINCODE()
	{
		return CHAINCODE;
	}

	public void setCHAINCODE(String value)
	{
		CHAINCODE = value;
	}

	public Float getCHARGEABLERATE()
	{
		return CHARGEABLERATE;
	}

	public void setCHARGEABLERATE(Float value)
	{
		CHARGEABLERATE = value;
	}

	public Float getCHARGEABLEROOMRATETAXESANDFEES()
	{
		return CHARGEABLEROOMRATETAXESANDFEES;
	}

	public void setCHARGEABLEROOMRATETAXESANDFEES(Float value)
	{
		CHARGEABLEROOMRATETAXESANDFEES = value;
	}

	public String getCHECKOUT()
	{
		return CHECKOUT;
	}

	public void setCHECKOUT(String value)
	{
		CHECKOUT = value;
	}

	public String getCHECKIN()
	{
		return CHECKIN;
	}

	public void setCHECKIN(String value)
	{
		CHECKIN = value;
	}

	public String getCITYCODE()
	{
		return CITYCODE;
	}

	public void setCITYCODE(String value)
	{
		CITYCODE = value;
	}

	public Float getCOMMISSION()
	{
		return COMMISSION;
	}

	public void setCOMMISSION(Float value)
	{
		COMMISSION = value;
	}

	public String getCORPORATECODE()
	{
		return CORPORATECODE;
	}

	public void setCORPORATECODE(String value)
	{
		CORPORATECODE = value;
	}

	/**
	 * May return null; getComparator's ordering needs the value set on every rate it compares.
	 */
	public Float getCSCORE()
	{
		return CSCORE;
	}

	public void setCSCORE(Float value)
	{
		CSCORE = value;
	}

	public String getCREDITCARDLASTNAME()
	{
		return CREDITCARDLASTNAME;
	}

	public void setCREDITCARDLASTNAME(String value)
	{
		CREDITCARDLASTNAME = value;
	}

	public String getCUSTOMERRATECODE()
	{
		return CUSTOMERRATECODE;
	}

	public void setCUSTOMERRATECODE(String value)
	{
		CUSTOMERRATECODE = value;
	}

	public Integer getCURRENTALLOTMENT()
	{
		Integer value = CURRENTALLOTMENT;
		if (CURRENTALLOTMENT == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setCURRENTALLOTMENT(Integer value)
	{
		CURRENTALLOTMENT = value;
	}

	public Integer getDEPARTUREDAY()
	{
		return DEPARTUREDAY;
	}

	public void setDEPARTUREDAY(Integer value)
	{
		DEPARTUREDAY = value;
	}

	public Integer getDEPARTUREMONTH()
	{
		return DEPARTUREMONTH;
	}

	public void setDEPARTUREMONTH(Integer value)
	{
		DEPARTUREMONTH = value;
	}

	public Integer getDEPARTUREYEAR()
	{
		return DEPARTUREYEAR;
	}

	public void setDEPARTUREYEAR(Integer value)
	{
		DEPARTUREYEAR = value;
	}

	public Float getDISPLAYRATE()
	{
		return DISPLAYRATE;
	}

	public void setDISPLAYRATE(Float value)
	{
		DISPLAYRATE = value;
	}

	/**
	 * Returns 0 for a missing id. formatEANIdPostData reads the field, so a missing id sends
	 * nothing rather than 0.
	 */
	public Integer getEANID()
	{
		Integer value = EANID;
		if (EANID == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setEANID(Integer value)
	{
		EANID = value;
	}

	public Float getEXPECTEDCOMMISSION()
	{
		return EXPECTEDCOMMISSION;
	}

	public void setEXPECTEDCOMMISSION(Float value)
	{
		EXPECTEDCOMMISSION = value;
	}

	public Float getFEES()
	{
		return FEES;
	}

	public void setFEES(Float value)
	{
		FEES = value;
	}

	public Integer getFREEBREAKFAST()
	{
		Integer value = FREEBREAKFAST;
		if (FREEBREAKFAST == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setFREEBREAKFAST(Integer value)
	{
		FREEBREAKFAST = value;
	}

	/**
	 * Defaults to 0, so only an explicit 1 marks free cancellation in doesPassCancellationFilter.
	 */
	public Integer getFREECANCELLATION()
	{
		Integer value = FREECANCELLATION;
		if (FREECANCELLATION == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setFREECANCELLATION(Integer value)
	{
		FREECANCELLATION = value;
	}

	public String getFREECANCELLATIONCUTOFF()
	{
		return FREECANCELLATIONCUTOFF;
	}

	public void setFREECANCELLATIONCUTOFF(String value)
	{
		FREECANCELLATIONCUTOFF = value;
	}

	public String getGP()
	{
		return GP;
	}

	public void setGP(String value)
	{
		GP = value;
	}

	public String getGRHOTELID()
	{
		return GRHOTELID;
	}

	public void setGRHOTELID(String value)
	{
		GRHOTELID = value;
	}

	public Boolean getGUARANTEEREQUIRED()
	{
		return GUARANTEEREQUIRED;
	}

	public void setGUARANTEEREQUIRED(Boolean value)
	{
		GUARANTEEREQUIRED = value;
	}

	public String getHIGHLIGHTSLIST()
	{
		return HIGHLIGHTSLIST;
	}

	public void setHIGHLIGHTSLIST(String value)
	{
		HIGHLIGHTSLIST = value;
	}

	public String getHOTELID()
	{
		return HOTELID;
	}

	public void setHOTELID(String value)
	{
		HOTELID = value;
	}

	public String getHOTELNAME()
	{
		return HOTELNAME;
	}

	public void setHOTELNAME(String value)
	{
		HOTELNAME = value;
	}

	public Boolean getIMMEDIATECHARGEREQUIRED()
	{
		return IMMEDIATECHARGEREQUIRED;
	}

	public void setIMMEDIATECHARGEREQUIRED(Boolean value)
	{
		IMMEDIATECHARGEREQUIRED = value;
	}

	/**
	 * Defaults to 0, so only an explicit 1 marks the rate non-refundable through this flag.
	 */
	public Integer getISNONREFUNDABLE()
	{
		Integer value = ISNONREFUNDABLE;
		if (ISNONREFUNDABLE == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setISNONREFUNDABLE(Integer value)
	{
		ISNONREFUNDABLE = value;
	}

	public String getLOCALE()
	{
		return LOCALE;
	}

	public void setLOCALE(String value)
	{
		LOCALE = value;
	}

	public Integer getMINGUESTAGE()
	{
		Integer value = MINGUESTAGE;
		if (MINGUESTAGE == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setMINGUESTAGE(Integer value)
	{
		MINGUESTAGE = value;
	}

	public String getNATIVECURRENCYCODE()
	{
		return NATIVECURRENCYCODE;
	}

	public void setNATIVECURRENCYCODE(String value)
	{
		NATIVECURRENCYCODE = value;
	}

	public String getNATIVECURRENCYNAME()
	{
		return NATIVECURRENCYNAME;
	}

	public void setNATIVECURRENCYNAME(String value)
	{
		NATIVECURRENCYNAME = value;
	}

	public Integer getNEEDTORUNRATERULES()
	{
		Integer value = NEEDTORUNRATERULES;
		if (NEEDTORUNRATERULES == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setNEEDTORUNRATERULES(Integer value)
	{
		NEEDTORUNRATERULES = value;
	}

	public String getNIGHTLYRATES()
	{
		return NIGHTLYRATES;
	}

	public void setNIGHTLYRATES(String value)
	{
		NIGHTLYRATES = value;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to its rows appear in the display
	 * text and the post data.
	 */
	public RATETABLE[] getNIGHTLYRATETABLE()
	{
		return NIGHTLYRATETABLE;
	}

	/**
	 * Stores the given array reference; later changes to that array by the caller are seen by this
	 * rate.
	 */
	public void setNIGHTLYRATETABLE(RATETABLE[] value)
	{
		NIGHTLYRATETABLE = value;
	}

	public Integer getNONCOMMISSIONABLE()
	{
		Integer value = NONCOMMISSIONABLE;
		if (NONCOMMISSIONABLE == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setNONCOMMISSIONABLE(Integer value)
	{
		NONCOMMISSIONABLE = value;
	}

	public Boolean getNONREFUNDABLE()
	{
		return NONREFUNDABLE;
	}

	public void setNONREFUNDABLE(Boolean value)
	{
		NONREFUNDABLE = value;
	}

	public Integer getNUMBEROFBEDS()
	{
		Integer value = NUMBEROFBEDS;
		if (NUMBEROFBEDS == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setNUMBEROFBEDS(Integer value)
	{
		NUMBEROFBEDS = value;
	}

	public Integer getNUMBEROFROOMS()
	{
		Integer value = NUMBEROFROOMS;
		if (NUMBEROFROOMS == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setNUMBEROFROOMS(Integer value)
	{
		NUMBEROFROOMS = value;
	}

	/**
	 * No default here, unlike getNUMBEROFCHILDREN, so a caller that unboxes the result must handle
	 * null.
	 */
	public Integer getNUMBEROFADULTS()
	{
		return NUMBEROFADULTS;
	}

	public void setNUMBEROFADULTS(Integer value)
	{
		NUMBEROFADULTS = value;
	}

	public Integer getNUMBEROFCHILDREN()
	{
		Integer value = NUMBEROFCHILDREN;
		if (NUMBEROFCHILDREN == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setNUMBEROFCHILDREN(Integer value)
	{
		NUMBEROFCHILDREN = value;
	}

	public Integer getPOSTPAY()
	{
		Integer value = POSTPAY;
		if (POSTPAY == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setPOSTPAY(Integer value)
	{
		POSTPAY = value;
	}

	public String getPREPAYPOLICYDESCRIPTION()
	{
		return PREPAYPOLICYDESCRIPTION;
	}

	public void setPREPAYPOLICYDESCRIPTION(String value)
	{
		PREPAYPOLICYDESCRIPTION = value;
	}

	public String getPROMODESCRIPTION()
	{
		return PROMODESCRIPTION;
	}

	public void setPROMODESCRIPTION(String value)
	{
		PROMODESCRIPTION = value;
	}

	public String getPROMODETAILS()
	{
		return PROMODETAILS;
	}

	public void setPROMODETAILS(String value)
	{
		PROMODETAILS = value;
	}

	public String getPROMOID()
	{
		return PROMOID;
	}

	public void setPROMOID(String value)
	{
		PROMOID = value;
	}

	public String getPROPERTYCODE()
	{
		return PROPERTYCODE;
	}

	public void setPROPERTYCODE(String value)
	{
		PROPERTYCODE = value;
	}

	public String getPROPERTYID()
	{
		return PROPERTYID;
	}

	public void setPROPERTYID(String value)
	{
		PROPERTYID = value;
	}

	public String getPROPERTYNAME()
	{
		return PROPERTYNAME;
	}

	public void setPROPERTYNAME(String value)
	{
		PROPERTYNAME = value;
	}

	public Integer getQUOTEDOCCUPANCY()
	{
		Integer value = QUOTEDOCCUPANCY;
		if (QUOTEDOCCUPANCY == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setQUOTEDOCCUPANCY(Integer value)
	{
		QUOTEDOCCUPANCY = value;
	}

	public Boolean getRATECHANGE()
	{
		return RATECHANGE;
	}

	public void setRATECHANGE(Boolean value)
	{
		RATECHANGE = value;
	}

	public String getRATECODE()
	{
		return RATECODE;
	}

	public void setRATECODE(String value)
	{
		RATECODE = value;
	}

	public String getRATEDESCRIPTION()
	{
		return RATEDESCRIPTION;
	}

	public void setRATEDESCRIPTION(String value)
	{
		RATEDESCRIPTION = value;
	}

	public String getRATEKEY()
	{
		return RATEKEY;
	}

	public void setRATEKEY(String value)
	{
		RATEKEY = value;
	}

	public String getRATEFREQUENCY()
	{
		return RATEFREQUENCY;
	}

	public void setRATEFREQUENCY(String value)
	{
		RATEFREQUENCY = value;
	}

	public String getRATEPLANTYPE()
	{
		return RATEPLANTYPE;
	}

	public void setRATEPLANTYPE(String value)
	{
		RATEPLANTYPE = value;
	}

	public Integer getRATEOCCUPANCYPERROOM()
	{
		Integer value = RATEOCCUPANCYPERROOM;
		if (RATEOCCUPANCYPERROOM == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setRATEOCCUPANCYPERROOM(Integer value)
	{
		RATEOCCUPANCYPERROOM = value;
	}

	public Boolean getREFUNDABLE()
	{
		return REFUNDABLE;
	}

	public void setREFUNDABLE(Boolean value)
	{
		REFUNDABLE = value;
	}

	public String getROOMCODE()
	{
		return ROOMCODE;
	}

	public void setROOMCODE(String value)
	{
		ROOMCODE = value;
	}

	public String getROOMDESCRIPTION()
	{
		return ROOMDESCRIPTION;
	}

	public void setROOMDESCRIPTION(String value)
	{
		ROOMDESCRIPTION = value;
	}

	public String getROOMIMAGE()
	{
		return ROOMIMAGE;
	}

	public void setROOMIMAGE(String value)
	{
		ROOMIMAGE = value;
	}

	public String getROOMPHOTOID()
	{
		return ROOMPHOTOID;
	}

	public void setROOMPHOTOID(String value)
	{
		ROOMPHOTOID = value;
	}

	public Integer getROOMRATE()
	{
		Integer value = ROOMRATE;
		if (ROOMRATE == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setROOMRATE(Integer value)
	{
		ROOMRATE = value;
	}

	public String getROOMTYPE()
	{
		return ROOMTYPE;
	}

	public void setROOMTYPE(String value)
	{
		ROOMTYPE = value;
	}

	public String getROOMTYPECODE()
	{
		return ROOMTYPECODE;
	}

	public void setROOMTYPECODE(String value)
	{
		ROOMTYPECODE = value;
	}

	public String getROOMTYPEDESCRIPTION()
	{
		return ROOMTYPEDESCRIPTION;
	}

	public void setROOMTYPEDESCRIPTION(String value)
	{
		ROOMTYPEDESCRIPTION = value;
	}

	/**
	 * Returns the empty string for a missing id, so callers can use string methods on the result
	 * without a null check.
	 */
	public String getROOMTYPEID()
	{
		if (ROOMTYPEID == null) {
			return "";
		}
		return ROOMTYPEID;
	}

	public void setROOMTYPEID(String value)
	{
		ROOMTYPEID = value;
	}

	public String getSMOKINGPREFERENCES()
	{
		return SMOKINGPREFERENCES;
	}

	public void setSMOKINGPREFERENCES(String value)
	{
		SMOKINGPREFERENCES = value;
	}

	public Float getSUBTOTAL()
	{
		return SUBTOTAL;
	}

	public void setSUBTOTAL(Float value)
	{
		SUBTOTAL = value;
	}

	/**
	 * May be null; getPostData needs a non-null value to produce any output.
	 */
	public String getSUPPLIER()
	{
		return SUPPLIER;
	}

	public void setSUPPLIER(String value)
	{
		SUPPLIER = value;
	}

	public Integer getSUPPLIERID()
	{
		Integer value = SUPPLIERID;
		if (SUPPLIERID == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setSUPPLIERID(Integer value)
	{
		SUPPLIERID = value;
	}

	public String getSUPPLIERTYPE()
	{
		return SUPPLIERTYPE;
	}

	public void setSUPPLIERTYPE(String value)
	{
		SUPPLIERTYPE = value;
	}

	public Float getSURCHARGETOTAL()
	{
		return SURCHARGETOTAL;
	}

	public void setSURCHARGETOTAL(Float value)
	{
		SURCHARGETOTAL = value;
	}

	public Float getTaxAndServiceFee()
	{
		return TaxAndServiceFee;
	}

	public void setTaxAndServiceFee(Float value)
	{
		TaxAndServiceFee = value;
	}

	/**
	 * Private, unlike the other getters, and used by doesPassPaymentTypeFilter; its 0 default
	 * keeps that comparison from unboxing null.
	 */
	private Integer getTAXEXEMPTFRIENDLY()
	{
		Integer value = TAXEXEMPTFRIENDLY;
		if (TAXEXEMPTFRIENDLY == null) {
			value = Integer.valueOf(0);
		}
		return value;
	}

	public void setTAXEXEMPTFRIENDLY(Integer value)
	{
		TAXEXEMPTFRIENDLY = value;
	}

	public Float getTAXES()
	{
		return TAXES;
	}

	public void setTAXES(Float value)
	{
		TAXES = value;
	}

	public Float getTAXRATE()
	{
		return TAXRATE;
	}

	public void setTAXRATE(Float value)
	{
		TAXRATE = value;
	}

	public Float getTOTAL()
	{
		return TOTAL;
	}

	public void setTOTAL(Float value)
	{
		TOTAL = value;
	}

	public String getTOTALLONG()
	{
		return TOTALLONG;
	}

	public void setTOTALLONG(String value)
	{
		TOTALLONG = value;
	}

	// Value adds containing HTML markup are discarded
	public String getVALUEADDS()
	{
		// Clears the field itself, not only the returned value. After this runs, isNonSmoking and
		// formatValueAddsPostData also see null. The tags are matched case-sensitively, so text
		// containing "<DIV " is kept.
		if ((VALUEADDS != null) &&
				((VALUEADDS.contains("<div ")) ||
						(VALUEADDS.contains("<a href")))) {
			VALUEADDS = null;
		}
		return VALUEADDS;
	}

	public void setVALUEADDS(String value)
	{
		VALUEADDS = value;
	}

	public String getWCTHOTELID()
	{
		return WCTHOTELID;
	}

	public void setWCTHOTELID(String value)
	{
		WCTHOTELID = value;
	}

	/**
	 * Returns a primitive int with 0 for null, so isAAA can compare against 1 without unboxing a
	 * null.
	 */
	private int getISAAA()
	{
		int value = 0;
		if (ISAAA != null) {
			value = ISAAA.intValue();
		}
		return value;
	}

	/**
	 * Same null-to-0 rule as getISAAA, used by isAARP.
	 */
	private int getISAARP()
	{
		int value = 0;
		if (ISAARP != null) {
			value = ISAARP.intValue();
		}
		return value;
	}

	/**
	 * Same null-to-0 rule as getISAAA, used by isMilitary.
	 */
	private int getISMILITARY()
	{
		int value = 0;
		if (ISMILITARY != null) {
			value = ISMILITARY.intValue();
		}
		return value;
	}
}
