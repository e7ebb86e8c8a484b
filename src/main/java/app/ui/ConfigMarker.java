/*
 * Callback receiving a boolean checked state; UiConfig.configMarker holds one.
 */
package app.ui;

/**
 * @description: 隐私条款勾选状态回调
 */
public interface ConfigMarker {
    void handler(boolean checked);
}
