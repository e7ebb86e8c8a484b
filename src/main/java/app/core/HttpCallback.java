/*
 * Callback pair through which HttpUtils and ResourceDownloader report either a response string or
 * an exception.
 */
package app.core;

public interface HttpCallback {

    void onSuccess(String response);

    void onError(Exception e);
}
