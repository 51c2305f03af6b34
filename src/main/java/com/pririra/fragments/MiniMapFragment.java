/*
 * Shows a small Google map centred at zoom 12 on one place: the group hotel from the rate-check
 * results, the selected hotel, or else the user's or search location. onResume creates the
 * SupportMapFragment and puts it into R.id.mapview through the activity's fragment manager.
 * onDestroyView and onSaveInstanceState remove it again. Getting the map takes two steps:
 * initMapFragment posts a 500 ms delayed runnable and sets isRunning, which holds back getMapAsync
 * until that runnable calls initGoogleMap. onMapReady then stores the map and calls updateUI,
 * which clears the map and redraws it, and onPause cancels a pending runnable and clears the flag.
 */
package com.pririra.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pririra.activity.Common;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.data.HotelData;
import com.pririra.data.HotelProfile;
import com.pririra.data.SearchCriteria;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.FusedLocationSingleton;
import com.pririra.singletons.HotelSearchResults;
import com.pririra.singletons.SelectedHotelHandler;

public class MiniMapFragment extends BaseFragment implements OnMapReadyCallback
{
     /**
      * Hosted in the activity's fragment manager rather than a child manager; null means onResume
      * or initGoogleMap must build a new one.
      */
     private SupportMapFragment miniMapFragment;
     /**
      * Set only by onMapReady and cleared by RemoveGoogleMapFragment; drawing methods return early
      * while it is null, or fail inside their catch.
      */
     private GoogleMap miniGoogleMap = null;

 /**
  * Built on the first initMapFragment call and reused, so onPause can cancel that same instance
  * with removeCallbacks.
  */
 private Runnable mInitMapRunnable;
 private Handler mInitMapHandler;
 /**
  * True from posting the delayed init until it runs or onPause cancels it; while true,
  * initMapFragment returns at once and initGoogleMap skips getMapAsync.
  */
 private boolean isRunning = false;


