/*
 * Builds the "More" screen, with rows to call a hotline, open a contest screen or send feedback by
 * e-mail, above a five-tab bar that switches fragments through mCallbacks. onCreate only names the
 * fragment and sets options, and onCreateView only inflates the layout into mView. Each onResume
 * does all the wiring: it hides rows for non-English users, sets texts and fonts, builds the tab
 * bar, attaches click listeners, sets the title and clears any selected hotel. Every step after
 * inflation looks up views in the inflated layout, so it depends on onCreateView having succeeded.
 * Most failures go to crashErrorHandling instead of being rethrown.
 */
package com.pririra.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pririra.activity.R
import com.pririra.data.FragmentID
import com.pririra.data.LocalNotif
import com.pririra.singletons.Global
import com.pririra.singletons.SelectedHotelHandler

class MoreFragment : BaseFragment () {

    override fun onCreate(savedInstanceState: Bundle?) {

        try {
            super.onCreate(savedInstanceState)
            // Uses the same enum name that the tab bar passes to switchFragment when it opens this
            // screen.
            mFragmentName = FragmentID.More.name
            setHasOptionsMenu (true);
            // Retain this fragment across configuration changes.
            if (isTablet()) {
                // Only tablets keep the instance across configuration changes, and phones rebuild
                // the fragment.
                setRetainInstance(true)
            }
        } catch (excep:Exception) {
            // The exception is handled and not rethrown, so creation goes on even if a step fails.
            crashErrorHandling(excep, "MoreFragment onCreate", 0)
        }
    } //  onCreate



