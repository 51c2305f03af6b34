/*
 * Runs a three-step contest screen: open the app's store page for a review, enable notifications,
 * then tap to call showContestPickerDialog. onResume first stores the Common instance in glob,
 * fills in labels and fonts, attaches the button listeners, and lets updateUI lock or unlock each
 * step. Step progress lives in two places: the AcceptedReviewRequest counter in ReviewPromptInfo
 * and the "DidEnableNotifContest" default preference. The click handlers write this state, and
 * updateUI reads it back. onActivityResult takes the results of the social-network and share
 * pickers and sends them to a web view or to email or SMS share intents.
 */
package com.pririra.fragments

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pririra.activity.Common
import com.pririra.activity.R
import com.pririra.data.FragmentID
import com.pririra.data.ReviewPromptInfo
import com.pririra.services.RegistrationIntentService
import com.pririra.singletons.Global

class ContestFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // retainInstance keeps this fragment instance, and its glob field, when the host
            // activity is recreated.
            mFragmentName = FragmentID.Contest.name
            setHasOptionsMenu(true)
            retainInstance = true
        } catch (e: Exception) {
            crashErrorHandling(e, "ContestFragment onCreate", 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        try {
            // The view is not attached to parent here because the fragment manager adds it. If
            // inflation throws, whatever mView held before is returned.
            mView = inflater.inflate(R.layout.hpcontest, parent, false)
        } catch (e: Exception) {
            crashErrorHandling(e, "ContestFragment onCreateView", 0)
        }

        return mView
    }

    override fun onResume() {
        try {
            super.onResume()
            // glob must be set before initLocalizedStrings and the later steps, because they read
            // glob.config and glob.webViewUrlStr.
            glob = Common.getInstance()
            initLocalizedStrings()
            setupFonts()
            // Listeners first: setting one makes a button clickable, and updateUI then locks the
            // steps not yet reached.
            setupListeners()
            updateUI()
            // Once notifications are enabled, every resume calls showContestPickerDialog without
            // waiting for a tap on step 3.
            if (PreferenceManager.getDefaultSharedPreferences(activity as Context).getBoolean("DidEnableNotifContest", false)) {
                showContestPickerDialog()
            }
            // This is registered last, so the one-off layout check measures buttons that already
            // carry their final text and typeface.
            setupTextSizeOnLayout()
        } catch (e: Exception) {
            crashErrorHandling(e, "ContestStepsFragment onResume ", 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result can arrive after the fragment has been detached, and the handlers below need
        // activity and glob.
        if (activity == null || !isAdded) {
            debugLog("Contest onActivityResult unexpected State")
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            // 12: a social network was picked, 13: a share method was picked
            when (requestCode) {
                REQUEST_CODE_SOCIAL_NETWORK -> {
                    // The picker returns its choice as a serializable extra, and the choice is
                    // matched by substring in showInWebView.
                    val socialNetwork = data?.getSerializableExtra("com.pririra.socialnetwork") as String
                    showInWebView(socialNetwork)
                }
                REQUEST_CODE_SHARE -> {
                    val share = data?.getSerializableExtra("com.pririra.share") as String
                    // For example, a choice containing "Email" goes to shareViaEmail. A choice
                    // containing neither "Email" nor "Message" does nothing.
                    if (share.contains("Email")) {
                        shareViaEmail()
                    } else if (share.contains("Message")) {
                        shareViaMessage()
                    }
                }
            }
        }
    }

    /**
     * The chosen network's address is stored in the shared glob.webViewUrlStr before the web view
     * is opened. It opens as a dialog on tablets and as the WebView fragment otherwise. An
     * unrecognised name clears the field to null, and nothing opens.
     */
    private fun showInWebView(socialNetwork: String) {
        if (socialNetwork.contains("Facebook")) {
            glob.webViewUrlStr = "https://www.facebook.com/stayfinder"
        } else if (socialNetwork.contains("Twitter")) {
            glob.webViewUrlStr = "https://www.twitter.com/stayfinder"
        } else if (socialNetwork.contains("Instagram")) {
            glob.webViewUrlStr = "https://www.instagram.com/stayfinder"
        } else {
            glob.webViewUrlStr = null
        }
        if (glob.webViewUrlStr != null) {
            if (glob.isTablet(activity)) {
                showWebViewDialog()
            } else {
                mCallbacks.switchFragment(FragmentID.WebView.name)
            }
        }
    }

    private fun gotoGooglePlay() {
        if (activity == null || !isAdded) {
            debugLog("unexpected State gotoGooglePlay")
            return
        }
        try {
            // On API 21 and above, the market scheme is tried first, with flags that open the
            // store as its own document and keep it out of history. Older releases go straight to
            // the web address.
            if (Build.VERSION.SDK_INT >= 21) {
                val uri = Uri.parse("market://details?id=" + activity?.packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW,
                        uri)
                // Fall back to the web store when no app can handle the market link
                val packageManager: PackageManager? = activity?.applicationContext?.packageManager
                // resolveActivity returns null when no installed app handles the market scheme, so
                // the intent's data is swapped for the web store address.
                if (packageManager != null && goToMarket.resolveActivity(packageManager) == null) {
                    goToMarket.data = Uri.parse("http://play.google.com/store/apps/details?id=" + activity?.packageName)
                }

                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                startActivity(goToMarket)

            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://play.google.com/store/apps/details?id=" + activity?.packageName)))
            }
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            crashErrorHandling(e, "contestFrag gotoGooglePlay", 1)
        }

    }

    /**
     * The step 2 label is a fixed string. The other texts come from glob.config, so glob must
     * already be set.
     */
    fun initLocalizedStrings() {
        (requireView().findViewById(R.id.xReviewAppButton) as Button).text = glob.config.contestStep1
        (requireView().findViewById(R.id.xEnableNotifButton) as Button).text = "Enable Notifications"
        (requireView().findViewById(R.id.xTapNotifButton) as Button).text = glob.config.contestStep3
        (requireView().findViewById(R.id.xContestHeader) as TextView).text = glob.config.contestHeader
        (requireView().findViewById(R.id.xStep1Description) as TextView).text = glob.config.contestStep1Desc
        (requireView().findViewById(R.id.xStep2Description) as TextView).text = glob.config.contestStep2Desc
        (requireView().findViewById(R.id.xStep3Description) as TextView).text = glob.config.contestStep3Desc

    }

    private fun requestGcmTokenFromGoogle() {
        // The registration service starts only when Play Services checks out and the flag is
        // stored. The step 2 click handler writes the flag before calling this method, so the flag
        // check passes from that path.
        val didEnableNotif = PreferenceManager.getDefaultSharedPreferences(activity as Context).getBoolean("DidEnableNotifContest", false)
        if (checkPlayServices() && didEnableNotif) {
            val intent = Intent(activity as Context,
                    RegistrationIntentService::class.java)
            activity?.startService(intent)
        }
    }

    fun setupListeners() {
        (requireView().findViewById(R.id.xReviewAppButton) as Button).setOnClickListener {
            try {
                debugLog("reviewAppButton onclicklistenrer")
                // The counter is raised before the store opens, so updateUI sees a value above 0.
                // This handler does not call updateUI itself. The unlock shows on the next
                // onResume, for example on returning from the store.
                if (checkPlayServices()) {
                    ReviewPromptInfo.incrementReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.AcceptedReviewRequest)
                    gotoGooglePlay()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        (requireView().findViewById(R.id.xEnableNotifButton) as Button).setOnClickListener {
            // apply() writes to disk in the background, but the in-memory preferences change at
            // once. That lets the following updateUI read true.
            PreferenceManager.getDefaultSharedPreferences(activity as Context).edit().putBoolean("DidEnableNotifContest", true).apply()
            updateUI()
            requestGcmTokenFromGoogle()
        }

        (requireView().findViewById(R.id.xTapNotifButton) as Button).setOnClickListener {
            debugLog("ContestFragment xTapNotifButton pressed")
            showContestPickerDialog()
        }
    }

    private fun setupTextSizeOnLayout() {
        val button = requireView().findViewById(R.id.xReviewAppButton) as Button
        button.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Pixel width divided by density gives dp. For example, 600 px at density 3.0 is
                // 200 dp, which is below 250, so all three buttons get the spsmall size.
                // getDimension returns pixels, which is why the size is set with COMPLEX_UNIT_PX.
                val width = (requireView().findViewById(R.id.xReviewAppButton) as Button).width / resources.displayMetrics.density
                debugLog("buttnwidth=" + width)
                if (width < 250) {
                    val smallFontSize = resources.getDimension(R.dimen.spsmall).toInt()
                    (requireView().findViewById(R.id.xEnableNotifButton) as Button).setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize.toFloat())
                    (requireView().findViewById(R.id.xTapNotifButton) as Button).setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize.toFloat())
                    (requireView().findViewById(R.id.xReviewAppButton) as Button).setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize.toFloat())

                }

                (requireView().findViewById(R.id.xReviewAppButton) as Button).viewTreeObserver.removeOnGlobalLayoutListener(this)

            }
        })
    }

    private fun setupFonts() {
        (requireView().findViewById(R.id.xReviewAppButton) as Button).typeface = Global.semiboldTypeface
        (requireView().findViewById(R.id.xEnableNotifButton) as Button).typeface = Global.semiboldTypeface
        (requireView().findViewById(R.id.xTapNotifButton) as Button).typeface = Global.semiboldTypeface
        (requireView().findViewById(R.id.xContestHeader) as TextView).typeface = Global.regularTypeface
        (requireView().findViewById(R.id.xStep1Description) as TextView).typeface = Global.regularTypeface
        (requireView().findViewById(R.id.xStep2Description) as TextView).typeface = Global.regularTypeface
        (requireView().findViewById(R.id.xStep3Description) as TextView).typeface = Global.regularTypeface
        (requireView().findViewById(R.id.xStep1Number) as TextView).typeface = Global.semiboldTypeface
        (requireView().findViewById(R.id.xStep2Number) as TextView).typeface = Global.semiboldTypeface
        (requireView().findViewById(R.id.xStep3Number) as TextView).typeface = Global.semiboldTypeface
    }

    private fun shareViaEmail() {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "plain/text"
            if (Build.VERSION.SDK_INT >= 21) {

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            }
            intent.putExtra(Intent.EXTRA_TEXT, "Download the StayFinder app to enter the bi-weekly contest to win free hotel rooms!  http://onelink.to/stayfinder")
            intent.putExtra(Intent.EXTRA_SUBJECT, "Free Hotel Rooms Contest")
            // When no app accepts the send intent, the chooser start throws
            // ActivityNotFoundException, and a localized toast is shown instead.
            startActivity(Intent.createChooser(intent, getString("SendMail")))
        } catch (e: ActivityNotFoundException) {
            displayToast(getString("NoEmailClients"))
        }

    }

    private fun shareViaMessage() {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= 21) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            }
            intent.data = Uri.parse("sms:")
            intent.type = "vnd.android-dir/mms-sms"
            intent.putExtra("sms_body", "Download the StayFinder app to enter the bi-weekly contest to win free hotel rooms!  http://onelink.to/stayfinder")
            // The intent is started from the host activity. If the fragment has no activity,
            // nothing is started and no toast appears.
            val activity = this.activity
            activity?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            displayToast("No Messaging App found")
        }

    }

    /**
     * Each step unlocks the next one. The step 2 button is clickable only when the review counter
     * is above 0. The step 3 button is clickable only when the notification flag is set. For
     * example, with the counter at 1 and the flag false, step 1 shows its check mark and step 2 is
     * at full opacity. Step 3 stays at 0.5 alpha and cannot be clicked.
     */
    override fun updateUI() {
        mCallbacks.setTitle("StayFinder Contest")
        val didCompleteFirstStep = ReviewPromptInfo.getReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.AcceptedReviewRequest) > 0
        val didCompleteSecondStep = PreferenceManager.getDefaultSharedPreferences(activity as Context).getBoolean("DidEnableNotifContest", false)

        (requireView().findViewById(R.id.xEnableNotifButton) as Button).isClickable = didCompleteFirstStep
        (requireView().findViewById(R.id.xEnableNotifButton) as Button).isFocusable = didCompleteFirstStep
        (requireView().findViewById(R.id.xTapNotifButton) as Button).isClickable = didCompleteSecondStep
        (requireView().findViewById(R.id.xTapNotifButton) as Button).isFocusable = didCompleteSecondStep

        // A step's check mark and the full opacity of the next step are switched together.
        // INVISIBLE rather than GONE keeps each check mark's space, so the rows do not shift.
        if (didCompleteFirstStep) {
            (requireView().findViewById(R.id.xReviewAppCheckMark) as ImageView).visibility = View.VISIBLE
            (requireView().findViewById(R.id.xEnableNotifWrapper) as LinearLayout).alpha = 1.0f
        } else {
            (requireView().findViewById(R.id.xReviewAppCheckMark) as ImageView).visibility = View.INVISIBLE
            (requireView().findViewById(R.id.xEnableNotifWrapper) as LinearLayout).alpha = 0.5f
        }

        if (didCompleteSecondStep) {
            (requireView().findViewById(R.id.xEnableNotifCheckMark) as ImageView).visibility = View.VISIBLE
            (requireView().findViewById(R.id.xTapNotifWrapper) as LinearLayout).alpha = 1.0f
        } else {
            (requireView().findViewById(R.id.xEnableNotifCheckMark) as ImageView).visibility = View.INVISIBLE
            (requireView().findViewById(R.id.xTapNotifWrapper) as LinearLayout).alpha = 0.5f
        }

    }
}
