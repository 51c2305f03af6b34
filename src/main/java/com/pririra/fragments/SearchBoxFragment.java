/*
 * Edits a room search held in shared instances: check-in and check-out dates, one to eight rooms
 * with adults and children per room, and six rate filter slots. Every edit goes straight into
 * SearchCriteria or CheckRatesResults, so other code reading those instances sees the change at
 * once. onResume wires the form in a fixed order: look up views, style and label them, attach
 * adapters, attach listeners, snapshot the current values, then push the stored values into the
 * widgets through updateUI. Date pickers report back through onActivityResult. Search saves the
 * criteria and moves to the rates view, while Cancel first restores the snapshot and clears both
 * change flags.
 */
package com.pririra.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pririra.activity.Common;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.data.LocalNotif;
import com.pririra.data.RoomRate;
import com.pririra.data.SearchCriteria;
import com.pririra.dialogs.DatePickerFragment;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.Global;

import java.util.Calendar;
import java.util.Date;

/**
 * Search form for dates, room count, guests per room (up to 8 rooms) and rate filters. All edits
 * go straight into the shared SearchCriteria and CheckRatesResults singletons. The values captured
 * on resume, and again each time the box is shown, let Cancel put them back.
 */
public class SearchBoxFragment extends BaseFragment  {
    // UI widgets
    private TextView mCheckinTitle;
    private TextView mCheckoutTitle;
    private TextView mNumRoomsTitle;
    private TextView mAdultsTitle;
    private TextView mChildrenTitle;
    /**
     * Holds titles for rooms 2 to 8 only, so index k labels room k + 2; the first room's row has
     * no title in this array.
     */
    private TextView[] mRoomsTitle;
    private Spinner mCancellationSpinner;
    private Spinner mBedTypeSpinner;
    private Spinner mPaymentTypeSpinner;
    /**
     * Holds one adults spinner per room, with index 0 for room 1; spinner position p means p + 1
     * adults.
     */
    private Spinner[] mNumAdults;
    /**
     * Holds one children spinner per room; position p means p children, so position 0 is a valid
     * choice of none.
     */
    private Spinner[] mNumChildren;
    private TextView mCheckinDate;
    private TextView mCheckoutDate;
    private Spinner mNumRoomsTotal;
    private Button mHideButton;
    private Button mSearchButton;
    private CheckBox mCheckBoxAAA;
    private CheckBox mCheckBoxAARP;
    private CheckBox mCheckBoxMilitary;
    /**
     * Holds one guest row per room, with index 0 for room 1; setupGuestViews sets rows past the
     * current room count to GONE.
     */
    private LinearLayout[] mGuestView;
    private TextView mSpecialRatesText;
    private TextView mCancellationHeader;
    private TextView mBedTypeHeader;
    private TextView mPaymentTypeHeader;

    // original values, in case user hits Cancel
    private Date mOrigCheckIn;
    private Date mOrigCheckout;
    private int mOrigTotalRooms;
    /**
     * Sized for the eight-room maximum. Each snapshot fills only the first mOrigTotalRooms
     * entries, so later entries may still hold values from an earlier snapshot.
     */
    private final int[] mOrigNumAdults = new int[8];
    private final int[] mOrigNumChildren = new int[8];
    /**
     * Has six slots, matching the filter indices used below: 0 cancellation, 1 bed type, 2 payment
     * type, and 3 to 5 the three rate checkboxes.
     */
    private String[] mOrigRateFilters = { null, null, null, null, null, null };

    /**
     * Per-room spinner and row arrays are sized MAX_ADD_ROOM + 1 = 8, and the title array is sized
     * MAX_ADD_ROOM = 7.
     */
    private static final int MAX_ADD_ROOM = 7; // rooms 2-8 will get added

