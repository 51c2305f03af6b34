/*
 * Runs a master-detail hotel search screen. A master container holds a list-type fragment chosen
 * from the launching intent, and on tablets a detail container holds the selected-hotel fragment.
 * Fragments are added with their FragmentID name as the tag. getNewFragment turns such a name into
 * a new instance. switchFragment routes a name by its FragmentModule to the detail pane, the
 * master pane, a dialog on an existing fragment, or another activity. notifyObservers sends
 * shared-state changes to whichever visible fragment carries a matching tag. Back and up
 * navigation clear the selected hotel and hide room results unless Global reports checkout as the
 * origin.
 */
package com.pririra.activity

import android.os.Bundle
import android.view.MenuItem

import androidx.fragment.app.Fragment

import com.pririra.activity.R
import com.pririra.data.ExtraKey
import com.pririra.data.FragmentID
import com.pririra.data.FragmentModule
import com.pririra.data.LocalNotif
import com.pririra.fragments.BaseFragment
import com.pririra.fragments.CheckOutFragment
import com.pririra.fragments.FilterFragment
import com.pririra.fragments.HotelListFragment
import com.pririra.fragments.LandmarkListFragment
import com.pririra.fragments.MapFragment
import com.pririra.fragments.SelectedHotelFragment
import com.pririra.singletons.FusedLocationSingleton
import com.pririra.singletons.Global
import com.pririra.singletons.HotelSearchResults
import com.pririra.singletons.SelectedHotelHandler

class TabletSearchActivity : BaseModuleActivity() {

