package app.sdk.paycallback;

import cn.elrero.gamesdk.base.internal.IImplCallback;

import com.vivo.unionsdk.open.VivoPayCallback;

public final class PayCallbackAdapter implements VivoPayCallback {

    /**
     * Callback given at construction; final, so every pay event reaches the same target.
     */
    public final IImplCallback implCallback;

    public PayCallbackAdapter(IImplCallback implCallback) {
        this.implCallback = implCallback;
    }
}
