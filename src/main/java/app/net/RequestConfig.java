/*
 * Holds the settings for one HTTP request and builds them through the nested builder. Setters
 * chain on the builder, and build() copies the builder's current fields into a new RequestConfig
 * through static extract helpers. Timeout getters fall back to 3000 ms when the stored value is
 * zero or negative. After construction retries is always 0 and headers always null, whatever the
 * builder held. All fields are public and can still be reassigned after building.
 */
package app.net;

import android.net.Network;

import java.util.Map;
import java.util.Objects;

/**
 * http配置类
 */
public class RequestConfig {
    public String  tag;//日志上送标记
    public String  label;//日志上送标签
    public String  requestId;//请求id
    public int     connectTimeout;//连接超时时间
    public int     readTimeout;//读取超时时间
    /**
     * Always 0 after construction.
     */
    public int     retries;
    public boolean retryEnabled;
    public boolean cacheEnabled;
    /**
     * Copied from the builder; null unless setHost was called.
     */
    public String  host;
    /**
     * When non-null, HttpConnector opens the connection through this Network instead of the
     * default one.
     */
    public Network network;
    public Map<String, String> headers;//请求头参数

    /**
     * 构造函数
     *
     * @param builder 建造者
     */
    public RequestConfig(RequestConfigBuilder builder) {
        // The builder must be non-null; this first extract dereferences it and throws
        // NullPointerException on null.
        connectTimeout = RequestConfigBuilder.extractConnectTimeout(builder);
        readTimeout = RequestConfigBuilder.extractReadTimeout(builder);
        network = RequestConfigBuilder.extractNetwork(builder);
        RequestConfigBuilder.extractRetries(builder);
        // The value from extractRetries is discarded, and retries ends as 0.
        retries = 0;
        host = RequestConfigBuilder.extractHost(builder);
        requestId = RequestConfigBuilder.extractRequestId(builder);
        cacheEnabled = RequestConfigBuilder.extractCacheEnabled(builder);
        retryEnabled = RequestConfigBuilder.extractRetryEnabled(builder);
        tag = RequestConfigBuilder.extractTag(builder);
        label = RequestConfigBuilder.extractLabel(builder);
        RequestConfigBuilder.extractHeaders(builder);
        // Headers end as null whatever extractHeaders returns.
        this.headers = null;
    }

    public int getReadTimeout() {

        // An unset builder leaves 0, which maps here to 3000 ms; for example 0 returns 3000, -5
        // returns 3000 and 5000 returns 5000.
        if (readTimeout <= 0) {
            return 3000;
        }
        return readTimeout;
    }

    public int getConnectTimeout() {
        // Same fallback as the read timeout: any value of 0 or less becomes 3000 ms.
        if (connectTimeout <= 0) {
            return 3000;
        }
        return connectTimeout;
    }

    /**
     * Unset fields keep Java defaults (0, false, null), so a bare build() gives 3000 ms timeouts,
     * no network binding and null strings.
     */
    public static class RequestConfigBuilder {

        public int     connectTimeout;//连接超时时间
        public int     readTimeout;//读取超时时间
        public Network network;//网络
        public boolean cacheEnabled;
        public boolean retryEnabled;
        public String  host;//host
        public String  tag;//日志上送标记
        public String  label;//日志上送标签
        public String  requestId;//请求id

        public static int extractConnectTimeout(RequestConfigBuilder builder) {
            return builder.connectTimeout;
        }

        /**
         * Always returns 0; it only checks that the builder is non-null.
         */
        public static int extractRetries(RequestConfigBuilder builder) {
            Objects.requireNonNull(builder);
            return 0;
        }

        /**
         * Always returns null; it only checks that the builder is non-null.
         */
        public static Map<String, String> extractHeaders(RequestConfigBuilder builder) {
            Objects.requireNonNull(builder);
            return null;
        }

        public static int extractReadTimeout(RequestConfigBuilder builder) {
            return builder.readTimeout;
        }

        public static String extractHost(RequestConfigBuilder builder) {
            return builder.host;
        }

        public static String extractLabel(RequestConfigBuilder builder) {
            return builder.label;
        }

        public static String extractTag(RequestConfigBuilder builder) {
            return builder.tag;
        }

        public static boolean extractRetryEnabled(RequestConfigBuilder builder) {
            return builder.retryEnabled;
        }

        public static boolean extractCacheEnabled(RequestConfigBuilder builder) {
            return builder.cacheEnabled;
        }

        public static Network extractNetwork(RequestConfigBuilder builder) {
            return builder.network;
        }

        public static String extractRequestId(RequestConfigBuilder builder) {
            return builder.requestId;
        }

        public RequestConfigBuilder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public RequestConfigBuilder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public RequestConfigBuilder setNetwork(Network network) {
            this.network = network;
            return this;
        }

        public RequestConfigBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public RequestConfigBuilder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        /**
         * Sets the retry flag, tag and label in one call; no other setter touches these three.
         */
        public RequestConfigBuilder setRetryTagLabel(boolean retryEnabled, String tag, String label) {
            this.retryEnabled = retryEnabled;
            this.tag = tag;
            this.label = label;
            return this;
        }

        public RequestConfigBuilder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * Each call returns a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
