/*
 * Sends POST requests on a new background thread and reports the outcome to an HttpCallback
 * through MainThread.runOnMain. post builds an HttpURLConnection with the caller's headers and the
 * shared timeout, writes the body, and reads the whole response into a string when the status is
 * 200. Any other status, and any exception thrown along the way, goes to onError instead. Each
 * outcome passes from notifySuccess or notifyError to postSuccess or postError, which wrap the
 * callback call in a MainThread.Task.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {

    /**
     * Milliseconds, used for both the connect and the read timeout; setTimeout writes it after
     * converting from seconds.
     */
    public static int timeoutMillis = 5000;

    public static int getTimeout() {
        return timeoutMillis;
    }

    public static void setTimeout(int timeout) {
        // The argument is in seconds; zero or a negative value falls back to 5, so setTimeout(0)
        // stores 5000 and setTimeout(3) stores 3000.
        HttpUtils.timeoutMillis = (timeout <= 0 ? 5 : timeout) * 1000;
    }

    public static void notifyError(final HttpCallback callback, final Exception e) {
        postError(callback, e);
    }

    public static void notifySuccess(final HttpCallback callback, final String response) {
        postSuccess(callback, response);
    }

    public static void postSuccess(final HttpCallback callback, final String response) {
        MainThread.runOnMain(new MainThread.Task() {
            @Override
            public void execute() {
                callback.onSuccess(response);
            }
        });
    }

    public static void postError(final HttpCallback callback, final Exception e) {
        MainThread.runOnMain(new MainThread.Task() {
            @Override
            public void execute() {
                callback.onError(e);
            }
        });
    }

    public static void post(final Map<String, String> headers, final String url, final String body, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL urlObj = new URL(url);
                    HttpURLConnection c = (HttpURLConnection) urlObj.openConnection();
                    // A null headers map throws inside the try, so it is reported through onError
                    // rather than crashing the thread.
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        c.setRequestProperty(header.getKey(), header.getValue());
                    }
                    c.setDoInput(true);
                    c.setDoOutput(true);
                    c.setUseCaches(false);
                    c.setRequestMethod("POST");
                    c.setConnectTimeout(getTimeout());
                    c.setReadTimeout(getTimeout());
                    // getOutputStream opens the connection itself, so the body is sent before the
                    // explicit connect call, which then changes nothing; getBytes uses the
                    // platform default charset.
                    c.getOutputStream().write(body.getBytes());
                    c.connect();
                    if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = c.getInputStream();
                        byte[] buffer = new byte[10240];
                        ByteArrayOutputStream bo = new ByteArrayOutputStream();
                        int i;
                        // Reads in 10240-byte chunks until read returns -1, so the whole body is
                        // buffered before it is decoded.
                        while ((i = is.read(buffer)) > -1) {
                            bo.write(buffer, 0, i);
                        }
                        // Decoded with the platform default charset.
                        String response = bo.toString();
                        bo.close();
                        is.close();
                        notifySuccess(callback, response);
                    } else {
                        // Only 200 counts as success; a 201 or 204 also ends here, with the status
                        // code in the message.
                        notifyError(callback, new Exception("HTTP响应异常:" + c.getResponseCode()));
                    }
                } catch (Exception e) {
                    notifyError(callback, e);
                }
            }
        }).start();
    }

}
