/*
 * Runs the login screen for group and hotel accounts. It fills the email and password fields from
 * a saved login response, the application's stored account or shared preferences, then sends a
 * login request through the shared Volley queue and routes a successful login to a group summary,
 * a hotel summary or a hotel chooser. onResume runs setupView once per view, using the text of the
 * xAccess label as the marker that setup has happened, and runs updateUI on every resume. Each
 * request stores its tag in mRequestTagInProgress just before it is queued, and onPause and onStop
 * cancel by that tag. The HotelAccountResults.isHotelSummaryUpdated flag is cleared in onCreate
 * and checked in onResume, which then fetches the summary again on phones.
 */
package com.pririra.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.VolleyError
import com.pririra.activity.Common
import com.pririra.activity.MyApplication
import com.pririra.activity.R
import com.pririra.data.AccountInfo
import com.pririra.data.FragmentID
import com.pririra.data.LocalNotif
import com.pririra.data.NO_SELECTION
import com.pririra.data.ReviewPromptInfo
import com.pririra.messaging.VolleyHandler
import com.pririra.request.VolleyRequestGroupSummary
import com.pririra.request.VolleyRequestHotelSummary
import com.pririra.request.VolleyRequestLogin
import com.pririra.response.GroupSummaryResponse
import com.pririra.response.HotelSummaryResponse
import com.pririra.response.LoginResponse
import com.pririra.singletons.Global
import com.pririra.singletons.GroupAccountResults
import com.pririra.singletons.HotelAccountResults
import com.pririra.singletons.LoginObj

import java.util.Date

/**
 * Login tab fragment; its view comes from R.layout.hplogin, and setupView wires it up lazily from
 * onResume rather than from onCreateView.
 */
class LoginFragment : BaseFragment() {
    /**
     * Tag of the most recently queued request ("Login", "HotelSummary" or "GroupSummary"). It is
     * not reset when a response arrives, so onPause and onStop may call cancelAll for a tag with
     * nothing pending, which cancels nothing.
     */
    internal var mRequestTagInProgress: String? = null

