/*
 * Shows one ImageView as an overlay window in the activity's WindowManager and moves it with a
 * TouchDragListener that edits the shared layout params. The touch handling tells a tap from a
 * drag or a drop: a tap opens FloatCenterDialog, and a drag adds a hide view at the bottom. A drop
 * on the hide view hides the icon and sets isImageHidden. attached and hideView track what is
 * currently added, so that addView and removeView are each called once per view.
 */
package cn.elrero.gamesdk.core.impl.floating

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.impl.floating.chat.TouchDragListener
import cn.evmevex.support.ResUtils
import cn.evmevex.support.encryption.Md5Utils
import java.io.File

/**
 * The float icon over the game window: the image cached from [url] (the init's float icon), which
 * the player drags; a tap opens the float centre on the user-centre URL. Dropped on the hide view
 * at the bottom of the screen it hides until show() (the shake recall) brings it back.
 */
class FloatIconView(private val activity: Activity, private val url: String) {

    private val windowManager: WindowManager = activity.windowManager
    private val iconView = ImageView(activity)
    /**
     * Shared with TouchDragListener, which moves the icon by changing these params.
     */
    private val params = WindowManager.LayoutParams()
    private var hideView: ImageView? = null
    /**
     * Guards addView and removeView, which throw if the view is already added, or is not added.
     */
    private var attached = false

    /**
     * True while the player has hidden the icon on the hide view.
     */
    var isImageHidden = false
        private set

    init {
        // The cached file is named by the MD5 of url inside the app's external "image" folder;
        // without that file, the bundled close image is shown.
        val file = File(activity.getExternalFilesDir("image"), Md5Utils.encodeByMD5(url))
        if (file.exists()) {
            iconView.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
        } else {
            iconView.setImageResource(ResUtils.getResId(activity, "qs_core_floatball_close_img", "drawable"))
        }
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // NOT_TOUCH_MODAL lets touches outside the icon reach the game, and NOT_FOCUSABLE keeps
        // key input and focus with the game.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        params.format = PixelFormat.RGBA_8888
        // With START and TOP gravity, x and y are counted from the top-left corner.
        params.gravity = Gravity.START or Gravity.TOP
        iconView.setOnTouchListener(IconTouchListener())
    }

    /**
     * 显示浮标
     */
    fun show() {
        // The attached check lets show run any number of times with a single addView; a hidden
        // icon is only made visible again.
        if (!attached) {
            windowManager.addView(iconView, params)
            attached = true
        }
        iconView.visibility = View.VISIBLE
        isImageHidden = false
    }

    /**
     * 隐藏浮标
     */
    fun hide() {
        // The view stays attached, so a later show needs no new addView; isImageHidden is left to
        // the caller of hide.
        iconView.visibility = View.GONE
    }

    /**
     * 移除浮标
     */
    fun release() {
        // The hide view is removed first, in case release comes in the middle of a drag.
        showHideView(false)
        if (attached) {
            windowManager.removeView(iconView)
            attached = false
        }
    }

    private fun openFloatCenter() {
        val loadingUrl = SdkBackgroundInfo.getInstance().initBean?.webLoadingUrl ?: ""
        FloatCenterDialog(activity, SdkLoginInfo.instance.floatUrlUserCenter, loadingUrl).show()
    }

    /**
     * Adds or removes the hide view at the bottom of the screen.
     */
    private fun showHideView(show: Boolean) {
        // Both branches check hideView, so repeated calls with the same flag do nothing.
        if (show && hideView == null) {
            val view = LayoutInflater.from(activity)
                .inflate(ResUtils.getResId(activity, "qs_core_close_float_hide_view", "layout"), null) as ImageView
            val lp = WindowManager.LayoutParams()
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            // NOT_TOUCHABLE lets the drag pass through the hide view to the icon under the finger.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            lp.format = PixelFormat.RGBA_8888
            lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            windowManager.addView(view, lp)
            hideView = view
        } else if (!show && hideView != null) {
            windowManager.removeView(hideView)
            hideView = null
        }
    }

    /**
     * Whether a raw screen y lies on the hide view; its image shows which.
     */
    private fun overHideView(rawY: Float): Boolean {
        val view = hideView ?: return false
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Only y is compared with the hide view's top, so any drop below that line counts,
        // whatever its x. Example: a top at 1800 and a finger at 1850 give true and the hide2
        // image.
        val over = rawY >= location[1]
        view.setImageResource(
            ResUtils.getResId(activity, if (over) "qs_core_floatball_hide2_img" else "qs_core_floatball_hide_img", "drawable")
        )
        return over
    }

    /**
     * Drags the icon; a touch that does not move is a tap.
     */
    private inner class IconTouchListener : View.OnTouchListener {
        private val drag = TouchDragListener(params, windowManager)
        private var downX = 0f
        private var downY = 0f
        private var moved = false

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // Runs before the tap-or-drag decision, so the icon moves even within the slop.
            drag.onTouch(view, event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    moved = false
                }

                MotionEvent.ACTION_MOVE -> {
                    // Example: a down at (100, 200) and a move to (105, 208) is still a tap; a
                    // move to (100, 215) is a drag, and it stays a drag until the next down.
                    if (Math.abs(event.rawX - downX) > TOUCH_SLOP || Math.abs(event.rawY - downY) > TOUCH_SLOP) {
                        moved = true
                        showHideView(true)
                        overHideView(event.rawY)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    if (!moved) {
                        openFloatCenter()
                    } else if (overHideView(event.rawY)) {
                        hide()
                        isImageHidden = true
                    }
                    // Runs after a tap too; showHideView then does nothing, since no hide view was
                    // added.
                    showHideView(false)
                }
            }
            // Every event is consumed, so touches on the icon never reach the game below it.
            return true
        }
    }

    private companion object {
        const val TOUCH_SLOP = 10
    }
}
