/*
 * Holds one hotel's profile as loosely typed fields, several of them Any or string-keyed maps, and
 * turns them into display values. The nested key enums supply the map keys used to pull names,
 * distances, photo URLs and ratings out of landmarks, photos and reviewRatings. Coordinates and
 * postal codes accept a number or a string and are converted when read, while addPhotoUrl fills
 * the photos array one slot at a time. Most readers return null or an empty string when data is
 * absent rather than throwing.
 */
package com.pririra.data

import com.google.android.gms.maps.model.LatLng

class HotelProfile {
    /**
     * Null means no success flag was set; wasSuccessful treats that as success.
     */
    private var SUCCESS: Boolean? = null
    private var ERRORS: Array<Any>? = null
    /** Hotel id used for the profile request. */
    var mRequestHotelId: String? = null
    /**
     * Set only through setRequestHotelId, together with mRequestHotelId.
     */
    private var mRequestHotelIdTypeId: HotelIdTypeID? = null

    var sUCCESS: Boolean?
        get() = SUCCESS

        set(sUCCESS) {SUCCESS = sUCCESS}

    var eRRORS: Array<Any>?
        get() = ERRORS

        set(eRRORS) {ERRORS = eRRORS}

    /**
     * Keys into reviewRatings; getReviewRatingText reads the numbers and basedOn entries.
     */
    enum class ReviewRatingsKeys {
        Numbers,
        Words,
        BasedOn
        ;

        fun keyName(): String = when(this) {
            Numbers -> "numbers"
            Words -> "words"
            BasedOn -> "basedOn"
        }
    }

    /** Hotel HPID value, HPID.  */
    var hpid: Int? = null

    /** Hotel Description map, hotelDescription.  */
    var hotelDescription: Map<String, Any>? = null

    /** Hotel Name value, hotelName.  */
    var hotelName: String? = null

    /** Hotel countryCode value, countryCode.  */
    var countryCode: String? = null

    /** Hotel reviewRatings map, reviewRatings.  */
    var reviewRatings: Map<String, Any>? = null

    /** Hotel latitude value, latitude.  */
    var latitude: Any? = null

    /** Hotel amenityHighlights string array, amenityHighlights.  */
    var amenityHighlights: Array<String>? = null

    /** Hotel address1 value, address1.  */
    var address1: String? = null

    /** Hotel city string, city.  */
    var city: String? = null

    /** Hotel state value, state.  */
    var state: String? = null

    /** Hotel hotelNativeName value, hotelNativeName.  */
    var hotelNativeName: String? = null

    /** Hotel amenities string array, amenities.  */
    var amenities: Array<String>? = null

    /** Hotel longitude value, longitude.  */
    var longitude: Any? = null

    /** Hotel locationDesc value, locationDesc.  */
    var locationDesc: String? = null

    /** Hotel hotelLogo url string, hotelLogo.  */
    var hotelLogo: String? = null

    /** Hotel postalCode value, postalCode.  */
    var postalCode: Any? = null

    /** Photos map Key Enum.  */
    enum class PhotosKeys {
        Src,
        SrcLarge,
        Alt
        ;

        /**
         * addPhotoUrl writes only the srcLarge key, so photos added that way have no src or alt
         * entry.
         */
        fun keyName(): String = when(this) {
            Src -> "src"
            SrcLarge -> "srcLarge"
            Alt -> "alt"
        }


    }

    /** Hotel photos map array, photos.  */
    var photos: Array<Map<String, Any>>? = null

    /** Hotel county string value, county.  */
    var county: String? = null

    /** Hotel starRating value, starRating.  */
    var starRating: Any? = null

    /** Landmark Map Keys Enum.  */
    enum class LandmarksKeys {
        LandmarkName,
        Distance;

        /**
         * The landmark name is stored under the key "name", not "landmarkName".
         */
        fun keyName(): String = when(this) {
            LandmarkName -> "name"
            Distance -> "distance"
        }
    }

    /** Hotel landmarks map array, landmarks.  */
    var landmarks: Array<Map<String, Any>>? = null

    /**
     * Backing field for initialPhotoIndex; starts at 0 and is stored with no check against the
     * photo count.
     */
    var mInitialPhotoIndex: Int = 0

    var initialPhotoIndex: Int
        get() = mInitialPhotoIndex

        set(index) {
            mInitialPhotoIndex = index
        }

