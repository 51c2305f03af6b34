/*
 * Keeps one shared store of the group account's server responses and on-screen choices, so that
 * screens can hand data to each other without passing it along. Data enters through the setters,
 * and the instance is reached through the lazily created getInstance. Most getters pass through to
 * the cached summary, bids, hotel or photos response. When that response has not been stored yet,
 * they return null, 0 or false rather than throwing. Values stay until a setter replaces them, so
 * a later screen sees whatever an earlier one stored last.
 */
package com.pririra.singletons;

import com.pririra.response.FullBidRequestResponse;
import com.pririra.response.GroupBid;
import com.pririra.response.GroupBidsResponse;
import com.pririra.response.GroupHotel;
import com.pririra.response.GroupHotelPhotosResponse;
import com.pririra.response.GroupHotelResponse;
import com.pririra.response.GroupRequest;
import com.pririra.response.GroupSummaryResponse;

import static com.pririra.data.ConstantsKt.NO_SELECTION;

public class GroupAccountResults {

    /**
     * The single shared instance that getInstance creates on first use; every other field lives on
     * it.
     */
    private static GroupAccountResults mInstance;

    private GroupSummaryResponse mGroupSummaryResponse;
    private FullBidRequestResponse mFullBidRequestResponse = null;
    private GroupBidsResponse mGroupBidsResponse = null;
    private GroupBid mSelectedGroupBid = null;
    private GroupHotelResponse mGroupHotelResponse;
    private GroupHotelPhotosResponse mGroupHotelPhotosResponse;
    private String mPendingContactedHotelID;
    private String mPendingDeclinedHotelID;
    /**
     * This is a boxed Boolean that isRefreshBidsPending unboxes, so after
     * setRefreshBidsPending(null) the next isRefreshBidsPending call throws a
     * NullPointerException.
     */
    private Boolean mRefreshBidsPending = false;
    // 9999 marks that no request is selected
    private int mSelectedRequestIndex = NO_SELECTION;

    public GroupHotel getGroupHotel()
    {
        if(mGroupHotelResponse == null)
            return null;

        return mGroupHotelResponse.getGroupHotel();
    }

    public boolean hasRetrievedHotel(String hotelId)
    {
        // A missing hotel response counts as not retrieved, so callers can decide whether to fetch
        // before anything has been stored.
        if(mGroupHotelResponse != null && mGroupHotelResponse.hasRetrievedHotel(hotelId))
        {
            return true;
        }

        return false;
    }

    public int getNumberHotelBids(String hotelId)
    {
        if(mGroupBidsResponse != null)
            return mGroupBidsResponse.getNumberGroupBids(hotelId);

        return 0;
    }

    public GroupSummaryResponse getGroupSummaryResponse() {
        return mGroupSummaryResponse;
    }

    public Boolean hasRetrievedFullBidRequest(String requestId)
    {
        // Only the most recently stored full bid request is kept. This is true only when its
        // request id equals requestId exactly, and a null requestId gives false.
        if (mFullBidRequestResponse == null || !mFullBidRequestResponse.getRequestID().equals(requestId))
            return false;
        else
            return true;
    }

    public void setGroupSummaryResponse(GroupSummaryResponse mGroupSummaryResponse) {
        this.mGroupSummaryResponse = mGroupSummaryResponse;
    }

    public String getSelectedGroupRequestId()
    {
        // The selection is held inside the summary response. The result is null when there is no
        // summary, no selected request, or the selected request has no reservation id.
        GroupRequest selectedGroupRequest = getSelectedGroupRequest();

        if(selectedGroupRequest != null && selectedGroupRequest.getReservationId() != null)
            return selectedGroupRequest.getReservationId();

        return null;
    }

    public GroupRequest getSelectedGroupRequest()
    {
        if(mGroupSummaryResponse != null)
            return mGroupSummaryResponse.getSelectedGroupRequest();
        else
            return null;
    }

    public int getNumberGroupRequests()
    {
        if(mGroupSummaryResponse != null)
            return mGroupSummaryResponse.getNumberGroupRequests();
        else
            return 0;
    }

    public GroupRequest getGroupRequest(int requestIndex)
    {
        if(mGroupSummaryResponse != null)
            return mGroupSummaryResponse.getGroupRequest(requestIndex);
        else
            return null;
    }

    public FullBidRequestResponse getFullBidRequest() {
        return this.mFullBidRequestResponse;
    }

    public void setFullBidRequestResponse(FullBidRequestResponse mFullBidRequestResponse) {
        this.mFullBidRequestResponse = mFullBidRequestResponse;
    }

