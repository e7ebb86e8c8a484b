// Stand-in for the Kuaishou game SDK app info (KwaiAppInfo).
package com.kwai.sdk.base.bean

class KwaiAppInfo {
    var appId = ""
    var appName = ""
    var allowTourist = false
    var userPopup = false
}