    fun wasSuccessful() : Boolean {
        // A missing flag counts as success, so only an explicit false returns false.
        return this.SUCCESS ?: true
    }

    /**
     * Puts address1 on its own line, then city, ", state" and two spaces before the zip. For
     * example, "1 Main St", "Springfield", "IL" and 62701.0 give "1 Main St\nSpringfield, IL
     * 62701" once the final trim removes the space that zipString appends.
     */
    val fullAddress: String
        get() {
            var rval = this.address1?.let { it + "\n" } ?: ""
            rval += this.city ?: ""
            val state = this.state
            if (state != null) rval += ", " + state
            rval += "  " + this.zipString
            return rval.trimMargin().trim()
        }
    private val zipString: String
        get() {
            var zip = ""
            val postalCodeValue = this.postalCode
            // A numeric code gets a trailing space that fullAddress later trims: a Double such as
            // 62701.0 is truncated to "62701 ". A String is used unchanged, and any other type
            // gives an empty zip.
            when (postalCodeValue) {
                is Double -> zip = postalCodeValue.toInt().toString() + " "
                is Int -> zip = postalCode.toString() + " "
                is String -> zip = postalCodeValue
                else -> zip = ""
            }
            return zip
        }

    /**
     * Sets the id and its type together; requestHotelId and requestHotelIdTypeId return null until
     * this is called.
     */
    fun setRequestHotelId(hotelId: String, type: HotelIdTypeID) {
        mRequestHotelId = hotelId
        mRequestHotelIdTypeId = type
    }

    val requestHotelId: String?
        get() = mRequestHotelId

    val requestHotelIdTypeId: HotelIdTypeID?
        get() = mRequestHotelIdTypeId

    fun displayPhotoUrls() {
    }

    val numberPhotos: Int
        get() {
            // Counts array slots, including the empty maps that addPhotoUrl pre-fills before any
            // URL is set.
            val photo = this.photos
            return photo?.size ?: 0
        }
    val numberLandmarks: Int
        get() {
            val landmark = this.landmarks
            return landmark?.size ?: 0
    }

    val latitudeAsDouble: Double?
        get() {
            // Only a String, which is parsed, or a Double is accepted; an Int or other number
            // yields null. An unparsable string throws NumberFormatException.
            return when (this.latitude) {
                null -> null

                is String -> (this.latitude as String).toDouble()

                is Double -> this.latitude as Double?

                else -> null
            }
        }

    val longitudeAsDouble: Double?
        get() {
            // Same conversion rules as latitudeAsDouble.
            return when (this.longitude) {
                null -> null

                is String -> (this.longitude as String).toDouble()

                is Double -> this.longitude as Double?

                else -> null
            }
        }

