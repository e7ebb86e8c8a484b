// Stand-in for the vivo union SDK callbacks and models (VivoAccountCallback, VivoExitCallback,
// VivoPayCallback, VivoConfigInfo, VivoPayInfo, VivoRoleInfo).
package com.vivo.unionsdk.open

interface VivoAccountCallback {
    fun onVivoAccountLogin(username: String?, openId: String?, authToken: String?)
    fun onVivoAccountLogout(code: Int)
    fun onVivoAccountLoginCancel()
}

interface VivoExitCallback {
    fun onExitCancel()
    fun onExitConfirm()
}

fun interface VivoPayCallback {
    fun onVivoPayResult(code: Int, payInfo: VivoPayInfo)
}

class VivoConfigInfo {
    var privacyPassed = false
        private set

    fun setPassPrivacy(pass: Boolean) {
        privacyPassed = pass
    }
}

class VivoPayInfo private constructor(val fields: Map<String, String>) {
    class Builder {
        private val fields = mutableMapOf<String, String>()
        fun setAppId(v: String) = apply { fields["appId"] = v }
        fun setCpOrderNo(v: String) = apply { fields["cpOrderNo"] = v }
        fun setProductName(v: String) = apply { fields["productName"] = v }
        fun setProductDesc(v: String) = apply { fields["productDesc"] = v }
        fun setOrderAmount(v: String) = apply { fields["orderAmount"] = v }
        fun setVivoSignature(v: String) = apply { fields["vivoSignature"] = v }
        fun setExtUid(v: String) = apply { fields["extUid"] = v }
        fun setNotifyUrl(v: String) = apply { fields["notifyUrl"] = v }
        fun build() = VivoPayInfo(fields.toMap())
    }
}

class VivoRoleInfo(val roleId: String, val roleLevel: String, val roleName: String, val serviceAreaId: String, val serviceAreaName: String)
