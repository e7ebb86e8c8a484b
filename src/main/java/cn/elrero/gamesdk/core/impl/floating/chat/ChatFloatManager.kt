/*
 * Keeps one shared ChatDialog and one ChatFloatView and forwards every call to them through
 * null-safe references, so nothing happens until initialize has run. initialize creates each
 * object only if it is missing. show puts up the float and then the dialog. release removes the
 * float and also dismisses the dialog, and dismissDialog alone clears only the dialog, so the next
 * initialize can build fresh ones.
 */
package cn.elrero.gamesdk.core.impl.floating.chat

import android.app.Activity
import android.content.Intent
import cn.evmevex.support.ResUtils
import kotlin.LazyThreadSafetyMode

/**
 * 悬浮窗管理类，该类为单例
 */
class ChatFloatManager private constructor() {

    companion object {
        /**
         * Built on first access, and only once even if several threads ask at the same time.
         */
        val instance: ChatFloatManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ChatFloatManager() }
    }

    private var dialog: ChatDialog? = null
    private var floatView: ChatFloatView? = null
    private val requestCode = 1000010

    /**
     * 显示会话窗口
     */
    private fun showDialog() {
        dialog?.show()
    }

    /**
     * 初始化Dialog
     */
    fun initialize(activity: Activity, url: String) {
        if (dialog == null) {
            // The dialog keeps the first activity and url it was given; a later initialize with
            // another url has no effect until dismissDialog sets this back to null.
            dialog = ChatDialog(activity, url, ResUtils.getResId(activity, "IOSDialogStyle", "style"))
        }
        if (floatView == null) {
            floatView = ChatFloatView(activity)
        }
    }

    /**
     * 处理Activity结果回调
     */
    fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
        if (requestCode != null && resultCode != null) {
            // Results reach the dialog only when both codes are present and the request code
            // equals 1000010, the value getRequestCode hands out.
            if (requestCode == this.requestCode) dialog?.handleActivityResult(requestCode, resultCode, data)
        }
    }

    fun refreshDialog() {
        dialog?.expand()
    }

    fun getRequestCode(): Int {
        return requestCode
    }

    /**
     * 隐藏红点
     */
    fun hideRedPoint() {
        floatView?.hideRedPoint()
    }

    /**
     * 释放资源
     */
    fun release() {
        floatView?.remove()
        floatView = null
        dismissDialog()
    }

    /**
     * 销毁会话窗口
     */
    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * 显示红点
     */
    fun showRedPoint() {
        floatView?.showRedPoint()
    }

    /**
     * 显示弹窗
     */
    fun show() {
        floatView?.show()
        showDialog()
    }

}
