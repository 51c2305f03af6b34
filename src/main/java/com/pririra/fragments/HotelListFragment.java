/*
 * Runs the hotel results screen. It sends one search request per vendor code, merges each answer
 * into the shared HotelSearchResults singleton on a background task, and rebuilds or refreshes a
 * RecyclerView adapter from the merged best-hotel list. Whether a search is running is judged by
 * comparing sent and received request counters, and all requests of one search share a tag built
 * from an incrementing number so the next search can cancel them. City-center and landmark lookups
 * go out alongside each search, are cached per city, and are guarded by in-progress tag fields. A
 * child search-box fragment slides over the list by translation, and onResume picks a path
 * (offline, near-me, pending search, local filters, fresh start or refresh) from flags held on
 * glob.
 */
package com.pririra.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.data.CityCenterResponse;
import com.pririra.data.FragmentID;
import com.pririra.data.HotelData;
import com.pririra.data.HotelData.SortParameter;
import com.pririra.data.HotelSearchResponse;
import com.pririra.data.LandmarksResponse;
import com.pririra.data.LocalNotif;
import com.pririra.data.SearchCriteria;
import com.pririra.dialogs.DistanceSortDialogFragment;
import com.pririra.dialogs.TextInputDialogFragment;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestCityCenter;
import com.pririra.request.VolleyRequestHotelSearch;
import com.pririra.request.VolleyRequestLandmarks;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.FusedLocationSingleton;
import com.pririra.singletons.Global;
import com.pririra.singletons.HotelSearchResults;
import com.pririra.singletons.SearchParameters;
import com.pririra.singletons.SelectedHotelHandler;
import com.pririra.utils.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Displays a list of hotels matching the user's search parameters
 */
public class HotelListFragment extends BaseFragment  {
	/**
	 * Bound in onCreateView and bound again by findAllViewsById on every setupView, so it points
	 * at the current view hierarchy of this retained fragment.
	 */
	protected RecyclerView mHotelListRecyclerView;
	/**
	 * Set to null by the sort, filter and new-search paths so that setupHotelListAdapter builds a
	 * new adapter rather than notifying the old one; otherwise it is reused across updates.
	 */
	private HotelListAdapter mHotelListAdapter;
	/**
	 * Holds the most recently started merge task; onPause and cancelSearch cancel it. Each
	 * response with data overwrites it, so only the latest task can be cancelled through this
	 * field.
	 */
	private AsyncTask<HotelSearchResponse, Void, Boolean> asyncTaskInProgress;
	/**
	 * Incremented once per getHotelsByCity call and appended to "HotelSearch" to tag every vendor
	 * request of that search; the third search, for example, tags its requests HotelSearch3, which
	 * is the tag the fourth search cancels.
	 */
	protected int mVolleyRequestNumber=0;
	/**
	 * Offset used to push the search box out of view. hideSearchBox may replace it with the
	 * negative measured height; isSearchBoxVisible treats any offset other than exactly zero as
	 * hidden.
	 */
	private float mSearchBoxHeight = -5000;
	/**
	 * Shown when a vendor request or a current-location sort starts, and hidden once the counters
	 * show no outstanding requests.
	 */
	private ProgressBar mProgressBar; 
    private TextView mSearchingText;
	private Button sortByNameButton, sortByPriceButton,sortByDistanceButton,sortByStarsButton,showOnMapButton;
	private LinearLayout mSearchBox;
    private LinearLayout mSearchingView;
	private LinearLayout mSearchBar;
	private TextView mSearchBarStatusText;
	private TextView mSearchBarCriteriaText;
	private TextView mWhereYouGoingText;
	/**
	 * Created lazily by initLocationTimer; the runnable it posts fires when no location arrives
	 * within the timeout, and onPause removes it and stops location updates.
	 */
	private Handler mLocationUpdateHandler;
    private Runnable mLocationUpdateRunnable;
	/**
	 * Non-null while a city-center request is in flight and holds the city name it was sent for;
	 * the response, the error callback and onPause reset it to null, which lets the next request
	 * go out.
	 */
	private String mVolleyRequestCityCenterTagInProgress = null;
	/**
	 * Same in-flight guard as the city-center tag, but for the landmarks request.
	 */
	private String mVolleyRequestLandmarkTagInProgress = null;
	private TextView mFilterButton;
	/**
	 * Both the no-results handler and its runnable are created on first use in
	 * displayNoResultsDelayed and reused afterwards; onSaveInstanceState removes any pending post.
	 */
	private Handler mNoResultsDelayHandler;
    private Runnable mNoResultsRunnable;
    /**
     * Each vendor request increments the sent count and each response or error increments the
     * received count; with five requests sent and two answered, 5 > 2 means a search is still
     * running.
     */
    private int mNumRequestsSent = 0;
    private int mNumRequestsReceived = 0;

    /**
     * Equal counts mean idle, which is also the state after a cancel, because the cancel paths set
     * the received count to the sent count instead of waiting for callbacks.
     */
    protected boolean isSearchInProgress() {
        return mNumRequestsSent > mNumRequestsReceived;
    }

    /**
     * Cancels the requests of the last search before a new one goes out. A request number of 0
     * means nothing has been sent yet. Cancelled requests never call back, so the received count
     * is set to the sent count.
     */
    protected void cancelPreviousSearchRequests() {
        if (mVolleyRequestNumber > 0) {
            String activeTag = "HotelSearch" + mVolleyRequestNumber;
            VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(activeTag);
            mNumRequestsReceived = mNumRequestsSent;
        }
    }
    /**
     * Prepares the fragment before any view exists; the date check here keeps later requests from
     * being built on invalid stored dates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            mFragmentName = FragmentID.HotelList.name();
            // Phones get the action-bar menu (filters and map); tablets show those controls inside
            // the layout instead.
            if (!glob.isTablet(getActivity())) {
                setHasOptionsMenu(true);
            }

            // keep this instance across configuration changes
            setRetainInstance(true);
            // When the stored arrival and departure dates fail validation, the criteria are reset
            // to a default tonight search so that URLs built later carry usable dates.
            if (!validateDates(SearchCriteria.getInstance().getSearchArrivalDate(), SearchCriteria.getInstance().getSearchDepartureDate(), false)) {
                SearchCriteria.getInstance().populateDefaultTonightSearch();
            }
        } catch (Exception e) {
            crashErrorHandling(e, "HotelListFragment onCreate", 0);
        }
    }

	/**
	 * Only the RecyclerView is bound here; the other views are looked up by setupView during
	 * onResume. The adapter set up now reflects whatever the singleton already holds, which may be
	 * an empty list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mView = inflater.inflate(R.layout.hphotellist, container, false);
            mHotelListRecyclerView = (RecyclerView) mView.findViewById(R.id.HotelListRecyclerView);
            // The custom wrap-content layout manager measures rows vertically with no reversed
            // order.
            mHotelListRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            mHotelListRecyclerView.setHasFixedSize(true);
            // Builds the first adapter from current results so a retained fragment redisplays its
            // list straight after the view is recreated.
            setupHotelListAdapter();
            if (mCallbacks != null)
                mCallbacks.setTitle("StayFinder");
        }catch(Exception e){
            crashErrorHandling(e, "HotelListFragment onCreateView", 0);
        }

        return mView;
	}
    /**
     * Chooses one path in priority order: no network pops the screen, a pending near-me request
     * looks up the location, pending city or server-filter searches are sent, local filter changes
     * are applied, an empty idle list on a fresh start asks for location, and otherwise the
     * lookups are refreshed and the UI is redrawn.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            if (!isTablet() && getActivity() != null) {
                // phones follow the sensor but stay in portrait
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

            // Views are looked up again and listeners reattached on each resume, since the view
            // may have been recreated while the instance was retained.
            setupView();
            glob.accountServices = false;

            // On phones a selected hotel is cleared when returning to the list; the silent reset
            // is followed by a single explicit SelectedHotelChanged notification.
            if (SelectedHotelHandler.getInstance().getSelectedHotel() != null && !isTablet()) {
                SelectedHotelHandler.getInstance().resetSelectedHotels(false);  // skip notification since we're about to do an update
                mCallbacks.notifyObservers(LocalNotif.SelectedHotelChanged);
            }
            // The hotel count is read once before the branches and used by both the local-filter
            // and the fresh-start tests.
            int numHotels = HotelSearchResults.getInstance().getBestHotelListSize();

            // Without a connection the user is told and the screen is popped after a delay,
            // leaving the current results in place.
            if (!isConnectedToNetwork()) {
                // No internet
                System.out.println("HotelList onResume no internet - pop");
                displayToast(getString("ThisAppNeedsInternet"));
                popDelayed();  // hopefully come back when we're online
            }
            else if (glob.nearMePending) {
                // A near-me request takes priority over pending searches; the search box is hidden
                // at once so the location search is not blocked by it.
                System.out.println("HotelList onResume nearMePending");
                getUserLocation();
                hideSearchBoxImmediate();
            }
            else if (sendPendingSearchRequests()) {
                // sendPendingSearchRequests returns true only when it started a new search, and
                // has already cleared the pending flags by then.
                System.out.println("HotelList onResume sendPendingSearchRequests");
                updateUI();
                hideSearchBoxImmediate();

            }
            else if (glob.filtersChangedLocal) { //do local search until edit, then full search
                System.out.println("HotelList onResume filtersChangedLocal=true");
                // Local filtering is enough when the current results are broader than a top-ten
                // set: more than 10 hotels, a search still running, or results not flagged as top
                // ten. With, say, 8 top-ten hotels and no search running, a full server search
                // runs instead.
                if (numHotels > 10 ||
                        isSearchInProgress() ||
                        !HotelSearchResults.getInstance().isTopTenResults()) {
                    // The adapter is dropped so the next update builds a new one over the filtered
                    // list, and HotelsChanged tells observers to redraw.
                    mHotelListAdapter = null;
                    HotelSearchResults.getInstance().applyLocalFilters();
                    if (mCallbacks != null) {
                        mCallbacks.notifyObservers(LocalNotif.HotelsChanged);
                    }
                }
                else {
                    getHotelsByCity();
                }
            }
            else if (numHotels == 0 && !isSearchInProgress()) {
                // Fresh startup?

                if (!isSearchBoxVisible()) {
                    // With the box hidden, a fresh start looks up the user's location to run a
                    // near-me search; with the box showing, the user is left to enter criteria
                    // there.
                    System.out.println("HotelList onResume no hotels retrieved, no searchBox");
                    getUserLocation();
                }
                else {
                    System.out.println("HotelList onResume, no hotels, searchbox visible");
                }
            }
            else {
                // default launch screen when we've already retrieved acceptable data

                if (Global.getFromFragmentName().equalsIgnoreCase(FragmentID.Landmarks.name()) &&
                        HotelSearchResults.getInstance().getSortParameter() == HotelData.SortParameter.distanceLandmark) {
                    // Returning from the landmark picker with a landmark-distance sort forces a
                    // new adapter over the re-sorted list, and tablets also tell observers the
                    // sort changed.
                    mHotelListAdapter=null;
                    System.out.println("HotelList onResume LandmarkSort");
                    if(glob.isTablet(getActivity()) && mCallbacks != null){
                        mCallbacks.notifyObservers(LocalNotif.DidSortHotels);
                    }
                }

                System.out.println("HotelList onResume, else leg");
                // These calls only send a request when no request is in flight and the cached
                // response belongs to a different city, so a plain refresh usually sends nothing.
                sendRequestCityCenter();
                sendRequestLandmarks();

                updateUI();

            }

        } catch (Exception e){
            crashErrorHandling(e, "HotelListFragment onResume ", 1);
        }
    }
	
	/** 
	 * Upon leaving a hotel list fragment, detach the adapter and remove the search box child fragment
	 */
	@Override
	public void onDestroyView() {
	    // The adapter is detached so the retained adapter field is not left attached to the
	    // RecyclerView of a destroyed view, and the child search box is removed with the view.
	    super.onDestroyView();			
		// A later onResume reattaches or rebuilds the adapter through updateUI and
		// setupHotelListAdapter.
		mHotelListRecyclerView.setAdapter(null);
		removeChildFragments();
	}

