/*
 * Shows the stored account name and password in read-only fields and lets the player save a
 * screenshot of them before leaving. The enter button turns off the permission dialog and asks the
 * SDK for its permissions. Only on result code 0 does it render the fragment's view to a bitmap,
 * save it, free it and confirm with a toast. Whatever the result, the host activity is then
 * finished.
 */
package cn.elrero.gamesdk.core.impl.login.v3.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.ext.toBitmap
import cn.elrero.gamesdk.core.impl.login.v3.V3LoginActivity
import cn.elrero.gamesdk.core.utils.BitmapSaver
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import cn.evmevex.support.permission.PermissionKit

/**
 * V3类型登录界面 - 记录页
 */
class V3RecordFragment : Fragment() {

    private var rootActivity: V3LoginActivity? = null
    private lateinit var eetAccount: EventEditText
    private lateinit var eetPwd: EventEditText
    private lateinit var btnEnter: Button

    private fun initViews(view: View) {
        // 账号显示
        eetAccount = view.findViewById(ResUtils.getResId(activity, "qs_v3_eet_account", "id"))
        // Both fields are filled once from SdkLoginInfo when the view is built and disabled, so
        // they act as labels rather than inputs.
        eetAccount.editText.setText("账号：${SdkLoginInfo.instance.userName}")
        eetAccount.editText.isEnabled = false
        // 密码显示
        eetPwd = view.findViewById(ResUtils.getResId(activity, "qs_v3_eet_pwd", "id"))
        eetPwd.editText.setText("密码：${SdkLoginInfo.instance.userPass}")
        eetPwd.editText.isEnabled = false
        // 进入按钮
        btnEnter = view.findViewById(ResUtils.getResId(activity, "qs_v3_btn_enter", "id"))
        btnEnter.setOnClickListener {
            btnEnter.isClickable = false
            // Set before the request, so the permission flow runs without PermissionKit's dialog.
            PermissionKit.enablePermissionDialog = false
            QSGameSdk.instance.requestSdkPermission(activity) { code, _ ->
                if (code == 0) {
                    val bitmap: Bitmap = view.toBitmap()
                    BitmapSaver.saveBitmap(activity, bitmap)
                    // The bitmap is recycled right after saving, so it must not be used after this
                    // point.
                    bitmap.recycle()
                    ToastUtils.toastInfo(activity, "账号截图已保存")
                }
                // Runs on every result code, so refusing permission still closes the screen, just
                // without a saved screenshot.
                if (activity != null && !activity.isFinishing) activity.finish()
            }
            btnEnter.postDelayed({ btnEnter.isClickable = true }, 1000)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (activity is V3LoginActivity) {
            rootActivity = activity as V3LoginActivity
        }
        val view = inflater.inflate(ResUtils.getResId(activity, "qs_v3_login_record", "layout"), container, false)
        initViews(view)
        return view
    }
}
