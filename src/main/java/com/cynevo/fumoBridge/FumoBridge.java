/*
 * Exposes native services to a game page shown in a DWebView, and sends native events back to that
 * page. The page calls the @JavascriptInterface methods with a JSONObject argument; asynchronous
 * ones also receive a CompletionHandler that carries the result back. Native code raises page
 * events through callHandler: onResume, onPause, onSendError, onInitFinish and onLogout. Each of
 * these calls is gated by mHadPageFinished, which setPageFinish(true) opens once the page has
 * loaded; events raised before that are dropped, not queued. The other methods cover preloading
 * resources into ResourceCache on a background thread, key-value storage in the "localStorage"
 * preferences file, login, role reports and payment through QSGameSdk, and device and package
 * details, with destroy as the last call.
 */
package com.cynevo.fumoBridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.elrero.gamesdk.base.ICallback;
import cn.elrero.gamesdk.base.QSGameSdk;
import cn.elrero.gamesdk.base.entity.QSChargeInfo;
import cn.elrero.gamesdk.base.entity.QSRoleInfo;
import cn.elrero.gamesdk.base.utils.ParamsUtils;
import cn.evmevex.support.device.DeviceInfoUtils;

import app.cache.ResourceCache;
import app.cache2.PathRegistry;
import app.util.DeviceInfo;
import app.util.ErrorReporter;
import app.util.WebResourceUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class FumoBridge {
    private Activity mActivity;
    private DWebView mDWebView;
    /**
     * Gate checked before every callHandler call. It is false until setPageFinish(true) and false
     * again after destroy, so anything raised while it is false never reaches the page.
     */
    private Boolean mHadPageFinished = false;
    /**
     * Set only by initFinish and never cleared, so initSDK can replay onInitFinish when the SDK
     * finished before the page asked.
     */
    private Boolean sdkInit = false;
    private File mResourceFile;

    public FumoBridge(Activity activity, DWebView webView, File resource) {
        mActivity = activity;
        mDWebView = webView;
        mResourceFile = resource;
    }
    /**
     * Forwards the activity lifecycle to the page as argument-less events. The host can call this
     * from its own callbacks unconditionally, because the gate drops it until the page has loaded.
     */
    public void onResume(){
        if (!mHadPageFinished) return;
        mDWebView.callHandler("onResume",new Object[]{});
    }
    public void onPause(){
        if (!mHadPageFinished) return;
        mDWebView.callHandler("onPause",new Object[]{});
    }

    /*
    web页面加载完成
     */
    public void setPageFinish(Boolean finish) {
        // Passing false closes the gate again and silences every outgoing event.
        mHadPageFinished = finish;
        Log.d("Fumo", "qs: webview load finish");
    }

    /**
     * The page's onSendError handler receives the log name and payload as two arguments; the
     * one-argument overload below sends an empty name in the first slot.
     */
    public void sendError(String logName, Object logJson) {
        if (!mHadPageFinished) return;
        mDWebView.callHandler("onSendError", new Object[]{logName, logJson});
    }
    public void sendError(Object logJson) {
        if (!mHadPageFinished) return;
        mDWebView.callHandler("onSendError", new Object[]{"", logJson});
    }
    /*
    设置本地缓存资源url
     */
    @JavascriptInterface
    public void setLocalAssets(Object msg) {
        try {
            // A missing "url" key throws JSONException, which is logged below; an empty url is
            // ignored.
            String url = ((JSONObject) msg).getString("url");
            if (url != null && !url.equals("")) {
                // The indexOf check keeps the shared PathRegistry.cachePaths list free of
                // duplicates, so registering the same url twice leaves a single entry.
                if (PathRegistry.cachePaths.indexOf(url) == -1) {
                    PathRegistry.cachePaths.add(url);
                    ErrorReporter.logInfo();
                }

            }
        } catch (JSONException e) {
            ErrorReporter.logErrorWithTag("设置本地资源错误", e);
        }
    }

    /*
    读取本地assets资源
     */
    @JavascriptInterface
    public String getAssets(Object msg) {
        try {
            // The "url" value is used as a path inside the app's assets and is opened through the
            // activity's AssetManager.
            String path = ((JSONObject) msg).getString("url");
            InputStreamReader isr = new InputStreamReader(mActivity.getResources().getAssets().open(path));
            BufferedReader bufReader = new BufferedReader(isr);
            String result = "";

            String line = "";
            // readLine drops line breaks, so each line is followed by "\n" again: "a\nb\n" comes
            // back unchanged.
            while ((line = bufReader.readLine()) != null)
                result += line + "\n";

            bufReader.close();
            return result;

        } catch (Exception e) {
            // Any failure, a missing asset included, is logged and becomes an empty string, so the
            // page cannot tell a missing file from an empty one.
            ErrorReporter.logErrorWithTag("获取本地Assets资源错误", e);
            return "";
        }
    }

    /*
    预加载资源
    https://example.com/js/main.js
     */
    @JavascriptInterface
    public void preload(Object msg, final CompletionHandler mHandler){
        // Returns before touching mHandler, so a null message gets no completion; the same holds
        // for a url that isSecureResource refuses.
        if (msg == null) return;
        String requestUrl = "";
        try {
            requestUrl = ((JSONObject) msg).getString("url");
            if (!WebResourceUtils.isSecureResource(requestUrl)) return;
            final Uri uri = Uri.parse(requestUrl);

            // A resource that is already cached completes at once on the calling thread, with no
            // request. Otherwise the download and the completion both happen later on a pooled
            // thread.
            if (ResourceCache.isCached(uri)) {
                if (mHandler!=null) mHandler.complete();
                ErrorReporter.logInfo();
                return;
            }
            ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    doHttpsRequest(uri,mHandler);
                }
            });

        } catch (JSONException e) {
            ErrorReporter.logErrorWithTag("preload error: " + requestUrl, e);
        }
    }

    /**
     * Fetches the uri with a GET and buffers the whole body in memory. It then hands the bytes to
     * ResourceCache.enqueueWrite under the path that WebResourceUtils derives from the uri, tagged
     * with the "v" query value.
     */
    private void doHttpsRequest(Uri uri, CompletionHandler mHandler) {
        HttpURLConnection urlConnection = null;
        InputStream fin = null;
        try {
            ErrorReporter.logInfo();
            String internalPath = WebResourceUtils.getResourcePath(uri);
            URL url = new URL(uri.toString());
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Waits at most 10 seconds to connect and 5 seconds between reads; a timeout surfaces
            // as an IOException and is logged below.
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(5 * 1000);

            urlConnection.connect();

            int rCode = urlConnection.getResponseCode();
            // Any status other than 200 completes the handler (in the finally below) without
            // caching anything.
            if (rCode != HttpURLConnection.HTTP_OK) {
                return;
            }
            // For a url ending in main.js?v=3 this gives "3". When the parameter is absent it is
            // null, and it is passed to enqueueWrite unchanged.
            String version = uri.getQueryParameter("v");
            fin = urlConnection.getInputStream();


            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1; a 3000-byte body therefore takes
            // at least three reads.
            byte[] buffer = new byte[1024];
            int n = 0;
            try {
                while (-1 != (n = fin.read(buffer))) {
                    output.write(buffer, 0, n);
                }
                // Reached only after the whole body has been read. An IOException partway through
                // skips this line, so a truncated body is never queued for caching.
                ResourceCache.enqueueWrite(internalPath,version,output.toByteArray());
            } catch (IOException e) {
                ErrorReporter.logErrorWithTag("pushToTemp error", e);
            }
            finally {
                try {
                    output.close();
                } catch (IOException e1) {
                    ErrorReporter.logErrorWithTag("pushToTemp close output error", e1);
                }
            }
        } catch (ProtocolException e) {
            ErrorReporter.logErrorWithTag("preload error: " + uri.toString(), e);
        } catch (MalformedURLException e) {
            ErrorReporter.logErrorWithTag("preload error: " + uri.toString(), e);
        } catch (IOException e) {
            ErrorReporter.logErrorWithTag("preload error: " + uri.toString(), e);
        } finally {
            // Completes the handler once, whether the resource was cached, refused or not reached,
            // so the page is never left waiting.
            if (mHandler!=null) mHandler.complete();
            if (urlConnection != null)
                urlConnection.disconnect();
            try {
                if (fin != null) fin.close();
            } catch (IOException e) {
                ErrorReporter.logErrorWithTag("preload error: " + uri.toString(), e);
            }
        }
    }

    /*
    SDK已初始化时通知页面初始化完成
     */
    @JavascriptInterface
    public void initSDK(Object msg) {
        // Replays onInitFinish only if the SDK has already finished. Otherwise nothing is sent
        // now, and initFinish sends the event later, provided the page has loaded by then.
        if (sdkInit){
            initFinish();
        }
    }

    /*
    模态弹出窗口，一般用于错误提示
    msg:{
        title:标题,
        content:文本,
        confirmText:确认文本,
        cancelText:取消文本,
    }
     */
    @JavascriptInterface
    public void showModal(Object msg, CompletionHandler mHandler) {
        // All four keys must be present, or getString throws and no dialog appears. With both
        // button texts non-empty, a two-button dialog reports the choice. Otherwise a plain
        // dismissible dialog is shown and mHandler is not completed.
        if (msg == null) return;
        try {
            String title = ((JSONObject) msg).getString("title");
            String content = ((JSONObject) msg).getString("content");
            String cancelText = ((JSONObject) msg).getString("cancelText");
            String confirmText = ((JSONObject) msg).getString("confirmText");
            if ((cancelText != null && !cancelText.equals("")) && (confirmText != null && !confirmText.equals("")))
                showModal(title, content, cancelText, confirmText, mHandler);
            else
                showModal(title, content);
        } catch (JSONException e) {
            ErrorReporter.logErrorWithTag("showModal error", e);
        }
    }

    /**
     * Not cancelable, so the user must press a button. The positive button completes with "1" and
     * the negative with "0", once per dialog.
     */
    public void showModal(String title, String message, String cancelTxt, String positiveTxt, final CompletionHandler<String> mHandler) {
        Dialog alertDialog = new AlertDialog.Builder(mActivity).
                setTitle(title).
                setMessage(message).
                setPositiveButton(positiveTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mHandler.complete("1");
                    }
                }).
                setNegativeButton(cancelTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mHandler.complete("0");
                    }
                }).setCancelable(false).
                create();
        alertDialog.show();
    }

    /**
     * Has no buttons and is cancelable, so back or a touch outside closes it; no result goes back
     * to the page.
     */
    public void showModal(String title, String message) {
        Dialog alertDialog = new AlertDialog.Builder(mActivity).
                setTitle(title).
                setMessage(message).
                setCancelable(true).
                create();
        alertDialog.show();
    }

    /**
     * 获取手机品牌
     */
    @JavascriptInterface
    public String getBrand(Object msg) {
        DeviceInfo.getBrand();
        // The page receives the system's Build.BRAND string as the synchronous return value.
        return Build.BRAND;
    }
    /**
     * 获取手机型号
     */
    @JavascriptInterface
    public String getModel(Object msg) {
        DeviceInfo.getModel();
        return Build.MODEL;
    }

    /**
     * 获得sdk配置AppId
     */
    @JavascriptInterface
    public String getAppId(Object msg) {
        // Read from the SDK's configuration through ParamsUtils, with the activity as the context.
        return ParamsUtils.getQSAppId(mActivity);
    }

    /**
     * Marks the SDK ready before checking the gate. If the page hasn't loaded yet, its later
     * initSDK call can still replay the event.
     */
    public void initFinish() {
        sdkInit = true;
        if (!mHadPageFinished) return;
        mDWebView.callHandler("onInitFinish",new Object[]{});

        Log.d("Fumo", "onInitFinish finish");
    }

    /*
    通知HTML页面执行登出。
     */
    public void onFloatCenterLogout() {
        // A result code of 0 means success and raises onLogout, unless the page hasn't loaded. Any
        // other code logs the SDK's message instead.
        QSGameSdk.getInstance().onFloatCenterLogout(mActivity, new ICallback() {
            @Override
            public void onResult(int code, String result) {
                if (code == 0) {
                    if (!mHadPageFinished) return;
                    mDWebView.callHandler("onLogout",new Object[]{});
                } else {
                    ErrorReporter.logError("玩家登出失败：" + result);
                }
            }
        });
    }

    /**
     * 复制内容到剪切板
     */
    @JavascriptInterface
    public void setClipBoardData(Object msg) {
        if (msg == null) return;
        try {
            // The "content" value is required; an empty value returns without touching the
            // clipboard.
            String content = ((JSONObject) msg).getString("content");
            if (content == null || content.equals("")) {
                return;
            }
            // 获取剪贴板管理器
            ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData
            ClipData mClipData = ClipData.newPlainText("label", content);
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);

        } catch (JSONException e) {
            ErrorReporter.logErrorWithTag("复制内容到剪切板报错", e);
        }
    }

    @JavascriptInterface
    public void setItem(Object msg) {
        try {
            // Both key and value must be non-empty. An empty string can't be stored, so clearing a
            // single key goes through removeItem.
            String key = ((JSONObject) msg).getString("key");
            String value = ((JSONObject) msg).getString("value");
            if (key == null || key.equals("") || value == null || value.equals("")) {
                return;
            }
            // setItem, getItem, removeItem and clearStorage share this private "localStorage"
            // preferences file, which persists across app restarts.
            SharedPreferences spf = mActivity.getSharedPreferences("localStorage", Activity.MODE_PRIVATE);
            if (spf == null) {
                return;
            }
            SharedPreferences.Editor editor = spf.edit();
            editor.putString(key, value);
            // apply updates the in-memory copy at once and writes to disk in the background, so a
            // getItem right after sees the new value.
            editor.apply();
        } catch (JSONException e) {
            ErrorReporter.logErrorWithTag("set Storage error", e);
        }
    }

    @JavascriptInterface
    public String getItem(Object msg) {
        try {
            String key = ((JSONObject) msg).getString("key");
            if (key == null || key.equals("")) {
                return null;
            }
            SharedPreferences spf = mActivity.getSharedPreferences("localStorage", Activity.MODE_PRIVATE);
            if (spf == null) {
                return null;
            }
            // A key never stored yields "". A missing or empty key in the request yields null, so
            // the page can tell the two cases apart.
            return spf.getString(key, "");
        } catch (JSONException e) {
            ErrorReporter.logErrorWithTag("get Storage error", e);
            return null;
        }
    }

    @JavascriptInterface
    public void removeItem(Object msg) {
        try {
            String key = ((JSONObject) msg).getString("key");
            if (key == null || key.equals("")) {
                return;
            }
            SharedPreferences spf = mActivity.getSharedPreferences("localStorage", Activity.MODE_PRIVATE);
            if (spf == null) {
                return;
            }
            SharedPreferences.Editor editor = spf.edit();
            // Removing a key that isn't there leaves the file unchanged.
            editor.remove(key);
            editor.apply();
        } catch (JSONException e) {
            ErrorReporter.logErrorWithTag("remove Storage error", e);
        }
    }

    @JavascriptInterface
    public void clearStorage(Object msg) {
        // Removes every key in the file, including the "uuid" fallback that getUID keeps, so
        // getUID generates a new id the next time it needs the fallback.
        SharedPreferences spf = mActivity.getSharedPreferences("localStorage", Activity.MODE_PRIVATE);
        if (spf == null) {
            return;
        }
        SharedPreferences.Editor editor = spf.edit();
        editor.clear();
        editor.apply();
    }

    @JavascriptInterface
    public String getUID(Object msg) {

        // Prefers the device-derived id from getAndroidUID. The stored random id is used only when
        // that returns null.
        String id = getAndroidUID();

        if (id == null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("key", "uuid");
                String uuid = getItem(obj);
                if (uuid == null || uuid.equals("")) {
                    //获取时间戳-毫秒转为字符串，再用随机数生成一个伪唯一识别码
                    uuid = Long.toString(System.currentTimeMillis(), 36);
                    uuid += Long.toString(Double.doubleToLongBits(Math.random())).substring(2);
                    obj.put("value", uuid);
                    setItem(obj);
                }
                return uuid;
            } catch (JSONException e) {
                ErrorReporter.logErrorWithTag("getUID error", e);
            }
        } else {
            return id;
        }

        // Reached only when building the JSON request throws.
        return null;
    }


    /**
     * Tries the IMEI, then the MAC address, then the Android ID, and returns the first that is
     * neither null, empty nor "0". The MAC check also rejects the fixed value 02:00:00:00:00:00.
     */
    private String getAndroidUID() {
        try {
            String imei = DeviceInfo.getImei(mActivity);
            if (imei != null && !imei.equals("0") && !imei.equals("")) {
                return imei;
            }

            String macAddress = DeviceInfo.getMacAddress(mActivity);
            if (macAddress != null && !macAddress.equals("") && !macAddress.equals("0") && !macAddress.equals("02:00:00:00:00:00")) {
                return macAddress;
            }

            String androidID = DeviceInfoUtils.getAndroidDeviceId(mActivity);
            if (androidID != null && !androidID.equals("0") && !androidID.equals("")) {
                return androidID;
            } else {
                return null;
            }

        } catch (SecurityException e) {
            // A SecurityException, for example from a missing permission, yields null, which sends
            // getUID to its stored fallback id.
            ErrorReporter.logErrorWithTag("没有获取权限", e);
            return null;
        }
    }

    /*
    登出游戏
     */
    @JavascriptInterface
    public void logout(Object msg) {
        // Same result handling as onFloatCenterLogout, but started by the page rather than by
        // native code.
        QSGameSdk.getInstance().logout(mActivity, new ICallback() {
            @Override
            public void onResult(int code, String result) {
                if (code == 0) {
                    if (!mHadPageFinished) return;
                    mDWebView.callHandler("onLogout",new Object[]{});
                } else {
                    ErrorReporter.logError("玩家登出失败：" + result);
                }
            }
        });
    }

    /**
     * 登录SDK/服务器登录
     */
    @JavascriptInterface
    public void loginGame(Object msg, final CompletionHandler<String> mHandler) {
        // The handler receives one JSON string. On success it is
        // {"code":0,"openid":…,"game_token":…}; on failure it holds the code and a "result" field
        // with the SDK's text.
        QSGameSdk.getInstance().login(mActivity, new ICallback() {
            @Override
            public void onResult(int code, String result) {
                JSONObject backData = new JSONObject();
                //登录数据
                try {
                    backData.put("code", code);

                    if (code == 0) {
                        // If result isn't valid JSON or lacks open_id or game_token, the
                        // JSONException is caught. backData then holds only what was put so far,
                        // such as {"code":0}, so the page should check for openid.
                        JSONObject obj = new JSONObject(result);
                        backData.put("openid", obj.getString("open_id"));
                        backData.put("game_token", obj.getString("game_token"));
                    } else {
                        ErrorReporter.logError("登录失败：" + result);
                        backData.put("result", result);
                    }
                } catch (RuntimeException e) {
                    ErrorReporter.logErrorWithTag("FumoBridge loginGame json parse error: " + result, e);
                } catch (JSONException ex) {
                    ErrorReporter.logDebug();
                } finally {
                    // The finally block runs after a parse error too, so a non-null handler is
                    // completed exactly once per login result.
                    if (mHandler != null) {
                        mHandler.complete(backData.toString());
                    }
                    ErrorReporter.logInfo();
                }

            }
        });
    }

    /*
    创建角色
    roleInfo:{
        openId: 服务器生成的唯一编号(openid)
        server_no: "区服号",
        server_name: "区服名称",
        role_id: "角色id",
        role_name: "角色名称",
        level: "等级",
        gender: "性别",
        balance: "游戏币",
        power: "用户战力",
        vip_level: "VIP等级",
        roleCTime: "角色创建时间",
        roleLevelMTime: "角色等级变化时间",
        ext: "备注展示字段"

    }
     */
    @JavascriptInterface
    public void roleCreate(Object roleInfo) {
        // The argument is cast to JSONObject and handed to roleInfoSend, which reports a role
        // creation.
        if (roleInfo == null) return;
        roleInfoSend("roleCreate", (JSONObject) roleInfo);
    }

    /*
    进入游戏
    roleInfo:{
        openId: 服务器生成的唯一编号(openid)
        server_no: "区服号",
        server_name: "区服名称",
        role_id: "角色id",
        role_name: "角色名称",
        level: "等级",
        gender: "性别",
        balance: "游戏币",
        power: "用户战力",
        vip_level: "VIP等级",
        roleCTime: "角色创建时间",
        roleLevelMTime: "角色等级变化时间",
        ext: "备注展示字段"

    }
     */
    @JavascriptInterface
    public void roleLauncher(Object roleInfo) {
        if (roleInfo == null) return;
        // Same path as roleCreate, reporting that the role entered the game.
        roleInfoSend("roleLauncher", (JSONObject) roleInfo);
    }

    /*
    玩家升级
    roleInfo:{
        openId: 服务器生成的唯一编号(openid)
        server_no: "区服号",
        server_name: "区服名称",
        role_id: "角色id",
        role_name: "角色名称",
        level: "等级",
        gender: "性别",
        balance: "游戏币",
        power: "用户战力",
        vip_level: "VIP等级",
        roleCTime: "角色创建时间",
        roleLevelMTime: "角色等级变化时间",
        ext: "备注展示字段"

    }
     */
    @JavascriptInterface
    public void roleUpgrade(Object roleInfo) {
        if (roleInfo == null) return;
        // Same path as roleCreate, reporting a level change.
        roleInfoSend("roleUpgrade", (JSONObject) roleInfo);
    }

    /**
     * Reads all thirteen keys with getString. A single missing key throws before any SDK call and
     * is logged with funcName, so nothing is reported.
     */
    public void roleInfoSend(String funcName, final JSONObject roleInfo) {
        try {
            QSRoleInfo info = new QSRoleInfo();
            // Kept in a final local so each SDK callback can include it in its error log.
            final String openId = roleInfo.getString("openId");
            info.setOpenId(openId);
            info.setServerNo(roleInfo.getString("server_no"));
            info.setServerName(roleInfo.getString("server_name"));
            info.setRoleId(roleInfo.getString("role_id"));
            info.setRoleName(roleInfo.getString("role_name"));
            info.setRoleLevel(roleInfo.getString("level"));
            info.setRoleGender(roleInfo.getString("gender"));
            info.setBalance(roleInfo.getString("balance"));
            info.setPower(roleInfo.getString("power"));
            info.setVipLevel(roleInfo.getString("vip_level"));

            info.setRoleCTime(roleInfo.getString("roleCTime"));
            info.setRoleLevelMTime(roleInfo.getString("roleLevelMTime"));
            info.setExt(roleInfo.getString("ext"));
            // funcName selects the SDK call; a name matching no case builds the info and does
            // nothing.
            switch (funcName) {
                case "roleCreate":
                    QSGameSdk.getInstance().roleCreate(mActivity, info, new ICallback() {
                        @Override
                        public void onResult(int i, String s) {
                            if (i != 0) {
                                ErrorReporter.logError("openId: " + openId + "|roleCreate error: " + s);
                            }
                        }
                    });
                    break;
                case "roleLauncher":
                    QSGameSdk.getInstance().roleLauncher(mActivity, info, new ICallback() {
                        @Override
                        public void onResult(int i, String s) {
                            if (i != 0) {
                                ErrorReporter.logError("openId: " + openId + "roleLauncher error: " + s);
                            }
                        }
                    });

                    break;
                case "roleUpgrade":
                    QSGameSdk.getInstance().roleUpgrade(mActivity, info, new ICallback() {
                        @Override
                        public void onResult(int i, String s) {
                            if (i != 0) {
                                ErrorReporter.logError("openId: " + openId + "roleUpgrade error: " + s);
                            }
                        }
                    });
                    break;
            }

        } catch (JSONException e) {
            ErrorReporter.logErrorWithTag("FumoBridge " + funcName + " error", e);
        }
    }

    /*
    支付接口
     */
    @JavascriptInterface
    public void createOrder(Object info, final CompletionHandler<String> mHandler) {
        // Uses lowercase "openid" rather than roleInfo's "openId". It maps cp_order_id to the
        // order id, order_name to the product name, product_label to the product id and ext to the
        // callback info.
        try {
            QSChargeInfo gameChargeInfo = new QSChargeInfo();
            gameChargeInfo.setOpenId(((JSONObject) info).getString("openid"));
            gameChargeInfo.setServerNo(((JSONObject) info).getString("server_no"));
            gameChargeInfo.setServerName(((JSONObject) info).getString("server_name"));
            gameChargeInfo.setRoleId(((JSONObject) info).getString("role_id"));
            gameChargeInfo.setRoleName(((JSONObject) info).getString("role_name"));
            gameChargeInfo.setRoleLevel(((JSONObject) info).getString("level"));
            gameChargeInfo.setRoleGender(((JSONObject) info).getString("gender"));
            gameChargeInfo.setBalance(((JSONObject) info).getString("balance"));
            gameChargeInfo.setPower(((JSONObject) info).getString("power"));
            gameChargeInfo.setVipLevel(((JSONObject) info).getString("vip_level"));
            gameChargeInfo.setCpOrderId(((JSONObject) info).getString("cp_order_id"));
            gameChargeInfo.setProductName(((JSONObject) info).getString("order_name"));

            // Read with getInt, so "amount" must be numeric; a missing or non-numeric value aborts
            // the order before charge is called.
            gameChargeInfo.setAmount(((JSONObject) info).getInt("amount"));
            gameChargeInfo.setProductId(((JSONObject) info).getString("product_label"));

            gameChargeInfo.setCpCallbackInfo(((JSONObject) info).getString("ext"));
            // A JSONException from any field is logged by the outer catch, and the handler is not
            // completed in that case.
            QSGameSdk.getInstance().charge(mActivity, gameChargeInfo, new ICallback() {
                @Override
                public void onResult(int code, String message) {
                    // The SDK's code and message are forwarded unchanged as
                    // {"code":…,"message":…}, leaving the meaning of each code to the page.
                    JSONObject data = new JSONObject();
                    try {
                        data.put("code", code);
                        data.put("message", message);

                        if (mHandler != null)
                            mHandler.complete(data.toString());
                    } catch (JSONException e) {
                        ErrorReporter.logErrorWithTag("支付调起数据解析错误", e);
                    }

                }
            });
        } catch (JSONException e) {
            ErrorReporter.logErrorWithTag("支付错误", e);
        }

    }

    /*
    获取游戏gamId
     */
    @JavascriptInterface
    public String getQsGcpId(Object msg) {
        // Read from the SDK's configuration through ParamsUtils, with the activity as the context.
        return ParamsUtils.getQsGcpId(mActivity);
    }

    /*
   获取游戏渠道号
    */
    @JavascriptInterface
    public String getQSPackageVersion(Object msg) {
        // Read through ParamsUtils in the same way as getQsGcpId.
        return ParamsUtils.getQSPackageVersion(mActivity);
    }

    /*
    获取游戏对外版本号
     */
    @JavascriptInterface
    public String getVersionName(Object msg) {
        // Returns the versionName of the running package from the PackageManager, or null if the
        // lookup throws.
        try {
            PackageManager manager = mActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
    获取内部版本号
     */
    @JavascriptInterface
    public int getVersionCode(Object msg) {
        // Returns the running package's versionCode, or 1 if the lookup throws.
        try {
            PackageManager manager = mActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    @JavascriptInterface
    public String getClientVersion(Object msg){
        return null;
    }
    @JavascriptInterface
    public void exitProgram(Object msg){
        // Ends the process at once, without finishing the activity or calling destroy.
        System.exit(0);
    }
    /**
     * Drops the references and clears mHadPageFinished, so a late error report or SDK callback
     * sends nothing to the page. Call no other method after this.
     */
    public void destroy() {
        mHadPageFinished = false;
        mActivity = null;
        mDWebView = null;
        mResourceFile = null;
    }
}
