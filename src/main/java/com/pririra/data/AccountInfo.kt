/*
 * Holds one account's login details, identifiers, a hotel push flag and three spare slots as
 * mutable fields. The companion's integer keys number the eight fields from 1 in declaration
 * order.
 */
package com.pririra.data

class AccountInfo {
    var userName: String = ""
    var password: String = ""
    var accountId: String = ""
    var accountType: String = ""
    var hotelPushRequested: Int = 0
    var accountInfoSpare1: Int = 0
    var accountInfoSpare2: Int = 0
    var accountInfoSpare3: String = ""

    constructor() {}

    /**
     * Sets the five given fields and resets the spare slots to 0 and empty, the same values the
     * no-argument constructor leaves.
     */
    constructor(username: String, password: String, accountID: String, accountType: String, pushReq: Int) {
        this.userName = username
        this.password = password
        this.accountId = accountID
        this.accountType = accountType
        this.hotelPushRequested = pushReq
        this.accountInfoSpare1 = 0
        this.accountInfoSpare2 = 0
        this.accountInfoSpare3 = ""
    }

    companion object {
        const val kUserName = 1
        const val kPassword = 2
        const val kAccountId = 3
        const val kAccountType = 4
        const val kHotelPushRequested = 5
        const val kAccountInfoSpare1 = 6
        const val kAccountInfoSpare2 = 7
        const val kAccountInfoSpare3 = 8
    }
}
