/*
 * Shows one selected hotel as a header with name, book-now, favorite, share and phone actions,
 * above a segment area where child fragments for photos, reviews, rooms, details or a search box
 * are swapped in. On each resume the views are bound, and updateUI then checks the selected hotel
 * IDs against the cached results singletons to decide whether the hotel profile is already loaded.
 * If it is not, updateUI first fetches search IDs and then the profile, and the profile callbacks
 * call updateUI again. Segment changes are written to pendingSegmentID and run by a delayed
 * Runnable on a Handler, so the newest request within the delay wins and performSegmentTransaction
 * hides and shows tagged child fragments. currentSegmentID is kept across recreation through the
 * saved Bundle.
 */
package com.pririra.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.data.HotelData;
import com.pririra.data.HotelIdTypeID;
import com.pririra.data.HotelProfile;
import com.pririra.data.LocalNotif;
import com.pririra.data.SearchCriteria;
import com.pririra.data.SearchIDsResponse;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestHotelProfile;
import com.pririra.request.VolleyRequestSearchIDs;
import com.pririra.response.GroupHotel;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.Global;
import com.pririra.singletons.GroupAccountResults;
import com.pririra.singletons.HotelSearchResults;
import com.pririra.singletons.SelectedHotelHandler;
import com.pririra.utils.DatabaseAdapter;

/**
 *
 * Responsible for displaying Room Results which contains Booknow and hotel info like location,photo
 * gallery,reviews,favorites.
 */

public class RoomResultsFragment extends BaseFragment {


    /**
     * Slide animation used for a segment change; slideFromDirection picks it and setupAnimation
     * applies it to the transaction.
     */
    private enum SlideDirection {
        fromRight, fromLeft, fromBottom, fromTop
    }

    private ImageButton addFavButton;
    private Button bookNowButton;
    private Button bookNowBottomButton;
    private Button photosButton;
    private Button reviewsButton;
    private Button roomsButton;
    private Button detailsButton;
    private ImageButton shareButton;
    private TextView hotelNameText;
    private TextView showOnMap;

    /**
     * currentSegmentID is the segment last committed by a transaction (it is set in
     * setupAnimation) or the one restored from the saved bundle; pendingSegmentID is the segment
     * waiting for the delayed runnable, and it is reset to none as soon as a transaction starts.
     */
    private SegmentName currentSegmentID;
    private SegmentName pendingSegmentID;
    /**
     * The handler and its single runnable are created in onActivityCreated; until then
     * showFragmentInSegment only logs and shows nothing.
     */
    private Handler mShowSegmentHandler;
    private Runnable mShowSegmentRunnable;

    /**
     * These flags keep at most one search-ID request and one hotel-profile request in flight; each
     * flag is cleared in its own request's callbacks, and the search-ID flag is also cleared in
     * onPause.
     */
    private boolean mIsSearchIdReqInProgress = false;
    private boolean mHotelProfileRequestInProgress = false;

