/*
 * Hosts a two-tab screen for a hotel request, swapping one of two child fragments in the
 * R.id.SegmentView container: a bid offer form tagged "1" or the full request view tagged "2". Tab
 * clicks and updateUI never change fragments directly. They store the wanted segment in
 * pendingSegmentID and post a shared Runnable on a Handler, which later calls
 * performSegmentTransaction to hide the visible child and show or add the chosen one. The selected
 * state of the two tab buttons is the only record of the current tab, and it also picks the
 * transition animation.
 */
package com.pririra.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pririra.activity.Common;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.response.HotelBidRequest;
import com.pririra.response.LoginResponse;
import com.pririra.singletons.HotelAccountResults;
import com.pririra.singletons.LoginObj;

public class HotelPlaceOfferFragment extends BaseFragment {

    /**
     * Segment IDs double as child fragment tags ("1", "2") and as the bounds of the loop in
     * getVisibleFragment, so they must stay consecutive. A value of 0 means no segment is pending.
     */
    private static final int kSegmentBidOffer = 1;
    private static final int kSegmentViewRequest = 2;

    private Button tabOfferFormButton;
    private Button tabViewRequestButton;

    private Handler mShowSegmentHandler;
    private Runnable mShowSegmentRunnable;
    /**
     * Segment waiting for the posted Runnable. It is read when the Runnable runs, not when it is
     * posted, so the last tap before the delay ends wins. performSegmentTransaction resets it to
     * 0, which makes any extra queued runs of the same Runnable return at once.
     */
    private int pendingSegmentID;

    @Override
    public void
    onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            mFragmentName = FragmentID.HotelPlaceOffer.name();
            setHasOptionsMenu(true);

