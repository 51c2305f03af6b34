/*
 * Holds the hotel account's cached server responses and current UI selections in one shared
 * instance, reached through the lazily created getInstance. The summary, bid request list, full
 * bid request and bid form prepopulate responses are stored through setters. Getters either
 * delegate to them or return null or 0 when they are absent. Two enums record which summary action
 * and which main list the user has chosen, alongside pending request ids and flags that other
 * screens read back. setHotelBidRequestArray only works after setHotelBidRequestResponse has
 * stored a response, because it writes into that response.
 */
package com.pririra.singletons;

import com.pririra.response.BidFormResponse;
import com.pririra.response.FullBidRequestResponse;
import com.pririra.response.HotelBidRequest;
import com.pririra.response.HotelBidRequestResponse;
import com.pririra.response.HotelSummaryResponse;

import java.util.ArrayList;
import java.util.Arrays;

import static com.pririra.data.ConstantsKt.NO_SELECTION;

public class HotelAccountResults {

    /**
     * The None value is the initial state. AlreadyQuoted and NoAvail are the two values tested by
     * isAlreadyQuotedOptionActive and isNoAvailabilityOptionActive.
     */
    public enum HotelSummaryOption { PlaceOffer, AlreadyQuoted, NoAvail, ViewRequest, None };
    /**
     * Only stored and returned by this class; None is the starting value.
     */
    public enum HotelMainOption { Unanswered, SelectedUnderConsideration, DeclinedNewOfferRequests, None };

    private static HotelAccountResults mInstance;

    private HotelSummaryResponse mHotelSummaryResponse;
    /**
     * Callers set and read this flag themselves; setHotelSummaryResponse does not change it.
     */
    private boolean mHotelSummaryUpdated = false;
    private HotelBidRequestResponse mHotelBidRequestResponse = null;
    private FullBidRequestResponse mFullBidRequestResponse = null;
    private BidFormResponse mBidFormPrepopulate = null;
    private String mPendingPlacedOfferRequestID;
    private String mPendingAlreadyQuotedRequestID;
    private String mPendingNoAvailRequestID;
    /**
     * The selected request id and mSelectedRequestIndex are set separately, and neither setter
     * updates the other. getSelectedHotelBidRequest reads only the index.
     */
    private String mSelectedRequestID;
    private HotelSummaryOption mSelectedHotelSummaryOption = HotelSummaryOption.None;
    private HotelMainOption mSelectedHotelMainOption = HotelMainOption.None;
    // 9999 marks that no request is selected
    private int mSelectedRequestIndex = NO_SELECTION;
    private boolean mRefreshHotelCountsPending = false;

    public boolean hasRetrievedBidForm(String requestId)
    {
        // Compares ids ignoring case, unlike hasRetrievedFullBidRequest. A null requestId, or a
        // cached form with no id, gives false.
        if(mBidFormPrepopulate != null && mBidFormPrepopulate.getRequestId() != null &&
                mBidFormPrepopulate.getRequestId().equalsIgnoreCase(requestId))
            return true;
        else
            return false;
    }

    public Boolean hasRetrievedFullBidRequest(String requestId)
    {
        // The comparison is case-sensitive, and a null requestId gives false because equals(null)
        // is false.
        if (mFullBidRequestResponse == null || !mFullBidRequestResponse.getRequestID().equals(requestId))
            return false;
        else
            return true;
    }

    /**
     * Lazily creates the one instance; all callers then share its state until a setter overwrites
     * it.
     */
    public static HotelAccountResults getInstance()
    {
        if(mInstance == null)
            mInstance = new HotelAccountResults();

        return mInstance;
    }

    public FullBidRequestResponse getFullBidRequest() {
        return this.mFullBidRequestResponse;
    }

    public void setFullBidRequestResponse(FullBidRequestResponse mFullBidRequestResponse) {
        this.mFullBidRequestResponse = mFullBidRequestResponse;
    }

    public HotelSummaryResponse getHotelSummaryResponse() {
        return mHotelSummaryResponse;
    }

    public void setHotelSummaryResponse(HotelSummaryResponse mHotelSummaryResponse) {
        this.mHotelSummaryResponse = mHotelSummaryResponse;
    }

    public void setHotelBidRequestArray(HotelBidRequest[] mHotelBidRequestArray) {
        // With no bid request response stored yet, the array is dropped without any effect.
        // setHotelBidRequestResponse must be called first.
        if(mHotelBidRequestResponse != null)
            this.mHotelBidRequestResponse.setHotelBidRequestArray(mHotelBidRequestArray);
    }

    public void setHotelBidRequestResponse(HotelBidRequestResponse mHotelBidRequestResponse) {
        this.mHotelBidRequestResponse = mHotelBidRequestResponse;
    }

    public int getNumBulkAvailPending() {
        if(mHotelBidRequestResponse != null)
            return mHotelBidRequestResponse.getNumberBulkNoAvailPending();

        return 0;
    }

    public int getNumBidRequests() {
        if(mHotelBidRequestResponse != null)
            return mHotelBidRequestResponse.getNumberRequests();

        return 0;
    }

    public String getRequestIDsForBulkNoAvail()
    {
        if(mHotelBidRequestResponse != null)
            return mHotelBidRequestResponse.getRequestIDsForBulkNoAvailRequest();

        return null;
    }

