/*
 * Moves a floating window by the change in the finger's raw screen position. ACTION_DOWN records a
 * starting point. Each ACTION_MOVE adds the change since the last event to params and pushes the
 * new layout to the WindowManager.
 */
package cn.elrero.gamesdk.core.impl.floating.chat

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

class TouchDragListener(private val params: WindowManager.LayoutParams, private val windowManager: WindowManager) :
    View.OnTouchListener {

    private var lastX: Int = 0
    private var lastY: Int = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = motionEvent.rawX.toInt()
                lastY = motionEvent.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val nowX = motionEvent.rawX.toInt()
                val nowY = motionEvent.rawY.toInt()
                val moveX = nowX - lastX
                val moveY = nowY - lastY
                lastX = nowX
                lastY = nowY
                // Example: a down event at rawX 100 and a move to 130 add 30 to x; a further move
                // to 125 subtracts 5.
                params.x = params.x + moveX
                params.y = params.y + moveY
                // 更新悬浮球控件位置
                windowManager.updateViewLayout(view, params)
            }
            else -> {
            }
        }
        // Returning false lets the view's own touch handling also receive every event this
        // listener sees.
        return false
    }

}
