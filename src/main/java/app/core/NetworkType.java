package app.core;

/**
 * 网络类型
 */
public enum  NetworkType {

    UNKNOW(0),
    MOBILE(1),
    WIFI(2),
    MOBILEWIFI(3);

    /**
     * The int given to each constant is not stored.
     */
    NetworkType(int value) {
    }
}
