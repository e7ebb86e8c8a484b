/*
 * Base for login pages that brands the title once the view exists: a TextView with the
 * qs_comm_tv_title id gets the app name. If the bundled asset qs_game/qs_title_logo.png decodes to
 * a bitmap, the text is cleared and the bitmap becomes the view's background.
 */
package cn.elrero.gamesdk.core.impl.login

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import cn.elrero.gamesdk.base.utils.Logger
import cn.evmevex.support.AppUtils
import cn.evmevex.support.ResUtils

open class BaseLoginFragment : Fragment() {

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.let {
            it.findViewById<TextView>(ResUtils.getResId(activity, "qs_comm_tv_title", "id"))?.let { tv ->
                tv.text = AppUtils.getAppName(activity)
                // A missing asset throws and is only logged, and a null decode skips the swap;
                // either way the app name stays.
                try {
                    BitmapFactory.decodeStream(activity!!.assets.open("qs_game/qs_title_logo.png"))?.let {
                        tv.text = ""
                        tv.background = BitmapDrawable(resources, it)
                    }
                } catch (e: Exception) {
                    Logger.i(e)
                }
            }
        }
    }

}
