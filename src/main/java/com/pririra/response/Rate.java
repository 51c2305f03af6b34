package com.pririra.response;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object to represent a Rate class returned by the service
 *
 */
class Rate {
	
	private int hotelId;
	private int rateId;
	private String cancellationPolicy;
	private float avgNightlyRate;
	private String currencyCode;
	private StatusInfo statusInfo;
	
	private String selectedRateId;
	private String promoDescription;
	private float stayTotal;
	private float taxesAndFees;
	private String bedTypeId;
	private String rateList;
	private String roomDescription;
	private String roomCode;
	private String rateKey;
	private String customerSessionId;

	/** Empty constructor
	 */
	public Rate() { }
		
	/** Inserts the field values for this object into a JSON object
	 * and returns it
	 * @return JSONOBject
	 */
	public JSONObject toJSON() throws JSONException { 
		
		JSONObject jsonRate = new JSONObject();
		
		// A fresh random ID is written on every call, so two serializations of the same rate never
		// compare equal.
		jsonRate.put("JSON_ID", UUID.randomUUID().toString());
		
		jsonRate.put("JSON_hotelId", hotelId);
		jsonRate.put("JSON_rateId", rateId);
		jsonRate.put("JSON_cancellationPolicy", cancellationPolicy);
		jsonRate.put("JSON_selectedRateId", selectedRateId);
		jsonRate.put("JSON_avgNightlyRate", avgNightlyRate);
		jsonRate.put("JSON_currencyCode", currencyCode);
		jsonRate.put("JSON_promoDescription", promoDescription);
		jsonRate.put("JSON_roomDescription", roomDescription);
		jsonRate.put("JSON_rateList", rateList);
		jsonRate.put("JSON_stayTotal", stayTotal);
		jsonRate.put("JSON_taxesAndFees", taxesAndFees);
		jsonRate.put("JSON_roomCode", roomCode);
		jsonRate.put("JSON_rateKey", rateKey);
		jsonRate.put("JSON_customerSessionId", customerSessionId);
		jsonRate.put("JSON_bedTypeId", bedTypeId);
		
		// Throws NullPointerException if statusInfo was never set, as with the empty constructor.
		jsonRate.put("JSON_statusCode", statusInfo.getStatusCode());
		jsonRate.put("JSON_statusDescription", statusInfo.getStatusDescription());

		return jsonRate;
	}
	
	/** Fills in the fields for this object from its JSON representation
	 */
	public Rate(JSONObject jsonRate) throws JSONException {
		
		// Numbers are read as strings and parsed, so a non-numeric value throws
		// NumberFormatException rather than JSONException.
		if (jsonRate.has("JSON_hotelId"))
			hotelId = Integer.parseInt(jsonRate.getString("JSON_hotelId"));
		if (jsonRate.has("JSON_rateId"))
			rateId = Integer.parseInt(jsonRate.getString("JSON_rateId"));
		if (jsonRate.has("JSON_avgNightlyRate"))
			avgNightlyRate = Float.parseFloat(jsonRate.getString("JSON_avgNightlyRate"));
		if (jsonRate.has("JSON_stayTotal"))
			stayTotal = Float.parseFloat(jsonRate.getString("JSON_stayTotal"));
		if (jsonRate.has("JSON_taxesAndFees"))
			taxesAndFees = Float.parseFloat(jsonRate.getString("JSON_taxesAndFees"));
		
		// Always created here so the status fields below have a target even when the JSON has no
		// status keys.
		statusInfo = new StatusInfo();
		if (jsonRate.has("JSON_statusCode"))
			statusInfo.statusCode = Integer.parseInt(jsonRate.getString("JSON_statusCode"));
		
		if (jsonRate.has("JSON_cancellationPolicy"))
			cancellationPolicy = jsonRate.getString("JSON_cancellationPolicy");
		if (jsonRate.has("JSON_selectedRateId"))
			selectedRateId = jsonRate.getString("JSON_selectedRateId");
		if (jsonRate.has("JSON_currencyCode"))
			currencyCode = jsonRate.getString("JSON_currencyCode");
		if (jsonRate.has("JSON_promoDescription"))
			promoDescription = jsonRate.getString("JSON_promoDescription");
		if (jsonRate.has("JSON_roomDescription"))
			roomDescription = jsonRate.getString("JSON_roomDescription");
		if (jsonRate.has("JSON_rateList"))
			rateList = jsonRate.getString("JSON_rateList");
		if (jsonRate.has("JSON_roomCode"))
			roomCode = jsonRate.getString("JSON_roomCode");
		if (jsonRate.has("JSON_rateKey"))
			rateKey = jsonRate.getString("JSON_rateKey");
		if (jsonRate.has("JSON_customerSessionId"))
			customerSessionId = jsonRate.getString("JSON_customerSessionId");
		if (jsonRate.has("JSON_bedTypeId"))
			bedTypeId = jsonRate.getString("JSON_bedTypeId");
		
		if (jsonRate.has("JSON_statusDescription"))
			statusInfo.statusDescription = jsonRate.getString("JSON_statusDescription");
	}
	
