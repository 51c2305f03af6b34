/*
 * Hosts the login screen and tries to get stored credentials so the user need not type them.
 * onCreate adds the root LoginFragment. onStart first looks for a saved login in LoginObj or the
 * application's database. Only if none is found does it build an AuthManager and request a
 * credential. AuthManager results come back through the GoogleView, SmartLockView and HintView
 * callbacks, or through onActivityResult, and are forwarded to the LoginFragment. After a DidLogIn
 * notification, the logged-in name and password are saved back through the same AuthManager.
 * Fragment names that belong to other modules are routed to their activities.
 */
package com.pririra.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AlertDialog

import com.github.charbgr.authmanager.AuthManager
import com.github.charbgr.authmanager.models.SuccessPayload
import com.github.charbgr.authmanager.views.GoogleView
import com.github.charbgr.authmanager.views.HintView
import com.github.charbgr.authmanager.views.SmartLockView
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Status
import com.pririra.data.ExtraKey
import com.pririra.data.FragmentID
import com.pririra.data.FragmentModule
import com.pririra.data.LocalNotif
import com.pririra.fragments.BaseFragment
import com.pririra.fragments.LoginFragment
import com.pririra.fragments.WebViewFragment
import com.pririra.singletons.Global
import com.pririra.singletons.LoginObj

/**
 * The activity is its own GoogleApiClient listener and the view for all three AuthManager flows
 * (Google sign-in, Smart Lock and email hints), so every auth outcome lands in the callbacks
 * below.
 */
