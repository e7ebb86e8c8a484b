/*
 * Reads a single value from a properties file bundled in the app's assets, opening and parsing the
 * whole file on every call.
 */
package cn.evmevex.support;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PropertiesUtils {

    /**
     * Reads one key of the properties file assets/dir/file; "" when the key is absent.
     *
     * @throws IOException when the file cannot be read
     */
    public static String getValue4Properties(Context context, String file, String dir, String key) throws IOException {
        Properties properties = new Properties();
        // The asset path is dir, a slash and file, e.g. "config" and "app.properties" give
        // "config/app.properties". try-with-resources closes the stream even when loading fails.
        try (InputStream in = context.getAssets().open(dir + "/" + file)) {
            // A UTF-8 reader lets values hold non-Latin text; Properties.load on a raw stream
            // would read ISO-8859-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        // trim drops stray whitespace around the stored value.
        return properties.getProperty(key, "").trim();
    }
}
