package app.ui;

/**
 * @description: 标记接口，无成员
 */
public interface ConfigMarker {
}