    val latLng: LatLng?
        get() {
            try {
                val latitude = this.latitudeAsDouble
                val longitude = this.longitudeAsDouble
                // A zero coordinate is treated like a missing one. This exception, and any parse
                // failure from the conversions, is caught below, so the getter returns null
                // instead of failing.
                if (latitude == null || longitude == null || latitude == 0.0 || longitude == 0.0) {
                    throw IllegalStateException("Missing Latitude or Longitude in HotelProfile")
                }
                return LatLng(latitude, longitude)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

    fun getLandmarkAtIndex(index: Int): Map<String, Any>? {
        var loc: Map<String, Any>? = null
        if (landmarks != null) {
            // Unlike getLandmark, an out-of-range index throws here, while null landmarks return
            // null.
            if (landmarks!!.size <= index) {
                throw IllegalStateException("getLandmarkAtIndex index $index out of range, size= ${landmarks!!.size}")
            }

            loc = landmarks!!.get(index)
        }
        return loc
    }

    /**
     * Builds one line per landmark in the form "name : distance unit \n". For example, name
     * Airport, distance 5.2 and unit mi give "Airport : 5.2 mi \n". The distance part is dropped
     * when distanceUnit is null or the value is not a Number.
     */
    fun getAllLandmarksDisplay(distanceUnit: String?): String {

        var locations = ""
        try {

            if (this.landmarks != null) {
                for (location in landmarks!!) {
                    val name = location[LandmarksKeys.LandmarkName.keyName()]

                    val distance = location[LandmarksKeys.Distance.keyName()] ?: ""
                    val distStr: String
                    if (distanceUnit != null && distance is Number) {
                        if (distance != null) {
                            distStr = ": $distance $distanceUnit"
                        } else {
                            distStr = ""
                        }
                    } else {
                        distStr = ""
                    }
                    // String templating renders a missing name as the text "null".
                    val strName = "$name $distStr"

                    if (strName.length > 0) locations += strName + " " + "\n"
                }
            }

        } catch (e: Exception) {
            // Any failure is logged, and the lines built so far are returned.
            e.printStackTrace()
        }

        return locations
    }

    /**
     * Formats one landmark like getAllLandmarksDisplay, but without the trailing space and
     * newline; an index past the end gives an empty string.
     */
    fun getLandmark(index: Int, distanceUnit: String?): String {

        var rval = ""
        try {
            if (this.landmarks != null  && landmarks!!.size > index) {
                val location = landmarks!!.get(index)
                val distance = location[LandmarksKeys.Distance.keyName()]

                val name = location[LandmarksKeys.LandmarkName.keyName()]
                val distStr: String
                if (distanceUnit != null && distance != null && distance is Number) {
                    distStr = ": $distance $distanceUnit"
                } else {
                    distStr = ""
                }
                rval = "$name $distStr"
            }

        } catch(exception: Exception) {
            exception.printStackTrace()
        }
        return rval
    }

    /**
     * The first call sizes photos to totalPhotos and fills it with empty maps. Later calls ignore
     * totalPhotos, so an index at or beyond that first size throws ArrayIndexOutOfBoundsException.
     */
    fun addPhotoUrl(photoUrl: String, index: Int, totalPhotos: Int) {
        val newPhoto = mapOf(PhotosKeys.SrcLarge.keyName() to photoUrl)
        if (this.photos == null) {
            // Pre-size the array so photos can be placed at any index
            this.photos = Array(totalPhotos) { emptyMap<String, Any>() }
        }

        // Replaces the whole map at index, discarding any src or alt it held.
        this.photos!![index] = newPhoto
    }

    /**
     * Returns null when photos is unset, the index is past the end, the key is absent or the value
     * is not a String.
     */
    fun getPhotoUrl(index: Int, key: String): String? {
        var rval: String? = null
        if (this.photos != null && this.photos!!.size > index) {
            val photoAt = this.photos!![index]
            val photoElem = photoAt.get(key)
            if (photoElem != null && photoElem is String) rval = photoElem
        }
        return rval
    }

    /**
     * Joins the numbers and basedOn values with a space; for example, 4.5 and "(120 reviews)" give
     * "4.5 (120 reviews)". A missing basedOn leaves a trailing space, and a missing numbers entry
     * returns null.
     */
    fun getReviewRatingText() : String? {
        var ratingText : String? = null
        if (reviewRatings !=  null) {
            val strNum : Any? = reviewRatings!!.get(ReviewRatingsKeys.Numbers.keyName())
            val basedOn : Any? = reviewRatings!!.get(ReviewRatingsKeys.BasedOn.keyName()) ?: ""
            if (strNum != null) {

                ratingText = "$strNum $basedOn"
            }
        }

        return ratingText
    }

    fun emptyStringIfNull(text: String?): String {
        return text ?: ""
    }

    /**
     * Decimal text of hpid, or null when hpid is unset.
     */
    val hpidStr: String?
        get() {
            var str: String? = null
            this.hpid?.let { str = "$it" }
            return str
        }

    /**
     * Keys into the hotelDescription map.
     */
    enum class HotelDescriptionKeys {
        AirportShuttle,
        MiscFees,
        Internet,
        LocalShuttle,
        PreviouslyKnownAs,
        Airport,
        Parking,
        BreakfastIsComplimentary,
        DrivingDirections,
        Corridors,
        General,
        BreakfastShortReviews,
        Breakfast,
        AboutBrand,
        AboutBrandDisclaimer
        ;

        fun keyName(): String = when (this) {
            AirportShuttle -> "airportShuttle"
            MiscFees -> "miscFees"
            Internet -> "internet"
            LocalShuttle -> "localShuttle"
            PreviouslyKnownAs -> "previouslyKnownAs"
            Airport -> "airport"
            Parking -> "parking"
            BreakfastIsComplimentary -> "breakfastIsComplimentary"
            DrivingDirections -> "drivingDirections"
            Corridors -> "corridors"
            General -> "general"
            BreakfastShortReviews -> "breakfastShortReviews"
            Breakfast -> "breakfast"
            AboutBrand -> "aboutBrand"
            AboutBrandDisclaimer -> "aboutBrandDisclaimer"
            else -> ""
        }
    }

}
