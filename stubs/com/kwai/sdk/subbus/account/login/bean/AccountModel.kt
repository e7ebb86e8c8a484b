// Stand-in for the Kuaishou game SDK account (AccountModel).
package com.kwai.sdk.subbus.account.login.bean

class AccountModel(val sdkUserId: String, val sdkToken: String)
