/*
 * Hosts fragments in a master container and, on tablets, a detail container, and handles back
 * navigation, location permission and settings results, and error reporting for its subclasses.
 * Back and up presses store the current master tag in Global through setFromScreen, then call
 * popFragment. That pops the back stack through didPopFragment and popBelowFragment, and also pops
 * a paired detail entry when isValidMasterDetailCombo accepts it. Subclasses supply fragments
 * through getNewFragment and define master/detail pairing by overriding the open hooks; the
 * defaults return null, false or an empty string, so replaceMasterFragment and
 * replaceDetailFragment do nothing until overridden. Most methods catch exceptions and pass them
 * to crashErrorHandling, and location results reach FusedLocationSingleton only when it accepts
 * this activity as its context.
 */
package com.pririra.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.pririra.data.FragmentID
import com.pririra.data.FragmentModule
import com.pririra.data.LocalNotif
import com.pririra.data.REQUEST_CHECK_SETTINGS
import com.pririra.data.REQUEST_PERMISSIONS_REQUEST_CODE
import com.pririra.fragments.BaseFragment
import com.pririra.services.SendErrorService
import com.pririra.singletons.FusedLocationSingleton
import com.pririra.singletons.Global
import com.pririra.singletons.LoginObj
import java.util.Locale

/**
 * Implements BaseFragment.Callbacks so hosted fragments can ask this activity to pop, switch or
 * refresh screens; the module fields are vars with defaults, so a subclass can replace them.
 */
abstract class BaseModuleActivity : AppCompatActivity(), BaseFragment.Callbacks {

    /**
     * Shared Common instance used for translated strings and for storing crash debug data.
     */
    var glob: Common = Common.getInstance()
    /**
     * Tag treated as present on the back stack by isScreenOnBackStack even without an entry, and a
     * target that switchFragmentMaster pops back to instead of pushing again.
     */
    var mRootMasterTag = FragmentID.Home.name
    /**
     * Its name is the log tag and the prefix of most crash messages.
     */
    var mFragmentModule = FragmentModule.Shared

    /**
     * Read from a boolean resource, so the value follows the resource qualifiers of the device; it
     * gates the detail-pane pop in didPopFragment, the pair check in popAboveFragment and the
     * duplicate check in replaceMasterFragment.
     */
    fun isTablet(): Boolean {
        return resources.getBoolean(R.bool.isTablet)
    }

    /**
     * Stub for the String overload; the LocalNotif overload further down has an empty body.
     */
    override fun notifyObservers(whichItemChanged: String) {
        println("not implemented notifyObservers.. replace with whichItem=LocalNotif")
    }