    /**
     * Reads from the summary response, not the bid request response, and passes tagCode through
     * unchanged; the result is null when no summary is stored.
     */
    public String getCommaDeliminatedRequestIDs(String tagCode)
    {
        if(mHotelSummaryResponse != null)
            return mHotelSummaryResponse.getCommaDeliminatedRequestIDs(tagCode);

        return null;
    }

    /**
     * getNumBidRequests, getNumberOfRequests and getHotelBidRequestSize all return the same
     * getNumberRequests count, or 0 with no response.
     */
    public int getNumberOfRequests()
    {
        if(mHotelBidRequestResponse != null)
            return mHotelBidRequestResponse.getNumberRequests();

        return 0;
    }

    public ArrayList<HotelBidRequest> getHotelBidRequestArrayList()
    {
        if(mHotelBidRequestResponse != null)
        {
            HotelBidRequest[] bidRequests = mHotelBidRequestResponse.getHotelBidRequestArray();

            // Copies the array's elements into a new ArrayList, so callers can add or remove
            // entries without changing the cached response. The request objects themselves are
            // shared, though.
            if (bidRequests != null)
                return new ArrayList<>(Arrays.asList(bidRequests));
        }

        return null;
    }

    public HotelBidRequest[] getHotelBidRequestArray() {
        if(mHotelBidRequestResponse != null)
            return mHotelBidRequestResponse.getHotelBidRequestArray();

        return null;
    }

    public int getHotelBidRequestSize() {
        if(mHotelBidRequestResponse != null)
            return mHotelBidRequestResponse.getNumberRequests();

        return 0;
    }

    public HotelBidRequest getHotelBidRequest(int position) {
        return mHotelBidRequestResponse != null ? mHotelBidRequestResponse.getHotelBidRequest(position) : null;
    }

    public HotelBidRequest getSelectedHotelBidRequest() {
        // The bound check also covers the missing response case: getNumberOfRequests returns 0
        // then, so any index of 0 or more returns null before the response is dereferenced. For
        // example, with 5 requests, index 5 gives null and index 4 gives the fifth request.
        if (mSelectedRequestIndex == NO_SELECTION || mSelectedRequestIndex >= getNumberOfRequests())
            return null;
        else
            return mHotelBidRequestResponse.getHotelBidRequest(mSelectedRequestIndex);
    }

    public void setBidFormPrepopulate(BidFormResponse bidForm) {
        this.mBidFormPrepopulate = bidForm;
    }

    public String getHotelName()
    {
        // The name is read from LoginObj, not from any response cached here.
        return LoginObj.getHotelName();
    }

    public boolean isHotelSummaryUpdated() {
        return mHotelSummaryUpdated;
    }

    public void setHotelSummaryUpdated(boolean hotelSummaryUpdated) {
        this.mHotelSummaryUpdated = hotelSummaryUpdated;
    }

    public BidFormResponse getBidForm()
    {
        return mBidFormPrepopulate;
    }

    /**
     * Checks only the summary option, so it is true exactly when AlreadyQuoted was the last value
     * set.
     */
    public boolean isAlreadyQuotedOptionActive()
    {
        if(mSelectedHotelSummaryOption == HotelSummaryOption.AlreadyQuoted)
            return true;
        else
            return false;
    }

    public boolean isNoAvailabilityOptionActive()
    {
        if(mSelectedHotelSummaryOption == HotelSummaryOption.NoAvail)
            return true;
        else
            return false;
    }

    public HotelSummaryOption getSelectedHotelSummaryOption() {
        return mSelectedHotelSummaryOption;
    }

    public void setSelectedHotelSummaryOption(HotelSummaryOption selectedHotelSummaryOption) {
        this.mSelectedHotelSummaryOption = selectedHotelSummaryOption;
    }

    public HotelMainOption getSelectedHotelMainOption() {
        return mSelectedHotelMainOption;
    }

    public void setSelectedHotelMainOption(HotelMainOption selectedHotelMainOption) {
        this.mSelectedHotelMainOption = selectedHotelMainOption;
    }

    public String getPendingPlacedOfferRequestID() {
        return mPendingPlacedOfferRequestID;
    }

    public void setPendingPlacedOfferRequestID(String mPendingPlacedOfferRequestID) {
        this.mPendingPlacedOfferRequestID = mPendingPlacedOfferRequestID;
    }

    public String getPendingAlreadyQuotedRequestID() {
        return mPendingAlreadyQuotedRequestID;
    }

    public void setPendingAlreadyQuotedRequestID(String mPendingAlreadyQuotedRequestID) {
        this.mPendingAlreadyQuotedRequestID = mPendingAlreadyQuotedRequestID;
    }

    public String getPendingNoAvailRequestID() {
        return mPendingNoAvailRequestID;
    }

    public void setPendingNoAvailRequestID(String mPendingNoAvailRequestID) {
        this.mPendingNoAvailRequestID = mPendingNoAvailRequestID;
    }

    public String getSelectedRequestID() {
        return mSelectedRequestID;
    }

    public void setSelectedRequestID(String mSelectedRequestID) {
        this.mSelectedRequestID = mSelectedRequestID;
    }

    public int getSelectedRequestIndex() {
        return mSelectedRequestIndex;
    }

    public void setSelectedRequestIndex(int selectedRequestIndex) {
        this.mSelectedRequestIndex = selectedRequestIndex;
    }

    public void setRefreshHotelCountsPending(boolean mRefreshHotelCountsPending) {
        this.mRefreshHotelCountsPending = mRefreshHotelCountsPending;
    }
    public boolean isRefreshHotelCountsPending() {
        return mRefreshHotelCountsPending;
    }
}
