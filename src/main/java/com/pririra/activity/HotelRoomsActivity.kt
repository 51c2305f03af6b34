/*
 * Hosts the selected-hotel screens in a single master container, always starting with
 * SelectedHotel, and remembers the name of the screen the user came from. Switches to this
 * module's fragments or shared ones happen in master, while others go to switchActivity, which
 * starts the hotel search, home or tablet home activity. When back cannot pop, popFragment uses
 * the remembered origin to pick the screen to return to. Room-result notifications and segment
 * updates are forwarded to SelectedHotelFragment only while it is the master fragment.
 */
package com.pririra.activity

import android.content.Intent
import android.os.Bundle

import com.pririra.data.ExtraKey
import com.pririra.data.FragmentID
import com.pririra.data.FragmentModule
import com.pririra.data.LocalNotif
import com.pririra.fragments.BaseFragment
import com.pririra.fragments.CheckOutFragment
import com.pririra.fragments.SelectedHotelFragment
import com.pririra.fragments.WebViewFragment
import com.pririra.singletons.Global

class HotelRoomsActivity : BaseModuleActivity() {

    /**
     * Origin screen for back navigation; onCreate overwrites the default with the value from
     * Global.
     */
    private var mFromFragmentName = FragmentID.HotelList.name

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_masterdetail)

            mFragmentModule = FragmentModule.HotelRooms
            mRootMasterTag = FragmentID.SelectedHotel.name
            // Read here so popFragment has the origin later; an empty value is replaced with
            // HomeSearch there.
            mFromFragmentName = Global.getFromFragmentName()

            // put initial master fragment in container
            if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
                // The same null check as in HotelActivity keeps a restored fragment from being
                // added twice; no detail container is used here.
                val frag = getNewFragment(mRootMasterTag)
                if (frag != null) {
                    supportFragmentManager.beginTransaction()
                            .add(R.id.fragmentContainer, frag, mRootMasterTag)
                            .commit()
                }

            }

            Global.setRootActivity(null)
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} onCreate", 1)
        }
    }

    /**
     * Only three names are created; any other is logged and yields null.
     */
    override fun getNewFragment(fragmentName: String) : BaseFragment? {
        var frag : BaseFragment? = null

        try {
            if (fragmentName == FragmentID.SelectedHotel.name) {
                frag = SelectedHotelFragment()
            } else if (fragmentName == FragmentID.CheckOut.name) {
                frag = CheckOutFragment()
            } else if (fragmentName == FragmentID.WebView.name) {
                frag = WebViewFragment()
            } else {
                println("${mFragmentModule.name} getNewFragment $fragmentName not handled")
                frag = null
            }
        } catch (e : Exception) {
            frag = null
            e.printStackTrace()
            crashErrorHandling(e,"${mFragmentModule.name} getNewFragment", 1)
        }

        return frag
    }

    override fun popFragment(fragmentName: String) {

        try {
            print("HotelRoomsActivity popFragment $fragmentName  fromFrag=$mFromFragmentName")

            // The origin-based return runs only when the base class reports that it popped
            // nothing.
            if (!didPopFragment(fragmentName)){
                // go back to calling activity
                if (mFromFragmentName.isEmpty()) {
                    // fall back to HomeSearch when the origin is unknown
                    print("hardcoding lost mFromFragmentName to HomeSearch here")
                    mFromFragmentName = FragmentID.HomeSearch.name
                }

                // The origin must be a FragmentID name, or valueOf throws and the catch reports
                // it.
                val whichModule = FragmentID.valueOf(mFromFragmentName).module()

                // Example: origin Favorites calls switchActivity with Favorites' module and name,
                // which starts an activity only when that module is HotelSearch, Home or
                // TabletHome. Origins inside this flow, such as CheckOut, go to HomeSearch.
                when (mFromFragmentName) {
                    FragmentID.HomeSearch.name, FragmentID.Favorites.name, FragmentID.HistoryDetail.name,
                        FragmentID.BookingList.name, FragmentID.HotelList.name -> switchActivity(whichModule, mFromFragmentName)
                    FragmentID.SelectedHotel.name, FragmentID.Map.name, FragmentID.CheckOut.name ->
                        switchActivity(FragmentModule.HotelSearch, FragmentID.HomeSearch.name)

                    else -> println("ERROR: ${mFragmentModule.name} popFragment not handled $fragmentName with fromFrag=$mFromFragmentName")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e,"${mFragmentModule.name} popFragment", 1)
        }
    }

    override fun switchFragment(fragmentName: String) {
        try {
            // room result segments are not switched here
            if (fragmentName == FragmentID.MiniMapRoomResults.name ||
                    fragmentName == FragmentID.RoomResults.name) {
                // Returning before valueOf, these two names never reach the master or activity
                // switch.
                return
            }

            val whichModule = FragmentID.valueOf(fragmentName).module()

            // Shared fragments such as WebView also replace the master here, with no dialog as in
            // HotelActivity.
            if (whichModule == mFragmentModule || whichModule == FragmentModule.Shared) {
                switchFragmentMaster(fragmentName)
            } else {
                switchActivity(whichModule, fragmentName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e,"${mFragmentModule.name} switchFragment", 1)
        }
    }

    override fun notifyObservers(whichItemChanged: LocalNotif) {
        try {
            val frag = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            // The tag check guards the casts below, so a different master fragment ignores the
            // notification.
            val isSelectedHotelMaster = (frag != null) && (frag.tag == FragmentID.SelectedHotel.name)

            when (whichItemChanged) {
                LocalNotif.ShowRoomResults -> if (isSelectedHotelMaster) (frag as SelectedHotelFragment).showRoomResults()
                LocalNotif.HideRoomResults -> if (isSelectedHotelMaster) (frag as SelectedHotelFragment).hideRoomResults()

                else -> println("${mFragmentModule.name} localNotif not handled")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e,"${mFragmentModule.name} notifyObservers", 1)
        }
    }

    override fun switchActivity(whichActivity: FragmentModule, fragmentName: String) {
        try {
            // Each branch passes the name under the same ExtraKey.FragmentName extra that
            // HotelActivity's onCreate reads, with request code 1.
            when (whichActivity) {
                FragmentModule.HotelSearch -> {
                    val intent = Intent(this, HotelSearchActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                    startActivityForResult(intent, 1)
                }
                FragmentModule.Home -> {
                    val intent = Intent(this, HomeActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                    startActivityForResult(intent, 1)
                }
                FragmentModule.TabletHome -> {
                    val intent = Intent(this, TabletHomeActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                    startActivityForResult(intent, 1)
                }
                else -> println("${mFragmentModule.name} switchActivity not handled")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e,"${mFragmentModule.name} switchActivity", 1)
        }
    }

    /**
     * The answer does not depend on the name.
     */
    override fun doesAppearInDetailView(fragmentName: String) : Boolean {
        // every fragment of this module counts as a detail view
        return true
    }

    override fun updateRoomResultsSegment(fragmentName: String) {
        try {
            val frag = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            // With no master fragment the tag is empty, the comparison fails and nothing is
            // forwarded.
            val masterFragmentTag = frag?.tag ?: ""

            if (masterFragmentTag == FragmentID.SelectedHotel.name) {
                (frag as SelectedHotelFragment).updateRoomResultsSegment(fragmentName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e,"HotelRoomsAct updateRoomResultsSegment", 1)
        }
    }
}
