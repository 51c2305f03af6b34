/*
 * Runs the tablet home screen, which has a master fragment container and a detail fragment
 * container. onCreate seeds the detail container with a SelectedHotel fragment. getNewFragment
 * builds fragments by name once the base class declines the name. switchFragment routes each named
 * screen by its module to the detail area, the master area, a dialog or another activity, and
 * notifyObservers passes local notifications to whichever of the two current fragments can use
 * them, checking their tags before casting. Back presses and menu selections clear room results
 * and the selected hotels first unless the last fragment was CheckOut, and most methods catch
 * exceptions and hand them to crashErrorHandling.
 */
package com.pririra.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem

import com.pririra.activity.R
import com.pririra.data.ExtraKey
import com.pririra.data.FragmentID
import com.pririra.data.FragmentModule
import com.pririra.data.LocalNotif
import com.pririra.fragments.BaseFragment
import com.pririra.fragments.CheckOutFragment
import com.pririra.fragments.FilterFragment
import com.pririra.fragments.HomeSearchFragment
import com.pririra.fragments.LandmarkListFragment
import com.pririra.fragments.MapFragment
import com.pririra.fragments.SelectedHotelFragment
import com.pririra.singletons.FusedLocationSingleton
import com.pririra.singletons.Global
import com.pririra.singletons.SelectedHotelHandler

/**
 * Extends HomeActivity and overrides its routing hooks so the two-pane layout decides where each
 * named fragment goes; mFragmentModule, mRootMasterTag and glob are used here without being
 * declared in this class.
 */
class TabletHomeActivity : HomeActivity() {

    /****************************************************************************************************
     ****************************************************************************************************
     ***********************************   onCreate                  ************************************
     ****************************************************************************************************
     ****************************************************************************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // super.onCreate runs before mFragmentModule is set, so during the base class's own
            // onCreate the field still holds its earlier value; the TabletHome module applies only
            // from the next line on.
            super.onCreate(savedInstanceState)
            mFragmentModule = FragmentModule.TabletHome
            // On a fresh start the detail container is empty, so a SelectedHotel fragment is
            // added; after a configuration change the FragmentManager restores the old fragment,
            // findFragmentById returns it, and the add is skipped so no second copy is stacked.
            if(this.supportFragmentManager.findFragmentById(R.id.detailFragmentContainer) == null) {
                // Goes through this class's getNewFragment, so the base class is asked first and
                // SelectedHotelFragment is the fallback; a null result skips the add and leaves
                // the detail container empty.
                var newDetailFragment = getNewFragment(FragmentID.SelectedHotel.name)
                if(newDetailFragment != null) {
                    // The tag is the enum name, which the tag checks in notifyObservers,
                    // updateRoomResultsSegment and hideRoomResults compare against; this add is
                    // not put on the back stack, so back never pops it away.
                    this.supportFragmentManager.beginTransaction().add(R.id.detailFragmentContainer, newDetailFragment, FragmentID.SelectedHotel.name).commit()
                }
            }
        }
        catch(ex: Exception) {
            ex.printStackTrace()
            // The error is printed and reported under a label that includes the module, and the
            // activity carries on with whatever was set up before the throw.
            crashErrorHandling(ex, "$mFragmentModule onCreate", 1)
        }
    }

    /****************************************************************************************************
     ****************************************************************************************************
     ***********************************    onResume                  ************************************
     ****************************************************************************************************
     ****************************************************************************************************/

    override fun onResume()  {
        try {
            // The root activity is registered before super.onResume, so the registration is
            // already in place while the base resume logic runs.
            Global.setRootActivity(this)
            // Location setup is started with this activity on every resume, not only on first
            // creation.
            FusedLocationSingleton.getInstance().initFusedLocation(this)
            super.onResume()
        }
        catch(ex: java.lang.Exception) {
            ex.printStackTrace()
            crashErrorHandling(ex, "BaseModuleActivity onResume", 1)
        }
    }


    /****************************************************************************************************
     ****************************************************************************************************
     ***********************************   getNewFragment            ************************************
     ****************************************************************************************************
     ****************************************************************************************************/