            // Retain this fragment across configuration changes.
            setRetainInstance(true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "HotelPlaceOfferFragment onCreate", 0);
        }
    }

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mView = inflater.inflate(R.layout.hpplaceoffer, container, false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "HotelPlaceOfferFragment onCreateView", 0);
        }

        return mView;
    }

    @Override
    public void
    onResume() {
        try {
            super.onResume();
            glob = Common.getInstance();

            // With no request or no bid form there is nothing to show, so the fragment pops itself
            // and views and listeners are never set up; updateUI depends on findAllViewsById
            // having run first.
            if (HotelAccountResults.getInstance().getNumberOfRequests() == 0 ||
                    HotelAccountResults.getInstance().getBidForm() == null) {
                popDelayed();
            }
            else {
                findAllViewsById();
                initLocalizedStrings();
                setupListeners();
                updateUI();
            }
        }
        catch (Exception ex) {
            crashErrorHandling(ex, "HotelPlaceOfferFragment onResume ", 1);
        }
    }

    @Override
    public void
    onPause() {
        super.onPause();
        // Dropping queued runs keeps a transaction from being committed while paused;
        // pendingSegmentID is not cleared here, so a later onActivityCreated posts it again.
        if (mShowSegmentHandler != null && mShowSegmentRunnable != null) {
            mShowSegmentHandler.removeCallbacks(mShowSegmentRunnable);
        }
        dismissKeyboard();
    }

    @Override
    public void
    onStop() {
        if (mShowSegmentHandler != null && mShowSegmentRunnable != null) {
            mShowSegmentHandler.removeCallbacks(mShowSegmentRunnable);
        }
        super.onStop();
    }

    //***************************************************************************
    //
    //  INITIALIZING
    //

    private void
    initShowSegmentRunnable() {
        try {
            // Created lazily and reused, so every post goes through one Handler and one Runnable,
            // and a single removeCallbacks in onPause or onStop cancels every pending run.
            if (mShowSegmentHandler == null) {
                mShowSegmentHandler = new Handler();
            }

            if (mShowSegmentRunnable == null) {
                mShowSegmentRunnable = new Runnable() {
                    @Override
                    public void
                    run() {
                        performSegmentTransaction(pendingSegmentID);
                    }
                };
            }
        }
        catch (Exception ex) {
            crashErrorHandling(ex, "HotelPlaceOffer initShowSegmentRunnable", 1);
        }
    }

    @Override
    public void
    onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            initShowSegmentRunnable();
            // Re-queues a segment switch that was still pending when the earlier runs were
            // cancelled, using a shorter 300 ms delay.
            if (this.pendingSegmentID > 0) {
                mShowSegmentHandler.postDelayed(mShowSegmentRunnable, 300);
            }
        }
        catch (Exception ex) {
            crashErrorHandling(ex, "HotelPlaceOffer onActivityCreated", 1);
        }
    }

    @Override
    public void
    onDestroy() {
        super.onDestroy();
    }

    //***************************************************************************
    //
    //  PRIVATE METHODS
    //

    private Fragment
    createFragment(int segmentID) {
        BaseFragment childFragment = null;
        // Only segments 1 and 2 map to a child fragment; any other ID logs a message and yields
        // null.
        switch (segmentID) {
            case kSegmentBidOffer:
                childFragment = new BidOfferFragment();
                break;

            case kSegmentViewRequest:
                childFragment = new FullRequestFragment();
                break;

            default:
                System.out.println("createFragment segmentID " + segmentID + " not handled");
                break;
        } // switch

        return (childFragment);
    }

    @Override
    protected void
    crashErrorHandling(Exception ex, String message, int level) {
        try {
            // Appends the logged-in user and the selected request's ID when they are available.
            // The super call sits in finally, so the crash is still reported, with the original
            // message, even if gathering this context throws.
            LoginResponse lr = LoginObj.getLoginResponse();
            if (lr != null) {
                String text = message;
                text += "\n user=" + lr.getUserName();
                text += " type=" + lr.getAccountType();
                text += " id=" + lr.getAccountID();

                message = text;
            }

            int index = HotelAccountResults.getInstance().getSelectedRequestIndex();
            HotelBidRequest hbr = HotelAccountResults.getInstance().getHotelBidRequest(index);
            if (hbr != null) {
                message += ", requestID=" + hbr.getRequestID();
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        finally {
            super.crashErrorHandling(ex, message, level);
        }
    }

    private void
    findAllViewsById() {
        try {
            tabOfferFormButton = (Button)mView.findViewById(R.id.TabOfferFormButton);
            tabViewRequestButton = (Button)mView.findViewById(R.id.TabViewRequestButton);
        }
        catch (Exception ex) {
            crashErrorHandling(ex, "HotelPlaceOffer FindAllViewsById", 1);
        }
    }

    private Fragment
    getVisibleFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Checks each segment tag in turn and returns the first child that is currently visible.
        // It returns null before any child has been added or when none is shown.
        for (int i = kSegmentBidOffer; i <= kSegmentViewRequest; ++i) {
            String tag = (i + "");
            Fragment frag = fragmentManager.findFragmentByTag(tag);
            if (frag != null && frag.isVisible()) {
                return (frag);
            }
        }

        return (null);
    }

    private void
    initLocalizedStrings() {
        try {
            tabOfferFormButton.setText(getString("OfferForm"));
            tabViewRequestButton.setText(getString("ViewRequest"));
        }
        catch (Exception ex) {
            crashErrorHandling(ex, "HotelPlaceOffer initLocalizedStrings", 1);
        }
    }

    private void
    performSegmentTransaction(int segmentID) {
        try {
            // A zero argument or an already cleared pendingSegmentID means an earlier run of the
            // same Runnable has handled the request, so nothing happens.
            if (segmentID == 0 || pendingSegmentID == 0) {
                return;
            }

            pendingSegmentID = 0;
            FragmentManager fragmentManager = getChildFragmentManager();
            final String tag = (segmentID + "");
            Fragment fragmentToShow = fragmentManager.findFragmentByTag(tag);
            Fragment fragmentToHide = getVisibleFragment();

            // The requested child is already on screen, so only its contents are refreshed and no
            // transaction is committed.
            if (fragmentToHide != null && fragmentToHide == fragmentToShow) {
                ((BaseFragment)fragmentToHide).updateUI();
                return;
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Animations are set before hide, show and add because a FragmentTransaction applies
            // custom animations only to operations added after the call.
            setupAnimation(fragmentTransaction);

            if (fragmentToHide != null) {
                fragmentTransaction.hide(fragmentToHide);
            }

            // A child already registered under this tag is shown again with its state kept;
            // otherwise it is created and added once with the tag so later lookups find it.
            // Example: the first tap on View Request hides child "1" and adds a
            // FullRequestFragment tagged "2". The next tap on Offer Form hides "2" and shows the
            // existing "1".
            if (fragmentToShow != null) {
                fragmentTransaction.show(fragmentToShow);
                ((BaseFragment)fragmentToShow).updateUI();
            }
            else {
                Fragment childFragment = createFragment(segmentID);
                fragmentTransaction.add(R.id.SegmentView, childFragment, tag);
            }

            fragmentTransaction.commit();
        }
        catch (Exception ex) {
            crashErrorHandling(ex, "HotelPlaceOffer performSegmentTransaction", 0);
        }
    }

    private void
    setupListeners() {
        try {
            tabOfferFormButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void
                onClick(View v) {
                    // Selection changes before the switch is scheduled, because setupAnimation and
                    // updateUI read the buttons' selected state to choose the direction and the
                    // target.
                    tabViewRequestButton.setSelected(false);
                    tabOfferFormButton.setSelected(true);
                    showFragmentInSegment(kSegmentBidOffer);
                }
            });

            tabViewRequestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void
                onClick(View v) {
                    tabOfferFormButton.setSelected(false);
                    tabViewRequestButton.setSelected(true);
                    dismissKeyboard();
                    showFragmentInSegment(kSegmentViewRequest);
                }
            });
        }
        catch (Exception ex) {
            crashErrorHandling(ex, "HotelPlaceOffer SetupListeners", 1);
        }
    }

    private void
    setupAnimation(FragmentTransaction fragmentTransaction) {
        // With no child visible, the new child simply fades in. Otherwise the request view enters
        // from the bottom when its tab is selected, and exits to the bottom when the offer tab is
        // selected.
        if (getVisibleFragment() == null) {
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            return;
        }

        if (tabOfferFormButton.isSelected()) {
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.exit_to_bottom);
        }
        else if (tabViewRequestButton.isSelected()) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.fade_out);
        }
    }

    private void
    showFragmentInSegment(int segmentID) {
        try {
            // Each call posts another delayed run rather than replacing the earlier one; only the
            // first run to fire acts, using whichever segment was stored last.
            pendingSegmentID = segmentID;
            initShowSegmentRunnable();
            mShowSegmentHandler.postDelayed(mShowSegmentRunnable, 500);
        }
        catch (Exception ex) {
            crashErrorHandling(ex, "HotelPlaceOffer showFragmentInSegment", 0);
        }
    }

    //***************************************************************************
    //
    //  PUBLIC METHODS
    //

    @Override
    public void
    updateUI() {
        try {
            // Re-shows the segment of the selected tab. When neither button is selected, as on
            // first display, the offer form tab is selected and shown.
            if (tabViewRequestButton.isSelected()) {
                showFragmentInSegment(kSegmentViewRequest);
            }
            else if (tabOfferFormButton.isSelected()) {
                showFragmentInSegment(kSegmentBidOffer);
            }
            else {
                tabOfferFormButton.setSelected(true);
                showFragmentInSegment(kSegmentBidOffer);
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "HotelPlaceOffer updateUI", 0);
        }
    }
}
