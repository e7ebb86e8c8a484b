/*
 * Static helpers for WebView resource handling. They classify a URL by substring (registered cache
 * paths, resource type, https scheme) and cut the type-rooted relative path out of a Uri. They
 * also read or write whole text files, reporting failures through ErrorReporter instead of
 * throwing.
 */
package app.util;

import android.net.Uri;

import app.cache2.PathRegistry;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * 处理webview资源请求的工具类
 */
public class WebResourceUtils {

    // 判断是不是缓存文件请求
    public static boolean isCacheUrl(String url) {
        // Plain substring test against every path in PathRegistry.cachePaths; the first hit wins,
        // and an empty list gives false.
        for (int i = 0; i < PathRegistry.cachePaths.size(); i++) {
            String path = PathRegistry.cachePaths.get(i);
            if (url.indexOf(path) != -1) {
                return true;
            }
        }
        return false;
    }

    // 判断是否是安全的资源
    public static boolean isSecureResource(String url) {
        // A URL with no recognized type is never treated as a secure resource, even over https.
        if (getResourceType(url).equals("")) {
            return false;
        }

        // Only the scheme counts: "https" in the path or query of a plain http URL does not.
        if (url.startsWith("https:")) {
            return true;
        }
        return false;
    }

    // 获取静态资源文件类型
    public static String getResourceType(String url) {
        // Order matters: a URL containing both "/assets/" and "/js/", such as
        // ".../assets/js/a.js", is typed "assets".
        if (url.indexOf("/assets/") != -1) {
            return "assets";
        }
        if (url.indexOf("/js/") != -1) {
            return "js";
        }
        if (url.indexOf("/update/") != -1) {
            return "update";
        }

        return "";
    }

    /**
     * 提取资源路径
     */
    public static String getResourcePath(Uri uri) {
        String url = uri.toString();
        String path = uri.getPath();
        String type = getResourceType(url);

        if (path == null)
            return "";

        int firstIndex = path.indexOf(type);

        if (firstIndex == -1)
            return "";

        return path.substring(firstIndex);
    }

    /**
     * 读取纯文本文件
     */
    public static String readFileToString(File file) {
        // Null signals a missing file, a directory or a read failure; an existing empty file
        // yields an empty string.
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }

        String filePath = file.getPath();

        try {
            InputStream is = new FileInputStream(file);
            String line; // 用来保存每行读取的内容
            // InputStreamReader without a charset decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            line = reader.readLine(); // 读取第一行
            // Lines are joined without separators, so a file holding "a\nb" comes back as "ab".
            String str = "";

            // 如果 line 为空说明读完了
            while (line != null) {
                // 将读到的内容添加到 str 中
                str += line;
                // 读取下一行
                line = reader.readLine();
            }

            reader.close();
            is.close();
            return str;
        } catch (FileNotFoundException ex) {
            ErrorReporter.logErrorWithTag("readFileForString 文件丢失: " + filePath, ex);
        } catch (IOException ex) {
            ErrorReporter.logErrorWithTag("readFileForString 文件读取错误：" + filePath, ex);
        }

        return null;
    }

    /**
     * 写入纯文本文件
     */
    public static void writeStringToFile(String data, File file) {
        // Null or empty data returns before the file is opened, so an existing file keeps its
        // content; otherwise FileOutputStream truncates it first.
        if (data == null || data.isEmpty()) {
            return;
        }

        if (file == null) {
            return;
        }

        try {
            // 打开文件 file 的 OutputStream
            if (file.exists() == false) {
                file.createNewFile();
            }

            BufferedOutputStream outputStream = new BufferedOutputStream(
                    new FileOutputStream(file));
            // 将要存入的内容转为 byte[] 写入到 outputStream 中
            byte[] rawData = data.getBytes();
            // Writes in chunks of up to 1024 bytes, flushing each; 2500 bytes go out as 1024, 1024
            // and 452.
            int count = 0;
            int chunkSize = 1024;
            while (count < rawData.length) {
                // 每次最多写入 1024 个 Byte
                int numWriteBytes = Math.min(chunkSize, rawData.length
                        - count);
                outputStream.write(rawData, count, numWriteBytes);
                // 确保此次写入的内容已经全部写入了文件中才执行下次写入
                outputStream.flush();
                count += numWriteBytes;
            }
            outputStream.close();

        } catch (IOException ex) {
            ErrorReporter.logErrorWithTag("writeStringToFile 文件读取错误：" + file.getPath(), ex);
        }
    }
}