    /**
     * Android lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The name comes from the enum constant, the same value that onResume and both buttons
            // pass to Global.setFromFragmentName.
            mFragmentName = FragmentID.SearchBox.name();
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SearchBoxFragment onCreate", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // findAllViewsById does every later lookup through mView, so this inflation must
            // succeed before onResume runs.
            mView = inflater.inflate(R.layout.hpsearchbox, container, false);
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SearchBoxFragment onCreateView", 0);
        }
        return mView;
    }

    @Override public void onResume() {
        try {
            super.onResume();

            Global.setFromFragmentName(FragmentID.SearchBox.name());

            // Must run first, because every later step dereferences the fields it fills. An
            // exception in any step skips all the remaining steps through the catch below.
            findAllViewsById();
            // fonts
            setupFonts();
            // localize
            initLocalizedStrings();
            // combo boxes
            SetupSpinners();
            setupListeners();
            // setupListeners may replace invalid stored dates with a default tonight search.
            // Taking the snapshot after it means Cancel returns to the repaired dates, not the
            // rejected ones.
            populateOrigValuesForCancel();
            adjustForScreenSize();
            // Runs after the adapters and listeners exist, so its setSelection calls land on
            // filled spinners. Those calls can reach listeners that ignore values equal to what is
            // already stored.
            updateUI();

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e,"SearchBoxFragment onResume ", 1);
        }
    }

    // RoomResults shows the box again with show(), which runs no onResume.
    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Retakes the snapshot, so Cancel returns to the values shown at this showing rather than
        // those from the last resume.
        if (!hidden) populateOrigValuesForCancel();
    }

    @Override public void onPause(){
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SearchBoxFragment onPause ", 1);
        }
    }

    /**
     * Receives the picked date from the DatePickerFragment dialogs opened in setupListeners. Those
     * dialogs set this fragment as their target with the matching request code, and the date
     * arrives as a Serializable extra.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Both branches save defaults and read focus through the activity, so a detached
            // fragment drops the result.
            if (getActivity() == null) {
                return;
            }

            SearchCriteria sc = SearchCriteria.getInstance();

            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_CODE_DATE_CHECKIN) { // check-in date picked
                    Date fromDate = (Date) data
                            .getSerializableExtra("com.pririra.date");

                    // setArrivalDate reports whether the stored value really changed. Observers
                    // are told only on a real change, and only on tablets.
                    boolean changed = sc.setArrivalDate(fromDate);
                    if( changed) {
                        if(isTablet()) mCallbacks.notifyObservers(LocalNotif.ArrivalDateChanged);
                    }

                    // also fix todate, if needed
                    if (Common.isToDateBeforeFromDate(sc.getSearchArrivalDate(), sc.getSearchDepartureDate())) {
                        // Departure is recomputed from the new arrival only when
                        // Common.isToDateBeforeFromDate flags the pair; otherwise the existing
                        // check-out is kept.
                        Date nextDay = Common.getNextDate(sc.getSearchArrivalDate());
                        changed = sc.setDepartureDate(nextDay);
                        if(changed){
                            if(isTablet()) mCallbacks.notifyObservers(LocalNotif.DepartureDateChanged);
                        }
                    }

                    // Saving happens after both dates are settled, so the stored defaults never
                    // hold the pair between the two updates.
                    sc.saveSearchCriteriaIntoDefaults(getActivity());

                    // clear any leftover focus
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }

                    mCheckinDate.setText(Common.dateFormatForDisplayNoYear(sc.getSearchArrivalDate()));
                    // Check-out is redrawn as well, because the branch above may have moved it.
                    mCheckoutDate.setText(Common.dateFormatForDisplayNoYear(sc.getSearchDepartureDate()));

                    // The server flag is raised on every confirmed pick, even when the picked date
                    // equals the stored one.
                    glob.mRateFiltersChangedServer = true;

                } else if (requestCode == REQUEST_CODE_DATE_CHECKOUT) { // check-out date picked
                    // Check-out is not compared with check-in here. The picker's earliest bound,
                    // set in setupListeners, already starts from the day after arrival.
                    Date toDate = (Date) data
                            .getSerializableExtra("com.pririra.date");

                    boolean changed = sc.setDepartureDate(toDate);
                    if( changed) {
                        if(isTablet()) mCallbacks.notifyObservers(LocalNotif.DepartureDateChanged);
                    }

                    sc.saveSearchCriteriaIntoDefaults(getActivity());

                    // clear any leftover focus
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }

                    mCheckoutDate.setText(Common.dateFormatForDisplayNoYear(sc.getSearchDepartureDate()));

                    glob.mRateFiltersChangedServer = true;
                }
            }  // end result_ok
            else if( resultCode == Activity.RESULT_CANCELED){
                // A cancelled picker changes nothing; only request code 2 logs a line.
                if (requestCode == 2) { // SearchBox
                    System.out.println("SearchBox cancel do nothing");
                }
            } // end result canceled
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "FindHotelsFragment onActivityResult", 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each call registers a fresh one-shot layout listener, so the title sizes are recomputed
        // once the new layout has been measured.
        adjustForScreenSize();
    }

    private void adjustForScreenSize(){
        try {
            // The children header's width is read inside a layout callback, because getWidth
            // returns 0 before the view is measured.
            mChildrenTitle.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int width = mChildrenTitle.getWidth();
                            DisplayMetrics met = getResources().getDisplayMetrics();
                            // For example, a 90 px column at density 2.0 is 45 dp, inside the 48
                            // dp limit, so all five titles get spxxxsmall. A width of 0 fails dp >
                            // 0 and keeps defaultext.
                            float dp = width/met.density;

                            // narrow columns get the smaller text size
                            float textSize;
                            if(dp > 0 && dp <= 48) {
                                // getDimension returns pixels, and the int cast drops the
                                // fraction; COMPLEX_UNIT_PX below then applies the value without
                                // further scaling.
                                textSize = (int)getResources().getDimension(R.dimen.spxxxsmall);
                            } else {
                                textSize = (int)getResources().getDimension(R.dimen.defaultext);
                            }

                            mCheckinTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            mCheckoutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            mNumRoomsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            mAdultsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            mChildrenTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                            // Removing itself makes the listener run once; without this it would
                            // run again on every layout pass.
                            mChildrenTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        } catch(Exception e){
            e.printStackTrace();
            crashErrorHandling(e, "SearchBox adjust", 1);
        }
    }

    private void findAllViewsById(){
        try {
            // The arrays are created once and reused across resumes. Their elements are looked up
            // again on every call, so they always point into the current mView.
            if(mGuestView == null){
                mGuestView = new LinearLayout[MAX_ADD_ROOM + 1];
            }
            if(mRoomsTitle == null){
                mRoomsTitle = new TextView[MAX_ADD_ROOM];
            }
            if(mNumAdults == null){
                mNumAdults = new Spinner[MAX_ADD_ROOM + 1];
            }
            if(mNumChildren == null){
                mNumChildren = new Spinner[MAX_ADD_ROOM + 1];
            }

            // All lookups are scoped to the SearchBox container inside the inflated view.
            LinearLayout layout = (LinearLayout) mView.findViewById(R.id.SearchBox);

            mCheckinTitle = (TextView) layout.findViewById(R.id.CheckinTitle);
            mCheckoutTitle = (TextView) layout.findViewById(R.id.CheckoutTitle);
            mNumRoomsTitle = (TextView) layout.findViewById(R.id.NumRoomsTitle);
            mAdultsTitle = (TextView) layout.findViewById(R.id.AdultsTitle);
            mChildrenTitle = (TextView) layout.findViewById(R.id.ChildrenTitle);

            // Titles start at room 2: index 0 holds RoomsTitle2, so the title for room n sits at
            // index n - 2.
            mRoomsTitle[0] = (TextView) layout.findViewById(R.id.RoomsTitle2);
            mRoomsTitle[1] = (TextView) layout.findViewById(R.id.RoomsTitle3);
            mRoomsTitle[2] = (TextView) layout.findViewById(R.id.RoomsTitle4);
            mRoomsTitle[3] = (TextView) layout.findViewById(R.id.RoomsTitle5);
            mRoomsTitle[4] = (TextView) layout.findViewById(R.id.RoomsTitle6);
            mRoomsTitle[5] = (TextView) layout.findViewById(R.id.RoomsTitle7);
            mRoomsTitle[6] = (TextView) layout.findViewById(R.id.RoomsTitle8);

            // The adults, children and row arrays all use index n - 1 for room n.
            mNumAdults[0] = (Spinner) layout.findViewById(R.id.NumAdults1);
            mNumAdults[1] = (Spinner) layout.findViewById(R.id.NumAdults2);
            mNumAdults[2] = (Spinner) layout.findViewById(R.id.NumAdults3);
            mNumAdults[3] = (Spinner) layout.findViewById(R.id.NumAdults4);
            mNumAdults[4] = (Spinner) layout.findViewById(R.id.NumAdults5);
            mNumAdults[5] = (Spinner) layout.findViewById(R.id.NumAdults6);
            mNumAdults[6] = (Spinner) layout.findViewById(R.id.NumAdults7);
            mNumAdults[7] = (Spinner) layout.findViewById(R.id.NumAdults8);

            mNumChildren[0] = (Spinner) layout.findViewById(R.id.NumChildren1);
            mNumChildren[1] = (Spinner) layout.findViewById(R.id.NumChildren2);
            mNumChildren[2] = (Spinner) layout.findViewById(R.id.NumChildren3);
            mNumChildren[3] = (Spinner) layout.findViewById(R.id.NumChildren4);
            mNumChildren[4] = (Spinner) layout.findViewById(R.id.NumChildren5);
            mNumChildren[5] = (Spinner) layout.findViewById(R.id.NumChildren6);
            mNumChildren[6] = (Spinner) layout.findViewById(R.id.NumChildren7);
            mNumChildren[7] = (Spinner) layout.findViewById(R.id.NumChildren8);

            mGuestView[0] = (LinearLayout) layout.findViewById(R.id.GuestView1);
            mGuestView[1] = (LinearLayout) layout.findViewById(R.id.GuestView2);
            mGuestView[2] = (LinearLayout) layout.findViewById(R.id.GuestView3);
            mGuestView[3] = (LinearLayout) layout.findViewById(R.id.GuestView4);
            mGuestView[4] = (LinearLayout) layout.findViewById(R.id.GuestView5);
            mGuestView[5] = (LinearLayout) layout.findViewById(R.id.GuestView6);
            mGuestView[6] = (LinearLayout) layout.findViewById(R.id.GuestView7);
            mGuestView[7] = (LinearLayout) layout.findViewById(R.id.GuestView8);

            mSpecialRatesText = (TextView) layout.findViewById(R.id.SpecialRatesText);
            mCancellationHeader = (TextView) layout.findViewById(R.id.CancellationHeader);
            mBedTypeHeader = (TextView) layout.findViewById(R.id.BedTypeHeader);
            mPaymentTypeHeader = (TextView) layout.findViewById(R.id.PaymentTypeHeader);
            mHideButton = (Button) layout.findViewById(R.id.HideButton);
            mCancellationSpinner = (Spinner) layout.findViewById(R.id.CancellationSpinner);
            mBedTypeSpinner = (Spinner) layout.findViewById(R.id.BedTypeSpinner);
            mPaymentTypeSpinner = (Spinner) layout.findViewById(R.id.PaymentTypeSpinner);

            mCheckinDate = (TextView) layout.findViewById(R.id.CheckinDate);
            mCheckoutDate = (TextView) layout.findViewById(R.id.CheckoutDate);
            mNumRoomsTotal = (Spinner) layout.findViewById(R.id.NumRoomsTotal);
            mCheckBoxAAA = (CheckBox) layout.findViewById(R.id.CheckBoxAAA);
            mCheckBoxAARP = (CheckBox) layout.findViewById(R.id.CheckBoxAARP);
            mCheckBoxMilitary = (CheckBox) layout.findViewById(R.id.CheckBoxMilitary);
            mSearchButton = (Button) layout.findViewById(R.id.SearchButton);
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SearchBoxFragment findAllViews ", 1);
        }
    }

    /**
     * Maps a stored bed-type filter value back to a spinner position. Null or any string not
     * listed gives 0, the Any entry. For example, "Queen" gives 3, which is also where "Queen"
     * sits in mBedTypeArray.
     */
    private int getBedTypeSpinnerIndex(String bedtype){
        int index = 0;
        if(bedtype != null) {
            switch (bedtype) {
                case "Twin":
                    index = 1;
                    break;
                case "Double":
                    index = 2;
                    break;
                case "Queen":
                    index = 3;
                    break;
                case "King":
                    index = 4;
                    break;
                case "Suite":
                    index = 5;
                    break;
                case "Smoking":
                    index = 6;
                    break;
                case "NonSmoking":
                    index = 7;
                    break;
                case "Wheelchair Accessible":
                    index = 8;
                    break;
            }
        }
        return index;

    } // end getBedTypeSpinnerIndex

