package com.pririra.fragments;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pririra.activity.R;
import com.pririra.data.FragmentID;

/**
 * The selected hotel page that HotelRoomsActivity shows as its root and the tablet activities show
 * in the detail pane. It is the room results screen registered under the SelectedHotel name, the
 * tag those containers give it, so pops and the "from" screen name match the container. It also
 * hosts the page's mini map (MiniMapRoomResults) under the "drag to show map" label.
 */
public class SelectedHotelFragment extends RoomResultsFragment {

    /**
     * Screen Y at touch-down, compared with the Y at release.
     */
    private float mDragStartY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentName = FragmentID.SelectedHotel.name();
    }

    /**
     * A drag down on the "drag to show map" label shows the hotel on the mini map under it; a drag
     * up hides the map again.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning true for ACTION_DOWN is what makes the label receive the later ACTION_UP. Raw
        // coordinates stay comparable even if the label moves during the drag.
        view.findViewById(R.id.ShowOnMap).setOnTouchListener((label, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                mDragStartY = event.getRawY();
            else if (event.getAction() == MotionEvent.ACTION_UP)
                showMiniMap(event.getRawY() > mDragStartY);
            return true;
        });
    }

    private void showMiniMap(boolean show) {
        String tag = FragmentID.MiniMapRoomResults.name();
        Fragment map = getChildFragmentManager().findFragmentByTag(tag);
        // The tag lookup keeps repeated drags down from adding a second map, and removes only when
        // one is present.
        if (show && map == null)
            getChildFragmentManager().beginTransaction().add(R.id.MiniMapContainer, new MiniMapFragment(), tag).commit();
        else if (!show && map != null)
            getChildFragmentManager().beginTransaction().remove(map).commit();
        // Visibility is set on every drag, even when no transaction was needed.
        mView.findViewById(R.id.MiniMapContainer).setVisibility(show ? View.VISIBLE : View.GONE);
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