    override fun getNewFragment(fragmentName: String): BaseFragment? {

        // Starts as null, so a throw in either lookup or an unknown name ends in a null return
        // that every caller must check.
        var fragment: BaseFragment? = null

        try {
            // The base class has first say; a non-null fragment from it wins even when this class
            // also lists the name, so the types below are used only for names the base class
            // leaves null.
            fragment = super.getNewFragment(fragmentName)
            if (fragment != null) {
                return fragment
            }
            else { // not handled by super..continue.
                // Each call builds a new instance and the caller adds it to a transaction; for
                // example "Map" yields a new MapFragment, while "HotelList" is not listed and
                // falls to the else branch.
                fragment = when (fragmentName) {
                    FragmentID.SelectedHotel.name -> SelectedHotelFragment()
                    FragmentID.CheckOut.name      -> CheckOutFragment()
                    FragmentID.Landmarks.name     -> LandmarkListFragment()
                    FragmentID.Filter.name        -> FilterFragment()
                    FragmentID.Map.name           -> MapFragment()
                    FragmentID.SelectedHotel.name -> SelectedHotelFragment()
                    FragmentID.CheckOut.name      -> CheckOutFragment()
                    FragmentID.HomeSearch.name    -> HomeSearchFragment()
                    else -> {
                        // An unknown name is only printed, not reported as a crash, and the null
                        // travels back to the caller.
                        println ("$mFragmentModule getNewFragment $fragmentName not handled")
                        null
                    }
                }
            }
        }
        catch(ex: Exception) {
            ex.printStackTrace()
            crashErrorHandling(ex, "$mFragmentModule getNewFragment", 1)
        }

        return fragment
    }

    /****************************************************************************************************
     ****************************************************************************************************
     ***********************************   switchActivity            ************************************
     ****************************************************************************************************
     ****************************************************************************************************/

    override fun switchActivity(whichActivity: FragmentModule, fragmentName: String) {
        // Only Login leads anywhere: LoginActivity is started for a result with request code 1,
        // and the target fragment name goes along as an extra keyed by ExtraKey.FragmentName.name;
        // every other module is only printed.
        try {
            when (whichActivity) {
                FragmentModule.Login -> {
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                    startActivityForResult(intent, 1)
                }
                else -> println ("$mFragmentModule switchActivity not handled")
            }
        }
        catch(ex: Exception) {
            ex.printStackTrace()
            crashErrorHandling(ex, "$mFragmentModule switchActivity", 1)
        }
    }

    /*************************************************************************************************
     * *********************************************************************************************
     * ********************************** doesAppearInDetailView ***********************************
     * *********************************************************************************************
     * ************************************************************************************************/
    override fun doesAppearInDetailView(fragmentName: String): Boolean {

        // Only SelectedHotel returns true, so in switchFragment's Home and HotelSearch branch only
        // that screen goes to the detail pane and every other name goes to switchFragmentMaster.
        var result = false
        when(fragmentName) {
            FragmentID.SelectedHotel.name -> result = true
        }
        return result
    }

    /****************************************************************************************************
     ****************************************************************************************************
     ***********************************   switchFragment            ************************************
     ****************************************************************************************************
     ****************************************************************************************************/