    /**
     * Inverse mapping for the cancellation filter: "CancellationTypeFree" gives 1, the
     * FreeCancellation entry. Anything else, including null, gives 0.
     */
    private int getCancellationSpinnerIndex(String canc_type){
        int index = 0;
        if(canc_type != null) {
            switch (canc_type) {
                case "CancellationTypeFree":
                    index = 1;
                    break;
                case "CancellationTypeNonRefundable":
                    index = 2;
                    break;
            }
        }
        return index;
    }

    /**
     * Inverse mapping for the payment filter: "PaymentTypePayNow" gives 2, matching PayNow in
     * mPaymentTypeArray. Null or unknown values fall back to 0.
     */
    private int getPaymentTypeSpinnerIndex(String pay_type){
        int index = 0;
        if(pay_type != null) {
            switch (pay_type) {
                case "PaymentTypePayAtHotel":
                    index = 1;
                    break;
                case "PaymentTypePayNow":
                    index = 2;
                    break;
                case "PaymentTypeTaxExempt":
                    index = 3;
                    break;
            }
        }
        return index;
    }

    /**
     * Holds untranslated keys whose positions match the spinner positions. The listener converts
     * the key at the selected position, not the displayed text, into a filter constant.
     */
    private final String[] mPaymentTypeArray = { "Any", "PayAtHotel", "PayNow", "TaxExemptFriendly"};
    /**
     * Builds a parallel array by passing each key through getString, so displayed item i
     * corresponds to key i.
     */
    private String[] getLocalizedPaymentTypeArray(){
        String[] list = new String[mPaymentTypeArray.length];
        for(int i=0; i<mPaymentTypeArray.length; i++){
            list[i] = getString(mPaymentTypeArray[i]);
        }
        return list;
    } // end getLocalizedPaymentTypeArray

