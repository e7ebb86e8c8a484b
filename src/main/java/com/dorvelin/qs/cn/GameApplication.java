/*
 * Forwards the Application's two earliest hooks to the QSGameSdk singleton, each after the
 * framework's own work, so the SDK receives the base context before onCreate.
 */
package com.dorvelin.qs.cn;

import android.app.Application;
import android.content.Context;

import cn.elrero.gamesdk.base.QSGameSdk;

/**
 * The shell app's Application: hands the process over to the SDK.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        QSGameSdk.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        QSGameSdk.getInstance().initApplication(this);
    }
}
