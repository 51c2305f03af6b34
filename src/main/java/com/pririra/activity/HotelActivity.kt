/*
 * Hosts the hotel module's screens in a master/detail layout and decides which fragment fills each
 * container. onCreate seeds the master container with the fragment named in the intent extra, or
 * with AccountsHotel on a tablet, where the named fragment goes into the detail container instead.
 * switchFragment routes each request by the module of its FragmentID: same-module fragments go to
 * the detail or master container, shared ones to a dialog or the master, and the rest to
 * switchActivity. isValidMasterDetailCombo decides when a replaced detail fragment moves over to
 * master. popFragment falls back to the login activity when nothing could be popped. All overrides
 * but doesAppearInDetailView catch exceptions and report them through crashErrorHandling.
 */
package com.pririra.activity

import android.content.Intent
import android.os.Bundle

import com.pririra.data.ExtraKey
import com.pririra.data.FragmentID
import com.pririra.data.FragmentModule
import com.pririra.fragments.BaseFragment
import com.pririra.fragments.FullRequestFragment
import com.pririra.fragments.GroupsAndHotelsFragment
import com.pririra.fragments.HotelChoiceFragment
import com.pririra.fragments.HotelMainCountsFragment
import com.pririra.fragments.HotelNoAvailFragment
import com.pririra.fragments.HotelPlaceOfferFragment
import com.pririra.fragments.HotelSummaryFragment
import com.pririra.fragments.WebViewFragment
import com.pririra.singletons.Global

