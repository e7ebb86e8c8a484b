/*
 * Shows the stored account name and password from SdkLoginInfo in read-only fields. The enter
 * button turns PermissionKit's dialog flag off and requests SDK permission. On status 0, it
 * renders the whole fragment view to a bitmap, saves it, recycles it and shows a toast; in every
 * case it then finishes the host activity.
 */
package cn.elrero.gamesdk.core.impl.login.v4.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.impl.login.v4.V4LoginActivity
import cn.elrero.gamesdk.core.utils.BitmapSaver
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.elrero.gamesdk.core.ext.toBitmap
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import cn.evmevex.support.permission.PermissionKit

class V4RecordFragment : Fragment() {

    /**
     * This is nullable, so a host that is not a V4LoginActivity leaves it null.
     */
    private var rootActivity: V4LoginActivity? = null

    private fun initView(view: View) {
        val eetAccount = view.findViewById<EventEditText>(ResUtils.getResId(activity, "qs_v4_eet_account", "id"))
        eetAccount.editText.run {
            // The label prefix is part of the text, so the saved screenshot carries both labels
            // and values; disabling the field makes it display-only.
            setText("账号：${SdkLoginInfo.instance.userName}")
            isEnabled = false
        }

        val eetPwd = view.findViewById<EventEditText>(ResUtils.getResId(activity, "qs_v4_eet_pwd", "id"))
        eetPwd.editText.run {
            setText("密码：${SdkLoginInfo.instance.userPass}")
            isEnabled = false
        }

        val btnEnter = view.findViewById<Button>(ResUtils.getResId(activity, "qs_v4_btn_enter", "id"))
        btnEnter.setOnClickListener {
            it.isClickable = false
            // This sets a global PermissionKit flag before the request and does not restore it
            // here.
            PermissionKit.enablePermissionDialog = false
            QSGameSdk.instance.requestSdkPermission(activity) { status, _ ->
                if(status == 0) {
                    // view is the fragment root passed to initView, so the image covers the whole
                    // layout, including both credential fields.
                    val bitmap = view.toBitmap()
                    BitmapSaver.saveBitmap(activity, bitmap)
                    // The bitmap is recycled right after saving, so it must not be used
                    // afterwards.
                    bitmap.recycle()
                    ToastUtils.toastInfo(activity, "账号截图已保存")
                }

                // The activity finishes whether or not permission was granted.
                activity?.run {
                    if (!isFinishing) finish()
                }
            }
            // The re-enable is posted as soon as the request is issued, not when its callback
            // arrives.
            it.postDelayed({ it.isClickable = true }, 1000)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (activity is V4LoginActivity) {
            rootActivity = activity as V4LoginActivity
        }
        return inflater.inflate(
                ResUtils.getResId(activity, "qs_v4_login_record", "layout")
                , container, false).apply {
            initView(this)
        }
    }
}