    private final String[] mBedTypeArray = { "Any", "Single", "Double", "Queen", "King", "Suite", "Smoking", "NonSmoking", "WheelchairAccessible"};
    /**
     * Does the same key-to-label pass for bed types: nine entries at positions 0 to 8, as returned
     * by getBedTypeSpinnerIndex.
     */
    private String[] getLocalizedBedTypeArray(){
        String[] list = new String[mBedTypeArray.length];
        for(int i=0; i<mBedTypeArray.length; i++){
            list[i] = getString(mBedTypeArray[i]);
        }
        return list;
    }

    private final String[] mCancellationArray = { "Any", "FreeCancellation", "NonRefundableDeal"};
    /**
     * Does the same pass for the three cancellation keys, positions 0 to 2.
     */
    private String[] getLocalizedCancellationArray(){
        String[] list = new String[mCancellationArray.length];
        for(int i=0; i<mCancellationArray.length; i++){
            list[i] = getString(mCancellationArray[i]);
        }
        return list;
    }

    private void initLocalizedStrings(){
        try {
            mCheckinTitle.setText(getString("CheckIn"));
            mCheckoutTitle.setText(getString("CheckOut"));
            mNumRoomsTitle.setText(getString("Rooms"));
            mAdultsTitle.setText(getString("Adults"));
            mChildrenTitle.setText(getString("Children"));

            // These are placeholder labels only; setupGuestViews overwrites the title of every row
            // it shows with the localized word and the room number.
            for(int i=0;i<mRoomsTitle.length;i++){
                mRoomsTitle[i].setText(Integer.toString(i));
            }

            mSpecialRatesText.setText(getString("SpecialRates"));
            mCancellationHeader.setText(getString("Cancellation"));
            mBedTypeHeader.setText(getString("BedType"));
            mPaymentTypeHeader.setText(getString("PaymentType"));

            mHideButton.setText(getString("Cancel"));
            mSearchButton.setText(getString("Search"));

            mCancellationSpinner.setPrompt(getString("Cancellation"));
            mBedTypeSpinner.setPrompt(getString("BedType"));
            mPaymentTypeSpinner.setPrompt(getString("PaymentType"));

            // abbreviations are not translated
            mCheckBoxAAA.setText("AAA");
            mCheckBoxAARP.setText("AARP");
            mCheckBoxMilitary.setText(getString("MilitaryGovernment"));
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SearchBoxFragment initlocstr ", 1);
        }
    }

    /**
     * Snapshots the dates, room count, per-room guests and the six filter slots for
     * restoreOrigValues. It is called from onResume and each time the box is unhidden.
     */
    private void populateOrigValuesForCancel(){
        try {
            SearchCriteria sc = SearchCriteria.getInstance();
            mOrigCheckIn = sc.getSearchArrivalDate();
            mOrigCheckout = sc.getSearchDepartureDate();
            mOrigTotalRooms = sc.getSearchNumberOfRooms();
            // Only rooms in use are copied. restoreOrigValues loops over the same bound, so it
            // never reads entries beyond mOrigTotalRooms.
            for(int i=0;i<mOrigTotalRooms;i++){
                mOrigNumAdults[i] = sc.getNumberOfAdults(i);
                mOrigNumChildren[i] = sc.getNumberOfChildren(i);

            }
            // A copy is kept, because the filters are changed in place while the box is open.
            mOrigRateFilters = CheckRatesResults.getInstance().mSelectedRatesFilters.clone();
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SearchBoxFragment populateOrigValuesForCancel ", 1);
        }
    }