class HotelActivity : BaseModuleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_masterdetail)

            // The extra names the screen to show; on a phone it becomes the master root tag, on a
            // tablet it is placed in the detail container beside AccountsHotel.
            val fragName = intent.getStringExtra(ExtraKey.FragmentName.name)
            mFragmentModule = FragmentModule.Hotel
            mRootMasterTag = if (isTablet()) FragmentID.AccountsHotel.name else fragName!!

            // put initial master fragment in container
            if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
                // Skipped when the container already holds a fragment, such as one the fragment
                // manager restored after recreation, so no second copy is added.
                val frag = getNewFragment(mRootMasterTag)
                // getNewFragment returns null for names it does not map, and then the container is
                // left empty.
                if (frag != null) {
                    supportFragmentManager.beginTransaction()
                            .add(R.id.fragmentContainer, frag, mRootMasterTag)
                            .commit()
                }

            }

            // Only tablets use the second container; phones show everything in fragmentContainer.
            if (isTablet() && (supportFragmentManager.findFragmentById(R.id.detailFragmentContainer) == null)) {
                val frag = getNewFragment(fragName!!)
                if (frag != null) {
                    supportFragmentManager.beginTransaction()
                            .add(R.id.detailFragmentContainer, frag, fragName)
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
     * On a tablet only AccountsHotel stays in master; every other name, even one this module
     * cannot create, is treated as a detail screen by switchFragment.
     */
    override fun doesAppearInDetailView(fragmentName: String) : Boolean {
        return when (fragmentName) {
            FragmentID.AccountsHotel.name -> false
            else -> true
        }
    }

    /**
     * Each FragmentID name maps to a new instance; unknown names are logged and give null.
     */
    override fun getNewFragment(fragmentName: String) : BaseFragment? {
        var frag : BaseFragment?

        try {
            when (fragmentName) {
                FragmentID.FullRequestHotel.name -> frag = FullRequestFragment()
                FragmentID.HotelChoice.name -> frag = HotelChoiceFragment()
                FragmentID.HotelMainCounts.name -> frag = HotelMainCountsFragment()
                FragmentID.HotelNoAvail.name -> frag = HotelNoAvailFragment()
                FragmentID.HotelPlaceOffer.name -> frag = HotelPlaceOfferFragment()
                FragmentID.HotelSummary.name -> frag = HotelSummaryFragment()
                FragmentID.AccountsHotel.name -> frag = GroupsAndHotelsFragment()
                FragmentID.WebView.name -> frag = WebViewFragment()
                else -> {
                    println("${mFragmentModule.name} getNewFragment $fragmentName not handled")
                    frag = null
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
            frag = null
            crashErrorHandling(e, "${mFragmentModule.name} getNewFragment", 1)
        }

        return frag
    }

    /**
     * Allowed pairs follow the booking flow: AccountsHotel then HotelChoice or HotelMainCounts,
     * HotelChoice then HotelMainCounts, HotelMainCounts then HotelSummary, and HotelSummary then
     * HotelNoAvail, HotelPlaceOffer or FullRequestHotel. For example, master HotelChoice with
     * detail HotelSummary gives false, and an empty master tag falls to else and gives false.
     */
    override fun isValidMasterDetailCombo(masterFragmentName: String, detailFragmentName: String) : Boolean {
        var isValid : Boolean

        try {
            when (masterFragmentName) {
                FragmentID.HotelChoice.name -> isValid = detailFragmentName == FragmentID.HotelMainCounts.name
                FragmentID.HotelMainCounts.name -> isValid = detailFragmentName == FragmentID.HotelSummary.name
                FragmentID.HotelSummary.name ->
                    isValid = ((detailFragmentName == FragmentID.HotelNoAvail.name) ||
                            (detailFragmentName == FragmentID.HotelPlaceOffer.name) ||
                            (detailFragmentName == FragmentID.FullRequestHotel.name))
                FragmentID.AccountsHotel.name ->
                    isValid = ((detailFragmentName == FragmentID.HotelChoice.name) ||
                            (detailFragmentName == FragmentID.HotelMainCounts.name))
                else -> isValid = false
            }
        } catch (e : Exception) {
            e.printStackTrace()
            isValid = false
            crashErrorHandling(e,"${mFragmentModule.name} isValid", 1)
        }

        return isValid
    }

    override fun popFragment(fragmentName: String) {

        try {
            // The base class gets the first try at popping; the fallback below runs only when it
            // reports false.
            if (!didPopFragment(fragmentName)){

                // kick back to login
                if ((fragmentName == FragmentID.HotelMainCounts.name) ||
                        (fragmentName == FragmentID.HotelSummary.name) || (fragmentName == FragmentID.AccountsHotel.name) ||
                        (fragmentName == FragmentID.HotelChoice.name)) {

                    // These root screens of the flow have nothing behind them in this activity, so
                    // back leads to the login activity.
                    switchActivity(FragmentModule.Login, FragmentID.Login.name)

                } else {
                    // Any other name is only logged and nothing is shown.
                    println("$mFragmentModule popFragment not handled $fragmentName")
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e,"${mFragmentModule.name} popFragment", 1)
        }
    }

    override fun switchActivity(whichActivity: FragmentModule, fragmentName: String) {
        try {
            when (whichActivity) {
                FragmentModule.Login -> {
                    // Only Login is handled, so a request for any other module, including one from
                    // switchFragment, is only logged.
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                    startActivityForResult(intent, 1)
                }
                else -> println("$mFragmentModule switchActivity not handled")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e,"${mFragmentModule.name} switchActivity", 1)
        }
    }

    override fun switchFragment(fragmentName: String) {
        try {
            // valueOf throws for a name outside FragmentID; the catch below reports it.
            val whichModule = FragmentID.valueOf(fragmentName).module()

            if (whichModule == mFragmentModule) {

                if (isTablet() && doesAppearInDetailView(fragmentName)) {

                    // The order matters: a visible detail is updated in place, one already on the
                    // back stack is returned to by popping, and only otherwise is a new detail
                    // created.
                    if (isVisibleDetailFragment(fragmentName)) {
                        updateDetailFragment(fragmentName)
                    } else if (isScreenOnBackStack(fragmentName)) {
                        popAboveFragment(fragmentName)
                    } else {

                        // get the current top fragment
                        val oldTopDetail = getTopDetailFragmentTag() ?: ""

                        // show this fragment in the detail container
                        replaceDetailFragment(fragmentName)

                        // also move the previous detail to master if appropriate
                        if (isValidMasterDetailCombo(oldTopDetail, fragmentName))
                            // For example, with HotelMainCounts as the top detail and HotelSummary
                            // requested, the pair is valid, so HotelMainCounts moves to master
                            // beside the new detail.
                            moveFromDetailToMaster(oldTopDetail)
                    }

                } else {
                    // Reached on a phone, or on a tablet for AccountsHotel.
                    switchFragmentMaster(fragmentName)
                }

            } else if (whichModule == FragmentModule.Shared) {
                if (isTablet()) {
                    // show the web view as a dialog over the current master fragment
                    val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                    // On a tablet any shared name opens the master fragment's web view dialog; the
                    // requested name itself is not used.
                    if (fragment != null) {
                        (fragment as BaseFragment).showWebViewDialog()
                    }
                } else {
                    switchFragmentMaster(fragmentName)
                }

            } else {
                // Fragments of other modules leave this activity.
                switchActivity(whichModule, fragmentName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e,"${mFragmentModule.name} switchFragment", 1)
        }
    }
}
