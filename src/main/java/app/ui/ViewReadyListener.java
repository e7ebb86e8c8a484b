package app.ui;

import android.view.ViewGroup;

/**
 * @description: 接收一个ViewGroup的回调接口
 */
public interface ViewReadyListener {

    /**
     * Implemented by UiConfig.customViewListener, which resetAll() sets back to null.
     */
    void onViewReady(ViewGroup view);
}
