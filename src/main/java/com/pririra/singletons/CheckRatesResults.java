/*
 * Keeps, in one shared instance, the room rates for a single hotel: each per-supplier check-rates
 * response received, the merged list of best rates shown to the user, the selected rate, the rate
 * filter values, the hotel profile, a review-ID response and deep-link data. Each new response
 * goes through handleNewCheckRatesResponse, which stores it, merges its rates into the best list
 * by room type id, and then runs the exclusion filters, the sort and the placement of special
 * rates, in that order. applyLocalRoomRatesFilters rebuilds the best list from all stored
 * responses with the same steps after filter values change. resetCheckRatesResults clears the
 * per-hotel state before another lookup.
 */
package com.pririra.singletons;

import com.pririra.activity.Common;
import com.pririra.data.CheckRatesResponse;
import com.pririra.data.HotelProfile;
import com.pririra.data.RoomRate;
import com.pririra.data.SearchIDsResponse;
import com.pririra.data.TrustYouIDResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton: the private constructor leaves getInstance's eagerly built instance as the only one.
 */
public class CheckRatesResults {
    private static final CheckRatesResults ourInstance = new CheckRatesResults();

    /**
     * Every response passed to handleNewCheckRatesResponse, in arrival order; created lazily by
     * getReceivedCheckRateResponses and replayed by applyLocalRoomRatesFilters to rebuild the best
     * list.
     */
    private List<CheckRatesResponse> mReceivedCheckRateResponses;
    /**
     * The list shown to the user; null until the first response arrives or after a reset, and
     * swapped for a new synchronized list by each filter, sort and special-rate step.
     */
    private List<RoomRate> mBestRoomRates;
    private TrustYouIDResponse mTrustYouResponse;
    private HotelProfile mHotelProfile;
    private String mDeepLinkHpid;
    private String mDeepLinkUrlStr;

    private static final int NO_SELECTION = -1;
    /**
     * Index into mBestRoomRates, so every rebuild or removal that can shift positions sets it back
     * to NO_SELECTION.
     */
    private int mSelectedRateIndex = NO_SELECTION;

    /**
     * Slots in mSelectedRatesFilters; only the first three are tested against each rate in
     * applyExclusionFilters, while the AAA, AARP and military slots are read by the hasFilter
     * methods and the display text.
     */
    public static final int FilterRatesCancellation = 0;
    public static final int FilterRatesBedType = 1;
    public static final int FilterRatesPaymentType = 2;
    public static final int FilterRatesAAA = 3;
    public static final int FilterRatesAARP = 4;
    public static final int FilterRatesMilitaryGov = 5;

    public String hotelCodeForRetreivedRates;

    /**
     * A null slot means that filter is off; isFilterActive and the display text count any non-null
     * value as on, but the hasFilter methods accept only "true" in any case.
     */
    public String[] mSelectedRatesFilters = {null,null,null,null,null,null};

    /**
     * Arguments for resetCheckRatesResults, where true clears the matching group of fields.
     */
    public static final boolean KEEP_DEEPLINKS = false;
    public static final boolean DELETE_DEEPLINKS = true;
    public static final boolean KEEP_HOTELFACTS = false;
    public static final boolean DELETE_HOTELFACTS = true;

    private SearchIDsResponse mSearchIDsResponse = null;

    /**
     * Enabled special rates collected by applyExclusionFilters; applySpecialRatesFilter puts them
     * ahead of the sorted rates.
     */
    private List<RoomRate> mSpecialRatesToAdd;

    /**
     * Set by removeSelectedRoomRate and cleared only by resetCheckRatesResults.
     */
    private Boolean mDoesContainSoldOutRates = false;

    public Boolean doesContainSoldOutRates(){
        return mDoesContainSoldOutRates;
    }

    public void setDeepLinkData(String hpid, String url)
    {
        mDeepLinkHpid = hpid;
        mDeepLinkUrlStr = url;
    }