    override fun onCreate(savedInstanceState: Bundle?){
        try{
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_masterdetail)
            mFragmentModule = FragmentModule.TabletSearch
            // Falls back to the hotel list when the intent carries no fragment name. The name also
            // becomes the root master tag, which notifyObservers compares fragment tags against.
            val name = intent.getStringExtra(ExtraKey.FragmentName.name) ?: FragmentID.HotelList.name
            mRootMasterTag = name
            // Adds the fragment only when the container is empty, so a recreation with saved
            // state, where the fragment manager restores the existing fragment, does not get a
            // second copy on top.
            if(supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null){
                getNewFragment(mRootMasterTag)?.let {
                    // getNewFragment returns null for an unknown name, in which case nothing is
                    // added and the master container stays empty.
                    supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, it, mRootMasterTag).commit()
                }
            }
            // The detail pane is filled only on tablets, and only if it does not already hold a
            // fragment.
            if(isTablet() && supportFragmentManager.findFragmentById(R.id.detailFragmentContainer) == null){
                getNewFragment(FragmentID.SelectedHotel.name)?.let {
                    supportFragmentManager.beginTransaction().add(R.id.detailFragmentContainer, it, FragmentID.SelectedHotel.name).commit()
                }
            }
            with(HotelSearchResults.getInstance()){
                // With no results yet and the hotel list as root, a near-me search is marked
                // pending. In every other case the flag keeps whatever value it already had.
                if ((getBestHotelListSize() == 0) && (mRootMasterTag == FragmentID.HotelList.name)) {
                    glob.nearMePending = true
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} onCreate", 1)
        }
    }

    override fun onResume(){
        try{
            // Registers this activity as root and sets up fused location before the base class
            // resumes.
            Global.setRootActivity(this)
            FusedLocationSingleton.getInstance().initFusedLocation(this)
            super.onResume()
        }catch (e : Exception){
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} onResume", 1)
        }
    }

    /**
     * Returns a new instance on every call. An unknown name is logged and gives null, and an
     * exception is reported and also ends in null.
     */
    override fun getNewFragment(fragmentName: String) : BaseFragment? {
        try {
            return when {
                (fragmentName == FragmentID.HotelList.name) -> HotelListFragment()
                (fragmentName == FragmentID.Landmarks.name) -> LandmarkListFragment()
                (fragmentName == FragmentID.Filter.name) -> FilterFragment()
                (fragmentName == FragmentID.Map.name) -> MapFragment()
                (fragmentName == FragmentID.SelectedHotel.name) -> SelectedHotelFragment()
                (fragmentName == FragmentID.CheckOut.name) -> CheckOutFragment()
                else -> {
                    println(mFragmentModule.name + " getNewFragment $fragmentName not handled")
                    null
                }
            }
        } catch (e:Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} getNewFragment", 1)
        }
        return null
    }

    override fun popFragment(fragmentName: String) {
        // didPopFragment reports whether anything was popped. A failure is only printed, with no
        // other effect.
        if(!didPopFragment(fragmentName)){
            print("TabletSearchActivity popFragment failed $fragmentName")
        }
    }

    /**
     * Only SelectedHotel belongs to the detail pane. switchFragment uses this test to choose
     * between the two panes.
     */
    override fun doesAppearInDetailView(fragmentName: String): Boolean {
        return (fragmentName == FragmentID.SelectedHotel.name)
    }

    override fun switchFragment(fragmentName: String) {
        try {
            // valueOf throws for a name that is not a FragmentID constant, so such names end in
            // crashErrorHandling rather than being routed.
            val module = FragmentID.valueOf(fragmentName).module()
            when (module) {
                FragmentModule.HotelSearch -> {
                    if(doesAppearInDetailView(fragmentName)){
                        // The cases are checked in order. A fragment already visible in detail is
                        // refreshed. One on the back stack has everything above it popped.
                        // Otherwise it replaces the current detail fragment.
                        if(isVisibleDetailFragment(fragmentName)){
                            updateDetailFragment(fragmentName)
                        }else if(isScreenOnBackStack(fragmentName)){
                            popAboveFragment(fragmentName)
                        }else{
                            // The outgoing detail tag, or empty if there is none, is captured
                            // before the replace. After the replace it decides whether that
                            // fragment moves into the master pane.
                            val replacedFragment = getTopDetailFragmentTag() ?: ""
                            replaceDetailFragment(fragmentName)
                            if(isValidMasterDetailCombo(replacedFragment, fragmentName)){
                                moveFromDetailToMaster(replacedFragment)
                            }
                        }
                    }else{
                        switchFragmentMaster(fragmentName)
                    }
                }
                FragmentModule.HotelRooms -> {
                    // Checkout opens as a dialog on the current detail fragment instead of as a
                    // fragment. An empty detail container makes the cast throw, which the catch
                    // reports.
                    if(fragmentName == FragmentID.CheckOut.name){
                        (supportFragmentManager.findFragmentById(R.id.detailFragmentContainer) as BaseFragment).showCheckOutDialog()
                    }else{
                        replaceDetailFragment(fragmentName)
                    }
                }
                FragmentModule.Shared -> {
                    // Shared-module names open a web view dialog on the master fragment. Nothing
                    // happens when the master container is empty.
                    supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.let {
                        (it as BaseFragment).showWebViewDialog()
                    }
                }
                else -> {
                    // Any module not handled above is passed to switchActivity together with the
                    // fragment name.
                    switchActivity(module, fragmentName)
                }
            }
        } catch (e:Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} switchFragment", 1)
        }
    }

    public override fun notifyObservers(whichItemChanged : LocalNotif) {
        try{
            println(mFragmentModule.name + " notifyOb whichItem=" + whichItemChanged)
            val detailFragment = supportFragmentManager.findFragmentById(R.id.detailFragmentContainer)
            // The detail pane counts as shown only when its fragment is tagged SelectedHotel. A
            // missing fragment gives an empty tag, so it counts as not shown.
            val detailFragmentShown = ((detailFragment?.tag ?: "") == FragmentID.SelectedHotel.name)
            val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            val currentFragmentName = currentFragment?.tag ?: ""
            when (whichItemChanged) {
                LocalNotif.HotelsChanged->{
                    if (detailFragmentShown) {
                        (detailFragment as BaseFragment).updateUI()
                    }
                    // A master other than the hotel list is replaced by the list only while a map
                    // coordinate search was in progress. The in-progress flag is cleared after
                    // every hotels change, whichever branch ran.
                    if(currentFragmentName == FragmentID.HotelList.name){
                        (currentFragment as BaseFragment).updateUI()
                    }else if(glob.mMapCoordinateSearchInProgress){
                        popAboveFragment(FragmentID.HotelList.name)
                        replaceMasterFragment(FragmentID.HotelList.name)
                    }
                    glob.mMapCoordinateSearchInProgress = false
                }
                // All four notifications refresh the same two targets: the SelectedHotel detail
                // fragment and the hotel-list master fragment.
                LocalNotif.LandmarksChanged, LocalNotif.HighlightedHotelChanged,
                LocalNotif.SelectedHotelChanged, LocalNotif.RoomRatesInProgress->{
                    if (detailFragmentShown) {
                        (detailFragment as BaseFragment).updateUI()
                    }
                    if(currentFragmentName == FragmentID.HotelList.name){
                        (currentFragment as BaseFragment).updateUI()
                    }
                }
                // Location changes go to the same two targets but through LocationChangeObserved
                // instead of updateUI.
                LocalNotif.LocationChanged->{
                    if (detailFragmentShown) {
                        (detailFragment as BaseFragment).LocationChangeObserved()
                    }
                    if(currentFragmentName == FragmentID.HotelList.name){
                        (currentFragment as BaseFragment).LocationChangeObserved()
                    }
                }
                // A sort notification reaches only the detail fragment. The master list is not
                // told.
                LocalNotif.DidSortHotels->{
                    if (detailFragmentShown) {
                        (detailFragment as BaseFragment).didSortHotels()
                    }
                }
                LocalNotif.ShouldHideSearchBox->{
                    // The HotelList tag is relied on to mean the master fragment is a
                    // HotelListFragment, since the cast would fail for any other type.
                    if(currentFragmentName == FragmentID.HotelList.name){
                        (currentFragment as HotelListFragment).shouldHideSearchBoxObserved()
                    }
                }
                LocalNotif.ShowRoomResults -> {
                    // A deep-link selection refreshes the detail fragment without checking its
                    // tag. Otherwise room results are shown only when SelectedHotel occupies the
                    // detail pane.
                    if (SelectedHotelHandler.getInstance().getSelectedHotelType() == SelectedHotelHandler.SelectedHotelTypeDeepLink){
                        (detailFragment as SelectedHotelFragment).updateUI()
                    }else if(detailFragmentShown){
                        (detailFragment as SelectedHotelFragment).showRoomResults()
                    }
                }
                LocalNotif.HideRoomResults -> {
                    if (detailFragmentShown) {
                        (detailFragment as SelectedHotelFragment).hideRoomResults()
                    }
                }
                else -> {
                    // Unhandled notifications are only logged.
                    println(mFragmentModule.name + " localNotif not handled")
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} notifyObservers", 1)
        }
    }

    override fun updateRoomResultsSegment(fragmentName: String) {
        try {
            // Forwards the segment name only when SelectedHotel is in the detail pane. With any
            // other fragment, or an empty pane, the call does nothing.
            supportFragmentManager.findFragmentById(R.id.detailFragmentContainer)?.let {
                if(it.tag == FragmentID.SelectedHotel.name){
                    (it as SelectedHotelFragment).updateRoomResultsSegment(fragmentName)
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} updateRoomResultsSegment", 1)
        }
    }

    private fun hideRoomResults(){
        try {
            // onCreate adds a detail fragment only on tablets, so this check is skipped on other
            // devices.
            if(isTablet()){
                val detailFragment = supportFragmentManager.findFragmentById(R.id.detailFragmentContainer)
                val detailFragmentName = detailFragment?.tag ?: ""
                if(detailFragmentName == FragmentID.SelectedHotel.name){
                    (detailFragment as BaseFragment).hideRoomResults()
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} hideRoomResults", 1)
        }
    }

    override fun onBackPressed() {
        try {
            // Leaving from checkout keeps the selected hotel and its room results. Any other
            // origin hides room results and resets the selection before navigating back.
            if(Global.getFromFragmentName() != FragmentID.CheckOut.name){
                hideRoomResults()
                SelectedHotelHandler.getInstance().resetSelectedHotels()
            }
        }catch (e : Exception){
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} onBackPressed", 1)
        }
        // super is called outside the try, so back navigation still happens even if hiding or
        // resetting threw.
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            if(Global.getFromFragmentName() != FragmentID.CheckOut.name){
                hideRoomResults()
                SelectedHotelHandler.getInstance().resetSelectedHotels()
            }
        }catch (e : Exception){
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} onOptionsItemSelected", 1)
        }
        // The super result is returned even when the reset above threw, so menu handling continues
        // normally.
        return super.onOptionsItemSelected(item)
    }
}