    /**
     * Declaration order matters: the ordinals (photos 0, reviews 1, rooms 2, details 3, searchBox
     * 4, none 5) decide the slide direction, and each constant's name is also the tag of that
     * segment's child fragment.
     */
    private enum SegmentName {photos, reviews, rooms, details, searchBox, none}

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            mFragmentName = FragmentID.RoomResults.name();
            // onCreateView restores from the same key as well; restoring here means
            // currentSegmentID is known before any view exists.
            if (savedInstanceState != null) {
                String SegmentNameStr = savedInstanceState.getString("SelectedSegmentID");
                if (SegmentNameStr != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a SegmentName
                    // constant; the catch below passes it to crashErrorHandling.
                    setCurrentSegmentID(SegmentName.valueOf(SegmentNameStr));
                    System.out.println("RoomResults savedInstanceState");
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResultsFragment onCreate", 0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            // Only inflation happens here; lookups, texts, fonts and listeners are done by
            // setupView, which onResume runs.
            mView = inflater.inflate(R.layout.hproomresults, container, false);
            if (savedInstanceState != null) {
                String SegmentNameStr = savedInstanceState.getString("SelectedSegmentID");
                if (SegmentNameStr != null) {

                    setCurrentSegmentID(SegmentName.valueOf(SegmentNameStr));
                    System.out.println("RoomResults setting segmentID " + currentSegmentID + " from savedInstanceState");

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResultsFragment onCreateView", 0);
        }
        return mView;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // glob is fetched before setupView because almost every helper below reads it for
            // locale, fonts, strings or the tablet check.
            if (glob == null)
                glob = Common.getInstance();
            // setupView has to run first: updateUI reads the bound views and relies on the segment
            // IDs that setupView defaults to none.
            setupView();
            updateUI();


        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResults onResume", 0);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {

            // Stops a queued segment switch from running while paused; pendingSegmentID keeps its
            // value, so the next showSelectedSegment call posts it again.
            if (mShowSegmentHandler != null && mShowSegmentRunnable != null)
                mShowSegmentHandler.removeCallbacks(mShowSegmentRunnable);

            SearchCriteria.getInstance().saveSearchCriteriaIntoDefaults(getActivity());
            // Only requests tagged "GetSearchIDs" are cancelled; profile requests are tagged with
            // the hotel ID and keep running. A cancelled Volley request delivers no callback, so
            // the flag is cleared here, otherwise sendRequestSearchIDs would return early on every
            // later call.
            VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll("GetSearchIDs");
            mIsSearchIdReqInProgress = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {

        // The same queued switch is removed again on stop, so nothing runs while the fragment is
        // not started.
        if (mShowSegmentRunnable != null && mShowSegmentHandler != null)
            mShowSegmentHandler.removeCallbacks(mShowSegmentRunnable);

        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result for request code 2 is handled the same way as a hotel profile that
        // could not be loaded.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 2) {
            try {
                handleHotelProfileNotRetrieved();
            } catch (Exception ex) {
                ex.printStackTrace();
                crashErrorHandling(ex, "RoomResults onActivityResult", 1);
            }
        }
    }

    /**
     * The runnable is created once and reused; because every post uses the same object, a single
     * removeCallbacks call drops all queued copies.
     */
    private void initShowSegmentRunnable() {
        if (mShowSegmentHandler == null)
            mShowSegmentHandler = new Handler();

        if (mShowSegmentRunnable == null) {
            mShowSegmentRunnable = new Runnable() {
                @Override
                public void run() {
                    // pendingSegmentID is read when the runnable runs, not when it was posted, so
                    // the newest request is the one shown; the run is skipped while the fragment
                    // is hidden or detached.
                    if (isVisible() && getActivity() != null)
                        performSegmentTransaction(pendingSegmentID);
                }
            };
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        try {
            super.onActivityCreated(savedInstanceState);

            initShowSegmentRunnable();

            // After recreation a segment that is still pending is shown 300 ms later.
            if(pendingSegmentID != null && pendingSegmentID != SegmentName.none)
                mShowSegmentHandler.postDelayed(mShowSegmentRunnable, 300);  // Restore pending segment

        } catch (Exception ex) {
            crashErrorHandling(ex, "RoomResults onActivityCreated", 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Text sizes are applied again because the tablet rules depend on the orientation, which
        // has just changed.
        adjustLayoutForLocale();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        try {
            // Child segment fragments are removed before saving, so none are restored with the
            // state; after recreation the saved currentSegmentID is what showSelectedSegment uses
            // to rebuild the segment.
            removeChildFragments();

            // A fixed key and value pair is always written, so the bundle never reaches
            // super.onSaveInstanceState empty.
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");


            outState.putString("SelectedSegmentID", currentSegmentID.name());
            super.onSaveInstanceState(outState);
            // Queued switches are dropped so that no segment transaction starts after the state
            // has been saved.
            if (mShowSegmentHandler != null && mShowSegmentRunnable != null)
                mShowSegmentHandler.removeCallbacks(mShowSegmentRunnable);
            System.out.println("************ RoomResultsFragment onSaveInstanceState");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void AddHotelToFavorites() {

        try {
            // Adding is skipped entirely when this screen was opened from the favorites list.
            if (Global.getFromFragmentName().equalsIgnoreCase(FragmentID.Favorites.name()))
                return;

            HotelData hotel = SelectedHotelHandler.getInstance().getSelectedHotel();
            if (hotel != null && getActivity() != null) {
                String tnid = SelectedHotelHandler.getInstance().getSelectedTnid();
                // The duplicate check looks at the hotel code, tnid and HP id together; an
                // existing entry only shows a toast and nothing is written.
                if (alreadyExistsInFavDb(hotel.getHotelCode(), tnid, hotel.getHpid()))
                    displayToast(getString("AlreadyAddedToFavorites"), Toast.LENGTH_LONG, TOAST_TOP);
                else {

                    // Only fields that are still null on the selected hotel are filled, using the
                    // profile value or an empty string when the profile has none; the tnid comes
                    // from the current selection, not from the profile.
                    HotelProfile profile = CheckRatesResults.getInstance().getHotelProfile();
                    if (profile != null) {
                        // Fill missing selected hotel fields from the hotel profile
                        if (hotel.getTnid() == null) {
                            if (tnid != null)
                                hotel.setTnid(tnid);
                            else
                                hotel.setTnid("");

                        }
                        if (hotel.getAddress1() == null) {
                            if (profile.getAddress1() != null)
                                hotel.setAddress1(profile.getAddress1());
                            else
                                hotel.setAddress1("");
                        }

                        if (hotel.getHotelName() == null) {
                            if (profile.getHotelName() != null)
                                hotel.setHotelName(profile.getHotelName());
                            else
                                hotel.setHotelName("");
                        }

                        if (hotel.getCity() == null) {
                            if (profile.getCity() != null)
                                hotel.setCity(profile.getCity());
                            else
                                hotel.setCity("");
                        }
                    }
                    // The stored hotel code becomes the HP id when there is one, otherwise the
                    // tnid; for example HP id "456" with tnid "123" stores "456". When both are
                    // null the existing code is kept.
                    if (hotel.getHpid() != null)
                        hotel.setHotelCode(hotel.getHpid());
                    else if (hotel.getTnid() != null)
                        hotel.setHotelCode(hotel.getTnid());

                    // The currency is taken from the hotel search results, not from the hotel
                    // itself.
                    hotel.setCurrency(HotelSearchResults.getInstance().getHotelCurrency());

                    // The success toast appears only when addtoFavDB returns true.
                    if (FavoritesFragment.Companion.addtoFavDB(hotel))
                        displayToast(getString("AddedToFav"), Toast.LENGTH_LONG, TOAST_BOTTOM);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResults AddHotelToFavorites", 1);
        }
    }

    private boolean alreadyExistsInFavDb(String hotelCode, String tnid, String hpId) {
        boolean ret = false;
        // The adapter is closed after the query even when open or the lookup throws; any failure
        // leaves the result false, which means not yet a favorite.
        DatabaseAdapter mDB = glob.myApp.getDatabaseAdapter();

        try {
            mDB.open();
            ret = mDB.doesFavExist(hotelCode, tnid, hpId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mDB.close();
        return ret;
    }

    private void adjustLayoutForLocale() {
        try {

            String currentLanguage = glob.getLocaleForLanguage();

            // This is a substring match on the locale string, so any locale string containing
            // "tr_" or "cs_" gets the smaller three-line book-now button with no padding.
            if (currentLanguage.contains("tr_") || currentLanguage.contains("cs_")) {
                bookNowButton.setTextSize(13);
                bookNowButton.setMaxLines(3);
                bookNowButton.setPadding(0, 0, 0, 0);
            } else if (glob.isLanguage("el")) {
                int fontsize = (int) getResources().getDimension(R.dimen.spxxsmall);
                photosButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                reviewsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                roomsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                detailsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
            }

            // On tablets in portrait orientation this extra shrinking comes on top of the rules
            // above, so one locale can get both the book-now change and a smaller segment font.
            if (glob.isTablet(getActivity()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                if (glob.isLanguage("no") || glob.isLanguage("da")) {
                    int fontsize = (int) getResources().getDimension(R.dimen.spxxsmall);
                    photosButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                    reviewsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                    roomsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                    detailsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                } else if (glob.isLanguage("cs")) {
                    int fontsize = (int) getResources().getDimension(R.dimen.spxxxsmall);
                    photosButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                    reviewsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                    roomsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                    detailsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new child fragment for a segment; none, and any value not listed, returns null,
     * which performSegmentTransaction never reaches because it rejects none first.
     */
    private Fragment createFragment(SegmentName segmentName) {
        BaseFragment frag = null;

        switch (segmentName) {
            case searchBox:
                frag = new SearchBoxFragment();
                break;
            case photos:
                frag = new BigPhotoFragment();
                break;
            case reviews:
                frag = new TrustYouFragment();
                break;
            case rooms:
                frag = new RoomRatesFragment();
                break;
            case details:
                frag = new HotelProfileFragment();
                break;
            default:
                System.out.println("createFragment segmentID " + segmentName + " not handled");
                break;
        }

        return frag;

    }

    /**
     * Called on every resume; the lookups run against the same mView, so the fields point at the
     * same views again.
     */
    private void findAllViewsById() {

        try {
            bookNowButton = (Button) mView.findViewById(R.id.BookNowButton);
            addFavButton = (ImageButton) mView.findViewById(R.id.AddFavButton);
            shareButton = (ImageButton) mView.findViewById(R.id.ShareButton);
            hotelNameText = (TextView) mView.findViewById(R.id.hotelNameText);

            photosButton = (Button) mView.findViewById(R.id.PhotosButton);
            reviewsButton = (Button) mView.findViewById(R.id.ReviewsButton);
            roomsButton = (Button) mView.findViewById(R.id.RoomsButton);
            detailsButton = (Button) mView.findViewById(R.id.DetailsButton);
            showOnMap = (TextView) mView.findViewById(R.id.ShowOnMap);
            bookNowBottomButton = (Button) mView.findViewById(R.id.BookNowBottomButton);
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResults findAllViewsById", 1);
        }
    }

    private void handleHotelProfileNotRetrieved() {

        try {

            // Selections are reset before the type check; a deep-link hotel then opens the web
            // view with the stored deep-link URL, and other hotels only notify observers on
            // tablets.
            SelectedHotelHandler.getInstance().resetSelectedHotels();

            if (SelectedHotelHandler.getInstance().getSelectedHotelType() == SelectedHotelHandler.SelectedHotelTypeDeepLink) {
                glob.webViewUrlStr = CheckRatesResults.getInstance().getDeepLinkUrlStr();
                mCallbacks.switchFragment(FragmentID.WebView.name());
            } else {
                // Notify tablet observers
                if (mCallbacks != null && isTablet())
                    mCallbacks.notifyObservers(LocalNotif.SelectedHotelChanged);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResults handleHotelProfileNotRetrieved ", 1);
        }
    }

    private void handleBookNowButton() {

        try {
            String tnid = SelectedHotelHandler.getInstance().getSelectedTnid();

            // Exactly one retrieved rate for the selected tnid books directly with rate index 0;
            // zero rates or several rates (for example three) show a toast and switch to the rooms
            // segment so the user can choose.
            if (isValidCheckRatesResults() && CheckRatesResults.getInstance().getNumberOfRetrievedRatesForTnid(tnid) == 1) {
                CheckRatesResults.getInstance().setSelectedRateIndex(0);
                mCallbacks.switchFragment(FragmentID.CheckOut.name());
            } else {
                displayToast(getString("PleaseSelectRoom"));
                // Only the rooms button is left selected, so showSelectedSegment resolves to
                // rooms, or keeps the search box if that is the current segment.
                resetAllSegmentButtons();
                roomsButton.setSelected(true);
                showSelectedSegment();
            }
        } catch (Exception ex) {

            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResultsFragment bookNowClick ", 0);
        }
    }

    private void initLocalizedStrings() {
        try {
            bookNowButton.setText(getString("BookNow"));
            photosButton.setText(getString("Photos"));
            reviewsButton.setText(getString("Reviews"));
            roomsButton.setText(getString("Rooms"));
            detailsButton.setText(getString("Details"));
            showOnMap.setText(getString("DragToShowMap"));

            bookNowBottomButton.setText(getString("BookNow"));

            // The length of the "Details" string sets the line count of the other three buttons; a
            // translation of 20 characters gives photos, reviews and rooms two lines each, while
            // details keeps its layout value.
            if(getString("Details").length() > 18){
                photosButton.setLines(2);
                reviewsButton.setLines(2);
                roomsButton.setLines(2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResults InitLocalizedStrings", 1);
        }
    }
    /**
     * True when at least one rate has been retrieved for the selected tnid.
     */
    private Boolean isValidCheckRatesResults() {
        int retrievedRatesForTnId;

        String tnid = SelectedHotelHandler.getInstance().getSelectedTnid();
        retrievedRatesForTnId = CheckRatesResults.getInstance().getNumberOfRetrievedRatesForTnid(tnid);

        if (retrievedRatesForTnId > 0)
            return true;
        else
            return false;
    }

    private void performSegmentTransaction(SegmentName segmentName) {
        try {

            // The call is ignored when nothing is requested, or when an earlier run of the
            // runnable has already used up the pending request; this is how repeated posts shrink
            // to a single transaction.
            if (segmentName == SegmentName.none || pendingSegmentID== SegmentName.none) {
                debugLog("performSegmentTransaction ignore");
                return;
            }
            // Cleared before any other work, so runs still queued behind this one see none and
            // return.
            pendingSegmentID = SegmentName.none;
            FragmentManager fragmentManager = getChildFragmentManager();
            // The tag is the enum name, the same tag that removeChildFragments and
            // retrieveVisibleFragment look up.
            String fragmentTag = "" + segmentName.name();
            Fragment fragToHide = retrieveVisibleFragment();

            Fragment fragToShow = fragmentManager.findFragmentByTag(fragmentTag);

            // Choosing the segment that is already visible only refreshes it: there is no
            // animation and currentSegmentID does not change.
            if (fragToHide != null && fragToHide == fragToShow) {  // just Update UI for selected segment
                ((BaseFragment) fragToHide).updateUI();
                return;
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // setupAnimation also records segmentName as currentSegmentID, so the recorded segment
            // changes only when a real switch is committed.
            setupAnimation(segmentName, fragmentTransaction);

            if (fragToHide != null)
                fragmentTransaction.hide(fragToHide);

            // Fragments that were switched away from were only hidden, so they are shown again and
            // refreshed after a delay; a segment with no fragment yet gets a new one added under
            // its tag.
            if (fragToShow != null) {
                fragmentTransaction.show(fragToShow);
                updateUIAfterDelay(fragToShow);
            } else
                fragmentTransaction.add(R.id.SegmentView, createFragment(segmentName), fragmentTag);

            // commitAllowingStateLoss does not throw when the state has already been saved; losing
            // the transaction affects only child fragments, which onSaveInstanceState removes
            // anyway.
            fragmentTransaction.commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "RoomResults performSegmentTransaction", 1);
        }

    }

    /**
     * Every tagged segment fragment is removed in one transaction; nothing happens when the
     * fragment is detached.
     */
    public void removeChildFragments() {
        try {
            if (getActivity() == null)
                return;

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            for (SegmentName sid : SegmentName.values()) {
                String fragTag = "" + sid.name();
                Fragment f = fragmentManager.findFragmentByTag(fragTag);
                if (f != null) {
                    System.out.println("*********** Removing Child Fragment "+ fragTag);
                    fragmentTransaction.remove(f);
                }

            }

            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendRequestHotelProfileFromSearchIds(SearchIDsResponse searchIds) {
        // The first non-empty ID wins in the order written; for example, an empty EANID with HPID
        // "77" requests the profile for "77" as PririRaGroups, and when every ID is empty nothing
        // is sent.
        if (searchIds == null)
            return;

        // EANID is checked first
        if (searchIds.getEANID() != null && !searchIds.getEANID().isEmpty())
            SendRequestHotelProfile(searchIds.getEANID(), HotelIdTypeID.EANHotelsDotCom);
        else if (searchIds.getHPID() != null && !searchIds.getHPID().isEmpty())
            SendRequestHotelProfile(searchIds.getHPID(), HotelIdTypeID.PririRaGroups);
        else if (searchIds.getTPID() != null && !searchIds.getTPID().isEmpty())
            SendRequestHotelProfile(searchIds.getTPID(), HotelIdTypeID.TravelportGalileoApollo);
        else if (searchIds.getGRID() != null && !searchIds.getGRID().isEmpty())
            SendRequestHotelProfile(searchIds.getGRID(), HotelIdTypeID.GetARoom);
        else if (searchIds.getPNID() != null && !searchIds.getPNID().isEmpty())
            SendRequestHotelProfile(searchIds.getPNID(), HotelIdTypeID.Priceline);
        else
            System.out.println("sendHotelProfileRequest No search ID??");
    }

    /**
     * All four buttons are cleared so that, after a click selects its own button, exactly one is
     * selected for showSelectedSegment to read.
     */
    private void resetAllSegmentButtons() {
        try {
            photosButton.setSelected(false);
            reviewsButton.setSelected(false);
            roomsButton.setSelected(false);
            detailsButton.setSelected(false);
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResults resetAllSegmentButtons", 1);

        }
    }

    /**
     * All segment tags are scanned; if more than one fragment were visible, the one latest in enum
     * order would be returned, and null is returned when none is visible.
     */
    private Fragment retrieveVisibleFragment() {
        Fragment visibleFrag = null;
        String visibleTag = "";
        FragmentManager fragmentManager = getChildFragmentManager();
        for (SegmentName sid : SegmentName.values()) {
            String fragTag = "" + sid.name();
            Fragment f = fragmentManager.findFragmentByTag(fragTag);
            if (f != null && f.isVisible()) {
                visibleTag = "" + sid.name();
                visibleFrag = f;

            }
        }

        return visibleFrag;
    }

    /**
     * Resolution order for the HP id: the requested ID itself if it is PririRaGroups, then
     * the HPID from cached search IDs when they match this request, then the selected hotel's HP
     * id. May return null.
     */
    private String getHpidForHotelProfile(String hotelid, HotelIdTypeID hotelIdType) {

        // Example: a request with EAN ID "123" whose cached search IDs match it and carry HPID
        // "456" resolves to "456".
        String Hpid = null;
        if (hotelIdType == HotelIdTypeID.PririRaGroups)
            Hpid = hotelid;

        if (Hpid == null || Hpid.isEmpty()) {
            SearchIDsResponse searchIds = CheckRatesResults.getInstance().getSearchIDsResponse();
            if (searchIds != null && searchIds.getHPID() != null) {
                // The cached search IDs count only when they were fetched for this same ID and
                // type.
                if (searchIds.matches(hotelid, hotelIdType))
                    Hpid = searchIds.getHPID();
            }
        }

        if (Hpid == null || Hpid.isEmpty())
            Hpid = SelectedHotelHandler.getInstance().getSelectedHpId();

        return Hpid;
    }

    private void SendRequestHotelProfile(final String hotelid, final HotelIdTypeID hotelIdType) {
        try {
            // A call made while another profile request is pending is dropped, not queued.
            if (mHotelProfileRequestInProgress)
                return;

            // The URL carries the hotel ID, its type in server format, the current locale and the
            // app version.
            String createUrl = "https://www.travel-site.example/Common/Services/Mobile/Individual.cfc?method=GetHotelProfile&" +
                "HotelID=" + hotelid + "&" + "HotelIDTypeID=" + hotelIdType.serverFormat() +
                "&" + "Locale=" + glob.getLocaleForLanguage() + "&sc=androidApp&wv=" +
                Common.getInstance().appVersion;

            // The flag is set before the request is queued, and both listeners below clear it.
            mHotelProfileRequestInProgress = true;
            final String url = createUrl;

            System.out.println("SendRequestHotelProfile " + url);
            VolleyRequestHotelProfile updateRequest = new VolleyRequestHotelProfile(url, HotelProfile.class, null, new Response.Listener<HotelProfile>() {

                @Override
                public void onResponse(HotelProfile response) {

                    try {
                        mHotelProfileRequestInProgress = false;

                        if (response != null && response.wasSuccessful()) {
                            // The ID and type recorded here are what alreadyRetrievedHotelProfile
                            // later compares with the current selection.
                            response.setRequestHotelId(hotelid, hotelIdType);

                            if (response.getHpid() == null) {
                                String hpid = getHpidForHotelProfile(hotelid, hotelIdType);
                                if (hpid != null && !hpid.isEmpty()) {
                                    // A non-numeric HP id makes parseInt throw
                                    // NumberFormatException; the catch below then skips storing
                                    // the profile, notifying observers and calling updateUI.
                                    response.setHpid(Integer.parseInt(hpid));

                                } else
                                    System.out.println("no Hpid available?");

                            }

                            CheckRatesResults.getInstance().setHotelProfile(response);

                            // For deep links the search results are reset and a selected hotel is
                            // built from the profile, with the deep-link type and index -1; it is
                            // then filled in from the group account hotel.
                            if (Global.isDeepLink()) {
                                // Reset hotel search results
                                HotelSearchResults.getInstance().resetHotelSearchResults();
                                HotelData hotelData = new HotelData(response);
                                SelectedHotelHandler.getInstance().setSelectedHotel(hotelData, SelectedHotelHandler.SelectedHotelTypeDeepLink, -1);

                                populateDeepLinkHotelData(GroupAccountResults.getInstance().getGroupHotel());

                            } else {
                                if (getActivity() != null && isAdded()) {
                                    showOnMap.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                }
                            }
                            // Observers are told to show the room results on both the deep-link
                            // and the normal path.
                            mCallbacks.notifyObservers(LocalNotif.ShowRoomResults);

                        } else {
                            String soryNotAvailable = getString("NotAvailable");
                            displayToast(soryNotAvailable);
                            handleHotelProfileNotRetrieved();
                        }

                        // updateUI runs after both success and failure; after a stored profile it
                        // usually finds the profile loaded and shows the selected segment.
                        updateUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mHotelProfileRequestInProgress = false;

                    if (error != null) {
                        System.out.println("onErrorResponse SendReqHotelProfile Error:  for url=" + url + " error=" + error.getMessage());
                        // The toast appears only while the fragment is visible, but
                        // handleHotelProfileNotRetrieved runs for every error.
                        if (isVisible() && getActivity() != null) {

                            String soryNotAvailable = getString("NotAvailable");
                            displayToast(soryNotAvailable);
                        }
                    }

                    handleHotelProfileNotRetrieved();


                }
            });

            // Tagging with the hotel ID keeps this request out of the "GetSearchIDs" cancellation
            // in onPause.
            updateRequest.setTag(hotelid);
            VolleyHandler.getInstance(getActivity().getApplicationContext()).addToRequestQueue(updateRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResults SendRequestHotelProfile ", 1);
        }
    }

    private void sendRequestSearchIDs(final String hotelID, final HotelIdTypeID hotelidType) {
        try {
            if (mIsSearchIdReqInProgress)
                return;
            mIsSearchIdReqInProgress = true;
            // The cache is cleared first, so alreadyRetrievedSearchIds reports false until this
            // response arrives.
            CheckRatesResults.getInstance().setSearchIDsResponse(null);
            String param = null;

            // Only HP and EAN IDs can be looked up; for example HP id "456" adds "&hpid=456". Any
            // other type is logged and nothing is sent.
            if (hotelidType == HotelIdTypeID.PririRaGroups)
                param = "&hpid=" + hotelID;
            else if (hotelidType == HotelIdTypeID.EANHotelsDotCom)
                param = "&eanid=" + hotelID;
            else {
                System.out.println("RoomResults sendReqSearchIds hotelIdType " + hotelidType.name() + " not handled");
                return;
            }

            String url = "https://www.travel-site.example/common/cfcs/services/search.cfc?method=getSearchId" + param;

            VolleyRequestSearchIDs getIDsReq = new VolleyRequestSearchIDs(url,
                SearchIDsResponse.class, new Response.Listener<SearchIDsResponse>() {
                @Override
                public void onResponse(SearchIDsResponse response) {
                    if (response != null) {
                        // The requested ID and type are saved with the response, so matches() can
                        // later tell whether the cache belongs to the current hotel.
                        response.setRequestHotelId(hotelID, hotelidType.serverFormat());
                        CheckRatesResults.getInstance().setSearchIDsResponse(response);
                        sendRequestHotelProfileFromSearchIds(response);
                    } else {
                        // A null response falls back to requesting the profile directly with the
                        // original ID and type.
                        SendRequestHotelProfile(hotelID, hotelidType);

                    }

                    mIsSearchIdReqInProgress = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    System.out.println("RoomResults onErrorResponse sendRequestSearchIDs Error:  for url=" + url + error.getMessage());
                    String msg = glob.getString("ConnectionFailed") + " - " + glob.getString("PleaseTryLater");
                    displayToast(msg);
                    // On error the deep-link HP id is cleared, and when a deep-link URL exists the
                    // web view opens it with "&sc=androidApp" added.
                    CheckRatesResults.getInstance().setDeepLinkHpid(null);
                    mIsSearchIdReqInProgress = false;

                    if (CheckRatesResults.getInstance().getDeepLinkUrlStr() != null) {
                        glob.webViewUrlStr = CheckRatesResults.getInstance().getDeepLinkUrlStr() + "&sc=androidApp";
                        showWebView();
                    }
                }
            });

            getIDsReq.setTag("GetSearchIDs");
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(getIDsReq);
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResults sendRequestSearchIDs ", 0);
        }
    }

    /**
     * Returns true only if a name or a latitude was copied; longitude is copied only together with
     * latitude, while address, city, state and zip are always overwritten, with null if the group
     * hotel has none.
     */
    private boolean populateDeepLinkHotelData(GroupHotel groupHotel) {
        boolean ret = false;
        try {

            // Both objects are needed; on the deep-link path the selected hotel is set just before
            // this call.
            if (groupHotel == null || SelectedHotelHandler.getInstance().getSelectedHotel() == null) {
                System.out.println("popDeepLinkGroup hotelData=null or don't have HotelFacts yet");
                return false;
            }


            if (groupHotel.getHotelName() != null) {
                ret = true;
                SelectedHotelHandler.getInstance().getSelectedHotel().setHotelName(groupHotel.getHotelName());
            }

            if (groupHotel.getLatitude() != null) {
                ret = true;
                SelectedHotelHandler.getInstance().getSelectedHotel().setLatitude(groupHotel.getLatitude());
                SelectedHotelHandler.getInstance().getSelectedHotel().setLongitude(groupHotel.getLongitude());
            }


            SelectedHotelHandler.getInstance().getSelectedHotel().setAddress1(groupHotel.getAddress());
            SelectedHotelHandler.getInstance().getSelectedHotel().setCity(groupHotel.getCity());
            SelectedHotelHandler.getInstance().getSelectedHotel().setState(groupHotel.getState());
            SelectedHotelHandler.getInstance().getSelectedHotel().setZipCode(groupHotel.getZip());


        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return ret;

    }

    private void setCurrentSegmentID(SegmentName segmentID) {

        currentSegmentID = segmentID;
    }

    private void setupListeners() {

        try {


            // Both book-now buttons lead to the same handler, so a single rate or the rooms
            // segment is chosen in the same way.
            bookNowBottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBookNowButton();
                }
            });


            bookNowButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleBookNowButton();
                }
            });


            addFavButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AddHotelToFavorites();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    System.out.println("share");
                    shareSelectedHotel();
                }
            });

            photosButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Each segment button clears the others, selects itself, and lets
                    // showSelectedSegment turn that selection into a delayed switch.
                    resetAllSegmentButtons();
                    photosButton.setSelected(true);
                    showSelectedSegment();
                }
            });

            reviewsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    resetAllSegmentButtons();
                    reviewsButton.setSelected(true);
                    showSelectedSegment();
                }
            });

            roomsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    resetAllSegmentButtons();
                    roomsButton.setSelected(true);
                    showSelectedSegment();
                }
            });

            detailsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    resetAllSegmentButtons();
                    detailsButton.setSelected(true);
                    showSelectedSegment();
                }
            });


            // The phone button is looked up here rather than in findAllViewsById; its tel: URI is
            // built from the configured primary number, trimmed, and passed on to the permission
            // check.
            ImageButton PhoneButton = (ImageButton) mView.findViewById(R.id.PhoneButton);
            PhoneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String phoneUri =  "tel:" + glob.getConfig().getPrimaryCallNumber().toString().trim();

                        checkPermissionAndMakePhoneCall(phoneUri);

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResults SetupListeners", 1);
        }

    }

    private void setupAnimation(SegmentName segmentName, FragmentTransaction fragmentTransaction) {

        // The direction is computed from the previous segment before setCurrentSegmentID replaces
        // it.
        SlideDirection slideDirection = slideFromDirection(currentSegmentID, segmentName);

        setCurrentSegmentID(segmentName);

        if (slideDirection == SlideDirection.fromRight)
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        else if (slideDirection == SlideDirection.fromLeft)
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        else if (slideDirection == SlideDirection.fromTop)
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        else if (slideDirection == SlideDirection.fromBottom)
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
    }

    private void setupFonts() {


        Typeface semibold = glob.getFontSemibold();
        Typeface bold = glob.getFontBold();

        bookNowButton.setTypeface(semibold);

        photosButton.setTypeface(bold);
        reviewsButton.setTypeface(bold);
        roomsButton.setTypeface(bold);
        detailsButton.setTypeface(bold);

        hotelNameText.setTypeface(semibold);
        showOnMap.setTypeface(semibold);
    }

    private void setupView() {
        try {

            findAllViewsById();

            initLocalizedStrings();

            // Tablets never show the bottom book-now button.
            if (glob.isTablet(getActivity()))
                bookNowBottomButton.setVisibility(View.GONE);
            setupFonts();
            setupListeners();

            // Defaults of none keep the comparisons and ordinal checks in the segment code away
            // from null.
            if (currentSegmentID == null)
                setCurrentSegmentID(SegmentName.none);

            if (pendingSegmentID == null)
                pendingSegmentID= SegmentName.none;

        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RR setupView", 0);
        }
    }


    private void showFragmentInSegment(SegmentName segmentID) {

        try {
            System.out.println("RoomResults showFragmentinSegment " + segmentID);
            // Each call overwrites the pending segment; tapping photos and then reviews within 500
            // ms shows only reviews, because the first run uses up reviews and the second run
            // finds none.
            pendingSegmentID= segmentID;

            if (mShowSegmentHandler != null) {
                // On phones the bottom book-now button is hidden once the rooms segment is
                // requested.
                if (!glob.isTablet(getActivity()) && segmentID == SegmentName.rooms)
                    bookNowBottomButton.setVisibility(View.GONE);

                // The runnable is posted even if it is already queued; the extra runs are ignored
                // through the none check in performSegmentTransaction.
                mShowSegmentHandler.postDelayed(mShowSegmentRunnable, 500);
            } else
                System.out.println("******  RoomResults handler is null");
        } catch (Exception e) {

            crashErrorHandling(e, "RoomResults showFragmentInSegment", 0);

        }

    }

    private void showSelectedSegment() {

        try {
            // Resolution order: a selected button comes first; with no button selected, the
            // current segment is reused and its button selected again; with no current segment,
            // photos is the default.
            SegmentName segmentID = SegmentName.none;

            if (photosButton.isSelected())
                segmentID= SegmentName.photos;
            else if (reviewsButton.isSelected())
                segmentID= SegmentName.reviews;
            else if (roomsButton.isSelected()) {
                // Rooms selected while the search box is current keeps the search box, because the
                // search box shares the rooms button.
                if (currentSegmentID == SegmentName.searchBox) {
                    segmentID= SegmentName.searchBox;
                } else
                    segmentID= SegmentName.rooms;
            } else if (detailsButton.isSelected())
                segmentID= SegmentName.details;
            else if (currentSegmentID != SegmentName.none) {
                segmentID= currentSegmentID;

                // Both rooms and searchBox map to the rooms button.
                switch (segmentID) {
                    case photos:
                        photosButton.setSelected(true);
                        break;
                    case reviews:
                        reviewsButton.setSelected(true);
                        break;
                    case details:
                        detailsButton.setSelected(true);
                        break;
                    case rooms:
                    case searchBox:
                        roomsButton.setSelected(true);
                        break;
                }

            } else {
                photosButton.setSelected(true);
                segmentID= SegmentName.photos;
            }

            showFragmentInSegment(segmentID);
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResults showSelectedSegment", 1);
        }
    }

    private void shareSelectedHotel() {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        HotelData hotel = SelectedHotelHandler.getInstance().getSelectedHotel();
        String content;
        if (hotel != null) {
            String detailsLink = hotel.getHotelDetailsLink();
            String hotelName = hotel.getHotelName();

            // Nothing is shared unless both the details link and the hotel name exist.
            if (detailsLink != null && hotelName != null) {
                content = "Click link for " + hotelName + " : https://www.travel-site.example" + detailsLink;

                // Example: a link "/hotel/123" gets "?sc=androidApp&isMobile&wv=" plus the app
                // version, while text that already contains "?" gets the same parameters after
                // "&".
                if (content.contains("?"))
                    content += "&sc=androidApp&isMobile&wv=" + Common.getInstance().appVersion;
                else
                    content += "?sc=androidApp&isMobile&wv=" + Common.getInstance().appVersion;

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, hotelName);
                sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                startActivity(Intent.createChooser(sendIntent, "Share Via"));

            }
        }
    }

    private void showWebView() {

        // The method does nothing unless the fragment is attached, because both branches need the
        // activity.
        if (getActivity() == null || !isAdded()) {
            System.out.println("unexpected State Rates RoomResults showWebView");
            return;
        }
        // Both cached result sets are cleared before leaving, so the next hotel starts without old
        // rates or search results.
        CheckRatesResults.getInstance().resetCheckRatesResults(true, true);
        HotelSearchResults.getInstance().resetHotelSearchResults();

        if (glob.isTablet(getActivity()))
            showWebViewDialog();
        else
            mCallbacks.switchFragment(FragmentID.WebView.name());


    }

    private SlideDirection slideFromDirection(SegmentName oldSegmentID, SegmentName newSegmentID) {

        // Examples with the ordinals: details to reviews (1 < 3) slides from the left, photos to
        // rooms slides from the right, and the first switch from none (5) to photos (0) slides
        // from the left. Leaving the search box slides from the bottom, and entering it slides
        // from the top.
        SlideDirection slideDirection = SlideDirection.fromRight;
        if (oldSegmentID == SegmentName.searchBox) {
            slideDirection = SlideDirection.fromBottom;
        } else if (newSegmentID == SegmentName.searchBox) {
            slideDirection = SlideDirection.fromTop;
        } else if (newSegmentID.ordinal() < oldSegmentID.ordinal())
            slideDirection = SlideDirection.fromLeft;

        return slideDirection;

    }

    private void populateHotelName() {
        String hotelName = null;

        HotelData selectedHotel = SelectedHotelHandler.getInstance().getSelectedHotel();
        // The selected hotel's name is preferred; the profile is read only when no hotel is
        // selected, so a selected hotel with a null name leaves the header unchanged.
        if (selectedHotel != null)
            hotelName = selectedHotel.getHotelName();
        else if (CheckRatesResults.getInstance().getHotelProfile() != null)
            hotelName = CheckRatesResults.getInstance().getHotelProfile().getHotelName();

        if (hotelName != null) {
            hotelNameText.setText(hotelName);
            // Only phones copy the name into the screen title.
            if (!isTablet())
                mCallbacks.setTitle(hotelName);
        }
    }

    private boolean alreadyRetrievedSearchIds(String hotelID, HotelIdTypeID hotelidType) {

        SearchIDsResponse searchIDs = CheckRatesResults.getInstance().getSearchIDsResponse();
        // True only when the cached IDs were fetched for exactly this ID and type.
        if (searchIDs != null) {
            if (searchIDs.matches(hotelID, hotelidType))
                return true;
        }

        return false;
    }

    @Override
    public void updateUI() {
        try {

            if (getActivity() == null || !isAdded()) {
                return;
            }

            // Views can still be unbound when updateUI runs before setupView, so they are bound
            // first.
            if (hotelNameText == null)
                setupView();

            String tnId = SelectedHotelHandler.getInstance().getSelectedTnid();
            String groupHotelId = CheckRatesResults.getInstance().getDeepLinkHpid(); //hpid
            String pririRaId = SelectedHotelHandler.getInstance().getSelectedHpId();
            boolean hasHotelId = false;
            String idToSend = null;
            HotelIdTypeID idType = HotelIdTypeID.PririRaGroups;

            // Any one of the three IDs is enough to treat the hotel as known.
            if (groupHotelId != null || pririRaId != null || tnId != null)
                hasHotelId = true;

            // ID priority is: deep-link group ID as PririRaGroups, then tnid as EAN, then the
            // selected HP id as PririRaGroups. A null tnid with no group ID falls back to the
            // HP id.
            if (groupHotelId == null) {
                idToSend = tnId;
                idType = HotelIdTypeID.EANHotelsDotCom;
            } else {
                idToSend = groupHotelId;
                idType = HotelIdTypeID.PririRaGroups;
            }

            // Example: group ID null, tnid null and HP id "456" sends "456" as PririRaGroups,
            // while tnid "123" would send "123" as EAN.
            if (idToSend == null) {
                idToSend = pririRaId;
                idType = HotelIdTypeID.PririRaGroups;
            }

            // With a loaded profile the segment is shown; otherwise search IDs not yet cached for
            // the chosen ID are fetched, and their response requests the profile, or the profile
            // is requested directly when the IDs are cached. With no ID at all the room results
            // are hidden.
            if (hasHotelId) {
                populateHotelName();
                if (alreadyRetrievedHotelProfile(pririRaId, tnId, groupHotelId))
                    showSelectedSegment();
                else if (!alreadyRetrievedSearchIds(idToSend, idType))
                    sendRequestSearchIDs(idToSend, idType);
                else {
                    sendHotelProfileRequest();
                }
            } else
                hideRoomResults();
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResults updateUI", 0);
        }

    }

    private boolean alreadyRetrievedHotelProfile(String selectPririRaId, String selectedTnId, String selectedGroupId) {

        boolean isRetrieved = false;

        // While a profile request is in flight, this reports not retrieved. It compares the ID the
        // profile was requested with against the selection: PririRaGroups against the HP or
        // group id, and EAN against the tnid. Other ID types never match, so they always trigger a
        // new request.
        if (!mHotelProfileRequestInProgress) {
            HotelProfile hotelProfile = CheckRatesResults.getInstance().getHotelProfile();
            if (hotelProfile != null && hotelProfile.getMRequestHotelId() != null) {
                String requestId = hotelProfile.getMRequestHotelId();

                if (hotelProfile.getRequestHotelIdTypeId() == HotelIdTypeID.PririRaGroups) {
                    // Example: a profile requested with "456" as PririRaGroups counts as loaded
                    // when either the selected HP id or the deep-link group ID is "456";
                    // equalsIgnoreCase returns false for a null argument.
                    if (requestId.equalsIgnoreCase(selectPririRaId) || requestId.equalsIgnoreCase(selectedGroupId))
                        isRetrieved = true;
                } else if (hotelProfile.getRequestHotelIdTypeId() == HotelIdTypeID.EANHotelsDotCom)
                    if (requestId.equalsIgnoreCase(selectedTnId))
                        isRetrieved = true;
            }
        }

        return isRetrieved;
    }

    /**
     * The ID is chosen in this order: the deep-link HP id on a deep link, then the tnid as EAN,
     * then the HP id. It returns false while a request is pending or when no ID exists.
     */
    private boolean sendHotelProfileRequest() {
        if (mHotelProfileRequestInProgress)
            return false;

        boolean ret = true;

        String tnId = SelectedHotelHandler.getInstance().getSelectedTnid();
        String pririRaId = SelectedHotelHandler.getInstance().getSelectedHpId();

        if (Global.isDeepLink()) {
            String deepLinkHpid = CheckRatesResults.getInstance().getDeepLinkHpid();
            SendRequestHotelProfile(deepLinkHpid, HotelIdTypeID.PririRaGroups);
        } else if (tnId != null) {
            SendRequestHotelProfile(tnId, HotelIdTypeID.EANHotelsDotCom);
        } else if (pririRaId != null) {
            SendRequestHotelProfile(pririRaId, HotelIdTypeID.PririRaGroups);
        } else {
            ret = false;
            System.out.println("sendHotelProfileRequest which hotel id?");

        }

        return ret;
    }


    @Override
    public void updateRoomResultsSegment(String screenID) {
        try {
            if (getActivity() == null || !isAdded()) {
                System.out.println("unexpected State Rates RoomResults updateRoomResultsSegment");
                return;
            }

            // valueOf throws for a name that is not a FragmentID, and the catch below handles it;
            // valid IDs not listed in the switch are only logged.
            FragmentID fragID = FragmentID.valueOf(screenID);

            switch (fragID) {
                case SearchBox:
                    showFragmentInSegment(SegmentName.searchBox);
                    break;

                case TrustYou:
                    showFragmentInSegment(SegmentName.reviews);
                    break;
                case RoomRates:
                    showFragmentInSegment(SegmentName.rooms);
                    break;
                case PhotoScroll:
                    showFragmentInSegment(SegmentName.photos);
                    break;
                case HotelProfile:
                    showFragmentInSegment(SegmentName.details);
                    break;
                default:
                    System.out.println("screenID not handled inupdate RR segment");

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "RoomResults updateRoomResultsSegment", 1);
        }

    }

    /**
     * A new Handler is made on each call instead of using mShowSegmentHandler, so the removals in
     * onPause and onStop do not cancel this refresh; the fragment is refreshed 500 ms after it is
     * shown.
     */
    private void updateUIAfterDelay(final Fragment fragment) {

        android.os.Handler handler = new Handler();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((BaseFragment) (fragment)).updateUI();
            }
        }, 500);
    }

}
