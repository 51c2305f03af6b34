package com.pririra.activity

import android.content.Intent
import android.os.Bundle

import com.pririra.data.ExtraKey
import com.pririra.data.FragmentID
import com.pririra.data.FragmentModule
import com.pririra.fragments.BaseFragment
import com.pririra.fragments.BigPhotoFragment
import com.pririra.fragments.DescriptionFragment
import com.pririra.fragments.EmptyGroupFragment
import com.pririra.fragments.FullRequestFragment
import com.pririra.fragments.GroupContactHotelFragment
import com.pririra.fragments.GroupDeclineBidFragment
import com.pririra.fragments.GroupSummaryFragment
import com.pririra.fragments.GroupViewBidsFragment
import com.pririra.fragments.GroupViewHotelFragment
import com.pririra.fragments.GroupsAndHotelsFragment
import com.pririra.fragments.MiniMapFragment
import com.pririra.fragments.TrustYouFragment
import com.pririra.fragments.WebViewFragment
import com.pririra.singletons.Global

/**
 * Host of the Group module, which LoginActivity opens for group accounts on EmptyGroup or
 * GroupSummary.
 */
class GroupActivity : BaseModuleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // The layout must hold fragmentContainer, and detailFragmentContainer where it is used
            // on tablets.
            setContentView(R.layout.activity_masterdetail)

            val fragName = intent.getStringExtra(ExtraKey.FragmentName.name)
            // Set before the !! below, so a missing extra is reported under the Group module's
            // name.
            mFragmentModule = FragmentModule.Group
            // On tablets the master root is always AccountsGroup and the requested fragment goes
            // to the detail pane. On phones the requested fragment itself is the root, and a
            // missing FragmentName extra throws here, which the catch below handles.
            mRootMasterTag = if (isTablet()) FragmentID.AccountsGroup.name else fragName!!

            // put initial master fragment in container
            if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
                // Runs only when the container is empty, so a restored root is not stacked twice.
                val frag = getNewFragment(mRootMasterTag)
                // An unlisted name gives null and the container stays empty.
                if (frag != null) {
                    supportFragmentManager.beginTransaction()
                            .add(R.id.fragmentContainer, frag, mRootMasterTag)
                            .commit()
                }
            }

            // The detail pane is filled only on tablets.
            if (isTablet() && (supportFragmentManager.findFragmentById(R.id.detailFragmentContainer) == null)) {
                // On tablets a missing extra throws only here, after the master root has already
                // been added.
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
     * AccountsGroup is the tablet master root, so it is the only fragment here that never goes
     * into the detail pane.
     */
    override fun doesAppearInDetailView(fragmentName: String): Boolean {
        return when (fragmentName) {
            FragmentID.AccountsGroup.name -> false
            else -> true
        }
    }

    /**
     * Names not listed give null, and callers then add nothing to the container. TrustYou,
     * BigPhoto and FullRequest take their group variant from the account state.
     */
    override fun getNewFragment(fragmentName: String): BaseFragment? {
        var frag: BaseFragment?

        try {
            when (fragmentName) {
                FragmentID.EmptyGroup.name -> frag = EmptyGroupFragment()
                FragmentID.GroupSummary.name -> frag = GroupSummaryFragment()
                FragmentID.GroupViewBids.name -> frag = GroupViewBidsFragment()
                FragmentID.GroupViewHotel.name -> frag = GroupViewHotelFragment()
                FragmentID.GroupDeclineBid.name -> frag = GroupDeclineBidFragment()
                FragmentID.GroupContactHotel.name -> frag = GroupContactHotelFragment()
                FragmentID.Description.name -> frag = DescriptionFragment()
                FragmentID.MiniMap.name -> frag = MiniMapFragment()
                FragmentID.FullRequest.name -> frag = FullRequestFragment()
                FragmentID.TrustYouGroup.name -> frag = TrustYouFragment()
                FragmentID.BigPhotoGroup.name -> frag = BigPhotoFragment()
                FragmentID.AccountsGroup.name -> frag = GroupsAndHotelsFragment()
                FragmentID.WebView.name -> frag = WebViewFragment()
                else -> {
                    println("${mFragmentModule.name} getNewFragment $fragmentName not handled")
                    frag = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            frag = null
            crashErrorHandling(e, "${mFragmentModule.name} getNewFragment", 1)
        }

        return frag
    }

    /**
     * Says whether the fragment now in detail may move to master when the next one opens. The
     * allowed chain follows the group screens: AccountsGroup to EmptyGroup or GroupSummary,
     * GroupSummary to GroupViewBids or FullRequest, GroupViewBids to GroupViewHotel,
     * GroupDeclineBid, GroupContactHotel or MiniMap, and GroupViewHotel to Description,
     * TrustYouGroup, MiniMap or BigPhotoGroup. Any other pairing is false.
     */
    override fun isValidMasterDetailCombo(masterFragmentName: String, detailFragmentName: String): Boolean {
        var isValid: Boolean

        try {
            when (masterFragmentName) {
                FragmentID.AccountsGroup.name ->
                    isValid = ((detailFragmentName == FragmentID.EmptyGroup.name) ||
                            (detailFragmentName == FragmentID.GroupSummary.name))
                FragmentID.GroupSummary.name ->
                    isValid = ((detailFragmentName == FragmentID.GroupViewBids.name) ||
                            (detailFragmentName == FragmentID.FullRequest.name))
                FragmentID.GroupViewBids.name ->
                    isValid = ((detailFragmentName == FragmentID.GroupViewHotel.name) ||
                            (detailFragmentName == FragmentID.GroupDeclineBid.name) ||
                            (detailFragmentName == FragmentID.GroupContactHotel.name) ||
                            (detailFragmentName == FragmentID.MiniMap.name))
                FragmentID.GroupViewHotel.name ->
                    isValid = ((detailFragmentName == FragmentID.Description.name) ||
                            (detailFragmentName == FragmentID.TrustYouGroup.name) ||
                            (detailFragmentName == FragmentID.MiniMap.name) ||
                            (detailFragmentName == FragmentID.BigPhotoGroup.name))
                else -> isValid = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            isValid = false
            crashErrorHandling(e, "${mFragmentModule.name} isValid", 1)
        }

        return isValid
    }

    /**
     * When nothing is left to pop for the root-level screens, including GroupSummary after log
     * off, the user goes back to Login. Other names only log and stay put.
     */
    override fun popFragment(fragmentName: String) {

        try {
            if (!didPopFragment(fragmentName)) {

                // kick back to login
                if ((fragmentName == FragmentID.GroupSummary.name) ||
                        (fragmentName == FragmentID.EmptyGroup.name) || (fragmentName == FragmentID.AccountsGroup.name)) {

                    // LoginActivity is started for a result; this activity is not finished here.
                    switchActivity(FragmentModule.Login, FragmentID.Login.name)

                } else {
                    println("$mFragmentModule popFragment not handled $fragmentName")
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} popFragment", 1)
        }
    }

    override fun switchActivity(whichActivity: FragmentModule, fragmentName: String) {
        try {
            when (whichActivity) {
                FragmentModule.Login -> {
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                    // Request code 1 is the same for every activity switch.
                    startActivityForResult(intent, 1)
                }
                else -> println("$mFragmentModule switchActivity not handled")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} switchActivity", 1)
        }
    }

    override fun switchFragment(fragmentName: String) {
        try {
            // valueOf throws IllegalArgumentException for a name outside FragmentID, and the catch
            // below handles it.
            val whichModule = FragmentID.valueOf(fragmentName).module()

            // Fragments of this module stay in this activity, Shared ones open in place, and any
            // other module is handed to switchActivity.
            if (whichModule == mFragmentModule) {

                if (isTablet() && doesAppearInDetailView(fragmentName)) {

                    // An already visible detail is refreshed in place, and one lower on the back
                    // stack is popped back to. Only a new fragment replaces the detail.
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
                            moveFromDetailToMaster(oldTopDetail)
                    }

                } else {
                    // Phones always take this path; on tablets, AccountsGroup, the master root,
                    // does too.
                    switchFragmentMaster(fragmentName)
                }

            } else if (whichModule == FragmentModule.Shared) {
                // On tablets a Shared fragment opens as a web view dialog over the current master.
                if (isTablet()) {
                    // The cast throws for a fragment that is not a BaseFragment, and the catch
                    // below reports it.
                    val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                    if (fragment != null) {
                        (fragment as BaseFragment).showWebViewDialog()
                    }
                } else {
                    switchFragmentMaster(fragmentName)
                }

            } else {
                // Only Login is handled there; other modules are logged and nothing opens.
                switchActivity(whichModule, fragmentName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} switchFragment", 1)
        }
    }
}
