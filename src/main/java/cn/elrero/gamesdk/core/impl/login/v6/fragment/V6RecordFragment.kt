/*
 * Shows the signed-in account name and password from SdkLoginInfo.instance in two read-only fields
 * and, on the enter tap, asks QSGameSdk for permission. When the callback reports code 0, the
 * inflated layout is rendered to a bitmap, saved through BitmapSaver and confirmed by a toast. The
 * host activity is then finished whatever the code was. The host is kept as loginActivity only
 * when it is a V6LoginActivity.
 */
package cn.elrero.gamesdk.core.impl.login.v6.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.ext.toBitmap
import cn.elrero.gamesdk.core.impl.login.v6.V6LoginActivity
import cn.elrero.gamesdk.core.utils.BitmapSaver
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import cn.evmevex.support.permission.PermissionKit

class V6RecordFragment : Fragment() {

    private var loginActivity: V6LoginActivity? = null
    private lateinit var accountEditText: EventEditText
    private lateinit var pwdEditText: EventEditText
    private lateinit var enterButton: Button

    private fun initViews(view: View) {
        accountEditText = view.findViewById(ResUtils.getResId(activity, "qs_v6_eet_account", "id"))
        // Label and stored value are joined into one string, so userName "abc" shows as "账号：abc".
        // Disabling the inner edit text keeps it from being changed.
        accountEditText.editText.setText("账号：" + SdkLoginInfo.instance.userName)
        accountEditText.editText.isEnabled = false
        pwdEditText = view.findViewById(ResUtils.getResId(activity, "qs_v6_eet_pwd", "id"))
        pwdEditText.editText.setText("密码：" + SdkLoginInfo.instance.userPass)
        pwdEditText.editText.isEnabled = false

        enterButton = view.findViewById(ResUtils.getResId(activity, "qs_v6_btn_enter", "id"))
        enterButton.setOnClickListener(View.OnClickListener { v -> // 保存截图
            enterButton.isClickable = false
            PermissionKit.enablePermissionDialog = false
            QSGameSdk.instance.requestSdkPermission(activity) { code, _ ->
                if (code == 0) {
                    val bitmap = view.toBitmap()
                    BitmapSaver.saveBitmap(activity, bitmap)
                    // The bitmap is recycled right after saving, so it can't be reused once this
                    // line runs.
                    bitmap.recycle()
                    ToastUtils.toastInfo(activity, "账号截图已保存")
                }

                // 关闭界面
                if (activity != null && !activity.isFinishing) {
                    activity.finish()
                }
            }
            enterButton.postDelayed({ enterButton.isClickable = true }, 1000L)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (activity is V6LoginActivity) {
            loginActivity = activity as V6LoginActivity
        }
        val view = inflater.inflate(ResUtils.getResId(activity, "qs_v6_login_record", "layout"), container, false)
        initViews(view)
        return view
    }
}