    /**
     * The Int overload only prints; navigation goes through popFragment(String).
     */
    override fun popFragment(id: Int) {
        println("not implemented popFragment.. replace with popFragment(str)")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // The !! throws when the theme provides no action bar; super.onCreate has already run
            // by then, so the catch reports it and the activity keeps going.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            window.setFormat(PixelFormat.RGBA_8888)
            // Replaces the plain title with a custom white TextView; setupActionBar returns early
            // when there is no action bar.
            setupActionBar("Staylane")
            print("*************** ${mFragmentModule.name} onCreate *************")

        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} onCreate", 1)
        }
    }


    override fun onPause() {
        // Runs on every pause, so location updates started while in the foreground have to be
        // requested again after the activity resumes.
        FusedLocationSingleton.getInstance().stopLocationUpdates()
        super.onPause()
    }


    override fun onBackPressed() {
        try {
            // Must run before popFragment, because popFragment reads the name back from Global;
            // popping that name inclusively removes the shown master screen and everything above
            // it. super.onBackPressed is not called, so the system default of finishing the
            // activity does not run here.
            setFromScreen()
            popFragment(Global.getFromFragmentName())
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "BaseModuleActivity onBackPressed", 1)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle presses on the action bar items
        var canHandleEvent = false
        try {
            // Only android.R.id.home is handled and returns true; any other item returns false so
            // other handlers can take it. Up follows the same steps as back.
            when (item.itemId) {
                android.R.id.home -> {
                    canHandleEvent = true
                    setFromScreen()
                    popFragment(Global.getFromFragmentName())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "BaseModuleActivity onOptionsItemSelected", 1)
        }

        return canHandleEvent
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            when {
                // 50 is the location settings check request
                FusedLocationSingleton.getInstance().isValidContext(this) -> if (requestCode == REQUEST_CHECK_SETTINGS) {
                    // RESULT_OK forwards true and RESULT_CANCELED forwards false; any other result
                    // code is dropped without a call to the singleton.
                    when (resultCode) {
                        Activity.RESULT_OK ->
                            // All required changes were successfully made
                        {
                            Log.i(mFragmentModule.name, "User agreed to make required location settings changes.")
                            FusedLocationSingleton.getInstance().didReceiveSettingsResult(true)
                        }
                        Activity.RESULT_CANCELED ->
                            // The user was asked to change settings, but chose not to
                        {
                            Log.i(mFragmentModule.name, "User chose not to make required location settings changes.")
                            FusedLocationSingleton.getInstance().didReceiveSettingsResult(false)
                        }
                    }
                }
                else -> println("onActivityResult ${mFragmentModule.name} is not FusedLocation context")
            }
            // Called for every request code after the location handling, so fragments that started
            // an activity for a result still get it through AppCompat.
            super.onActivityResult(requestCode, resultCode, data)

        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} onActivityResult", 1)
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} onDestroy ", 1)
        }
    }

    override fun onStop() {
        // Both singletons receive this activity before super.onStop runs, so each can compare it
        // with the reference it holds.
        Global.resetRootActivityIfSelf(this)
        FusedLocationSingleton.getInstance().resetFusedLocationIfCallbackIsSelf(this)
        super.onStop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            Log.i(mFragmentModule.name, "onRequestPermissionResult")
            // Only REQUEST_PERMISSIONS_REQUEST_CODE is handled; other request codes fall through
            // with nothing but the log line.
            when {
                // 51 is the location permission request.
                // If request is cancelled, the result arrays are empty.
                requestCode == REQUEST_PERMISSIONS_REQUEST_CODE -> when {
                    FusedLocationSingleton.getInstance().isValidContext(this) -> when {
                        grantResults.isEmpty() -> {
                            Log.i(mFragmentModule.name, "onRequestPermissionsResult User interaction was cancelled.")
                            FusedLocationSingleton.getInstance().didReceivePermissionResult(false)
                        }
                        // Only the first grant result is checked, so when several permissions are
                        // requested together the outcome follows the first one. For example,
                        // [GRANTED, DENIED] counts as granted, while [DENIED] takes the refusal
                        // path and shows the toast.
                        grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                            FusedLocationSingleton.getInstance().didReceivePermissionResult(true)
                            Log.i(mFragmentModule.name, "onRequestPermissionsResult true, calls didReceivePermissionResult")
                        }
                        else -> {
                            FusedLocationSingleton.getInstance().didReceivePermissionRefusal()
                            Log.i(mFragmentModule.name, "onRequestPermissionsResult User refused. ")
                            showToast("Cannot find hotels nearby without location permission")
                        }
                    }
                    else -> println("onRequestPermissionsResult ${mFragmentModule.name} is not FusedLocation context")
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} onRequestPermissionsResult", 1)
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        try {
            super.onSaveInstanceState(outState)
            println("BaseMod ${mFragmentModule.name} onSaveInstanceState")
        } catch (e: Exception) {
            // Failures here are only printed and never reach crashErrorHandling.
            e.printStackTrace()
        }
    }

    /**
     * Default only prints; a subclass overrides it to move to another module's screen.
     */
    open fun switchActivity(whichActivity: FragmentModule, fragmentName: String) {
        println("should override switchActivity")
    }

    /**
     * Adds user name, account type and account id from LoginObj when a login response exists; a
     * failure there does not stop the report. Severity 0 stores the debug data and pops the top
     * back stack entry asynchronously, and any other value stores it and starts SendErrorService.
     * Each call in this class passes 1.
     */
    fun crashErrorHandling(e: Exception?, extra: String, severity: Int) {
        var extraInfo = extra

        // e may be null, as getString passes when a string is missing.
        e?.printStackTrace()
        try {
            val loginResponse = LoginObj.getLoginResponse()
            if (loginResponse != null) {
                extraInfo = "$extraInfo user=${loginResponse.userName} type=${loginResponse.accountType} id=${loginResponse.accountID}"
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }


        try {
            glob.setupCrashDebugData(e, extraInfo)
            if (severity == 0) {
                println("${mFragmentModule.name} crashErrorHandling popbackstack")
                supportFragmentManager.popBackStack()
            } else {
                val startIntent = Intent(this, SendErrorService::class.java)
                startIntent.putExtra("extraCrashInfo", "BaseFragmentActivity ")
                startService(startIntent)
            }
        } catch (ee: Exception) {
            ee.printStackTrace()
        }
    }


    /**
     * Pops fragmentName and everything above it. On tablets, after a successful pop, it reads the
     * tag now shown in the detail container and pops that entry too when the subclass accepts the
     * pair. Only the result of the first pop is returned.
     */
    protected fun didPopFragment(fragmentName: String): Boolean {
        var didPop = false
        try {
            didPop = popBelowFragment(fragmentName)
            if (didPop && isTablet()) {
                val detailFragmentName = getTopDetailFragmentTag() ?: ""
                if (isValidMasterDetailCombo(fragmentName, detailFragmentName)) {
                    popBelowFragment(detailFragmentName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} didPopFragment", 1)
        }

        return didPop
    }

    /**
     * Logging helper that popBelowFragment calls when a pop throws.
     */
    protected fun displayFragmentsOnBackStack() {
        try {
            println("************************************* ${mFragmentModule.name} displayFragmentsOnBackStack")
            val backStackLen = supportFragmentManager.backStackEntryCount
            (0 until backStackLen).forEach {
            }
            println("--------------------------------------")
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} displayFragmentsOnBackStack", 1)
        }

    }

    /**
     * Returns the entry just below the top, which is the screen one pop would reveal. For example,
     * with 3 entries it reads index 1, and with fewer than 2 entries it returns null.
     */
    private fun getBackFragmentName(): String? {
        var backFragmentTag: String? = null
        try {
            val backStackLen: Int = supportFragmentManager.backStackEntryCount
            if (backStackLen > 1) {
                val backIndex = backStackLen - 2
                val backFragment = supportFragmentManager.getBackStackEntryAt(backIndex)
                backFragmentTag = backFragment.name
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} getBackFragmentTag", 1)
        }

        return backFragmentTag
    }

    /**
     * Counts from the end, where 1 is the top entry: with 4 entries and numFromLast 2 it reads
     * index 2. Any exception, including the out-of-range index from numFromLast 0, is swallowed
     * and yields null.
     */
    private fun getPrevDetailFragmentName(numFromLast: Int): String? {
        var backFragmentTag: String? = null
        try {
            val backStackLen: Int = supportFragmentManager.backStackEntryCount
            if (numFromLast <= backStackLen) {
                val backIndex = backStackLen - numFromLast
                val backFragment = supportFragmentManager.getBackStackEntryAt(backIndex)
                backFragmentTag = backFragment.name
            }
        } catch (e: Exception) {
        }

        return backFragmentTag
    }

    /**
     * Overloads the Int getString with a lookup by name: first the glob translation, then a string
     * resource with that name, then the name itself. For example, "book_now" with no translation
     * and no resource returns "book_now" and is reported only when isSupportedLanguage is true.
     */
    fun getString(stringName: String): String {
        try {
            var translatedStr: String? = glob.getTranslatedString(stringName)
            if (translatedStr == null || translatedStr.isEmpty()) {
                val id = glob.myApp.applicationContext.resources.getIdentifier(stringName, "string", glob.myApp.packageName)
                if (id != 0) {
                    translatedStr = getResources().getString(id)
                }
            }
            if (translatedStr.isNullOrEmpty()) {
                if (isSupportedLanguage()) {
                    crashErrorHandling(null, "BaseFragment getString=${stringName}", 1)
                }
                translatedStr = stringName
            }

            return translatedStr ?: stringName

        } catch (e: Exception) {
            crashErrorHandling(e, "BaseFragment getString=${stringName}", 1)
        }

        return stringName
    }

    /**
     * Tag of the fragment now in the detail container; null when the container is empty or the
     * fragment has no tag.
     */
    protected fun getTopDetailFragmentTag(): String? {
        var name: String? = null
        try {
            val fragment = supportFragmentManager.findFragmentById(R.id.detailFragmentContainer)
            if (fragment != null) {
                name = fragment!!.getTag()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} getTopDetailFragmentTag", 1)
        }

        return name
    }

    /**
     * Reads the top back stack entry; with an empty stack the index is -1, getBackStackEntryAt
     * throws, and the catch reports it and returns null.
     */
    protected fun getTopFragmentTag(): String? {
        var name: String? = null
        try {
            val backStackLen: Int = supportFragmentManager.backStackEntryCount
            val backIndex = backStackLen - 1
            val backFragment = supportFragmentManager.getBackStackEntryAt(backIndex)
            name = backFragment.name
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} getTopFragmentTag", 1)
        }

        return name
    }

    /**
     * Returns "" instead of null when the master container is empty or its fragment has no tag.
     */
    protected fun getTopMasterFragmentTag(): String {
        var name = ""
        try {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            if (fragment != null) {
                val tag = fragment!!.getTag()
                if (tag != null) {
                    name = tag
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} getTopMasterFragmentTag", 1)
        }

        return name
    }

    protected fun isScreenOnBackStack(fragmentName: String): Boolean {
        var onStack = false
        try {
            // The root screen counts as present without being searched for.
            if (fragmentName == mRootMasterTag) {
                onStack = true
            } else {
                val backStackLen: Int = supportFragmentManager.backStackEntryCount
                (0 until backStackLen).forEach {
                    it.let {
                        val backFragment = supportFragmentManager.getBackStackEntryAt(it)
                        // Case-insensitive and scans every entry, so a match anywhere in the stack
                        // counts.
                        if (backFragment.name.equals(fragmentName, true)) {
                            onStack = true
                        }
                
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "BaseModuleActivity isScreenOnBackStack", 1)
        }
        return onStack
    }

    private fun isSupportedLanguage(): Boolean {
        var valid = false
        try {
            // Locale.toString gives forms such as "pt_BR", and a substring test is used, so
            // "pt_BR" matches "pt". A code that appears anywhere in the string also matches.
            val lang = Locale.getDefault().toString()
            val langs = arrayOf("en", "es", "it", "de", "fr", "nl", "pt", "da", "sv", "no", "nb", "fi", "pl", "tr", "hr", "cs", "ja", "ko", "zh", "el", "ru")
           
                for (ss in langs) {
                    if (lang.contains(ss)) {
                        valid = true
                    };
                }
           
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} isSupportedLanguage", 1)
        }
        return valid
    }

    /**
     * Subclasses return true when the detail fragment belongs beside the master; didPopFragment
     * and popAboveFragment use it to keep or pop the pair together.
     */
    open fun isValidMasterDetailCombo(masterFragmentName: String, detailFragmentName: String): Boolean {
        // default has no master/detail... only master
        return false
    }

    /**
     * Exact, case-sensitive tag comparison; an empty detail container gives false.
     */
    protected fun isVisibleDetailFragment(fragmentName: String): Boolean {
        var validID = false
        try {
            val fragment = supportFragmentManager.findFragmentById(R.id.detailFragmentContainer)
            if (fragment?.tag == fragmentName) {
                validID = true;
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} isVisibleDetailFragment", 1)
        }

        return validID
    }

    /**
     * Puts the named fragment into the master container through replaceMasterFragment unless it is
     * already shown there.
     */
    protected fun moveFromDetailToMaster(fragmentName: String) {
        try {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            val masterName = fragment?.tag ?: ""
            if (masterName != fragmentName) {

                replaceMasterFragment(fragmentName)
            } else {
                println("${mFragmentModule.name} detail already in master")
            }
        } catch (e: Exception) {
            crashErrorHandling(e, "${mFragmentModule.name} moveDetailToMaster", 1)
        }
    }

    protected fun popAboveFragment(popToTag: String) {
        try {
            val fm = supportFragmentManager

            var done = false
            var exitValue = 0
            // Pops from the top until the top entry matches popToTag, which stays on the stack.
            // The loop is capped at 30 passes and ends on an empty stack. For example, with [Home,
            // A, B, C] and "A", it pops C and B, then stops on A.
            while (!done && exitValue < 30 && fm.backStackEntryCount > 0) {
                exitValue++
                val lastIndex = fm.backStackEntryCount - 1
                val lastEntry = fm.getBackStackEntryAt(lastIndex)
                val lastTag = lastEntry.name ?: ""
                if (lastTag.equals(popToTag, true)) {
                    println("${mFragmentModule.name} found fragment so end loop")
                    done = true
                } else if (isTablet() && lastIndex > 1) {
                    val prevIndex = lastIndex - 1
                    val prevEntry = fm.getBackStackEntryAt(prevIndex)
                    val prevTag = prevEntry.name ?: ""

                    if (prevTag == popToTag && isValidMasterDetailCombo(prevTag, lastTag)) {
                        done = true
                    }
                }
                if (done == false) {
                    // Runs synchronously, so the next pass reads the updated backStackEntryCount.
                    fm.popBackStackImmediate()
                } else {
                    println("${mFragmentModule.name} Should not pop")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} popAboveFragment", 1)
        }
    }


    /**
     * @return true if pop succeeded
     */
    private fun popBelowFragment(fragmentName: String): Boolean {
        var popDidSucceed = false

        try {
            val fm = supportFragmentManager
            if (fm.backStackEntryCount > 0) {
                // An empty name pops only the top entry. A name pops that entry and all above it;
                // if the name is not on the stack nothing is popped and false is returned.
                if (fragmentName.isEmpty()) {
                    popDidSucceed = fm.popBackStackImmediate()
                } else {
                    popDidSucceed = fm.popBackStackImmediate(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }
        } catch (e: Exception) {
            try {
                e.printStackTrace()
                println("${mFragmentModule.name} popBelowFragment ${fragmentName}")
                displayFragmentsOnBackStack()

            } catch (ee: Exception) {
                crashErrorHandling(e, "${mFragmentModule.name}  popBelowFragment", 1)
            }
            crashErrorHandling(e, "${mFragmentModule.name}  popBelowFragment", 1)
        }
        return popDidSucceed
    }


    /**
     * Subclasses override it when back must leave the activity; the default ignores the result of
     * didPopFragment.
     */
    override fun popFragment(fragmentName: String) {
        try {
            println("${mFragmentModule.name} should override popFragment in case of need to change activities")
            didPopFragment(fragmentName)
        } catch (e: Exception) {
            crashErrorHandling(e, "${mFragmentModule.name} popFragment", 1)
        }
    }

    open fun replaceDetailFragment(fragmentName: String) {
        try {
            val newFragment = getNewFragment(fragmentName)
            if (newFragment != null) {
                // fragmentName is both the tag and the back stack name, so tag lookups and
                // name-based pops refer to the same screen. Only enter and exit animations are
                // set, with no pop animations.
                val ft = supportFragmentManager.beginTransaction()
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                ft.replace(R.id.detailFragmentContainer, newFragment, fragmentName)
                ft.addToBackStack(fragmentName)
                ft.commit()
            }
        } catch (e: Exception) {
            crashErrorHandling(e, "${mFragmentModule.name} replaceDetailFragment", 1)
        }
    }

    /**
     * Tab screens are swapped without the slide animation.
     */
    private fun isTabFragment(newFragmentName: String): Boolean {
        return newFragmentName == FragmentID.HomeSearch.name ||
                newFragmentName == FragmentID.Login.name ||
                newFragmentName == FragmentID.Favorites.name ||
                newFragmentName == FragmentID.BookingList.name ||
                newFragmentName == FragmentID.More.name

    }

    open fun replaceMasterFragment(fragmentName: String) {
        try {
            val newFragment = getNewFragment(fragmentName)
            if (newFragment != null) {
                // Allows sensor rotation again each time a master screen is replaced.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                if (!isTabFragment(fragmentName)) {
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                }

                val backScreenID = getBackFragmentName()
                // On phones, asking for the screen just below the top pops back to it instead of
                // pushing a duplicate, so the transaction commits empty. For example, with [Home,
                // Search, Results], asking for Search pops Results. Tablets always push.
                if (backScreenID == fragmentName && !isTablet()) {
                    println("${mFragmentModule.name} popbackstack since backScreenID==ScreenID==${backScreenID}")
                    fm.popBackStack()
                } else {
                    ft.replace(R.id.fragmentContainer, newFragment, fragmentName)
                    ft.addToBackStack(fragmentName)
                }

                try {
                    // Has its own try, so a failing commit, such as one after the state was saved,
                    // is only printed.
                    ft.commit()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} replaceMasterFragment${fragmentName}", 1)
        }
    }

    private fun setFromScreen() {
        try {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            // Stores the master tag, or "" when the container is empty, for popFragment callers to
            // read back from Global.
            val fromFragmentName = fragment?.tag ?: ""
            println("${mFragmentModule.name} setFrom= ${fromFragmentName} ")
            Global.setFromFragmentName(fromFragmentName)
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} setFromScreen", 1)
        }
    }

    /**
     * Builds a new TextView and loads the font from assets on every call.
     */
    override fun setTitle(title: String) {
        try {
            val mActionBar = supportActionBar ?: return
            mActionBar!!.setElevation(0f)
            val mTitleTextView = TextView(applicationContext)
            val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mTitleTextView.setLayoutParams(lp)
            mTitleTextView.setText(title)
            mTitleTextView.setTextSize(20f)
            mTitleTextView.setTextColor(Color.parseColor("#FFFFFF"))
            val myCustomFont = Typeface.createFromAsset(assets, "fonts/ProximaNova-Semibold.otf")
            mTitleTextView.setTypeface(myCustomFont)
            // setDisplayOptions replaces all flags, which hides the built-in title, so home-as-up
            // has to be enabled again afterwards.
            mActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            mActionBar!!.setCustomView(mTitleTextView)
            mActionBar!!.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} setTitle", 1)
        }
    }

    /**
     * Same steps as setTitle; onCreate calls it with the initial title.
     */
    fun setupActionBar(title: String) {
        try {
            val mActionBar = supportActionBar ?: return
            mActionBar!!.setElevation(0f)
            val mTitleTextView = TextView(applicationContext)
            val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mTitleTextView.setLayoutParams(lp)
            mTitleTextView.setText(title)
            mTitleTextView.setTextSize(20f)
            mTitleTextView.setTextColor(Color.parseColor("#FFFFFF"))
            val myCustomFont = Typeface.createFromAsset(assets, "fonts/ProximaNova-Semibold.otf")
            mTitleTextView.setTypeface(myCustomFont)
            mActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            mActionBar!!.setCustomView(mTitleTextView)
            mActionBar!!.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} setupActionBar", 1)
        }
    }


    protected fun showToast(msg: String) {
        try {
            // Skipped while the activity is finishing.
            if (!isFinishing) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} showToast", 1)
        }
    }

    fun showToastDebugOnly(toastMsg: String?) {
        try {
            if (!isFinishing) {
                if (toastMsg != null && !toastMsg.isEmpty()) {
                    val myInflater = LayoutInflater.from(this)
                    val view = myInflater.inflate(R.layout.hptoast, null)

                    val toastRoot = view.findViewById<View>(R.id.toast_layout_root)

                    // The color is looked up by name; if it is missing, the id is 0 and getColor
                    // throws, and the outer catch only prints it.
                    val imgResource: Int = resources.getIdentifier("color/red", null, packageName)
                    toastRoot.setBackgroundColor(ContextCompat.getColor(this, imgResource))

                    val textView = view.findViewById<View>(R.id.text) as TextView
                    textView.text = toastMsg

                    val toast = Toast(this)
                    // Shown at the top for the long duration using the inflated layout; null or
                    // empty messages show nothing.
                    toast.setGravity(Gravity.TOP, 0, 0)
                    toast.duration = Toast.LENGTH_LONG
                    toast.view = toastRoot
                    toast.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    protected fun switchFragmentMaster(fragmentName: String) {
        try {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            var backFragmentName = getBackFragmentName()
            if (backFragmentName == null) {
                backFragmentName = ""
            }
            val currentMasterTag = fragment?.tag ?: ""
            // Does nothing when the target is already in the master container. For example, with
            // [Home, List, Detail] showing Detail, asking for List or the root pops back to it,
            // while any other name records Detail as the from-screen and pushes the new fragment.
            if (currentMasterTag != fragmentName) {
                if (backFragmentName == fragmentName || mRootMasterTag == fragmentName) {
                    popAboveFragment(fragmentName);
                } else {
                    Global.setFromFragmentName(currentMasterTag)
                    replaceMasterFragment(fragmentName)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} switchFragment", 1)
        }
    }

    protected fun updateDetailFragment(fragmentName: String) {
        try {
            // Refreshes whatever BaseFragment is in the detail container, whatever fragmentName
            // is; an empty container or a fragment of another type throws and is reported.
            val fragment = supportFragmentManager.findFragmentById(R.id.detailFragmentContainer)
            (fragment!! as BaseFragment).updateUI()
        } catch (e: Exception) {
            crashErrorHandling(e, "${mFragmentModule.name} updateDetailFragment", 1)
        }
    }

    /**
     * Fragment factory for both replace methods; the default null makes them do nothing.
     */
    open fun getNewFragment(fragmentName: String): BaseFragment? {
        return null
    }

    /**
     * Only prints; subclasses with room results override it.
     */
    override fun updateRoomResultsSegment(fragmentName: String) {
        try {
            println("${mFragmentModule.name} should override")
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "${mFragmentModule.name} updateRoomResultsSegment", 1)
        }
    }

    /**
     * Default keeps every screen in the master container.
     */
    open fun doesAppearInDetailView(fragmentName: String): Boolean {
        return false
    }

    /**
     * Default has no matching master and returns "".
     */
    open fun getMatchingMasterFragmentName(detailFragmentName: String): String {
        // default has no master/detail... only master
        return ""
    }

    /**
     * Empty handler; subclasses override it to react to LocalNotif changes.
     */
    override fun notifyObservers(whichItemChanged: LocalNotif) {
    }

    /**
     * Empty default for fragment switch requests from hosted fragments.
     */
    override fun switchFragment(fragmentName: String) {
    }


}