    override fun switchFragment(fragmentName: String) {

        try {
            // A HotelList name only prints a message; the routing below still runs for it.
            if(fragmentName == FragmentID.HotelList.name) {
                println("oops..should be HomeSearch")
            }

            // valueOf throws IllegalArgumentException for a string that names no FragmentID; the
            // catch below reports it and nothing is switched.
            var fragid = FragmentID.valueOf(fragmentName)

            // Is this handled by a different module?
            var module = fragid.module()

            // The module of the target screen picks the route: Home and HotelSearch screens stay
            // in this activity's panes, HotelRooms screens use the detail pane or a dialog, Shared
            // screens open a dialog, and anything else leaves through switchActivity.
            when (module) {
                FragmentModule.HotelSearch,
                FragmentModule.Home -> {
                    // first checks to see if appears in detail area.
                    if (doesAppearInDetailView(fragmentName)) {
                        // The order matters: a visible detail fragment is updated in place, one
                        // already on the back stack is reached by popping what sits above it, and
                        // only otherwise is a new one created, so the same screen is not pushed
                        // twice.
                        if (isVisibleDetailFragment(fragmentName)) {
                            updateDetailFragment(fragmentName)
                        }
                        else {
                            if (isScreenOnBackStack(fragmentName)) {
                                popAboveFragment(fragmentName)
                            }
                            else {
                                // The old tag is read before replaceDetailFragment changes the
                                // detail area; null becomes an empty string so the combo check
                                // always gets a value.
                                var oldDetailTag = getTopDetailFragmentTag()
                                if(oldDetailTag == null)
                                    oldDetailTag = ""
                                replaceDetailFragment(fragmentName)
                                // When the base class accepts the old and new tags as a pair, the
                                // fragment that was in the detail area moves to the master area;
                                // the !! cannot fail because null was turned into an empty string
                                // above.
                                if(isValidMasterDetailCombo(oldDetailTag, fragmentName)) {
                                    moveFromDetailToMaster(oldDetailTag!!)
                                }
                            }
                        }
                    } // appears in detail view
                    else { // otherwise switch in master area.
                        switchFragmentMaster(fragmentName)
                    }
                }

                FragmentModule.HotelRooms -> {
                    // CheckOut from HotelRooms replaces no fragment; the fragment in the detail
                    // container is asked to show the check-out dialog, and the cast expects that
                    // container to hold a BaseFragment.
                    if (fragmentName == FragmentID.CheckOut.name) {
                        // Just a dialog that comes up.
                        val fragment = this.supportFragmentManager.findFragmentById(R.id.detailFragmentContainer)
                        (fragment as BaseFragment).showCheckOutDialog()
                    }
                    else {
                        // Other HotelRooms screens always go to the detail area without the
                        // back-stack lookup of the Home branch, so reaching an earlier one pushes
                        // a new entry.
                        if (isVisibleDetailFragment(fragmentName)) {
                            updateDetailFragment(fragmentName)
                        } else {
                            replaceDetailFragment(fragmentName)
                        }
                    }
                } // handled by HotelRooms module
                FragmentModule.Shared -> {
                    // Shared screens open as a web view dialog on the master fragment; when the
                    // master container is empty nothing happens.
                    val fragment = this.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                    if(fragment != null)
                        (fragment as BaseFragment).showWebViewDialog()
                }
                else -> {
                    // Any other module leaves this activity through switchActivity, which acts
                    // only for Login.
                    switchActivity(module, fragmentName)
                }
            } // switch on module
        } // try
        catch(ex: Exception) {
            ex.printStackTrace()
            crashErrorHandling(ex, "$mFragmentModule switchFragment", 1)
        }
    }

    /****************************************************************************************************
     ****************************************************************************************************
     ***********************************   notifyObservers           ************************************
     ****************************************************************************************************
     ****************************************************************************************************/

