/*
 * Shows a one-click phone-number login screen whose layout, styling and behaviour come from static
 * fields of CustomUIConfig. onCreate reads the SDK's init state. If init has succeeded and the
 * pre-login is not about to expire, it builds and shows the UI at once. Otherwise it builds the UI
 * hidden, shows a LoadingDialog, and reveals it through showConfigUI when preLogin, a fresh init
 * or the running init finishes; on an error it finishes instead. config picks the orientation and
 * one of four layouts, and configUI looks up the views and runs each styling step in a fixed
 * order. Taps go through onClick, which reports to the callback held by AuthHelper, and finish
 * plays the exit animation for popup styles.
 */
package com.ixrenix.jiyansdk.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrenix.jiyansdk.AuthHelper;
import com.ixrenix.jiyansdk.GlobalAuthInfo;
import com.ixrenix.jiyansdk.InitState;
import com.ixrenix.jiyansdk.InitStateObserver;
import com.ixrenix.jiyansdk.utils.CompletionCallback;
import com.ixrenix.jiyansdk.utils.JiYanException;

import app.core.Carrier;
import app.core.HttpCallback;
import app.core.NetworkUtils;
import app.core.ResourceDownloader;
import app.ui.DebouncedClickListener;
import app.ui.PrivacySpan;
import app.ui.ViewUtils;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LoginActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * The LinearLayout built by configContentView; the chosen layout is inflated into it and it
     * becomes the activity's content.
     */
    private ViewGroup contentView;
    private View navBar;
    private View rootView;
    private ImageView backgroundImage;
    private ViewGroup backgroundView;
    private ImageView loginImage;
    private ImageButton closeButton;
    private TextView sloganText;
    private TextView phoneNumberText;
    private TextView navBarTitle;
    private Button oneClickButton;
    private Button switchAccountButton;
    private LinearLayout customView;
    private View privacyClauseView;
    private CheckBox privacyCheckBox;
    private TextView privacyText;

    /**
     * Views that configPopupDialog and the popup animations use; any of them may be null when the
     * inflated layout lacks the ID, and most uses check for that.
     */
    private View dialogBackground;
    private ImageView dialogBackImage;
    private ViewGroup ctrlContainer;

    /**
     * UI配置
     */
    private void config(){
        // Each branch sets the orientation and builds the container before the layout is inflated.
        // Full-screen branches call requestWindowFeature first because a window feature can only
        // be requested before content is set; a failure there is printed and ignored. If no branch
        // matches, nothing is inflated and configUI never runs.
        DefaultResID.ResID layoutID = null;
        if(CustomUIConfig.isLandspace && CustomUIConfig.isPopupStyle){
            // 横屏并且为弹窗样式
            if(CustomUIConfig.supportSensorLandspace){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            configContentView();
            // Landscape layouts default to the left-right variant, and only the CENTER layout type
            // swaps in the centred one; the full-screen landscape branch below makes the same
            // choice.
            layoutID = DefaultResID.ResID.R_layout_logindialog_landscape_lr;
            if(CustomUIConfig.landScapeLayoutType == CustomUIConfig.LandScapeLayoutType.CENTER){
                // 弹窗居中，判定为横屏布局
                layoutID = DefaultResID.ResID.R_layout_logindialog_landscape;
            }
        }else if(!CustomUIConfig.isLandspace && CustomUIConfig.isPopupStyle){
            // 竖屏并且为弹窗样式
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                // Only API level 26 gets an unspecified orientation here; every other level locks
                // the portrait popup to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            configContentView();
            layoutID = DefaultResID.ResID.R_layout_logindialog_portrait;
        }else if(!CustomUIConfig.isLandspace && !CustomUIConfig.isPopupStyle){
            // 竖屏并且为全屏样式
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }catch (Exception e){
                e.printStackTrace();
            }
            configContentView();
            layoutID = DefaultResID.ResID.R_layout_loginfullscreen_portrait;
        }else if(CustomUIConfig.isLandspace && !CustomUIConfig.isPopupStyle){
            // 横屏并且为全屏样式
            if(CustomUIConfig.supportSensorLandspace){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }catch (Exception e){
                e.printStackTrace();
            }
            configContentView();
            layoutID = DefaultResID.ResID.R_layout_loginfullscreen_landscape_lr;
            if(CustomUIConfig.landScapeLayoutType == CustomUIConfig.LandScapeLayoutType.CENTER){
                // 全屏居中，判定为横屏布局
                layoutID = DefaultResID.ResID.R_layout_loginfullscreen_landscape;
            }
        }else {
            return ;
        }
        // With a non-null root, View.inflate attaches the layout to contentView and returns
        // contentView itself. So rootView, which configUI hides and showConfigUI shows, is the
        // whole container and not the layout's top view.
        View view = View.inflate(this, DefaultResID.getID(layoutID), contentView);
        configUI(view);
    }

    /**
     * 如果相应的view已经在界面中加载，获取到该view移除其中的内容。
     * @param obj view
     */
    public void removeAllChildren(View obj){
        // obj must be a ViewGroup or the cast throws; null is ignored.
        if (obj == null) {
            return ;
        }
        ((ViewGroup)obj).removeAllViews();
    }

    /**
     * 配置电话号码为无障碍服务TTS播报
     * @param text 无障碍文本
     * @return 数字替换为中文后的播报文本
     */
    private String configAccessibilityPhoneText(String text){
        // Only the digits 1 to 9 and '*' are replaced, and every other character passes through
        // unchanged. For example, "1*9" becomes "一星号九".
        return text.replace("1", "一")
                .replace("2", "二").replace("3", "三")
                .replace("4", "四").replace("5", "五")
                .replace("6", "六").replace("7", "七")
                .replace("8", "八").replace("9", "九")
                .replace("*", "星号");
    }

    /**
     * 查找界面控件并应用各项UI配置
     */
    private void configUI(@NonNull View view) {
        // The UI stays hidden until showConfigUI, which lets onCreate build it while it waits on
        // preLogin or init.
        rootView = view;
        rootView.setVisibility(View.GONE);

        // A lookup returns null when the chosen layout lacks the ID. navBar, navBarTitle,
        // switchAccountButton, the background views and the dialog views are null-checked later.
        // closeButton, phoneNumberText, oneClickButton, privacyCheckBox, privacyText, sloganText,
        // loginImage, customView and privacyClauseView are used directly, so every layout must
        // contain them.
        ctrlContainer = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_ctrl_container));
        dialogBackground = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_dialog_background));
        dialogBackImage = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_dialog_back_image));
        navBar = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_nav_bar));
        navBarTitle = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_nav_bar_title));
        backgroundView = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_background_view));
        backgroundImage = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_background_image));
        loginImage = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_login_image));
        closeButton = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_close_button));
        sloganText = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_slogan_text));
        phoneNumberText = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_phone_number_text));
        oneClickButton = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_one_click_button));
        switchAccountButton = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_switch_account_button));
        customView = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_custom_view));
        privacyClauseView = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_privacy_clause));
        privacyCheckBox = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_privacy_check_button));
        privacyText = rootView.findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_privacy_text));

        closeButton.setContentDescription("关闭按钮"); // 无障碍播报内容

        // 手机号码切换为中文数字播报
        phoneNumberText.setAccessibilityDelegate(new View.AccessibilityDelegate(){

            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                // The description is rebuilt from the current text on every event. Reading stays
                // correct after showConfigUI fills in the number later.
                host.setContentDescription(configAccessibilityPhoneText(((TextView)host).getText().toString()));
                super.onPopulateAccessibilityEvent(host, event);
            }
        });

        // Each debounced listener passes the field itself to onClick, which dispatches by view ID,
        // so the buttons share one handler.
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                LoginActivity.this.onClick(closeButton);
            }
        });
        oneClickButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                LoginActivity.this.onClick(oneClickButton);
            }
        });
        if(switchAccountButton != null){
            switchAccountButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    LoginActivity.this.onClick(switchAccountButton);
                }
            });
        }
        // The checkbox gets the activity as a plain listener without debouncing, so every toggle
        // reaches onClick. The steps below run in order, and later ones can override what earlier
        // ones set. For example, configNav sets the status bar colour after
        // configStatusBarAndSystemNavBar, and the widget-modify callback runs before the standard
        // widgets are styled.
        privacyCheckBox.setOnClickListener(this);

        // 状态栏、系统导航修改
        configStatusBarAndSystemNavBar();

        // 窗口自定义参数
        configPopupDialog();

        // 导航自定义参数
        configNav();

        // 静态背景图
        configBackgroundImage();

        // 控件修改
        configModifyWidget();

        // Logo配置
        configLogoImage();

        // 手机号码配置
        configPhoneNumberText();

        // 登录（一键登录）按钮配置
        configOneClickButton();

        // 切换账号按钮
        configSwitchAccountButton();

        // slogan配置
        configSloganText();

        // 自定义组件
        configCustomView();

        // 隐私条款配置
        configPrivacy();
    }

    /**
     * 配置登录添加布局填充的容器对象
     */
    private void configContentView() {
        // Each call builds a new container and replaces the activity's content. Centre gravity is
        // what centres a popup container unless configPopupDialog sets bottom gravity.
        contentView = new LinearLayout(LoginActivity.this);
        setContentView(contentView);
        ((LinearLayout) contentView).setGravity(Gravity.CENTER);
    }

    private void configCustomView() {
        // The host callback may return null, and then customView is left empty and no offsets are
        // applied.
        View view = null;
        if (CustomUIConfig.customeWidgetCallback != null) {
            view = CustomUIConfig.customeWidgetCallback.create(this);
        }
        if (view != null) {
            // A view can have only one parent, so it is detached from any previous one before it
            // is added here.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            customView.addView(view);
            // The X offset becomes a right margin in landscape and a left margin in portrait.
            if (CustomUIConfig.customeWidgetOffsetX != null) {
                if (CustomUIConfig.isLandspace) {
                    ViewUtils.setRightMargin(this, customView, CustomUIConfig.customeWidgetOffsetX);
                } else {
                    ViewUtils.setLeftMargin(this, customView, CustomUIConfig.customeWidgetOffsetX);
                }
            }
            if (CustomUIConfig.customeWidgetOffsetY != null) {
                ViewUtils.setTopMargin(this, customView, CustomUIConfig.customeWidgetOffsetY);
            }
        }
    }

    @Nullable
    private PrivacySpan.ClickCallback configPrivacyClickedEvent(final String defaultClause) {
        // Returns null when the host set no clause callback. Otherwise the returned callback maps
        // the clicked link value back to its clause title and passes both to the host.
        if (CustomUIConfig.clauseClickedCallback != null) {
            return new PrivacySpan.ClickCallback(){
                @Override
                public void handler(String clauseValue) {
                    String clause = "";
                    // This is a reverse lookup by value; the first entry in map iteration order
                    // whose value equals clauseValue gives the title. For example, with {"《A》" ->
                    // "u1"}, clicking "u1" yields clause "《A》".
                    if (CustomUIConfig.clauseArray != null) {
                        for (Map.Entry<String, String> item: CustomUIConfig.clauseArray.entrySet()) {
                            if (item.getValue().equals(clauseValue)) {
                                clause = item.getKey();
                                break;
                            }
                        }
                    }

                    // 代码处理一个延时操作
                    Handler handler = new Handler();
                    // new Handler() binds to the current thread's looper, and privacyText is
                    // redrawn 200 ms after the click.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            privacyText.invalidate();
                        }
                    }, 200);

                    // If no entry matched, defaultClause is used. Custom clauses pass "" and the
                    // built-in clauses pass their own title.
                    if ("".equals(clause)) {
                        clause = defaultClause;
                    }
                    CustomUIConfig.clauseClickedCallback.onResult(clause, clauseValue);
                }
            };
        }
        return null;
    }

    private void showConfigUI() {
        // The number is filled in here, not in configUI, so the waiting paths show the number
        // available once preLogin or init has finished. This relies on config having set rootView
        // and phoneNumberText.
        phoneNumberText.setText(GlobalAuthInfo.getSecurityPhone());
        rootView.setVisibility(View.VISIBLE);
        configPopupDialogEnterAnimate();
    }

    private void configBackgroundImage(){
        // The host's background view callback takes priority over a background image, and an image
        // ID of 0 means none. In popup style configPopupDialog has already run the callback, so it
        // runs again here after the children are cleared once more.
        if(CustomUIConfig.backgroundViewCallback != null && backgroundView != null){
            removeAllChildren(backgroundView);
            CustomUIConfig.backgroundViewCallback.onViewReady(backgroundView);
        }else if(backgroundImage == null){
            return;
        }else if(CustomUIConfig.backgroundImgID == 0){
            return;
        }else {
            backgroundImage.setImageResource(CustomUIConfig.backgroundImgID);
        }
    }

    private void configLogoImage(){
        // Each offset is applied only when it is set, and the size only when both width and height
        // are at least 0, so a negative value in either skips resizing.
        if(CustomUIConfig.logoOffsetX != null){
            ViewUtils.setLeftMargin(this, loginImage ,CustomUIConfig.logoOffsetX);
        }
        if(CustomUIConfig.logoOffsetY != null) {
            ViewUtils.setTopMargin(this, loginImage, CustomUIConfig.logoOffsetY);
        }
        // Up to three image sources are layered: the resource ID now, then the URL download and
        // the host download interface, which deliver later. Whichever sets a bitmap last is shown.
        if(CustomUIConfig.logoHeight >= 0 && CustomUIConfig.logoWidth >= 0){
            ViewUtils.setSize(this, loginImage, CustomUIConfig.logoWidth, CustomUIConfig.logoHeight);
        }
        if(CustomUIConfig.logoImgID != 0) {
            loginImage.setImageResource(CustomUIConfig.logoImgID);
        }

        // A failed download leaves the current image, because onError does nothing. A result that
        // arrives after finish has begun is dropped.
        if (!TextUtils.isEmpty(CustomUIConfig.logoImgUrl)) {
            ResourceDownloader.download(CustomUIConfig.logoImgUrl, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    if (isFinishing()) {
                        return ;
                    }
                    try {
                        // The result string is used as a local file path. Any decode or read error
                        // is printed and the current image is kept.
                        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(result));
                        loginImage.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
        // The weak reference keeps the host's pending download from holding the activity. A null
        // bitmap, or an activity that is gone, destroyed or finishing, is ignored.
        if (CustomUIConfig.logoDownloadInterface != null) {
            final WeakReference<Activity> weakReference = new WeakReference<>(this);
            CustomUIConfig.logoDownloadInterface.run(new LogoDownloadCallback() {
                @Override
                public void result(Bitmap bitmap) {
                    if (bitmap == null) {
                        return;
                    }
                    Activity activity = weakReference.get();
                    if (activity == null || activity.isDestroyed()) {
                        return;
                    }
                    if (activity.isFinishing()) {
                        return;
                    }
                    loginImage.setImageBitmap(bitmap);
                }
            });
        }
        // Hiding removes the logo from its parent after the other settings, so views placed
        // relative to it lose that anchor.
        if(CustomUIConfig.logoHidden) {
            ViewParent parent = loginImage.getParent();
            if(parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(loginImage);
            }
        }
    }

    private void configModifyWidget() {
        // The host gets the activity and ctrlContainer to add or change views. Because it runs
        // before the logo, number, button, slogan and privacy steps, those steps can override
        // changes it makes to the standard widgets.
        if(CustomUIConfig.modifyWidgetCallback != null){
            CustomUIConfig.modifyWidgetCallback.inflate(this, ctrlContainer);
        }
    }

    private void configNav(){
        // Layouts without a nav bar skip the whole method, so configPopupDialog repeats the
        // close-button alignment and hiding for them.
        if(navBar == null) {
            return ;
        }
        // 返回按钮靠左
        if(CustomUIConfig.navReturnImgAlignParentLeft) {
            ViewUtils.alignToLeft(closeButton);
        }
        if(navBarTitle != null) {
            if(CustomUIConfig.navText != null) {
                navBarTitle.setText(CustomUIConfig.navText);
            }
            // A value of 0 keeps the layout's own colour or size. The bold flag below is always
            // applied, true or false.
            if(CustomUIConfig.navTextColor != 0) {
                navBarTitle.setTextColor(CustomUIConfig.navTextColor);
            }
            if(CustomUIConfig.navTextSize != 0) {
                navBarTitle.setTextSize(CustomUIConfig.navTextSize);
            }
            navBarTitle.getPaint().setFakeBoldText(CustomUIConfig.navTextBold);
        }
        // On API 21 and above, a nav colour also recolours the status bar. This overrides the
        // statusBarColor set earlier in configStatusBarAndSystemNavBar.
        if(CustomUIConfig.navColor != 0) {
            navBar.setBackgroundColor(CustomUIConfig.navColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(CustomUIConfig.navColor);
            }
        }
        if(CustomUIConfig.navReturnImgID != 0) {
            closeButton.setImageResource(CustomUIConfig.navReturnImgID);
        }
        if(CustomUIConfig.navReturnImgHidden) {
            closeButton.setVisibility(View.GONE);
        }else if (CustomUIConfig.statusBarTranslucent
                && !CustomUIConfig.isLandspace
                && !CustomUIConfig.isPopupStyle){
            // 竖屏全屏且状态栏透明时，返回按钮下移一个状态栏高度
            try{
                // getIdentifier returns 0 when the dimen is missing, and getDimensionPixelSize
                // then throws. The catch leaves the button where it was. The pixel height goes
                // through px2dip before setTopMargin.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                int statusHeight = getResources().getDimensionPixelSize(resourceId);
                ViewUtils.setTopMargin(this,closeButton,ViewUtils.px2dip(this,statusHeight));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(CustomUIConfig.navHidden) {
            // The nav bar is hidden by zeroing its height rather than removing it, so it stays in
            // the layout.
            ViewUtils.setHeight(this, navBar, 0);
        }
    }

    private void configOneClickButton(){
        // Each setting applies only when it is set: text when non-empty, size in SP and dimensions
        // when positive, offsets when non-null, and colour and image when nonzero.
        if(!TextUtils.isEmpty(CustomUIConfig.loginBtnText)) {
            oneClickButton.setText(CustomUIConfig.loginBtnText);
        }
        if(CustomUIConfig.loginBtnTextSize > 0) {
            oneClickButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, CustomUIConfig.loginBtnTextSize);
        }
        if(CustomUIConfig.loginBtnTextColor != 0) {
            oneClickButton.setTextColor(CustomUIConfig.loginBtnTextColor);
        }
        if(CustomUIConfig.loginBtnTextBold){
            oneClickButton.getPaint().setFakeBoldText(true);
        }
        if(CustomUIConfig.loginBtnOffsetX != null){
            ViewUtils.setLeftMargin(this, oneClickButton ,CustomUIConfig.loginBtnOffsetX);
        }
        if(CustomUIConfig.loginBtnOffsetY != null) {
            ViewUtils.setTopMargin(this, oneClickButton, CustomUIConfig.loginBtnOffsetY);
        }
        if(CustomUIConfig.loginBtnWidth > 0) {
            ViewUtils.setWidth(this, oneClickButton, CustomUIConfig.loginBtnWidth);
        }
        if(CustomUIConfig.loginBtnHeight > 0) {
            ViewUtils.setHeight(this, oneClickButton, CustomUIConfig.loginBtnHeight);
        }
        if(CustomUIConfig.loginBtnImgID != 0) {
            oneClickButton.setBackgroundResource(CustomUIConfig.loginBtnImgID);
        }
    }

    private void configPhoneNumberText(){
        // numberSize goes through setTextSize(float), which uses SP. Any nonzero value is applied.
        if(CustomUIConfig.numberColor != 0) {
            phoneNumberText.setTextColor(CustomUIConfig.numberColor);
        }
        if(CustomUIConfig.numberSize != 0) {
            phoneNumberText.setTextSize(CustomUIConfig.numberSize);
        }
        if(CustomUIConfig.numberBold){
            phoneNumberText.getPaint().setFakeBoldText(true);
        }
        if(CustomUIConfig.numberOffsetX != null){
            ViewUtils.setLeftMargin(this, phoneNumberText,CustomUIConfig.numberOffsetX);
        }
        if(CustomUIConfig.numberOffsetY != null) {
            ViewUtils.setTopMargin(this, phoneNumberText, CustomUIConfig.numberOffsetY);
        }
    }

    private void configSwitchAccountButton(){
        // Layouts may omit this button, so every switch-account setting is skipped then.
        if(switchAccountButton == null){
            return ;
        }
        if(CustomUIConfig.switchAccTextColor != 0) {
            switchAccountButton.setTextColor(CustomUIConfig.switchAccTextColor);
        }
        if(CustomUIConfig.switchAccText != null) {
            switchAccountButton.setText(CustomUIConfig.switchAccText);
        }
        if(CustomUIConfig.switchAccTextSize > 0) {
            switchAccountButton.setTextSize(CustomUIConfig.switchAccTextSize);
        }
        if(CustomUIConfig.switchAccTextBold){
            switchAccountButton.getPaint().setFakeBoldText(true);
        }
        if(CustomUIConfig.switchAccOffsetX != null){
            ViewUtils.setLeftMargin(this, switchAccountButton ,CustomUIConfig.switchAccOffsetX);
        }
        if(CustomUIConfig.switchAccOffsetY != null) {
            ViewUtils.setTopMargin(this, switchAccountButton, CustomUIConfig.switchAccOffsetY);
        }
        if(CustomUIConfig.switchAccOffsetBY != null)
        {
            // The bottom offset works only inside a RelativeLayout. The button is pinned to the
            // parent's bottom, and its top margin is reset to 0 so a Y offset set just above does
            // not also push it down.
            if (switchAccountButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) switchAccountButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ViewUtils.setTopMargin(this, switchAccountButton, 0);
                ViewUtils.setBottomMargin(this, switchAccountButton, CustomUIConfig.switchAccOffsetBY);
            }
        }
        // A hidden button is removed from its parent. Otherwise it is made visible whatever the
        // layout declares.
        if(CustomUIConfig.switchAccHidden) {
            ViewParent parent = switchAccountButton.getParent();
            if(parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(switchAccountButton);
            }
        }else {
            switchAccountButton.setVisibility(View.VISIBLE);
        }
    }

    private void configSloganText(){
        // With no custom slogan, the text names the provider for the carrier from NetworkUtils,
        // and an unknown carrier gives empty text. A custom slogan replaces this entirely.
        if(TextUtils.isEmpty(CustomUIConfig.sloganText)) {
            switch (NetworkUtils.getCarrier()) {
                case CMCC :
                    sloganText.setText(String.format("%s提供认证服务","中国移动"));
                    break;
                case CUCC :
                    sloganText.setText(String.format("%s提供认证服务","中国联通"));
                    break;
                case CTCC :
                    sloganText.setText(String.format("%s提供认证服务","中国电信"));
                    break;
                default:
                    sloganText.setText("");
                    break;
            }
        }else {
            sloganText.setText(CustomUIConfig.sloganText);
        }

        if(CustomUIConfig.sloganOffsetX != null){
            ViewUtils.setLeftMargin(this, sloganText,CustomUIConfig.sloganOffsetX);
        }
        if(CustomUIConfig.sloganOffsetY != null) {
            ViewUtils.setTopMargin(this, sloganText, CustomUIConfig.sloganOffsetY);
        }
        if(CustomUIConfig.sloganTextColor != 0) {
            sloganText.setTextColor(CustomUIConfig.sloganTextColor);
        }
        if(CustomUIConfig.sloganFontBold){
            sloganText.getPaint().setFakeBoldText(true);
        }
        if(CustomUIConfig.sloganTextSize > 0) {
            sloganText.setTextSize(CustomUIConfig.sloganTextSize);
        }
        // The slogan is removed after styling, so its styling only matters when it is shown.
        if(CustomUIConfig.sloganHidden){
            ViewParent parent = sloganText.getParent();
            if(parent instanceof ViewGroup){
                ((ViewGroup)parent).removeView(sloganText);
            }
        }
    }

    private void configPopupDialog(){
        // Full-screen styles skip all of this. A size is applied only when positive and an offset
        // only when non-null.
        if (!CustomUIConfig.isPopupStyle) {
            return ;
        }
        if(CustomUIConfig.popupViewWidth > 0) {
            ViewUtils.setWidth(this, ctrlContainer, CustomUIConfig.popupViewWidth);
        }
        if(CustomUIConfig.popupViewHeight > 0) {
            ViewUtils.setHeight(this, ctrlContainer, CustomUIConfig.popupViewHeight);
        }

        if(CustomUIConfig.backgroundViewCallback != null && backgroundView != null){
            removeAllChildren(backgroundView);
            CustomUIConfig.backgroundViewCallback.onViewReady(backgroundView);
        }
        // A custom dialog image wins: it is shown and the plain background view is hidden.
        // Otherwise the image view is hidden and, unless popupViewCornerRadius is set, the
        // background is painted white. That path uses dialogBackground without a null check, so
        // popup layouts must contain it.
        if(CustomUIConfig.dialogBackImageID != 0 && dialogBackImage != null){
            dialogBackImage.setImageResource(CustomUIConfig.dialogBackImageID);
            if (dialogBackground != null) {
                dialogBackground.setVisibility(View.GONE);
            }
        }else {
            if (!CustomUIConfig.popupViewCornerRadius) {
                dialogBackground.setBackground(new ColorDrawable(Color.WHITE));
            }
            if (dialogBackImage != null) {
                dialogBackImage.setVisibility(View.GONE);
            }
        }

        // The cast requires ctrlContainer's parent to be a LinearLayout, as with the container
        // from configContentView. Gravity is changed in place on the existing params.
        if (CustomUIConfig.popupViewBottomInScreen) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ctrlContainer.getLayoutParams();
            layoutParams.gravity = Gravity.BOTTOM;
        }
        if (CustomUIConfig.popupViewOffsetX != null) {
            ViewUtils.setLeftMargin(this, ctrlContainer, CustomUIConfig.popupViewOffsetX);
        }
        if (CustomUIConfig.popupViewOffsetY != null) {
            ViewUtils.setTopMargin(this, ctrlContainer, CustomUIConfig.popupViewOffsetY);
        }

        // This repeats configNav's close-button handling, because configNav returns early in
        // layouts without a nav bar.
        if(CustomUIConfig.navReturnImgAlignParentLeft) {
            ViewUtils.alignToLeft(closeButton);
        }
        if(CustomUIConfig.navReturnImgHidden) {
            closeButton.setVisibility(View.GONE);
        }
    }

    private void configPopupDialogEnterAnimate(){
        if (!CustomUIConfig.isPopupStyle) {
            return ;
        }
        // Style 1 fades the container in over 400 ms. Style 2 slides it up from below the screen,
        // and any other style shows it without animation.
        if(CustomUIConfig.popupStyle == 1 && ctrlContainer != null){
            Animation animation = new AlphaAnimation(0F, 1F);
            animation.setDuration(400);
            ctrlContainer.startAnimation(animation);
        }else if(CustomUIConfig.popupStyle == 2 && ctrlContainer != null){
            // h is the declared layout height: popupViewHeight when that was positive, otherwise a
            // negative MATCH_PARENT or WRAP_CONTENT value. For example, with screen 2000, status
            // bar 60 and h 800, center = (2000 - 60 - 800) / 2 = 570, plus h gives a start offset
            // of 1370 px.
            int height = ViewUtils.getScreenHeight(this);
            int h = ctrlContainer.getLayoutParams().height;
            //寻找页面中心点
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // A missing status-bar dimen leaves the height at 0 rather than throwing.
            int statusHeight = 0;
            if (resourceId > 0) {
                statusHeight = getResources().getDimensionPixelSize(resourceId);
            }
            int center = (height - statusHeight - h)/2;
            center += h;
            Animation animation = new TranslateAnimation(0, 0, center, 0);
            animation.setDuration(400);
            ctrlContainer.startAnimation(animation);
        }
    }

    private void configPrivacy(){
        // The privacy block is styled first, then the checkbox is registered, then the text is
        // rebuilt from the clause settings.
        if(CustomUIConfig.clauseBaseColor != 0) {
            privacyText.setTextColor(CustomUIConfig.clauseBaseColor);
        }
        // The box is unchecked only when the default is unchecked and the box is shown. A hidden
        // box keeps the layout's state, and the login button still requires that state to be
        // checked.
        if(!CustomUIConfig.clauseCheckState && !CustomUIConfig.clauseCheckHidden){
            privacyCheckBox.setChecked(false);
        }
        if(CustomUIConfig.clauseTextBold){
            privacyText.getPaint().setFakeBoldText(CustomUIConfig.clauseTextBold);
        }
        if(CustomUIConfig.clauseLeftAlign){
            privacyText.setGravity(CustomUIConfig.GravityType.LEFT.rawvalue);
        }
        if(CustomUIConfig.clauseCheckBoxGravity != CustomUIConfig.GravityType.DEFAULT) {
            ViewUtils.setGravity(privacyCheckBox, CustomUIConfig.clauseCheckBoxGravity.rawvalue);
        }
        if(CustomUIConfig.clauseCheckHidden){
            ViewParent parent = privacyCheckBox.getParent();
            if(parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(privacyCheckBox);
            }
        }


        // PrivacyCheck holds this box until onDestroy clears it.
        PrivacyCheck.setCheckBox(privacyCheckBox);

        // 设置选择框图片值，注意该配置必须在复选框获取授权状态之后生效，因为这个状态是通过选择框的值确认的
        if(CustomUIConfig.clauseUncheckedImgID != 0 && CustomUIConfig.clauseCheckedImgID != 0) {
            if(privacyCheckBox.isChecked()){
                privacyCheckBox.setButtonDrawable(CustomUIConfig.clauseCheckedImgID);
            }else {
                privacyCheckBox.setButtonDrawable(CustomUIConfig.clauseUncheckedImgID);
            }
        }

        if(CustomUIConfig.clauseCheckRSpace != 0) {
            ViewUtils.setRightMargin(this, privacyCheckBox, CustomUIConfig.clauseCheckRSpace);
        }
        // clauseOffsetY removes the bottom alignment and sets a top margin, so with both offsets
        // set the block is placed from the top and the bottom margin no longer anchors it.
        if(CustomUIConfig.clauseOffsetBY != null) {
            ViewUtils.setBottomMargin(this, privacyClauseView, CustomUIConfig.clauseOffsetBY);
        }
        if(CustomUIConfig.clauseOffsetY != null) {
            ViewUtils.removeLayoutRule(privacyClauseView, RelativeLayout.ALIGN_PARENT_BOTTOM);
            ViewUtils.setTopMargin(this, privacyClauseView, CustomUIConfig.clauseOffsetY);
        }
        if(CustomUIConfig.clauseOffsetLX != null) {
            ViewUtils.setViewOffset(this, privacyClauseView, CustomUIConfig.clauseOffsetLX, 1);
        }

        // This fixed ARGB link colour is used unless clauseColor is nonzero.
        int color = 0xFF0BBE06;
        if (CustomUIConfig.clauseColor != 0) {
            Log.e("LoginActivity", "the color of clauseColor is:" + CustomUIConfig.clauseColor);
            color = CustomUIConfig.clauseColor;
        }
        boolean underLine = CustomUIConfig.clauseUnderLine;
        // LinkMovementMethod is what lets the clickable spans receive taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setLongClickable(false);
        // A tap on the text toggles the box first and then runs the same onClick path as a tap on
        // the checkbox, which reads the new state.
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyCheckBox.setChecked(!privacyCheckBox.isChecked());
                LoginActivity.this.onClick(privacyCheckBox);
            }
        });
        // Cleared first because every later step appends to the text.
        privacyText.setText("");

        if(CustomUIConfig.clauseTextSize > 0){
            privacyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, CustomUIConfig.clauseTextSize);
        }

        if(CustomUIConfig.clauseArray != null && CustomUIConfig.clauseArray.size() > 0 ){
            // Placeholder mode is used when clauseString is empty or contains "{*}"; an empty one
            // stands for one "{*}" per clause. Otherwise clauseString is shown as plain text
            // without clause links.
            if (TextUtils.isEmpty(CustomUIConfig.clauseString) || CustomUIConfig.clauseString.contains("{*}")) {
                // An empty clauseString becomes one "{*}" per clause. For example, three clauses
                // give "{*}{*}{*}", so the links appear back to back with nothing between them.
                StringBuilder builder = new StringBuilder(TextUtils.isEmpty(CustomUIConfig.clauseString)
                        ? TextUtils.join("", Collections.nCopies(CustomUIConfig.clauseArray.size(), "{*}"))
                        : CustomUIConfig.clauseString);
                int i = 0;
                List<SpannableString> spanlist = new ArrayList<>();

                // Each key is the shown title and each value is the link handed to PrivacySpan.
                // defaultClause is "" because the click handler finds the title by reverse lookup.
                for (Map.Entry<String, String> item: CustomUIConfig.clauseArray.entrySet()) {
                    SpannableString clause = new SpannableString(item.getKey());
                    PrivacySpan pSpan = new PrivacySpan(item.getValue(), color,
                            underLine, configPrivacyClickedEvent(""));
                    clause.setSpan(pSpan,0,clause.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spanlist.add(clause);
                }

                // 依次将 {*} 占位符替换为条款链接
                while (true) {

                    // Example: clauseString "A{*}B{*}C" with two clauses appends "A", clause 1,
                    // "B", clause 2, then the remaining "C". Clauses fill placeholders in the
                    // map's iteration order. Once every clause is used, any further "{*}" in the
                    // tail is appended as literal text; once every placeholder is used, the tail
                    // is appended and the clauses left over are not shown.
                    int index = builder.indexOf("{*}");
                    if (index > -1) {
                        privacyText.append(builder.subSequence(0, index));
                        privacyText.append(spanlist.get(i));
                        // 3 is the length of "{*}", so the consumed text and the placeholder are
                        // both dropped from the front of the builder.
                        builder.delete(0, index + 3);
                        i++;
                        if (i == spanlist.size()) {
                            privacyText.append(builder);
                            break ;
                        }
                    }else {
                        privacyText.append(builder);
                        break ;
                    }
                }

            }else {
                // clauseString has no placeholder, so it is shown as plain text and no clause
                // links appear.
                privacyText.append(CustomUIConfig.clauseString);
            }
        }else {
            // With no custom clauses, the text is the fixed prefix, one built-in clause link for
            // the carrier, a line break and an authorisation line that names branchName.
            privacyText.append("登录即同意");
            SpannableString clause;
            PrivacySpan pSpan;
            // The carrier comes from the init operator type in GlobalAuthInfo, not from
            // NetworkUtils as the slogan does. An unknown carrier gets no clause link, but the
            // prefix and the authorisation line are still shown.
            switch (Carrier.fromName(GlobalAuthInfo.getInitOpType())) {
                case CMCC:
                    clause = new SpannableString("《中国移动认证服务条款》");
                    pSpan = new PrivacySpan("https://wap.cmpassport.com/resources/html/contract.html", color,
                            underLine, configPrivacyClickedEvent("《中国移动认证服务条款》"));
                    clause.setSpan(pSpan,0,clause.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    privacyText.append(clause);
                    break;
                case CUCC:
                    clause = new SpannableString("《联通统一认证服务条款》");
                    pSpan = new PrivacySpan("https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true", color,
                            underLine, configPrivacyClickedEvent("《联通统一认证服务条款》"));
                    clause.setSpan(pSpan,0,clause.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    privacyText.append(clause);
                    break;
                case CTCC:
                    clause = new SpannableString("《中国电信认证服务条款》");
                    pSpan = new PrivacySpan("https://e.189.cn/sdk/agreement/detail.do?hidetop=true", color,
                            underLine, configPrivacyClickedEvent("《中国电信认证服务条款》"));
                    clause.setSpan(pSpan,0,clause.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    privacyText.append(clause);
                    break;
                default:
                    break;
            }

            // The authorisation line is appended for every carrier, including unknown ones.
            privacyText.append("\n");
            privacyText.append("并授权" + CustomUIConfig.branchName + "获取本机号码");
        }

    }

    @Override
    public void onClick(View v) {
        // Views are matched by resource ID, so the debounced listeners and the privacy text tap
        // all land here. The checkbox has already been toggled by the time this runs.
        if(v.getId() == DefaultResID.getID(DefaultResID.ResID.R_id_privacy_check_button)){
            boolean checked = privacyCheckBox.isChecked();
            // The drawables are swapped only when both image IDs are nonzero, matching the initial
            // choice in configPrivacy.
            if(!(CustomUIConfig.clauseUncheckedImgID == 0 || CustomUIConfig.clauseCheckedImgID == 0)) {
                if (checked) {
                    privacyCheckBox.setButtonDrawable(CustomUIConfig.clauseCheckedImgID);
                } else {
                    privacyCheckBox.setButtonDrawable(CustomUIConfig.clauseUncheckedImgID);
                }
            }
            if(CustomUIConfig.clauseCheckCallback != null){
                CustomUIConfig.clauseCheckCallback.handler(checked);
            }
        }else if(v.getId() == DefaultResID.getID(DefaultResID.ResID.R_id_switch_account_button)){
            // Switch account and close both notify the host, if any, and then finish, which plays
            // the exit animation for the current style.
            if(AuthHelper.getLoginActivityCall() != null){
                AuthHelper.getLoginActivityCall().clickedSwitchAccountButton();
            }
            finish();
        }else if(v.getId() == DefaultResID.getID(DefaultResID.ResID.R_id_close_button)){
            if(AuthHelper.getLoginActivityCall() != null){
                AuthHelper.getLoginActivityCall().clickedCloseButton();
            }
            finish();
        }else if(v.getId() == DefaultResID.getID(DefaultResID.ResID.R_id_one_click_button)){
            // Login needs the box checked. The button is disabled until the result arrives so that
            // a second tap cannot start another request.
            if(privacyCheckBox.isChecked()){
                if (oneClickButton.isEnabled()) {
                    oneClickButton.setEnabled(false);
                }
                /* 一键登录 */
                final LoadingDialog ld = LoadingDialog.show(this);

                AuthHelper.oneClickLogin(new CompletionCallback() {
                    @Override
                    public <T> void handler(T t, JiYanException exception) throws JSONException {
                        // On either outcome the loading dialog is closed and the button is enabled
                        // again. The activity finishes only when manualCloseVC is true; otherwise
                        // it stays open.
                        ld.destory();
                        if(exception != null){
                            // token获取异常，通知调用方
                            if(AuthHelper.getLoginActivityCall() != null) {
                                AuthHelper.getLoginActivityCall().aExceptionOccurred(exception);
                            }
                            // 恢复一键登录按钮
                            if (!oneClickButton.isEnabled()) {
                                oneClickButton.setEnabled(true);
                            }
                            // An empty tipInfo means the exception's own message is shown instead.
                            if(CustomUIConfig.showTipInfo) {
                                Toast.makeText(LoginActivity.this,
                                        "".equals(CustomUIConfig.tipInfo) ?
                                                exception.getMsg():CustomUIConfig.tipInfo,Toast.LENGTH_SHORT).show();
                            }
                            // In the success branch below, t is cast to String before it reaches
                            // the host.
                            if(CustomUIConfig.manualCloseVC) {
                                finish();
                            }
                        }else {
                            if(AuthHelper.getLoginActivityCall() != null) {
                                AuthHelper.getLoginActivityCall().oneClickLoginCompletion((String)t);
                            }
                            if (!oneClickButton.isEnabled()) {
                                oneClickButton.setEnabled(true);
                            }
                            if(CustomUIConfig.manualCloseVC) {
                                finish();
                            }
                        }
                    }
                });
            }else {
                // Without a host tip callback, the fixed agreeServiceItems text is shown as a
                // toast.
                if(CustomUIConfig.clauseCheckTipCallback != null){
                    CustomUIConfig.clauseCheckTipCallback.handler(privacyCheckBox);
                }else {
                    Toast.makeText(this, CustomUIConfig.agreeServiceItems, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each waiting branch shows a LoadingDialog and closes it in its callback. A failure
        // reports to the host and finishes, and a success calls showConfigUI. Those branches fall
        // through to config below, so the UI is built hidden while the result is pending.
        if (InitStateObserver.getState() == InitState.SUCCESSED) {
            // The pre-login result is reused only if more than 10 s remain before expiry. For
            // example, with expiry T, at T - 15000 ms the UI shows at once, and at T - 5000 ms
            // preLogin runs again.
            if((new Date().getTime()) < GlobalAuthInfo.getExpiresTime() - 10 * 1000){
                config();
                showConfigUI();
                return ;
            }else {
                // config runs below, after preLogin has been started.
                final LoadingDialog ld = LoadingDialog.show(this);
                AuthHelper.preLogin(new CompletionCallback() {
                    @Override
                    public <T> void handler(T t, JiYanException exception) {
                        ld.destory();
                        if(exception != null){
                            // token获取异常，移除该界面！
                            if(AuthHelper.getLoginActivityCall() != null) {
                                AuthHelper.getLoginActivityCall().aExceptionOccurred(exception);
                            }
                            finish();
                        }else {
                            showConfigUI();
                        }
                    }
                });
            }
        }else if (InitStateObserver.getState() == InitState.FAILED) {
            final LoadingDialog ld = LoadingDialog.show(this);
            AuthHelper.initJiYanSDK(new CompletionCallback() {
                @Override
                public <T> void handler(T t, JiYanException exception) {
                    ld.destory();
                    if(exception != null){
                        // token获取异常，移除该界面！
                        if(AuthHelper.getLoginActivityCall() != null) {
                            AuthHelper.getLoginActivityCall().aExceptionOccurred(exception);
                        }
                        finish();
                    }else {
                        showConfigUI();
                    }
                }
            });
        }else if (InitStateObserver.getState() == InitState.INITING) {
            final LoadingDialog ld = LoadingDialog.show(this);
            // The listener removes itself before anything else so it acts only once. onDestroy
            // clears it too, in case the activity goes away first.
            InitStateObserver.setListener(new InitStateObserver.Listener() {
                @Override
                public void initStateChanged(InitState state) {
                    InitStateObserver.setListener(null);
                    ld.destory();
                    if (state == InitState.FAILED) {
                        // token获取异常，移除该界面！
                        if(AuthHelper.getLoginActivityCall() != null) {
                            AuthHelper.getLoginActivityCall().aExceptionOccurred(state.exp);
                        }
                        finish();
                    }else {
                        showConfigUI();
                    }
                }
            });
        }else {
            // Any other state returns without calling config, so no layout is set.
            return ;
        }

        config();
    }

    @Override
    protected void onDestroy() {
        // All the static references that point at this activity or its views are dropped here:
        // loading dialogs, AuthHelper's activity and host callback, the init listener and the
        // PrivacyCheck box.
        LoadingDialog.clear();
        super.onDestroy();
        AuthHelper.setLoginActivity(null);
        AuthHelper.setLoginActivityCall(null);
        InitStateObserver.setListener(null);
        PrivacyCheck.setCheckBox(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start rather than once in onCreate, so AuthHelper points at this
        // activity each time it becomes visible.
        AuthHelper.setLoginActivity(LoginActivity.this);
    }

    @Override
    public void onBackPressed() {
        // The host is told of a close even when disableSystemBackKey keeps the screen open.
        if(AuthHelper.getLoginActivityCall() != null){
            AuthHelper.getLoginActivityCall().clickedCloseButton();
        }
        // 禁用系统后退键时不关闭界面
        if(!CustomUIConfig.disableSystemBackKey){
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Full-screen and popup style 0 finish at once with an exit transition.
        if(!CustomUIConfig.isPopupStyle || CustomUIConfig.popupStyle == 0){
            super.finish();
            int animId = CustomUIConfig.closeAnim;
            // closeAnim -1 selects the default fade-out animation resource.
            if(animId == -1){
                animId = DefaultResID.getID(DefaultResID.ResID.R_anim_alpha_out);
            }
            overridePendingTransition(0,animId);
            return;
        }
        int popupStyle = CustomUIConfig.popupStyle;
        // Style 1 fades rootView out over 400 ms and finishes only when the fade ends. The
        // transition is set now, before the real finish runs.
        if(popupStyle == 1 && rootView != null){
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(400);
            rootView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // super.finish bypasses this override, so the animation is not started again.
                    LoginActivity.super.finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            overridePendingTransition(0, DefaultResID.getID(DefaultResID.ResID.R_anim_alpha_out));
            return;
        }else if(popupStyle == 2) {
            // Style 2 slides the container down by center + h, the same distance the enter
            // animation slides it up from. With the numbers from configPopupDialogEnterAnimate
            // that is 570 + 800 = 1370 px.
            if (ctrlContainer != null) {
                int height = ViewUtils.getScreenHeight(this);
                int h = ctrlContainer.getLayoutParams().height;
                //寻找页面开始点
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                int statusHeight = 0;
                if (resourceId > 0) {
                    statusHeight = getResources().getDimensionPixelSize(resourceId);
                }
                int center = (height - statusHeight - h) / 2;
                // The container is hidden at the end of the slide and then the activity really
                // finishes.
                Animation animation = new TranslateAnimation(0, 0, 0, center + h);
                animation.setDuration(400);
                ctrlContainer.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The container is set to GONE before the real finish once the slide ends.
                        ctrlContainer.setVisibility(View.GONE);
                        LoginActivity.super.finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            overridePendingTransition(0, DefaultResID.getID(DefaultResID.ResID.R_anim_alpha_out));
            if (ctrlContainer != null) {
                return;
            }
        }
        // Other popup styles, and a style 2 popup with no container, close at once.
        super.finish();
    }

    private void configStatusBarAndSystemNavBar() {
        // Popup styles keep the system bars untouched.
        if (CustomUIConfig.isPopupStyle) {
            return ;
        }
        final View decorView = getWindow().getDecorView();
        // setSystemUiVisibility replaces the whole flag set, so the case with both bars hidden
        // combines every flag in one call.
        if(CustomUIConfig.statusBarHidden && CustomUIConfig.systemNavBarHidden){
            int uiOptions =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // The listener applies the same flags again whenever the system changes bar
            // visibility, so hidden bars are hidden again after they reappear.
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    decorView.setSystemUiVisibility(uiOptions);
                }
            });
        }else {
            if(CustomUIConfig.statusBarHidden) {
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        decorView.setSystemUiVisibility(uiOptions);
                    }
                });
            }else {
                if (CustomUIConfig.statusBarStyle != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (CustomUIConfig.statusBarStyle == 1) {
                            // On API 23 and above, style 1 asks for a light status bar. Other
                            // values leave the default.
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The colour is applied even when it is 0, which is fully transparent.
                    // configNav later overrides it when navColor is nonzero.
                    getWindow().setStatusBarColor(CustomUIConfig.statusBarColor);
                }
                if(CustomUIConfig.statusBarTranslucent) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                }
            }
            // Hiding the navigation bar keeps its own listener, which applies the navigation flags
            // again on each visibility change.
            if(CustomUIConfig.systemNavBarHidden) {
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        decorView.setSystemUiVisibility(uiOptions);
                    }
                });
            }else {
                // The translucent navigation flag is added only when the bar is not hidden, and
                // only on API 19 and above.
                if(CustomUIConfig.systemNavBarTranslucent) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    }
                }
            }
        }
    }
}