    @Override
    public void onCreate(Bundle savedInstanceState){
        try {

            super.onCreate(savedInstanceState);

            // Nested inside another fragment, the map reports the MiniMapRoomResults name,
            // otherwise MiniMap.
            if (getParentFragment() != null){
                mFragmentName = FragmentID.MiniMapRoomResults.name();
            }else{
                mFragmentName = FragmentID.MiniMap.name();
            }

            setHasOptionsMenu(true);

            if (isTablet()){
                setRetainInstance(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e,"MapFragment onCreate", 0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            // If inflation throws, the exception is only printed and mView is returned as it was;
            // hideButtonAndProgress then fails inside onResume's catch.
            mView = inflater.inflate(R.layout.hpmap, container, false);

        }catch (Exception e){
            e.printStackTrace();}

        return mView;

    }



    @Override
    public void onDestroyView() {
        try {
            // The map fragment belongs to the activity's manager, so it is not removed along with
            // this view and has to be removed explicitly before super.
            RemoveGoogleMapFragment();
            super.onDestroyView();

        } catch (IllegalStateException e) {

            e.printStackTrace();
        }
    }

    public void RemoveGoogleMapFragment() {


        try {
            if (miniMapFragment != null) {
                if (getActivity() != null) {
                    // commitAllowingStateLoss lets the removal run from onSaveInstanceState
                    // without the state-loss check a plain commit applies.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(miniMapFragment).commitAllowingStateLoss();
                }

                // Both fields are cleared even with no activity, so the next onResume builds a
                // fresh fragment and waits for a new onMapReady.
                miniMapFragment = null;
                miniGoogleMap = null;
            }
        } catch (IllegalStateException e) {

            e.printStackTrace();
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // A removed runnable never runs to clear the flag, so it is reset here; otherwise
        // isRunning would stay true and block every later initMapFragment.
        if ( mInitMapRunnable != null && mInitMapHandler != null ){
            mInitMapHandler.removeCallbacks(mInitMapRunnable);
            isRunning = false;
        }


    }



    @Override
    public void onResume(){
        try {
            super.onResume();

            // glob must be set before updateUI runs, because updateUI reads glob.accountServices.
            glob = Common.getInstance();

            hideButtonAndProgress();

            if (glob.accountServices) {
                if (!isTablet()) {
                    mCallbacks.setTitle(getString("Map"));
                }
            }

            // Phones always get a new map fragment on resume; tablets reuse one that is still
            // present.
            if (miniMapFragment == null || !glob.isTablet(getActivity())) {
                initMapFragment();
            }
            // Right after initMapFragment this call finds isRunning true and does nothing, and the
            // delayed runnable repeats it; when no new fragment was made, it requests the map at
            // once.
            initGoogleMap();


        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e,"MiniMap onResume",0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map fragment is dropped before saving; the field is then null, so a later onResume
        // builds a new one.
        RemoveGoogleMapFragment();


        // Puts a fixed entry into the bundle before super saves it, so the saved state is never
        // empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(outState);
    }


    @Override
    public void updateUI(){

        try {
            // Called both from the delayed runnable and from onMapReady; until the map arrives,
            // the call returns here.
            if (miniGoogleMap == null){
                return;
            }

               // Clearing first keeps repeated calls from stacking markers; one target is then
               // chosen in priority order: group hotel profile, then selected hotel, then the
               // user's location.
               miniGoogleMap.clear();

                if ( glob.accountServices == true && CheckRatesResults.getInstance().getHotelProfile() != null){
                    showGroupHotel();
                }
                else if (SelectedHotelHandler.getInstance().getSelectedHotel() != null){
                /// showing a selected hotel, show its lat, lon
                showSelectedHotel();
                }else{
                    showUsersLocation();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }



    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        try {

            // A null map is only logged, and any earlier miniGoogleMap is left in place.
            if (map == null){
                System.out.println("onMapReady map is null");
                return;
            }

            miniGoogleMap = map;
            // The my-location layer is enabled only with fine location permission, since
            // setMyLocationEnabled throws SecurityException without it.
            if (isLocationPermissionGranted()) {

                miniGoogleMap.setMyLocationEnabled(true);
            }
            updateUI();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides controls of the shared hpmap layout that the mini map does not use; it throws if mView
     * is null, and onResume's catch reports that.
     */
    private void hideButtonAndProgress(){
            ((Button) mView.findViewById(R.id.ShowInListButton)).setVisibility(View.GONE);
            ((ProgressBar) mView.findViewById(R.id.ProgressBarTop)).setVisibility(View.GONE);
            ((LinearLayout) mView.findViewById(R.id.MaxPriceView)).setVisibility(View.GONE);
    }


    private void initMapFragment() {

        try {

            // Stops a second replace while a delayed init is pending, for example when
            // initGoogleMap calls back here during onResume.
            if (isRunning){
                return;
            }

            if (getActivity() == null){
                return;
            }

            // Without Play services nothing is created and the flag stays false, so each onResume
            // tries again.
            if (checkPlayServices()) {

                FragmentManager manger = getActivity().getSupportFragmentManager();

                SupportMapFragment fragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.mapview);

                miniMapFragment = SupportMapFragment.newInstance();

                miniMapFragment.setRetainInstance(true);

                // replace swaps out any fragment already in R.id.mapview; commit is asynchronous,
                // so getMapAsync is left to the delayed runnable.
                manger.beginTransaction().replace(R.id.mapview, miniMapFragment).commit();

                if (mInitMapHandler == null) {
                    mInitMapHandler = new Handler();
                }

                if (mInitMapRunnable == null){
                    mInitMapRunnable =new Runnable() {
                            @Override
                            public void run() {

                                // Clearing the flag first lets initGoogleMap reach getMapAsync;
                                // updateUI here returns early unless a map is already held.
                                isRunning = false;

                                initGoogleMap();
                                updateUI();

                            }
                          };
                }

                // Trace: onResume at t=0 posts this and sets isRunning, and its initGoogleMap call
                // skips; at about 500 ms the runnable requests the map, and onMapReady draws.
                mInitMapHandler.postDelayed(mInitMapRunnable, 500);

                isRunning = true;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    private void initGoogleMap() {
        try {
            // With no fragment yet, the init path starts and getMapAsync waits for its runnable.
            if (miniMapFragment == null) {
                initMapFragment();
                return;
            }



            if (miniGoogleMap != null && isLocationPermissionGranted()) {
                System.out.println("MiniMap testing not calling getMap.. call getMapAsync here instead");
            }
            // The map is requested only when no delayed init is pending; the result arrives in
            // onMapReady.
            if (  !isRunning ) {
                miniMapFragment.getMapAsync(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void showUsersLocation()
    {

        try {
            if (miniGoogleMap == null){
                return;
            }

            if (isLocationPermissionGranted()) {
                miniGoogleMap.setMyLocationEnabled(true);
            }

            LatLng latLng = FusedLocationSingleton.getInstance().getCurrentLatLng();
            // A coordinate of exactly 0 on either axis counts as missing: for a fix of (0.0, 12.5)
            // the search criteria position is used instead.
            if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
                latLng = new LatLng(SearchCriteria.getInstance().getSearchLatitude(), SearchCriteria.getInstance().getSearchLongitude());
            }

            // If the fallback also has a zero coordinate, the camera stays where it is.
            if (latLng.latitude == 0 || latLng.longitude == 0) {

            } else {
                CameraPosition cameraPosition = new CameraPosition.Builder()

                        .target(latLng)                           // Sets the center of the map to location user
                        .zoom(12)                                 // Sets the zoom
                        .bearing(0)                               // Sets the orientation of the camera to north
                        .tilt(0)                                  // Sets the tilt of the camera to 0 degrees
                        .build();                                 // Creates a CameraPosition from the builder

                miniGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }catch (SecurityException e) {
            e.printStackTrace();

        }catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "MiniMap showUsersLocation mapExists=" + (miniGoogleMap != null) + " ** ",1);
        }
    }

    private void showHotelMarker(float lat, float lng, String price, String hotelName) {

        // A zero latitude or longitude means no position, so there is no marker and no camera
        // move.
        if (lat == 0 || lng == 0) {
            return;
        }
        try {
            LatLng point = new LatLng(lat, lng);
            // The marker's title is the hotel name and its snippet the price text, which may be
            // empty.
            MarkerOptions options = new MarkerOptions().position(point).title(hotelName).snippet(price);

            // Relies on the caller having a map; a null map throws here and the outer catch
            // absorbs it.
            miniGoogleMap.addMarker(options);

            CameraPosition cameraPosition = new CameraPosition.Builder()

                    .target(point)                           // Sets the center of the map to the hotel
                    .zoom(12)                                 // Sets the zoom
                    .bearing(0)                               // Sets the orientation of the camera to north
                    .tilt(0)                                  // Sets the tilt of the camera to 0 degrees
                    .build();                                 // Creates a CameraPosition from the builder

            miniGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // With permission the my-location layer is enabled; a SecurityException shows a GPS
            // toast and is reported.
            if (isLocationPermissionGranted()) {
                try {
                    miniGoogleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    displayToast(getString("PleaseEnableGPS"));
                    crashErrorHandling(e, "MiniMap showHotelMarker ",1);
                } catch (Exception e) {
                    e.printStackTrace();
                    crashErrorHandling(e, "MiniMap showHotelMarker",1);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    // Returns true when the map should be retried later
    private boolean showSelectedHotelInfo(){
        try {
            boolean success = true;

            // Only the IsBeingUpdated marker returns true, which asks for a retry; the 9999 index,
            // a missing hotel or latitude, and a drawn marker all return false.
            int mapIndex = HotelSearchResults.getInstance().getSelectedHotelIndex();
            if (mapIndex == HotelSearchResults.IsBeingUpdated) {
                success = true;
            }else if (mapIndex == 9999) {
                success = false;
            }else if (SelectedHotelHandler.getInstance().getSelectedHotel() == null ||
                    SelectedHotelHandler.getInstance().getSelectedHotel().getLatitude() == null ||
                    SelectedHotelHandler.getInstance().getSelectedHotel().getLatitude().isEmpty()) {
                System.out.println("minimap showSelectedHotelInfo null hotelData");
                success = false;
            } else {
                HotelData hotelData = SelectedHotelHandler.getInstance().getSelectedHotel();
                // A null cost becomes an empty snippet rather than a failure.
                String costInfo = "";
                if (hotelData.getCost() != null) {
                    costInfo = hotelData.getCost();
                }

                        // Coordinates are parsed from strings; a non-numeric value or a null
                        // longitude throws and is reported in the catch, and false is returned so
                        // no retry follows.
                        showHotelMarker(Float.parseFloat(hotelData.getLatitude()), Float.parseFloat(hotelData.getLongitude()), costInfo, hotelData.getHotelName());


                // Once the marker is drawn, no retry is needed.
                success = false;
            }

            return success;

        }catch (Exception e){
            e.printStackTrace();
            crashErrorHandling(e,"MaMiniMap showSelectedHotelInfo", 1);
        }

        return false;
    }


    private void showSelectedHotel(){
        try {

            // A true result means the search results were being updated.
            boolean mapNotUpdated = showSelectedHotelInfo();

            if ( mapNotUpdated ){
                System.out.println("MiniMap showChosenHotel RETRY");
                // There is exactly one retry, after 500 ms; its result is ignored, so results
                // still updating then are not retried again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSelectedHotelInfo();
                    }
                }, 500);
            }
        }catch (Exception e){

            crashErrorHandling(e, "MiniMap showSelectedHotel",1);
        }

    }



    private void showGroupHotel() {


        try {
            if (miniGoogleMap == null){
                return;
            }


            HotelProfile profile = CheckRatesResults.getInstance().getHotelProfile();
            if (profile == null){
                return;
            }

            // The profile's position is narrowed to float to match showHotelMarker; a null
            // position draws nothing.
            LatLng point = profile.getLatLng();

            if (point != null) {

                // No price is known for the group hotel, so the snippet is empty.
                showHotelMarker((float)point.latitude, (float)point.longitude, "", profile.getHotelName());
            }
        }catch (Exception e){

            crashErrorHandling(e, "MiniMap showChosenHotel",1);
        }

    }

    private boolean isLocationPermissionGranted() {

        // A detached fragment counts as not granted.
        if (getActivity() == null){
            return false;
        }

        // Only fine location is checked; coarse permission alone returns false.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }

}