    override fun notifyObservers(whichItemChanged: LocalNotif) {

        try {
            println ("$mFragmentModule  fdsnotifyOb whichItem=$whichItemChanged")

            val detailFragment = this.supportFragmentManager.findFragmentById(R.id.detailFragmentContainer)
            // Detail work is done only when the detail fragment carries the SelectedHotel tag,
            // which getNewFragment pairs with SelectedHotelFragment, so the casts below match the
            // type built for that tag.
            val detailFragmentValid = (detailFragment != null) && (detailFragment.tag == FragmentID.SelectedHotel.name)
            val masterFragment = this.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            // With no master fragment yet, every notification is dropped, even ones that would
            // only touch the detail pane.
            if(masterFragment == null) {
                println("Fragments DNE yet!")
                return
            }

            when (whichItemChanged) {
                // New hotels refresh a SelectedHotel detail pane and a HomeSearch master, or bring
                // HomeSearch back when a map search was pending.
                LocalNotif.HotelsChanged -> {
                    // could change detail view if currently visible.
                    if(detailFragmentValid) {
                        (detailFragment as BaseFragment).updateUI()
                    }
                    if(masterFragment.tag == FragmentID.HomeSearch.name) {
                        (masterFragment as BaseFragment).updateUI()
                    }
                    else {
                        // When the master shows something other than HomeSearch and a map
                        // coordinate search was pending, the back stack is popped down to
                        // HomeSearch and the master is replaced with it so the new hotels can be
                        // shown.
                        if (glob.mMapCoordinateSearchInProgress) {
                            popAboveFragment(FragmentID.HomeSearch.name)
                            replaceMasterFragment(FragmentID.HomeSearch.name)
                        }
                    }
                    // The flag is cleared on every HotelsChanged, whether or not it caused a
                    // switch, so one search result brings back HomeSearch at most once.
                    glob.mMapCoordinateSearchInProgress = false
                } // hotels changed
                // Location changes reach the same two panes as HotelsChanged, but through
                // LocationChangeObserved instead of updateUI, and never switch the master.
                LocalNotif.LocationChanged -> {
                    // could change detail view if currently visible.
                    if(detailFragmentValid) {
                        (detailFragment as BaseFragment).LocationChangeObserved()
                    }
                    if(masterFragment.tag == FragmentID.HomeSearch.name) {
                        (masterFragment as BaseFragment).LocationChangeObserved()
                    }
                }
                // These four notifications only redraw: the detail pane when it is SelectedHotel
                // and the master when it is HomeSearch; no fragment is switched.
                LocalNotif.LandmarksChanged,
                LocalNotif.SelectedHotelChanged,
                LocalNotif.RoomRatesInProgress,
                LocalNotif.HighlightedHotelChanged -> {
                    // ok in detail view
                    if(detailFragmentValid) {
                        (detailFragment as BaseFragment).updateUI()
                    }
                    if(masterFragment.tag == FragmentID.HomeSearch.name) {
                        (masterFragment as BaseFragment).updateUI()
                    }
                }
                // Date and room count changes are only printed here; neither pane is refreshed.
                LocalNotif.DepartureDateChanged,
                LocalNotif.ArrivalDateChanged,
                LocalNotif.NumberRoomsChanged -> {
                    // okay..ignore..
                    println("okay to ignore date change notif")
                }
                LocalNotif.ShowRoomResults -> {
                    val handler = SelectedHotelHandler.getInstance()
                    // A deep-linked hotel gets a full updateUI instead of the room-results toggle
                    // that other selected hotels get.
                    if (handler.getSelectedHotelType() == SelectedHotelHandler.SelectedHotelTypeDeepLink) {
                        (detailFragment as SelectedHotelFragment).updateUI()
                    } else {
                        if(detailFragmentValid) {
                            (detailFragment as SelectedHotelFragment).showRoomResults()
                        }
                    }
                }
                LocalNotif.HideRoomResults -> {
                    // Hiding applies only to a SelectedHotel detail fragment; otherwise the
                    // notification is ignored without a report, unlike the private hideRoomResults
                    // below.
                    if(detailFragmentValid) {
                        (detailFragment as SelectedHotelFragment).hideRoomResults()
                    }
                }
                LocalNotif.DidSortHotels -> {
                    // only the SelectedHotel detail view is told
                    if(detailFragmentValid) {
                        (detailFragment as BaseFragment).didSortHotels()
                    }
                }
                LocalNotif.ShouldHideSearchBox -> {
                    // Only a HomeSearch master receives this, and the cast to HomeSearchFragment
                    // relies on the tag matching the type getNewFragment builds for that name.
                    if(masterFragment.tag == FragmentID.HomeSearch.name) {
                        (masterFragment as HomeSearchFragment).shouldHideSearchBoxObserved()
                    }
                }
                else -> {
                    // Notifications without a branch are printed by name and otherwise dropped.
                    println("$mFragmentModule localNotif not handled ${whichItemChanged.name}")
                }
            }
        }
        catch(ex: Exception) {
            ex.printStackTrace()
            crashErrorHandling(ex, "$mFragmentModule notifyObservers", 1)
        }
    }


    /****************************************************************************************************
     ****************************************************************************************************
     ***********************************   updateRoomResultsSegment  ************************************
     ****************************************************************************************************
     ****************************************************************************************************/

    override fun updateRoomResultsSegment(fragmentName: String) {

        try {
            val detailFragment = this.supportFragmentManager.findFragmentById(R.id.detailFragmentContainer)
            // The segment name is passed on only to a SelectedHotel detail fragment; in any other
            // state the call is ignored without a report.
            if ((detailFragment != null) && (detailFragment.tag == FragmentID.SelectedHotel.name)) {
                (detailFragment as SelectedHotelFragment).updateRoomResultsSegment(fragmentName)
            }
        }
        catch(ex:Exception) {
            ex.printStackTrace()
            crashErrorHandling(ex, "$mFragmentModule updateRoomResultsSegment", 1)
        }
    }

    /****************************************************************************************************
     ****************************************************************************************************
     ***********************************     hideRoomResults         ************************************
     ****************************************************************************************************
     ****************************************************************************************************/

