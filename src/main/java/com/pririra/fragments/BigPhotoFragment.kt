/*
 * Shows a hotel's large photos one at a time in an ImageSwitcher, where horizontal flings step
 * through them and a counter shows the position. Photo URLs come from the loaded hotel profile
 * when it matches the current selection, and otherwise from the selected search result's single
 * thumbnail. Each photo is downloaded lazily on a GetPhotoTask, cached on its ImageDetails entry
 * and shown when the task finishes. A new task starts only while asyncPhotoTask is null;
 * completion, onPause, onStop and onDestroy clear that field. onResume looks the views up before
 * it sets listeners and calls updateUI, because both use those views.
 */
package com.pririra.fragments

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import com.pririra.activity.R
import com.pririra.data.FragmentID
import com.pririra.data.HotelIdTypeID
import com.pririra.data.HotelProfile
import com.pririra.data.ImageDetails
import com.pririra.singletons.CheckRatesResults
import com.pririra.singletons.Global
import com.pririra.singletons.SelectedHotelHandler
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL

class BigPhotoFragment : BaseFragment() {

    /**
     * Also set in initalizeImageSwitcher during onCreateView, so the view factory is installed
     * before the first resume looks the switcher up again.
     */
    private var photoImageSwitcher: ImageSwitcher? = null
    /**
     * Records the direction of the last step, true for next and false for previous; a failed
     * download keeps stepping the same way.
     */
    private var isAnimFromRightActive = true
    /**
     * Zero-based index into bigPhotoList, also used by currentPhotoUrl to pick the profile URL.
     */
    private var currentPhotoIndex = 0
    /**
     * Request hotel id of the profile whose photos fill bigPhotoList; it stays null until
     * resetPhotos runs with a profile, and updateUI rebuilds the list when the profile's id
     * differs.
     */
    private var hotelID_Displayed : String?=null
    /**
     * One entry per photo; fetchedImage holds the downloaded drawable, null until loaded or after
     * onLowMemory drops it.
     */
    private var bigPhotoList: MutableList<ImageDetails>? = null
    private var asyncPhotoTask: AsyncTask<Void?, Void?, Drawable?>? = null
    private var photoCounter: TextView? = null
    /**
     * Number of consecutive failed downloads, reset by updateUI and by any successful load.
     */
    private var failedPhotoLoads = 0

    /**
     * Prefers the large-size profile URL at currentPhotoIndex; with no matching profile or no URL
     * there, it falls back to the selected hotel's thumbnail through formatImageUrl, so an empty
     * thumbnail yields the placeholder resource URL.
     */
    private val currentPhotoUrl: String?
        private get() {
            var photoUrl: String? = null
            if (alreadyRetrievedHotelProfile()) {
                photoUrl = CheckRatesResults.getInstance().hotelProfile?.getPhotoUrl(currentPhotoIndex, HotelProfile.PhotosKeys.SrcLarge.keyName())
            }
            if (photoUrl == null) {
                photoUrl = SelectedHotelHandler.getInstance().selectedHotel?.let { formatImageUrl(it.getThumbnailURL()) }
            }
            return photoUrl
        }

