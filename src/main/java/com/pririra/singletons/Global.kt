/*
 * Process-wide singleton that holds the current root BaseModuleActivity, the name of the fragment
 * navigated from, and typefaces shared by all callers, and that starts crash reporting. Callers
 * set the root with setRootActivity and clear it through resetRootActivityIfSelf.
 */
package com.pririra.singletons

import android.content.Intent

import com.pririra.activity.BaseModuleActivity
import com.pririra.activity.Common
import com.pririra.activity.MyApplication
import com.pririra.data.CustomFont
import com.pririra.services.SendErrorService

const val isDebug = false

object Global {
    private var mRootActivity: BaseModuleActivity? = null
    private var mFromFragmentName = ""
    /**
     * Each typeface is built once, when Global is first accessed, and then shared.
     */
    val boldTypeface = CustomFont.Bold.typeface()
    val regularTypeface = CustomFont.Regular.typeface()
    val mediumTypeface = CustomFont.Medium.typeface()
    val semiboldTypeface = CustomFont.Semibold.typeface()
    val softboldTypeface = CustomFont.Softbold.typeface()

    /**
     * Clears the root only when the given activity is the stored one, so tearing down an older
     * activity cannot wipe out a newer root.
     */
    @JvmStatic
    fun resetRootActivityIfSelf(activity: BaseModuleActivity?) {
        if (mRootActivity == activity) {
            activity?.mFragmentModule?.name
            mRootActivity = null
        }
    }

    fun setRootActivity(activity: BaseModuleActivity?) {
        mRootActivity = activity
        activity?.mFragmentModule?.name
    }

    val rootActivity: BaseModuleActivity?
        get() {
            mRootActivity?.mFragmentModule?.name
            return mRootActivity
        }

    @JvmStatic
    val isDeepLink: Boolean
        get() = CheckRatesResults.getInstance().deepLinkHpid != null

    @JvmStatic
    fun setFromFragmentName(name: String) {
        mFromFragmentName = name
    }

    @JvmStatic
    fun getFromFragmentName(): String {
        return mFromFragmentName
    }

    /**
     * Records the crash data and starts the error reporting service.
     *
     * @param e - Pass current exception if available, otherwise, pass in null.
     * @param extra - Pass any extra information here that can help debug.
     */
    @JvmOverloads
    @JvmStatic
    fun crashErrorHandling(
        e: Exception?,
        extra: String?,
        severity: Int = 0
    ) {
        val ci = Common.getInstance()
        // Debug data is recorded first. The intent carries only the extra text, under
        // "extraCrashInfo". The service starts only when the application context is non-null.
        ci.setupCrashDebugData(e, extra)

        val myApp: MyApplication = ci.myApp
        val ctx = myApp.applicationContext
        ctx?.let {
            val myIntent = Intent(ctx, SendErrorService::class.java)
            myIntent.putExtra("extraCrashInfo", extra);
            ctx.startService(myIntent)
        }
    }
}
