// Stand-in for the Kuaishou game SDK event callback (KwaiSdkCallback).
package com.kwai.sdk.callback

interface KwaiSdkCallback {
    fun forceLogout()
    fun switchAccount()
    fun onPrivacyAgree(userClick: Boolean)
}
