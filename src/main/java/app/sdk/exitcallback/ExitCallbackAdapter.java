/*
 * Forwards the game-exit event from the platform SDK's callback to an IImplCallback as result code
 * 0 with a fixed message.
 */
package app.sdk.exitcallback;

import cn.elrero.gamesdk.base.internal.IImplCallback;

import com.nearme.game.sdk.callback.GameExitCallback;

public final class ExitCallbackAdapter implements GameExitCallback {

    public final IImplCallback implCallback;

    public ExitCallbackAdapter(IImplCallback implCallback) {
        this.implCallback = implCallback;
    }

    @Override
    public void exitGame() {
        implCallback.onResult(0, "退出游戏");
    }
}