	/** Returns the rate id
	 * @return int
	 */
	public int getRateId() { return rateId; }
	
	/** Sets the rate id
	 * @return void
	 */
	public void setRateId(int rateId) { this.rateId = rateId; }

	/** Returns the hotel id
	 * @return int
	 */
	public int getHotelId() { return hotelId; }
	
	/** Sets the hotel id
	 * @return void
	 */
	public void setHotelId(int hotelId) { this.hotelId = hotelId; }
	
	/** Returns the cancellation policy
	 * @return String
	 */
	public String getCancellationPolicy()  { return cancellationPolicy; }
	
	/** Sets the cancellation policy
	 * @return void
	 */
	public void setCancellationPolicy(String cancellationPolicy)
	{ this.cancellationPolicy = cancellationPolicy; }
	
	/** Returns the average nightly rate
	 * @return float
	 */
	public float getAvgNightlyRate() { return avgNightlyRate; }
	
	/** Sets the average nightly rate
	 * @return void
	 */
	public void setAvgNightlyRate(float avgNightlyRate) 
	{ this.avgNightlyRate = avgNightlyRate; }
	
	/** Returns the currency code
	 * @return String
	 */
	public String getCurrencyCode() { return currencyCode; }
	
	/** Sets the currency code
	 * @return void
	 */
	public void setCurrencyCode(String currencyCode) 
	{ this.currencyCode = currencyCode; }

	/** Returns the promotional description (if present)
	 * @return String
	 */
	public String getPromoDescription() {
		return promoDescription;
	}

	/** Sets the promotional description, replacing "&apos;" with "'"
	 * @return void
	 */
	public void setPromoDescription(String promoDescription) {
		this.promoDescription = replaceXMLCodes(promoDescription);
	}

	public String replaceXMLCodes(String input) {
		// Only "&apos;" is decoded; a null input throws NullPointerException.
		return input.replace("&apos;", "'");
	}

	/** Returns the room description
	 * @return String
	 */
	public String getRoomDescription() {
		return roomDescription;
	}

	/** Sets the room description
	 * @return void
	 */
	public void setRoomDescription(String roomDescription) {
		this.roomDescription = roomDescription;
	}

	/** Returns the rate list
	 * @return String
	 */
	public String getRateList() {
		return rateList;
	}
	
	/** Sets the rate list
	 * @return void
	 */
	public void setRateList(String rateList) {
		this.rateList = rateList;
	}

	/** Returns the stay total
	 * @return float
	 */
	public float getStayTotal() {
		return stayTotal;
	}
	
	/** Sets the stay total
	 * @return void
	 */
	public void setStayTotal(float stayTotal) {
		this.stayTotal = stayTotal;
	}

	/** Returns the taxes and fees
	 * @return float
	 */
	public float getTaxesAndFees() {
		return taxesAndFees;
	}

	/** Sets the taxes and fees
	 * @return void
	 */
	public void setTaxesAndFees(float taxesAndFees) {
		this.taxesAndFees = taxesAndFees;
	}

	/** Returns the selected rate ID
	 * @return String
	 */
	public String getSelectedRateId() { return selectedRateId; }

	/** Sets the selected rate ID
	 * @return void
	 */
	public void setSelectedRateId(String selectedRateId) {
		this.selectedRateId = selectedRateId;
	}

	/** Returns the room code
	 * @return String
	 */
	public String getRoomCode() { return roomCode; }

	/** Sets the room code
	 * @return void
	 */
	public void setRoomCode(String roomCode) { this.roomCode = roomCode; }
	
	/** Sets the status code and description field values
	 * @return void
	 */
	public void setStatusInfo(StatusInfo info) {
		statusInfo = info; 
	}
	
	/** Returns the status info
	 * @return StatusInfo
	 */
	public StatusInfo getStatusInfo() {
		return statusInfo;
	}
	
}
