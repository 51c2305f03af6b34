package com.pririra.activity

import android.content.Intent
import android.os.Bundle

import com.pririra.data.ExtraKey
import com.pririra.data.FragmentID
import com.pririra.data.FragmentModule
import com.pririra.fragments.BaseFragment
import com.pririra.fragments.BookingListFragment
import com.pririra.fragments.ContestFragment
import com.pririra.fragments.FavoritesFragment
import com.pririra.fragments.HistoryDetailFragment
import com.pririra.fragments.HomeSearchFragment
import com.pririra.fragments.MoreFragment
import com.pririra.fragments.WebViewFragment
import com.pririra.singletons.Global

/**
 * Phone host of the Home module: the Favorites, Bookings and More tabs, the booking detail and the
 * contest screen. It is also opened by web page deep links and by a tap on a contest notification.
 * TabletHomeActivity extends it and adds the search screens and the hotel detail pane.
 */
open class HomeActivity : BaseModuleActivity() {

    /**
     * Everything runs inside one try, so a failure at any step reaches crashErrorHandling, which
     * is tagged with the module name.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_masterdetail)
            // Set before the deep link and the fragment lookup, because their log lines and the
            // catch below all use its name.
            mFragmentModule = FragmentModule.Home
            // A deep link or a notification starts this activity without a fragment name. It then
            // opens on HomeSearch, which TabletHomeActivity builds and a phone hands on below.
            mRootMasterTag = intent.getStringExtra(ExtraKey.FragmentName.name) ?: FragmentID.HomeSearch.name

            // A deep link may choose another root. This also runs on recreation, so the root tag
            // keeps matching the restored root fragment.
            val deepLinkType = intent.getStringExtra("DeepLink")
            if (deepLinkType != null) {
                // This must run before the container check below, since the root fragment is built
                // from the tag it sets.
                handleDeepLink(deepLinkType)
            }

            // HomeSearchFragment reads the flag when it resumes and shows the contest dialog.
            if (savedInstanceState == null && intent.getStringExtra("NOTIFID") == "userTappedContestNotify") {
                // Only on a fresh start. A recreated activity keeps the same intent, and setting
                // the flag again would show the dialog a second time.
                glob.showContestDialogPending = true
            }

            // put initial master fragment in container
            if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
                val frag = getNewFragment(mRootMasterTag)
                if (frag != null) {
                    supportFragmentManager.beginTransaction()
                            .add(R.id.fragmentContainer, frag, mRootMasterTag)
                            .commit()
                } else if (savedInstanceState == null) {
                    // A root this activity does not build, such as HomeSearch on a phone, is
                    // opened by the activity of its own module. valueOf throws for a name outside
                    // FragmentID, and the catch below handles it.
                    switchActivity(FragmentID.valueOf(mRootMasterTag).module(), mRootMasterTag)
                }
            }

            Global.setRootActivity(null)
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} onCreate", 1)
        }
    }

    /**
     * Chooses the root screen for the "DeepLink" extra that DeepLinkCityPage sets. It sends only
     * WebView here; CityPage and HotelDetails go to HotelSearchActivity and HotelRoomsActivity on
     * phones and to TabletHomeActivity on tablets, and should one arrive here, its screen is opened
     * in that module's activity.
     */
    open fun handleDeepLink(deepLinkType: String) {
        try {
            when (deepLinkType) {
                // DeepLinkCityPage has put the page address in glob.webViewUrlStr, which the web
                // view loads.
                "WebView" -> mRootMasterTag = FragmentID.WebView.name
                // DeepLinkCityPage has set the search city and glob.searchByCityPending.
                "CityPage" -> mRootMasterTag = FragmentID.HomeSearch.name
                // The linked hotel is held by CheckRatesResults.
                "HotelDetails" -> mRootMasterTag = FragmentID.SelectedHotel.name
                else -> println("${mFragmentModule.name} handleDeepLink $deepLinkType not handled")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} handleDeepLink", 1)
        }
    }

