/*
 * Builds the chat float as a separate window added through the activity's WindowManager, and sends
 * its button actions back to ChatFloatManager.instance. show inflates a new view and adds it only
 * when none is showing; while one is showing it just expands the dialog. The same LayoutParams
 * object goes to both TouchDragListener and addView, so dragging moves the window. remove detaches
 * the view and clears isShowing, so the next show inflates a fresh float. The close icon first
 * asks for confirmation in a ChatExitDialog.
 */
package cn.elrero.gamesdk.core.impl.floating.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import cn.evmevex.support.ResUtils

/**
 * 显示悬浮窗的控制类，并提供创建方法
 */
class ChatFloatView(private val activity: Activity) {

    private var floatView: View? = null
    private var isShowing = false
    private var redPoint: View? = null
    private var windowManager: WindowManager = activity.windowManager


    /**
     *判断是否为空
     */
    fun isNull(any: Any?): Boolean {
        return any == null
    }

    /**
     * 删除悬浮窗口
     */
    fun remove() {
        floatView?.let {
            // removeView runs only while the view has a window token, that is, while it is
            // attached, so calling remove before show or twice in a row does nothing.
            if (!isNull(it.windowToken) && !isNull(windowManager)) windowManager.removeView(it)
        }
        isShowing = false
    }

    /**
     * 隐藏红点
     */
    fun hideRedPoint() {
        // redPoint is assigned only in show(); before the first show() this and showRedPoint()
        // do nothing.
        redPoint?.visibility = View.INVISIBLE
    }

    /**
     * 显示悬浮窗口
     */
    @SuppressLint("ClickableViewAccessibility")
    fun show() {
        // An early return here keeps a second float from being stacked on the first; the tap just
        // expands the existing dialog.
        if (isShowing) {
            ChatFloatManager.instance.refreshDialog()
            return
        }
        val params = WindowManager.LayoutParams()
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // NOT_TOUCH_MODAL lets touches outside the float reach the windows behind it, and
        // NOT_FOCUSABLE leaves key input with the activity.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        params.format = PixelFormat.RGBA_8888
        params.gravity = Gravity.LEFT
        // 设置缺省位置坐标
        params.y -= 200

        // 获取浮动窗口视图所在布局
        floatView = LayoutInflater.from(activity).inflate(
            ResUtils.getResId(activity, "qs_chat_float_view", "layout"),
            null
        )
        // The listener changes this same params object, which is what addView receives below, so
        // drag offsets persist across updates.
        floatView?.setOnTouchListener(TouchDragListener(params, windowManager))
        floatView?.findViewById<TextView>(ResUtils.getResId(activity, "tv_online_kefu", "id"))
            ?.apply {
                setOnClickListener {
                    // The label is disabled for 1000 ms after each tap, so a quick double tap
                    // expands the dialog only once.
                    isClickable = false
                    ChatFloatManager.instance.refreshDialog()
                    postDelayed({ isClickable = true }, 1000)
                }
            }
        redPoint =
            floatView?.findViewById<View?>(ResUtils.getResId(activity, "v_red_point", "id"))!!
        floatView?.findViewById<ImageView>(ResUtils.getResId(activity, "iv_close_chat_view", "id"))
            ?.apply {
                setOnClickListener {
                    isClickable = false
                    val dialog = ChatExitDialog(activity)
                    dialog.btnCancel.apply {
                        setOnClickListener {
                            isClickable = false
                            dialog.dismiss()
                            postDelayed({ isClickable = true }, 1000)
                        }
                    }
                    dialog.btnExit.apply {
                        setOnClickListener {
                            isClickable = false
                            dialog.dismiss()
                            // Exit removes the whole float and its chat dialog, as the chat's own
                            // close does; cancel only closes this confirmation dialog.
                            ChatFloatManager.instance.release()
                            postDelayed({ isClickable = true }, 1000)
                        }
                    }
                    dialog.show()
                    // The icon comes back after one second even while the confirmation dialog is
                    // still open.
                    postDelayed({ isClickable = true }, 1000)
                }
            }
        // isShowing is set before addView, so a show call made from a listener during addView
        // takes the expand path.
        isShowing = true
        windowManager.addView(floatView, params)
    }

    /**
     * 显示红点
     */
    fun showRedPoint() {
        redPoint?.visibility = View.VISIBLE
    }
}