    /**
     * Writes the snapshot back through the same setters the listeners use, and tells tablet
     * observers about each setting that really changed.
     */
    private void restoreOrigValues(){
        try {
            SearchCriteria sc = SearchCriteria.getInstance();
            boolean changed;

            changed = sc.setArrivalDate(mOrigCheckIn);
            if(changed){
                if(isTablet()) mCallbacks.notifyObservers(LocalNotif.ArrivalDateChanged);
            }
            changed = sc.setDepartureDate(mOrigCheckout);
            if(changed){
                if(isTablet()) mCallbacks.notifyObservers(LocalNotif.DepartureDateChanged);
            }
            // The room count is restored before the per-room loop, which writes adults and
            // children only for rooms 0 to mOrigTotalRooms - 1.
            changed = sc.setNumberOfRooms(mOrigTotalRooms);
            if(changed){
                if(isTablet()) mCallbacks.notifyObservers(LocalNotif.NumberRoomsChanged);
            }
            for(int i=0;i<mOrigTotalRooms;i++){
                sc.setNumberOfAdults(i, mOrigNumAdults[i]);
                sc.setNumberOfChildren(i, mOrigNumChildren[i]);
            }

            // The cloned snapshot array itself becomes the live filter array, replacing the one
            // edited while the box was open.
            CheckRatesResults.getInstance().mSelectedRatesFilters = mOrigRateFilters;
        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "SearchBoxFragment restoreOrigValues ", 1);
        }
    } // end restore values

    /**
     * The checkbox ticks mirror filter slots 3, 4 and 5 in CheckRatesResults, the same slots their
     * click listeners write.
     */
    private void setCheckBoxState(){
        try{
            if( CheckRatesResults.getInstance().isFilterActive(3)){
                mCheckBoxAAA.setChecked(true);
            } else {
                mCheckBoxAAA.setChecked(false);
            }

            if( CheckRatesResults.getInstance().isFilterActive(4)){
                mCheckBoxAARP.setChecked(true);
            } else {
                mCheckBoxAARP.setChecked(false);
            }
            if( CheckRatesResults.getInstance().isFilterActive(5)){
                mCheckBoxMilitary.setChecked(true);
            } else {
                mCheckBoxMilitary.setChecked(false);
            }
        } catch(Exception e){
            e.printStackTrace();
            crashErrorHandling(e, "searchBox setupCheckboxes", 1);
        }
    } // end setCheckBoxState()

    /**
     * Uses three weights: medium for headers, semibold for buttons and regular for values. With no
     * try block of its own, a failure here falls through to onResume's handler and skips the later
     * setup steps.
     */
    private void setupFonts(){
        Typeface specialFont = glob.getFontRegular();
        Typeface specialFontBold = glob.getFontSemibold();
        Typeface specialFontMedium = glob.getFontMedium();

        mCheckinTitle.setTypeface(specialFontMedium);
        mCheckoutTitle.setTypeface(specialFontMedium);
        mNumRoomsTitle.setTypeface(specialFontMedium);
        mAdultsTitle.setTypeface(specialFontMedium);
        mChildrenTitle.setTypeface(specialFontMedium);
        mCancellationHeader.setTypeface(specialFontMedium);
        mBedTypeHeader.setTypeface(specialFontMedium);
        mPaymentTypeHeader.setTypeface(specialFontMedium);
        mSpecialRatesText.setTypeface(specialFontMedium);

        mHideButton.setTypeface(specialFontBold);
        mSearchButton.setTypeface(specialFontBold);

        mCheckinDate.setTypeface(specialFont);
        mCheckoutDate.setTypeface(specialFont);

        mCheckBoxAAA.setTypeface(specialFont);
        mCheckBoxMilitary.setTypeface(specialFont);

        for(int i=0;i<mRoomsTitle.length;i++){
            mRoomsTitle[i].setTypeface(specialFont);
        }
    } // end setupFonts()

    private void setupListeners(){
        try {
            // shared search object, so that changes propagate throughout app
            final SearchCriteria thisSearch = SearchCriteria.getInstance();

            Date ci = thisSearch.getSearchArrivalDate();
            Date co = thisSearch.getSearchDepartureDate();
            // Rejected stored dates are replaced with the default tonight search before any
            // listener reads them, and before onResume takes the Cancel snapshot.
            if (!validateDates(ci, co, false)) { // don't need to show error
                thisSearch.populateDefaultTonightSearch();
            }
            mCheckinDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The check-in range runs from now to 365 days ahead. Setting DAY_OF_MONTH
                        // past the end of the month relies on Calendar's default lenient mode,
                        // which rolls the value into later months and years.
                        Calendar rightNow = Calendar.getInstance();
                        rightNow.setTime(new Date());

                        long earliestDateMillis = rightNow.getTimeInMillis();
                        final int DAYS_CALENDAR = 365;
                        rightNow.set(Calendar.DAY_OF_MONTH, rightNow.get(Calendar.DAY_OF_MONTH) + DAYS_CALENDAR);
                        long latestDateMillis = rightNow.getTimeInMillis();

                        // The dialog opens on the stored arrival date, and its result returns to
                        // onActivityResult under REQUEST_CODE_DATE_CHECKIN.
                        DatePickerFragment dialog = DatePickerFragment.newInstance(SearchCriteria.getInstance().getSearchArrivalDate(), getString("CheckIn"), earliestDateMillis, latestDateMillis);

                        if (dialog != null) {
                            // Without a fragment manager the tap does nothing.
                            if (getFragmentManager() != null) {
                                dialog.setTargetFragment(SearchBoxFragment.this, REQUEST_CODE_DATE_CHECKIN);
                                dialog.show(getFragmentManager(), "date");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        crashErrorHandling(e, "SearchBoxFragment fromDateDisplay.onClick", 1);
                    }
                }
            });
            mCheckoutDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        Calendar rightNow = Calendar.getInstance();
                        // Arrival is read from the shared criteria at tap time, so the check-out
                        // range follows any check-in picked earlier.
                        Date startDate = Common.getNextDate(thisSearch.getSearchArrivalDate());
                        rightNow.setTime(startDate); // need end date to be a day later than start date

                        long earliestDateMillis = rightNow.getTimeInMillis();
                        final int DAYS_CALENDAR = 365;
                        rightNow.set(Calendar.DAY_OF_MONTH, rightNow.get(Calendar.DAY_OF_MONTH) + DAYS_CALENDAR); // want valid for 1 year
                        long latestDateMillis = rightNow.getTimeInMillis();

                        DatePickerFragment dialog = DatePickerFragment.newInstance(thisSearch.getSearchDepartureDate(), getString("CheckOut"), earliestDateMillis, latestDateMillis);
                        if (dialog != null) {
                            if (getFragmentManager() != null) {
                                // The result returns to onActivityResult under
                                // REQUEST_CODE_DATE_CHECKOUT.
                                dialog.setTargetFragment(SearchBoxFragment.this, REQUEST_CODE_DATE_CHECKOUT);
                                dialog.show(getFragmentManager(), "date");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        crashErrorHandling(e, "SearchBoxFragment toDateDisplay onClick", 1);
                    }

                } // end onclick
            });

            // number of rooms: 1-8

            final float scale = getResources().getDisplayMetrics().density;
            // spsmall is read in pixels and divided by density, because the one-argument
            // setTextSize used in the listeners takes scaled pixels. For example, 24 px at density
            // 2.0 rounds to 12.
            final float size_sm = getResources().getDimension(R.dimen.spsmall);

            // dimension converted to dp for setTextSize
            final int textSize = Math.round(size_sm/scale);

            mNumRoomsTotal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(parent == null){
                        return;
                    }

                    // Positions are 0-based and counts 1-based, so position 2 means three rooms.
                    int room_count = position + 1;

                    //Will catch the errors thrown here to avoid a crash.
                    try {

                        //Only the call the below calculations if there is a change.
                        if (thisSearch.getSearchNumberOfRooms() != room_count) {
                            boolean changed = thisSearch.setNumberOfRooms(room_count); // rooms = 1-8
                            if(changed) {
                                if(isTablet()) mCallbacks.notifyObservers(LocalNotif.NumberRoomsChanged);
                            }

                            // Shows or hides the per-room rows to match the new count, and
                            // reselects each shown row's spinners from the stored values.
                            setupGuestViews(room_count);

                            // tell user (or anyone else) to refresh
                            glob.mRateFiltersChangedServer = true;
                        }

                        // Restyles the item shown in the collapsed spinner; the cast expects child
                        // 0 to be a TextView.
                        if( parent.getChildAt(0) != null) {
                            ((TextView) parent.getChildAt(0)).setTextSize(textSize);
                        } else {
                            System.out.println("why is this null1?");
                        }
                    }  catch (Exception e){
                        e.printStackTrace();
                    }
                } // end on item selected

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            for(int i=0;i<MAX_ADD_ROOM + 1;i++){
                // index is copied into a final local, so each anonymous listener keeps its own
                // room number.
                final int index = i;
                mNumAdults[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(parent == null){
                            return;
                        }
                        // Adults are never zero: position 0 means one adult.
                        int adults = position + 1;
                        //Will catch the errors thrown here to avoid a crash.
                        try {

                            SearchCriteria sc = SearchCriteria.getInstance();
                            // Compares before writing, so a selection that only echoes the stored
                            // count, such as one made by setupGuestViews, does not raise the
                            // refresh flag.
                            if (sc.getNumberOfAdults(index) != adults) {
                                sc.setNumberOfAdults(index, adults);
                                // tell user (or anyone else) to refresh
                                glob.mRateFiltersChangedServer = true;
                            }

                            if( parent.getChildAt(0) != null) {
                                ((TextView) parent.getChildAt(0)).setTextSize(textSize);
                            } else {
                                System.out.println("why is this null2?");
                            }
                        }  catch (Exception e){
                            e.printStackTrace();
                        }
                    } // end on item selected

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } // end foreach room adults textsize
            for(int i=0;i<MAX_ADD_ROOM + 1;i++) {
                final int index = i;
                mNumChildren[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(parent == null){
                            return;
                        }

                        //Will catch the errors thrown here to avoid a crash.
                        try {

                            // The children count equals the position, 0 included, and uses the
                            // same compare-before-write as the adults listener.
                            if (SearchCriteria.getInstance().getNumberOfChildren(index) != position) {
                                SearchCriteria.getInstance().setNumberOfChildren(index, position);
                                // tell user (or anyone else) to refresh
                                glob.mRateFiltersChangedServer = true;
                            }

                            if( parent.getChildAt(0) != null) {
                                ((TextView) parent.getChildAt(0)).setTextSize(textSize);
                            } else {
                                System.out.println("why is this null3?");
                            }
                        }  catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }// end foreach room children textsize

            // dropdowns - this assumes english names
            mBedTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        int pos = mBedTypeSpinner.getSelectedItemPosition();

                        // The key at this position in mBedTypeArray, not the translated label, is
                        // converted by RoomRate into the constant stored in filter slot 1.
                        String bedtype = RoomRate.getBedTypeConstant(mBedTypeArray[pos]);
                        CheckRatesResults.getInstance().setLocalFilter(1, bedtype);

                        if(pos == 0){ // need to reset size
                            ((TextView) parent.getChildAt(0)).setTextSize(textSize);
                            if(getActivity() != null){
                                ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(getActivity(),R.color.graydark));
                            }
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                        // If anything fails, slot 1 is set to null instead of keeping its previous
                        // value.
                        CheckRatesResults.getInstance().setLocalFilter(1, null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            mCancellationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        int pos = mCancellationSpinner.getSelectedItemPosition();

                        String cancel_constant = RoomRate.getCancellationConstant(mCancellationArray[pos]);
                        // Cancellation writes slot 0 and payment writes slot 2, matching the slots
                        // setSpinnerSelection reads back.
                        CheckRatesResults.getInstance().setLocalFilter(0, cancel_constant);

                        if(pos == 0){
                            ((TextView) parent.getChildAt(0)).setTextSize(textSize);
                            if(getActivity() != null){
                                ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(getActivity(),R.color.graydark));
                            }
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                        // On failure the cancellation slot is set to null, as the bed-type
                        // listener does for its slot.
                        CheckRatesResults.getInstance().setLocalFilter(0, null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            mPaymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        int pos = mPaymentTypeSpinner.getSelectedItemPosition();

                        String pay_constant = RoomRate.getPaymentTypeConstant(mPaymentTypeArray[pos]);
                        CheckRatesResults.getInstance().setLocalFilter(2, pay_constant);

                        if(pos == 0){
                            ((TextView) parent.getChildAt(0)).setTextSize(textSize);
                            if(getActivity() != null){
                                ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(getActivity(),R.color.graydark));
                            }
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                        CheckRatesResults.getInstance().setLocalFilter(2, null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // checkbox state is stored as a local filter
            mCheckBoxAAA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        String val = null;
                        // An unticked box stores null rather than a false string.
                        if(mCheckBoxAAA.isChecked()) val = "true";
                        CheckRatesResults.getInstance().setLocalFilter(3, val);
                        System.out.println("checkbox aaa");

                    } catch(Exception e){
                        e.printStackTrace();
                        crashErrorHandling(e, "SearchBoxFragment mCheckBoxAAA onClick", 1);
                    }
                }
            });
            mCheckBoxAARP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        String val = null;
                        if(mCheckBoxAARP.isChecked()) val = "true";
                        CheckRatesResults.getInstance().setLocalFilter(4, val);
                    } catch(Exception e){
                        e.printStackTrace();
                        crashErrorHandling(e, "SearchBoxFragment mCheckBoxAARP onClick", 1);
                    }
                }
            });
            mCheckBoxMilitary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        String val = null;
                        if(mCheckBoxMilitary.isChecked()) val = "true";
                        CheckRatesResults.getInstance().setLocalFilter(5, val);
                    } catch(Exception e){
                        e.printStackTrace();
                        crashErrorHandling(e, "SearchBoxFragment mCheckBoxMilitary onClick", 1);
                    }
                }
            });

            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Criteria are saved before navigating; every edit has already gone into the
                    // shared instance, so nothing else needs copying.
                    thisSearch.saveSearchCriteriaIntoDefaults(getActivity());

                    Global.setFromFragmentName(FragmentID.SearchBox.name());

                    // On a tablet where this fragment has no parent, the shown fragment is
                    // switched to RoomRates. In every other case the room results segment is asked
                    // to show RoomRates.
                    if(glob.isTablet(getActivity()) && getParentFragment() == null){
                        System.out.println("searchbox click NO parent");
                        // show roomrates instead
                        mCallbacks.switchFragment(FragmentID.RoomRates.name());
                    } else {
                        System.out.println("searchbox click has parent");
                        mCallbacks.updateRoomResultsSegment(FragmentID.RoomRates.name());
                    }
                }
            }); // end mSearchButton

            mHideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // same as search, except the original values are restored first
                    System.out.println("cancel button");
                    // The restore runs before the flags are cleared and before saving, so the
                    // saved defaults are the snapshot values rather than the edited ones.
                    restoreOrigValues();

                    // discard any pending filter changes
                    glob.mRateFiltersChangedLocal = false;
                    glob.mRateFiltersChangedServer = false;
                    thisSearch.saveSearchCriteriaIntoDefaults(getActivity());

                    Global.setFromFragmentName(FragmentID.SearchBox.name());

                    if(glob.isTablet(getActivity()) && getParentFragment() == null){
                        System.out.println("searchbox click NO parent");
                        // show roomrates instead
                        mCallbacks.switchFragment(FragmentID.RoomRates.name());
                    } else {
                        System.out.println("searchbox click has parent");
                        mCallbacks.updateRoomResultsSegment(FragmentID.RoomRates.name());
                    }

                }
            });
        } catch (Exception e) {
            crashErrorHandling(e, "SearchBox SetupListeners", 1);
        }
    }

    /**
     * Reflects the stored guest counts in the per-room spinners and shows rows 1 to rooms - 1. For
     * example, rooms = 3 fills row 0, then fills rows 1 and 2 with titles for rooms 2 and 3 at
     * mRoomsTitle[0] and [1], and sets rows 3 to 7 GONE.
     */
    private void setupGuestViews(int rooms){
        try {
            SearchCriteria sc = SearchCriteria.getInstance();
            int adultIndex = sc.getNumberOfAdults(0);
            // The adults spinner position is the count minus 1, while the children spinner
            // position is the count itself.
            mNumAdults[0].setSelection(adultIndex - 1);

            int childIndex = sc.getNumberOfChildren(0);
            mNumChildren[0].setSelection(childIndex);

            int numRoom = 1;
            // The second bound stops a count above eight from indexing past the eight rows.
            for (int i = 1; i < rooms && i < MAX_ADD_ROOM + 1; ) {
                numRoom = i + 1;
                // deal with rooms view

                System.out.print("i=" + i + " roomNum=" + numRoom);

                // The title array is offset by one because room 1 has no title, so row i gets
                // mRoomsTitle[i - 1].
                String ROOM = getString("Room");
                String localizedString2 = ROOM + " " + numRoom;
                mRoomsTitle[i - 1].setText(localizedString2);

                adultIndex = sc.getNumberOfAdults(i); // spinner is indexed from 0

                System.out.print(" adultIndex=" + (adultIndex - 1));
                mNumAdults[i].setSelection(adultIndex - 1);

                childIndex = sc.getNumberOfChildren(i);
                System.out.println(" childIndex=" + childIndex);
                mNumChildren[i].setSelection(childIndex);

                mGuestView[i].setVisibility(View.VISIBLE);

                i++;
            } // end guestview

            // hide unneeded rows
            for (int i = rooms; i < MAX_ADD_ROOM+1; i++){
                // Starts at index rooms, the first row beyond the count; with one room, all seven
                // extra rows are hidden.
                mGuestView[i].setVisibility(View.GONE);
            }
        } catch(Exception e){
            e.printStackTrace();
            crashErrorHandling(e, "searchBox setupGuestViews", 1);
        }
    }

    /**
     * Pushes filter slots 0, 2 and 1 back into their spinners through the inverse index helpers.
     * Any value those helpers do not list shows as Any.
     */
    private void setSpinnerSelection(){
        try{
            String canc = CheckRatesResults.getInstance().getLocalFilter(0);
            int canc_i = getCancellationSpinnerIndex(canc);
            mCancellationSpinner.setSelection(canc_i);

            String pay = CheckRatesResults.getInstance().getLocalFilter(2);
            int pay_i = getPaymentTypeSpinnerIndex(pay);
            mPaymentTypeSpinner.setSelection(pay_i);

            String bed_type = CheckRatesResults.getInstance().getLocalFilter(1);
            int bed_i = getBedTypeSpinnerIndex(bed_type);
            mBedTypeSpinner.setSelection(bed_i);
        } catch(Exception e){
            e.printStackTrace();
            crashErrorHandling(e, "searchBox setupSpinners", 1);
        }
    }

    /**
     * Adapters are rebuilt on every resume; without an activity the method returns before
     * attaching any of them.
     */
    private void SetupSpinners(){
        try {
            if (getActivity() == null) {
                return;
            }

            // adapters are set programmatically, for localization

            // rooms
            ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                    R.array.TotalRooms, R.layout.spinner_item_bigwhite);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mNumRoomsTotal.setAdapter(adapter2);

            // Each of the eight rooms gets its own adapter instances for adults and children.
            for(int i=0;i<MAX_ADD_ROOM + 1;i++) {
                // adult
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                        R.array.TotalAdults, R.layout.spinner_item_bigwhite);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mNumAdults[i].setAdapter(adapter);


                // children
                ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                        R.array.TotalChildren, R.layout.spinner_item_bigwhite);
                adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mNumChildren[i].setAdapter(adapter3);
            }

            // The filter spinners use the translated arrays, whose positions line up with the key
            // arrays that the listeners index.
            String[] cancel_trans = getLocalizedCancellationArray();
            ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, cancel_trans);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mCancellationSpinner.setAdapter(adapter);

            // beds
            String[] bed_trans = getLocalizedBedTypeArray();
            ArrayAdapter adapter5 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, bed_trans);
            adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mBedTypeSpinner.setAdapter(adapter5);

            String[] pay_trans = getLocalizedPaymentTypeArray();
            ArrayAdapter adapter6 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, pay_trans);
            adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mPaymentTypeSpinner.setAdapter(adapter6);

        }catch (Exception e) {
            crashErrorHandling(e, "SearchBoxFragment SetupSpinners", 1);
        }
    }

    // update displayed values from the current search criteria
    @Override
    public void updateUI(){
        try {
            SearchCriteria sc = SearchCriteria.getInstance();

            // Stamps on glob the time the box was last filled in.
            glob.mDateSearchBoxShown = new Date();

            mCheckinDate.setText(Common.dateFormatForDisplayNoYear(sc.getSearchArrivalDate()));
            mCheckoutDate.setText(Common.dateFormatForDisplayNoYear(sc.getSearchDepartureDate()));

            int numRooms = sc.getSearchNumberOfRooms();
            int num_selected = sc.getSearchNumberOfRooms();
            num_selected--;
            // Stored counts outside 1 to 8 reset the search to one room. For example, a stored 0
            // gives index -1, fails the check, and selects position 0.
            if(num_selected < 0 || num_selected >= MAX_ADD_ROOM + 1){ // bad read...
                boolean changed = sc.setNumberOfRooms(1);
                if(changed){
                    if(isTablet()) mCallbacks.notifyObservers(LocalNotif.NumberRoomsChanged);
                }
                num_selected = 0;
            }
            mNumRoomsTotal.setSelection(num_selected);


            // The checkboxes, filter spinners and guest rows are filled after the room selection,
            // all from the shared instances.
            setCheckBoxState();
            setSpinnerSelection();
            setupGuestViews(numRooms);
        } catch(Exception e){
            e.printStackTrace();
            crashErrorHandling(e, "searchBox updateUI", 1);
        }
    }

} // end class