    /**
     * Builds the Home module's screens and the shared web view. Names not listed give null, and
     * callers then add nothing to the container.
     */
    override fun getNewFragment(fragmentName: String): BaseFragment? {
        var frag: BaseFragment?

        try {
            when (fragmentName) {
                FragmentID.Favorites.name -> frag = FavoritesFragment()
                FragmentID.BookingList.name -> frag = BookingListFragment()
                FragmentID.HistoryDetail.name -> frag = HistoryDetailFragment()
                FragmentID.Contest.name -> frag = ContestFragment()
                FragmentID.More.name -> frag = MoreFragment()
                FragmentID.WebView.name -> frag = WebViewFragment()
                else -> {
                    // HomeSearch and SelectedHotel also land here, so on a fresh start onCreate
                    // hands them to the activity of their module.
                    println("${mFragmentModule.name} getNewFragment $fragmentName not handled")
                    frag = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed build counts as an unknown name: the caller adds nothing.
            frag = null
            crashErrorHandling(e, "${mFragmentModule.name} getNewFragment", 1)
        }

        return frag
    }

    /**
     * When nothing is left to pop, the HomeSearch root only hides its search box, as in
     * HotelSearchActivity, and the Home screens go back to HomeSearch. Other names only log.
     */
    override fun popFragment(fragmentName: String) {
        try {
            // The fallbacks below run only when didPopFragment reports that nothing was popped.
            if (!didPopFragment(fragmentName)) {
                when (fragmentName) {
                    FragmentID.HomeSearch.name -> {
                        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                        if (fragment is HomeSearchFragment) {
                            fragment.shouldHideSearchBoxObserved()
                        }
                    }
                    FragmentID.Favorites.name, FragmentID.BookingList.name, FragmentID.More.name,
                    FragmentID.Contest.name, FragmentID.HistoryDetail.name, FragmentID.WebView.name ->
                        switchFragment(FragmentID.HomeSearch.name)
                    else -> println("${mFragmentModule.name} popFragment not handled $fragmentName")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} popFragment", 1)
        }
    }

    /**
     * Starts the activity of another module, with request code 1. HotelRooms ignores fragmentName.
     * Modules other than HotelSearch, HotelRooms and Login only log.
     */
    override fun switchActivity(whichActivity: FragmentModule, fragmentName: String) {
        try {
            when (whichActivity) {
                FragmentModule.HotelSearch -> {
                    // Tablets show the search screens in the tablet home activity.
                    val intent = if (isTablet())
                        Intent(this, TabletHomeActivity::class.java)
                    else Intent(this, HotelSearchActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                    // Request code 1 is the same for every activity switch.
                    startActivityForResult(intent, 1)
                }
                FragmentModule.HotelRooms -> {
                    // The hotel rooms activity always opens on the selected hotel.
                    val intent = Intent(this, HotelRoomsActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, FragmentID.SelectedHotel.name)
                    startActivityForResult(intent, 1)
                }
                FragmentModule.Login -> {
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                    startActivityForResult(intent, 1)
                }
                else -> println("${mFragmentModule.name} switchActivity not handled")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} switchActivity", 1)
        }
    }

    /**
     * A screen of this module replaces the master fragment. A Shared screen does the same on a
     * phone, but on a tablet it shows the web view dialog whatever its name. Any other module
     * opens in its own activity.
     */
    override fun switchFragment(fragmentName: String) {
        try {
            // valueOf throws IllegalArgumentException for a name outside FragmentID, and the catch
            // below handles it.
            val whichModule = FragmentID.valueOf(fragmentName).module()

            if (whichModule == mFragmentModule) {
                switchFragmentMaster(fragmentName)
            } else if (whichModule == FragmentModule.Shared) {
                // On tablets the web view opens as a dialog over the current master fragment.
                if (isTablet()) {
                    (supportFragmentManager.findFragmentById(R.id.fragmentContainer) as BaseFragment?)
                            ?.showWebViewDialog()
                } else {
                    switchFragmentMaster(fragmentName)
                }
            } else {
                switchActivity(whichModule, fragmentName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} switchFragment", 1)
        }
    }
}
