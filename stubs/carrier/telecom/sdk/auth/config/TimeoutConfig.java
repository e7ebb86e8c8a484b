// Stand-in: the timeouts (ms) of the telecom carrier's one-click login SDK.
package carrier.telecom.sdk.auth.config;

public class TimeoutConfig {
    public final int connectTimeout;
    public final int readTimeout;
    public final int totalTimeout;

    public TimeoutConfig(int connectTimeout, int readTimeout, int totalTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
    }
}
