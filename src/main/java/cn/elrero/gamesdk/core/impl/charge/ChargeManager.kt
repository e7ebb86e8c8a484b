/*
 * Keeps one lazily created, process-wide ChargeManager that holds at most one ChargeDialog at a
 * time.
 */
package cn.elrero.gamesdk.core.impl.charge

import android.app.Activity

class ChargeManager private constructor() {
    companion object {
        val instance:ChargeManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ChargeManager()
        }
    }

    private var dialog: ChargeDialog? = null

    fun showCharge(
        activity: Activity,
        chargeUrl: String,
        loadingUrl: String,
        callback: (Int, String)->Unit
    ) {

        // The earlier dialog is dismissed and dropped before the new one is shown; that path sends
        // no -2 code to its callback.
        dialog?.let {
            it.dismiss()
            dialog = null
        }
        // 创建Dialog
        dialog = ChargeDialog(activity, chargeUrl, loadingUrl, callback)
        dialog?.show()
    }

}