class LoginActivity : BaseModuleActivity(),

    // Google Sign-In stuff
    GoogleApiClient.OnConnectionFailedListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleView,

    // Smart-Lock stuff
    SmartLockView,

    // SAVE-EMAIL-HINT
    HintView {


    /**
     * Stays null until initAuthManager runs, which happens only when onStart finds no stored
     * login. Every use is null-guarded, so requests, saves and deletes silently do nothing before
     * then.
     */
    private var authManager: AuthManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_fragment)
            mRootMasterTag = FragmentID.Login.name
            mFragmentModule = FragmentModule.Login

            // On recreation the fragment manager has already restored the fragment, so adding it
            // again would stack a duplicate LoginFragment.
            if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
                val fragment = getNewFragment(mRootMasterTag)
                if (fragment != null) {
                    // The tag is FragmentID.Login.name, the same value as mRootMasterTag, which
                    // handleCredentialsRetrieved and onActivityResult compare against to find the
                    // LoginFragment.
                    supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment, FragmentID.Login.name).commit()
                }
            }

            Global.setRootActivity(null)
        }

        catch (e: Exception) {
            e.printStackTrace()
            // As in every method here, the failure is logged and passed to the base class's
            // crashErrorHandling with a label, so the method returns normally instead of throwing.
            crashErrorHandling(e, this.mFragmentModule.name + " onCreate", 1)
        }
    }

    override fun onStart() {
        try {
            super.onStart()

            // onStart runs on every return to the foreground, so the credential request repeats
            // each time while no login is stored, but the AuthManager itself is built only once.
            if (! didRetrieveLoginCredentials()) {
                initAuthManager()

                authManager?.requestCredential()
            }
        }

        catch (e: Exception) {
            super.crashErrorHandling(e, "onStart", 1)
        }
    }

    /**
     * Returns true if LoginObj already reports a login, or if the database account has a non-empty
     * userName. For example, a stored userName of "" gives false, which triggers the Smart Lock
     * request.
     */
    private fun didRetrieveLoginCredentials(): Boolean {
        var didRetrieve = false

        try {
            if (LoginObj.isLoggedIn()) {
                didRetrieve = true
            }

            else {
                // If the application class is not MyApplication, the cast throws, the catch
                // handles it, and the method returns false.
                val app = this.applicationContext as MyApplication
                val account = app.loginFromDb
                // The database values are copied into LoginObj even when they are empty, before
                // the emptiness check.
                LoginObj.updateLoginCredentials(account.userName, account.password)

                if (account.userName.length > 0) {
                    didRetrieve = true
                }
            }
        }

        catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, this.mFragmentModule.name + " didRetrieveLoginCred", 1)
        }

        return didRetrieve
    }

    /**
     * Returns true for exactly the fifteen fragment IDs listed, compared by enum name. Any other
     * name, including Login and WebView, gives false.
     */
    override fun doesAppearInDetailView(fragmentName: String): Boolean {
        var appearInDetail = false

        try {
            when {
                fragmentName == FragmentID.EmptyGroup.name -> appearInDetail = true
                fragmentName == FragmentID.FullRequest.name -> appearInDetail = true
                fragmentName == FragmentID.GroupContactHotel.name -> appearInDetail = true
                fragmentName == FragmentID.GroupDeclineBid.name -> appearInDetail = true
                fragmentName == FragmentID.GroupSummary.name -> appearInDetail = true
                fragmentName == FragmentID.GroupViewBids.name -> appearInDetail = true
                fragmentName == FragmentID.GroupViewHotel.name -> appearInDetail = true
                fragmentName == FragmentID.HotelChoice.name -> appearInDetail = true
                fragmentName == FragmentID.HotelMainCounts.name -> appearInDetail = true
                fragmentName == FragmentID.HotelNoAvail.name -> appearInDetail = true
                fragmentName == FragmentID.HotelSummary.name -> appearInDetail = true
                fragmentName == FragmentID.HotelPlaceOffer.name -> appearInDetail = true
                fragmentName == FragmentID.Description.name -> appearInDetail = true
                fragmentName == FragmentID.PhotoScroll.name -> appearInDetail = true
                fragmentName == FragmentID.TrustYou.name -> appearInDetail = true
                else -> {}
            }
        }

        catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, this.mFragmentModule.name + " doesAppearInDetailView", 1)
        }

        return appearInDetail
    }

    /**
     * Only Login and WebView can be built here. Any other name is printed and returns null, and
     * onCreate then adds nothing.
     */
    override fun getNewFragment(fragmentName: String): BaseFragment? {
        var fragment: BaseFragment? = null

        try {
            when {
                fragmentName == FragmentID.Login.name -> fragment = LoginFragment()
                fragmentName == FragmentID.WebView.name -> fragment = WebViewFragment()
                else -> println(this.mFragmentModule.name + " getNewFragment " + fragmentName + " not handled")
            }
        }

        catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, this.mFragmentModule.name + " getNewFragment", 1)
        }

        return fragment
    }

    private fun handleCredentialsRetrieved(credential: Credential?) {
        try {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

            // A credential is handed on only if the fragment in the container has the root tag,
            // and the cast assumes that fragment is a LoginFragment. Otherwise the credential is
            // dropped. A null credential passes a null id and password.
            if (fragment?.tag == mRootMasterTag) {
                (fragment as LoginFragment).handleCredentialsRetrieved(credential?.id, credential?.password)
            }
        }

        catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, this.mFragmentModule.name + " handleCredentialsRetrieved", 1)
        }
    }

    override fun notifyObservers(whichItemChanged: LocalNotif) {
        try {
            println(this.mFragmentModule.name + " notifyOb whichItem=" + whichItemChanged)

            when (whichItemChanged) {
                LocalNotif.DidLogIn -> {
                    // A null password becomes "", but a null userName skips the save entirely.
                    // Saving also depends on authManager existing, so nothing is saved when
                    // onStart found a stored login.
                    val userName = LoginObj.getLoginResponse()?.userName
                    val password = LoginObj.getLoginResponse()?.password ?: ""
                    if (userName != null) {
                        saveCredentials(userName, password)
                    }
                }

                else -> println(this.mFragmentModule.name + " notifObservers not handled")
            }
        }

        catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, this.mFragmentModule.name + " notifyObservers", 1)
        }
    }

    /**
     * Request codes differ by target: Home and Hotel use 2, Group uses 1, and HotelSearch uses 1
     * on a tablet but 2 on a phone. On a tablet, HotelSearch opens TabletHomeActivity, the same
     * activity as Home.
     */
    override fun switchActivity(whichActivity: FragmentModule, fragmentName: String) {
        try {
            when (whichActivity) {
                FragmentModule.Home -> {
                    if (this.isTablet()) {
                        val intent = Intent(this, TabletHomeActivity::class.java)
                        intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                        startActivityForResult(intent, 2)
                    }
                    else {
                        val intent = Intent(this, HomeActivity::class.java)
                        intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                        startActivityForResult(intent, 2)
                    }
                }

                FragmentModule.HotelSearch -> {
                    if (this.isTablet()) {
                        val intent = Intent(this, TabletHomeActivity::class.java)
                        intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                        startActivityForResult(intent, 1)
                    }
                    else {
                        val intent = Intent(this, HotelSearchActivity::class.java)
                        intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                        startActivityForResult(intent, 2)
                    }
                }

                FragmentModule.Group -> {
                    val intent = Intent(this, GroupActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                    startActivityForResult(intent, 1)
                }

                FragmentModule.Hotel -> {
                    val intent = Intent(this, HotelActivity::class.java)
                    intent.putExtra(ExtraKey.FragmentName.name, fragmentName)
                    startActivityForResult(intent, 2)
                }

                else -> println(this.mFragmentModule.name + " switchActivity not handled")
            }
        }

        catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, this.mFragmentModule.name + " switchActivity", 1)
        }
    }

    override fun switchFragment(fragmentName: String) {
        try {
            // valueOf throws for a name that is not a FragmentID, and the catch handles it. A
            // fragment whose module is Login or Shared stays in this activity. For example, a
            // module of Hotel goes to switchActivity and opens HotelActivity with request code 2.
            val module = FragmentID.valueOf(fragmentName).module()

            if (module === mFragmentModule || module === FragmentModule.Shared) {
                switchFragmentMaster(fragmentName)
            }

            else {
                println(this.mFragmentModule.name + " switchFragment= " + module.name + " : " + fragmentName)
                switchActivity(module, fragmentName)
            }
        }

        catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, this.mFragmentModule.name + " switchFragment", 1)
        }
    }

    private fun createGoogleApiClient(): GoogleApiClient {
        val activity = this

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // reports unresolved failures to onConnectionFailed. The null check in initAuthManager
        // keeps a second auto-managed client from being built.
        return GoogleApiClient.Builder(activity)
            .addConnectionCallbacks(this)
            .enableAutoManage(activity, this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, createGoogleSignInOptions())
            .addApi(Auth.CREDENTIALS_API).build()
    }

    private fun createGoogleSignInOptions(): GoogleSignInOptions {
        return GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
    }

    /**
     * The picker shows a cancel button and offers email-address identifiers. Its result reaches
     * emailHintSelected, emailHintRequestCancelled or emailHintRequestFailure.
     */
    private fun createHintRequest(): HintRequest {
        return HintRequest.Builder()
            .setHintPickerConfig(CredentialPickerConfig.Builder().setShowCancelButton(true).setPrompt(2).build())
            .setEmailAddressIdentifierSupported(true).build()
    }

    private fun createSmartlockCredentialsRequest(): CredentialRequest {
        // Only password-based saved credentials are asked for from Smart Lock.
        return CredentialRequest.Builder().setPasswordLoginSupported(true).build()
    }

    /**
     * This callback and the outcome callbacks below only show a toast with fixed text, sometimes
     * including the Status. None of them changes state or retries.
     */
    override fun credentialDelete(status: Status) {
        showToast("Credential deleted with status: $status")
    }

    override fun credentialRequestCancelled() {
        showToast("Credential Request cancelled")
    }

    override fun credentialRequestFailure() {
        showToast("Credential Request failure")
    }

    override fun credentialRequestResolutionFailure() {
        showToast("Credential Request Resolution failure")
    }

    override fun credentialSaveFailure() {
        showToast("Credential save failed")
    }

    override fun credentialSaveResolutionCancelled() {
        showToast("User cancelled credential save resolution")
    }

    override fun credentialSaveResolutionFailure() {
        showToast("Credential save resolution failed")
    }

    override fun credentialSaveSuccess() {
        showToast("Credentials successfully saved")
    }

    override fun emailHintRequestCancelled() {
        showToast("Hint Request cancelled by user")
    }

    override fun emailHintRequestFailure() {
        showToast("Hint Request failure")
    }

    override fun emailHintSelected(credential: Credential?) {
        // A chosen email hint takes the same path as a chosen Smart Lock credential. Its password
        // may be null, so the fragment may receive only the id.
        handleCredentialsRetrieved(credential)
    }

    override fun googleAccessRevoked(status: Status) {
        showToast("Google Access Revoked with status: $status")
    }

    override fun googleSignInResultFailure() {
        showToast("Google Sign-In Failure")
    }

    override fun googleSignOut(status: Status) {
        showToast("Google Sign-out with status: $status")
    }

    private fun initAuthManager() {
        try {
            if (authManager == null) {
                val googleApiClient = createGoogleApiClient()
                val hintRequest = createHintRequest()
                val smartlockCredReq = createSmartlockCredentialsRequest()
                val builder = AuthManager.Builder(this)
                // The three requests are built first and passed in, and this activity is
                // registered as the view for each flow so that all results come back here. Each
                // helper's failure goes to the single catch below, leaving authManager null.
                authManager = builder.withGoogleApiClient(googleApiClient)
                    .withGoogle(this)
                    .withHints(this, hintRequest)
                    .withSmartLock(this, smartlockCredReq)
                    .build()
            }
        }

        catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, this.mFragmentModule.name + " initAuthManager", 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            println(this.mFragmentModule.name + " onActivityResult")
            // AuthManager sees every result first, including those from activities started by
            // switchActivity with codes 1 and 2, and it is null-safe before initialisation.
            authManager?.handle(requestCode, resultCode, data)
            val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            val tag = fragment?.tag ?: ""

            // The tag check ignores case. When it matches, the LoginFragment also gets the same
            // request code, result code and data before the base class handles them.
            if (tag.equals(FragmentID.Login.name, ignoreCase = true)) {
                (fragment as LoginFragment).handleActivityResultFromAuthManager(requestCode, resultCode, data)
            }

            super.onActivityResult(requestCode, resultCode, data)
        }

        catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, this.mFragmentModule.name + " onActivityResult", 1)
        }
    }

    override fun onConnected(bundle: Bundle?) {
        // All three connection callbacks only log an error-level message and take no further
        // action.
        Log.e("LoginActivity", "GoogleApiClient connected")
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        Log.e("LoginActivity", "GoogleApiClient connection failed")
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.e("LoginActivity", "GoogleApiClient connection suspended")
    }

    private fun saveCredentials(emailAddress: String, password: String) {
        try {
            // The email address becomes the credential id. If authManager is null nothing is saved
            // and no save callback fires.
            val credential = Credential.Builder(emailAddress).setPassword(password).build()

            if (authManager != null) {
                authManager!!.saveCredential(credential)
            }
        }

        catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, this.mFragmentModule.name + " saveCredentials", 1)
        }
    }

    private fun showCredentialDialog(credential: Credential?) {
        try {
            // If the credential is null, string concatenation puts the literal "null" in the
            // message.
            val message = "What do you want to do with your user name " + credential?.id

            val builder = AlertDialog.Builder(this)
                .setTitle("credential received")
                .setMessage(message)

                .setPositiveButton("Use Credential") { _, _ -> handleCredentialsRetrieved(credential) }
                .setNegativeButton("Delete Credential") { dialogInterface, _ ->
                    if (authManager != null) {
                        authManager!!.deleteCredential(credential)
                    }
                    dialogInterface.dismiss()
                    // cancel after dismiss is called on a dialog that has already been dismissed.
                    dialogInterface.cancel()
                }

            val dialog = builder.create()
            dialog.show()
        }

        catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, this.mFragmentModule.name + " showCredentialsDialog", 1)
        }
    }

    override fun signInSuccess(signInSuccess: SuccessPayload) {
        try {
            // A credential takes precedence and goes through the user's choice in the dialog. A
            // result with only a Google account is printed and does not start a login.
            if (signInSuccess.hasCredential()) {
                showCredentialDialog(signInSuccess.credential)
            }
            else if (signInSuccess.hasGoogleSignInAccount()) {
                println(this.mFragmentModule.name + " signInSuccess .. no access to pw, so how do I log in to website?")
            }
        }

        catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, this.mFragmentModule.name + " signinSuccess", 1)
        }
    }

    override fun userCancelledGoogleSignIn() {
        showToast("User cancelled Google Sign-In flow")
    }

}
