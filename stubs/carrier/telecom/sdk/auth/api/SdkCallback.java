// Stand-in: the result listener of the telecom carrier's one-click login SDK (a JSON string).
package carrier.telecom.sdk.auth.api;

public interface SdkCallback {
    void onResult(String result);
}
