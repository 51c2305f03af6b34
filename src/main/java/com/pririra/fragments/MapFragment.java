/*
 * Shows hotel search results on a map inside a retained fragment: it places a SupportMapFragment
 * in the activity's mapview container, waits for onMapReady, and then lets updateUI choose between
 * a group hotel, a selected or highlighted hotel, clustered price markers for the best-hotel list,
 * or just a center point. A long press, or a pending "near me" request once a location fix
 * arrives, starts a coordinate search made of one Volley request per source code, plus city-center
 * and landmark lookups for the search city. Each non-empty hotel response is merged into the
 * HotelSearchResults singleton on an AsyncTask, whose onPostExecute calls updateUI again. State is
 * shared through singletons (SearchCriteria, HotelSearchResults, SelectedHotelHandler,
 * CheckRatesResults, FusedLocationSingleton) and through counters such as mVolleyRequestNumber and
 * mHotelSearchRequestsInProgress. Several Handlers post delayed retries and timeouts, which
 * onPause cancels.
 */
package com.pririra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.data.CityCenterResponse;
import com.pririra.data.FragmentID;
import com.pririra.data.HotelData;
import com.pririra.data.HotelProfile;
import com.pririra.data.HotelSearchResponse;
import com.pririra.data.LandmarkData;
import com.pririra.data.LandmarksResponse;
import com.pririra.data.LocalNotif;
import com.pririra.data.SearchCriteria;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestCityCenter;
import com.pririra.request.VolleyRequestHotelSearch;
import com.pririra.request.VolleyRequestLandmarks;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.FusedLocationSingleton;
import com.pririra.singletons.Global;
import com.pririra.singletons.HotelSearchResults;
import com.pririra.singletons.SearchParameters;
import com.pririra.singletons.SearchParametersKt;
import com.pririra.singletons.SelectedHotelHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fragment registers itself as the map's click, long-click, marker-click, info-window-click
 * and info-window-adapter listener in onMapReady, and as the cluster item listener in
 * addHotelListMapMarkers. Map clicks do nothing, and cluster item clicks only log and return
 * false, so neither consumes the event.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnInfoWindowClickListener,
                    GoogleMap.OnMapClickListener,
                    GoogleMap.OnMarkerClickListener,
                    GoogleMap.OnMapLongClickListener,
                    GoogleMap.InfoWindowAdapter,
					OnMapReadyCallback,
                    ClusterManager.OnClusterItemClickListener<HotelData> {

    /**
     * View references are looked up again from mView on every onResume, so they always point at
     * the current inflated layout.
     */
    private Button      showInListButton;
    private Button      mLandmarkButton;
    private SeekBar     mMaxPriceSlider;
    private LinearLayout mMaxPriceView;
    private TextView    mMaxPriceAmount,
                        mMaxPriceTitle;
    private ProgressBar mProgressBar;
    /**
     * At most one green center marker is tracked here; both addCenterMapMarker methods remove the
     * previous one before adding a new one, so repeated centering does not pile up pins.
     */
    private Marker      mSortLocationMarker;        // cityCenter / GroupHotel

	/**
	 * Assigned only in onMapReady and set back to null in RemoveGoogleMapFragment; most map
	 * methods return early or are guarded when it is null.
	 */
	private GoogleMap  mGoogleMap         =   null;
	private SupportMapFragment mMapFragment;
	/**
	 * Holds only the most recently started merge task, so onPause and a cancelled result for
	 * request code 2 cancel that one task; earlier tasks started by other responses are no longer
	 * referenced.
	 */
	private AsyncTask<HotelSearchResponse, Void, Boolean> asyncTask = null;

    /**
     * True while the delayed map-init runnable is pending (500 ms after initMapFragment). While
     * set, initMapFragment and initGoogleMap return at once, so overlapping calls from onResume
     * and isValidState do not create a second map fragment. The runnable, onMapReady and onPause
     * clear it.
     */
    private boolean  isRunning = false;
    /**
     * mVolleyRequestNumber is the generation of the current coordinate search and forms the
     * request tag "HotelSearch" + n; mHotelSearchRequestsInProgress counts hotel requests still
     * outstanding, and reaching zero is what turns the spinner off and triggers the city-center
     * and landmark requests.
     */
    private int      mVolleyRequestNumber                 = 0,
                     mHotelSearchRequestsInProgress       = 0;
    /**
     * Each Handler is created lazily with its Runnable and reused; onPause removes the pending
     * near-me, location-timeout and map-init callbacks.
     */
    private Handler  mLocationUpdateHandler,
                     mNoResultsDelayHandler,
                     mInitMapHandler,
                     mNearMePendingHandler;
    private Runnable mInitMapRunnable,
                     mLocationUpdateRunnable,
                     mNoResultsRunnable,
                     mNearMePendingRunnable;

	/**
	 * Set when a coordinate search starts and cleared by updateProgress once no hotel requests
	 * remain; it decides whether an empty result should produce the delayed "no results" toast.
	 */
	private Boolean  mIsSearchInProgress                =   false;
    /**
     * The fragment is retained, so this flag also survives configuration changes and the hint
     * stays shown once per fragment instance.
     */
    private boolean  mDidShowPressHoldHint              = false;    // shown once, 3 seconds after the first updateUI

	/**
	 * Timestamp of the best-hotel list whose markers are currently drawn; -1 means nothing is
	 * drawn. updateUI rebuilds the markers only when HotelSearchResults reports a different
	 * timestamp.
	 */
	private long     mLastUpdatedMarkerMapTimeStamp     = -1L;
    /**
     * Each holds the city name of a city-center or landmark request in flight, and null when none
     * is; the send methods skip a new request while it is set, and both the success and error
     * listeners reset it.
     */
    private String   mVolleyRequestCityCenterTagInProgress= null,
                     mVolleyRequestLandmarkTagInProgress= null;
    private boolean  mIsUpdatingMapMarkers              = false,
                     mShouldAbortMarkerMaking           = false;

    /**
     * determineMapCenterType picks one value and centerMap turns it into coordinates, a zoom and a
     * count of hotels to fit; None is the starting value and, like any unset case, ends in
     * showLocation.
     */
    public enum MapCenterType {
        None,
        CityCenter, CurrentLocation, GPSCoords, FirstHotel, GroupHotel, Highlighted, Landmark, LocaleDefault,  SearchCoords, SelectedHotel
    }

    public MapFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    try {
		    super.onCreate(savedInstanceState);

		    if (glob == null)
			    glob = Common.getInstance();

		    if (savedInstanceState != null)
			    System.out.println("Map OnCreate has savedInstance");

		    mFragmentName = FragmentID.Map.name();
		    if (!glob.isTablet(getActivity()))
			    setHasOptionsMenu(true);

		    setRetainInstance(true);
	    }
	    catch (Exception ex) {
		    ex.printStackTrace();
            crashErrorHandling(ex, "MapFragment onCreate", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        try {
            // If inflation throws, the exception is only printed and whatever mView held before is
            // returned, which is null on a first creation.
            mView = inflater.inflate(R.layout.hpmap, container, false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            glob = Common.getInstance();

	        System.out.println("map onResume");

            // This must run first: setupFonts, initLocalizedStrings, setupListeners and
            // showHideMaxPriceView all dereference the view fields it assigns.
            findAllViewsById();
            setupFonts();
            initLocalizedStrings();
            setupListeners();
	        // A missing map fragment is created here; initGoogleMap then sees isRunning set and
	        // returns, and the delayed init runnable requests the map later.
	        if (mMapFragment == null)
		        initMapFragment();
	        else
	        	System.out.println("okay to not init MapFrag?");
	        if (mGoogleMap == null)
                initGoogleMap();
            else
                System.out.println("okay to not init googMap?");

            // The 10-second runnable calls sendBestGuessHotelsNearMe, which does nothing once
            // nearMePending has been cleared, so it only acts if no location result has started
            // the search first.
            if (glob.nearMePending) {
                getUserLocation();

                initNearMeRunnable();
                mNearMePendingHandler.postDelayed(mNearMePendingRunnable, 10000);
            }

            showHideMaxPriceView();
        } catch (Exception e) {

	        // The error text records whether the map existed when the failure happened, to tell
	        // map-related failures apart in the report.
	        String errorMsg = "Map onResume: mapExists=" + (mGoogleMap == null ? false : true);
	        debugLog(errorMsg);

            crashErrorHandling(e, errorMsg, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

	    if (resultCode == Activity.RESULT_CANCELED) {
		    try {
			    switch(requestCode) {
				    case 2:
					    if (asyncTask != null)
						    asyncTask.cancel(true);
					    asyncTask = null;
					    break;

			    }
		    }
		    catch (Exception ex) {
			    ex.printStackTrace();
			    crashErrorHandling(ex, "Map onActResult", 1);
		    }
	    }
	    else {
		    try {
			    String errorMsg = "Map Activity ResultCode Not Handled " + requestCode + " : " + resultCode;
			    displayToastDebugWarning(errorMsg);
			    sendErrorReport(errorMsg);
		    }
		    catch (Exception ex) {
			    ex.printStackTrace();
			    crashErrorHandling(ex, "Map onActResult", 1);
		    }
	    }
    }

	@Override
	public void onDestroyView() {
		try {
			super.onDestroyView();
			RemoveGoogleMapFragment();
		}
		catch(IllegalStateException e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onInfoWindowClick(final Marker marker) {
        try {
            if (handleInfoWindowClick(marker)) {
                // hotel list is being updated.. retry after half a second
                System.out.println("onInfoWindowClick RETRY .. hotel list being updated");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleInfoWindowClick(marker);
                    }
                }, 500 );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map onInfoWindowClick", 1);
        }
	}

    @Override
    public void onMapLongClick(LatLng point) {
        try {
            MarkerOptions options = new MarkerOptions()
                    .position(point)
                    .title(getString("CurrentLocation"))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
            mGoogleMap.addMarker(options);

            // Group and extended-stay modes do not search coordinates on the map; they hand over
            // to the web view fragment.
            if (isGroupOrExtendedStay()) {
                mCallbacks.switchFragment(FragmentID.WebView.name());
            } else {
                SearchCriteria.getInstance().setDistanceSortParams(HotelData.SortParameter.noSort, null, 0.0, 0.0);

                Location loc = new Location("TouchPoint");
                loc.setLatitude(point.latitude);
                loc.setLongitude(point.longitude);

                getHotelsNearLocation(loc);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map onMapLongClick", 1);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            if (googleMap == null) {
                System.out.println("onMapReady map is null");
                return;
            }
            if (mGoogleMap != null) {
                System.out.println("onMapReady map already exists?");
                return;
            }

            // The map has arrived, so the pending init retry is cancelled and the re-entry guard
            // released.
            if (mInitMapRunnable != null && mInitMapHandler != null) {
                mInitMapHandler.removeCallbacks(mInitMapRunnable);
                isRunning = false;
            }

            // The map must be stored before enableMyLocationIfPermitted, which calls into
            // mGoogleMap.
            mGoogleMap = googleMap;

            enableMyLocationIfPermitted();

            mGoogleMap.setOnMapClickListener(this);
            mGoogleMap.setOnMapLongClickListener(this);
            mGoogleMap.setOnMarkerClickListener(this);
            mGoogleMap.setOnInfoWindowClickListener(this);
            mGoogleMap.setInfoWindowAdapter(this);
            mGoogleMap.setIndoorEnabled(false);

            // The first updateUI for this map draws markers or centers it, depending on the
            // current search state.
            updateUI();
        } catch (SecurityException sec) {
            sec.printStackTrace();
            crashErrorHandling(sec, "Map onMapReady SecEx", 1);
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map onMapReady", 1);
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // returning false keeps the default behaviour (info window is shown on every tap)

        try {

            if (getActivity() == null)
                return false;

            if (isTablet()) {

                final String json =  marker.getSnippet();
                if (json != null) {
                    // Cluster markers carry the hotel as Gson JSON in their snippet, set by
                    // MarkerClusterRenderer; a null parse result is skipped, and text that is not
                    // valid JSON throws and is reported by the catch.
                    final HotelData hotelData = new Gson().fromJson(json, HotelData.class);
                    if (hotelData != null) {
                        // handleMarkerClick returns true while the list is being updated; one
                        // retry is posted after 500 ms.
                        if (handleMarkerClick(hotelData)) {
                            // hotel list is being updated.. retry after half a second
                            System.out.println("Map onMarkerClick RETRY");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handleMarkerClick(hotelData);
                                }
                            }, 500);
                        }
                    }
                }
            }
            return false;   // keep showing default infowindow
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map onMarkerClick", 1);
        }

        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) { }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
	    try {
            super.onCreateOptionsMenu(menu, menuInflater);

            menuInflater.inflate(R.menu.actionbar_map, menu);

            MenuItem showlistItem = menu.findItem(R.id.menu_item_showlist);
            if (shouldShowListButton()) {
                showlistItem.setTitle(getString("ShowInList"));
            } else {
                showlistItem.setVisible(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map onCreateMenu", 1);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId != androidx.appcompat.R.id.home) {
            if (itemId == R.id.menu_item_showlist) {
                showInList();
            } else {
                result = false;
            }
        }

        return result;
	}

	@Override
	public void onPause() {

        super.onPause();

        try {

	        if (asyncTask != null) {
		        asyncTask.cancel(true);
		        asyncTask = null;
	        }

	        if (mNearMePendingHandler!= null && mNearMePendingRunnable != null) {
                mNearMePendingHandler.removeCallbacks(mNearMePendingRunnable);
            }
            if (mLocationUpdateHandler != null && mLocationUpdateRunnable != null) {
                FusedLocationSingleton.getInstance().stopLocationUpdates();
                mLocationUpdateHandler.removeCallbacks(mLocationUpdateRunnable);
            }

            // Requests of the current generation are cancelled by tag and the counter zeroed, so a
            // later search starts from an empty count and shows its "please wait" toast again.
            if (mVolleyRequestNumber > 0) {
                String searchTag = "HotelSearch" + mVolleyRequestNumber;
                VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(searchTag);
                mHotelSearchRequestsInProgress  = 0;
            }

            mProgressBar.setVisibility(View.GONE);
            // Search criteria changed on the map (for example by a long press) are saved so they
            // persist after the fragment is left.
            SearchCriteria.getInstance().saveSearchCriteriaIntoDefaults(getActivity());

            // Clearing isRunning here lets the next onResume start map initialisation again, since
            // the retry that would have cleared it has just been removed.
            if (mInitMapRunnable != null && mInitMapHandler != null) {
                mInitMapHandler.removeCallbacks(mInitMapRunnable);
	            isRunning = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map onPause", 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
	        case MY_PERMISSION_ACCESS_FINE_LOCATION:
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						getUserLocation();
                }
	            break;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        RemoveGoogleMapFragment();
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Requires both a position and a title; centerMap uses it for group hotel, city center, GPS,
     * landmark and current-location centers. The snippet is left empty, so getInfoContents shows
     * only the title for this pin.
     */
    private void addCenterMapMarker(LatLng latlng, String title) {
	    if (latlng != null && title != null) {
	        try {
                // center map marker for search criteria, hotel or cityCenter
		        MarkerOptions options = new MarkerOptions()
				        .position(latlng)
				        .title(title)
                        .snippet("")
				        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

		        if (mSortLocationMarker != null)
		            mSortLocationMarker.remove();

		        // addMarker may return null, so the info window is opened only for a marker that
		        // was really added.
		        mSortLocationMarker = mGoogleMap.addMarker(options);

                if (mSortLocationMarker != null) {
                    mSortLocationMarker.showInfoWindow();
                }
            } catch (Exception ex) {
	            ex.printStackTrace();
	            crashErrorHandling(ex, "Map addCenterMapMarker", 1);
            }
        }
    }

    /**
     * Like addCenterMapMarker, but the snippet carries the hotel as JSON, so getInfoContents can
     * show its address and a tablet tap on it parses back into HotelData. showInfoWindowAfterZoom
     * uses it when no cluster marker for the hotel can be found.
     */
    private void addCenterMapMarkerForHotel(HotelData hotelData) {
        if (hotelData == null)
            return;

        try {
            LatLng latlng = hotelData.getLatLng();
            String hotelName = hotelData.getHotelName();
            if (latlng == null || hotelName == null)
                return;

            String thisJson = new Gson().toJson(hotelData);

            MarkerOptions options = new MarkerOptions()
                    .position(latlng)
                    .title(hotelName)
                    .snippet(thisJson)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

            if (mSortLocationMarker != null)
                mSortLocationMarker.remove();

            mSortLocationMarker = mGoogleMap.addMarker(options);

            if (mSortLocationMarker != null) {
                mSortLocationMarker.showInfoWindow();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map addCenterMapMarker", 1);
        }
    }

    // adds a price marker built from the mapmarker layout, with hotel name and address as title and snippet
    private Marker addMapMarkerFromLayout(LatLng latlng, HotelData hotelData) {
        try {
            // A latitude of exactly 0, or a missing or empty cost, yields no marker at all.
            if (latlng.latitude == 0.0 || hotelData == null || hotelData.getCost() == null || hotelData.getCost().isEmpty())
                return null;

            LinearLayout markerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.mapmarker, null);
            markerLayout.setDrawingCacheEnabled(true);
            // Measuring with UNSPECIFIED specs lets the layout take its natural size; measure and
            // layout have to run before buildDrawingCache can produce a bitmap of that size.
            markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
            markerLayout.buildDrawingCache(true);

            TextView markerTextview = (TextView) markerLayout.findViewById(R.id.mapAvgCost);
            markerTextview.setText(hotelData.getCost());

            // The bitmap is copied before the cache is disabled, because disabling the drawing
            // cache releases the cached bitmap.
            Bitmap b = Bitmap.createBitmap(markerLayout.getDrawingCache());
            markerLayout.setDrawingCacheEnabled(false);

            BitmapDescriptor bmd = BitmapDescriptorFactory.fromBitmap(b);
            MarkerOptions options = new MarkerOptions()
                    .position(latlng)
                    .icon(bmd);

            Marker marker = mGoogleMap.addMarker(options);

            if (marker != null) {
                if (hotelData.getHotelName() != null)
                    marker.setTitle(hotelData.getHotelName());
                if (hotelData.getAddress1() != null)
                    marker.setSnippet(hotelData.getAddress1());
            }
            return marker;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Draws a price label bitmap on the fly: rounded rectangle in markerColor, white centered
     * text, thin outline, anchored at its bottom center. Returns null for any missing argument or
     * a text size of zero or less.
     */
    private Marker addMapMarker(Context context, GoogleMap gmap, LatLng coordinates, String venuePrice, int paddingPixels, int textSizeDP, int markerColor) {

        if (context == null || gmap == null || coordinates == null || venuePrice == null || textSizeDP <= 0)
            return null;

        Bitmap b = null;

        try {
            TextView markerTextview = new TextView(context);
            markerTextview.setText(venuePrice);
            markerTextview.setTextSize(textSizeDP);

            Paint tp = markerTextview.getPaint();
            Rect bounds = new Rect();
            // Text bounds of the whole price string size the bitmap; with Align.CENTER the text is
            // drawn at half the width.
            tp.getTextBounds(venuePrice, 0, markerTextview.length(), bounds);
            tp.setTextAlign(Paint.Align.CENTER);

            Bitmap.Config conf = Bitmap.Config.RGB_565;
            // Display density scales pixel sizes; 1 is used when no context or metrics are
            // available.
            float scale = (getContext() != null && getContext().getResources() != null && getContext().getResources().getDisplayMetrics() != null ? getContext().getResources().getDisplayMetrics().density : 1);
            // Example at density 2.0 with padding 10 and text bounds 60 x 20 px: height = (int)(30
            // * 2 + 0.5) = 60, width = (int)(60 + (10 * 2 * 2 + 0.5)) = 100, and the text baseline
            // is 60 / 2 + 20 / 2 = 40, which centers the text vertically.
            int height = (int) (30 * scale + 0.5f),
                    width = (int) (bounds.width() + (paddingPixels * 2 * scale + 0.5f)),
                    textHeight = height / 2 + bounds.height() / 2;

            b = Bitmap.createBitmap(width, height, conf);

            Canvas canvas = new Canvas(b);

            tp.setAntiAlias(true);
            RectF rectF = new RectF(0, 0, width, height);
            //noinspection MagicNumber
            canvas.drawARGB(0, 0, 0, 0);
            tp.setColor(markerColor);
            canvas.drawRoundRect(rectF, 10, 10, tp);
            canvas.drawBitmap(b, bounds, bounds, tp);
            tp.setColor(Color.WHITE);
            canvas.drawText(venuePrice, canvas.getWidth() / 2, textHeight, tp);

            // The paint is switched to stroke style with a fixed color and 1 px width, so the
            // second drawRoundRect draws only the outline over the filled shape.
            tp.setColor(Color.parseColor("#A52A2A"));
            tp.setStyle(Paint.Style.STROKE);
            tp.setStrokeWidth(1);

            canvas.drawRoundRect(rectF, 10, 10, tp);

            BitmapDescriptor bmd = BitmapDescriptorFactory.fromBitmap(b);
            MarkerOptions options = new MarkerOptions().position(coordinates).icon(bmd).anchor(0.5f, 1.0f);  // anchor at bottom center
            return gmap.addMarker(options);
        } catch (Exception ex) {
            ex.printStackTrace();
	        crashErrorHandling(ex, "Map addMapMarker", 1);
        }

        return null;
    }

    /**
     * Location.distanceTo gives meters, which are converted to miles, or to kilometers when doKM
     * is true; for example 10000 m gives 6.21371 mi or 10 km. Any exception returns 0.
     */
    private float calculateDistance(double lat1, double lng1, double lat2, double lng2, boolean doKM) {
        float distanceInMeters = 0;
        try {
            Location loc1 = new Location("LocationA");
            loc1.setLatitude(lat1);
            loc1.setLongitude(lng1);
            Location loc2 = new Location("LocationB");
            loc2.setLatitude(lat2);
            loc2.setLongitude(lng2);

            float meters = loc1.distanceTo(loc2);
            distanceInMeters = meters * 0.000621371F; // miles
            if (doKM)
                distanceInMeters = meters * 0.001F; // km
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return distanceInMeters;
    }

    private void centerMap() {

        try {
            // Nothing is done while the map is missing, the fragment is hidden or it is detached;
            // callers such as showHotelList rely on this rather than checking first.
            if (mGoogleMap == null || !isVisible() || getActivity() == null)
                return;

            final MapCenterType centerType = determineMapCenterType();
            String name = getCenterTypeName(centerType);

            LatLng coords = null;
            float zoom = mGoogleMap.getCameraPosition().zoom;

            // Defaults apply to any case that does not override them: CityCenter and SearchCoords
            // fit up to 30 hotels, and GPSCoords uses its fixed zoom instead.
            int desiredZoom = 0, numToInclude = 30;
            int totalSearchResults = HotelSearchResults.getInstance().getNumHotelSearchResults();

            switch(centerType) {
                case LocaleDefault:
                    coords = getLocationForCountry(glob.getLocaleForLanguage());
                    desiredZoom = 12;
                    numToInclude = 0;
                    break;

                case GroupHotel:
                    HotelProfile hotelProfile = CheckRatesResults.getInstance().getHotelProfile();
                    coords = hotelProfile.getLatLng();
                    desiredZoom = 14;
                    addCenterMapMarker(coords, hotelProfile.getHotelName());
                    break;

                case SelectedHotel:
                    // The number of hotels to fit scales with the result count: 500 results fit 25
                    // (500 / 20), 200 results fit 20 (200 / 10), and 100 or fewer just zoom to 14
                    // on the hotel.
                    if (totalSearchResults > 400)
                        numToInclude = totalSearchResults / 20;
                    else if (totalSearchResults > 100)
                        numToInclude = totalSearchResults / 10;
                    else {
                        numToInclude = 0;
                        desiredZoom = 14;
                    }

                    coords = getSelectedHotelCoordinates();
                    break;

                case Highlighted:
                    if (totalSearchResults > 400)
                        numToInclude = totalSearchResults / 20;
                    else if (totalSearchResults > 100)
                        numToInclude = totalSearchResults / 10;
                    else {
                        numToInclude = 0;
                        desiredZoom = 14;
                    }

                    HotelData highlightHotel = HotelSearchResults.getInstance().getHighlightedHotel();
                    if (highlightHotel != null) {
                        coords = highlightHotel.getLatLng();
                    }
                    break;

                case FirstHotel:
                    coords = HotelSearchResults.getInstance().getFirstHotelCoordinates();
                    numToInclude = 5;
                    break;

                case SearchCoords:
                    coords = SearchCriteria.getInstance().getSearchCoordinates();
                    if (coords == null) {
                        // With no stored search coordinates the current GPS position is used; an
                        // active local sort or filter narrows the fit to 10 hotels.
                        coords = FusedLocationSingleton.getInstance().getCurrentLatLng();
                    }
                    if (HotelSearchResults.getInstance().isLocalSortOrFilterApplied())
                        numToInclude = 10;
                    break;

                case CityCenter:
                    coords = HotelSearchResults.getInstance().getCityCenter();
                    desiredZoom = 0;
                    addCenterMapMarker(coords, getString("CityCenter"));
                    break;

                case GPSCoords:
                    coords = FusedLocationSingleton.getInstance().getCurrentLatLng();
                    addCenterMapMarker(coords, getString("CurrentLocation"));
                    desiredZoom = 12;
                    break;

                case Landmark:
                    String szLandmark = "";
                    LandmarkData landmarkData = HotelSearchResults.getInstance().getSelectedLandmark();
                    if (landmarkData != null) {
                        coords = landmarkData.getLatLng();
                        szLandmark = landmarkData.getName();
                    }

                    // When no landmark is selected, coords stay null, so addCenterMapMarker
                    // ignores the call and the null-coords path below falls back to showLocation.
                    addCenterMapMarker(coords, szLandmark);
                    numToInclude = 5;
                    break;

                case CurrentLocation:
                    coords = FusedLocationSingleton.getInstance().getCurrentLatLng();
                    addCenterMapMarker(coords, getString("CurrentLocation"));
                    numToInclude = 5;
                    desiredZoom = 0;
                    break;

                default:
                    break;
            }

            if (coords != null) {
                // Order of choice: a fixed zoom wins; with an empty best list the map zooms to 12
                // on the point; otherwise it fits the center plus hotels; a center with neither
                // setting is reported and handled by showLocation.
                if (desiredZoom > 0) {
                    changeZoom(coords, desiredZoom);

                } else if (HotelSearchResults.getInstance().getBestHotelListSize() == 0) {
                    changeZoom(coords, 12);

                } else if (numToInclude > 0) {
                    changeZoomDynamic(coords, numToInclude);

                } else {
                    String errorMsg = "centerMap unhandled type=" + name;
                    System.out.println(errorMsg);
                    sendErrorReport(errorMsg);
                    showLocation();
                }

            } else {
                System.out.println("centerMap unhandled type=" + name);
                showLocation();
            }

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "Map centerMap", 1);
        }
    }

    private void changeZoomDynamic(final LatLng start, int numToInclude) {
        // Fits the camera to a bounds box around the start point and the first hotels of the best
        // list. The loop stops once incCnt exceeds numToInclude, so up to numToInclude + 1 hotels
        // are included: numToInclude 5 fits six hotels.
        try {
            // A null start or a latitude of exactly 0 leaves the camera unchanged.
            if (start == null || start.latitude == 0)
                return;

            float zoom = mGoogleMap.getCameraPosition().zoom;
            View view = mView;
            int mapWidth = getResources().getDisplayMetrics().widthPixels,
                    mapHeight = getResources().getDisplayMetrics().heightPixels;

            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(start);

            int incCnt = 0;
            List<HotelData> bestHotelList = HotelSearchResults.getInstance().getBestHotelList();
            for (HotelData hotelData : bestHotelList) {
                LatLng curLatLng = hotelData.getLatLng();
                if (curLatLng != null) {
                    builder.include(curLatLng);
                    incCnt++;
                }
                if (incCnt > numToInclude)
                    break;
            }

            // With one hotel or none counted the method ends without moving the camera.
            if (incCnt > 1) {
                try {
                    LatLngBounds bounds = builder.build();

                    // The fragment view's measured size is preferred over the screen size once it
                    // is known, so the bounds fit the visible map area; padding is 0.
                    int width = view.getMeasuredWidth(),
                            height = view.getMeasuredHeight();

                    if (width > 0 && height > 0) {
                        mapWidth = width;
                        mapHeight = height;
                    }
                    final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, mapWidth, mapHeight, 0);
                    mGoogleMap.animateCamera(cu);
                    return;
                } catch (java.lang.IllegalStateException ex) {
                    // map not laid out yet, retry once it has loaded
                    mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 10);
                            mGoogleMap.animateCamera(cu);
                        }
                    });

                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeZoom(LatLng center, int zoom) {

        // Rejects a null center or either coordinate exactly 0; bearing and tilt are reset to 0
        // with the new zoom.
        if (center == null || center.latitude == 0 || center.longitude == 0)
            return;

        try {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(center)
                    .zoom(zoom)
                    .bearing(0)
                    .tilt(0)
                    .build();

            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Clears every marker on the map, including center and long-press pins, not only hotel
     * markers. Resetting the timestamp to -1 forces the next updateUI with hotels to rebuild the
     * markers.
     */
    private void clearMapMarkers() {
        try {
            System.out.println("clear map markers and clusterMgr");
            if (mGoogleMap != null) {
                mGoogleMap.clear(); // clears markers, circles
            }
            mLastUpdatedMarkerMapTimeStamp = -1L;
            if (mClusterManager != null)
                mClusterManager.clearItems();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-reads the location after 3 seconds; handleFusedLocationResult uses it when handling
     * failed while the map was not yet available.
     */
    private void delayLocationChangedHandling() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocationChangeObserved();
                }
            }, 3000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks run in fixed priority and the first match wins: group hotel, selected hotel,
     * highlighted hotel, landmark sort, address or zip sort with results, city-center sort with a
     * response, current-location sort, search type 1, a city-center response whose city equals the
     * destination (case-insensitive), any results, a GPS fix, and finally the locale default. If a
     * lookup throws, the value reached so far is returned, None at the start.
     */
    private MapCenterType determineMapCenterType() {
        MapCenterType mapCenterType = MapCenterType.None;

        try {
            String cityForCurrentCityCenterResponse     = HotelSearchResults.getInstance().getCityForCurrentCityCenterResponse();
            int bestHotelListSize                       = HotelSearchResults.getInstance().getBestHotelListSize();

            if (glob.accountServices && CheckRatesResults.getInstance().getHotelProfile() != null)
                mapCenterType = MapCenterType.GroupHotel;
            else if (SelectedHotelHandler.getInstance().getSelectedHotel() != null)
                mapCenterType = MapCenterType.SelectedHotel;
            else if (HotelSearchResults.getInstance().getHighlightedHotel() != null)
                mapCenterType = MapCenterType.Highlighted;

            else if (HotelSearchResults.getInstance().getSortParameter() == HotelData.SortParameter.distanceLandmark &&
                    HotelSearchResults.getInstance().getSelectedLandmark() != null) {

                mapCenterType = MapCenterType.Landmark;
            }
            else if ((HotelSearchResults.getInstance().getSortParameter() == HotelData.SortParameter.distanceAddress ||
                    HotelSearchResults.getInstance().getSortParameter() == HotelData.SortParameter.distanceZip) &&
                                bestHotelListSize > 0) {

                mapCenterType = MapCenterType.FirstHotel;  // used to center and show default search criteria pin
            }
            else                 if (HotelSearchResults.getInstance().getSortParameter() == HotelData.SortParameter.distanceCityCenter && cityForCurrentCityCenterResponse != null) {
                mapCenterType = MapCenterType.CityCenter;

            } else if (HotelSearchResults.getInstance().getSortParameter() == HotelData.SortParameter.distanceCurrentLocation) {
                mapCenterType = MapCenterType.CurrentLocation;

            } else if (SearchCriteria.getInstance().getSearchType() == 1) {
                mapCenterType = MapCenterType.SearchCoords;

            } else if ((cityForCurrentCityCenterResponse != null && SearchCriteria.getInstance().getSearchDestination() != null) &&
                                cityForCurrentCityCenterResponse.equalsIgnoreCase(SearchCriteria.getInstance().getSearchDestination())) {
                mapCenterType = MapCenterType.CityCenter;
            }
            else if (bestHotelListSize > 0) {
	            mapCenterType = MapCenterType.FirstHotel;  // used to center and show default search criteria pin
            }
            else if ((FusedLocationSingleton.getInstance().getCurrentLatLng()) != null) {
                mapCenterType = MapCenterType.GPSCoords;
            }
            else
                mapCenterType = MapCenterType.LocaleDefault;

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("determineMapCenterType returning " + mapCenterType);
        return mapCenterType;
    }

    /**
     * Waits 2 seconds and re-checks the best list, so results that arrive just after the last
     * request finished do not trigger a false "no results" toast.
     */
    private void displayNoResultsDelayed() {

        try {

            if (mNoResultsDelayHandler == null)
                mNoResultsDelayHandler = new Handler();

            if (mNoResultsRunnable == null) {

                mNoResultsRunnable = new Runnable() {
                    @Override
                    public void run() {

                        int totalSearchResults = HotelSearchResults.getInstance().getBestHotelListSize();
                        if (totalSearchResults == 0) {

                            String noResultsFound =     getString("NoResultsFound") + ".  " + getString("PleaseChangeSearchCriteria") + ".  ";
                            String szFilters      =     HotelSearchResults.getInstance().getLocalFilterDisplay();
                            String szAmenities    =     SearchParameters.INSTANCE.getAmenitiesDisplay();

                            // Filters and amenities are appended only when present, joined by ", "
                            // only when both exist: filters "A" and amenities "B" give " (Filters
                            // : A, B)."; filters only give " (Filters : A)."
                            if (!szFilters.isEmpty() || !szAmenities.isEmpty()) {
                                String connector = "";

                                if (!szFilters.isEmpty()) {
                                    if (!szAmenities.isEmpty())
                                        connector = ", ";
                                }

                                String szAllFilters = getString("Filters") + " : " + szFilters + connector + szAmenities;
                                noResultsFound = noResultsFound + " (" + szAllFilters + ").";
                            }

						        displayToast( noResultsFound, TOAST_LONG);
                        }
                        else {
                            System.out.println("Map NoResults runnable received results after all");
                        }
                    }
                };
            }

            // The runnable object is created once and reused; each call posts it again.
            mNoResultsDelayHandler.postDelayed(mNoResultsRunnable, 2000);

        } catch(Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, mFragmentName + " displayNoResultsDelayed", 1);
        }
    }

    /**
     * Turns on the map's own my-location layer only when the location singleton reports
     * permission; a SecurityException shows an "enable GPS" toast and is reported. mGoogleMap must
     * be non-null, as all callers check first.
     */
    private void enableMyLocationIfPermitted() {
        //noinspection MissingPermission
        try {
            if (FusedLocationSingleton.getInstance().hasLocationPermission())
                mGoogleMap.setMyLocationEnabled(true);
        }
        catch (SecurityException s) {
            s.printStackTrace();
            displayToast(getString("PleaseEnableGPS"));
            crashErrorHandling(s, "Map enableMyLocationIfPermitted SecEx", 1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map enableMyLocationIfPermitted", 1);
        }
    }

    private void findAllViewsById() {

        // mView must already be inflated by onCreateView; the spinner starts hidden on each
        // resume.
        showInListButton        =  (Button)     mView.findViewById(R.id.ShowInListButton);
        mLandmarkButton         =  (Button)     mView.findViewById(R.id.LandmarkButton);
        mProgressBar            =  (ProgressBar)mView.findViewById(R.id.ProgressBarTop);

	    mProgressBar.setVisibility(View.GONE);

        mMaxPriceTitle          =  (TextView)   mView.findViewById(R.id.MaxPriceTitle);
        mMaxPriceAmount         =  (TextView)   mView.findViewById(R.id.MaxPriceAmount);
        mMaxPriceSlider         =  (SeekBar)    mView.findViewById(R.id.MaxPriceSlider);
        mMaxPriceView           =  (LinearLayout)mView.findViewById(R.id.MaxPriceView);
    }

    /**
     * Gives a readable name for logs and error reports only: GPSCoords and CurrentLocation share
     * one name, and GroupHotel and None both give "None".
     */
    private String getCenterTypeName(MapCenterType centerType) {

        String type = "None";
        switch (centerType) {
            case LocaleDefault:
                type = "Locale";
                break;
            case SelectedHotel:
                type = "SelectedHotel";
                break;
            case Highlighted:
                type = "Highlighted";
                break;
            case Landmark:
                type = "Landmark";
                break;
            case SearchCoords:
                type = "SearchCoords";
                break;
            case FirstHotel:
                type = "FirstHotel";
                break;

            case CityCenter:
                type = "CityCenter";
                break;
            case GPSCoords:
            case CurrentLocation:
                type = "GPSCoords";
                break;
        }
        return type;
    }

	private void getHotelsNearLocation(Location loc) {

		// A null location or a latitude of exactly 0 is ignored.
		if (loc == null || loc.getLatitude() == 0)
			return;

		try {
			System.out.println("MapFragment  getHotelsNearLocation " + loc.getLatitude() + " - " + loc.getLongitude());

            setupValidSearchParameters((float)loc.getLatitude(), (float)loc.getLongitude());

            // The previous generation's requests are cancelled before the number advances: after
            // three searches "HotelSearch3" is cancelled and the new requests are tagged
            // "HotelSearch4", so late responses from an old search cannot be counted against the
            // new one.
            if (mVolleyRequestNumber > 0) {
                String searchTag = "HotelSearch" + mVolleyRequestNumber;
				VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(searchTag);
                mHotelSearchRequestsInProgress  = 0;
            }
            mVolleyRequestNumber++;

            boolean isServerSort = (SearchCriteria.getInstance().DistanceSortType != null &&
                    SearchCriteria.getInstance().DistanceSortType != HotelData.SortParameter.noSort);
            // Without a server-side distance sort the old results are cleared (top-ten results are
            // kept) and check-rate results reset; tablets are told that the selected hotel
            // changed.
            if (!isServerSort) {
	            if (!HotelSearchResults.getInstance().isTopTenResults()) {
		            HotelSearchResults.getInstance().resetHotelSearchResults();
	            }
                CheckRatesResults.getInstance().resetCheckRatesResults(true, false);

                if (isTablet()) {
                    mCallbacks.notifyObservers(LocalNotif.SelectedHotelChanged);
                }
            }
            else {
                System.out.println("Map isServerSort! do something?");
            }

            // setup request tags and send searches

            String sources[] = new String[]{"EAN","GR","TP","ATI","PN"};
            // Clearing nearMePending and removing the near-me timer ensures the 10-second fallback
            // cannot start a second search for the same request.
            glob.nearMePending = false;
			glob.mMapCoordinateSearchInProgress = true;
            if (mNearMePendingHandler!= null && mNearMePendingRunnable != null) {
                mNearMePendingHandler.removeCallbacks(mNearMePendingRunnable);
            }

	        mProgressBar.setVisibility(View.VISIBLE);
            mIsSearchInProgress                             = true;

            String searchTag = "HotelSearch" + mVolleyRequestNumber;
            for (int i = 0; i < sources.length; i++) {

                String url = SearchCriteria.getInstance().getHotelSearchUrl(sources[i], SearchCriteria.IS_LATLONGSEARCH, false);
                if (url != null && !url.isEmpty()) {
                    String tag = searchTag;
                    SendRequestHotelSearch(url, tag);
                }
            }

            // City-center and landmark requests go out now as well; each skips itself when a
            // request is already in flight or the stored response is already for this city.
            sendRequestCityCenter();
            sendRequestLandmarks();

        } catch (Exception ex) {
            crashErrorHandling(ex, "Map getHotelsNearCoordinates ", 1);
        }

	}

	@Override
	public View getInfoContents(Marker marker) {
        try {
            View myContentView = View.inflate(getActivity(), R.layout.hpmap_info_window, null);

            TextView hotelName = (TextView) myContentView.findViewById(R.id.HotelName);
            String snippetTitle = marker.getTitle();
            if (snippetTitle != null) {
                hotelName.setText(snippetTitle);

                String json = marker.getSnippet();
                // Center pins have no hotel JSON and show just the title; hotel markers show the
                // address from their JSON in the AvgCost view.
                if (json == null || json.isEmpty()) {
                    System.out.println("getInfoContents no snippetJson " + snippetTitle);
                }
                else {
                    HotelData hotelData = new Gson().fromJson(json, HotelData.class);
                    if (hotelData != null) {
	                    String address1 = hotelData.getAddress1();
                        TextView avgCost = (TextView) myContentView.findViewById(R.id.AvgCost);
                        avgCost.setText(address1);
                    } else {
                        System.out.println("getInfoContents no hotelData " + snippetTitle);
                    }
                }
                return myContentView;
            } else {
                System.out.println("getInfoContents no title");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map getInfoContents", 1);
        }
        return null;
	}

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * Fallback map center from a language_country locale string, chosen by substring tests where
     * the first match wins: exact pairs first, then language prefixes, then country suffixes, then
     * more language prefixes. For example "es_US" matches "_US" before reaching "es_", while
     * "en_AU" matches none of the pairs or country suffixes and ends at "en_". A null, too short
     * or unknown string returns null, which callers treat as "no move".
     */
    private LatLng getLocationForCountry(String lang_country) {

        LatLng latLng = null;

        if (lang_country != null && lang_country.length() >= 2) {

            if (lang_country.contains("en_US"))
                latLng = new LatLng(40.71427, -74.00597);   //  NYC
            else if (lang_country.contains("es_MX"))
                latLng = new LatLng( 19.42847, -99.12766);
            else if (lang_country.contains("en_GB"))
                latLng = new LatLng(51.50853, -0.12574);
            else if (lang_country.contains("fr_CA"))
                latLng = new LatLng(46.81228, -71.21454);
            else if (lang_country.contains("pt_BR"))
                latLng = new LatLng(-15.77972, -47.92972);

            // European languages
            else if (lang_country.contains("it_"))         // Rome
                latLng = new LatLng(41.89474, 12.4839);
            else if (lang_country.contains("de_"))         // Munchen
                latLng = new LatLng(48.13743, 11.57549);
            else if (lang_country.contains("nl_"))         // Netherlands
                latLng = new LatLng(52.37403, 4.88969);

            else if (lang_country.contains("da_"))         // Denmark
                latLng = new LatLng(55.67594, 12.56553);
            else if (lang_country.contains("sv_"))
                latLng = new LatLng(46.20222, 6.14569);
            else if (lang_country.contains("nb_") || lang_country.contains("no_"))         // Norway
                latLng = new LatLng(59.91273, 10.74609);
            else if (lang_country.contains("fi_"))         // Finland
                latLng = new LatLng(60.16952, 24.93545);

            else if (lang_country.contains("pl_"))         // Poland
                latLng = new LatLng(52.22977, 21.01178);

            else if (lang_country.contains("tr_"))        // Turkey
                latLng = new LatLng(41.01384, 28.94966);

            else if (lang_country.contains("hr_"))        // Croatia
                latLng = new LatLng(43.50891, 16.43915);

            else if (lang_country.contains("cs_"))       // Czech Republic
                latLng = new LatLng(50.08804, 14.42076);

            // country only
            else if (lang_country.contains("_US"))
                latLng = new LatLng(40.71427, -74.00597); // NYC
            else if (lang_country.contains("_MX"))
                latLng = new LatLng(19.42847, -99.12766);
            else if (lang_country.contains("_ES"))
                latLng = new LatLng( 40.4165, -3.70256);  // Madrid
            else if (lang_country.contains("_UK"))
                latLng = new LatLng(51.50853, -0.12574);
            else if (lang_country.contains("_CA"))
                latLng = new LatLng(46.81228, -71.21454);
            else if (lang_country.contains("_BR"))
                latLng = new LatLng(-15.77972, -47.92972);

            // try again (language only if contain _country does not match)
            else if (lang_country.contains("en_"))
                latLng = new LatLng(40.71427, -74.00597); // NYC
            else if (lang_country.contains("es_"))
                latLng = new LatLng( 40.4165, -3.70256);  // Madrid
            else if (lang_country.contains("fr_"))
                latLng = new LatLng(48.85341, 2.3488);    // Paris
            else if (lang_country.contains("pt_"))
                latLng = new LatLng( 38.71667, -9.1333); // Lisbon

            else if (lang_country.contains("ru_"))          // Moscow
                latLng = new LatLng(55.7500, 37.6167);
            else if (lang_country.contains("el_"))          // Athens
                latLng = new LatLng(37.9667, 23.7167);

            else if (lang_country.contains("ja_"))          // Tokyo
                latLng = new LatLng(35.6833, 139.6833);
            else if (lang_country.contains("zh_CN"))        // Beijing
                latLng = new LatLng(39.9167, 116.3833);
            else if (lang_country.contains("zh_TW"))
                latLng = new LatLng(25.0333, 121.6333);     // Taipei
            else if (lang_country.contains("ko_"))	        // Seoul
                latLng = new LatLng(37.5667, 126.9667);

            else {
                System.out.println("add country here");
            }
        }

	    if (latLng != null)
            System.out.println("LatLng=" + latLng.latitude + ", " + latLng.longitude);

		return latLng;
	}

    /**
     * Builds a "lat:lng" key with five decimals each, or null when either value is exactly 0; for
     * example 40.5 and -74.25 give "40.50000:-74.25000". The default locale is used, so the
     * decimal separator follows the device language.
     */
    private String getMarkerKeyFormat(float latitude, float longitude) {

        if (latitude != 0.0F && longitude != 0.0F)
            return String.format(Locale.getDefault(), "%.5f", latitude) + ":" + String.format(Locale.getDefault(), "%.5f", longitude);

        return null;
    }

    /**
     * The selected hotel stores coordinates as strings; they are parsed to float. A missing
     * latitude string, a zero coordinate, or a parse failure (caught) gives null, so centerMap
     * falls back to showLocation.
     */
    private LatLng getSelectedHotelCoordinates() {

        LatLng latLng = null;
        try {

            HotelData selectedHotel = SelectedHotelHandler.getInstance().getSelectedHotel();

            if (selectedHotel != null) {
                String latt = selectedHotel.getLatitude();

                if (latt != null && !latt.isEmpty()) {

                    float latitude = Float.valueOf(selectedHotel.getLatitude()),
                            longitude = Float.valueOf(selectedHotel.getLongitude());

                    if (latitude != 0.0f && longitude != 0.0f) {
                        latLng = new LatLng(latitude, longitude);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return latLng;
    }

    private Location getUserLocation() {

		try {
			System.out.println("Map LocationChangeObserved");

			Location currentLocation = FusedLocationSingleton.getInstance().getLocation();

            // With no fix yet, a two-minute timeout is armed that stops location updates and hides
            // the spinner; the spinner is shown only on phones.
            if (currentLocation == null) {
                initLocationTimer();

                // stop waiting for a location after two minutes
                mLocationUpdateHandler.postDelayed(mLocationUpdateRunnable, 120000);
                if (!glob.isTablet(getActivity()))
                    mProgressBar.setVisibility(View.VISIBLE);
                return currentLocation;
            }

            handleFusedLocationResult(currentLocation);

		} catch (Exception ex) {
            crashErrorHandling(ex, "Map getUserLocation", 1);
        }

		return null;
	}

    private void handleFusedLocationResult(Location lastLoc) {

        try {

            if (lastLoc == null) {
                System.out.println("Map handleFusedLocationResult null.. should never come here");
                if (glob.nearMePending) {
                    mProgressBar.setVisibility(View.GONE);
                }
                return;
            }

            System.out.println("Map handleFusedLocationResult lastLoc=" + lastLoc);

            // A result arriving while the fragment is detached or hidden is dropped; with
            // nearMePending still set, the next onResume requests the location again.
            if (getActivity() == null || !isAdded()) {
                System.out.println("unexpected State Map handleFusedLocationResult");
                return;
            }

			if (!isVisible()) {
				System.out.println("not visible.. Map handleFusedLocationResult");
				return;
			}

            if (mNearMePendingHandler!= null && mNearMePendingRunnable != null) {
                mNearMePendingHandler.removeCallbacks(mNearMePendingRunnable);
            }
            if (mLocationUpdateHandler != null && mLocationUpdateRunnable != null) {
                mLocationUpdateHandler.removeCallbacks(mLocationUpdateRunnable);
            }

            if (glob.nearMePending) {
                // have a location.. start request
                System.out.println("Map handleFusedLocationResult nearMePending");

                // Group and extended-stay modes do not search by coordinates; the flag is cleared
                // and the web view is opened instead.
                if (isGroupOrExtendedStay()) {
                    glob.nearMePending = false;
                    mProgressBar.setVisibility(View.GONE);
	                mCallbacks.switchFragment(FragmentID.WebView.name());
                }
                else
                    getHotelsNearLocation(lastLoc);

            }
            else if (isShowingUsersLocationOnly())
                updateUI();

        } catch (Exception e) {

            // A failure while the map is not ready schedules one more attempt after 3 seconds.
            if (mMapFragment == null || mGoogleMap == null)
                delayLocationChangedHandling();

            e.printStackTrace();
        }
    }

    // returns true when the hotel list is being updated and the click should be retried
    private boolean handleInfoWindowClick(Marker marker) {
        boolean retVal = false;
        try {

            // The selected-hotel index doubles as a busy marker while HotelSearchResults rebuilds
            // its list; in that case the caller retries.
            int selectedHotelIndex = HotelSearchResults.getInstance().getSelectedHotelIndex();
            if (selectedHotelIndex == HotelSearchResults.IsBeingUpdated) {
                retVal = true;
            } else {
                marker.getSnippet();
                HotelData hotelData = new Gson().fromJson(marker.getSnippet(), HotelData.class);
                if (hotelData == null) {
                    String errorMsg = "onInfoWindowClick  no hotelData in snippet json";
                    sendErrorReport(errorMsg);
                } else {
                    // The hotel is found in the best list by its data; a hotel that is not there
                    // (-1) is only reported and nothing is selected.
                    int index = HotelSearchResults.getInstance().getHotelIndex(hotelData);

                    if (index == -1) {
                        String errorMsg = "onInfoWindowClick hoteldata not in mbesthotellist";
                        sendErrorReport(errorMsg);
                    } else {
                        // Selecting the hotel and notifying observers lets other fragments react,
                        // for example to open its details.
                        SelectedHotelHandler.getInstance().setSelectedHotel(hotelData, SelectedHotelHandler.SelectedHotelTypeHotelList, index);
                        mCallbacks.notifyObservers(LocalNotif.SelectedHotelChanged);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "MapFragment handleInfoWindowClick  ", 1);
        }

        return retVal;
    }

    /**
     * Tablet-only: makes the tapped hotel the highlighted one and recenters on it. Returns true
     * only while the list is being updated so the caller retries; tapping the hotel that is
     * already highlighted changes nothing.
     */
    private boolean handleMarkerClick(HotelData hotelData) {

        boolean retVal = false;

        try {

	        if (glob.isTablet(getActivity())) {

		        if (HotelSearchResults.getInstance().isBeingUpdated()) {
			        retVal = true;

		        } else {

                    HotelData highlightedHotelData = HotelSearchResults.getInstance().getHighlightedHotel();
                    boolean showDefaultInfoWindow = (highlightedHotelData != null && hotelData != null &&
                            highlightedHotelData.equals(hotelData));

                    if (!showDefaultInfoWindow) {
                        int index = HotelSearchResults.getInstance().getIndexForHotel(hotelData);
                        HotelSearchResults.getInstance().setHighlightedHotelIndex(index);
                        mCallbacks.notifyObservers(LocalNotif.HighlightedHotelChanged);

                        // After the new highlight index is set, determineMapCenterType picks
                        // Highlighted (unless a group or selected hotel takes priority), so the
                        // camera moves to the tapped hotel.
                        centerMap();
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return retVal;
    }


	/**
	 * Requests the map from the existing map fragment; onMapReady receives it. With no fragment it
	 * creates one instead and returns, and the delayed runnable calls back here once isRunning is
	 * cleared.
	 */
	private void initGoogleMap() {

        try {
	        if (isRunning)
		        return;

	        if (mMapFragment == null) {
		        initMapFragment();
		        return;
	        }

			mMapFragment.getMapAsync(this);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
	}

    private void initLocalizedStrings() {
        showInListButton.setText(getString("ShowInList"));
        mLandmarkButton.setText((getString("Landmarks")));
        mMaxPriceTitle.setText(getString("Max"));

        // English gets a fixed longer label that replaces the localized "Max" text just set.
        if (glob.isLanguage("en"))
            mMaxPriceTitle.setText("Max Cost");
    }

    /**
     * Lazily creates the location-timeout handler and runnable once; when fired, the runnable
     * gives up waiting by stopping location updates and hiding the spinner.
     */
    private void initLocationTimer() {

        if (mLocationUpdateHandler == null) {
            mLocationUpdateHandler = new Handler();
        }
        if (mLocationUpdateRunnable == null) {
            mLocationUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    FusedLocationSingleton.getInstance().stopLocationUpdates();
                    mProgressBar.setVisibility(View.GONE);
                }
            };
        }
    }

	private void initMapFragment() {

        try {
	        if (isRunning) {
		        return;
	        }

	        if (getActivity() == null) {
		        return;
	        }

            if (checkPlayServices()) {

                FragmentManager fm = getActivity().getSupportFragmentManager();

                mMapFragment = (SupportMapFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.mapview);
                mMapFragment = SupportMapFragment.newInstance();
	            mMapFragment.setRetainInstance(true);
				fm.beginTransaction().replace(R.id.mapview, mMapFragment).commitAllowingStateLoss();

                // getMapAsync is not called here; initGoogleMap runs from the runnable 500 ms
                // later, and isRunning blocks further init calls until then.
                initMapRunnable();
	            mInitMapHandler.postDelayed(mInitMapRunnable, 500);
	            isRunning = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The runnable clears isRunning before calling initGoogleMap, because initGoogleMap returns
     * immediately while the flag is set.
     */
    private void initMapRunnable() {
        if (mInitMapHandler == null) {
            mInitMapHandler = new Handler();
        }

        if (mInitMapRunnable == null) {
            mInitMapRunnable = new Runnable() {
                @Override
                public void run() {
                    isRunning = false;
                    initGoogleMap();
                }
            };
        }
    }

    private void initNearMeRunnable() {
        try {

            if (mNearMePendingHandler == null)
                mNearMePendingHandler = new Handler();

            if (mNearMePendingRunnable == null) {
                mNearMePendingRunnable = new Runnable() {
	                @Override
                    public void run() {
                        // The fallback fires 10 seconds after onResume and is skipped when the
                        // fragment is hidden or detached.
                        if (!isVisible() || getActivity() == null) {
                            System.out.println("Map nearMe runnable not visible");
                            return;
                        }

                        sendBestGuessHotelsNearMe();
                    }
                };
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when there are no results, not in account-services mode, and either no hotel is
     * selected or the previous screen was the hotel list; location updates then only recenter the
     * map.
     */
    private Boolean isShowingUsersLocationOnly() {

        return (((SelectedHotelHandler.getInstance().getSelectedHotel() == null ||
                Global.getFromFragmentName().equalsIgnoreCase(FragmentID.HotelList.name())) &&
                HotelSearchResults.getInstance().getNumHotelSearchResults() == 0) && !glob.accountServices);
    }

    private boolean isValidState() {
        // Returns true only when attached, visible (tablets may also be hidden) and the map is
        // ready. A missing map starts initialisation and returns false; onMapReady later calls
        // updateUI itself.
        boolean retVal = false;

        try {

            if (getActivity() == null) {
                System.out.println("unexpected State Map updateUI");
                return false;
            }

            if (!isAdded()) {
                System.out.println(" Map !Added updateUI");
                return false;
            }

            if (!isVisible() && !glob.isTablet(getActivity())) {
                System.out.println("map not visible updateUI");
                return false;
            }

            if (mMapFragment == null || mGoogleMap == null) {
                System.out.println("Map updateUI initMap");

                if (mMapFragment == null)
                    initMapFragment();
                if (mGoogleMap == null)
                    initGoogleMap();

                return false;
            }

            retVal = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return retVal;
    }

    @Override
    public void LocationChangeObserved() {
	    System.out.println("Map LocationChangeObserved");
        Location loc = FusedLocationSingleton.getInstance().getLocation();
        handleFusedLocationResult(loc);
    }

	private void maxPriceChanged(int maxPrice) {

		try {

			// Integer division rounds down to tens: 137 becomes 130.
			maxPrice = (maxPrice / 10) * 10; // round down to tens

			boolean updateMax = false,
                    updateMatch = (HotelSearchResults.getInstance().getFilterPriceHigh() == maxPrice);

			// Accepted values: the slider end (200) removes the price limit; values from 60 to 190
			// apply only if at least 20 above the current low bound, so with low 100 a max of 110
			// is ignored and 120 is applied; the unchanged value, 50 or less, and above 200 are
			// ignored.
			if (updateMatch) {
                System.out.println("ignore slider value no change " + maxPrice);
            }
			else if (maxPrice == 200) {
				// max selected at slider end allows any price
				HotelSearchResults.getInstance().setLocalFilterPrice(false, 0, SearchParametersKt.MAX_FILTERPRICE);   // 300 arbitrary
				updateMax = true;
			}
			else if (maxPrice < 200 && maxPrice > 50) {

                int min = HotelSearchResults.getInstance().getFilterPriceLow();
				if ((maxPrice - min) >= 20) {
					HotelSearchResults.getInstance().setLocalFilterPrice(true, min, maxPrice);
					updateMax = true;
				}
			}
			else {
                System.out.println("ignore unexpected slider value " + maxPrice);
            }

			// An accepted change refreshes the label, re-filters the list, tells tablet panes the
			// hotels changed and redraws the map, because the filtered list gets a new timestamp.
			if (updateMax) {
				System.out.println("slider value updated " + maxPrice);

				setupMaxPriceView();
				HotelSearchResults.getInstance().applyLocalFilters();

				if (isTablet() && mCallbacks != null) {
                    mCallbacks.notifyObservers(LocalNotif.HotelsChanged);
                }

				updateUI();
			}
		}
		catch (IllegalStateException e) {
            e.printStackTrace();
        }
	}

    public void RemoveGoogleMapFragment() {

        try {

            if (mMapFragment != null && getActivity() != null) {
                clearMapMarkers();

                getActivity().getSupportFragmentManager().beginTransaction().remove(mMapFragment).commitAllowingStateLoss();
                mMapFragment    = null;
                mGoogleMap      = null;
	            mClusterManager = null;
            }
        }
        catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback "near me" search from the last known location; it returns at once if the search has
     * already started or been cancelled. With no location and no permission the user is told to
     * press and hold on the map instead.
     */
    private void sendBestGuessHotelsNearMe() {

        if (!glob.nearMePending)    // near me search already started or cancelled
            return;

        Location loc = FusedLocationSingleton.getInstance().getCurrentLocation();
        if (loc != null) {
            // get hotels near location
            getHotelsNearLocation(loc);
        } else {
            if (!FusedLocationSingleton.getInstance().hasLocationPermission())
	            displayToast(getString("GPSNotAvailable") + " " + getString("PressHold2Seconds"),TOAST_LONG, TOAST_TOP);
            else {
                System.out.println("No location and permission enabled.. need fallback?");
            }
        }
    }

    /**
     * Sends a city-center request for the search city unless one is in flight or the stored
     * response already belongs to that city (case-insensitive), so calling it after every hotel
     * response sends at most one request per city.
     */
    private void sendRequestCityCenter() {
        try {
            if (mVolleyRequestCityCenterTagInProgress == null) {
                String cityCrit = SearchCriteria.getInstance().getCityForCityCenterOrLandmarks();
                if (cityCrit != null) {

	                String cityForCurrentCityCenterResponse = HotelSearchResults.getInstance().getCityForCurrentCityCenterResponse();
	                if (cityForCurrentCityCenterResponse == null || !cityForCurrentCityCenterResponse.equalsIgnoreCase(cityCrit)) {
		                String url = SearchCriteria.getInstance().getCityCenterUrl(cityCrit);
		                if (url != null) {
			                SendRequestCityCenter(url, cityCrit);
		                }
	                }
                }
            }
        } catch (Exception ex) {
	        ex.printStackTrace();
        }
    }

    private void SendRequestCityCenter(String urlRequest, final String cityName) {

        try {
            // The city name marks the request as in flight and is also the Volley tag.
            mVolleyRequestCityCenterTagInProgress = cityName;
            VolleyRequestCityCenter gsonRequest = new VolleyRequestCityCenter(
                    urlRequest,
                    CityCenterResponse.class,
                    new Response.Listener<CityCenterResponse>() {
                        @Override
                        public void onResponse(CityCenterResponse centerResponse) {

                            if (centerResponse != null) {
                                // The response is stamped with the city it was asked for, which
                                // later calls compare with getCityForCurrentCityCenterResponse; a
                                // null response is still stored.
                                centerResponse.city = cityName;
                            }
                            mVolleyRequestCityCenterTagInProgress = null;
                            HotelSearchResults.getInstance().setCityCenterResponse(centerResponse);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mVolleyRequestCityCenterTagInProgress = null;
                        }
                    }
            );

            gsonRequest.setTag(cityName);    // send city as tag for validation

            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one hotel search request under the generation tag and counts it. Only the first
     * request of a batch shows the "please wait" toast, because the counter is still 0 then.
     */
    private void SendRequestHotelSearch(String url, String tag) {

        try {
            if (mHotelSearchRequestsInProgress == 0) {
                displayToast(getString("PleaseWait"), Toast.LENGTH_SHORT);
            }

            mHotelSearchRequestsInProgress++;

            final String urlRequest = url;
            VolleyRequestHotelSearch gsonRequest = new VolleyRequestHotelSearch(
                    urlRequest,
                    HotelSearchResponse.class,
                    new Response.Listener<HotelSearchResponse>() {
                        @Override
                        public void onResponse(HotelSearchResponse hotelSearchResponse) {

                            // The decrement is guarded so a response arriving after onPause reset
                            // the counter cannot push it below zero.
                            if (mHotelSearchRequestsInProgress > 0)
                                mHotelSearchRequestsInProgress--;

                            if (hotelSearchResponse != null && hotelSearchResponse.getData() != null && hotelSearchResponse.getData().size() > 0) {

                                // Non-empty results are merged off the main thread; asyncTask is
                                // overwritten by each response, so only the newest task stays
                                // cancellable.
                                asyncTask = new UpdateHotelSearchResultsTask(MapFragment.this).execute(hotelSearchResponse);
                            }
                            else {
                                // Empty or failed responses still need updateUI once the last
                                // request finishes, so that updateProgress hides the spinner and
                                // the "no results" check runs.
                                if (mHotelSearchRequestsInProgress == 0)
                                    updateUI(); // need to turn off progress spinner
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("onErrorResponse Error: " + " for url=" + urlRequest + error.getMessage());

                            if (mHotelSearchRequestsInProgress > 0)
                                mHotelSearchRequestsInProgress--;

                            if (mHotelSearchRequestsInProgress == 0)
                                updateUI(); // need to turn off progress spinner

                        }
                    }
            );

            gsonRequest.setTag(tag);
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(gsonRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map SendReqSearchByCity ", 1);
        }
    }

	/**
	 * Merges one hotel search response into HotelSearchResults in the background. A static class
	 * holding a weak reference keeps the pending task from holding on to the fragment, and
	 * onPostExecute drops the result when the fragment is gone or detached.
	 */
	private static class UpdateHotelSearchResultsTask extends AsyncTask<HotelSearchResponse, Void, Boolean> {

		private final WeakReference<MapFragment> myFragmentWeakReference;

		UpdateHotelSearchResultsTask(MapFragment fragment) {
			this.myFragmentWeakReference = new WeakReference<>(fragment);
		}

		@Override
		protected Boolean doInBackground(HotelSearchResponse... response) {
			boolean result = false;
			try {
				// A merge that throws is treated as "nothing new" (false).
				result = HotelSearchResults.getInstance().handleNewHotelSearch(response[0]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				MapFragment fragment = myFragmentWeakReference.get();
				if (fragment == null || fragment.getActivity() == null || !fragment.isAdded()) {
					System.out.println("unexpected State Map onPostExecute");
					return;
				}

				// New data redraws the map only when visible, though tablets are notified either
				// way; the city-center and landmark lookups are sent only after the last
				// outstanding hotel request finished.
				if (result) {

					if (fragment.isVisible()) {
						fragment.updateUI();

						if (Common.getInstance().isTablet(fragment.getActivity()))
							fragment.mCallbacks.notifyObservers(LocalNotif.HotelsChanged);
					}
					else
						System.out.println("Map is not visible so do not updateUI");

					if (fragment.mHotelSearchRequestsInProgress == 0) {
						fragment.sendRequestCityCenter();
						fragment.sendRequestLandmarks();
					}
				}
				else {
					// need to update ui to turn off spinner even if no valid json response
					if (fragment.mHotelSearchRequestsInProgress == 0) {
						fragment.updateUI();

						if (Common.getInstance().isTablet(fragment.getActivity()))
							fragment.mCallbacks.notifyObservers(LocalNotif.HotelsChanged);

						// the last response may add nothing new; the earlier ones left these requests to it
						fragment.sendRequestCityCenter();
						fragment.sendRequestLandmarks();
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Global.crashErrorHandling(e, "Map onPost ", 1);
			}
		}
	}

	/**
	 * Same guard as sendRequestCityCenter, for landmarks: no request while one is in flight or
	 * when the stored landmarks are already for the search city.
	 */
	private void sendRequestLandmarks() {
        try {
            if (mVolleyRequestLandmarkTagInProgress == null) {
                String cityCrit = SearchCriteria.getInstance().getCityForCityCenterOrLandmarks();
                if (cityCrit != null) {

                    String cityForCurrentLandmarksResponse = HotelSearchResults.getInstance().getCityForCurrentLandmarksResponse();
                    if (cityForCurrentLandmarksResponse == null || !cityForCurrentLandmarksResponse.equalsIgnoreCase(cityCrit)) {
                        String url = SearchCriteria.getInstance().getLandmarksUrl(cityCrit);
                        if (url != null) {
                            SendRequestLandmarks(url, cityCrit);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void SendRequestLandmarks(String urlRequest, final String cityName) {

        try {
            // The city name marks the request as in flight and is the Volley tag.
            mVolleyRequestLandmarkTagInProgress = cityName;

            VolleyRequestLandmarks gsonRequest = new VolleyRequestLandmarks(
                    urlRequest,
                    LandmarksResponse.class,
                    new Response.Listener<LandmarksResponse>() {
                        @Override
                        public void onResponse(LandmarksResponse landmarksResponse) {

                            mVolleyRequestLandmarkTagInProgress = null;
                            if (landmarksResponse != null) {
                                // The response is stamped with its city and stored even when null;
                                // observers are told the landmarks changed so the landmark screen
                                // and button can update.
                                landmarksResponse.city = cityName;
                            }
                            HotelSearchResults.getInstance().setLandmarksResponse(landmarksResponse);
                            mCallbacks.notifyObservers(LocalNotif.LandmarksChanged);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mVolleyRequestLandmarkTagInProgress = null;
                        }
                    }
            );

            gsonRequest.setTag(cityName);    // send city as tag for validation

            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Tablets already show list and map together, so nothing happens there. On phones, if the user
	 * came from the hotel list or it is the back-stack entry, the map is popped to return to it;
	 * otherwise the list is opened.
	 */
	private void showInList() {
        try {
		    if (glob.isTablet(getActivity())){
		    	System.out.println("cannot showInList from tablet");
		    }
		    else if (Global.getFromFragmentName().equalsIgnoreCase(FragmentID.HotelList.name()) || getBackFragmentTag().equalsIgnoreCase(FragmentID.HotelList.name())) {
		        popDelayed();
		    } else {
                mCallbacks.switchFragment(FragmentID.HotelList.name());
		    }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupListeners() {
	    try {
		    showInListButton.setOnClickListener(new Button.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				    try {
					    showInList();
				    } catch (Exception e) {
					    crashErrorHandling(e, "Map showInList", 1);
				    }
			    }
		    });

	        mLandmarkButton.setOnClickListener(new Button.OnClickListener() {
		        @Override
		        public void onClick(View v) {
			        mCallbacks.switchFragment(FragmentID.Landmarks.name());
		        }
	        });
        } catch (Exception ex) {
	        ex.printStackTrace();
        }
    }

    /**
     * Before a coordinate search, dates are corrected: a missing or past arrival becomes today,
     * and a departure that is missing or not after arrival becomes the day after arrival. The
     * search is set to a 20 mi radius around the point, and at least one adult is set for the
     * first room. Tablets are told about date changes.
     */
    private void setupValidSearchParameters(float currentLat, float currentLon) {
        try {
            SearchCriteria searchCriteria = SearchCriteria.getInstance();
	
	        if (searchCriteria.getSearchArrivalDate() == null || Common.isDateBeforeToday(searchCriteria.getSearchArrivalDate())) {
                if (searchCriteria.setArrivalDate(new Date()) && isTablet())
	                mCallbacks.notifyObservers(LocalNotif.ArrivalDateChanged);
        }
	
	        if (searchCriteria.getSearchDepartureDate() == null || Common.isToDateBeforeFromDate(searchCriteria.getSearchArrivalDate(), searchCriteria.getSearchDepartureDate())) {
		        Date depDate = Common.getNextDate(searchCriteria.getSearchArrivalDate());
		        if (searchCriteria.setDepartureDate(depDate) && isTablet())
			        mCallbacks.notifyObservers(LocalNotif.DepartureDateChanged);
        }
	
	        // A latitude of exactly 0 leaves the coordinates and radius unchanged; the date and
	        // adult fixes above and below still apply.
	        if (currentLat != 0) {
		        searchCriteria.searchRadius = SearchParametersKt.DEFAULT_SEARCH_RADIUS;
		        searchCriteria.searchRadiusUnit = SearchParametersKt.DEFAULT_SEARCH_UNIT;
		        searchCriteria.setSearchByParams(1, null, currentLat, currentLon, null);
	        }
	
	        if (searchCriteria.numberOfAdultsPerRoom[0] == 0) {
		        searchCriteria.numberOfAdultsPerRoom[0] = 1;	// default to 1 adult
        }
	
	        // Corrected criteria are saved so other screens and later launches see the same
	        // values.
	        searchCriteria.saveSearchCriteriaIntoDefaults(getActivity());
        } catch (Exception ex) {
	        crashErrorHandling(ex, "Map didValidateSearchParameters ", 1);
        }
    }

    private void setupFonts() {

        try {
            showInListButton.setTypeface(glob.getFontRegular());
            mLandmarkButton.setTypeface(glob.getFontRegular());
            mMaxPriceAmount.setTypeface(glob.getFontMedium());
            mMaxPriceTitle.setTypeface(glob.getFontRegular());
        }
	    catch (Exception ex) {
		    crashErrorHandling(ex, this.getClass().getSimpleName() + " " + getMethodName(ex), 1);
        }
    }

    // input: HotelSearchResults.getInstance().getFilterPriceHigh();
	private void setupMaxPriceView()
	{
        try {

			int price_high = HotelSearchResults.getInstance().getFilterPriceHigh();
			if (price_high < 50)
			    price_high = 50;

			if (price_high > 200)
				price_high = 200;

			String max = "" + (price_high == 200 ? "" : price_high);

			mMaxPriceAmount.setText(max);
            mMaxPriceSlider.incrementProgressBy(10);
			mMaxPriceSlider.setProgress(price_high);
		}
		catch (Exception ex) {
			crashErrorHandling(ex, this.getClass().getSimpleName() + " " + getMethodName(ex), 1);
		}
    }

    /**
     * Zooms to 15 on the hotel, then after 3 seconds searches the cluster markers for it again,
     * opening its info window if found or adding a green center pin with the hotel's JSON if not.
     * Skipped while hidden, during a list update, or for a hotel at latitude 0.
     */
    private void showInfoWindowAfterZoom(final HotelData hotelData) {

        try {
            if (hotelData == null || !isVisible() || HotelSearchResults.getInstance().isBeingUpdated())
                return;

            LatLng latLng = hotelData.getLatLng();
            if (latLng == null || latLng.latitude == 0)
                return;

            LatLng currentMapCoord = mGoogleMap.getCameraPosition().target;
            changeZoom(hotelData.getLatLng(), 15);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Marker matchingMarker = getMarkerForHotel(hotelData);
                    if (matchingMarker != null) {
                        matchingMarker.showInfoWindow();
                    }
                    else {
                        addCenterMapMarkerForHotel(hotelData);
                    }
                }
            }, 3000 );
        } catch (Exception ex) {
            crashErrorHandling(ex, this.getClass().getSimpleName() + " " + getMethodName(ex), 1);
        }
    }

    /**
     * Forces the marker visible again 5 seconds after the call; skipped while hidden or while the
     * list is being updated.
     */
    private void keepMarkerVisibleAfterCluster(final Marker matchingMarker) {

        try {
            if (matchingMarker == null || !isVisible() || HotelSearchResults.getInstance().isBeingUpdated())
                return;

            final float zoomWhenClusterAffected = mGoogleMap.getCameraPosition().zoom;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        matchingMarker.setVisible(true);
                    }
                }, 5000);

        } catch (Exception ex) {
            crashErrorHandling(ex, this.getClass().getSimpleName() + " " + getMethodName(ex), 1);
        }
    }

    // returns true when the hotel list is being updated and the call should be retried
    private boolean showHighlightedHotelInfo() {
        boolean retVal = false;

        try {

            // The highlighted index doubles as the busy marker; any index other than that and 9999
            // is looked up on the map.
            int highlightedHotelIndex = HotelSearchResults.getInstance().getHighlightedHotelIndex();
            if (highlightedHotelIndex == HotelSearchResults.IsBeingUpdated)
                retVal = true;
            else if (highlightedHotelIndex != 9999) {
                HotelData highlightedHotel = HotelSearchResults.getInstance().getHighlightedHotel();
                Marker matchingMarker = getMarkerForHotel(highlightedHotel);

                // A marker that is already present gets its info window at once, the camera
                // recenters and the marker is forced visible later; otherwise the zoom-then-search
                // path is used.
                if (matchingMarker != null) {
                    matchingMarker.showInfoWindow();
                    centerMap();
                    keepMarkerVisibleAfterCluster(matchingMarker);
                }
                else {
                    if (highlightedHotel != null)
                        showInfoWindowAfterZoom(highlightedHotel);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map showHighlightedHotelInfo", 1);
        }

        return retVal;
    }

    private void showHighlightedHotel() {

        try {

	        if (mGoogleMap == null)
		        return;

            enableMyLocationIfPermitted();
            // The first attempt returns true while the list is being updated; one retry is posted
            // after 500 ms and its result is not checked.
            if (showHighlightedHotelInfo()) {
                // hotel list is being updated.. retry after half a second
                System.out.println("Map showHighlightedHotelInfo RETRY");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        showHighlightedHotelInfo();
                    }
                }, 500 );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map showHighlightedHotel", 1);
        }
    }

    /**
     * Searches the cluster manager's individual hotel markers (not cluster icons) for the given
     * hotel. The title is compared first, case-insensitively, so only markers with the same name
     * have their JSON parsed; a match then needs equal tnid or equal hpid, ignoring case. Returns
     * null when no cluster manager exists or nothing matches.
     */
    private Marker getMarkerForHotel(HotelData hotelData) {
        Marker matchingMarker = null;
        try {

            if (mClusterManager == null || mClusterManager.getMarkerCollection() == null || hotelData == null)
                return null;

            Collection<Marker> markers = mClusterManager.getMarkerCollection().getMarkers();
            if (markers == null)
                return null;

            Gson gson = new Gson();

            for (Marker mark : markers) {

                // compare markerTitle first to avoid json deserialization hit
                String markerTitle = mark.getTitle();
                if (markerTitle.equalsIgnoreCase(hotelData.getHotelName())) {

                    System.out.println("getMarkerForHotel found title=" + markerTitle);
                    String markerJson = mark.getSnippet();
                    if (markerJson == null) {
                        System.out.println("getMarkerForHotel no json for title=" + markerTitle);
                        continue;
                    }

                    HotelData markerHotel = gson.fromJson(markerJson, HotelData.class);
                    boolean tnidMatch = (hotelData.getTnid() != null &&
                                        markerHotel.getTnid() != null &&
                            hotelData.getTnid().equalsIgnoreCase(markerHotel.getTnid()));

                    boolean hpidMatch = (hotelData.getHpid() != null &&
                                        markerHotel.getHpid() != null &&
                            hotelData.getHpid().equalsIgnoreCase(markerHotel.getHpid()));

                    // Two hotels with the same name but different ids are logged and the scan
                    // continues with the next marker.
                    if (tnidMatch || hpidMatch) {
                        matchingMarker = mark;
                        break;
                    }

                    // unexpected
                    System.out.println("ERR getMarkerForHotel unexpected compare failure");
                    System.out.println("hotelData: " + hotelData.getHotelName() + " tnid=" + hotelData.getTnid() + " hpid=" + hotelData.getHpid() + " hcode=" + hotelData.getHotelCode());
                    System.out.println("--------");
                    System.out.println("hd: " + markerHotel.getHotelName() + " tnid=" + markerHotel.getTnid() + " hpid=" + markerHotel.getHpid() + " hcode=" + markerHotel.getHotelCode());
                    System.out.println("--------");
                }
            }

            if (matchingMarker == null) {
                System.out.println("getMarkerForHotel returning null for " + hotelData.getHotelName());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return matchingMarker;
    }

    /**
     * Returns true, asking for a retry, only while the list is being updated. Otherwise the
     * hotel's own marker opens its info window, or the zoom-and-search path is taken, and the map
     * is recentered in both cases. A hotel without coordinates does nothing and returns false.
     */
    private boolean showChosenHotelInfo(HotelData hotelData) {

        boolean retVal = false;
        try {
            if (hotelData != null && hotelData.getLatLng() != null) {

                int selectedHotelIndex = HotelSearchResults.getInstance().getSelectedHotelIndex();
                if (selectedHotelIndex == HotelSearchResults.IsBeingUpdated) {
                    retVal = true;
                }
                else {

                    Marker matchingMarker = getMarkerForHotel(hotelData);

                    if (matchingMarker != null) {
                        matchingMarker.showInfoWindow();
                    }
                    else {
                        showInfoWindowAfterZoom(hotelData);
                    }

                    centerMap();
                    System.out.println("stop here");
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return retVal;
    }

    private void showChosenHotel(final HotelData hotelData) {

        try {

	        if  (mGoogleMap == null)
		        return;

            enableMyLocationIfPermitted();
            // One retry after 500 ms when the list is busy; the retry's result is not checked.
            if (showChosenHotelInfo(hotelData)) {
                // hotel list is being updated.. retry after half a second
                System.out.println("Map showChosenHotel RETRY");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        showChosenHotelInfo(hotelData);
                    }
                }, 500 );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map showChosenHotel", 1);
        }
    }

    /**
     * Adds a default marker titled with the group hotel's name and recenters; centerMap then picks
     * GroupHotel, which adds the green center pin and zooms to 14.
     */
    private void showGroupHotel(HotelProfile hotelProfile) {

        try {
	        if (mGoogleMap == null || hotelProfile == null)
                return;

            enableMyLocationIfPermitted();

            LatLng latlng = hotelProfile.getLatLng();
	        if (latlng != null) {
		        MarkerOptions options = new MarkerOptions()
				        .position(latlng)
				        .title(hotelProfile.getHotelName());

		        mGoogleMap.addMarker(options);
            }
            else {
                System.out.println("showGroupHotel missing coordinates!");
            }
            centerMap();
        } catch (SecurityException s) {
            s.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
	        crashErrorHandling(ex, "Map showChosenHotel", 1);

		}
    }

    // list button only on phones when no hotel is selected
    private boolean shouldShowListButton() {
        boolean retVal = false;
        try {

            if (!glob.isTablet(getActivity()) && SelectedHotelHandler.getInstance().getSelectedHotel() == null) {
                retVal = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    private void showHideLandmarkButton() {
        try {
            // show "Landmark" button if landmarks are loaded for the search city, or landmark sort is used and a hotel is in that city
            String cityCrit = SearchCriteria.getInstance().getCityForCityCenterOrLandmarks();
            // On phones a selected hotel always hides the button; otherwise it needs a search city
            // plus either landmarks loaded for that city or landmark sort with a hotel in that
            // city.
            if (!glob.isTablet(getActivity()) && SelectedHotelHandler.getInstance().getSelectedHotel() != null) {
                mLandmarkButton.setVisibility(View.GONE);

            }
            else {
                if (cityCrit != null) {
                    String cityForCurrentLandmarksResponse = HotelSearchResults.getInstance().getCityForCurrentLandmarksResponse();
                    if ((cityForCurrentLandmarksResponse != null && cityForCurrentLandmarksResponse.equalsIgnoreCase(cityCrit)) ||
                            (HotelSearchResults.getInstance().getSortParameter() == HotelData.SortParameter.distanceLandmark &&
                                            HotelSearchResults.getInstance().isCityInBestHotelList(cityCrit))) {
                        mLandmarkButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        mLandmarkButton.setVisibility(View.GONE);
                    }

                } else {
                    mLandmarkButton.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the list button is kept hidden; show list is reached from the menu action
    private void showHideListButton() {
        try {
            if (showInListButton == null)
                return;

            showInListButton.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The max-price slider is shown only on phones with at least 20000 results.
     */
    private void showHideMaxPriceView() {
        int numResults = HotelSearchResults.getInstance().getBestHotelListSize();
        if (numResults >= 20000 && !isTablet())
            mMaxPriceView.setVisibility(View.VISIBLE);
        else
            mMaxPriceView.setVisibility(View.GONE);
    }

    /**
     * Returning false means the cluster manager does not consume the tap.
     */
    @Override
    public boolean onClusterItemClick(HotelData hotelData) {
        System.out.println("onClusterItemClick");
        return false;
    }

    /**
     * Renders each hotel item as a price-bubble icon, with the hotel name as title and the whole
     * HotelData as Gson JSON in the snippet. getMarkerForHotel, getInfoContents, onMarkerClick and
     * handleInfoWindowClick all rely on that snippet.
     */
    public class MarkerClusterRenderer extends DefaultClusterRenderer<HotelData> {

        /**
         * One Gson instance per renderer is reused for every item it renders.
         */
        Gson gson = new Gson();

        public MarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<HotelData> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(HotelData hotelData, MarkerOptions markerOptions) {

            // When no price icon can be built (no cost or no coordinates) the icon is null and the
            // map draws its default marker.
            markerOptions.icon(createMapMarkerIcon(hotelData));
            markerOptions.title(hotelData.getHotelName());
            String json = gson.toJson(hotelData);
            markerOptions.snippet(json);
        }

        private BitmapDescriptor createMapMarkerIcon(HotelData hotelData) {

            try {

                if (hotelData == null || hotelData.getLatLng() == null || hotelData.getLatLng().latitude == 0 || hotelData.getCost() == null || hotelData.getCost().isEmpty())
                    return null;

                // The layout is inflated through the fragment's inflater, so the fragment must be
                // attached while items render.
                LinearLayout markerLayout = (LinearLayout) MapFragment.this.getLayoutInflater().inflate(R.layout.mapmarker, null);
                markerLayout.setDrawingCacheEnabled(true);
                markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
                markerLayout.buildDrawingCache(true);

                TextView markerTextview = (TextView) markerLayout.findViewById(R.id.mapAvgCost);
                markerTextview.setText(hotelData.getCost());

                Bitmap b = Bitmap.createBitmap(markerLayout.getDrawingCache());
                markerLayout.setDrawingCacheEnabled(false);

                return BitmapDescriptorFactory.fromBitmap(b);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Created lazily in addHotelListMapMarkers for the current map, emptied by clearMapMarkers and
     * set to null in RemoveGoogleMapFragment, since it stays bound to the map it was made with.
     */
    ClusterManager<HotelData> mClusterManager = null;

    /**
     * Puts the whole best-hotel list into the cluster manager and clusters it. The renderer is
     * replaced on every call, and the cluster manager is set as the camera-idle listener so
     * clusters are recomputed whenever the camera stops. Only a SecurityException is caught here;
     * other exceptions reach showHotelList.
     */
    private void addHotelListMapMarkers() {
        try {

            List<HotelData> bestHotelList = HotelSearchResults.getInstance().getBestHotelList();
            if (bestHotelList == null || getActivity() == null || mGoogleMap == null)
                return;

            if (mClusterManager == null)
                mClusterManager = new ClusterManager<HotelData>(getActivity(), mGoogleMap);

            mClusterManager.setRenderer(new MarkerClusterRenderer(getActivity(), mGoogleMap, mClusterManager));
            mGoogleMap.setOnCameraIdleListener(mClusterManager);
            mClusterManager.setOnClusterItemClickListener(this);

            // A copy of the list is handed over, so later changes to the singleton's list do not
            // alter the items already given to the cluster manager.
            List<HotelData> bestHotelCopy = new ArrayList<>(bestHotelList);
            mClusterManager.addItems(bestHotelCopy);
            mClusterManager.cluster();

            System.out.println("added " + bestHotelCopy.size() + " clusterItems<HotelData>");
        }
        catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    private void showHotelList() {

        try {
            addHotelListMapMarkers();
	        // Storing the list's timestamp makes later updateUI calls for the same list only
	        // recenter instead of rebuilding every marker.
	        mLastUpdatedMarkerMapTimeStamp = HotelSearchResults.getInstance().getLastUpdatedBestHotelsTimestamp();
                 try {
                     MapCenterType type = determineMapCenterType();
                     if (type == MapCenterType.Landmark)
                         System.out.println("TESTING Landmark Center");
	                 centerMap();
                 }
                 catch (Exception ex) {
	                 ex.printStackTrace();
                 }
        }
        catch (Exception ex) {
            ex.printStackTrace();
	        crashErrorHandling(ex, "Map showHotelList " + (mGoogleMap == null ? "mGoogleMap " + "does not exist" : "mGoogleMap " + "exists"), 1);
        }

    }

    // fallback centering when no other center type applies
    private void showLocation() {
        try {
            if (mGoogleMap == null)
                return;

            enableMyLocationIfPermitted();

            LatLng userLatLng = FusedLocationSingleton.getInstance().getCurrentLatLng();
            HotelData selectedHotel	= SelectedHotelHandler.getInstance().getSelectedHotel();
            CityCenterResponse centerResponse = HotelSearchResults.getInstance().getCityCenterResponse();
            HotelData firstHotel = null;

            int totalSearchResults = HotelSearchResults.getInstance().getBestHotelListSize();
            if (totalSearchResults > 0)
	            firstHotel = HotelSearchResults.getInstance().getBestHotelList().get(0);

            if (glob.nearMePending)
                userLatLng = new LatLng(SearchCriteria.getInstance().getSearchLatitude(), SearchCriteria.getInstance().getSearchLongitude());
            else if (selectedHotel != null && selectedHotel.getLatitude() != null) {
                // Coordinates are parsed from strings; a missing longitude or bad text throws and
                // is reported by the catch without moving the camera.
                float  dlatitude = Float.valueOf(selectedHotel.getLatitude()),
                        dlongitude = Float.valueOf(selectedHotel.getLongitude());
                userLatLng = new LatLng(dlatitude, dlongitude);
            }
            else if (centerResponse != null && HotelSearchResults.getInstance().getCityCenter() != null && HotelSearchResults.getInstance().getCityCenter().latitude != 0) {

	            userLatLng = HotelSearchResults.getInstance().getCityCenter();
            }
            else if (firstHotel != null && firstHotel.getLatitude() != null) {
	            float  dlatitude = Float.valueOf(firstHotel.getLatitude()),
		            dlongitude = Float.valueOf(firstHotel.getLongitude());
	            userLatLng = new LatLng(dlatitude, dlongitude);
            }
            else if (userLatLng == null || userLatLng.latitude == 0)
                userLatLng = getLocationForCountry(glob.getLocaleForLanguage());

            changeZoom(userLatLng, 12);

		} catch (SecurityException s) {
		    s.printStackTrace();
		} catch (Exception ex) {
            ex.printStackTrace();
            crashErrorHandling(ex, "Map showUsersLocation mapExists=" + (mGoogleMap != null ? true : false) + " ** ", 1);
		}
    }

    /**
     * Shown once per fragment instance, 3 seconds later, and only when no hotel is selected and no
     * deep-link hotel is pending; it is skipped if the fragment is hidden or detached by then.
     */
    private void showPressHoldHint() {
	    if (SelectedHotelHandler.getInstance().getSelectedHotel() == null && CheckRatesResults.getInstance().getDeepLinkHpid() == null && !mDidShowPressHoldHint) {

	        mDidShowPressHoldHint = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isVisible() || getActivity() == null)
                        return;

                    String desc = getString("PressHold2Seconds");
		            displayToast(desc, Toast.LENGTH_LONG, 0);
                }
            }, 3000 );
        }
    }

    /**
     * Once no hotel requests remain the spinner is hidden; if that search produced no hotels the
     * delayed "no results" check is started, and the search flag is cleared so it runs only once
     * per search.
     */
    private void updateProgress() {
	    if (getActivity()  == null || !isAdded() || mProgressBar == null) {
		    System.out.println("unexpected State Map updateProgress");
		    return;
	    }

	    if (mHotelSearchRequestsInProgress == 0) {
		    mProgressBar.setVisibility(View.GONE);

		    if (mIsSearchInProgress && HotelSearchResults.getInstance().getBestHotelListSize() == 0) {
			    displayNoResultsDelayed();
		    }
		    mIsSearchInProgress = false;
	    }
    }

    @Override
    public void updateUI() {

        try {

            if (!isValidState()) {
                System.out.println("Map updateUI invalidState");
                return;
            }

            int numHotels = HotelSearchResults.getInstance().getNumHotelSearchResults();
            System.out.println("Map updateUI numHotels=" + numHotels);

            final boolean isTablet = glob.isTablet(getActivity());
            final HotelData selectedHotel = SelectedHotelHandler.getInstance().getSelectedHotel();
            final int hotelIndex = HotelSearchResults.getInstance().getHighlightedHotelIndex();
            final HotelProfile hotelProfile     = CheckRatesResults.getInstance().getHotelProfile();

            if (glob.accountServices && hotelProfile != null) {
                if (!isTablet)
                    mCallbacks.setTitle(hotelProfile.getHotelName());

                showGroupHotel(hotelProfile);
            }
            else if (CheckRatesResults.getInstance().getDeepLinkHpid() != null && selectedHotel == null) {
                System.out.println("Map UpdateUI deeplink no hotel");
            }
            else if (isTablet && glob.nearMePending) {
                getUserLocation();
            }
            else if (selectedHotel != null && selectedHotel.getLatitude() != null && mHotelSearchRequestsInProgress == 0) {
                if (!isTablet)
                    mCallbacks.setTitle(selectedHotel.getHotelName());

                showChosenHotel(selectedHotel);
            }
            else if (hotelIndex != -1 && mHotelSearchRequestsInProgress == 0) {
                showHighlightedHotel();
            }
            else if (numHotels > 0) {

                long lastUpdatedMapMarkersTimeStamp = HotelSearchResults.getInstance().getLastUpdatedBestHotelsTimestamp();
                // The list's markers are rebuilt only when its timestamp changed; otherwise the
                // camera only refocuses.
                if (mLastUpdatedMarkerMapTimeStamp != lastUpdatedMapMarkersTimeStamp) {

	                if (!isTablet) {
		                String title = SearchCriteria.getInstance().getSearchDestination();
		                if (title == null)
			                title = "";

		                mCallbacks.setTitle(title + " " + getString("Hotels") + "(" + numHotels + ")");
	                }

                    if (mIsUpdatingMapMarkers) {
                        mShouldAbortMarkerMaking = true;
                    }
                    clearMapMarkers();
                    showHotelList();
                }
                else {
                    System.out.println("map updateUI already showing this hotel list - refocus");
                    centerMap();
                }
            }
            else if (mIsSearchInProgress) {
                centerMap();
            }
            else {
                // With no results and no running search the map is emptied; a pending "near me"
                // request asks for the location, then the camera centers by the usual rules.
                clearMapMarkers();
                if (glob.nearMePending)
                    getUserLocation();

                centerMap();
            }

            showHideListButton();
            updateProgress();
            showPressHoldHint();
            showHideLandmarkButton();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
