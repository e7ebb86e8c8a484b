/*
 * Sets up the DWebView and its JavaScript bridge, then asks QSGameSdk to initialize. The game URL
 * from the SDK's init data is loaded only when that succeeds. Every lifecycle callback is
 * forwarded to the SDK, and resume and pause also reach the bridge. The flash image stays up until
 * a URL is loaded, and on a non-zero code it remains with nothing loaded.
 */
package com.dorvelin.qs.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.cache.ResourceCache;
import app.util.ErrorReporter;
import app.webview.CacheWebViewClient;
import cn.elrero.gamesdk.base.QSGameSdk;
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo;
import cn.elrero.gamesdk.base.entity.bean.InitBean;
import cn.evmevex.support.ResUtils;
import com.cynevo.fumoBridge.FumoBridge;
import wendu.dsbridge.DWebView;

/**
 * The game activity (started by WelcomeActivity through the action named after the package): runs
 * the H5 game in a DWebView with FumoBridge as its JavaScript API, after the SDK is initialized.
 */
public class MainActivity extends Activity {

    private DWebView webView;
    private FumoBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name, so activity_main must hold views named
        // webView and flash, or the lookups yield 0.
        setContentView(ResUtils.getResId(this, "activity_main", "layout"));
        webView = findViewById(ResUtils.getResId(this, "webView", "id"));
        final ImageView flash = findViewById(ResUtils.getResId(this, "flash", "id"));
        // Both settings are applied before any page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // ResourceCache is initialized before the bridge and web client are built, and both are
        // handed the same cache directory.
        ResourceCache.initCache(getCacheDir());
        bridge = new FumoBridge(this, webView, getCacheDir());
        // A null namespace registers the bridge's methods at the top level of the page's DSBridge
        // API.
        webView.addJavascriptObject(bridge, null);
        webView.setWebViewClient(new CacheWebViewClient(getCacheDir(), this, webView, flash, bridge));
        ErrorReporter.setBridge(bridge);

        // Orientation is read from the current configuration, so the SDK gets whatever orientation
        // the activity started in.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        QSGameSdk.getInstance().initialize(this, landscape, (code, result) -> {
            Log.d("Fumo", "QSGameSdk initialize: " + code + " " + result);
            // A non-zero code only reaches the log line above.
            if (code != 0) {
                return;
            }
            bridge.onFloatCenterLogout();
            bridge.initFinish();
            InitBean initBean = SdkBackgroundInfo.getInstance().initBean;
            // Without an init bean or with an empty URL, the flash image stays visible and the
            // webview loads nothing.
            if (initBean != null && !TextUtils.isEmpty(initBean.h5GameUrl)) {
                flash.setVisibility(View.GONE);
                webView.loadUrl(initBean.h5GameUrl);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        QSGameSdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QSGameSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QSGameSdk.getInstance().onResume(this);
        // bridge is assigned in onCreate, which always precedes onResume, so it is not null here.
        bridge.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QSGameSdk.getInstance().onPause(this);
        bridge.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        QSGameSdk.getInstance().onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QSGameSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QSGameSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The SDK and bridge are torn down first, then the cache and the webview; super.onDestroy
        // runs last, so all of them are released while the activity is still intact.
        QSGameSdk.getInstance().onDestroy(this);
        bridge.destroy();
        ResourceCache.release();
        webView.destroy();
        super.onDestroy();
    }
}