    /**
     * Example: a matching profile with 8 photos gives 8; without one, a selected hotel with a
     * non-null thumbnail gives 1 and no selected hotel gives 0, which makes showNextPhoto and
     * showPreviousPhoto return at once.
     */
    private fun getNumberPhotos(): Int {
        var numberPhotos = 0
        if (alreadyRetrievedHotelProfile()) {
            numberPhotos = CheckRatesResults.getInstance().hotelProfile?.numberPhotos ?: 0
        }
        else {
            val selectedHotel = SelectedHotelHandler.getInstance().selectedHotel
            if ((selectedHotel != null) && (selectedHotel.thumbnailURL != null)) {
                numberPhotos = 1
            }
        }
        return numberPhotos
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            mFragmentName = FragmentID.BigPhoto.name
            setHasOptionsMenu(true)
        } catch (e: Exception) {
            e.printStackTrace()
            // Severity 0 makes crashErrorHandling also switch the host back to the hotel profile
            // segment.
            crashErrorHandling(e, "BigPhotoFragment onCreate", 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            mView = inflater.inflate(R.layout.hpbigphoto, parent, false)
            // The factory must be in place before any setImageDrawable call, because the switcher
            // builds its child ImageViews from it.
            initalizeImageSwitcher()
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "BigPhotoFragment onCreateView", 0)
        }
        return mView
    }

    override fun onResume() {
        super.onResume()
        try {
            Global.setFromFragmentName(FragmentID.BigPhoto.name)
            // Views are looked up first because setupListeners and updateUI both go through
            // photoImageSwitcher and photoCounter.
            findAllViewsById()

            setupListeners()
            updateUI()
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "BigPhotoFragment onResume ", 0)
        }
    }

    override fun onPause() {
        try {
            super.onPause()
            debugLog("BigPhoto onPause ")

            // Cancelling with interruption stops the download, and AsyncTask then skips
            // onPostExecute; clearing the field lets the next showBigPhoto start a fresh task.
            if (asyncPhotoTask != null) {
                asyncPhotoTask?.cancel(true)
            }
            asyncPhotoTask = null
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        try {
            debugLog("BigPhoto onStop ")
            // Same cancel as onPause, also repeated in onDestroy; each is harmless when the field
            // is already null.
            if (asyncPhotoTask != null) {
                asyncPhotoTask?.cancel(true)
            }
            asyncPhotoTask = null
            super.onStop()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        try {
            // Only the drawable on screen is kept; any other entry whose fetchedImage becomes null
            // is downloaded again by showBigPhoto when reached.
            bigPhotoList?.forEachIndexed { index, image ->
                if (index != currentPhotoIndex) { // recreate if user swipes to it later
                    image.fetchedImage = null
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (asyncPhotoTask != null) {
            asyncPhotoTask?.cancel(true)
        }
        asyncPhotoTask = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment is rebuilt rather than kept across configuration changes, so fields such as
        // hotelID_Displayed and the cached drawables start over.
        retainInstance = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (glob.isTablet(activity)) {
            photoImageSwitcher?.let {
                val vto: ViewTreeObserver? = it.getViewTreeObserver()
                if (vto != null) {
                    vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            vto.removeOnPreDrawListener(this)
                            return true
                        }
                    })
                }
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Adds the profile's hotel name, address and id to the message when a profile is loaded, and
     * severity 0 asks the host callbacks to show the hotel profile segment. The base handler
     * always receives severity 1, and errors raised here are only printed.
     */
    override fun crashErrorHandling(e: Exception, extra_: String, severity_: Int) {
        var extra = extra_
        try {
            val prof = CheckRatesResults.getInstance()?.hotelProfile
            if (prof != null) {
                val hotelName = prof.hotelName ?: ""
                val address = prof.address1 ?: ""
                val hotelId = prof.hpid ?: ""
                extra = "$extra_, hotelName=$hotelName address=$address hotelId=$hotelId"
            }
            if (severity_ == 0) {
                mCallbacks.updateRoomResultsSegment(FragmentID.HotelProfile.name)
            }
            super.crashErrorHandling(e, extra, 1)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    private fun findAllViewsById() {
        photoImageSwitcher = mView.findViewById<ImageSwitcher>(R.id.BigPhotoSwitcher)
        photoCounter = mView.findViewById(R.id.BigPhotoCounter)
    }

    /**
     * URL.content opens the connection and returns the handler's content object, which
     * getDrawableImage casts to an InputStream. A null address, a malformed address or any
     * connection failure is printed and gives null.
     */
    private fun fetch(address: String?): Any? {
        var content: Any? = null
        if (address != null) {
            try {
                val url = URL(address)
                content = url.content
            } catch (e: Exception) {
                val msg = "photo fetch failed urlAddress=" + address
                System.out.println(msg)
                e.printStackTrace()
            }
        }
        return content
    }

    // Load the drawable image, called from doInBackground in AsyncTask
    private fun getDrawableImage(url: String?): Drawable? {
        try {
            // A content object that isn't a stream makes the cast throw, and the generic catch
            // returns null, as does an out-of-memory decode; onPostExecute treats null as a failed
            // load.
            val input = fetch(url) as InputStream?
            val image = Drawable.createFromStream(input, "src")
            if (image != null) {
                // onPostExecute caches the drawable on the entry the task was started for. That
                // is where showBigPhoto looks for it.
                return image
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (oom: OutOfMemoryError) {
            oom.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    // allowing bigPhoto swipe left and right
    open inner class OnSwipeTouchListener(context: Context) : View.OnTouchListener {
        /**
         * Built in init from the context passed to the constructor; onTouch forwards every event
         * to it.
         */
        private val gestureDetector: GestureDetector

        private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
            /**
             * Both limits must be passed, in pixels and pixels per second, and the motion must be
             * more horizontal than vertical.
             */
            private val SWIPE_DISTANCE_THRESHOLD = 100
            private val SWIPE_VELOCITY_THRESHOLD = 100
            /**
             * Returning true for the down event lets GestureDetector go on to report the fling.
             */
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            /**
             * Example: start x 50, end x 200, vertical move 30 and velocity 500 give distanceX
             * 150, past both limits, so onSwipeLeft runs, which setupListeners maps to
             * showNextPhoto; the same move to the left runs onSwipeRight.
             */
            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                var result = false
                val distanceX = e2.x - e1.x
                val distanceY = e2.y - e1.y
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceX > 0) onSwipeLeft() else onSwipeRight()
                    result = true
                }
                return result
            }
        }

        // tap will be action_down immediately followed by action_up with no motion
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            try {
                gestureDetector.onTouchEvent(event)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }

        /**
         * Empty here; setupListeners overrides all three.
         */
        open fun onSwipeRight() {}
        open fun onSwipeLeft() {}
        open fun onClick() {
            debugLog("bigPhoto onClick1")
        }

        init {
            gestureDetector = GestureDetector(context, GestureListener())
        }
    }

    private fun initalizeImageSwitcher() {
        activity?.apply {
            // The ImageViews are built with the application context rather than the activity.
            this@BigPhotoFragment.activity?.applicationContext?.let { applicationContext ->
                photoImageSwitcher = mView.findViewById(R.id.BigPhotoSwitcher);
                photoImageSwitcher?.setFactory(object : ViewSwitcher.ViewFactory {
                    override fun makeView(): ImageView {
                        val imageView = ImageView(applicationContext);
                        // Each view fills the switcher and crops the photo to cover it.
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setLayoutParams(FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        return imageView;
                    }
                })
            }
        }
    }

    // next photo, display it
    internal fun showNextPhoto() {
        try {
            val numberPhotos = getNumberPhotos()
            if (numberPhotos <= 1) {
                return
            }
            // Wraps around: with 5 photos, index 4 goes to 0.
            currentPhotoIndex = if (currentPhotoIndex < numberPhotos - 1) currentPhotoIndex + 1 else 0
            // The animation is set before showBigPhoto so the switch uses it; this also records
            // the direction for failure stepping.
            setupAnimationFromRight()
            showBigPhoto()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun showPreviousPhoto() {
        try {
            val numberPhotos = getNumberPhotos()
            if (numberPhotos <= 1) {
                return
            }
            // Wraps around: with 5 photos, index 0 goes to 4.
            currentPhotoIndex = if (currentPhotoIndex > 0) currentPhotoIndex - 1 else numberPhotos - 1
            setupAnimationFromLeft()
            showBigPhoto()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupListeners() {
        try {
            // Inside apply, this is the activity, which becomes the listener's context, so self
            // keeps the fragment for logging.
            val self = this
            activity?.apply {
                photoImageSwitcher?.let {
                    // Each resume installs a new listener, replacing the previous one.
                    it.setOnTouchListener(object : OnSwipeTouchListener(this) {
                        override fun onSwipeRight() {
                            showPreviousPhoto()
                        }

                        override fun onSwipeLeft() {
                            showNextPhoto()
                        }

                        override fun onClick() {
                            super.onClick()
                            self.debugLog("bigPhoto onClick2")
                        }
                    })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // if no hotel image, use the placeholder drawing
    private fun formatImageUrl(imageUrl_: String?): String? {
        // For non-empty input, a path starting with /Common gets a fixed https host prefixed, a
        // scheme-relative URL gets https: and an http URL is rewritten to https; anything else
        // passes unchanged. A second pass over a result changes nothing, so calling it twice on
        // the same URL is harmless.
        var imageUrl = imageUrl_
        if ((imageUrl == null) || (imageUrl.isEmpty())) {
            imageUrl = "file:///android_res/drawable/hoteldrawing.png"
        } else {
            if (imageUrl.startsWith("/Common")) {
                imageUrl = "https://cdn.stayfinder.example$imageUrl"
            }
            else if (imageUrl.startsWith("//")) {
                imageUrl = "https:$imageUrl"
            }
            else if (imageUrl.startsWith("http://")) {
                imageUrl = "https://" + imageUrl.removePrefix("http://")
            }
        }
        return imageUrl
    }

    private fun showBigPhoto() {
        try {
            // shownPhoto is Unit only when the entry at currentPhotoIndex already has a drawable;
            // it is null when the list is null, the index is out of range or nothing is cached. In
            // the null case a download starts unless one is running, and a running task for
            // another index calls showBigPhoto again when it finishes, which then fetches the
            // current one.
            val shownPhoto = bigPhotoList?.let { images ->
                var image = if ((currentPhotoIndex >= 0) && (currentPhotoIndex <= images.lastIndex)) images.get(currentPhotoIndex) else null
                if (image != null) {
                    image.fetchedImage?.let {
                        photoImageSwitcher?.setImageDrawable(it as Drawable)
                        val counter = currentPhotoIndex + 1
                        val total = getNumberPhotos()
                        photoCounter?.let {
                            it.setText("" + counter + "/" + total)  // ie 5/10
                        }
                        Unit
                    }
                } else {
                    null
                }
            }
            if (shownPhoto == null) {
                if (asyncPhotoTask == null) {
                    asyncPhotoTask = GetPhotoTask(this)
                    asyncPhotoTask?.execute()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupAnimationFromLeft() {
        try {
            // Previous-photo steps use the platform slide animations, while next-photo steps use
            // the app's own.
            val inAnim = AnimationUtils.loadAnimation(activity as Context, android.R.anim.slide_in_left)
            val outAnim = AnimationUtils.loadAnimation(activity as Context, android.R.anim.slide_out_right)
            photoImageSwitcher?.inAnimation = inAnim
            photoImageSwitcher?.outAnimation = outAnim
            isAnimFromRightActive = false
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "BigPhoto SetupAnimLeft ", 1 )
        }
    }

    private fun setupAnimationFromRight() {
        try {
            val inAnim = AnimationUtils.loadAnimation(activity as Context, R.anim.enter_from_right)
            val outAnim = AnimationUtils.loadAnimation(activity as Context, R.anim.exit_to_left)
            photoImageSwitcher?.inAnimation=(inAnim)
            photoImageSwitcher?.outAnimation=(outAnim)
            isAnimFromRightActive = true
        } catch (e: Exception) {
            e.printStackTrace()
            crashErrorHandling(e, "BigPhoto setupAnimRight ", 1 )
        }
    }

    private fun showPhotoFromHotelSearchResults() {
        // Replaces the list with one entry for the search-result thumbnail and starts a download
        // if none is running. With no selected hotel or a null or empty thumbnail nothing changes,
        // and the switcher keeps what it shows.
        SelectedHotelHandler.getInstance().selectedHotel?.let { aHotel ->
            val thumbnailURL = aHotel.thumbnailURL
            thumbnailURL?.let {
                if (it.isNotEmpty()) {
                    bigPhotoList = mutableListOf(ImageDetails(thumbnailURL, null))
                    if (asyncPhotoTask == null) {
                        asyncPhotoTask = GetPhotoTask(this)
                        asyncPhotoTask?.execute()
                    }
                }
            }
        }
    }

    /**
     * True when a profile is loaded and either glob.accountServices is set or the profile's
     * request id matches the current selection. For the groups id type, that id is compared
     * case-insensitively with the selected id or the deep-link id; for the hotels id type it must
     * equal selectedTnid exactly. A null request id or any other id type gives false.
     */
    private fun alreadyRetrievedHotelProfile(): Boolean {
        var alreadyRetrievedHotelProfile = false
        val results = CheckRatesResults.getInstance()
        val hotelProfile = results.hotelProfile
        if (hotelProfile != null) {
            val accountServices = glob.accountServices
            if (accountServices) {
                alreadyRetrievedHotelProfile = true
            } else {
                val requestHotelId = hotelProfile.mRequestHotelId
                if (requestHotelId != null) {
                    if (hotelProfile.requestHotelIdTypeId == HotelIdTypeID.PririRaGroups) {
                        val selectedHpId: String = SelectedHotelHandler.getInstance().selectedHpId ?: ""
                        val deepLinkHpid: String = CheckRatesResults.getInstance().deepLinkHpid ?: ""
                        val reqMatchSelectedHpid = requestHotelId.equals(selectedHpId, ignoreCase = true)
                        val reqMatchDeepLinkId = requestHotelId.equals(deepLinkHpid, ignoreCase = true)
                        alreadyRetrievedHotelProfile = (reqMatchSelectedHpid || reqMatchDeepLinkId)
                        if ((selectedHpId.length > 0) && (deepLinkHpid.length > 0)) {
                            System.out.println("ERR alreadyRetried has both hpid an deeplink?") }
                    } else if (hotelProfile.requestHotelIdTypeId == HotelIdTypeID.EANHotelsDotCom) {
                        val selectedHotelId = SelectedHotelHandler.getInstance().selectedTnid
                        alreadyRetrievedHotelProfile = if (selectedHotelId != null) {
                            requestHotelId == selectedHotelId
                        } else {
                            false
                        }
                    }
                }
            }
        }
        if (!alreadyRetrievedHotelProfile) {
            System.out.println("HotelProfile alreadyRetrieved returning false")
        }
        return alreadyRetrievedHotelProfile
    }

    /**
     * Rebuilds bigPhotoList from the profile's large URLs, one entry per photo index; with no
     * profile the list is left empty.
     */
    private fun resetPhotos() {
        bigPhotoList = ArrayList()
        val hotelProfile = CheckRatesResults.getInstance().hotelProfile
        if (hotelProfile != null) {
            val urlKey = HotelProfile.PhotosKeys.SrcLarge.keyName()
            val numberPhotos = getNumberPhotos()
            for (index in 0 until numberPhotos) {
                var url = hotelProfile.getPhotoUrl(index, urlKey)
                bigPhotoList?.add(ImageDetails(url,""))
            }
            bigPhotoList?.distinct()
            // Records which hotel the list belongs to, so updateUI skips the rebuild while the
            // profile stays the same.
            hotelID_Displayed = hotelProfile.mRequestHotelId
            hotelProfile.displayPhotoUrls()
            currentPhotoIndex = 0
            // Example: initialPhotoIndex 3 with 10 photos starts at index 3; 0, a negative value
            // or 10 and above leave it at 0.
            var startingImageIndex = hotelProfile.initialPhotoIndex
            bigPhotoList?.let { photoList ->
                if ((startingImageIndex > 0) && (startingImageIndex < photoList.size)) {
                    currentPhotoIndex = startingImageIndex
                }
            }
        }
        photoImageSwitcher?.let {
            // Clears the switcher so the previous hotel's photo isn't shown while the new one
            // loads.
            it.setImageResource(android.R.color.transparent) // blank photo till loaded
        }
    }

    // only download full list of photos once per hotel
    override fun updateUI() {
        try {
            if ((activity == null) || !this.isAdded) { // isAdded means fragment attached to an Activity
                System.out.println("invalid State BigPhoto updateUI")
                return
            }
            // Each display starts with a fresh failure count, so the stepping in onPostExecute can
            // try every photo again.
            failedPhotoLoads = 0
            hotelID_Displayed.let {
                // First display: build the list, then show from the profile if it matches the
                // selection, and otherwise fall back to the thumbnail.
                if (it == null) {
                    resetPhotos()
                    if (alreadyRetrievedHotelProfile()) {
                        showBigPhoto()
                    } else {
                        showPhotoFromHotelSearchResults()
                    }
                }
                else {
                    if (alreadyRetrievedHotelProfile()) {
                        CheckRatesResults.getInstance().hotelProfile?.let { hotelProfile ->
                            hotelProfile.requestHotelId?.let {
                                hotelID_Displayed?.let {
                                    // The list is rebuilt only when a matching profile belongs to
                                    // another hotel; otherwise cached drawables and the current
                                    // index are kept, so a resume shows the same photo without
                                    // downloading it again.
                                    if (hotelProfile.requestHotelId!=hotelID_Displayed) {
                                        resetPhotos()
                                    }
                                }
                            }
                        }
                        showBigPhoto()
                    }
                    else {
                        showPhotoFromHotelSearchResults()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Global.crashErrorHandling(e, "BigPhoto updateUI ", 1)
        }
    }

    /**
     * A nested class, not an inner one, so it holds no implicit fragment reference; the weak
     * reference lets the fragment be collected while a download runs.
     */
    private class GetPhotoTask internal constructor(myFragment: BigPhotoFragment) : AsyncTask<Void?, Void?, Drawable?>() {
        private val myFragmentWeakReference: WeakReference<BigPhotoFragment?> = WeakReference(myFragment)
        /**
         * Index, list and URL are captured at construction, so the result goes to the entry the
         * task was started for even if the user swipes or the list is replaced meanwhile.
         */
        private val photoIndex: Int = myFragment.currentPhotoIndex
        private val photoList: MutableList<ImageDetails>? = myFragment.bigPhotoList
        private val photoUrl: String? = myFragment.currentPhotoUrl

        override fun doInBackground(vararg req: Void?): Drawable? {
            try {
                val myFragment = myFragmentWeakReference.get()
                myFragment?.apply {
                    // Returns null when the fragment is already gone.
                    return getDrawableImage(formatImageUrl(photoUrl))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null // null if async unable to obtain from URL
        }

        override fun onPostExecute(img: Drawable?) {
            try {
                var myFragment = myFragmentWeakReference.get()
                if (myFragment != null) {
                    // A result that arrives after the fragment has lost its activity is dropped.
                    if ((myFragment.activity == null) || !myFragment.isAdded) { // invalid State, fragment not attached to an Activity
                        System.out.println("unexpected State Photo onPostExecute")
                        return
                    }
                    // Cleared before showBigPhoto so that call can start the next download.
                    myFragment.asyncPhotoTask = null
                    // A decoded image whose captured index is past the end of the captured list
                    // also counts as a failure.
                    val aboutImage: ImageDetails? = if (img != null) photoList?.getOrNull(photoIndex) else null
                    if (aboutImage != null) {
                        aboutImage.fetchedImage = img
                        myFragment.failedPhotoLoads = 0
                        try {
                            myFragment.showBigPhoto()
                        }
                        catch (e: Exception) {
                            System.out.println("BigPhoto failed to display photo# "+myFragment.currentPhotoIndex)
                            e.printStackTrace()
                        }
                    }
                    else {
                        System.out.println("BigPhoto null image")
                        // A failed load moves on in the direction of the last swipe. Each step
                        // fetches again, so a run of broken URLs is skipped one by one. The
                        // stepping stops on a successful load, once every photo has failed in a
                        // row, or when there are fewer than two photos.
                        myFragment.failedPhotoLoads++
                        if (myFragment.failedPhotoLoads >= myFragment.getNumberPhotos()) {
                            return
                        }
                        // The direction comes from the last animation setup, where true means the
                        // next photo.
                        if (myFragment.isAnimFromRightActive) {
                            myFragment.showNextPhoto() // move to next photo, if that image also unable then move on to next etc
                        } else {
                            myFragment.showPreviousPhoto()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Global.crashErrorHandling(e, "BigPhoto onPost ", 1)
            }
        }
    }
}
