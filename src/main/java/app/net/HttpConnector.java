/*
 * Opens and sends HTTP or HTTPS connections built from a RequestConfig. It binds the connection to
 * config.network when one is set, and uses GET for requestType 0 and POST otherwise. It sets
 * timeouts, with 3000 ms defaults coming from the config getters, and adds headers carrying the
 * request id and device id. It then either writes the UTF-8 body or calls connect(). openHttp and
 * openHttps differ only in the connection type they cast to, and isHttps picks between them by URL
 * prefix. The caller gets back a connection whose request has already gone out and reads the
 * response from it.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import app.report.DeviceUtils;
import app.report.NetworkStatus;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

/**
 * 处理http请求
 */
public abstract class HttpConnector {
    /**
     * Used for the device-id lookup and the connectivity check on every open.
     */
    public Context context;

    /**
     * @param context 上下文
     */
    public HttpConnector(Context context) {
        this.context = context;
    }

    /**
     * 属性是否有效
     *
     * @return true:有效;false:无效
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * 打开http连接
     *
     * @param url  请求地址
     * @param conf 配置
     */
    public HttpURLConnection openHttp(String url, String body, int requestType, RequestConfig conf) throws IOException {
        URL connUrl = new URL(url);
        URLConnection connection;
        // A non-null Network opens the connection through that specific network instead of the
        // default route.
        if (conf.network != null) {
            isEnabled();
            connection = conf.network.openConnection(connUrl);
        } else {
            connection = connUrl.openConnection();
        }
        // The cast assumes an http or https URL; any other scheme throws ClassCastException here.
        HttpURLConnection conn = (HttpURLConnection) connection;
        conn.setRequestProperty("accept", "*/*");

        // Any requestType other than 0, such as 1 or -1, is sent as POST with output enabled.
        if (requestType == 0) { // GET请求
            conn.setRequestMethod("GET");
        } else {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
        }

        // Both getters replace a zero or negative value with 3000 ms.
        conn.setConnectTimeout(conf.getConnectTimeout());
        conn.setReadTimeout(conf.getReadTimeout());
        conn.setUseCaches(false);
        if (!isNetworkAvailable()) {
            isEnabled();
        }
        conn.addRequestProperty("Accept-Charset", "UTF-8");
        conn.addRequestProperty("reqId", conf.requestId);
        // On first use this may create a new device id and persist it through
        // DeviceUtils.getDeviceId.
        conn.addRequestProperty("deviceId", DeviceUtils.getDeviceId(context));
        // Getting the output stream opens the connection itself, so connect() is needed only when
        // the body is null or empty; an empty POST therefore sends no content.
        if (!TextUtils.isEmpty(body)) {
            // 写入请求参数
            DataOutputStream writeStream = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
            // Closing the stream ends the request body, and the response is read later from the
            // returned connection.
            writeStream.write(body.getBytes("UTF-8"));
            writeStream.flush();
            writeStream.close();
        } else {
            conn.connect();
        }
        return conn;
    }

    public final boolean isNetworkAvailable() {
        return NetworkStatus.isConnected(context);
    }

    /**
     * 检测有效性
     *
     * @param valid    是否有效
     * @param response 请求响应
     * @return true:有效;false无效
     */
    public boolean isValid(boolean valid, String response) {
        // An empty response string still counts as valid; only null fails.
        return valid && response != null;
    }

    /**
     * 是否是https
     *
     * @param url 请求地址
     * @return true:https;false:非https
     */
    public boolean isHttps(String url) {
        return url.startsWith("https");
    }

    /**
     * 打开https连接
     */
    public HttpsURLConnection openHttps(String requestUrl, String body, int requestType, RequestConfig config) throws IOException {
        URL connUrl = new URL(requestUrl);

        URLConnection connection;
        if (config.network != null) {
            isEnabled();
            connection = config.network.openConnection(connUrl);
        } else {
            connection = connUrl.openConnection();
        }

        // A plain http URL makes this cast throw ClassCastException; isHttps tells the two cases
        // apart.
        HttpsURLConnection conn = (HttpsURLConnection) connection;
        conn.setRequestProperty("accept", "*/*");

        if (requestType == 0) { // GET请求
            conn.setRequestMethod("GET");
        } else {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
        }

        conn.setConnectTimeout(config.getConnectTimeout());
        conn.setReadTimeout(config.getReadTimeout());
        conn.setUseCaches(false);
        if (!isNetworkAvailable()) {
            isEnabled();
        }
        conn.addRequestProperty("Accept-Charset", "UTF-8");
        conn.addRequestProperty("reqId", config.requestId);
        conn.addRequestProperty("deviceId", DeviceUtils.getDeviceId(context));
        Objects.requireNonNull(config);

        if (!TextUtils.isEmpty(body)) {
            // 写入请求参数
            DataOutputStream writeStream = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
            writeStream.write(body.getBytes("UTF-8"));
            writeStream.flush();
            writeStream.close();
        } else {
            conn.connect();
        }

        return conn;
    }
}
