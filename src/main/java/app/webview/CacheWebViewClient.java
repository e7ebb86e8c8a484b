/*
 * Serves WebView requests from three sources in order of preference. URLs matching a registered
 * cache path are answered from the APK assets. Https URLs of a recognized resource type come from
 * the cache directory when ResourceCache reports them cached; otherwise they are fetched over
 * HttpsURLConnection, buffered in memory and handed to ResourceCache.enqueueWrite. Everything else
 * falls through to WebViewClient's default handling, and the constructor-supplied references are
 * cleared by release.
 */
package app.webview;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.cache.ResourceCache;
import app.util.ErrorReporter;
import app.util.WebResourceUtils;

import com.cynevo.fumoBridge.FumoBridge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ConcurrentModificationException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import wendu.dsbridge.DWebView;

/**
 * 带有缓存模块的webview client
 *
 */
public class CacheWebViewClient extends WebViewClient {
    public FumoBridge fumoBridge = null;
    /**
     * Root that cached resource paths are resolved against; getLocalResponse refuses files whose
     * canonical path leaves it.
     */
    public File cacheDir = null;
    /**
     * Supplies the AssetManager for cache-path requests.
     */
    public Context context = null;
    public DWebView webView = null;

    public CacheWebViewClient(File cacheDir, Context context, DWebView webView, ImageView flash,
                              FumoBridge fumoBridge) {
        this.fumoBridge = fumoBridge;
        this.cacheDir = cacheDir;
        this.context = context;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Tells the bridge the page has finished loading.
        this.fumoBridge.setPageFinish(true);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        Log.e("Fumo", "webview:加载错误：code:" + errorCode + "，messgae：" + description + "，url：" + failingUrl);

        if (this.webView != null) {
            this.webView.loadUrl(null);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri requestUri = request.getUrl();
        String urlString = requestUri.toString();

        // 缓存资源请求
        if (WebResourceUtils.isCacheUrl(urlString)) {
            try {
                String path = WebResourceUtils.getResourcePath(requestUri);

                // Cuts everything up to the last "assets/", 7 being its length: "assets/img/a.png"
                // becomes "img/a.png", the name AssetManager expects.
                if (path.indexOf("assets/") != -1) {
                    path = path.substring(path.lastIndexOf("assets/") + 7);
                }

                AssetManager asset = this.context.getResources().getAssets();
                InputStream is = asset.open(path);
                // The MIME type is guessed from the file extension and may be null when the
                // extension is unknown.
                String mimeType = URLConnection.guessContentTypeFromName(path);
                return new WebResourceResponse(mimeType, null, is);
            } catch (IOException ex) {
                // A missing asset throws IOException, and the request goes to the default
                // handling.
                return super.shouldInterceptRequest(view, request);
            }
        }

        // 其他请求
        if (WebResourceUtils.isSecureResource(urlString)) {
            // 本地缓存
            if (ResourceCache.isCached(requestUri)) {
                ErrorReporter.logInfo();
                // If the cached file cannot be served, getLocalResponse returns null and WebView
                // loads the URL itself.
                return getLocalResponse(request);
            }

            try {
                ErrorReporter.logInfo();
                // A null result (non-200 status or a caught failure) also lets WebView load the
                // URL normally.
                return getRemoteResponse(request);
            } catch (IOException ex) {
                ErrorReporter.logError("shouldInterceptRequest Request error: " + ex);
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * 读取缓存资源
     */
    public final WebResourceResponse getLocalResponse(WebResourceRequest request) {
        Uri requestUri = request.getUrl();
        String resourcePath = WebResourceUtils.getResourcePath(requestUri);

        try {
            // Example: cacheDir "/data/c" and path "js/../../x" resolve to "/data/x", which fails
            // the prefix test below.
            File targetFile = new File(this.cacheDir, resourcePath);
            // Without a cacheDir, the base falls back to the canonical form of an empty path, the
            // process working directory.
            File baseDir = this.cacheDir != null ? this.cacheDir : new File("");
            String basePath = baseDir.getCanonicalPath();
            // The trailing separator keeps a sibling such as "/data/cx/a" from passing as inside
            // "/data/c".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }

            if (!targetFile.getCanonicalPath().startsWith(basePath)) {
                return null;
            }

            if (!(targetFile.isFile() && targetFile.exists())) {
                return null;
            }

            InputStream is = new FileInputStream(targetFile);
            String mimeType = URLConnection.guessContentTypeFromName(resourcePath);
            return new WebResourceResponse(mimeType, null, is);
        } catch (IOException e) {
            ErrorReporter.logErrorWithTag("Error opening the requested path: " + resourcePath, e);
        } catch (Exception e) {
            ErrorReporter.logErrorWithTag("Error getLocalResponse", e);
        }

        return null;
    }

    /**
     * 发起资源请求
     */
    public final WebResourceResponse getRemoteResponse(WebResourceRequest request) throws IOException {
        HttpURLConnection connection = null;
        InputStream tempInput = null;
        Uri requestUri = request.getUrl();

        try {
            URL url = new URL(requestUri.toString());
            // The cast to HttpsURLConnection relies on shouldInterceptRequest calling this only
            // for URLs starting with "https:".
            connection = (HttpsURLConnection) url.openConnection();

            // Copies the WebView's request headers and method so the server sees the same request.
            for (Map.Entry<String, String> entry : request.getRequestHeaders().entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            connection.setRequestMethod(request.getMethod());
            // Connect timeout is 10,000 ms and read timeout 5,000 ms.
            connection.setConnectTimeout(1000 * 10);
            connection.setReadTimeout(1000 * 5);
            connection.connect();

            int responseCode = connection.getResponseCode();

            // Only 200 builds a response; any other status breaks out, and the method returns null
            // after the connection is closed.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    String path = WebResourceUtils.getResourcePath(requestUri);
                    String resourceVersion = requestUri.getQueryParameter("v");
                    // The whole body is copied into memory so the response stays readable after
                    // the finally blocks close the stream and disconnect.
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    ByteArrayInputStream tempInputStream = null;
                    int bytesRead = 0;

                    try {
                        tempInput = connection.getInputStream();

                        while (-1 != (bytesRead = (tempInput.read(buffer)))) {
                            output.write(buffer, 0, bytesRead);
                        }

                        tempInputStream = new ByteArrayInputStream(output.toByteArray());
                        // The body is handed to ResourceCache with the "v" query value only when
                        // the relative path does not climb above its root.
                        if (staysBelowRoot(path)) {
                            ResourceCache.enqueueWrite(path, resourceVersion, output.toByteArray());
                        }
                    } catch (IOException e) {
                        ErrorReporter.logErrorWithTag("pushToTemp error", e);
                    } finally {
                        try {
                            output.close();
                        } catch (IOException e) {
                            ErrorReporter.logErrorWithTag("pushToTemp close output error", e);
                        }

                        // Returning from finally means a read failure still yields a response,
                        // with a null data stream.
                        return new WebResourceResponse(connection.getContentType(), null, tempInputStream);
                    }
                default:
                    break;
            }
        } catch (MalformedURLException e) {
            ErrorReporter.logErrorWithTag("doRequest 请求错误", e);
        } catch (IOException e) {
            ErrorReporter.logErrorWithTag("doRequest error: " + requestUri.getPath(), e);
        } catch (ConcurrentModificationException ex) {
            ErrorReporter.logErrorWithTag("doRequest HashMap error: " + requestUri.getPath(), ex);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            if (tempInput != null) {
                tempInput.close();
            }
        }

        return null;
    }

    /**
     * 判断相对路径是否停留在根目录之内
     */
    private static boolean staysBelowRoot(String relativePath) {
        // Null is rejected.
        if (relativePath == null) {
            return false;
        }
        int depth = 0;
        // Splits on both slashes and backslashes; "a/../../b" drops to depth -1 at the second ".."
        // and is rejected, while "a/./b/../c" ends at depth 2.
        for (String segment : relativePath.split("[/\\\\]")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                depth--;
                if (depth < 0) {
                    return false;
                }
            } else {
                depth++;
            }
        }
        return true;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Drops the references to the cache directory, bridge, view and context; callbacks running
        // afterwards find these fields null.
        this.cacheDir = null;
        this.fumoBridge = null;
        this.webView = null;
        this.context = null;
    }
}