	/**
	 * Stops visible progress, hides the box, cancels background merging and stops location
	 * polling; the orientation lock set in onResume is released.
	 */
	@Override
	public void onPause() {
        try {
            super.onPause();

            if (getActivity() != null) {
                // allow any sensor orientation while in background
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }

            // Hidden here because a response arriving while paused may not get to hide it before
            // the user returns.
            mProgressBar.setVisibility(View.GONE);
            hideSearchingView();

            hideSearchBoxImmediate();
            // Clearing both tags means a request still in flight from before the pause cannot
            // block the lookups sent on the next resume; its callback still updates the cache when
            // it arrives.
            mVolleyRequestLandmarkTagInProgress = null;
            mVolleyRequestCityCenterTagInProgress = null;

            // Cancelling the merge task drops its onPostExecute, so a result arriving while paused
            // does not redraw a view that is not showing.
            if (asyncTaskInProgress != null) { // cancel any background processing
                asyncTaskInProgress.cancel(true);
                asyncTaskInProgress = null;
            }

            // The two-minute location timeout is removed only when both its handler and runnable
            // were created, which happens on the first getUserLocation that had no cached
            // location.
            if (mLocationUpdateHandler != null && mLocationUpdateRunnable != null) {
                mLocationUpdateHandler.removeCallbacks(mLocationUpdateRunnable);
                FusedLocationSingleton.getInstance().stopLocationUpdates();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Receives results from the search, distance-sort and text-input dialogs that were started
	 * with this fragment as their target.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CODE_SEARCH_DIALOG) {
                // A new search from the dialog drops any distance sort, so the fetched results
                // come back unsorted.
                SearchCriteria.getInstance().setDistanceSortParams(SortParameter.noSort, null, 0, 0); // won't sort in final result fetch
                getHotelsByCity();
            }
            else if (requestCode == REQUEST_CODE_DISTANCE_SORT) {
                // The distance dialog returns the chosen sort type as a string, which
                // sortByDistance converts to a SortParameter.
                String distanceSortType = (String) intent.getSerializableExtra("com.pririra.distancesorttype");
                sortByDistance(distanceSortType);
            }
            else if (requestCode == REQUEST_CODE_ADDRESS) {
                // An address or ZIP is only used when the dialog returned non-empty text; the text
                // becomes the distance reference and a full search follows, so the distances come
                // from the new search.
                String text = (String) intent.getSerializableExtra("com.pririra.text");
                if (text != null && text.length() > 0) {
                    SearchCriteria.getInstance().setDistanceSortParams(SortParameter.distanceAddress, text, 0, 0);
                    getHotelsByCity();
                }
            }
            else if (requestCode == REQUEST_CODE_ZIP) {
                String text = (String) intent.getSerializableExtra("com.pririra.text");
                if (text != null && text.length() > 0) {
                    SearchCriteria.getInstance().setDistanceSortParams(SortParameter.distanceZip, text, 0, 0);
                    getHotelsByCity();
                }
            }
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// don't reset to noSort, just let the existing SortParam stand
			if (requestCode == REQUEST_CODE_DISTANCE_SORT) {
				dismissKeyboard();
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            super.onCreateOptionsMenu(menu, inflater);
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.actionbar_hotellist, menu);

            // Menu titles are set from the localized string table, not from the menu resource.
            MenuItem filtersItem = menu.findItem(R.id.menu_item_filters);
            filtersItem.setTitle(getString("Filters"));
            MenuItem mapItem = menu.findItem(R.id.menu_item_map);

            // Phones open the map as a separate screen; tablets already show a map, so the item is
            // hidden.
            if (!glob.isTablet(getActivity())) {
                mapItem.setTitle(getString("Map"));
            } else {
                // hide show on map on tablets
                mapItem.setVisible(false);
            }
        } catch (Exception e) {
            crashErrorHandling(e, "HotelList onCreateMenu", 1);
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for handled items so the activity does not process them again; the home
		// item is consumed without action.
		switch (item.getItemId()) {
		case R.id.menu_item_filters:
            mCallbacks.switchFragment(FragmentID.Filter.name());
				return true;
				
		// Opening the map clears the highlighted index and any selected hotel first, since a hotel
		// cannot be highlighted and selected at the same time.
		case R.id.menu_item_map:
			// allow user to set new hotel in selected room fragment
			HotelSearchResults.getInstance().setHighlightedHotelIndex(-1);
			// Observers hear about the cleared selection before the map fragment is shown.
			if (SelectedHotelHandler.getInstance().getSelectedHotel() != null) {
				SelectedHotelHandler.getInstance().resetSelectedHotels(); // can't highlight and select at same time
				if (mCallbacks != null) {
					mCallbacks.notifyObservers(LocalNotif.SelectedHotelChanged);
				}
			}
	    	if (mCallbacks != null) {
	    		mCallbacks.switchFragment(FragmentID.Map.name());
	    	}
			return true;
				
		case androidx.appcompat.R.id.home:
			return true;
	
		default:
			return false;
		}
	}
	
	/**
	 * Resumes the action that was waiting on a runtime permission: a phone call or a location
	 * lookup.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	 	// callback for phone and gps permissions
		switch (requestCode) {
			case MY_PERMISSIONS_CALL_PHONE: {
				// The pending number is used once and then cleared, so a repeated callback does
				// not dial it again.
				checkPermissionAndMakePhoneCall(mPendingRawPhoneNumber);
				mPendingRawPhoneNumber = null;
				break;
			}		
			case MY_PERMISSION_ACCESS_FINE_LOCATION: {
				// A denied or empty result leaves the location lookup undone; nothing else is
				// triggered.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					getUserLocation();
				} 
				break;
			}
		}		
	}
	
    /** Cancel a current search in progress
     */
	private void cancelSearch() {
        // Unlike cancelPreviousSearchRequests, this also cancels the merge task and hides
        // progress, and it leaves the request number as it is, so the next search still takes a
        // new tag.
        try{
            if (mVolleyRequestNumber > 0) {
                String activeTag = "HotelSearch" + mVolleyRequestNumber;
                VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(activeTag);
            }
            // Cancelling the task drops results already received but not yet merged.
            if (asyncTaskInProgress != null) {
                asyncTaskInProgress.cancel(true);
                asyncTaskInProgress = null;
            }

            mProgressBar.setVisibility(View.GONE);

            // Matching the received count to the sent count marks the search finished, because
            // cancelled requests do not deliver a response or error to increment it.
            mNumRequestsSent = mNumRequestsReceived; //cancel vs calling finisher;
            hideSearchingView();
        }catch(Exception e){
            crashErrorHandling(e, "HomeFragment cancelSearch ", 1);
        }
	}
    /**
     * Appends the current search criteria (dates, destination, rooms, coordinates) to the error
     * description before handing it to the base handler.
     */
    @Override
    protected void crashErrorHandling(Exception e, String errorDesc, int errorLevel) {
        try{
            String searchCityInfo="";
            if(SearchCriteria.getInstance().getSearchDestination()!=null)
                searchCityInfo=", searchCity="+SearchCriteria.getInstance().getSearchDestination();
            // The details are appended straight after the caller's text, so a description ending
            // in a space reads "HotelList onResume from=..., to=...".
            errorDesc += "from="+SearchCriteria.getInstance().getArrivalDateServerFormat()+", " +
                    "to="+SearchCriteria.getInstance().getDepartureDateServerFormat()+", "+
                    searchCityInfo+", "+
                    "numRoom="+SearchCriteria.getInstance().getSearchNumberOfRooms()+","+
                    "latitude="+SearchCriteria.getInstance().getSearchLatitude()+", "+
                    "longitude="+SearchCriteria.getInstance().getSearchLongitude();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally{
            // Runs in finally so the base handler receives the error even if reading the search
            // criteria throws; in that case the description goes through unchanged.
            super.crashErrorHandling(e, errorDesc, errorLevel);
        }
    }
    /**
     * Binds every view field used by the rest of the fragment; it is called from setupView, and
     * updateUI calls setupView again when the bindings are found empty.
     */
    protected void findAllViewsById() {
        try{
            mHotelListRecyclerView = (RecyclerView) mView.findViewById(R.id.HotelListRecyclerView);
            sortByNameButton = (Button)mView.findViewById(R.id.SortByNameButton);
            sortByPriceButton = (Button)mView.findViewById(R.id.SortByPriceButton);
            sortByDistanceButton = (Button)mView.findViewById(R.id.SortByDistanceButton);
            sortByStarsButton = (Button)mView.findViewById(R.id.SortByStarsButton);
            showOnMapButton = (Button)mView.findViewById(R.id.ShowOnMapButton);
            mProgressBar = (ProgressBar) mView.findViewById(R.id.ProgressBarTop);
            mSearchBarStatusText = (TextView) mView.findViewById(R.id.SearchBarStatusText);
            mSearchBarCriteriaText = (TextView) mView.findViewById(R.id.SearchBarCriteriaText);
            mFilterButton = (TextView) mView.findViewById(R.id.FilterButton);
            mSearchBar = (LinearLayout) mView.findViewById(R.id.SearchWrapper);
            mWhereYouGoingText = (TextView) mView.findViewById(R.id.WhereYouGoingText);
            mSearchingView = (LinearLayout) mView.findViewById(R.id.SearchingView);
            mSearchingText = (TextView) mView.findViewById(R.id.SearchingText);

            // The map button is hidden on both device types; phones also hide the filter text
            // button because filters come from the action-bar menu, though populateSearchBarStatus
            // sets its visibility again once a search ends.
            if (glob.isTablet(getActivity())) {
                showOnMapButton.setVisibility(View.GONE);
            }
            else {
                mFilterButton.setVisibility(View.GONE);
                showOnMapButton.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
            crashErrorHandling(e, "findAllViews", 0);
        }
    }
    /**
     * Retrieve all hotels from the API based on the the user's search parameters (city name or lat/lon)
     */
    protected void getHotelsByCity() {
        // Starts a full server search: it checks connectivity and dates, cancels the previous
        // search, resets or keeps results, sets the sort, and sends one request per vendor plus
        // the city-center and landmark lookups.
        try {
            // When showConnection reports no connection the method returns before any state
            // changes, so current results and counters stay as they were.
            if (!glob.myApp.showConnection()) {
                System.out.println("HotelList getHotelsbyCity no connection");
                return;
            }
            SearchCriteria sc = SearchCriteria.getInstance();

            // The dates are checked again here because criteria may have changed since onCreate;
            // invalid ones become a default tonight search.
            if (!validateDates(sc.getSearchArrivalDate(), sc.getSearchDepartureDate(), false)) {
                sc.populateDefaultTonightSearch();
            }

            // If a previous request is in progress, kill it
            cancelPreviousSearchRequests();
            // Incremented after the cancel, so the cancel targets the old tag and the new requests
            // get a fresh one.
            mVolleyRequestNumber++;

            // Existing results are kept only when they are top-ten results and the search type is
            // 1, so the new responses merge into them; any other case starts from an empty result
            // set.
            if (!HotelSearchResults.getInstance().isTopTenResults() || SearchCriteria.getInstance().getSearchType() != 1) {
                HotelSearchResults.getInstance().resetHotelSearchResults();
            }

            // set sort params in SortParameter based on saved values
            if (sc.DistanceSortType == null || sc.DistanceSortType == SortParameter.noSort) {
                // Without a distance sort, the rate-check results are reset as well; a stored
                // distance sort type becomes the sort applied to the incoming results.
                HotelSearchResults.getInstance().setSortParameter(SortParameter.noSort);
                CheckRatesResults.getInstance().resetCheckRatesResults(true, false);
            }
            else {
                HotelSearchResults.getInstance().setSortParameter(sc.DistanceSortType);
            }

            // A null adapter makes the next setupHotelListAdapter build a new one for the new
            // result set.
            mHotelListAdapter = null;
            glob = Common.getInstance();
            // The criteria are saved before the URLs are built, so a restart repeats this same
            // search.
            sc.saveSearchCriteriaIntoDefaults(getActivity());
            // One request goes out per vendor code; each vendor's URL is built by SearchCriteria,
            // and a vendor whose URL is null or empty is skipped with a log line.
            String[] vendorsArray = {"EAN", "PN", "GR", "TP", "ATI"};
            int numVendor = vendorsArray.length;
            // The search type is read once and reused in the coordinate test below.
            int searchByCityType = sc.getSearchType();
            boolean isLatLongSearch = false;
            // Search type 1, a missing destination, or the localized "CurrentLocation" label all
            // mean a search by coordinates.
            if (searchByCityType==1
                || sc.getSearchDestination() == null ||
                sc.getSearchDestination().equalsIgnoreCase(getString("CurrentLocation"))) {
                // A coordinate search uses latitude and longitude in each vendor URL instead of
                // the destination name.
                isLatLongSearch = true;
            }
            // All vendor requests of this search share this tag, which is what
            // cancelPreviousSearchRequests and cancelSearch cancel.
            String activeTag = "HotelSearch" + mVolleyRequestNumber;
            for (int i = 0; i < numVendor; i++) {
                String url = sc.getHotelSearchUrl(vendorsArray[i], isLatLongSearch, false);
                if (url != null && !url.isEmpty())
                    SendRequestSearchByCity(url, activeTag);
                else
                    System.out.println("debug this");
            }
            // City-center and landmark data are requested with each new search; each request is
            // skipped if one is already in flight or the cache already matches the city.
            sendRequestCityCenter();
            sendRequestLandmarks();

        } catch (Exception e) {
            crashErrorHandling(e, "HotelList getHotelsByCity ", 1);
        }
    }
	
	/**
	 * Returns a smaller sort-button text size in sp for locales whose labels run long, and 0 to
	 * keep the layout's size; a locale string such as "de_DE" gives 13, "en_US" gives 0.
	 */
	private int getTextSizeForSortButton() {
		String locale = glob.getLocaleForLanguage();
		if (locale.contains("hr_") || locale.contains("de_") || locale.contains("cs_")) {
			return 13;
		}
		return 0;
	}
    /* There can be an empty list of results after completing a search.  
	 * Show the search box if appropriate and refresh the list
	 */
	private void performEmptySearchCompleted(Fragment fragment) {
		// Shows the search box only when shouldShowSearchBox allows it (visible, idle, no hotels),
		// then redraws the list either way.
		if (shouldShowSearchBox()) {
			showSearchBox();
		} 
		((BaseFragment) fragment).updateUI();
	}
	
	/**
	 * Handle the potential case of a search with no results.  If we don't find results
	 * after a delay we'll offer the user the chance to retry with different criteria
	 * after hiding our progress notification
	 */
	private void handleEmptyResultsAfterDelay(final Fragment fragment) {
		// Waits two seconds after an empty or failed response, so slower vendors can still answer,
		// before deciding that the search really found nothing.
		try {
			// The Handler is tied to the looper of the calling thread, which for Volley listeners
			// is the main thread, so the delayed check runs on the UI thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Check if the search is in progress.  if it is then leave progress so it gets handled by onPostExecute
					if (!isSearchInProgress()) {
						System.out.println("HotelList handleEmptyResults");
						mProgressBar.setVisibility(View.GONE);
						// With no hotels and a deep-link URL present, the search continues in a
						// web view; with no hotels and no deep link, or with hotels present, the
						// empty-search path only redraws and may show the box.
						if (HotelSearchResults.getInstance().getBestHotelListSize() == 0) {
							if (CheckRatesResults.getInstance().getDeepLinkUrlStr() != null) {
								// group and extended stay searches continue in the web view
								glob.webViewUrlStr = CheckRatesResults.getInstance().getDeepLinkUrlStr()+"&sc=androidApp";
								// The rate-check and hotel results are cleared and the search
								// parameters reset, so returning from the web view does not reuse
								// this search.
								CheckRatesResults.getInstance().resetCheckRatesResults(true, true);
								HotelSearchResults.getInstance().resetHotelSearchResults();
								// reset hotel search parameters after search as well
								SearchCriteria.getInstance().locationIDSearch = null;
								SearchCriteria.getInstance().setSearchByParams(0, null, 0, 0, null);
								
								
								// Tablets show the web page in a dialog, phones switch to the web
								// view fragment.
								if (glob.isTablet(getActivity())) {
									showWebViewDialog();
								} else {
									mCallbacks.switchFragment(FragmentID.WebView.name());
								}
							} else {
								performEmptySearchCompleted(fragment);
							}
						} else {
							performEmptySearchCompleted(fragment);
						}
					}
				}
			}, 2000);
		} catch (Exception e) {
			crashErrorHandling(e, getClass().getSimpleName() + " " + getMethodName(e), 1);
		}
	}
	/**
	 * Moves the box off screen with no animation; the view is looked up again because mView may
	 * belong to a newly created view.
	 */
	private void hideSearchBoxImmediate() {
		mSearchBox = (LinearLayout) mView.findViewById(R.id.SearchBox);
		mSearchBox.setTranslationY(mSearchBoxHeight);
	}
	/**
	 * Animates the box out when it sits exactly at offset zero; otherwise the box is already off
	 * position and is only set to GONE.
	 */
	private void hideSearchBox() {
		try {
			mSearchBox = (LinearLayout) mView.findViewById(R.id.SearchBox);
			if (mSearchBox.getTranslationY() == 0) {    // is showing
				final Interpolator interp = new AccelerateDecelerateInterpolator();
				// The slide uses the current hidden offset and lasts 200 ms.
				mSearchBox.animate().translationY(mSearchBoxHeight).setInterpolator(interp).setDuration(200).start();
				// A one-shot layout listener that may correct the hidden offset after the box is
				// measured.
				mSearchBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The pixel height is divided by the screen density to get dp. Only a
						// height above 3000 dp replaces the offset; a 3200 dp box, for example,
						// gets an offset of -3200 and is animated there, while smaller boxes keep
						// the existing offset.
						float height = mSearchBox.getHeight() / (getResources().getDisplayMetrics().density);
						if (height > 3000) {
							mSearchBoxHeight = -height;
							mSearchBox.animate().translationY(mSearchBoxHeight).setInterpolator(interp).setDuration(200).start();
						}
						// The listener removes itself after its first run so later layout passes
						// do not start new animations.
						mSearchBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			} else {
				// A box already off position is also made GONE; showSearchBox makes it VISIBLE
				// again before sliding it in.
				mSearchBox.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * Hotel list strings that need to be looked up based on language
	 */
	protected void initLocalizedStrings() {
		// All visible labels come from the localized string table and are set again on every
		// setupView, so a language change takes effect on the next resume.
		try {
			sortByNameButton.setText(getString("Name"));
			sortByDistanceButton.setText(getString("Distance"));
			sortByPriceButton.setText(getString("Price"));
			sortByStarsButton.setText(getString("Stars"));
			showOnMapButton.setText(getString("ShowOnMap"));
            mFilterButton.setText(getString("Filters"));
			mWhereYouGoingText.setText(getString("WhereYouGoing"));
			// A returned size of 0 leaves the layout's text sizes alone; a positive size is
			// applied in sp to the four sort buttons and the filter button.
			int fontSize = getTextSizeForSortButton();
			if (fontSize > 0) {
				sortByNameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);	
				sortByDistanceButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);	
				sortByPriceButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				sortByStarsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				mFilterButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			}
			// The searching overlay text describes a location lookup, since showSearchingView is
			// only called while waiting for a location.
			mSearchingText.setText(getString("AroundCurrentLocation"));
		} catch (Exception e) {
			crashErrorHandling(e, getClass().getSimpleName() + " " + getMethodName(e), 1);
		}
	}
	/**
	 * Creates the location handler and its timeout runnable once; later calls reuse them.
	 */
	private void initLocationTimer() {
		if (mLocationUpdateHandler == null) {
			mLocationUpdateHandler = new Handler();
		}
		
		if (mLocationUpdateRunnable == null) {
			mLocationUpdateRunnable = new Runnable() {
				    @Override public void run() {
				    	// On timeout, if the list is still empty and no search is running,
				    	// progress and the searching overlay are hidden and the search box is
				    	// offered instead.
				    	if (shouldShowSearchBox()) {
				    		mProgressBar.setVisibility(View.GONE);
				    		hideSearchingView();
				    		showSearchBox();
				    	}
				    	// Location updates are stopped whether or not the box was shown, ending
				    	// the wait for a location.
				    	FusedLocationSingleton.getInstance().stopLocationUpdates();
				    }};
		}
	}
	
	private void populateSearchBarStatus() {

		try {
			// The criteria text is followed by any active filters in parentheses, for example
			// "Paris ... (Filters : 3 stars)".
			String searchDisplay = SearchCriteria.getInstance().getSearchCriteriaForDisplay(true);
			
			String filterDisplay = getActiveFilterDisplay();
			if (filterDisplay != null && !filterDisplay.isEmpty()) {
				searchDisplay += " (" + filterDisplay + ")";
			}

			// "RetrievingRates" stays as the status while any request is outstanding; only an idle
			// search replaces it with a count or a no-results message.
			String statusText = getString("RetrievingRates");

            if (!isSearchInProgress()) {
                int numHotels = HotelSearchResults.getInstance().getBestHotelListSize();
                // Zero hotels gives the no-results text; English shows "Retrieved 12 Hotels" and
                // other languages show "12" followed by the localized word.
                if(numHotels == 0){
                    statusText = getString("NoResultsFound");
                }
                else if(glob.isLanguage("en")) {
                    statusText = "Retrieved " + numHotels + " " + getString("Hotels");
                }
                else{
                    statusText = numHotels + " " + getString("Hotels");
                }

                //Display filters button on tablet
                if(glob.isTablet(getActivity())){
                    // The filter button is shown only on tablets once a search is done; phones
                    // keep it hidden.
                    mFilterButton.setVisibility(View.VISIBLE);
                }
                else{
                    mFilterButton.setVisibility(View.GONE);
                }
            }

            mSearchBarStatusText.setText(statusText);
			mSearchBarCriteriaText.setText(searchDisplay);

		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, getClass().getSimpleName() + " " + getMethodName(e), 1);
		}
	}
    /**
     * Posts the scroll so it runs after the RecyclerView's pending layout, and shades the selected
     * row first so the highlight appears as the list moves.
     */
    private void scrollToIndex(final int index) {
        try {
            mHotelListRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    setRowBackgrounds();
                    // Long lists (more than 20 hotels) jump straight to the row, since a smooth
                    // scroll over many rows is slow; shorter lists scroll smoothly.
                    if (HotelSearchResults.getInstance().getBestHotelListSize()>20) {
                        mHotelListRecyclerView.scrollToPosition(index);
                    }
                    else {
                        mHotelListRecyclerView.smoothScrollToPosition(index);
                    }
                }
            });
        }catch(Exception e){
            crashErrorHandling(e, getClass().getSimpleName() + " " + getMethodName(e), 1);
        }
    }
    /**
     * Returns true if we should retry again in 1/2 sec
     */
	// without this there are times when the hotel is not actually on the screen,
	// probably because the user has scrolled the list before it happens and the selected position
	// does not coincidentally map to the current scroll position
    private boolean scrollToSelectedIndex() {
        // The selected hotel index takes precedence; the highlighted index is used only when
        // nothing is selected (-1).
        try {
            if (mHotelListRecyclerView != null) {
                int selectedIndex = HotelSearchResults.getInstance().getSelectedHotelIndex();
                // IsBeingUpdated is a marker value the singleton reports while it merges new
                // results; the caller retries once after half a second.
                if (selectedIndex == HotelSearchResults.IsBeingUpdated) {
                    // retry later in background - results are being merged to dataset
                    return true;
                }
                if (selectedIndex != -1) {
                    scrollToIndex(selectedIndex);
                } else { // try scroll to highlighted hotel
                    int hlIndex = HotelSearchResults.getInstance().getHighlightedHotelIndex();
                    if (hlIndex == HotelSearchResults.IsBeingUpdated) {
                        // retry later in background - results are being merged to dataset
                        return true;
                    } else if (hlIndex != -1) {
                        scrollToIndex(hlIndex);
                    }
                }
            }
            // False also covers the case where neither index is set, meaning nothing to scroll to
            // and nothing to retry.
            return false;
        } catch (Exception e) {
            crashErrorHandling(e, "HotelList scrollToSelected", 1);
            return false;
        }
    }
	/**
	 * Retries at most once: the delayed second attempt ignores the retry result, so if results are
	 * still merging the scroll is skipped.
	 */
	private void ScrollSelectedHotelToTop() {
        try{
            boolean retryLater = scrollToSelectedIndex();
            if (retryLater) {
                System.out.print("ScrollSelectedHotelToTop RETRY");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToSelectedIndex();
                    }
                }, 500);     // try again in 1/2 sec
            }
        }catch(Exception e){
            e.printStackTrace();
        }
	}
	
	/**
	 * Sends a full search when a city search or a server-side filter change is pending, and
	 * reports whether one was sent.
	 */
	private boolean sendPendingSearchRequests() { 
		boolean didSendRequest = false;
        try{
            if (glob.searchByCityPending || glob.filtersChangedServer) {
                // A new city or filter search drops any distance sort, and clears a selected hotel
                // because selection and highlight cannot both be active.
                SearchCriteria.getInstance().setDistanceSortParams(SortParameter.noSort, null, 0, 0);

                if (SelectedHotelHandler.getInstance().getSelectedHotel() != null) {
                    SelectedHotelHandler.getInstance().resetSelectedHotels();  // can't highlight and select at same time
                    if (mCallbacks != null) {
                        mCallbacks.notifyObservers(LocalNotif.SelectedHotelChanged);
                    }
                }

                // Flags are cleared after getHotelsByCity returns; since getHotelsByCity catches
                // its own errors, they are cleared even if sending failed. The near-me flag is
                // cleared too, because the new search replaces any near-me search.
                getHotelsByCity();
                glob.searchByCityPending = false;
                glob.filtersChangedServer = false;
                glob.nearMePending = false;
                didSendRequest = true;
            }
        }catch (Exception e){
            crashErrorHandling(e, "HotelListFragment sendPendingSearchRequests ", 1);
        }
		return didSendRequest;
	}
	
	/**
	 * Requests city-center data only when none is in flight, the criteria name a city, and the
	 * cached response is for a different city (compared ignoring case).
	 */
	protected void sendRequestCityCenter() {
		try {
			if (mVolleyRequestCityCenterTagInProgress != null) {
				return;
			}
			// A null city, as for a coordinate search with no named city, means no city-center
			// request is made.
			String city = SearchCriteria.getInstance().getCityForCityCenterOrLandmarks();
			if (city == null) {
				return;
			}

			String currentResponseCity = HotelSearchResults.getInstance().getCityForCurrentCityCenterResponse();
			// With "paris" cached and "Paris" searched, equalsIgnoreCase finds a match and nothing
			// is sent; a null cache or a different city sends a request.
			if (currentResponseCity == null || !currentResponseCity.equalsIgnoreCase(city)) {
				String url =  SearchCriteria.getInstance().getCityCenterUrl(city);
                if (url != null) {
                    SendRequestCityCenter(url, city);
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void SendRequestCityCenter(String url, final String tag) {
		try {
			// The city name is both the in-flight marker and the Volley tag; the request is not
			// tied to the hotel search tag, so cancelling a search does not cancel it.
			mVolleyRequestCityCenterTagInProgress = tag;
            VolleyRequestCityCenter mVolleyRequestCityCenter = new VolleyRequestCityCenter(url,
                    CityCenterResponse.class,
                    new Response.Listener<CityCenterResponse>() {
                        @Override
                        public void onResponse(CityCenterResponse response) {
                            mVolleyRequestCityCenterTagInProgress = null;
                            // The response is stamped with the requested city so the next cache
                            // check can compare against it; a null response is stored as it is.
                            if (response != null) {
                                response.city = tag;
                            }
                            HotelSearchResults.getInstance().setCityCenterResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mVolleyRequestCityCenterTagInProgress = null;
                        }
                    });

			// The tag is the city name, so a cancelAll on a "HotelSearch" tag does not touch this
			// request.
			mVolleyRequestCityCenter.setTag(tag);
			VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(mVolleyRequestCityCenter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	protected void sendRequestLandmarks() {
		try {
			// Same guard and per-city cache as the city-center request, applied to landmarks.
			if (mVolleyRequestLandmarkTagInProgress != null) {
				return;
			}
			String city = SearchCriteria.getInstance().getCityForCityCenterOrLandmarks();
			if (city == null) {
				return;
			}
			// A cached landmarks response for the same city, ignoring case, means no request is
			// sent.
			String cachedResponseCity = HotelSearchResults.getInstance().getCityForCurrentLandmarksResponse();
			if (cachedResponseCity == null || !cachedResponseCity.equalsIgnoreCase(city)) {
				String url =  SearchCriteria.getInstance().getLandmarksUrl(city);
				if (url != null) {
					SendRequestLandmarks(url, city);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void SendRequestLandmarks(String url, final String tag) {
		try {
			// Marks the landmark request in flight under the city name before it is queued, so a
			// second call during the request returns early.
			mVolleyRequestLandmarkTagInProgress = tag;
			VolleyRequestLandmarks mVolleyRequestLandmarks = new VolleyRequestLandmarks(url, 
					LandmarksResponse.class, 
					new Response.Listener<LandmarksResponse>() {

						@Override
						public void onResponse(LandmarksResponse response) {
							// Clears the guard first, then stamps the city, caches the response
							// and notifies observers with LandmarksChanged so landmark views
							// redraw.
							mVolleyRequestLandmarkTagInProgress = null;
                            if (response != null) {
                                response.city = tag;
                            }
							HotelSearchResults.getInstance().setLandmarksResponse(response);
							if (mCallbacks != null) {
								mCallbacks.notifyObservers(LocalNotif.LandmarksChanged);
							}
						}
					}, 
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							mVolleyRequestLandmarkTagInProgress = null;
						}
					});
			mVolleyRequestLandmarks.setTag(tag);
			VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(mVolleyRequestLandmarks);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void SendRequestSearchByCity(String url, final String tag) {
		try {
			// The progress bar is shown per request; the response handlers hide it only when the
			// list is empty and no request remains, and updateProgress hides it otherwise.
			mProgressBar.setVisibility(View.VISIBLE);
            // The sent count is raised before the request is queued, so isSearchInProgress is true
            // from this point until the matching response or error.
            mNumRequestsSent++;

			VolleyRequestHotelSearch mVolleyRequestHotelSearch = new VolleyRequestHotelSearch(url,
					HotelSearchResponse.class, 
					new Response.Listener<HotelSearchResponse>() {
						@Override
						public void onResponse(HotelSearchResponse response) {
                            // The response is counted before the data is checked, so an empty
                            // response still counts toward completion.
                            mNumRequestsReceived++;
                            // When the list is still empty and this was the last outstanding
                            // request, progress and the searching overlay are hidden right away.
                            if (HotelSearchResults.getInstance().getBestHotelListSize() == 0 && !isSearchInProgress()) {
								mProgressBar.setVisibility(View.GONE);
								hideSearchingView();
							}
							
							// Try to parse search results
							if (response != null && response.getData()!=null && response.getData().size()>0) {

								// Non-empty data is merged off the main thread; the task reports
								// back through handleHotelSearchResultsUpdated.
								asyncTaskInProgress = new UpdateHotelSearchResultsTask(HotelListFragment.this).execute(response);
							}
							else {
								// empty response - unexpected
								handleEmptyResultsAfterDelay(HotelListFragment.this);
							}
						}
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
                            // Errors count as received too, so a failed vendor does not leave the
                            // search marked as in progress.
                            mNumRequestsReceived++;
                            if (HotelSearchResults.getInstance().getBestHotelListSize() == 0 && !isSearchInProgress()) {
								mProgressBar.setVisibility(View.GONE);
                                hideSearchingView();
								System.out.println("onErrorResponse SendReqSearchByCity Error: "+" for url="+url+error.getMessage());
							}
							// Try to handle because there were no results
							handleEmptyResultsAfterDelay(HotelListFragment.this);
						}
					});
			mVolleyRequestHotelSearch.setTag(tag);
			VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(mVolleyRequestHotelSearch);
		} catch (Exception e) {
			crashErrorHandling(e, "HotelList SendRequestSearchByCity", 1);
		}
	}
	
		
	/**
	 * Returns true if we should retry again in 1/2 sec
	 */
	private boolean setSelectedRowBackground() {
		// Returns true only when the selected index is the merging marker; a row that is not on
		// screen returns false without shading.
		boolean retryLater = false;
		try {
            // findViewByPosition returns a view only for rows currently laid out, so rows scrolled
            // off screen get their shading from setRowBackground when they are bound.
            int position = HotelSearchResults.getInstance().getSelectedHotelIndex();
            if (position == HotelSearchResults.IsBeingUpdated) {
                // retry later in background - results are being merged to dataset
                return true;
            }

            // The selected index is an adapter position, looked up through the layout manager. Only
            // rows that are currently attached can be shaded, and a null view is skipped.
            RelativeLayout v = (RelativeLayout) mHotelListRecyclerView.getLayoutManager().findViewByPosition(position);
            if (v != null) {
                v.setBackgroundResource(R.color.blue_white);
            }
		} catch (Exception e) {
			crashErrorHandling(e, "HotelList setSelectedRowBackground", 1);		}
		
		return retryLater;
	}
	/**
	 * On tablets every attached row is reset to white first, then the selected row is shaded; if
	 * the results are merging, the shading is tried once more after half a second.
	 */
	private void setRowBackgrounds() {
		try {
            if (isTablet()) {
                int nChild = mHotelListRecyclerView.getChildCount();
                for (int i = 0; i < nChild; i++) {
                    RelativeLayout child = (RelativeLayout) mHotelListRecyclerView.getChildAt(i);
                    child.setBackgroundResource(R.color.white);
                }
            }

            // The retry runs setSelectedRowBackground only, without resetting the other rows
            // again.
            boolean retryLater = setSelectedRowBackground();
			if (retryLater) {
				System.out.print("setRowBackgrounds RETRY");
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setSelectedRowBackground();
					}
				}, 500); 	// try again in 1/2 sec
			}
		} catch (Exception e) {
			crashErrorHandling(e, getClass().getSimpleName() + " " + getMethodName(e), 1);
		}
	}
	
	private void setSelectedSortButton() {
        //Reset sort button selected state
        sortByNameButton.setSelected(false);
        // All four buttons are cleared first, so at most one is selected afterwards.
        sortByPriceButton.setSelected(false);
        sortByDistanceButton.setSelected(false);
        sortByStarsButton.setSelected(false);

        // The sort parameter maps to a button; sort parameters not listed, including the other
        // distance sorts and noSort, leave every button unselected.
        switch (HotelSearchResults.getInstance().getSortParameter()) {
            case sortNameAsc:
            case sortNameDesc:
                sortByNameButton.setSelected(true);
                break;
            case sortPriceAsc:
            case sortPriceDesc:
                sortByPriceButton.setSelected(true);
                break;
            // Only the city-center distance sort marks the distance button; landmark, address, ZIP
            // and current-location sorts do not.
            case distanceCityCenter:
                sortByDistanceButton.setSelected(true);
                break;
            case sortStarsAsc:
            case sortStarsDesc:
                sortByStarsButton.setSelected(true);
                break;
        }
	}
	protected void setupFonts() {
        try{
            Typeface robotoRegular = glob.getFontRegular();
            Typeface robotoSemiBold = glob.getFontSemibold();
            Typeface robotoMedium = glob.getFontMedium();

            sortByNameButton.setTypeface(robotoRegular);
            sortByDistanceButton.setTypeface(robotoRegular);
            sortByPriceButton.setTypeface(robotoRegular);
            sortByStarsButton.setTypeface(robotoRegular);
            mFilterButton.setTypeface(robotoSemiBold);
            showOnMapButton.setTypeface(robotoRegular);

            mSearchBarStatusText.setTypeface(robotoSemiBold);
            mSearchBarCriteriaText.setTypeface(robotoRegular);
            mWhereYouGoingText.setTypeface(robotoRegular);
            mSearchingText.setTypeface(robotoMedium);
        }catch (Exception e){
            crashErrorHandling(e, getClass().getSimpleName() + " " + getMethodName(e), 1);
        }
	}

    /** Whenever we start an action from the hotelList, we no longer have a selectedHotel or highlightedHotel
     */
    private void resetSelectedAndHighlightedHotel(){
        // The highlighted index is cleared every time; observers are told about a cleared
        // selection only on tablets, where the list and hotel details share the screen.
        HotelSearchResults.getInstance().setHighlightedHotelIndex(-1);

        if(SelectedHotelHandler.getInstance().getSelectedHotel() != null){     // de-select hotel marker

            SelectedHotelHandler.getInstance().resetSelectedHotels();  // can't have selectedMarker set
            if (glob.isTablet(getActivity()) && mCallbacks != null) {
                mCallbacks.notifyObservers(LocalNotif.SelectedHotelChanged);
            }
        }
    }
	/**
	 * Attaches click handlers to the search bar, filter button, four sort buttons and map button;
	 * called from setupView on each resume, which replaces any earlier listeners.
	 */
	protected void setupListeners() {
        try{
            // Tapping the search bar cancels the running search before showing the box, so no new
            // results arrive while the user edits criteria.
            mSearchBar.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                cancelSearch();
                                showSearchBox();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // Opens the filter screen; the result comes back through the glob filter flags read in
            // onResume.
            mFilterButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                mCallbacks.switchFragment(FragmentID.Filter.name());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            sortByNameButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // Each sort first drops the selected and highlighted hotel, since
                                // their indexes no longer match after re-sorting.
                                resetSelectedAndHighlightedHotel();

                                // The name button toggles direction: if the current sort is
                                // sortNameAsc it becomes sortNameDesc, and any other current sort,
                                // including sortNameDesc or a price sort, becomes sortNameAsc.
                                SortParameter sortParam = HotelSearchResults.getInstance().getSortParameter();
                                sortParam = (sortParam == SortParameter.sortNameAsc)
                                        ? SortParameter.sortNameDesc : SortParameter.sortNameAsc;
                                mHotelListAdapter = null; // force adapter to be recreated
                                HotelSearchResults.getInstance().sortBestHotelList(sortParam);
                                updateUI();

                                if (glob.isTablet(getActivity()) && mCallbacks != null) { // do this after updateUI
                                    mCallbacks.notifyObservers(LocalNotif.DidSortHotels);
                                }
                            } catch (Exception e) {
                                crashErrorHandling(e, "HotelList sortByName", 1);
                            }
                        }
                    });
            // Same toggle as the name sort: sortPriceAsc becomes sortPriceDesc and anything else
            // becomes sortPriceAsc; tablets also notify DidSortHotels.
            sortByPriceButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            try{
                                resetSelectedAndHighlightedHotel();

                                SortParameter p = HotelSearchResults.getInstance().getSortParameter();
                                p = (p == SortParameter.sortPriceAsc)
                                        ? SortParameter.sortPriceDesc : SortParameter.sortPriceAsc;
                                mHotelListAdapter = null; // force adapter to be recreated
                                HotelSearchResults.getInstance().sortBestHotelList(p);
                                updateUI();

                                if (glob.isTablet(getActivity()) && mCallbacks != null) {
                                    mCallbacks.notifyObservers(LocalNotif.DidSortHotels);
                                }
                            } catch (Exception e) {
                                crashErrorHandling(e, "HotelList sortByPrice", 1);
                            }
                        }
                    });

            // The distance button does not sort directly; it opens a dialog whose choice arrives
            // in onActivityResult and is handled by sortByDistance.
            sortByDistanceButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        resetSelectedAndHighlightedHotel();

                        if (getActivity() != null) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            DistanceSortDialogFragment dialog = DistanceSortDialogFragment.newInstance();
                            // Setting this fragment as target with REQUEST_CODE_DISTANCE_SORT
                            // routes the dialog's result back to onActivityResult.
                            dialog.setTargetFragment(HotelListFragment.this, REQUEST_CODE_DISTANCE_SORT);
                            dialog.show(fm, "distanceSort");

                        }
                    } catch (Exception e) {
                        crashErrorHandling(e, "HotelListFragment sortByDistance.onClick", 1);
                    }
                }

            });

            // Stars toggle the same way: sortStarsAsc becomes sortStarsDesc, anything else becomes
            // sortStarsAsc.
            sortByStarsButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            try{
                                resetSelectedAndHighlightedHotel();

                                SortParameter p = HotelSearchResults.getInstance().getSortParameter();
                                p = (p == SortParameter.sortStarsAsc)
                                        ? SortParameter.sortStarsDesc : SortParameter.sortStarsAsc;
                                mHotelListAdapter = null; // force adapter to be recreated
                                HotelSearchResults.getInstance().sortBestHotelList(p);
                                updateUI();

                                if(glob.isTablet(getActivity()) && mCallbacks != null) {
                                    mCallbacks.notifyObservers(LocalNotif.DidSortHotels);
                                }
                            }catch (Exception e){
                                crashErrorHandling(e, "HotelList sortByPrice", 1);
                            }
                        }
                    });

            // Clears highlight and selection before switching to the map, the same steps as the
            // map menu item.
            showOnMapButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // allow user to set new hotel in selected room fragment
                                HotelSearchResults.getInstance().setHighlightedHotelIndex(-1);
                                if (SelectedHotelHandler.getInstance().getSelectedHotel() != null) {
                                    SelectedHotelHandler.getInstance().resetSelectedHotels(); // can't highlight and select at same time
                                    mCallbacks.notifyObservers(LocalNotif.SelectedHotelChanged);
                                }
                                mCallbacks.switchFragment(FragmentID.Map.name());
                            } catch (Exception e) {
                                crashErrorHandling(e, "HotelList showOnMap", 1);
                            }
                        }
                    });
        } catch(Exception e) {
            crashErrorHandling(e, getClass().getSimpleName() + " " + getMethodName(e), 1);
        }
	}
	/**
	 * Configure view
	 * set references and attach listeners
	 */
	protected void setupView() {
		// Views are bound first because localized strings, fonts and listeners all use the bound
		// view fields.
		glob.accountServices=false;
		findAllViewsById();
		initLocalizedStrings();
		setupFonts();
		setupListeners();
	}

	/**
	 * Called when the search box is being dismissed; it decides what to run next from the pending
	 * flags.
	 */
	public void shouldHideSearchBoxObserved() {
        try {
            // group and extended stay searches go to the web view
            if (isGroupOrExtendedStay() && (glob.searchByCityPending || glob.nearMePending)) {
                // For group or extended-stay searches the pending flags are cleared and the box
                // hidden at once before the web view opens.
                glob.searchByCityPending = false;
                glob.nearMePending = false;
                hideSearchBoxImmediate();
                mCallbacks.switchFragment(FragmentID.WebView.name());
            } else if (glob.nearMePending) {
                // A near-me request slides the box away and then looks up the location for the
                // search.
                hideSearchBox();
                // update user near me location
                getUserLocation();
            } else if (glob.searchByCityPending) {
                // A city search drops any distance sort before the pending search is sent.
                SearchCriteria.getInstance().setDistanceSortParams(SortParameter.noSort, null, 0, 0);
                hideSearchBox();
                sendPendingSearchRequests();
            } else if (HotelSearchResults.getInstance().getBestHotelListSize() == 0 && !isSearchInProgress()) {
                // edge case. should not happen since we fetch on resume if there are no results
                hideSearchBox();
                // An empty list with no search running falls back to a location lookup, as on a
                // fresh start.
                getUserLocation();
            } else {
                // Otherwise the box is hidden without animation and the existing list is redrawn.
                hideSearchBoxImmediate();
                // search was cancelled or completed and date did not need to be updated
                updateUI();
            }
        } catch (Exception e) {
            crashErrorHandling(e, "HotelListFragment showSearchBox", 1);
        }
	}
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // The child search box is removed before state is saved so it is not restored on its
            // own later; commitAllowingStateLoss lets that removal go through even at this point.
            removeChildFragments();

            // The constant entry means the saved bundle holds at least one value of this
            // fragment's own.
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
            // Any pending no-results toast is cancelled so it does not fire after state has been
            // saved.
            if (mNoResultsDelayHandler != null && mNoResultsRunnable != null) {
                mNoResultsDelayHandler.removeCallbacks(mNoResultsRunnable);
            }
            System.out.println("************ HotelListFragment onSaveInstanceState");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Enable the search bar and init it with values from the SearchCriteria class
     */
    private void showSearchBox() {
        // Adds the search-box child fragment if it is not there yet, refreshes it if it is, then
        // slides the container to offset zero.
        try {
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return; // avoid IllegalStateException
            }
            // Already displaying search box, ignore
            FragmentManager fmRatesList = getChildFragmentManager();
            // The child is found by the "HotelSearchBox" tag, the same tag removeChildFragments
            // uses.
            Fragment searchBoxFragment = fmRatesList.findFragmentByTag("HotelSearchBox");
            if (searchBoxFragment == null) {
                // No search box yet in hierarchy. Configure and show a new one
                searchBoxFragment = new HotelSearchBoxFragment();

                FragmentTransaction ft = fmRatesList.beginTransaction();
                ft.add(R.id.SearchBoxContainer, searchBoxFragment, "HotelSearchBox");
                // commitAllowingStateLoss lets the box be added even if state has already been
                // saved, at the cost of the addition being lost if the fragment is restored.
                ft.commitAllowingStateLoss();
            } else if (searchBoxFragment.isResumed()) {
                // The box already there is only slid into view and runs no onResume, so it takes
                // the values for Cancel and shows the criteria here.
                ((HotelSearchBoxFragment) searchBoxFragment).populateOrigValuesForCancel();
                ((HotelSearchBoxFragment) searchBoxFragment).updateUI();
            }
            mSearchBox = (LinearLayout) mView.findViewById(R.id.SearchBox);
            // VISIBLE undoes the GONE that hideSearchBox may have set; the slide runs only when
            // the box is not already at zero.
            mSearchBox.setVisibility(View.VISIBLE);
			if(mSearchBox.getTranslationY()!=0f){
				final Interpolator interp = new AccelerateDecelerateInterpolator();
				mSearchBox.animate().translationY(0f).setInterpolator(interp).setDuration(200).start();	
			}
        } catch (Exception e) {
            crashErrorHandling(e, "HotelListFragment showSearchBox", 1);
        }
    }
    /**
     * Removes the child search box if it exists; called from onDestroyView and
     * onSaveInstanceState.
     */
    public void removeChildFragments(){
        try {
            // Without an activity the child fragment manager is not used, and the method returns.
            if(getActivity() == null){
                return;
            }
            System.out.println("HotelListFragment removeChildFragments");

            FragmentManager fmRatesList = getChildFragmentManager();
            Fragment childFragment = fmRatesList.findFragmentByTag("HotelSearchBox");
            if (childFragment != null) {
                FragmentTransaction ft = fmRatesList.beginTransaction();
                ft.remove(childFragment);

                // A failing commit is caught separately so the removal attempt does not throw out
                // of the lifecycle callback that called it.
                try {
                    ft.commitAllowingStateLoss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	
    /**
     * Display a text input dialog; the result comes back to onActivityResult with the given request code
     */
    private void showTextInputDialog(String desc, int requestCode) {
        try {
            if(getActivity()!=null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                TextInputDialogFragment dialog = TextInputDialogFragment.newInstance(desc);
                // The request code decides whether onActivityResult treats the text as an address
                // or a ZIP.
                dialog.setTargetFragment(HotelListFragment.this, requestCode);
                dialog.show(fm, "text");
            }
        } catch (Exception e) {
            crashErrorHandling(e, "HotelListFragment showTextInputDialog", 1);
        }
    }
	
	/**
	 * Turns the dialog's sort choice into an action: city center re-sorts locally, neighborhood
	 * and landmark open the landmark picker, address and ZIP ask for text, and current location
	 * waits for a location fix.
	 */
	private void sortByDistance(String mDistanceSortTypeStr) {
		try{
            // The string from the dialog is converted to a SortParameter; values not listed in the
            // switch do nothing.
            SortParameter newSortParam = HotelData.convertToSortParameter(mDistanceSortTypeStr);
            switch ( newSortParam) {
                // City center sorting happens locally on the current list, and the sort type is
                // stored in the criteria so row secondary lines show city-center distance.
                case distanceCityCenter:
                    mHotelListAdapter=null;
                    HotelSearchResults.getInstance().sortBestHotelList(newSortParam); // sort when switching to home-area
                    SearchCriteria.getInstance().setDistanceSortParams(SortParameter.distanceCityCenter, null, 0, 0);
                    updateUI();
                    if (mCallbacks != null) {
                        mCallbacks.notifyObservers(LocalNotif.DidSortHotels);
                    }
                    break;

                // Neighborhood stores its sort type before the landmark picker opens; landmark
                // does not set the criteria here.
                case distanceNeighborhood:
                    SearchCriteria.getInstance().setDistanceSortParams(SortParameter.distanceNeighborhood, null, 0, 0);
                    if (mCallbacks != null) {
                        mCallbacks.switchFragment(FragmentID.Landmarks.name());
                    }
                    break;

                case distanceLandmark:
                    if (mCallbacks != null) {
                        mCallbacks.switchFragment(FragmentID.Landmarks.name());
                    }
                    break;

                // Address and ZIP wait for the text dialog; the search with that reference runs
                // from onActivityResult.
                case distanceAddress:
                    showTextInputDialog(getString("Address"), REQUEST_CODE_ADDRESS);
                    break;

                case distanceZip:
                    showTextInputDialog(getString("Zip"), REQUEST_CODE_ZIP);
                    break;

                // The pending flag tells handleFusedLocationResult to sort by distance from the
                // new location instead of running a near-me search.
                case distanceCurrentLocation:
                    glob.mCurrentLocationSortPending = true;
                    mProgressBar.setVisibility(View.VISIBLE);
                    getUserLocation();  // result comes back to LocationChangeObserver
                    break;
            }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Combines local and server filter text; with local "3 stars" and server "Pool" it gives
	 * "Filters : 3 stars, Pool", with only one side no separator, and with both empty it returns
	 * null.
	 */
	private String getActiveFilterDisplay() {
		String localFilterText = HotelSearchResults.getInstance().getLocalFilterDisplay();
		String serverFilterText = SearchParameters.INSTANCE.getAmenitiesDisplay();
		String filterDisplay = null;
		if (!localFilterText.isEmpty() || !serverFilterText.isEmpty()) {
			// The comma separator is used only when both parts are non-empty.
			String sep = (!localFilterText.isEmpty() && !serverFilterText.isEmpty()) ? ", " : "";
			filterDisplay = getString("Filters") + " : " + localFilterText + sep + serverFilterText;
		}
		return filterDisplay;
	}
	
	/**
	 * Schedules a check two seconds later; if the list is still empty a long toast appears,
	 * otherwise only a log line is written.
	 */
	private void displayNoResultsDelayed() {
		try {
		    if (mNoResultsDelayHandler == null) {
	            mNoResultsDelayHandler = new Handler();
	        }
	        
	        // The same runnable instance is reused, so onSaveInstanceState can remove it by
	        // reference.
	        if (mNoResultsRunnable == null) {
	            mNoResultsRunnable = new Runnable() {
	                public void run() {
                        if (HotelSearchResults.getInstance().getBestHotelListSize() == 0) {
                            String text = getActiveFilterDisplay();
                            // Active filters are shown instead of the generic message, telling the
                            // user which filters may be hiding results.
                            if (text == null || text.isEmpty()) {
                                text = getString("NoResultsFound") + ".  ";
                                text += getString("PleaseChangeSearchCriteria") + ".  ";
                            }
							displayToast(text, Toast.LENGTH_LONG);
	                    } else {
	                    	System.out.println("Map NoResults runnable received results after all");
	                    }
	                }
	            };
	        }
	        mNoResultsDelayHandler.postDelayed(mNoResultsRunnable, 2000);   // 2 seconds to refresh
		} catch (Exception e) {
			crashErrorHandling(e, mFragmentName + " displayNoResultsDelayed", 1);
		}
	}
	
	private void updateProgress() {
		// Runs only once no request is outstanding: progress and the searching overlay are hidden
		// and, for an empty list, the delayed no-results message is scheduled.
		if (!isSearchInProgress()) {
			mProgressBar.setVisibility(View.GONE);
            hideSearchingView();

			// hotel list is empty; tell the user after a delay, with any active filters
			if (HotelSearchResults.getInstance().getBestHotelListSize() == 0) {
				displayNoResultsDelayed();
			}
		}
	}
	
	private boolean isSearchBoxVisible() {
		mSearchBox = (LinearLayout) mView.findViewById(R.id.SearchBox);
		// Visible means the box sits at translation exactly 0; any hidden offset, including the
		// initial one, counts as not visible.
		return (mSearchBox.getTranslationY() == 0);
	}
	
	/**
	 * Coordinate searches (type 1, no destination, or the localized current-location label) show
	 * the "where are you going" prompt; otherwise the destination name is shown.
	 */
	private String getSearchBarText() {
		if (SearchCriteria.getInstance().getSearchType() == 1 || 
				SearchCriteria.getInstance().getSearchDestination() == null ||
				SearchCriteria.getInstance().getSearchDestination().equalsIgnoreCase(getString("CurrentLocation"))) {
			return getString("WhereYouGoing");
		}
		return SearchCriteria.getInstance().getSearchDestination(); 
	}

	/**
	 * Redraws the bar, sort buttons, status and list; it is skipped while detached or while the
	 * search box covers the list.
	 */
	@Override
	public void updateUI() {
		try {
        	// Results can arrive after the fragment leaves its activity; the update is skipped
        	// until it is added again.
        	if (getActivity() == null || !isAdded()) {
        		System.out.println("minimized HotelList UpdateUI");
        		return;
        	}

        	isVisible();
        	
	    	// While the box is showing the list is not touched; shouldHideSearchBoxObserved calls
	    	// updateUI after the box is dismissed.
	    	if (isSearchBoxVisible()) {
				System.out.println("HotelList UpdateUI searchbox showing so skip");
				return; // don't update the list while the search box is showing
			}

			// A null sort button means the view bindings were lost, so setupView runs again before
			// any view is used.
			if (sortByNameButton == null) {
				setupView();
				displayToastDebugWarning("HotelList lost bindings");
			}

			mWhereYouGoingText.setText(getSearchBarText());

			setSelectedSortButton();
			populateSearchBarStatus();

			// The adapter is rebuilt, reattached or notified before progress is updated, so the
			// list matches the status text.
			setupHotelListAdapter();

			updateProgress();

			// Scrolling to the selected or highlighted hotel waits until all vendor requests have
			// answered, so the index is not shifted by later merges.
			if (!isSearchInProgress()) {    // done searching
				ScrollSelectedHotelToTop();
			}

		} catch (Exception e) {
			crashErrorHandling(e, "HotelListFragment updateUI ", 1);
		}
	}

    /**
     * Picks one of three paths: an empty result set gets a new adapter over an empty list, a
     * missing or empty adapter gets a new one over the best list, and an existing adapter is
     * reattached or notified.
     */
    private void setupHotelListAdapter(){
        try {
            List<HotelData> updatedData = HotelSearchResults.getInstance().getBestHotelList();
            // The emptiness test uses the search result count, while the rows come from the best
            // list.
            int numHotels = HotelSearchResults.getInstance().getNumHotelSearchResults();
            int listViewCount = mHotelListAdapter != null ? mHotelListAdapter.getItemCount() : 0;
            System.out.println("HotelList setupHotelListAdapter numHotels:" + numHotels + ", listView:" + listViewCount);
            if (numHotels == 0) {
                List<HotelData> emptyData = Collections.emptyList();
                mHotelListAdapter = new HotelListAdapter(emptyData);
                mHotelListRecyclerView.setAdapter(mHotelListAdapter);
                System.out.println("create and assign new adapter for empty list");
            } else if (mHotelListAdapter == null || mHotelListAdapter.getItemCount() == 0) {
                // The adapter holds the list reference returned by the singleton, so later
                // notifications show the singleton's current contents of that list.
                mHotelListAdapter = new HotelListAdapter(updatedData);
                mHotelListRecyclerView.setAdapter(mHotelListAdapter);
                System.out.println("create and assign new adapter");
            } else {
                // update existing adapter
                if(mHotelListRecyclerView.getAdapter() == null) {
                    // A retained adapter detached by onDestroyView is reattached as it is, without
                    // a notification.
                    mHotelListRecyclerView.setAdapter(mHotelListAdapter);
                    System.out.println("reattach adapter");
                }
                else {

                    // Clearing the recycled pool makes every row be created and bound again after
                    // the change.
                    mHotelListRecyclerView.getRecycledViewPool().clear();  // avoid incorrect row heights by clearing views that might not map right
                    mHotelListAdapter.notifyDataSetChanged();
                    System.out.println("clear and notify adapter of change");
                }

            }
        }catch (Exception e){
            crashErrorHandling(e, "HotelListFragment setupRoomRateAdapter ", 1);
        }
    }
	/////////////////////////////////////////////////////
	//  Hotel Search Task routines
	/////////////////////////////////////////////////////
	private static class UpdateHotelSearchResultsTask extends AsyncTask<HotelSearchResponse, Void, Boolean> {
		/**
		 * A weak reference lets a finished task find out that the fragment is gone instead of
		 * holding it in memory.
		 */
		private final WeakReference<HotelListFragment> myFragmentWeakReference;
		UpdateHotelSearchResultsTask(HotelListFragment fragment) {
			this.myFragmentWeakReference = new WeakReference<HotelListFragment>(fragment);
		}
		@Override 
		protected Boolean doInBackground(HotelSearchResponse... args) {
            // The merge runs in the background and returns whether the result list changed.
            return HotelSearchResults.getInstance().handleNewHotelSearch(args[0]);
		}
		/**
		 * Runs on the main thread after the merge; a collected fragment is reported through the
		 * global error handler and the result is dropped.
		 */
		@Override
		protected void onPostExecute(final Boolean didReceiveNewResults) {
			try {
				final HotelListFragment myFragment = myFragmentWeakReference.get();
				if (myFragment == null) {
					System.out.println("HotelList UpdateHotelSearchResultsTask null Self reference");
					Global.crashErrorHandling(null, "HotelList myFragWeakRef null", 1);
				}
				else {
					myFragment.handleHotelSearchResultsUpdated(didReceiveNewResults);
				}
			}
			catch (Exception e) {
				System.out.println("HotelList UpdateHotelSearchResultsTask Exception");
				e.printStackTrace();
				Global.crashErrorHandling(e, "HotelList onPost ", 1);
			}
		}
	}

	/** Task executor calls this when done updating hotels
	 * @param didReceiveNewResults whether the hotel list changed
	 */
	private void handleHotelSearchResultsUpdated(Boolean didReceiveNewResults) {
		// The task reference is cleared only when no requests remain; while others are outstanding
		// it stays set so onPause can still cancel the latest task.
		if ((mNumRequestsSent - mNumRequestsReceived) == 0) {
			asyncTaskInProgress = null;
		}
		// task came back.  Show the updated hotel list.
		if (didReceiveNewResults || mHotelListAdapter == null || mHotelListRecyclerView.getAdapter() == null) {
			// There has been change in hotel count or corrupted hotel list. Refresh and check for selected hotel
			if (isAdded() && getActivity() != null && isVisible() && mCallbacks != null) {
				// When the list changed or the adapter is missing or detached, observers get
				// HotelsChanged, but only while the fragment is added, visible and has callbacks.
				mCallbacks.notifyObservers(LocalNotif.HotelsChanged);
			}

			// Lookups are refreshed after a change because new results may imply a different city.
			sendRequestCityCenter();
			sendRequestLandmarks();

		} else {
			// no change in hotel count. Update list. Will check for selected hotel
			if (!isSearchInProgress()) {
				// With no change the list is redrawn only once every request has answered,
				// avoiding a redraw for each vendor.
				updateUI();
			}
		}
	}

	private boolean shouldShowSearchBox() {
		try {
			int numHotels = HotelSearchResults.getInstance().getBestHotelListSize();
			// The box is offered only when the fragment is visible, the strings are loaded (a
			// language map exists or the language is English), the list is empty and no request is
			// outstanding; any exception answers false.
			if (isVisible() && getActivity() != null && (glob.languageMap != null || glob.isLanguage("en")) && numHotels == 0 && !isSearchInProgress()) {
					return true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
   /**
    * Uses the last known fused location when one exists; otherwise it shows the searching overlay
    * and starts the two-minute timeout, and the next update arrives through
    * LocationChangeObserved.
    */
   private Location getUserLocation() {
        System.out.println("HotelList getUserLocation");
        Location currentLocation = FusedLocationSingleton.getInstance().getLocation();
        // A known location is handled right away, so the method's return value is only
        // informative.
        if (currentLocation != null) {
            handleFusedLocationResult(currentLocation);
        } else {
            // fused location will give a location update for cached values automatically
            initLocationTimer();
            // The overlay shows while waiting; the timeout runnable hides it and may offer the
            // search box.
            showSearchingView();

            // 2 * 60 * 1000 ms is 120000 ms, two minutes before the timeout gives up on a
            // location.
            mLocationUpdateHandler.postDelayed(mLocationUpdateRunnable, 2 * 60 * 1000);    // 2 minutes to update
        }
        return currentLocation;
	}

    /**
     * Handles a location fix in one of three ways: a pending current-location sort, an
     * already-sent top-ten search that only logs, or a new near-me coordinate search.
     */
    private void handleFusedLocationResult(Location lastKnownLocation) {
        try{
            // Fixes are ignored while the fragment is not visible, so a fix arriving in the
            // background starts no search.
            if (isVisible()) {
                if (lastKnownLocation == null) {
                    System.out.println("HotelList handleFusedLocationResult null.. should never come here");
                    return;
                }

                System.out.println("HotelList handleFusedLocationResult lastLoc=" + lastKnownLocation);
                // A pending current-location sort computes distances from the fix, re-sorts the
                // list locally and redraws with a new adapter, without any network search.
                if (glob.mCurrentLocationSortPending) {
                    SearchCriteria.getInstance().setDistanceSortParams(SortParameter.distanceCurrentLocation,
                            getString("CurrentLocation"), lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                    HotelSearchResults.getInstance().calculateDistanceFromCoordinates(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),
                            HotelData.SortParameter.distanceCurrentLocation, "");
                    HotelSearchResults.getInstance().sortBestHotelList(SortParameter.distanceCurrentLocation);
                    glob.mCurrentLocationSortPending = false;
                    mHotelListAdapter = null;
                    updateUI();
                    if (mCallbacks != null) {
                        mCallbacks.notifyObservers(LocalNotif.DidSortHotels);
                    }
                }
                else if (!glob.nearMePending && glob.mDidSendTopTenLocation) {
                    // With no near-me request pending and a top-ten location search already sent,
                    // the fix only logs and changes nothing.
                    System.out.println("HotelList handleFusedLocationResult why are we here?");
                    if (HotelSearchResults.getInstance().getBestHotelListSize() == 0 && !isSearchInProgress()) {			// fresh app open
                        System.out.println("this is the check we're using to get location sometimes");
                    }
                }
                else {
                    // Otherwise the criteria become a type-1 coordinate search at the fix with no
                    // distance sort, are saved, and a full search is sent; the flags then record
                    // that the location search went out.
                    SearchCriteria.getInstance().setSearchByParams(1, null, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), null);
                    SearchCriteria.getInstance().setDistanceSortParams(HotelData.SortParameter.noSort, null, 0, 0);
                    SearchCriteria.getInstance().saveSearchCriteriaIntoDefaults(getActivity());

                    getHotelsByCity();

                    glob.nearMePending = false;
                    glob.mDidSendTopTenLocation = true;
                }
            }
            else {
                System.out.println("HotelList handleFusedLocationResult not visible, ignore");
            }
        }catch (Exception e){
            crashErrorHandling(e, "HotelList handleFusedLocationResult", 1);
        }
    }

    /**
     * Called on location updates; it reads the newest fused location, which may be null and is
     * then dropped by the null check in handleFusedLocationResult.
     */
    @Override
    public void LocationChangeObserved() {
        System.out.println("HotelList LocationChangeObserved");
        final Location location = FusedLocationSingleton.getInstance().getLocation();
        handleFusedLocationResult(location);
    }
    /**
     * Hiding is wrapped so a missing view does not throw from the response handlers.
     */
    private void hideSearchingView() {
        try {
            mSearchingView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Showing is skipped while detached, matching the guard used before showing the search box.
     */
    private void showSearchingView() {
        try {
            if (!isAdded() || getActivity() == null) {
                return; // avoid IllegalStateException
            }
            mSearchingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            crashErrorHandling(e, "HomeFragment showSearchingView", 1);
        }
    }
    /**
     * Backs the RecyclerView with the list it was given; each position maps directly to an index
     * in that list.
     */
    private class HotelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Every row uses the same layout, so a single view type is returned for all positions.
         */
        private final int kViewItem=1;
        private List<HotelData>mhotelDataSearchResults;
        public HotelListAdapter(List<HotelData> hotelDataSearchResults) {
            super();
            mhotelDataSearchResults=hotelDataSearchResults;
        }
        public List<HotelData> getAdapterList() {
            return mhotelDataSearchResults;
        }

        /**
         * Reports a change when either list is null or when List.equals finds a different size or
         * a different element at any position.
         */
        public boolean hasHotelListChanged(List<HotelData> updatedData) {
            boolean hasChanged = true;
            try {
                if (mhotelDataSearchResults == null || updatedData == null) {
                    hasChanged = true;
                } else {
                    hasChanged = !mhotelDataSearchResults.equals(updatedData);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return hasChanged;
        }



        /**
         * Rows are inflated from the activity's inflater without attaching them to the parent; the
         * RecyclerView attaches them.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.hphoteldata, parent, false);
            return new HotelRowHolder(v);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                // A position outside the list is reported instead of bound, which can happen when
                // the list shrinks before a notification reaches the RecyclerView.
                if (mhotelDataSearchResults.size() > position) {
                    HotelData hotelData = mhotelDataSearchResults.get(position);
                    ((HotelRowHolder)holder).bindHotelData(hotelData, position);
                }
                else {
                    String errorDesc = "HotelList onBind list=" + mhotelDataSearchResults.size() + " pos=" + position;
                    System.out.println(errorDesc);
                    HotelListFragment.this.crashErrorHandling(null, errorDesc, 1);
                }
            } catch (Exception e) {
                crashErrorHandling(e,"HotelList onBindViewHolder",1);
            }
        }

        /**
         * The item count is read from the held list on each call, so it follows changes made to
         * that list before notification.
         */
        @Override
        public int getItemCount() {
            try {
                return mhotelDataSearchResults.size();
            } catch (Exception e) {
                crashErrorHandling(e,"HotelList getItemCount",1);
                return 0;
            }
        }

        /**
         * Replaces the list reference and asks the RecyclerView to rebind every row.
         */
        public void swapData(List<HotelData> hotelDataSearchResults) {
            mhotelDataSearchResults=hotelDataSearchResults;
            notifyDataSetChanged();
        }
        @Override
        public int getItemViewType(int position) {
            return kViewItem;
        }

    }
	/**
	 * Holds the views of one hotel row; tapping the row selects the hotel and the map button
	 * highlights it.
	 */
	private class HotelRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private final NetworkImageView mHotelIcon;
		private final TextView mHotelName;
		private final TextView mAvgCost;
		private final TextView mCurrencyCode;
		private final RatingBar mRatingBar;
		private final ImageButton mMapBtn;
		private final RelativeLayout mRow;
		private final TextView mSecondaryLine;
        /**
         * The position passed to the last bind, compared with the adapter position on click to log
         * rows that are out of sync.
         */
        private int mTag;

        public HotelRowHolder(View v) {
            super(v);

            // Every view is looked up once per holder; fonts are applied here rather than on each
            // bind.
            mHotelIcon = (NetworkImageView) v.findViewById(androidx.media.R.id.icon);
            mHotelName = (TextView) v.findViewById(R.id.HotelName);
            mAvgCost = (TextView) v.findViewById(R.id.AvgCost);
            mCurrencyCode = (TextView) v.findViewById(R.id.CurrencyCode);
            mRatingBar = (RatingBar) v.findViewById(R.id.ratingbar);
            mMapBtn = (ImageButton) v.findViewById(R.id.MapBtn);
            mRow = (RelativeLayout)v.findViewById(R.id.HotelRowLayout);
            mSecondaryLine = (TextView)v.findViewById(R.id.SecondaryLine);
            setupListFonts();

            v.setOnClickListener(this);

            // The map button clears any selection, then highlights the hotel only if the name at
            // this position still matches the row's text, guarding against binding out of step
            // with the data.
            mMapBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        SelectedHotelHandler.getInstance().resetSelectedHotels(); // clear prior.  make hotel list act like map and not hang on to selected
                        final int pos = getAdapterPosition();
                        if(HotelSearchResults.getInstance().isBeingUpdated()){
                            System.out.println("******map onclick LIST BEING UPDATED?? potential out of sync TODO *****");
                        }
                        // NO_POSITION means the row is being removed or its data is pending, so
                        // the click is ignored.
                        if(pos == RecyclerView.NO_POSITION){
                            return;
                        }
                        if(mCallbacks==null){
                            return;
                        }

                        HotelData h = HotelSearchResults.getInstance().getBestHotelAtIndex(pos);
                        // If the names differ, for example because results were re-sorted between
                        // binding and the click, the click only logs.
                        if(h != null && h.getHotelName() != null && mHotelName != null && mHotelName.getText() != null &&
                                h.getHotelName().equalsIgnoreCase(mHotelName.getText().toString())) {
                            HotelSearchResults.getInstance().setHighlightedHotelIndex(pos);
                            // since map is a separate fragment for phones, need to notify that the highlighted hotel has changed
                            if(mCallbacks != null) {
                                // Tablets notify observers so the map on the same screen
                                // highlights the hotel; phones switch to the map fragment.
                                if(glob.isTablet(getActivity())) {
                                    mCallbacks.notifyObservers(LocalNotif.HighlightedHotelChanged);
                                }
                                else {
                                    mCallbacks.switchFragment(FragmentID.Map.name());
                                }
                            }
                        }
                        else{
                            System.out.println("Hotel Names do not match. Data out of sync");
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Hotel name and price use semibold; currency and secondary line use regular weight.
         */
        private void setupListFonts() {
            Typeface robotoRegular = glob.getFontRegular();
            Typeface robotoSemibold = glob.getFontSemibold();

            mHotelName.setTypeface(robotoSemibold);
            mAvgCost.setTypeface(robotoSemibold);
            mCurrencyCode.setTypeface(robotoRegular);
            mSecondaryLine.setTypeface(robotoRegular);
        }

        /**
         * A row tap selects the hotel at the current adapter position, clears rate-check data and
         * the highlight, shades the row, then shows rooms on phones or notifies observers on
         * tablets.
         */
        @Override
		public void onClick(final View v) {
            try{
                final int pos = getAdapterPosition();
                System.out.println("hotelList click tag=" + mTag + ", pos=" + pos);

                if(pos == RecyclerView.NO_POSITION){
                    return;
                }
                // A differing stored position and adapter position only produce a log line; the
                // adapter position is the one used.
                if(mTag!=pos){
                    if(mTag==9999 || pos==9999){
                        System.out.println("******MISMATCH???******* tag="+mTag+", pos="+pos);
                    }
                    else{
                        HotelData p = HotelSearchResults.getInstance().getBestHotelAtIndex(pos);
                        HotelData m = HotelSearchResults.getInstance().getBestHotelAtIndex(mTag);
                        System.out.println("******MISMATCH???******* pos="+p.getHotelName()+", tag="+m.getHotelName()+ " should probably be using pos");

                    }
                }
                if(HotelSearchResults.getInstance().isBeingUpdated()){
                    System.out.println("******LIST BEING UPDATED?? potential out of sync TODO *****");
                }


                // Positions beyond the current best list, which can happen after results shrink,
                // are ignored.
                if(pos < HotelSearchResults.getInstance().getBestHotelListSize()) {
                    HotelSearchResults.getInstance().setHighlightedHotelIndex(-1);
                    // Selection is recorded by position with the hotel-list source type; the hotel
                    // object itself is passed as null.
                    SelectedHotelHandler.getInstance().setSelectedHotel(null, SelectedHotelHandler.SelectedHotelTypeHotelList, pos);
                    // clear Room Rate search and cache, but keep CancellationInfo for user's currently selected Hotel
                    CheckRatesResults.getInstance().resetCheckRatesResults(true, true);

                    // show content right away with highlight
                    setRowBackgrounds();

                    if (mCallbacks != null) {
                        if (glob.isTablet(getActivity())) {
                            mCallbacks.notifyObservers(LocalNotif.SelectedHotelChanged);
                        } else {
                            mCallbacks.switchFragment(FragmentID.RoomResults.name());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

        /**
         * Builds the distance line for a row from the criteria's distance sort type, falling back
         * to the hotel's own secondary line or its city-center distance.
         */
        private String getSecondaryLineForDisplay(HotelData data) {
            String s = "";
            try{
                // Units default to miles and switch to kilometers when the results use metric
                // units.
                String units = getString("Miles");
                if(HotelSearchResults.getInstance().isMetricUnits()){
                    units = getString("Kilometers");
                }

                // Reading a null sort type as noSort means a restart before any sort choice goes
                // to the default branch.
                SortParameter sortParam = SearchCriteria.getInstance().DistanceSortType;
                if (sortParam == null) {	// handle restart without user picking sort type yet
                    sortParam = SortParameter.noSort;
                }
                switch(sortParam) {

                    case distanceCurrentLocation:
                        // A distance string equal to "9999" is not shown; the row gets no distance
                        // text and a log line names the vendor.
                        if(!data.getLatLonDistance().equalsIgnoreCase("9999")) {
                            s = data.getLatLonDistance() + " " + units + " - " + getString("CurrentLocation");
                        }
                        else {
                            System.out.println("No LatLonDistance from " + data.getVendor());
                        }
                        break;

                    // City-center distance is shown only when it is a non-empty string.
                    case distanceCityCenter:
                        if(data.getDistanceFromCity()!= null && data.getDistanceFromCity().length()>0)
                            s = data.getDistanceFromCity() + " " + units + " - " + getString("CityCenter");
                        break;

                    case distanceLandmark:
                        if(!data.getDistanceFromLandmark().equalsIgnoreCase("9999")) {
                            s = data.getDistanceFromLandmark() + " " + units + " - " + data.getLandmark();
                        }
                        else {
                            System.out.println("No LandmarkDistance from " + data.getVendor());
                        }
                        break;

                    // Address distance needs both the distance and the stored address; ZIP
                    // distance needs the hotel's ZIP distance and the ZIP held in the criteria.
                    case distanceAddress:
                        if(data.getDistanceToAddress()!=null && data.getDistanceAddress()!=null) {
                            String addressStr = data.getDistanceAddress().replace("%2C", " "); // show URI-encoded commas as spaces
                            s = data.getDistanceToAddress() + " " + units + " - " + addressStr;
                        }
                        break;

                    case distanceZip:
                        if(data.getDistanceFromZip()!=null && SearchCriteria.getInstance().getDistanceFromZipRequired() != null) {
                            s = data.getDistanceFromZip() + " " + units + " - " +  SearchCriteria.getInstance().getDistanceFromZipRequired();
                        }
                        break;

                    default:
                        // In the default branch a city-center result sort still shows city-center
                        // distance; otherwise the hotel's secondary line wins, with city-center
                        // distance as fallback.
                        if(HotelSearchResults.getInstance().getSortParameter() == SortParameter.distanceCityCenter) {
                            s = data.getDistanceFromCity() + " " + units + " - " + getString("CityCenter");
                        }
                        else {
                            if(data.getSecondaryLine()!=null && data.getSecondaryLine().length()>0) {
                                s = data.getSecondaryLine();
                            }
                            else if(data.getDistanceFromCity()!= null && data.getDistanceFromCity().length()>0) {
                                s = data.getDistanceFromCity() + " " + units + " - " + getString("CityCenter");
                            }
                        }
                }

            }catch(Exception e){
                e.printStackTrace();
            }
            return s;
        }

        /**
         * Fills one row: name, price with currency, distance line, rating, thumbnail and selected
         * shading.
         */
        public void bindHotelData(HotelData hotel, int pos) {
			try {
				mHotelName.setText(hotel.getHotelName());

				try {
					// Non-numeric characters are stripped only for the size check, so "$1,234.50"
					// is tested as 1234.5 while the original text is displayed.
					String cost = hotel.getCost().trim();
					String costStr = cost.replaceAll("[^0-9\\.]", "");
					float costFloat = Float.parseFloat(costStr);
					// Prices above 9999 blank both price and currency; "12,000" becomes 12000 and
					// is hidden.
					if (costFloat > 9999f) {
						System.out.println("cost = " + costFloat + "! Seems wrong.  ");
						mAvgCost.setText("");
						mCurrencyCode.setText("");
					} else {
						// Currency comes from the result set as a whole, not from each hotel.
						mAvgCost.setText(cost);
						String cc = HotelSearchResults.getInstance().getHotelCurrency();
						mCurrencyCode.setText(glob.getLocalizedCurrencyName(cc));
						
						// A positive size from getTextSizeForAvgCost replaces the layout size in
						// sp; 0 leaves it unchanged.
						float newTextSize = getTextSizeForAvgCost();
						if (newTextSize > 0) {
							mAvgCost.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTextSize);
						}
					}
				} catch (NumberFormatException e) {
					// A price that cannot be parsed, including one with no digits at all, is shown
					// as received and reported.
					mAvgCost.setText(hotel.getCost());
					crashErrorHandling(e, "HotelList bindHotel cost=" + hotel.getCost() + " ", 1);
					System.err.println("NumberFormatException: " + e.getMessage());
				}

                mSecondaryLine.setText(getSecondaryLineForDisplay(hotel));

				// A rating of 0 hides the bar; any other value is shown. A rating that is not a
				// number throws and falls to the outer handler, which writes the raw price into
				// the row.
				if (Float.valueOf(hotel.getRating()).floatValue() != 0 ) {
					mRatingBar.setRating(Float.valueOf(hotel.getRating()));
					mRatingBar.setVisibility(View.VISIBLE);
				} else {
					mRatingBar.setVisibility(View.GONE);
				}

                // The bound position is stored for the mismatch check in onClick.
                mTag= pos;
				
				// The thumbnail URL passes through Common.validateImageUrl before Volley's image
				// loader fetches it into the NetworkImageView.
				String thumbnailUrl = Common.validateImageUrl(hotel.getThumbnailURL());
				ImageLoader imageLoader = VolleyHandler.getInstance(MyApplication.getAppContext()).getImageLoader();
				mHotelIcon.setImageUrl(thumbnailUrl, imageLoader);

				// Shading is tried once more after half a second when setRowBackground asks for a
				// retry.
				boolean retryLater = setRowBackground(pos);
				if (retryLater) {
					System.out.print("bindHotelData background RETRY");
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setRowBackground(pos);
						}
					}, 500); 	// try again in 1/2 sec
				}
			} catch (Exception e) {
				String warningStr = "" + hotel.getCost();
				mAvgCost.setText(warningStr);
			}
		}
		
		/**
		 * Chooses a price text size in sp from the longest price in the list and the locale; 0
		 * means keep the layout size.
		 */
		private float getTextSizeForAvgCost() {
			int desiredLen = HotelSearchResults.getInstance().getLargestSizeCostForBestHotelsList();
			float density = getResources().getDisplayMetrics().density;
			String locale = Common.getInstance().getLocaleForLanguage();
			float newTextSize = 0;

			// Lengths 9 to 11 shrink only for the listed locales: length 10 in a "pl_PL" locale
			// gives 19, length 10 in "en_US" gives 0.
			switch (desiredLen) {
				case 11:
					if (locale.contains("da_") || locale.contains("sv_") || locale.contains("nb_") || locale.contains("no_")) {
						newTextSize = 16f;
					}
					break;
				case 10:
					if (locale.contains("pl_") || locale.contains("cs_") || locale.contains("fr_CA") || locale.contains("es_MX")) {
						newTextSize = 19f;
					}
					break;
				case 9:
					if (locale.contains("da_")) {
						newTextSize = 16f;
					}
					break;
				// Lengths 12 to 14 and anything above 14 use dimension resources divided by
				// density to get sp; 12 uses spmedium, 13 and 14 use splarge, above 14 uses
				// spsmall.
				case 14: {
					float fontPixelSize = getResources().getDimension(R.dimen.splarge);
					newTextSize = fontPixelSize / density;
					break;
				}
				case 12: {
					float fontPixelSize = getResources().getDimension(R.dimen.spmedium);
					newTextSize = fontPixelSize / density;
					break;
				}
				case 13: {
					float fontPixelSize = getResources().getDimension(R.dimen.splarge);
					newTextSize = fontPixelSize / density;
					break;
				}
				default:
					if (desiredLen > 14) {
						float fontPixelSize = getResources().getDimension(R.dimen.spsmall);
						newTextSize = fontPixelSize / density;
					}
					break;

			}

			// Any computed size above 25 falls back to 16; a 60 px dimension at density 2, for
			// example, gives 30 and is replaced by 16.
			if (newTextSize > 25) {
				newTextSize = 16f;
			}
			return newTextSize;
		}
		
		/**
		 * Returns true if we should retry again in 1/2 sec
		 */
		public boolean setRowBackground(int pos) {
			// Stays false for all positions except 7777, so only that value asks the caller to
			// retry.
			boolean retryLater = false;
            if (pos == 7777) {
                return true;        // retry later
            }

            try{
                // The row is blue-white when its position equals the selected index and white
                // otherwise, which also resets recycled rows that were shaded before.
                if (pos == HotelSearchResults.getInstance().getSelectedHotelIndex()) {
                    mRow.setBackgroundResource(R.color.blue_white);
                } else {
                    mRow.setBackgroundResource(R.color.white);
                }
            }catch(Exception e){
                crashErrorHandling(e, "HotelList setRowBackground", 1);
            }

			return retryLater;
		}



	}
}
