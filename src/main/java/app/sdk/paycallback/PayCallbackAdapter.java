/*
 * Translates the payment SDK's result for IImplCallback: code 0 stays 0 with a success message,
 * and any other code, such as 1 or -2, becomes -1 with a failure message.
 */
package app.sdk.paycallback;

import cn.elrero.gamesdk.base.internal.IImplCallback;

import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;

public final class PayCallbackAdapter implements VivoPayCallback {

    public final IImplCallback implCallback;

    public PayCallbackAdapter(IImplCallback implCallback) {
        this.implCallback = implCallback;
    }

    @Override
    public void onVivoPayResult(int code, VivoPayInfo payInfo) {
        implCallback.onResult(code == 0 ? 0 : -1, code == 0 ? "支付流程完成" : "支付失败");
    }
}