    private fun hideRoomResults() {
        try {
            // On a tablet with a SelectedHotel detail fragment the room results are hidden there;
            // otherwise a report is sent with a null exception that carries the master tag and the
            // lifecycle state.
            if(isTablet()) {
                val detailFragment = this.supportFragmentManager.findFragmentById(R.id.detailFragmentContainer)
                if ((detailFragment != null) && (detailFragment.tag == FragmentID.SelectedHotel.name)) {
                    (detailFragment as BaseFragment).hideRoomResults()
                }
                else {
                    // isActivityTransitionRunning exists only from API 26, so on older versions no
                    // transition is counted.
                    val transActive = if(Build.VERSION.SDK_INT  >= 26)
                        isActivityTransitionRunning else false
                    // These lifecycle flags are gathered only for the report. isLeaving is true
                    // when the activity is going away or changing.
                    val isLeaving: Boolean = isFinishing || isDestroyed() || transActive || isChangingConfigurations
                    val msg = ( " MasterFrag=${mRootMasterTag} isViz=${isLeaving}")
                    crashErrorHandling(null, "$mFragmentModule hideRoomResults $msg", 1)
                }
            }
        }
        catch(ex:Exception) {
            ex.printStackTrace()
            crashErrorHandling(ex, "$mFragmentModule hideRoomResults", 1)
        }
    }


    /******************************************************************************************************
     *******************************************************************************************************
     ***********************************   onBackPressed                ************************************
     *******************************************************************************************************
     *********************************************************************************************************/

    override fun onBackPressed() {
        try {
            // Unless the last fragment name was CheckOut, room results are hidden and the selected
            // hotels cleared before the base back handling runs.
            if(Global.getFromFragmentName() != FragmentID.CheckOut.name) {
                hideRoomResults()
                SelectedHotelHandler.getInstance().resetSelectedHotels()
            }
            // The base back handling is inside the same try, so a throw from resetSelectedHotels
            // skips it; hideRoomResults catches its own errors and cannot cause that.
            super.onBackPressed()
        }
        catch(ex: Exception) {
            ex.printStackTrace()
            crashErrorHandling(ex, "$mFragmentModule onBackPressed", 1)
        }
    }

    /******************************************************************************************************
     *******************************************************************************************************
     ***********************************   onOptionsItemSelected        ************************************
     *******************************************************************************************************
     *********************************************************************************************************/

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            // The same clearing as onBackPressed runs for every menu item, not only for up
            // navigation.
            if(Global.getFromFragmentName() != FragmentID.CheckOut.name) {
                hideRoomResults()
                SelectedHotelHandler.getInstance().resetSelectedHotels()
            }
        }
        catch(ex: Exception) {
            ex.printStackTrace()
            crashErrorHandling(ex, "$mFragmentModule onOptionsItemSelected", 1)
        }
        // This call is outside the try, so the base handler runs even when the clearing throws,
        // unlike in onBackPressed.
        return super.onOptionsItemSelected(item)
    }

    /****************************************************************************************************
     ****************************************************************************************************
     ***********************************   replaceDetailFragment     ************************************
     ****************************************************************************************************
     ****************************************************************************************************/
    // we have a backstack and a transaction.
    override fun replaceDetailFragment(fragmentName: String) {
        try {
            // getNewFragment returns null for a name it cannot build, and then no transaction is
            // started.
            var detailFragment = getNewFragment(fragmentName)
            if (detailFragment != null) {
                var fragmentManager = this.supportFragmentManager

                var transaction = fragmentManager.beginTransaction()

                // When the detail area holds SelectedHotel, its child fragments are removed before
                // the replace; the cast relies on that tag belonging to a SelectedHotelFragment.
                if (this.getTopDetailFragmentTag() == FragmentID.SelectedHotel.name) {
                    // If SelectedHotel is in detail area, remove its child fragments first
                    var selectedHotelFragment =  fragmentManager.findFragmentById(R.id.detailFragmentContainer) as SelectedHotelFragment
                    selectedHotelFragment.removeChildFragments()
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                    transaction.replace(R.id.detailFragmentContainer, detailFragment, fragmentName)
                }
                else {
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                    transaction.replace(R.id.detailFragmentContainer, detailFragment, fragmentName)
                }

                // The back-stack entry is named after the fragment, the same string as its tag, so
                // back brings the earlier detail fragment back into the container.
                transaction.addToBackStack(fragmentName)
                transaction.commit()
            }
        }
        catch(ex: Exception) {
            ex.printStackTrace()
            crashErrorHandling(ex, "$mFragmentModule ReplaceDetailFragment", 1)
        }
    }


    /*************************************************************************************************
     * *********************************************************************************************
     * ********************************** handleDeepLink  ***********************************
     * *********************************************************************************************
     * ************************************************************************************************/

    override fun handleDeepLink(deepLinkType: String) {
        // Deep links are only printed here; nothing is routed and no fragment changes.
        println("$mFragmentModule handleDeepLink $deepLinkType")
    }
}
