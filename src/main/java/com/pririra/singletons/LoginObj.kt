package com.pririra.singletons

import com.pririra.data.NO_SELECTION
import com.pririra.response.LoginResponse

/************************************************************************************
 * This class is more for the Login information handling.
 *
 */
object LoginObj {

    private var mLoginResponse: LoginResponse? = null

    @JvmStatic
    var isLogoffPressed: Boolean = false// flag that records if user pressed log off.

    /********************************************************************************
     * Stores the credentials used for login. Existing login data is kept; only the
     * user name and password are updated.
     *
     * @param userName - text we send just for login.
     * @param password - text we send just for login
     */
    fun updateLoginCredentials(userName: String, password: String) {
        // Creates an empty response on first call so credentials can be stored before any login
        // reply arrives.
        if (mLoginResponse == null) {
            mLoginResponse = LoginResponse()
        }
        mLoginResponse?.run {
            this.userName = userName
            this.password = password
        }
    }


    @JvmStatic
    fun logOff() {
        // Keeps the stored response and credentials; only the logged-in flag and date are cleared.
        // Does nothing if no response exists.
        mLoginResponse?.run {
            this.isLoggedIn = false
            loggedInDate = null
        }
    }


    @JvmStatic
    fun isLoggedIn(): Boolean {
        return mLoginResponse?.isLoggedIn ?: false
    }

    @JvmStatic
    fun isGroupAccountType(): Boolean {
        return mLoginResponse?.isGroupAccountType ?: false
    }

    @JvmStatic
    fun getAccountType(): String {
        return mLoginResponse?.accountType ?: ""
    }

    /**
     * 9999 means no other hotel has been selected yet.
     */
    private var mSelectedOtherHotelIndex = NO_SELECTION

    private val selectedOtherAccountID: String?
        get() = mLoginResponse?.getOtherAccountID(mSelectedOtherHotelIndex)


/**
 * if not group account login, must call set selected other index.
 */
    @JvmStatic
    fun getAccountID(): String? {
        // The response's own account id wins; the selected other account id is used only when that
        // id is null.
        return mLoginResponse?.accountID ?: selectedOtherAccountID
    }


    /**
     * returns hotel name of the account we selected for group login.
     */
    @JvmStatic
    fun getHotelName(): String? {
        return mLoginResponse?.getOtherHotelName(mSelectedOtherHotelIndex)
    }

    @JvmStatic
    fun getNumberHotels(): Int {
        return mLoginResponse?.numberHotels ?: 0
    }

    @JvmStatic
    fun setSelectedOtherHotelIndex(index: Int) {

        mSelectedOtherHotelIndex = index

        val numberOtherHotels = getNumberHotels()
        // The index is stored even when out of range, but accountID is overwritten only for a real
        // index below the hotel count. After that, getAccountID returns the chosen hotel's id.
        if (index != NO_SELECTION && numberOtherHotels > index) {
            mLoginResponse?.run {
                accountID = getOtherAccountID(index)
            }
        }

    }


    @JvmStatic
    fun getLoginResponse(): LoginResponse? {
        return mLoginResponse
    }

    /**
     * Replaces the whole response, including any credentials set by updateLoginCredentials.
     */
    fun setLoginResponse(response: LoginResponse) {
        mLoginResponse = response
    }

    /** Return current log in response's other hotel array.
     * @return empty array of other hotels if none available.
     */
    @JvmStatic
    fun getOtherHotelArray(): Array<LoginResponse.OtherHotel> {
        // Returns an empty array both when no response exists and when it has no other hotels, so
        // callers never receive null.
        getLoginResponse()?.let {
            val result  = it.otherHotelArray
            if (result != null) {
                return result
            }

        }
        return emptyArray()
    }

}