    override fun onCreateView( inflater: LayoutInflater,  container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself; if inflation throws, mView is returned unchanged.
            mView = inflater.inflate(R.layout.hpmore, container, false)

        } catch  (excep:Exception)  {
            crashErrorHandling(excep, "MoreFragment onCreateView", 0)
        }
        return mView

    }  // onCreateView .........................................................


    override fun onResume() {

        try {
            super.onResume()
            // For any language other than English, the contest and feedback rows are hidden, and
            // only the call row stays visible.
            if (glob.isLanguage("en") == false) {
                // view!! throws if the fragment has no view, and the catch below handles that.
                view!!.findViewById<LinearLayout>(R.id.xContestButton).visibility=View.GONE
                view!!.findViewById<LinearLayout>(R.id.xFeedbackButton).visibility=View.GONE
            }
            initLocalizedStrings()
            // Reset on every resume, so leaving and returning to this screen always clears the
            // account-services flag.
            glob.accountServices = false                  // Initially not using account services

            setupFonts()

            setupTabBar("TabMore")

            // Add callback listeners to buttons
            setupListeners()

            // Set on every resume, because another fragment may have changed the shared title.
            mCallbacks.setTitle("StayFinder")
            val actionBar = (activity as AppCompatActivity).supportActionBar

            // Hide the back arrow
            actionBar!!.setDisplayHomeAsUpEnabled(false)


            val shb = SelectedHotelHandler.getInstance()
            // If a hotel is still selected, it is cleared and observers get SelectedHotelChanged
            // so they can drop the old selection.
            if (shb.selectedHotel !=null ){                                    // Phone - Unselect previous hotel
                SelectedHotelHandler.getInstance().resetSelectedHotels()
                mCallbacks.notifyObservers(LocalNotif.SelectedHotelChanged)
            }


        } catch (excep: Exception) {
            crashErrorHandling(excep, "MoreFragment onResume ", 0)
        }

    }  // onResume


    /**
     * Texts come from getString(String) keys; the contest label is a fixed English literal, which
     * only shows while its row is visible in English.
     */
    fun initLocalizedStrings() {
        val xPhoneText = view!!.findViewById<TextView>(R.id.xPhoneText)
        xPhoneText.text = getString("CallNow")

        val xContestText = view!!.findViewById<TextView>(R.id.xContestText)
        xContestText.text = "Free Contest Giveaway"

        val xFeedbackText = view!!.findViewById<TextView>(R.id.xFeedbackText)
        xFeedbackText.text = getString("SendFeedback")
    } // initLocalizedStrings

    /**
     * Styles the same three labels that initLocalizedStrings fills.
     */
    private fun setupFonts(){
        val textPhoneNum: TextView = view!!.findViewById(R.id.xPhoneText)
        textPhoneNum.typeface = Global.semiboldTypeface
        val textContest: TextView = view!!.findViewById(R.id.xContestText)
        textContest.typeface = Global.semiboldTypeface
        val textFeedback: TextView = view!!.findViewById(R.id.xFeedbackText)
        textFeedback.typeface = Global.semiboldTypeface
    }


    /**
     * Runs on every resume; setOnClickListener replaces the earlier listener, so handlers do not
     * pile up.
     */
    fun setupListeners() {
        val callButton = view!!.findViewById<LinearLayout>(R.id.xPhoneButton)
        callButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                debugLog(" byphone")
                try {
                    // Trim the number
                    val phoneNumber = this@MoreFragment.glob!!.config!!.primaryCallNumber.toString()
                    // Trims leading and trailing characters at or below a space, as String.trim
                    // does; e.g. "  555 1234 " (indices 0 to 10) ends with st=2 and et=9, giving
                    // "555 1234", and inner spaces stay.
                    val len: Int = phoneNumber.length
                    var st = 0
                    var et = len - 1
                    // Phase flag: 0 scans forward from st, and 1 scans backward from et once a
                    // non-blank start is found.
                    var l = 0 // set once the first non-blank character is found
                    var ch: Char
                    var charType = 0 // type of character

                    while (st <= et) {
                        // Parse string from start & end
                        ch = phoneNumber.get(if (l == 0) st else et)

                        // If start and end characters are invalid
                        // update start and end positions
                        if (ch <= ' ') charType = 1 else charType = 0
                        // An all-blank number leaves l at 0 until st passes et, so the result is
                        // empty, and an empty number skips the loop.
                        if (l == 0) {
                            // Check first part of string
                            if (charType == 0) l = 1 else st++
                        } else {
                            // Check last part of string
                            if (charType == 0) break else et--
                        }
                    } // while

                    // The end index is exclusive, so et+1 keeps the last non-blank character.
                    val str2 = phoneNumber.subSequence(st, et + 1).toString()

                    checkPermissionAndMakePhoneCall(str2)                    // ExtractPhone number in case it has spaces

                } catch (e: Exception) {
                    // Any failure, including a missing glob or config, is only printed, and the
                    // user sees nothing.
                    e.printStackTrace()
                }
            }
        })

        val contestButton = view!!.findViewById<LinearLayout>(R.id.xContestButton)
        // Switches screens by enum name, like the tab bar does.
        contestButton.setOnClickListener { mCallbacks.switchFragment(FragmentID.Contest.name) }

        val feedbackButton = view!!.findViewById<LinearLayout>(R.id.xFeedbackButton)
        feedbackButton.setOnClickListener { sendEmailFeedback() }

    } // setupListeners

    // Send feedback by e-mail
    private fun sendEmailFeedback() {
        try {
            debugLog("More sendEmailFeedback")
            val i = Intent(Intent.ACTION_SEND)
            i.type = "plain/text"
            i.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf("feedback@stayfinder.example")
            )
            i.putExtra(
                Intent.EXTRA_SUBJECT,
                "Report technical issues or bugs in StayFinder App"
            )
            // The chooser lists the apps that handle ACTION_SEND; if none can, the toast below is
            // shown.
            startActivity(Intent.createChooser(i, getString("SendMail")))
        } catch (ex: ActivityNotFoundException) {
            displayToast(getString("NoEmailClients"))
        }

    }

