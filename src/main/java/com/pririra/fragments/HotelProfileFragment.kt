/*
 * Shows the hotel profile tab: the address, description, fees, amenities, landmarks, extra details
 * and a logo, all read from the hotel profile held by the CheckRatesResults singleton. Each time
 * the fragment resumes, updateUI either asks the observers for a profile request or fills the
 * views through the populate helpers, which hide any section that has no text. The logo downloads
 * on a GetPhotoTask that holds the fragment weakly. That task stores the image in mFetchedLogo and
 * clears mAsyncPhotoTask, and onPause and onStop cancel it. Failures are logged and passed to
 * crashErrorHandling, which adds search and hotel details to the report.
 */
package com.pririra.fragments

import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pririra.activity.Common
import com.pririra.activity.R
import com.pririra.data.FragmentID
import com.pririra.data.HotelIdTypeID
import com.pririra.data.HotelProfile
import com.pririra.data.LocalNotif
import com.pririra.data.SearchCriteria
import com.pririra.singletons.CheckRatesResults
import com.pririra.singletons.Global
import com.pririra.singletons.HotelSearchResults
import com.pririra.singletons.SelectedHotelHandler

import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL

/**
 * The fragment for the hotel profile tab.
 */
class HotelProfileFragment : BaseFragment() {
    /**
     * The logo download that is running now, or null. populateGeneralInfo starts a task only when
     * this is null, so one profile never gets two downloads. onPause, onStop and a completed
     * onPostExecute set it back to null.
     */
    private var mAsyncPhotoTask: AsyncTask<HotelProfile?, Void?, Drawable?>? = null
    /**
     * The last downloaded logo, set by GetPhotoTask.onPostExecute and read by
     * populateLogoImageView. populateGeneralInfo resets it to null on each pass.
     */
    private var mFetchedLogo: Drawable? = null

    /**
     * Names the fragment before any error can be reported, so later crash messages carry the name.
     * An exception from the base class setup goes to crashErrorHandling with severity 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            mFragmentName = FragmentID.HotelProfile.name
            setHasOptionsMenu(true)
            // The fragment is not retained across configuration changes. A recreated instance
            // starts with no task and no cached logo.
            retainInstance = false
        } catch (e: Exception) {
            crashErrorHandling(e, "$mFragmentName onCreate", 0)
        }
    }

    /**
     * Inflates the profile layout without attaching it to parent, because the fragment manager
     * adds the returned view itself. If inflation throws, the error is reported and mView is
     * returned as it stands.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        try {
            mView = inflater.inflate(com.pririra.activity.R.layout.hphotelprofile, parent, false)
            setHasOptionsMenu(true)
        } catch (e: Exception) {
            crashErrorHandling(e, "$mFragmentName onCreateView", 0)
        }
        return mView
    }

    /**
     * Fonts are set before updateUI, so the headers are styled before any text is shown. Both
     * steps need the view created in onCreateView.
     */
    override fun onResume() {
        try {
            super.onResume()
            setupFonts()
            updateUI()
        } catch (e: Exception) {
            crashErrorHandling(e, "$mFragmentName onResume ", 0)
        }
    }

