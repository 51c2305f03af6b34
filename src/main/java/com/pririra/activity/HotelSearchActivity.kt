/*
 * Hosts the hotel search screens: a master fragment container and, on tablets, a detail container
 * that holds the map. onCreate picks the root master fragment from the intent extra and adds
 * fragments only to empty containers. switchFragment uses the target fragment's module to choose
 * where it goes: the master or detail container here, a web view dialog, or another activity
 * through switchActivity. notifyObservers finds the current master and detail fragments by
 * container and tag, and forwards each change only to the fragments whose tag matches. Each
 * override catches its own exceptions and reports them through crashErrorHandling, labelled with
 * the module and method name.
 */
package com.pririra.activity

import android.content.Intent
import android.os.Bundle


import com.pririra.data.ExtraKey
import com.pririra.data.FragmentID
import com.pririra.data.FragmentModule
import com.pririra.data.LocalNotif
import com.pririra.fragments.BaseFragment
import com.pririra.fragments.FilterFragment
import com.pririra.fragments.HomeSearchFragment
import com.pririra.fragments.HotelListFragment
import com.pririra.fragments.LandmarkListFragment
import com.pririra.fragments.MapFragment
import com.pririra.fragments.WebViewFragment
import com.pririra.singletons.FusedLocationSingleton
import com.pririra.singletons.Global

