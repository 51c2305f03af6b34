package com.pririra.fragments;

import android.os.Bundle;
import android.view.View;

import com.pririra.data.FragmentID;

/**
 * The selected hotel page that HotelRoomsActivity shows as its root and the tablet activities show
 * in the detail pane. It is the room results screen registered under the SelectedHotel name, the
 * tag those containers give it, so pops and the "from" screen name match the container.
 */
public class SelectedHotelFragment extends RoomResultsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentName = FragmentID.SelectedHotel.name();
    }

    /**
     * The page is shown before each refresh; the room results update hides it again when no hotel
     * is selected.
     */
    @Override
    public void updateUI() {
        showRoomResults();
        super.updateUI();
    }

    /**
     * Shows the page once a hotel's profile is in (LocalNotif.ShowRoomResults).
     */
    @Override
    public void showRoomResults() {
        if (mView != null)
            mView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the page while no hotel is selected, for example after Back on a tablet clears the
     * selection, so the detail pane does not show the previous hotel.
     */
    @Override
    public void hideRoomResults() {
        if (mView != null)
            mView.setVisibility(View.INVISIBLE);
    }
}
