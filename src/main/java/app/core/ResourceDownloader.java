/*
 * Downloads a file by URL into an app-private cache folder and reports the saved path to an
 * HttpCallback through MainThread.runOnMain. download takes the file name from the last URL
 * segment and reports at once if that file already exists. Otherwise it fetches the file with GET
 * on a new thread and streams it to disk through saveStream and writeStreamToFile. A non-200
 * status, a failed write or any thrown exception goes to onError. The cache folder depends on
 * AppContext.context having been set before the call.
 */
package app.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourceDownloader {

    public static void notifyError(final HttpCallback callback, final Exception e) {
        postError(callback, e);
    }

    public static void notifySuccess(final HttpCallback callback, final String path) {
        postSuccess(callback, path);
    }

    public static void postSuccess(final HttpCallback callback, final String path) {
        MainThread.runOnMain(new MainThread.Task() {
            public void execute() {
                callback.onSuccess(path);
            }
        });
    }

    public static void postError(final HttpCallback callback, final Exception e) {
        MainThread.runOnMain(new MainThread.Task() {
            public void execute() {
                callback.onError(e);
            }
        });
    }

    public static void download(String url, final HttpCallback callback) {
        // Everything after the last slash becomes the name, query text included; for example
        // a/b/logo.png gives logo.png, and a URL without a slash keeps its whole text.
        final String fileName = url.substring(url.lastIndexOf("/") + 1);
        String dir = getCacheDir();
        // getCacheDir returns an empty string when no context is stored, and the path then starts
        // with a bare slash.
        final String path = dir + "/" + fileName;
        // A cached file is reported at once and is not downloaded again.
        if (new File(path).exists()) {
            ResourceDownloader.postSuccess(callback, path);
            return;
        }
        final String finalUrl = url;
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(finalUrl);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setDoInput(true);
                    c.setUseCaches(false);
                    c.setRequestMethod("GET");
                    // Fixed 5-second timeouts, independent of HttpUtils.timeoutMillis.
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(5000);
                    c.connect();
                    if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = c.getInputStream();
                        // saveStream reports a write failure as false instead of throwing, so that
                        // case gets its own error message below.
                        boolean result = saveStream(path, is);
                        is.close();
                        if (result) {
                            notifySuccess(callback, path);
                            return;
                        } else {
                            notifyError(callback, new Exception("资源保存失败"));
                        }
                    } else {
                        notifyError(callback, new Exception("HTTP响应异常:" + c.getResponseCode()));
                    }
                } catch (Exception e) {
                    notifyError(callback, e);
                }
            }
        }).start();
    }

    /**
     * Builds the folder path as the files directory plus /jyres and creates that folder if it is
     * missing.
     */
    public static String getCacheDir() {
        Context context = AppContext.context;
        if (context == null) {
            return "";
        }
        String cacheDir = context.getFilesDir().getAbsolutePath() + "/jyres";
        File f = new File(cacheDir);
        if (!f.exists()) {
            // getFilesDir already exists, so creating the single last level is enough; the result
            // of mkdir is not checked.
            f.mkdir();
        }
        return cacheDir;
    }

    public static boolean saveStream(String path, InputStream is) {
        return writeStreamToFile(path, is);
    }

    /**
     * Replaces any existing file and copies the stream in 40960-byte chunks. It returns true only
     * after read reports the end of the stream; any exception is printed and gives false. The
     * output stream is closed in finally, but the input stream is left for the caller to close.
     */
    public static boolean writeStreamToFile(String filename, InputStream is) {
        File f = new File(filename);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream fos = null;
        try {
            f.createNewFile();
            fos = new FileOutputStream(f);
            byte[] buffer = new byte[10240 * 4];
            int i;
            while ((i = is.read(buffer)) != -1) {
                fos.write(buffer, 0, i);
            }
            // The return inside try still runs finally, so the file is closed before true reaches
            // the caller.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when an exception was caught.
        return false;
    }

}
