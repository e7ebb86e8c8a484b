/*
 * Holds one static Android Context that other classes read directly, such as
 * ResourceDownloader.getCacheDir when it builds the cache folder path.
 */
package app.core;

import android.content.Context;

public class AppContext {

    public static Context context;

}