    public int getAvailableBids(String hotelId)
    {
        if(mGroupBidsResponse != null)
        {
            // Counts only the bids that are active or contacted. getNumberHotelBids counts through
            // getNumberGroupBids instead, so the two totals can differ for the same hotel.
            return mGroupBidsResponse.getNumberActiveOrContactedGroupBids(hotelId);
        }
        else
            return 0;
    }

    public void setGroupBidsResponse(GroupBidsResponse mGroupBidsResponse) {
        this.mGroupBidsResponse = mGroupBidsResponse;
    }

    public GroupBid getSelectedGroupBid() {
        return this.mSelectedGroupBid;
    }

    public GroupBid getGroupBid(int index)
    {
        if(mGroupBidsResponse != null)
            return mGroupBidsResponse.getGroupBid(index);
        else
            return null;
    }

    public void setSelectedGroupBid(GroupBid mSelectedGroupBid) {
        this.mSelectedGroupBid = mSelectedGroupBid;
    }

    public String getPendingContactedHotelID() {
        return mPendingContactedHotelID;
    }

    public void setPendingContactedHotelID(String mPendingContactedHotelID) {
        this.mPendingContactedHotelID = mPendingContactedHotelID;
    }

    public String getPendingDeclinedHotelID() {
        return mPendingDeclinedHotelID;
    }

    public void setPendingDeclinedHotelID(String mPendingDeclinedHotelID) {
        this.mPendingDeclinedHotelID = mPendingDeclinedHotelID;
    }

    public void setGroupHotelResponse(GroupHotelResponse groupHotelResponse) {
        mGroupHotelResponse = groupHotelResponse;
    }

    public boolean hasRetrievedHotelPhotos(String hotelId)
    {
        if(mGroupHotelPhotosResponse == null)
            return false;

        return mGroupHotelPhotosResponse.hasRetrievedHotelPhotos(hotelId);
    }

    public GroupHotelPhotosResponse getGroupHotelPhotosResponse() {
        return mGroupHotelPhotosResponse;
    }

    public String getGroupHotelPhotoUrl(int photoReference)
    {
        // The length check keeps the index inside the array. For example, with 3 photos, reference
        // 3 fails 3 > 3 and returns null, while reference 2 returns the third photo's URL.
        if(mGroupHotelPhotosResponse != null &&
           mGroupHotelPhotosResponse.getGroupHotelPhotos() != null &&
           mGroupHotelPhotosResponse.getGroupHotelPhotos().length > photoReference)
            return mGroupHotelPhotosResponse.getGroupHotelPhotos()[photoReference].getPhotoUrl();

        return null;
    }

    public String getGroupHotelThumbnailUrl(int photoReference)
    {
        // Uses the same guard as getGroupHotelPhotoUrl but reads the thumbnail URL of the same
        // photo entry.
        if(mGroupHotelPhotosResponse != null &&
           mGroupHotelPhotosResponse.getGroupHotelPhotos() != null &&
           mGroupHotelPhotosResponse.getGroupHotelPhotos().length > photoReference)
            return mGroupHotelPhotosResponse.getGroupHotelPhotos()[photoReference].getThumbnailUrl();

        return null;
    }

    public int getNumberPhotos()
    {
        if(mGroupHotelPhotosResponse == null)
            return 0;

        return mGroupHotelPhotosResponse.getNumberPhotos();
    }

    public void setGroupHotelPhotosResponse(GroupHotelPhotosResponse groupHotelPhotosResponse) {
        mGroupHotelPhotosResponse = groupHotelPhotosResponse;
    }

    /**
     * Gives the hotel id the cached photos were requested for, so a caller can tell whether they
     * belong to the hotel now being shown.
     */
    public String getHotelIdForRetrievedPhotos()
    {
        if(mGroupHotelPhotosResponse == null)
            return null;

        return mGroupHotelPhotosResponse.getHotelIdRequested();
    }

    public void setRefreshBidsPending(Boolean mRefreshBidsPending) {
        this.mRefreshBidsPending = mRefreshBidsPending;
    }
    public boolean isRefreshBidsPending() {
        return mRefreshBidsPending;
    }
    public int getSelectedRequestIndex() {
        return mSelectedRequestIndex;
    }

    public void setSelectedRequestIndex(int selectedRequestIndex) {
        this.mSelectedRequestIndex = selectedRequestIndex;
    }


    /**
     * Creates the instance on first call and returns that same object afterwards, so state set by
     * one caller is visible to every other caller.
     */
    public static GroupAccountResults getInstance()
    {
        if(mInstance == null)
            mInstance = new GroupAccountResults();

        return mInstance;
    }

}