    /**
     * Goes through the list of room rates and adds back in the ones filtered out in the Rates Filter Page and then
     * Populates mBestRoomRates with sorted data.
     */
    public void applyLocalRoomRatesFilters()
    {

        try{
        // Clears the flag raised by setLocalFilter, since the filters are applied now.
        Common.getInstance().mRateFiltersChangedLocal = false;

        mSelectedRateIndex = NO_SELECTION;

        // Nulled so the replay below behaves as on arrival: updateBestRoomRates copies the first
        // stored response whole and merges each later one into it.
        mBestRoomRates = null;
        if (mReceivedCheckRateResponses != null){

            for (int i = 0, count = mReceivedCheckRateResponses.size(); i < count; i++){

                updateBestRoomRates(mReceivedCheckRateResponses.get(i));

            }

            // The order matters: exclusion fills mSpecialRatesToAdd and drops special rates from
            // the list, sorting orders only the kept rates, and the last step puts the special
            // rates in front. With no stored responses the best list stays null.
            applyExclusionFilters();
            applySortByCScore();
            applySpecialRatesFilter();
        }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Filters out non qualifying room rates based on Rate Filters Page. i.e, Completely Hide filters.
     */
    private void applyExclusionFilters(){

        try{

        ArrayList<RoomRate> ratesToKeep = new ArrayList<>();

        // Reset so special rates from an earlier pass are not added twice.
        mSpecialRatesToAdd = null;
        for(RoomRate rate : mBestRoomRates){

            boolean soldout = rate.getSoldOut();

          boolean doesMatchAllFilters = true;
            boolean isRateRefundableMatched = false;
            boolean isBedTypeMatched = false;
            boolean isPaymentTypeMatched = false;

            if(mSelectedRatesFilters[FilterRatesCancellation] != null) {

            boolean ret_val = rate.doesPassCancellationFilter(mSelectedRatesFilters[FilterRatesCancellation]);

            if (ret_val == false) {
                doesMatchAllFilters = false;
            }
            else
            {
                isRateRefundableMatched = true;
            }
            }

            if(mSelectedRatesFilters[FilterRatesBedType] != null) {

               boolean ret_val = rate.doesPassBedTypeFilter(mSelectedRatesFilters[FilterRatesBedType]);

               if (ret_val == false) {
                   doesMatchAllFilters = false;
               }
               else
               {
                   isBedTypeMatched = true;
               }
            }

            if(mSelectedRatesFilters[FilterRatesPaymentType] != null) {

                boolean ret_val = rate.doesPassPaymentTypeFilter(mSelectedRatesFilters[FilterRatesPaymentType]);

                if (ret_val == false){
                    doesMatchAllFilters = false;
                }
                else
                {
                    isPaymentTypeMatched = true;
                }
            }

            boolean isAAA = rate.isAAA();

            boolean isAARP = rate.isAARP();

            boolean isMilitory = rate.isMilitary();

            boolean isAnyFilterSelected = mSelectedRatesFilters[FilterRatesCancellation] != null
                    || mSelectedRatesFilters[FilterRatesBedType] != null
                    || mSelectedRatesFilters[FilterRatesPaymentType] != null;

            boolean isAnyFilterMatched = isRateRefundableMatched || isBedTypeMatched || isPaymentTypeMatched;

            // A rate is dropped when it is sold out or fails any selected filter; for example,
            // with cancellation and bed type both set, a rate passing cancellation but failing bed
            // type leaves doesMatchAllFilters false and is excluded.
            if( (isAnyFilterSelected == true && isAnyFilterMatched == false) || doesMatchAllFilters == false || soldout == true )
            {
                // Sold out or non matching rates are excluded.
            }
            else if(rate.isEnabledSpecialRate() == true)
            {
                //Add the special rate the end of matched rates.

                if(mSpecialRatesToAdd == null){
                    mSpecialRatesToAdd = new ArrayList<>();
                }

                mSpecialRatesToAdd.add(rate);
            }
            else if(rate.isSpecialRate() == false){
                ratesToKeep.add(rate);
            }

        }

        // The new list holds only the kept non-special rates; enabled special rates come back in
        // applySpecialRatesFilter.
        mBestRoomRates = Collections.synchronizedList(ratesToKeep);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void applySortByCScore(){

        try
        {
            // NOTE: Use the comparator in RoomRate.java
            if (mBestRoomRates != null) {

                // Sorts a copy and swaps it in instead of sorting the shared list in place; the
                // ordering itself comes from RoomRate.getComparator.
                ArrayList<RoomRate> ratesToSort = new ArrayList<>(mBestRoomRates);
                Collections.sort(ratesToSort, RoomRate.getComparator());

                mBestRoomRates = Collections.synchronizedList(ratesToSort);

            }
        }

        catch (Exception e){
            System.out.println("CheckRatesResults applySortByCScore exception = " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private void applySpecialRatesFilter(){

                // Appends the sorted rates after the special ones, which keep their order from the
                // exclusion pass unsorted. The wrapped list is the same object as
                // mSpecialRatesToAdd until the next exclusion pass sets that field to null.
                if(mSpecialRatesToAdd != null && mSpecialRatesToAdd.isEmpty() == false)
                {
                    // Special rates are placed before the matched rates.

                    mSpecialRatesToAdd.addAll(mBestRoomRates);

                    mBestRoomRates = Collections.synchronizedList(mSpecialRatesToAdd);
                }
    }

    private void addToCheckRateResponses(CheckRatesResponse checkRatesResponsePerSupplier){

        try {
            // Goes through the lazy getter so the first response creates the list.
            getReceivedCheckRateResponses().add(checkRatesResponsePerSupplier);
        }
        catch (Exception e){
            System.out.println("HotelSearchResults addToHotelSearchs exception = " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private List<RoomRate> copyRoomRates(ArrayList<RoomRate> rate){
        // The new ArrayList holds the same RoomRate objects, so adding to or removing from the
        // best list leaves the response's own list unchanged.
        ArrayList<RoomRate> rateCopy = new ArrayList<>();

        rateCopy.addAll(rate);

        return rateCopy;

    }

    public HotelProfile getHotelProfile() {
        return mHotelProfile;
    }

    /**
     * Joins the labels of the set filters with " & " in slot order, behind the localized "Filters"
     * label; with cancellation and AARP set it yields the Filters label, ": ", the Cancellation
     * label, " & AARP". AAA and AARP are literal text, the others come from Common.getString.
     * Returns "" when no filter is set.
     */
    public String getRateFiltersForDisplay(){
        Common common = Common.getInstance();
        StringBuilder filtersDisplay = new StringBuilder();
        if (isRateFilterSelected()){

            for (int i = 0; i < mSelectedRatesFilters.length; i++){

                if (mSelectedRatesFilters[i] != null){

                    switch (i){
                        case CheckRatesResults.FilterRatesCancellation:
                            if (filtersDisplay.length()>0){
                                filtersDisplay.append(" & ");
                            }
                            filtersDisplay.append(common.getString("Cancellation"));
                            break;
                        case CheckRatesResults.FilterRatesBedType:
                            if (filtersDisplay.length()>0){
                                filtersDisplay.append(" & ");
                            }
                            filtersDisplay.append(common.getString("BedType"));
                            break;
                        case CheckRatesResults.FilterRatesPaymentType:
                            if (filtersDisplay.length()>0){
                                filtersDisplay.append(" & ");
                            }
                            filtersDisplay.append(common.getString("PaymentType"));
                            break;
                        case CheckRatesResults.FilterRatesAAA:
                            if (filtersDisplay.length()>0){
                                filtersDisplay.append(" & ");
                            }
                            filtersDisplay.append("AAA");
                            break;
                        case CheckRatesResults.FilterRatesAARP:
                            if (filtersDisplay.length()>0){
                                filtersDisplay.append(" & ");
                            }
                            filtersDisplay.append("AARP");
                            break;
                        case CheckRatesResults.FilterRatesMilitaryGov:
                            if (filtersDisplay.length()>0){
                                filtersDisplay.append(" & ");
                            }
                            filtersDisplay.append(common.getString("MilitaryGovernment"));
                            break;
                    }
                }

            }

            if (filtersDisplay.length() > 0) {
                return common.getString("Filters") + ": " + filtersDisplay.toString();
            }
        }
        return "";
    }

    public int getBestRoomRatesSize(){
        if (mBestRoomRates == null){
            return 0;
        }
        return mBestRoomRates.size();
    }
    public List<RoomRate> getBestRoomRates() {return mBestRoomRates;}

    private int getBestRoomRatesIndexForRoomTypeId(String roomTypeId){

        // Returns the index of the last rate with that room type id, compared ignoring case,
        // because the loop does not stop at a match; NO_SELECTION when none matches.
        int indexRoomtypeId = NO_SELECTION;

        try {
            // The loop runs only while the list has fewer than 100 rates, so from 100 rates on
            // this returns -1 and updateBestRoomRates appends every incoming rate. An exception
            // inside returns the last match found before it.
            for (int i = 0, count = mBestRoomRates.size(); i < count && count < 100; i++) {
                if (mBestRoomRates.get(i).getROOMTYPEID().equalsIgnoreCase(roomTypeId)) {
                    indexRoomtypeId = i;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return indexRoomtypeId;
    }

    private List<CheckRatesResponse> getReceivedCheckRateResponses(){
        if (mReceivedCheckRateResponses == null){
            mReceivedCheckRateResponses = new ArrayList<>();
        }
        return mReceivedCheckRateResponses;
    }

    public String getDeepLinkHpid()
    {
        return mDeepLinkHpid;
    }

    public String getDeepLinkUrlStr()
    {
        return mDeepLinkUrlStr;
    }

    public String getLocalFilter(int index){
        return this.mSelectedRatesFilters[index];
    }

    public int getNumberOfRetrievedRatesForTnid(String tnid){
        // Counts rates only when tnid equals hotelCodeForRetreivedRates ignoring case; a null on
        // either side or another hotel gives 0.
        if (tnid != null && this.hotelCodeForRetreivedRates != null && tnid.equalsIgnoreCase(this.hotelCodeForRetreivedRates)){
            if (mBestRoomRates != null) {
                return mBestRoomRates.size();
            }
        }
        return 0;
    }

    public RoomRate getRoomRateAtIndex(int index){
        if (mBestRoomRates != null && index >= 0 && index < mBestRoomRates.size()) {
            return mBestRoomRates.get(index);
        }
        else
            return null;
    }

    public SearchIDsResponse getSearchIDsResponse() {
        return mSearchIDsResponse;
    }

    public int getSelectedRateIndex(){
        return mSelectedRateIndex;
    }

    public RoomRate getSelectedRoomRate(){

        // An index past the end of the current list gives null rather than throwing.
        if (mSelectedRateIndex != NO_SELECTION && mBestRoomRates != null && mSelectedRateIndex < mBestRoomRates.size()) {
            return mBestRoomRates.get(mSelectedRateIndex);
        }
        return null;
    }

    public Boolean handleNewCheckRatesResponse(CheckRatesResponse checkRatesResponsePerSupplier){

        Boolean updatedBestRates = false;

        try {
            // The result is unused; with a null argument this throws before anything is stored,
            // the catch below logs it and false is returned.
            checkRatesResponsePerSupplier.getSupplier();

            // Stored before merging, so a later applyLocalRoomRatesFilters replays it even when
            // the merge changed nothing.
            addToCheckRateResponses(checkRatesResponsePerSupplier);

          updatedBestRates = updateBestRoomRates(checkRatesResponsePerSupplier);
            // The filter, sort and special-rate steps run only when the best list changed, and the
            // selection is cleared because positions may shift.
            if (updatedBestRates){
                mSelectedRateIndex = NO_SELECTION;

                applyExclusionFilters();

                applySortByCScore();

                applySpecialRatesFilter();
            }

        } catch (Exception e) {
            System.out.println("CheckRatesResults handleNewCheckRatesResponse exception = " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return updatedBestRates;
    }

    public boolean hasFilterAAA(){
        String selectedFilter = mSelectedRatesFilters[FilterRatesAAA];
        // Only the value "true", in any case, turns this filter on.
        return (selectedFilter == null) ? false : selectedFilter.equalsIgnoreCase("true");
    }

    public boolean hasFilterAARP(){
        String selectedFilter = mSelectedRatesFilters[FilterRatesAARP];
        return (selectedFilter == null) ? false : selectedFilter.equalsIgnoreCase("true");
    }

    public boolean hasFilterMilitary(){
        String selectedFilter = mSelectedRatesFilters[FilterRatesMilitaryGov];
        return (selectedFilter == null) ? false : selectedFilter.equalsIgnoreCase("true");
    }

    private Boolean haveDifferentAttributes(RoomRate rate1, RoomRate rate2) {

        //Cannot Merge if
        //Room Type description diff
        //Pre-Pay
        //Refundable
        Boolean isDifferent = false;

        // Descriptions are compared only when both are present; a null on either side counts as
        // the same. Checks stop at the first difference, and a null POSTPAY, FREECANCELLATION or
        // ISNONREFUNDABLE on rate1 throws.
        if (rate1.getROOMTYPEDESCRIPTION() != null &&
                rate2.getROOMTYPEDESCRIPTION() != null &&
                rate1.getROOMTYPEDESCRIPTION().equalsIgnoreCase(rate2.getROOMTYPEDESCRIPTION()) == false){
                    isDifferent = true;
        }

        else if(rate1.getPOSTPAY().equals(rate2.getPOSTPAY()) == false){
            isDifferent = true;
        }

        else if(rate1.getFREECANCELLATION().equals(rate2.getFREECANCELLATION()) == false){
            isDifferent = true;
        }

        else if(rate1.getISNONREFUNDABLE().equals(rate2.getISNONREFUNDABLE()) == false){
            isDifferent = true;
        }

        return isDifferent;
    }

    public boolean isFilterActive(int filterIndex){
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to 5.
        return mSelectedRatesFilters != null && mSelectedRatesFilters[filterIndex] != null;
    }

    private boolean isRateFilterSelected(){
        boolean isSelected=false;
        for (int i = 0; i < mSelectedRatesFilters.length; i++){
            if (mSelectedRatesFilters[i]!=null){
                isSelected = true;
            }
        }
        return isSelected;
    }

    public void removeSelectedRoomRate(){

        // getBestRoomRatesSize returns 0 for a null list, so the index check also guards the list.
        if (mSelectedRateIndex != NO_SELECTION && mSelectedRateIndex < getBestRoomRatesSize()){

            // Read before removal, since the index no longer points at this rate afterwards.
            String roomTypeId = mBestRoomRates.get(mSelectedRateIndex).getROOMTYPEID();

            // remove room type from all applicable CheckRatesResponses
            if (mReceivedCheckRateResponses != null) {
                for (int i = 0, count = mReceivedCheckRateResponses.size(); i < count; i++) {
                    // Passes the room type id to every stored response, so the responses replayed
                    // by applyLocalRoomRatesFilters receive it as well as the shown list.
                    mReceivedCheckRateResponses.get(i).setRoomTypeSoldOut(roomTypeId);
                }
            }
            // remove from list
            mBestRoomRates.remove(mSelectedRateIndex);
            // Removal shifts later rates down by one, so the old index no longer names a valid
            // choice.
            mSelectedRateIndex = NO_SELECTION;

            mDoesContainSoldOutRates = true;
        }
    }

    public void resetCheckRatesResults(boolean hotelFactsReset, boolean deeplinksReset)
    {
        // Rates, responses, selection, hotel code, special rates, the sold-out flag and both
        // filter-change flags on Common are cleared on every call; the filter values in
        // mSelectedRatesFilters are kept.
        mBestRoomRates = null;
        mReceivedCheckRateResponses = null;
        mSelectedRateIndex = NO_SELECTION;

        hotelCodeForRetreivedRates = null;

        // Profile and review-ID data go only when asked, e.g.
        // resetCheckRatesResults(KEEP_HOTELFACTS, DELETE_DEEPLINKS) keeps them but clears the deep
        // links.
        if( hotelFactsReset )
        {
            mTrustYouResponse = null;
            mHotelProfile = null;
        }

        if( deeplinksReset )
        {
            mDeepLinkHpid = null;
            mDeepLinkUrlStr = null;
        }

        Common.getInstance().mRateFiltersChangedLocal = false;
        Common.getInstance().mRateFiltersChangedServer = false;
        mSpecialRatesToAdd = null;

        mDoesContainSoldOutRates = false;

    }

    public void setHotelProfile(HotelProfile profileResponse) {
        mHotelProfile = profileResponse;
    }

    public void setDeepLinkHpid(String hpid)
    {
        mDeepLinkHpid = hpid;
    }

    public void setDeepLinkUrl(String url)
    {
        mDeepLinkUrlStr = url;
    }

    public void setLocalFilter(int index, String value){

        // Only records the value and raises the flag; the best list is unchanged until
        // applyLocalRoomRatesFilters runs.
        Common.getInstance().mRateFiltersChangedLocal = true;

        this.mSelectedRatesFilters[index] = value;
    }

    public void setSearchIDsResponse(SearchIDsResponse response) {
        this.mSearchIDsResponse = response;
    }

    public void setSelectedRateIndex(int index){
        mSelectedRateIndex = index;
    }

    private Boolean shouldReplaceExistingRate(RoomRate rate, int existingRateIndex){

        Boolean replace = false;

        RoomRate existingRate = mBestRoomRates.get(existingRateIndex);

        // Rates that differ in description, payment timing or cancellation terms are never
        // replaced, so the caller appends the new rate beside the old one.
        Boolean isRateDifferent = haveDifferentAttributes(existingRate, rate);

                // If no different attributes and CSCORE is available, then compare the CSCORE between new rate and existing rate.
                // If new rate has better CSCORE, then replace the existing rate with new rate.
                // If new rate has lower CSCORE, then do nothing.
                if( !isRateDifferent)
                {
                    // CSCORE decides when both rates have one; e.g. new 8.2 against existing 7.5
                    // replaces, 6.0 against 7.5 does not. Otherwise a lower average rate wins,
                    // e.g. 120 against 140 replaces.
                    if(rate.getCSCORE() != null  &&  existingRate.getCSCORE() != null) {
                        if( rate.getCSCORE().floatValue() > existingRate.getCSCORE().floatValue() )
                        {
                            replace = true;
                        }
                    }
                    else if ( (rate.getAVERAGERATE() != null  &&  existingRate.getAVERAGERATE() != null) &&
                              (rate.getAVERAGERATE().floatValue() < existingRate.getAVERAGERATE().floatValue()) )
                    {
                        replace = true;
                    }
                }

        return replace;

    }

    private Boolean updateBestRoomRates(CheckRatesResponse checkRatesResponsePerSupplier){

        Boolean updatedBestRates = false;

        try {

            // The first response after a reset is copied whole, without checking getSuccess and
            // without merging rates of the same room type within it.
            if( mBestRoomRates == null) {
                updatedBestRates = true;
                mBestRoomRates = Collections.synchronizedList(copyRoomRates(checkRatesResponsePerSupplier.getRates()));
            } else {

                // Later unsuccessful responses add nothing and leave the result false.
                if(checkRatesResponsePerSupplier.getSuccess()) {

                    for (int i = 0, count = checkRatesResponsePerSupplier.getRates().size(); i < count; i++){

                        RoomRate currentRate = checkRatesResponsePerSupplier.getRates().get(i);

                        //Check to see if the new rate in checkRatesResponse has the same room type ID as an existing rate in bestRooms.
                        String roomTypeId = currentRate.getROOMTYPEID();

                        // Get the position of the RoomRate containing roomTypeID
                        // If existingRateIndex != -1, the the given RoomTypeId is in the bestRates.
                        int existingRateIndex = getBestRoomRatesIndexForRoomTypeId(roomTypeId);

                        // Each incoming rate either replaces the matching rate or is appended, so
                        // the result is true whenever a successful response has any rate; a
                        // same-type rate that loses the comparison still ends up in the list next
                        // to the one it matched.
                        if( existingRateIndex != -1 )
                        {
                            //Check if all the other attributes are same.

                            Boolean isMergeRequired = shouldReplaceExistingRate(currentRate, existingRateIndex);

                            if(isMergeRequired)
                            {
                                mBestRoomRates.set(existingRateIndex, checkRatesResponsePerSupplier.getRates().get(i));
                                updatedBestRates = true;
                            }
                            //Add to existing best room rates if merge not required.
                            else
                            {
                                mBestRoomRates.add(currentRate);
                                updatedBestRates = true;
                            }
                        }
                        else {  //bestRoomRates does not contain roomTypeID, so add the room type to bestRoomRates
                            mBestRoomRates.add(currentRate);
                            updatedBestRates = true;
                        }
                    }
                }
            }
        }

        catch (Exception e) {
            // Rates merged before the exception stay in the best list.
            e.printStackTrace();
        }

        return updatedBestRates;
    }

    public String getTYID()
    {
        return mTrustYouResponse == null ? null : mTrustYouResponse.getTYID();
    }

    public void setTrustYouResponse(TrustYouIDResponse response)
    {
        mTrustYouResponse = response;
    }

    public boolean hasRetrievedTYID(String tnid, String tyid)
    {
        // Delegates the match to the stored review-ID response and is false when none has been
        // set.
        boolean hasIt = mTrustYouResponse == null ? false : mTrustYouResponse.hasRetrievedTYID(tnid, tyid);
        if (!hasIt) System.out.println("hasRetrievedTYID ret=false");
        return hasIt;
    }

    public String getPhotoUrl(String tnid, int photoIndex)
    {
        // Gives the large photo URL only when the profile was fetched for the same hotel id,
        // ignoring case, and the index is not negative; otherwise null.
        return tnid != null && photoIndex >= 0 && mHotelProfile != null &&
               tnid.equalsIgnoreCase(mHotelProfile.getRequestHotelId()) ? mHotelProfile.getPhotoUrl(photoIndex, HotelProfile.PhotosKeys.SrcLarge.keyName()) : null;
    }

    public static CheckRatesResults getInstance() {
        return ourInstance;
    }

    private CheckRatesResults() {

    }


}