    //region Life Cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            mFragmentName = FragmentID.Login.name
            setHasOptionsMenu(true)
            // Keeps this fragment instance across configuration changes, so fields such as
            // mRequestTagInProgress survive while the view is rebuilt; this is why onResume checks
            // per view whether setup is needed.
            retainInstance = true
            val hotelResults = HotelAccountResults.getInstance()
            // Clears the refresh flag so the first onResume does not send a summary request;
            // onResume only refetches when the flag has been set to true after this point.
            hotelResults.isHotelSummaryUpdated = false
        } catch (e: Exception) {
            crashErrorHandling(e, "LoginFragment onCreate", 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            // Inflated without attaching to parent, because the fragment machinery adds the
            // returned view itself; if inflation throws, mView keeps its previous value and that
            // value is returned.
            mView = inflater.inflate(R.layout.hplogin, parent, false)
        } catch (e: Exception) {
            crashErrorHandling(e,"LoginFragment onCreateView", 0)
        }
        return mView
    }

    //endregion
    fun setupView() {
        // The order matters: initLoginInfo settles the expiry and credentials before updateUI
        // (called afterwards by onResume) reads them, and initLocalizedStrings fills the xAccess
        // label that marks this view as set up.
        try {
            setupTabBar("TabLogin")
            // Clears the log-off marker each time the login screen is set up.
            LoginObj.isLogoffPressed = false
            glob.accountServices = true
            initLoginInfo()
            setupFonts()
            initLocalizedStrings()
            val xUserEmail = requireView().findViewById<View>(R.id.xUserEmail) as EditText
            xUserEmail.isSelected = false
            val xProgressBar = requireView().findViewById<View>(R.id.xProgressBar) as ProgressBar
            xProgressBar.visibility = View.GONE
            // Listeners are attached only here, so a view that skips setupView would have buttons
            // that do nothing.
            setupListeners()
            mCallbacks?.setTitle(getString("GroupAccounts"))
            val ab = (activity as AppCompatActivity).supportActionBar
            // No up arrow, since the login screen is reached as a top-level tab.
            ab?.setDisplayHomeAsUpEnabled(false)
        } catch (e: Exception) {
            crashErrorHandling(e, "LoginFragment setupView", 0)
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            // An empty xAccess label means this view has not gone through setupView yet, for
            // example a fresh view created after a configuration change on the retained fragment.
            val xAccess = requireView().findViewById<View>(R.id.xAccess) as TextView
            val labelText = xAccess.text
            if (labelText.isEmpty()) {
                setupView()
            }
            // Runs on every resume and overwrites both fields from the current login state, so
            // anything typed before a pause is replaced.
            updateUI()
            val hotelResults = HotelAccountResults.getInstance()
            // Refreshes only on phones. The flag is cleared before the request is sent, so the
            // same update is not fetched again on the next resume.
            if (hotelResults.isHotelSummaryUpdated && !glob.isTablet(activity)) {
                HotelAccountResults.getInstance().isHotelSummaryUpdated = false
                sendSummaryRequest()
            }
        } catch (e: Exception) {
            crashErrorHandling(e, "LoginFragment onResume ", 1)
        }
    }

    /**
     * Cancelling by tag stops Volley from delivering the pending response. Its listeners call
     * requireView and switch fragments, which should not happen while the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        debugLog("login onPause")
        try {
            // Hides the progress bar only when a tag exists. The login error listener does not
            // hide it, so the bar can otherwise stay visible.
            if (mRequestTagInProgress != null) {
                val instance = VolleyHandler.getInstance(MyApplication.getAppContext())
                instance.requestQueue.cancelAll(mRequestTagInProgress)
                val pb = requireView().findViewById<View>(R.id.xProgressBar) as ProgressBar
                pb.visibility = View.GONE
            }
            val editText = requireView().findViewById<View>(R.id.xUserPassword) as EditText
            closeKeyboard(activity, editText.windowToken)
        } catch (e: Exception) {
            // Failures here are only printed, not reported through crashErrorHandling.
            e.printStackTrace()
        }
    }

    /**
     * Does the same cancellation and keyboard closing as onPause, but outside a try block, and
     * calls super.onStop last so the view still exists when requireView is called.
     */
    override fun onStop() {
        debugLog("login onStop")
        if (mRequestTagInProgress != null) {
            val instance = VolleyHandler.getInstance(MyApplication.getAppContext())
            instance.requestQueue.cancelAll(mRequestTagInProgress)
            val pb = requireView().findViewById<View>(R.id.xProgressBar) as ProgressBar
            pb.visibility = View.GONE
        }
        val editText = requireView().findViewById<View>(R.id.xUserPassword) as EditText
        closeKeyboard(activity, editText.windowToken)
        super.onStop()
    }

    /**
     * Only logs; results reach this screen through handleActivityResultFromAuthManager instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("Login onActivityResult")
    }

    /**
     * Logs the request and result codes; any returned intent is ignored.
     */
    fun handleActivityResultFromAuthManager(requestCode: Int, resultCode: Int, data: Intent?) {
        val msg = "Login handleActivityResultFromAuthManager $requestCode $resultCode"
        println(msg)
        if (data != null) {
            println("Login handleActivityResultFromAuthManager has intent, but we do nothing here")
        }
    }

    /**
     * Adds the user name, account type and account ID from the saved login response to the report
     * text, after refreshing glob from the application object.
     */
    override fun crashErrorHandling(e: Exception, extra: String, severity: Int) {
        try {
            val myApplication = activity?.applicationContext as MyApplication
            glob = myApplication.global
            val loginResponse = LoginObj.getLoginResponse()
            if (loginResponse != null) {
                super.crashErrorHandling(e, extra + "\n user=" + loginResponse.userName + " type=" + loginResponse.accountType + " id=" + loginResponse.accountID, severity)
            }
        } catch (ee: Exception) {
            super.crashErrorHandling(ee, extra, severity)
        }
    }

    /**
     * Labels are looked up by string key. xAccess is set last, so if any earlier lookup throws,
     * xAccess stays empty and onResume runs setupView again on the next resume.
     */
    fun initLocalizedStrings() {
        try {
            val xUserEmail = requireView().findViewById<View>(R.id.xUserEmail) as EditText
            xUserEmail!!.hint = getString("Email")

            val xforgot = requireView().findViewById<View>(R.id.xForgotButton) as Button
            xforgot!!.text = getString("ForgotPassword")
            val xlogin = requireView().findViewById<View>(R.id.xLoginButton) as Button
            xlogin!!.text = getString("LogOn")
            val xcreate = requireView().findViewById<View>(R.id.xCreateAccountButton) as Button
            xcreate!!.text = getString("CreateAccount")
            val groupAccounts = requireView().findViewById<View>(R.id.xGroupAccounts) as TextView
            groupAccounts.text = getString("GroupAccounts")
            val xAccess = requireView().findViewById<View>(R.id.xAccess) as TextView
            xAccess.text = getString("Access")
        } catch (e: Exception) {
            crashErrorHandling(e, "LoginScreen InitLocalStrings", 1)
        }
    }

    /**
     * Does nothing for a null or empty user name. A null password is stored in LoginObj as "" so
     * that credentials are never saved with a null password.
     */
    fun handleCredentialsRetrieved(userName: String?, password: String?) {
        if (userName != null && userName.isNotEmpty()) {
            if (password == null) {
                LoginObj.updateLoginCredentials(userName, "")
            } else {
                LoginObj.updateLoginCredentials(userName, password)
            }
            val xUserEmail = requireView().findViewById<View>(R.id.xUserEmail) as EditText
            xUserEmail.setText(userName)
            val xPassword = requireView().findViewById<View>(R.id.xUserPassword) as EditText
            xPassword.setText(password)
        }
    }

    /**
     * Example: a login dated 3 days ago gives days = 3, which is under 4, so the login stays
     * valid; at 4 days it expires and the saved response loses both its date and its logged-in
     * state.
     */
    private fun initLoginInfo() {
        try {
            // a login older than 4 days counts as expired
            var isExpired = true
            val loginResponse = LoginObj.getLoginResponse()
            // With no saved response or no login date, isExpired stays true, so the fallback below
            // runs.
            if (loginResponse != null && loginResponse.loggedInDate != null) {
                val now = Date()
                val loginDate = loginResponse.loggedInDate
                val days = Common.countDaysBetween(loginDate, now)
                if (days < 4) {
                    isExpired = false
                }
            }
            if (isExpired) {
                if (loginResponse != null) {
                    loginResponse.loggedInDate = null
                    loginResponse.isLoggedIn = false
                }
            }
            // This branch also covers a login that has just expired. It reloads the credentials
            // from the application's stored account so the fields can be filled again.
            if (!LoginObj.isLoggedIn()) {

                val myApplication = activity?.applicationContext as MyApplication
                val creds = myApplication.loginFromDb
                LoginObj.updateLoginCredentials(creds.userName, creds.password)
            }
        } catch (e: Exception) {
            crashErrorHandling(e, "LoginScreen initLoginInfo", 1)
        }
    }
    public override
    /**
     * Fills both fields from the saved login response when there is one. Otherwise it fills only
     * the user name, from the "LoginUserName" preference that sendLoginRequest writes on success,
     * and leaves the password empty.
     */
    fun updateUI() {
        try {
            var loginUserName = ""
            var loginPassword = ""
            val loginResponse = LoginObj.getLoginResponse()
            if (loginResponse != null) {
                loginUserName = loginResponse.userName
                loginPassword = loginResponse.password
            } else {
                val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                val n = preferences.getString("LoginUserName", "")
                // getString can return null, so a null value leaves the user name as "".
                if (n != null) {
                    loginUserName = n
                }
            }
            val xUserEmail = requireView().findViewById<View>(R.id.xUserEmail) as EditText
            xUserEmail.setText(loginUserName)
            val xPassword = requireView().findViewById<View>(R.id.xUserPassword) as EditText
            xPassword.setText(loginPassword)
        } catch (e: Exception) {
            crashErrorHandling(e, "LoginFragment SetupView ", 1)
        }
    }

    /**
     * Font failures are only printed, because a missing typeface does not stop the screen from
     * working.
     */
    private fun setupFonts() {
        try {
            val xGroupAccounts = requireView().findViewById<View>(R.id.xGroupAccounts) as TextView
            xGroupAccounts.typeface = Global.semiboldTypeface
            val xAccess = requireView().findViewById<View>(R.id.xAccess) as TextView
            xAccess.typeface = Global.mediumTypeface
            val xUserEmail = requireView().findViewById<View>(R.id.xUserEmail) as EditText
            xUserEmail.typeface = Global.mediumTypeface
            val xPassword = requireView().findViewById<View>(R.id.xUserPassword) as EditText
            xPassword.typeface = Global.mediumTypeface
            val xLoginButton = requireView().findViewById<View>(R.id.xLoginButton) as Button
            xLoginButton.typeface = Global.mediumTypeface
            val xForgotButton = requireView().findViewById<View>(R.id.xForgotButton) as Button
            xForgotButton.typeface = Global.mediumTypeface
            val xCreateAccountButton = requireView().findViewById<View>(R.id.xCreateAccountButton) as Button
            xCreateAccountButton.typeface = Global.mediumTypeface
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setupListeners() {
        val xForgotButton = requireView().findViewById<View>(R.id.xForgotButton) as Button
        xForgotButton.setOnClickListener {
            try {
                print("forgot onclicklistener")
                val xforgotButton = requireView().findViewById<View>(R.id.xForgotButton) as Button
                // Gives press feedback by darkening the button; the background is not restored
                // here.
                xforgotButton.setBackgroundResource(R.color.darkblue)
                var emailParam = ""
                val xUserEmail = requireView().findViewById<View>(R.id.xUserEmail) as EditText
                // The email is added to the query only when the field has text, so an empty field
                // sends no Email parameter.
                if (xUserEmail.text != null && xUserEmail.text.isNotEmpty()) {
                    emailParam = "&Email=" + xUserEmail.text
                }
                val url = "https://www.lodgingapp.example/ForgotLogin.htm?sc=androidApp&isMobile&locale=" + glob.localeForLanguage + emailParam
                // The URL is stored in glob.webViewUrlStr before the switch, so it is already in
                // place when the WebView fragment is opened.
                glob.webViewUrlStr = url
                mCallbacks?.switchFragment(FragmentID.WebView.name)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }


        val xCreateAccountButton = requireView().findViewById<View>(R.id.xCreateAccountButton) as Button
        xCreateAccountButton.setOnClickListener {
            print("createAccount button clicked")
            debugLog("create onclicklistener")
            try {
                // Passes the locale and the app version as query parameters to the
                // account-creation page.
                val localeParam = "&Locale=" + glob.getLocaleForLanguage()
                val url = "https://www.lodgingapp.example/Group-Rate/?sc=androidApp&iframe=1&kw=" + glob.appVersion + localeParam
                glob.webViewUrlStr = url
                mCallbacks?.switchFragment(FragmentID.WebView.name)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val xLoginButton = requireView().findViewById<Button>(R.id.xLoginButton)
        xLoginButton.setOnClickListener {
            debugLog("login onclicklistener")
            try {
                val xUserEmail = requireView().findViewById<View>(R.id.xUserEmail) as EditText
                val username = xUserEmail.text.toString()
                val xUserPassword = requireView().findViewById<View>(R.id.xUserPassword) as EditText
                val password = xUserPassword.text.toString()
                // Both fields must be non-empty, with no trimming, so a user name of "  " still
                // sends a request.
                if (username.isNotEmpty() && password.isNotEmpty()) {
                    sendLoginRequest(username, password)
                } else {
                    val title = getString("MissingRequiredFields")
                    // The two leading newlines put space between the title and the message body in
                    // the dialog.
                    val msg = "\n\n" + getString("PleaseEnterUserPass")
                    showMessage(title, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val xUserEmail = requireView().findViewById<View>(R.id.xUserEmail) as EditText

        // Used by both text fields. Masking with 0xFF keeps only the low byte of actionId, so
        // extra flag bits above it do not stop NEXT or DONE from matching.
        val loginEditorActionListener = object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                when (actionId.and(0xFF)) {
                    EditorInfo.IME_ACTION_NEXT -> {
                        debugLog("next")
                        handled = false
                    }
                    EditorInfo.IME_ACTION_DONE -> {
                        debugLog("done")
                        handled = false
                    }
                }
                // Always returns false, so the text field still performs its default action for
                // NEXT or DONE; this listener only logs.
                return handled
            }
        }
        xUserEmail.setOnEditorActionListener(loginEditorActionListener)
        val xUserPassword = requireView().findViewById<View>(R.id.xUserPassword) as EditText
        xUserPassword.setOnEditorActionListener(loginEditorActionListener)
    }

    /**
     * The tab containers (LinearLayouts) take the clicks, while the inner Buttons only show the
     * selected state.
     */
    private fun setupTabBar(selectedTabName: String) {
        try {
            // Marks a button selected only when the tag matches its name exactly, so a tag such as
            // "TabLogin" selects one tab and an unknown tag selects none.
            fun setTabBarSelected(tag: String) {
                val xTabBarHSButton = mView.findViewById<View>(R.id.ButtonHotelSearch) as Button
                val xTabBarLogInButton = mView.findViewById<View>(R.id.ButtonLogin) as Button
                val xTabBarFavButton = mView.findViewById<View>(R.id.ButtonFav) as Button
                val xTabBarBookingsButton = mView.findViewById<View>(R.id.ButtonBookings) as Button
                val xTabBarMoreButton = mView.findViewById<View>(R.id.ButtonMore) as Button
                xTabBarHSButton.isSelected = tag == "TabSearch"
                xTabBarLogInButton.isSelected = tag == "TabLogin"
                xTabBarFavButton.isSelected = tag == "TabFav"
                xTabBarBookingsButton.isSelected = tag == "TabBookings"
                xTabBarMoreButton.isSelected = tag == "TabMore"
            }
            val xTabBarHSButton = mView.findViewById<View>(R.id.TabBarButtonHotelSearch) as LinearLayout
            val xTabBarLogInButton = mView.findViewById<View>(R.id.TabBarButtonLogin) as LinearLayout
            val xTabBarFavButton = mView.findViewById<View>(R.id.TabBarButtonFav) as LinearLayout
            val xTabBarBookingsButton = mView.findViewById<View>(R.id.TabBarButtonBookings) as LinearLayout
            val xTabBarMoreButton = mView.findViewById<View>(R.id.TabBarButtonMore) as LinearLayout
            xTabBarHSButton.setOnClickListener { v ->
                val tabName = v.tag.toString()
                setTabBarSelected(tabName)
                mCallbacks?.switchFragment(FragmentID.HomeSearch.name)
            }
            xTabBarLogInButton.setOnClickListener { v ->
                val tabName = v.tag.toString()
                setTabBarSelected(tabName)
                // The login tab switches to the Login fragment even while this screen is showing.
                mCallbacks?.switchFragment(FragmentID.Login.name)
            }
            xTabBarFavButton.setOnClickListener { v ->
                val tabName = v.tag.toString()
                setTabBarSelected(tabName)
                mCallbacks?.switchFragment(FragmentID.Favorites.name)
            }
            xTabBarBookingsButton.setOnClickListener { v ->
                val tabName = v.tag.toString()
                setTabBarSelected(tabName)
                mCallbacks?.switchFragment(FragmentID.BookingList.name)
            }
            xTabBarMoreButton.setOnClickListener { v ->
                val tabName = v.tag.toString()
                setTabBarSelected(tabName)
                mCallbacks?.switchFragment(FragmentID.More.name)
            }
            val xTabBarHSTextView = mView.findViewById<View>(R.id.TabTitleHotelSearch) as TextView
            val xTabBarFavTextView = mView.findViewById<View>(R.id.TabTitleFav) as TextView
            val xTabBarBookingsTextView = mView.findViewById<View>(R.id.TabTitleBookings) as TextView
            val xTabBarLogInTextView = mView.findViewById<View>(R.id.TabTitleLogin) as TextView
            xTabBarHSTextView.text = getString("Hotels")
            xTabBarHSTextView.visibility = View.VISIBLE
            xTabBarFavTextView.text = getString("Favorites")
            xTabBarFavTextView.visibility = View.VISIBLE
            xTabBarBookingsTextView.text = getString("Bookings")
            xTabBarBookingsTextView.visibility = View.VISIBLE
            xTabBarLogInTextView.text = getString("LogOn")
            xTabBarLogInTextView.visibility = View.VISIBLE
            // Marks the tab passed in from setupView, which is always "TabLogin" in this fragment.
            setTabBarSelected(selectedTabName)
        } catch (e: Exception) {
            crashErrorHandling(e, javaClass.simpleName + " " + getMethodName(e), 1)
        }
    }

    /**
     * Shows the progress bar, posts the user name and password as form parameters, and leaves
     * routing to the listeners, which run after the request completes.
     */
    private fun sendLoginRequest(username: String, password: String) {
        try {
            val xProgressBar = requireView().findViewById<View>(R.id.xProgressBar) as ProgressBar
            xProgressBar.visibility = View.VISIBLE
            val params = HashMap<String, String>()
            params["Username"] = username
            params["Password"] = password
            val locale = Common.getInstance().localeForLanguage
            val url = "https://www.lodgingapp.example/Common/Services/Mobile/AccountServices.cfc?method=ProcessLogin&Locale=" + locale
            val responseListener = Response.Listener<LoginResponse> { response ->
                debugLog("Login onResponse Login ")
                val pb = requireView().findViewById<View>(R.id.xProgressBar) as ProgressBar
                pb.visibility = View.GONE
                // A null response and a response with isLoggedIn false are both treated as failed
                // logins and get the same message.
                if (response != null && response.isLoggedIn) {
                    val myApplication = activity?.applicationContext as MyApplication
                    var creds = myApplication.loginFromDb
                    // Creates a new stored account when none exists; otherwise it updates the user
                    // name and password of the existing one in place before saving.
                    if (creds == null) {
                        creds = AccountInfo(username, password, "", "", 0)
                    } else {
                        creds.userName = username
                        creds.password = password
                    }
                    myApplication.saveAccountInfoToDb(creds)
                    // The user name and password typed here are copied into the response before it
                    // is stored. updateUI fills the fields from these values, and loggedInDate
                    // drives the 4-day expiry in initLoginInfo.
                    response.password = password
                    response.userName = username
                    response.loggedInDate = Date()
                    LoginObj.setLoginResponse(response)
                    ReviewPromptInfo.incrementReviewPromptInfo(ReviewPromptInfo.ReviewPromptField.NumTimesUsedSinceLastPrompt)
                    val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                    val editor = preferences.edit()
                    // Saved so that updateUI can still fill in the user name when there is no
                    // login response.
                    editor.putString("LoginUserName", username)
                    editor.apply()
                    mCallbacks?.notifyObservers(LocalNotif.DidLogIn)
                    // The account type is compared ignoring case, so "group" and "GROUP" both take
                    // the group path. sendSummaryRequest then chooses its request from LoginObj,
                    // which already holds this response.
                    if (response.getAccountType().equals("Group", ignoreCase = true)) {
                        sendSummaryRequest()

                    } else if (response.getAccountType().equals("Hotel", ignoreCase = true)) {
                        glob.hotelPushRegInProgress = true
                        sendPushRequestToGoogle()
                        // Example: a hotel account with 3 hotels clears the hotel selection and
                        // opens the chooser, while a single hotel goes straight to the summary
                        // request.
                        if (response.getNumberHotels() > 1) { //show hotel chooser if have multi hotels
                            LoginObj.setSelectedOtherHotelIndex(NO_SELECTION)
                            mCallbacks?.switchFragment(FragmentID.HotelChoice.name)
                        } else {
                            sendHotelSummaryRequest()
                        }
                    } else {
                        // Any other account type is reported, and the screen stays as it is with
                        // the progress bar already hidden.
                        sendErrorReport("Login sendLoginRequest resp account type = " + response.getAccountType())
                    }
                } else {
                    showMessage(getString("LogInFailed"), "\n\n" + getString("PleaseCheckUserPass"))
                }
            }
            // Shows the same message as a rejected login, so a network failure cannot be told
            // apart from wrong credentials.
            val errorListener = Response.ErrorListener { e ->
                debugLog("Login onErrorResponse  Error:  for url=$url" + e.message)
                showMessage(getString("LogInFailed"), "\n\n" + getString("PleaseCheckUserPass"))
            }
            val request = VolleyRequestLogin(url, LoginResponse::class.java, params, responseListener, errorListener)
            // The tag is set before the request is queued, so onPause and onStop can cancel it
            // from then on.
            mRequestTagInProgress = "Login"
            request.tag = mRequestTagInProgress
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendHotelSummaryRequest() {
        try {
            val xProgressBar = requireView().findViewById<View>(R.id.xProgressBar) as ProgressBar
            xProgressBar.visibility = View.VISIBLE
            val locale = Common.getInstance().localeForLanguage

            // A missing account ID is sent as an empty string rather than left out of the
            // parameters.
            var accountId = LoginObj.getAccountID()
            if (accountId == null) {
                accountId = ""
            }
            val params = HashMap<String, String>()
            params["Account_ID"] = accountId
            params["Type"] = "Hotel"
            // The version is sent with an "a" prefix, so an appVersion of "5.2" is sent as "a5.2".
            params["Version"] = "a" + Common.getInstance().appVersion
            params["Locale"] = locale


            val url = "https://www.lodgingapp.example/Common/Services/Mobile/AccountServices.cfc?method=GetHotelSummary&Locale=" + locale
            val responseListener = Response.Listener<HotelSummaryResponse> { response ->
                debugLog("onResponse HotelSummaryCounts ")
                val pb = requireView().findViewById<View>(R.id.xProgressBar) as ProgressBar
                pb.visibility = View.GONE
                // An empty response keeps the user on this screen and shows a toast; only a
                // non-null response is stored and leads to the counts screen.
                if (response == null) {
                    val msg = getString("NoResultsFound") + ", " + getString("PleaseTryLater")
                    displayToast(msg)
                } else {
                    val hotelResults = HotelAccountResults.getInstance()
                    // The response is stored before the fragment switch, so the counts screen can
                    // read it from HotelAccountResults.
                    hotelResults.setHotelSummaryResponse(response)
                    mCallbacks?.switchFragment(FragmentID.HotelMainCounts.name)
                }
            }
            val errorListener = Response.ErrorListener { e ->
                debugLog("Login hotelSummary onErrorResponse for url $url = " + e.localizedMessage)
                val pb = requireView().findViewById<View>(R.id.xProgressBar) as ProgressBar
                pb.visibility = View.GONE
                displayToast(getString("PleaseTryLater"))
            }
            val request = VolleyRequestHotelSummary(url, HotelSummaryResponse::class.java, params, responseListener, errorListener)
            mRequestTagInProgress = "HotelSummary"
            request.tag = mRequestTagInProgress
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendGroupSummaryRequest() {
        try {
            val xProgressBar = requireView().findViewById<View>(R.id.xProgressBar) as ProgressBar
            xProgressBar.visibility = View.VISIBLE
            val locale = Common.getInstance().localeForLanguage

            val params = HashMap<String, String>()
            val loginResponse = LoginObj.getLoginResponse()
            // The account ID is read from the login response here, whereas the hotel request reads
            // it from LoginObj.getAccountID; either way a null ID is sent as "".
            var accountId = loginResponse?.getAccountID()
            if (accountId == null) {
                accountId = ""
            }
            params["Account_ID"] = accountId
            params["Type"] = "Group"
            params["Version"] = "a" + Common.getInstance().appVersion
            params["Locale"] = locale
            val url = "https://www.lodgingapp.example/Common/Services/Mobile/AccountServices.cfc?method=GetGroupSummary&Locale=" + locale
            val responseListener = Response.Listener<GroupSummaryResponse> { response ->
                debugLog("onResponse groupSummary ")
                val pb2 = requireView().findViewById<View>(R.id.xProgressBar) as ProgressBar
                pb2.visibility = View.GONE
                if (response == null) {
                    val msg = getString("NoResultsFound") + ", " + getString("PleaseTryLater")
                    displayToast(msg)
                } else if (response.getNumberGroupRequests() == 0) {
                    mCallbacks?.switchFragment(FragmentID.EmptyGroup.name)
                } else {
                    val groupResults = GroupAccountResults.getInstance()
                    groupResults.setGroupSummaryResponse(response)
                    // Resets the selection so the summary screen opens with no request chosen,
                    // even if one was selected in an earlier session.
                    groupResults.setSelectedRequestIndex(NO_SELECTION)
                    mCallbacks?.switchFragment(FragmentID.GroupSummary.name)
                }
            }
            val errorListener = Response.ErrorListener { e ->
                debugLog("Login sendGroupSummaryRequest error = " + e.localizedMessage)
                val pb2 = requireView().findViewById<View>(R.id.xProgressBar) as ProgressBar
                pb2.visibility = View.GONE
                displayToast(getString("PleaseTryLater"))
            }
            val request = VolleyRequestGroupSummary(url, GroupSummaryResponse::class.java, params, responseListener, errorListener)
            mRequestTagInProgress = "GroupSummary"
            request.tag = mRequestTagInProgress
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called after a group login and from onResume when a refresh is flagged. The choice between
     * the group and hotel request depends only on the account type held in LoginObj.
     */
    private fun sendSummaryRequest() {
        try {
            val isGroup = LoginObj.isGroupAccountType()
            if (isGroup) {
                sendGroupSummaryRequest()
            } else {
                sendHotelSummaryRequest()
            }
        } catch (e: Exception) {
            crashErrorHandling(e, "LoginScreen sendSummaryReqeust", 1)
        }
    }

    private fun sendPushRequestToGoogle() {
    }

    @Suppress("unused")
    private
    fun setupTestUsersAndPasswords() {
    }
}
