package app.ui;

import com.ixrenix.jiyansdk.ui.LogoDownloadCallback;

/**
 * Fetches the logo and hands the bitmap to the callback.
 */
public interface UiMarker {
    void run(LogoDownloadCallback callback);
}
