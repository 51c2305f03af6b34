/*
 * Lists in a RecyclerView the landmarks, or the neighborhoods when the search is sorted by
 * neighborhood distance, that the shared HotelSearchResults provides. Each resume fetches the list
 * again. If none is available, the fragment shows a toast and pops itself; otherwise updateUI
 * binds the list and sets the title to its row count. Tapping a landmark row makes it the
 * distance-sort anchor: the search criteria are updated and saved, hotel distances are
 * recalculated from its coordinates, the best-hotel list is re-sorted and the fragment is popped.
 */
package com.pririra.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.data.HotelData;
import com.pririra.data.LandmarkData;
import com.pririra.data.SearchCriteria;
import com.pririra.singletons.HotelSearchResults;

import java.util.List;

public class LandmarkListFragment extends BaseFragment {

    /**
     * List from the latest resume. The adapter indexes into it, and so does the row click handler,
     * using the position stored at bind time.
     */
    private List<LandmarkData> mLandmarkAdapterList;
    private RecyclerView mLandmarkListRecyclerView;
    private LandmarkListAdapter mLandmarkListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mFragmentName = FragmentID.Landmarks.name();
            setHasOptionsMenu(true);

            // Retain this fragment across configuration changes.
            setRetainInstance(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "LandmarkListFragment onCreate", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            mView = inflater.inflate(R.layout.hplandmarklist, container, false);
            mLandmarkListRecyclerView = (RecyclerView) mView.findViewById(R.id.LandmarkListRecyclerView);

            mLandmarkListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "LandmarkListFragment onCreateView", 0);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mLandmarkAdapterList = getLandmarkAdapterList();

            if (mLandmarkAdapterList == null) {
                displayToast(getString("NotAvailable"));
                popDelayed();
            } else {
                updateUI();
            }
        } catch (Exception ex) {
            crashErrorHandling(ex, "LandmarkListFragment onCreate", 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment is retained while its views are not, so the RecyclerView releases the
        // adapter here. When the list is unchanged, updateUI later attaches the kept adapter to
        // the new RecyclerView.
        mLandmarkListRecyclerView.setAdapter(null);
    }

    private List<LandmarkData> getLandmarkAdapterList() {
        String neighborhoodsTitle = null;
        // The neighborhoods title is passed only in neighborhood-distance sort mode; otherwise
        // getLandmarks receives null.
        if (SearchCriteria.getInstance().DistanceSortType == HotelData.SortParameter.distanceNeighborhood) {
            neighborhoodsTitle = getString("Neighborhoods");
        }
        return HotelSearchResults.getInstance().getLandmarks(neighborhoodsTitle);
    }

    @Override
    public void updateUI() {
        try {
            // The adapter keeps a reference to the list it was given, so it is created again
            // whenever a resume assigns a new list to mLandmarkAdapterList, which clicks also
            // read.
            if (mLandmarkAdapterList != null) {
                if (mLandmarkListAdapter == null || mLandmarkListAdapter.mLandmarkData != mLandmarkAdapterList) {
                    mLandmarkListAdapter = new LandmarkListAdapter(mLandmarkAdapterList);
                    mLandmarkListRecyclerView.setAdapter(mLandmarkListAdapter);
                } else {
                    // Same list and adapter. A view rebuilt after onDestroyView has no adapter
                    // yet, so the adapter is reattached. Otherwise cached row views are discarded
                    // and all rows are rebound.
                    if (mLandmarkListRecyclerView.getAdapter() == null) {
                        mLandmarkListRecyclerView.setAdapter(mLandmarkListAdapter);
                    } else {
                        mLandmarkListRecyclerView.getRecycledViewPool().clear();
                        mLandmarkListAdapter.notifyDataSetChanged();
                    }
                }
                // The title counts every row in the list; for example, 12 entries in landmark sort
                // give "12 Landmarks".
                int n = mLandmarkAdapterList.size();
                String s = SearchCriteria.getInstance().DistanceSortType == HotelData.SortParameter.distanceNeighborhood ? getString("Neighborhoods") : getString("Landmarks");
                String title = (n + " " + s);
                mCallbacks.setTitle(title);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "LandmarkListFragment updateUI ", 1);
        }
    }

    private class LandmarkListAdapter extends RecyclerView.Adapter<LandmarkRowHolder> {

        private final List<LandmarkData> mLandmarkData;

        public LandmarkListAdapter(List<LandmarkData> landmarkData) {
            mLandmarkData = landmarkData;
        }

        @Override
        public LandmarkRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.hplandmarkrow, viewGroup, false);
            return new LandmarkRowHolder(row);
        }

        @Override
        public void onBindViewHolder(LandmarkRowHolder holder, int position) {
            LandmarkData lm = mLandmarkData.get(position);
            holder.bindLandmarkData(lm, position);
        }

        @Override
        public int getItemCount() {
            int n = 0;
            // Reports no rows while the fragment is detached, so no row is created or bound
            // without the activity that onCreateViewHolder inflates with.
            if (!isAdded() || getActivity() == null) {
                n = 0;
            } else {
                n = mLandmarkData.size();
            }
            return n;
        }
    }

    private class LandmarkRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView mLandmarkName;
        private final LinearLayout mRow;
        /**
         * Adapter position of the item bound last, reset on every bind because holders are
         * recycled across rows.
         */
        private int mPosition;

        public LandmarkRowHolder(View v) {
            super(v);

            mLandmarkName = (TextView) v.findViewById(R.id.LandmarkName);
            mRow = (LinearLayout) v.findViewById(R.id.LandmarkRow);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // Only entries whose getIsLandmark() is 1 react to taps; null entries and all
                // others are ignored.
                LandmarkData landmark = mLandmarkAdapterList.get(mPosition);
                boolean isLandmark = landmark == null ? false: landmark.getIsLandmark() == 1;
                if (landmark != null && isLandmark) {
                    HotelSearchResults.getInstance().setSelectedLandmark(landmark);
                    // The steps run in this order for a reason. The sort parameters and saved
                    // defaults first record the new anchor. Distances are then recalculated from
                    // its coordinates before the list is sorted by them, and only after that is
                    // this fragment popped.
                    SearchCriteria.getInstance().setDistanceSortParams(HotelData.SortParameter.distanceLandmark, landmark.getId(), landmark.getLatitude(), landmark.getLongitude());
                    SearchCriteria.getInstance().saveSearchCriteriaIntoDefaults(getActivity());
                    HotelSearchResults.getInstance().calculateDistanceFromCoordinates(landmark.getLatitude(), landmark.getLongitude(), HotelData.SortParameter.distanceLandmark, landmark.getName());
                    HotelSearchResults.getInstance().sortBestHotelList(HotelData.SortParameter.distanceLandmark);

                    mCallbacks.popFragment(mFragmentName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void bindLandmarkData(LandmarkData landmark, int position) {
            try {
                mLandmarkName.setText(landmark.getName());
                mPosition = position;
                boolean isLandmark = landmark.getIsLandmark() == 1;
                // Landmark rows get regular text on white; every other row is bold on light gray,
                // and those rows also ignore taps in onClick.
                if (isLandmark){
                    if(getActivity() != null){
                        mRow.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                    }
                    mLandmarkName.setTypeface(glob.getFontRegular());
                }
                else {
                    if (getActivity() != null) {
                        mRow.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.graylightest));
                    }
                    mLandmarkName.setTypeface(glob.getFontBold());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