// Setup Tab bar ------------------------------------------------------------
    private fun setupTabBar( selectedTabName: String) {
        try {
            // Selects exactly the one button whose name matches and deselects the other four; an
            // unknown name leaves all five unselected.
            val setTabBarSelected = { selectedTabName: String ->
                val buttonHotelSearch = mView.findViewById<View>(R.id.ButtonHotelSearch) as Button
                val buttonLogin = mView.findViewById<View>(R.id.ButtonLogin) as Button
                val buttonFav = mView.findViewById<View>(R.id.ButtonFav) as Button
                val buttonBookings = mView.findViewById<View>(R.id.ButtonBookings) as Button
                val buttonMore = mView.findViewById<View>(R.id.ButtonMore) as Button

                buttonHotelSearch.isSelected = (selectedTabName == "TabSearch")
                buttonLogin.isSelected  = (selectedTabName == "TabLogin")
                buttonFav.isSelected     = (selectedTabName == "TabFav")
                buttonBookings.isSelected= (selectedTabName == "TabBookings")
                buttonMore.isSelected    = (selectedTabName == "TabMore")
            }

            // A missing id or a view of another type throws here, and the handler at the end of
            // this method deals with it.
            val tbHotelSearch = mView.findViewById<View>(R.id.TabBarButtonHotelSearch) as LinearLayout
            val tbLogin = mView.findViewById<View>(R.id.TabBarButtonLogin) as LinearLayout
            val tbFavorite = mView.findViewById<View>(R.id.TabBarButtonFav) as LinearLayout
            val tbBookings = mView.findViewById<View>(R.id.TabBarButtonBookings) as LinearLayout
            val tbMore = mView.findViewById<View>(R.id.TabBarButtonMore) as LinearLayout

            // Each tab's tag must hold one of the names the lambda checks, such as "TabSearch", or
            // no tab is highlighted after a click.
            tbHotelSearch.setOnClickListener { view ->
                val selectedStr = view.tag.toString()
                setTabBarSelected(selectedStr)
                mCallbacks.switchFragment(FragmentID.HomeSearch.name)
            }
            tbLogin.setOnClickListener { view ->
                val selectedStr = view.tag.toString()
                setTabBarSelected(selectedStr)
                mCallbacks.switchFragment(FragmentID.Login.name)
            }
            tbFavorite.setOnClickListener { view ->
                val selectedStr = view.tag.toString()
                setTabBarSelected(selectedStr)
                mCallbacks.switchFragment(FragmentID.Favorites.name)
            }
            tbBookings.setOnClickListener { view ->
                val selectedStr = view.tag.toString()
                setTabBarSelected(selectedStr)
                mCallbacks.switchFragment(FragmentID.BookingList.name)
            }
            // The More tab also calls switchFragment when this screen is already shown.
            tbMore.setOnClickListener { view ->
                val selectedStr = view.tag.toString()
                setTabBarSelected(selectedStr)
                mCallbacks.switchFragment(FragmentID.More.name)
            }

            // Set the tab titles
            val labelTabHotelSearch = mView.findViewById<View>(R.id.TabTitleHotelSearch) as TextView
            // The More tab gets no title here; only these four labels are set and shown.
            val labelTabFavorites = mView.findViewById<View>(R.id.TabTitleFav) as TextView
            val labelTabBookings = mView.findViewById<View>(R.id.TabTitleBookings) as TextView
            val labelTabLogin = mView.findViewById<View>(R.id.TabTitleLogin) as TextView

            labelTabHotelSearch.text = getString("Hotels")
            labelTabHotelSearch.visibility = View.VISIBLE
            labelTabFavorites.text = getString("Favorites")
            labelTabFavorites.visibility = View.VISIBLE
            labelTabBookings.text = getString("Bookings")
            labelTabBookings.visibility = View.VISIBLE
            labelTabLogin.text = getString("LogOn")
            labelTabLogin.visibility = View.VISIBLE


            // Mark the given tab as selected
            setTabBarSelected(selectedTabName)
        } catch (excep: Exception) {
            // Builds the context from the class name and the method found through the exception,
            // unlike the fixed strings used above.
            crashErrorHandling( excep,javaClass.simpleName + " " + getMethodName(excep), 1)
        }
    } // setupTabBar


} // MoreFragment
