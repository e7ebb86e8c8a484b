/*
 * Shows the account name and password held in SdkLoginInfo in two disabled fields, so the user can
 * read them but not edit them. The enter button asks for SDK permissions. When the request returns
 * code 0, the whole layout is rendered to a bitmap and saved as a screenshot of the account. The
 * host activity is then finished whatever the permission result was.
 */
package cn.elrero.gamesdk.core.impl.login.v5.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.ext.toBitmap
import cn.elrero.gamesdk.core.impl.login.v5.V5LoginActivity
import cn.elrero.gamesdk.core.utils.BitmapSaver
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import cn.evmevex.support.permission.PermissionKit

/**
 * Fragment：记录账号登录页
 */
class V5RecordFragment : Fragment() {

    private lateinit var rootActivity: V5LoginActivity

    private fun initView(layout: View) {
        // The fields are filled through the inner editText rather than EventEditText's own
        // setText, and each value carries a label prefix such as "账号：".
        layout.findViewById<EventEditText>(ResUtils.getResId(activity, "qs_v5_eet_account", "id")).also {
            // 注意此处不使用 EventEditText 的 setText() 方法
            it.editText.setText("账号：${SdkLoginInfo.instance.userName}")

            // 禁用输入框
            it.editText.isEnabled = false
        }

        layout.findViewById<EventEditText>(ResUtils.getResId(activity, "qs_v5_eet_pwd", "id")).also {
            // 注意此处不使用 EventEditText 的 setText() 方法
            it.editText.setText("密码：${SdkLoginInfo.instance.userPass}")

            // 禁用输入框
            it.editText.isEnabled = false
        }

        layout.findViewById<Button>(ResUtils.getResId(activity, "qs_v5_btn_enter", "id")).also {
            it.setOnClickListener {
                it.isClickable = false
                // This flag is cleared before the permission request is made.
                PermissionKit.enablePermissionDialog = false

                QSGameSdk.instance.requestSdkPermission(activity) { code, _ ->
                    if (code == 0) {
                        // The bitmap is recycled as soon as saveBitmap returns, so saveBitmap has
                        // to be done with its pixels by then.
                        layout.toBitmap().also { bitmap ->
                            BitmapSaver.saveBitmap(activity, bitmap)
                            bitmap.recycle()

                            ToastUtils.toastInfo(activity, "账号截图已保存")
                        }
                    }

                    // This runs for every result code, so turning down the permission closes the
                    // page without saving.
                    if (activity != null && !activity.isFinishing) {
                        activity.finish()
                    }
                }

                // A 1000 ms tap guard that stops a double tap from starting a second permission
                // request.
                it.postDelayed({
                    it.isClickable = true
                }, 1000L)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (activity is V5LoginActivity) {
            rootActivity = activity as V5LoginActivity
        }

        val layout = inflater.inflate(ResUtils.getResId(activity, "qs_v5_login_record", "layout"), container, false)
        initView(layout)
        return layout
    }
}