    /**
     * Cancelling with interruption means AsyncTask will not call onPostExecute for this task. A
     * logo still being downloaded is dropped, and the next updateUI that populates the profile may
     * start a new one.
     */
    override fun onPause() {
        try {
            super.onPause()
            if (mAsyncPhotoTask != null) {
                mAsyncPhotoTask!!.cancel(true)
            }
            mAsyncPhotoTask = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does the same cancel and reset as onPause, so the task is also cleared when onStop comes
     * without a matching onPause.
     */
    override fun onStop() {
        try {
            super.onStop()
            if (mAsyncPhotoTask != null) {
                mAsyncPhotoTask!!.cancel(true)
            }
            mAsyncPhotoTask = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds the travel dates, hotel name and search city to the context string before passing it to
     * the base handler. Collecting this context is guarded on its own, so a failure there cannot
     * hide the original exception.
     */
    override fun crashErrorHandling(e: Exception, extra: String, severity: Int) {
        var keyVals = extra
        try {
            val crData: CheckRatesResults = CheckRatesResults.getInstance()
            val profile: HotelProfile? = crData.hotelProfile
            // A missing profile gives an empty hotel name instead of failing the report.
            val hotelName: String? = if (profile != null) profile.hotelName else ""
            val searchData: SearchCriteria = SearchCriteria.getInstance()
            var searchCity = ""
            if (searchData.searchDestination != null) {
                searchCity = ", searchCity=" + searchData.searchDestination
            }
            val fromStr = searchData.arrivalDateServerFormat
            val toStr = searchData.departureDateServerFormat
            keyVals += "from=" + fromStr + ", to=" + toStr + ", hotelName=" + hotelName + searchCity
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
        // For severity 0 the handler first tries to switch the room results segment to the photo
        // scroll view. Only if that call works is the report raised to severity 1; if it throws,
        // severity stays 0.
        var errorSev = severity
        if (severity == 0) {
            try {
                mCallbacks.updateRoomResultsSegment(FragmentID.PhotoScroll.name)
                errorSev = 1
            } catch (e3: Exception) {
                e3.printStackTrace()
            }
        }
        super.crashErrorHandling(e, keyVals, errorSev)
    }

    /**
     * Semibold goes on the three section headers and regular on their body texts. requireView
     * throws if the view does not exist yet, so this must run after onCreateView.
     */
    private fun setupFonts() {
        var tv: TextView = requireView().findViewById(com.pririra.activity.R.id.DescriptionHeader)
        tv.setTypeface(Global.semiboldTypeface)
        tv = requireView().findViewById(R.id.FeesHeader)
        tv.setTypeface(Global.semiboldTypeface)
        tv = requireView().findViewById(R.id.AmenitiesHeader)
        tv.setTypeface(Global.semiboldTypeface)
        tv = requireView().findViewById(R.id.DescriptionText)
        tv.setTypeface(Global.regularTypeface)
        tv = requireView().findViewById(R.id.AmenitiesText)
        tv.setTypeface(Global.regularTypeface)
        tv = requireView().findViewById(R.id.FeesText)
        tv.setTypeface(Global.regularTypeface)
    }

    /**
     * Decides whether the stored profile belongs to the hotel the user picked, by comparing the
     * profile's request ID with the ID of the matching kind. For a PririRaGroups profile, the ID
     * may match the selected hpid or the groups deep link ID. For an EANHotelsDotCom profile, it
     * must match the selected tnid. Case is ignored, so "AB12" matches "ab12". Any other ID type,
     * a missing profile or a null request ID returns false.
     */
    private fun alreadyRetrievedHotelProfile(): Boolean {
        val selectedTnid: String? = SelectedHotelHandler.getInstance().getSelectedTnid()
        val hpGroupDeepLinkId: String? = CheckRatesResults.getInstance().getDeepLinkHpid()
        val selectedHpid: String? = SelectedHotelHandler.getInstance().getSelectedHpId()
        val crData: CheckRatesResults = CheckRatesResults.getInstance()
        val profile: HotelProfile? = crData.hotelProfile
        var hotelIdStr: String? = null

        if (profile != null) {
            hotelIdStr = profile.mRequestHotelId
        }

        var match = false
        if (hotelIdStr != null) {
            hotelIdStr = profile!!.mRequestHotelId
            // The ID types are compared by reference (===), so only the exact enum constants
            // match.
            if (profile!!.requestHotelIdTypeId === HotelIdTypeID.PririRaGroups) {
                //match either selected hpid or if from groups deep link, then that
                if (hotelIdStr!!.equals(selectedHpid, ignoreCase = true) || hotelIdStr!!.equals(
                        hpGroupDeepLinkId,
                        ignoreCase = true
                    )
                ) {
                    match = true
                }
            } else if (profile!!.requestHotelIdTypeId === HotelIdTypeID.EANHotelsDotCom) {
                if (hotelIdStr!!.equals(selectedTnid, ignoreCase = true)
                ) {
                    match = true
                }
            }
        }
        if (!match) {
            println("HotelProfile alreadyRetrieved returning false!!!")
        }
        return match
    }

    /**
     * Returns true only when the address view already shows exactly the profile's full address.
     * That text is the marker that populateHotelProfile has already run for this profile, so
     * updateUI does not fill the views a second time.
     */
    private fun alreadyPopulatedHotelProfile(): Boolean {
        val crData: CheckRatesResults = CheckRatesResults.getInstance()
        val profile: HotelProfile? = crData.hotelProfile
        var alrdyPopulated = false

        //if there is no address, populate, otherwise check address
        val addressTV: TextView? = requireView().findViewById(R.id.AddressText)
        if (addressTV!!.text != null && profile != null && profile!!.address1 != null) {
            val address: TextView? = requireView().findViewById(R.id.AddressText)
            if (address!!.text == profile!!.fullAddress) {
                alrdyPopulated = true
            }
        }
        return alrdyPopulated
    }

    private fun formatImageUrl(ipUrl: String?): String? {
        var url: String? = ipUrl
        if (ipUrl != null && ipUrl.length > 0) {
            if (ipUrl.startsWith("/Common")) {
                url = "https://cdn.lodging.example" + ipUrl
            } else if (ipUrl.startsWith("//")) {
                url = "https:" + ipUrl
            } else if (ipUrl.startsWith("http://")) {
                url = "https://" + ipUrl.substring(7)
            }
        } else {
            url = "file:///android_res/drawable/hoteldrawing.png"
        }
        return url
    }

    /**
     * Opens the URL and returns whatever URL.getContent gives back. A malformed address or a
     * failed connection is logged and gives null, so in practice no exception leaves this method.
     * A null address also gives null.
     */
    @Throws(IOException::class)
    private fun fetch(address: String?): Any? {
        var theContent: Any? = null
        if (address != null) {
            try {
                val url: URL? = URL(address)
                theContent = url!!.getContent()
            } catch (e: Exception) {
                val msg = "fetch failed urlAddress=$address"
                println(msg)
                e.printStackTrace()
            }
        }
        return theContent
    }

    /**
     * The cast fails unless fetch returned an InputStream, including when it returned null. That
     * failure lands in the last catch branch, so the caller gets null. OutOfMemoryError is an
     * Error, not an Exception, so it needs its own branch. This lets a logo that is too large give
     * null instead of crashing the app.
     */
    private fun getDrawableImage(img: String?): Drawable? {
        var drawable: Drawable? = null
        try {
            drawable = Drawable.createFromStream(fetch(img) as InputStream, "src")
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            drawable = null
        } catch (e: IOException) {
            e.printStackTrace()
            drawable = null
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            drawable = null
        } catch (e: Exception) {
            e.printStackTrace()
            drawable = null
        }
        return drawable
    }

    /**
     * Hides the logo view when there is no image or when its intrinsic width is 1 pixel or less.
     * The width check also covers drawables that report -1 for having no intrinsic size. If the
     * view lookup fails, the catch tries again to hide it.
     */
    private fun populateLogoImageView() {
        try {
            if (mFetchedLogo == null || mFetchedLogo!!.getIntrinsicWidth() <= 1) {
                val hotelLogo = requireView().findViewById<ImageView>(R.id.HotelLogo)
                hotelLogo.visibility = View.GONE
            } else {
                val hotelLogo = requireView().findViewById<ImageView>(R.id.HotelLogo)
                hotelLogo.setImageDrawable(mFetchedLogo)
                hotelLogo.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val hotelLogo = requireView().findViewById<ImageView>(R.id.HotelLogo)
            hotelLogo.visibility = View.GONE
        }
    }

    /**
     * Takes the general description from the description map. A non-String value becomes null
     * through the safe cast, and populateItem then hides the section. Each line break and closing
     * paragraph tag gets an extra break, so paragraphs keep a blank line between them after HTML
     * compaction.
     */
    private fun populateDescription(hprofile: HotelProfile) {
        var description =
            hprofile.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.General.keyName()) as? String

        if (description != null) {
            description = description.replace("<br />", "<br /><br />")
            description = description.replace("</p>", "</p><br />")
        }

        // brand info is displayed below the description
        val brandText: String? = getBrandInfo(hprofile)
        // getBrandInfo returns an empty string when the profile has no brand entries, so this
        // check leaves the description unchanged in that case.
        if ((brandText != null) && (brandText.length > 0)) {
            description += """

${brandText}"""
        }
        val headerDescription = getString("Description")
        val descriptionTV: TextView = requireView().findViewById(R.id.DescriptionText)
        val headerDescriptionTV: TextView = requireView().findViewById(R.id.DescriptionHeader)
        populateItem(descriptionTV, description, headerDescriptionTV, headerDescription)
    }

    /**
     * Prepares the fee and policy text the same way as the description, with doubled breaks after
     * each line and paragraph. The Fees header is shown only if this text is non-empty.
     */
    private fun populateFees(hprofile: HotelProfile) {
        var fees = hprofile.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.MiscFees.keyName()) as? String
        if (fees != null) {
            fees = fees.replace("<br />", "<br /><br />")
            fees = fees.replace("</p>", "</p><br />")
        }
        val headerFees = getString("PoliciesFees")
        val feesTV: TextView = requireView().findViewById(R.id.FeesText)
        val headerFeesTV: TextView = requireView().findViewById(R.id.FeesHeader)
        populateItem(feesTV, fees, headerFeesTV, headerFees)
    }

    /**
     * Hides both header and body when the text is null or empty and returns false. Otherwise it
     * sets the header, shows both views and renders the text as HTML. On API 24 and later the
     * compact mode is used; older versions fall back to the single-argument fromHtml.
     */
    private fun populateItem(
        itemTV: TextView?,
        itemText: String?,
        headerTV: TextView,
        header: String
    ): Boolean {
        var populatedSomething = true
        if (itemText == null || itemText.isEmpty()) {
            //Hide complete sects
            headerTV.visibility = View.GONE
            itemTV!!.visibility = View.GONE
            populatedSomething = false
        } else {
            headerTV.text = header
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                itemTV!!.text =
                    Html.fromHtml(itemText, Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                itemTV!!.text = Html.fromHtml(itemText)
            }
            headerTV.visibility = View.VISIBLE
            itemTV.visibility = View.VISIBLE
        }
        return populatedSomething
    }

    /**
     * Shows one detail line. A non-empty label is placed in front with " : ", so label
     * "Directions" and text "Exit 5" give "Directions : Exit 5". A null or empty text hides the
     * view and returns false, which tells the caller that nothing was shown.
     */
    private fun populateLineItem(
        liTV: TextView?,
        liText: String?,
        label: String?
    ): Boolean {
        var myText: String? = liText
        var populatedSomething = true
        if (myText == null || myText.isEmpty()) {
            //Hide complete sects
            liTV!!.visibility = View.GONE
            populatedSomething = false
        } else {
            if (label != null && !label.isEmpty()) myText = "$label : $myText"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                liTV!!.text = Html.fromHtml(myText, Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                liTV!!.text = Html.fromHtml(myText)
            }
            val glob: Common = this.glob
            liTV.setTypeface(glob.getFontRegular())
            liTV.visibility = View.VISIBLE
        }
        return populatedSomething
    }

    /**
     * Lists the nearby landmarks in kilometers or miles, following the search results' unit flag.
     * A null flag counts as miles. With no landmarks only the header is hidden. Any failure is
     * logged and leaves the views as they were.
     */
    private fun populateLandmarks(hprofile: HotelProfile) {
        try {
            if (hprofile!!.numberLandmarks > 0) {
                val results: HotelSearchResults = HotelSearchResults.getInstance()
                val metric: Boolean = results.isMetricUnits == true
                val unitsStr: String = getString(if (metric) "Kilometers" else "Miles")

                val listTV: TextView? = requireView().findViewById(R.id.LandmarksText)
                listTV!!.text = hprofile!!.getAllLandmarksDisplay(unitsStr)

                val headerTV: TextView = requireView().findViewById(R.id.LandmarksHeader)
                headerTV.visibility = View.VISIBLE
                headerTV.setTypeface(Global.semiboldTypeface)

                headerTV.text = getString("NearbyArea")
            } else {
                val landmarksHeader: TextView? = requireView().findViewById(R.id.LandmarksHeader)
                landmarksHeader!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills each optional detail line and shows the wrapper section if at least one line was
     * shown. The results are combined with the Boolean "or", which does not short-circuit, so
     * every populateLineItem runs and hides its own view even after an earlier line returned true.
     */
    private fun populateAdditionalInfo(hprofile: HotelProfile?) {
        try {
            var populateAdditionalInfoWrapper = false

            val airportShuttleHeader = getString("Shuttle")
            var airportShuttle =
                hprofile!!.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.AirportShuttle.keyName()) as? String
            populateAdditionalInfoWrapper = populateAdditionalInfoWrapper or populateLineItem(
                requireView().findViewById<View>(R.id.AirportShuttleText) as TextView, airportShuttle,
                airportShuttleHeader
            )

            var internet =
                hprofile!!.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.Internet.keyName()) as? String
            // English users get the fixed internet label from the companion object. Other
            // languages use the localized wireless internet string.
            var netHeader =
                if (glob.isLanguage("en")) LANG_WIFI_INTERNET_HEADER_EN else getString("RoomsWirelessInternet")
            populateAdditionalInfoWrapper = populateAdditionalInfoWrapper or populateLineItem(
                requireView().findViewById<View>(R.id.InternetText) as TextView, internet, netHeader
            )

            var localShuttle =
                hprofile!!.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.LocalShuttle.keyName()) as? String
            // A local shuttle text shorter than 25 characters is set to null, so its line is
            // hidden.
            if (localShuttle != null && localShuttle.toString().length < 25) {
                localShuttle = null
            }
            populateAdditionalInfoWrapper = populateAdditionalInfoWrapper or populateLineItem(
                requireView().findViewById<View>(R.id.LocalShuttleText) as TextView, localShuttle,
                null
            )

            val knownAs =
                hprofile!!.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.PreviouslyKnownAs.keyName()) as? String
            populateAdditionalInfoWrapper = populateAdditionalInfoWrapper or populateLineItem(
                requireView().findViewById(R.id.PreviouslyKnownAsText), knownAs, null
            )

            var airport =
                hprofile!!.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.Airport.keyName()) as? String
            // Commas become line breaks, so "JFK,LGA" shows as "JFK <br />LGA", with each airport
            // on its own line.
            if (airport != null) {
                //put each airport on new line
                airport = airport.replace(",", " <br />")
            }
            populateAdditionalInfoWrapper = populateAdditionalInfoWrapper or populateLineItem(
                requireView().findViewById(R.id.AirportText), airport, null
            )

            val parking =
                hprofile!!.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.Parking.keyName()) as? String
            populateAdditionalInfoWrapper = populateAdditionalInfoWrapper or populateLineItem(
                requireView().findViewById(R.id.ParkingText), parking, null
            )

            var breakfastFree: String? = null
            var breakFastComplimentary =
                hprofile!!.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.BreakfastIsComplimentary.keyName())

            // The complimentary breakfast value may be a Boolean or a String. true shows the
            // localized free breakfast label, and false hides the line. A String is shown as it
            // is. A value of any other type leaves the view as it was and adds nothing to the
            // wrapper flag.
            if (breakFastComplimentary is Boolean) {
                if (breakFastComplimentary!!) {
                    breakfastFree = getString("FreeBreakfast")
                } else {
                    breakfastFree = null
                }
                populateAdditionalInfoWrapper = populateAdditionalInfoWrapper or populateLineItem(
                    requireView().findViewById(R.id.BreakfastIsComplimentaryText), breakfastFree, null
                )
            } else if (breakFastComplimentary is String) {
                populateAdditionalInfoWrapper = populateAdditionalInfoWrapper or populateLineItem(
                    requireView().findViewById(R.id.BreakfastIsComplimentaryText),
                    breakFastComplimentary, null
                )
            }
            val drivingDirectionsHeader = getString("Directions")
            //DRIVING TEXT
            val drivingText =
                hprofile!!.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.DrivingDirections.keyName()) as? String
            populateAdditionalInfoWrapper = populateAdditionalInfoWrapper or populateLineItem(
                requireView().findViewById(R.id.DrivingDirectionsText),
                drivingText, drivingDirectionsHeader
            )
            //?Corridors
            val corridorsOb =
                hprofile!!.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.Corridors.keyName())

