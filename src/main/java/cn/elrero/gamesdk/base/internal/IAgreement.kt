package cn.elrero.gamesdk.base.internal

/**
 * Receives whether the user agreed to the privacy policy.
 */
interface IAgreement {

    /**
     * 请求个人信息保护 （隐私政策）
     * @param  isGranted 是否同意
     */
    fun onRequestAgreement(isGranted: Boolean)

}