class HotelSearchActivity: BaseModuleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_masterdetail)
            // Set before any fragment is created, because switchFragment compares target modules
            // against this value and every log and error label includes its name.
            mFragmentModule = FragmentModule.HotelSearch
            // With no extra, the hotel list becomes the root. The same string is also used as the
            // fragment's tag, which notifyObservers later matches.
            mRootMasterTag = intent.getStringExtra(ExtraKey.FragmentName.name) ?:
                FragmentID.HotelList.name

            val masterFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            // After recreation the fragment manager has already restored the old fragments, so
            // adding here only when the container is empty avoids stacking a duplicate over the
            // restored one.
            if (masterFragment == null) {
                // getNewFragment returns null for names it does not handle. In that case nothing
                // is added, and later notifications find no master fragment.
                getNewFragment(mRootMasterTag)?.apply {
                    supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, this, mRootMasterTag).commit()
                }
            }
            // The detail container exists only in the tablet layout. The map is tagged with its ID
            // name so that notifyObservers can recognise it there.
            if (isTablet() &&
                supportFragmentManager.findFragmentById(R.id.detailFragmentContainer) == null) {
                getNewFragment(FragmentID.Map.name)?.apply {
                    supportFragmentManager.beginTransaction()
                        .add(R.id.detailFragmentContainer, this, FragmentID.Map.name).commit()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} onCreate", 1)
        }
    }
    override fun onResume() {
        try {
            super.onResume()

            // Runs on every resume, so the registration follows whichever activity returns to the
            // foreground.
            Global.setRootActivity(this)
            // Location setup is repeated with this activity each time it resumes.
            FusedLocationSingleton.getInstance().initFusedLocation(this)
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} onResume", 1)
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Builds a new fragment for a fragment ID name. Names not listed here, such as SelectedHotel,
     * are logged and give null, so callers must handle a missing fragment.
     */
    override fun getNewFragment(fragmentName: String): BaseFragment? {
        try {
            return when (fragmentName) {
                FragmentID.HotelList.name -> {
                    System.out.println("only expect to come here for deepLinks.. and maybe not then")
                    HotelListFragment()
                }
                FragmentID.Landmarks.name -> LandmarkListFragment()
                FragmentID.Filter.name -> FilterFragment()
                FragmentID.Map.name -> MapFragment()
                FragmentID.HomeSearch.name -> HomeSearchFragment()
                FragmentID.WebView.name -> WebViewFragment()
                else -> {
                    System.out.println("${mFragmentModule.name} getNewFragment " +
                            "$fragmentName not handled")
                    null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} getNewFragment", 1)
        }
        // Reached only when creating a fragment threw.
        return null
    }

    override fun popFragment(fragmentName: String) {
        try {
            // When didPopFragment returns true, the pop is finished. The cases below cover names
            // it did not take.
            if (didPopFragment(fragmentName)) return
            when (fragmentName) {
                FragmentID.SelectedHotel.name -> {
                    switchActivity(FragmentModule.HotelRooms, FragmentID.SelectedHotel.name)
                }
                // Expects the master fragment to be a HomeSearchFragment. Any other type throws a
                // cast exception, which lands in the catch below.
                FragmentID.HomeSearch.name -> {
                    (supportFragmentManager.findFragmentById(R.id.fragmentContainer) as HomeSearchFragment)
                        .shouldHideSearchBoxObserved()
                }
                else -> {
                    System.out.println("${mFragmentModule.name} popFragment not " +
                            "handled $fragmentName")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} popFragment", 1)
        }
    }

    /**
     * Every branch starts its activity with request code 1. HotelRooms always receives
     * SelectedHotel as its fragment name, whatever name was passed in, while Home and Login pass
     * the given name on. Home opens a different activity on tablets than on phones.
     */
    override fun switchActivity(whichActivity: FragmentModule, fragmentName: String) {
        try {
            when (whichActivity) {
                FragmentModule.HotelRooms -> {
                    val intent = Intent(this@HotelSearchActivity, HotelRoomsActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, FragmentID.SelectedHotel.name)
                    startActivityForResult(intent,1)
                }
                FragmentModule.Home -> {
                    val intent = if (isTablet())
                        Intent(this@HotelSearchActivity, TabletHomeActivity::class.java)
                    else Intent(this@HotelSearchActivity, HomeActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                    startActivityForResult(intent,1)
                }
                FragmentModule.Login -> {
                    val intent = Intent(this@HotelSearchActivity, LoginActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                    startActivityForResult(intent,1)
                }
                else -> {
                    System.out.println("${mFragmentModule.name} switchActivity not handled")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} switchActivity", 1)
        }
    }

    override fun doesAppearInDetailView(fragmentName: String): Boolean {
        try {
            // Map is the only fragment placed in the detail container, and switchFragment checks
            // this only on tablets.
            return fragmentName == FragmentID.Map.name
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} doesAppearInDetailView", 1)
            return false
        }
    }

    override fun switchFragment(fragmentName: String) {
        try {
            // valueOf throws for a name that is not a FragmentID, and the catch below handles it.
            // For example, for a name whose module() equals mFragmentModule: a tablet sends a
            // detail-view name to updateDetailFragment, and a phone sends it to
            // switchFragmentMaster.
            val whichModule = FragmentID.valueOf(fragmentName).module()
            if (whichModule == mFragmentModule) {
                if (isTablet() && doesAppearInDetailView(fragmentName)) { updateDetailFragment(fragmentName) }
                else switchFragmentMaster(fragmentName)
            } else if (whichModule == FragmentModule.Shared) {
                if (isTablet()) {
                    // on tablets the shared web view is shown as a dialog from the current master fragment
                    (supportFragmentManager.findFragmentById(R.id.fragmentContainer) as BaseFragment?)
                        ?.showWebViewDialog()
                } else {
                    // On phones, shared fragments such as the web view replace the master here,
                    // the same way as this module's own fragments.
                    switchFragmentMaster(fragmentName)
                }
            } else {
                // Any other module means leaving this activity. switchActivity handles HotelRooms,
                // Home and Login, and only logs the rest.
                switchActivity(whichModule, fragmentName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} switchFragment", 1)
        }
    }

    override fun notifyObservers(whichItemChanged: LocalNotif) {
        try {
            System.out.println("${mFragmentModule.name} notifyOb whichItem=$whichItemChanged")
            val detailFragment = supportFragmentManager
                .findFragmentById(R.id.detailFragmentContainer)
            // The detail fragment counts as shown only when it carries the Map tag. Only then is
            // it cast and notified below.
            val detailFragmentIsDisplayed= (detailFragment != null && detailFragment.tag == FragmentID.Map.name)
            val currentMasterFragment = supportFragmentManager
                .findFragmentById(R.id.fragmentContainer)
            // With no master fragment, for example when the root name was not handled, no
            // notification is forwarded, not even to the detail map.
            if (currentMasterFragment == null) {
                print("currentMasterFragment null so return without handling notifyObservers"); return
            }
            when (whichItemChanged) {
                LocalNotif.DidSortHotels -> {
                    if (detailFragmentIsDisplayed) (detailFragment as BaseFragment).didSortHotels()
                }
                LocalNotif.HotelsChanged -> {
                    if (detailFragmentIsDisplayed) detailFragment?.let { (it as BaseFragment).updateUI() }
                    // Hotel list and home search simply refresh. Any other master is replaced by
                    // the hotel list, but only while a map coordinate search is in progress.
                    if (currentMasterFragment.tag == FragmentID.HotelList.name ||
                        currentMasterFragment.tag == FragmentID.HomeSearch.name) {
                        (currentMasterFragment as BaseFragment).updateUI()
                    } else if (glob.mMapCoordinateSearchInProgress) {
                        if (glob.isTablet(this)) {
                            // On tablets, the fragments stacked above the hotel list and home
                            // search are popped first, before the master is replaced.
                            popAboveFragment(FragmentID.HotelList.name)
                            popAboveFragment(FragmentID.HomeSearch.name)
                        }
                        replaceMasterFragment(FragmentID.HotelList.name)
                    }
                    // Cleared on every HotelsChanged, whichever branch ran, so a later change does
                    // not replace the master again.
                    glob.mMapCoordinateSearchInProgress = false
                }
                LocalNotif.LandmarksChanged, LocalNotif.HighlightedHotelChanged -> {
                    if (detailFragmentIsDisplayed) (detailFragment as BaseFragment).updateUI()
                    if (currentMasterFragment.tag == FragmentID.HotelList.name ||
                        currentMasterFragment.tag == FragmentID.HomeSearch.name) {
                        (currentMasterFragment as BaseFragment).updateUI()
                    }
                }
                LocalNotif.SelectedHotelChanged -> {
                    if (detailFragmentIsDisplayed) (detailFragment as BaseFragment).updateUI()
                    if (currentMasterFragment.tag == FragmentID.HotelList.name ||
                        currentMasterFragment.tag == FragmentID.HomeSearch.name) {
                        (currentMasterFragment as BaseFragment).updateUI()
                    }
                    // When the map itself is the master fragment, selecting a hotel opens the
                    // rooms activity directly.
                    if (currentMasterFragment.tag == FragmentID.Map.name) {
                        switchActivity(FragmentModule.HotelRooms, FragmentID.SelectedHotel.name)
                    }
                }
                LocalNotif.ShouldHideSearchBox -> {
                    // Forwarded only while the master is the hotel list or home search. Both tags
                    // are handled through a HotelListFragment cast.
                    if (currentMasterFragment.tag == FragmentID.HotelList.name ||
                        currentMasterFragment.tag == FragmentID.HomeSearch.name) {
                        (currentMasterFragment as HotelListFragment).shouldHideSearchBoxObserved()
                    }
                }
                LocalNotif.LocationChanged -> {
                    // The detail map, when shown, and the master each receive the change. The
                    // master is cast to its own concrete type, chosen by its tag.
                    if (detailFragmentIsDisplayed) (detailFragment as BaseFragment).LocationChangeObserved()
                    if (currentMasterFragment.tag == FragmentID.HotelList.name) {
                        (currentMasterFragment as HotelListFragment).LocationChangeObserved()
                    } else if (currentMasterFragment.tag == FragmentID.HomeSearch.name) {
                        (currentMasterFragment as HomeSearchFragment).LocationChangeObserved()
                    } else {
                        print("HotelSearchActivity no fragment for LocationChanged")
                    }
                }
                else -> { System.out.println("${mFragmentModule.name} localNotif not handled") }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} notifyObservers", 1)
        }
    }
}
