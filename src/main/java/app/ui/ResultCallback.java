/*
 * Callback taking an info string and a login token; UiConfig.resultCallback holds one.
 */
package app.ui;

/**
 * @description: 结果回调接口
 */
public interface ResultCallback {

    void onResult(String infoStr, String loginToken);
}