            // Corridors and breakfast details are shown only when the stored value is a String.
            // Any other type leaves those views as they were.
            if (corridorsOb is String) {
                populateAdditionalInfoWrapper = populateAdditionalInfoWrapper or populateLineItem(
                    requireView().findViewById(R.id.CorridorsText), corridorsOb, null
                )
            }

            //?BreakfastDetails
            val breakfastDetails =
                hprofile!!.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.Breakfast.keyName())

            if (breakfastDetails is String) {
                populateAdditionalInfoWrapper = populateAdditionalInfoWrapper or populateLineItem(
                    requireView().findViewById(R.id.BreakfastText), breakfastDetails, null
                )
            }

            //?fetch the Breakfast Reviews as Well
            var breakfastReviewsTxt = ""
            // Each review is followed by " \n". A non-String entry throws ClassCastException,
            // which the outer catch logs, and the steps after it are skipped.
            val reviews: ArrayList<*>? =
                hprofile!!.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.BreakfastShortReviews.keyName()) as? ArrayList<*>
            if (reviews != null) {
                for (bfObj in reviews) {
                    val review = bfObj as String
                    breakfastReviewsTxt += review + " \n"
                }
            }

            // This writes to the same BreakfastText view that the breakfast details step used, so
            // this call decides what that view finally shows.
            populateAdditionalInfoWrapper = populateAdditionalInfoWrapper or populateLineItem(
                requireView().findViewById(R.id.BreakfastText), breakfastReviewsTxt, null
            )

            // The header is styled and titled only when the wrapper is shown. With no detail lines
            // the whole section is hidden.
            if (populateAdditionalInfoWrapper) {
                val infoWrapper: LinearLayout = requireView().findViewById(R.id.AdditionalInfoWrapper)
                infoWrapper.visibility = View.VISIBLE
                val ai: TextView? = requireView().findViewById(R.id.AdditionalInfoHeader)
                ai!!.setTypeface(Global.semiboldTypeface)
                ai!!.text = getString("AdditionalInfo")
            } else {
                val infoWrapper = requireView().findViewById<LinearLayout>(R.id.AdditionalInfoWrapper)
                infoWrapper.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Joins every "about the brand" entry into one string, each entry followed by a newline. If a
     * disclaimer exists, it is added after one more newline. With a missing or empty brand list
     * the result is an empty string and the disclaimer is skipped. Entries are cast to String, so
     * any other type throws, and that exception reaches updateUI's catch.
     */
    private fun getBrandInfo(hprofile: HotelProfile): String {
        var brandText = ""
        var tmpDesc: String? = null
        val brandInfo: ArrayList<*>? =
            hprofile.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.AboutBrand.keyName()) as? ArrayList<*>
        if (brandInfo != null && brandInfo.size > 0) {
            for (brandObj in brandInfo) {
                brandText = brandText + brandObj as String + "\n"
            }

            //?BrandDisclaimer
            tmpDesc =
                hprofile.hotelDescription?.get(HotelProfile.HotelDescriptionKeys.AboutBrandDisclaimer.keyName()) as? String
            if (tmpDesc != null) {
                brandText = brandText + '\n'.toString() + tmpDesc
            }
        }
        return brandText
    }

    /**
     * With no amenities both views are hidden. Otherwise each amenity goes on its own line as
     * plain text, not HTML, under the localized header.
     */
    private fun populateAmenities(hprofile: HotelProfile) {
        val aminities = hprofile.amenities
        if (aminities == null || aminities.isEmpty()) {
            val amenitiesHeader: TextView? = requireView().findViewById(R.id.AmenitiesHeader)
            amenitiesHeader!!.visibility = View.GONE
            val amenitiesText = requireView().findViewById<TextView>(R.id.AmenitiesText)
            amenitiesText.visibility = View.GONE
        } else {
            var amenitiesTxt = ""
            for (am: String in aminities) {
                amenitiesTxt += am.toString() + '\n'
            }
            val amenitiesHeader: TextView? = requireView().findViewById(R.id.AmenitiesHeader)
            amenitiesHeader!!.text = getString("Amenities")

            val amenitiesText: TextView? = requireView().findViewById(R.id.AmenitiesText)
            amenitiesText!!.text = amenitiesTxt
            amenitiesHeader.visibility = View.VISIBLE
            amenitiesText.visibility = View.VISIBLE
        }
    }

    /**
     * Starts the logo process and fills the address, location, star rating and review lines.
     * Because mFetchedLogo is reset first, a profile with a logo path starts a download unless a
     * task is already running. A profile without a logo path hides the logo view right away.
     */
    private fun populateGeneralInfo(hprofile: HotelProfile) {
        mFetchedLogo = null

        val crData: CheckRatesResults = CheckRatesResults.getInstance()
        val profile: HotelProfile? = crData.hotelProfile
        val hotelLogoImage = profile?.hotelLogo
        if (hotelLogoImage.isNullOrEmpty() || mFetchedLogo != null) {
            populateLogoImageView()
        } else if (mAsyncPhotoTask == null) {
            //start loading the logo (with no contextual info on this async task)
            mAsyncPhotoTask = GetPhotoTask(this).execute()
        }
        populateLineItem(
            requireView().findViewById<View>(R.id.AddressText) as TextView, hprofile.fullAddress, null
        )
        // Null location and review texts become empty strings, and populateLineItem then hides
        // those lines.
        var tmp: String? = hprofile.locationDesc
        if (tmp == null) tmp = ""
        populateLineItem(
            requireView().findViewById<View>(R.id.LocationDescription) as TextView, tmp, null
        )
        // Only a numeric rating is shown, with the localized stars word after it. For example, 4.5
        // becomes "4.5 Stars". Any other value becomes an empty string, which hides the line.
        var starRating: Any? = hprofile.starRating
        if (starRating != null && starRating is Number) starRating = starRating.toString() + " " + getString(
            "Stars"
        )
        else starRating = ""
        populateLineItem(
            requireView().findViewById<View>(R.id.StarRating) as TextView, starRating as String?, null
        )
        var reviewTxt: String? = hprofile.getReviewRatingText()
        if (reviewTxt == null) reviewTxt = ""
        populateLineItem(
            requireView().findViewById<View>(R.id.ReviewRating) as TextView, reviewTxt, null
        )
    }

    /**
     * Fills the sections in a fixed order. The address is written first, in populateGeneralInfo,
     * and alreadyPopulatedHotelProfile later reads it to skip this pass. Nothing is done when the
     * singleton holds no profile.
     */
    private fun populateHotelProfile() {
        val crData: CheckRatesResults = CheckRatesResults.getInstance()
        val hprofile: HotelProfile? = crData.hotelProfile
        if (hprofile != null) {
            populateGeneralInfo(hprofile)
            populateDescription(hprofile)
            populateAmenities(hprofile)
            populateFees(hprofile)
            populateAdditionalInfo(hprofile)
            populateLandmarks(hprofile)
        }
    }

    /**
     * Picks one of three paths. If the stored profile is for another hotel, or is missing, the
     * observers are notified to request it. If it matches but the views are not filled yet, they
     * are populated. If both are true, nothing changes. Any exception is reported with severity 1,
     * so crashErrorHandling skips the segment switch.
     */
    override fun updateUI() {
        try {
            if (alreadyRetrievedHotelProfile() == false) {
                mCallbacks.notifyObservers(LocalNotif.ShouldRequestHotelProfile)
            } else if (alreadyPopulatedHotelProfile() == false) {
                populateHotelProfile()
            } else {
                print("details should be showing")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "$mFragmentName UpdateUI", 1)
        }
    }

    /**
     * Downloads the logo off the main thread. It keeps only a weak reference, so a running
     * download does not keep a destroyed fragment in memory.
     */
    private class GetPhotoTask(myFragment: HotelProfileFragment) :
        AsyncTask<HotelProfile?, Void?, Drawable?>() {
        private val myFragmentWeakReference: WeakReference<HotelProfileFragment?>

        init {
            this.myFragmentWeakReference = WeakReference<HotelProfileFragment?>(myFragment)
        }

        /**
         * The varargs are ignored; the logo path is read from the CheckRatesResults singleton. The
         * fragment's URL formatting and network fetch both run on this background thread. If the
         * fragment has been collected or the profile has no logo path, the result is null.
         */
        protected override fun doInBackground(vararg req: HotelProfile?): Drawable? {
            var logo: Drawable? = null
            var fragment: HotelProfileFragment? = null
            try {
                fragment = myFragmentWeakReference.get()
                if (fragment != null) {
                    val cr: CheckRatesResults = CheckRatesResults.getInstance()
                    val profile: HotelProfile? = cr.hotelProfile
                    val hotelLogoImage = if (profile != null) profile.hotelLogo else null
                    if (hotelLogoImage != null) {
                        val url = fragment!!.formatImageUrl(hotelLogoImage)
                        logo = fragment!!.getDrawableImage(url)
                        if (logo == null) {
                            val msg = "no image for url $url"
                            println(msg)
                        }
                    }
                }
            } catch (e: Exception) {
                println("HotelProfile failed to fetch logo")
                e.printStackTrace()
            }
            return logo
        } // doInBackground

        /**
         * Runs on the main thread. If the fragment is gone, has no activity or is no longer added,
         * the method returns early and touches no view; in that case mAsyncPhotoTask stays as it
         * was. Otherwise it clears the task reference, caches the image (which may be null) and
         * shows or hides the logo view.
         */
        protected override fun onPostExecute(img: Drawable?) {
            try {
                val fragment: HotelProfileFragment? = myFragmentWeakReference.get()
                if ((fragment == null) || (fragment.activity == null) || !fragment.isAdded()) {
                    //fragment is not attached for some reason
                    println("HotelProfile unexpected State Photo onPostExecute")
                    return
                }
                fragment.mAsyncPhotoTask = null

                //cache image for later use if we need to
                fragment.mFetchedLogo = img
                fragment.populateLogoImageView()
            } catch (e: Exception) {
                e.printStackTrace()
                Global.crashErrorHandling(e, "HotelProfile onPost ", 1)
            }
        } // onPostExecute
    }

    companion object {
        /**
         * The English header for the internet line, used in place of the localized string when the
         * app language is English.
         */
        private val LANG_WIFI_INTERNET_HEADER_EN = "Internet: "
    }
}
