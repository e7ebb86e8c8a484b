/*
 * Global, mutable settings for the login screen, held as public static fields that other code
 * reads and writes directly. They cover the navigation bar, slogan, logo, login and switch
 * buttons, privacy text, dialog geometry, toast, loading indicator and animations. There are also
 * slots for callbacks and view factories. resetAll sets most fields back to the values their
 * declarations give. Boxed Integer fields start at null, while primitive fields start at 0, false,
 * -1 or a fixed value.
 */
package app.ui;

import android.graphics.Color;

import java.util.LinkedHashMap;

/**
 * @description: 登录UI的静态配置项，resetAll() 恢复大部分默认值
 */
public class UiConfig {

    /**
     * Starts as RIGHT; Position has only RIGHT and CENTER.
     */
    public static Position position = Position.RIGHT;

    /**
     * Decides, in ResourceResolver.resolveResourceId, whether ids come from the compiled
     * map or from a lookup by name.
     */
    public static boolean defaultResFromRid = true;

    public static boolean navBarVisible = false;

    public static boolean fullScreen = false;

    public static boolean immersiveMode = false;

    public static int paddingTop = 0;

    public static int paddingBottom = 0;

    public static boolean closeButtonVisible = true;

    public static boolean privacyCheckboxVisible = false;


    /**
     * Boxed colours start at null, so an unset colour can be told apart from any ARGB value,
     * including 0, which is transparent black.
     */
    public static Integer navBarColor = null;

    public static Integer navBarTextColor = null;

    public static int navBarTextSize = 0;

    public static Integer sloganColor = null;

    public static boolean sloganVisible = true;

    /**
     * Color.parseColor reads the six-digit hex string as an opaque ARGB int; resetAll computes the
     * same value again.
     */
    public static int accentColor = Color.parseColor("#329AF3");

    public static boolean statusBarTransparent = false;

    public static boolean statusBarDark = false;

    public static boolean statusBarVisible = true;

    public static int navBarPadding = 0;

    public static boolean autoFinish = true;

    public static int loginButtonOffset = 0;

    public static String loginButtonText = null;

    public static int loginButtonHeight = 0;

    public static boolean switchButtonVisible = false;

    public static int switchButtonOffset = 0;

    public static boolean switchButtonUnderline = false;

    public static boolean privacyCheckedByDefault = false;

    public static boolean privacyAutoCheck = false;

    /**
     * Receives a ViewGroup through ViewReadyListener.onViewReady; it is null at start and after
     * resetAll.
     */
    public static ViewReadyListener customViewListener = null;


    public static int sloganOffset = 0;

    public static int logoOffset = 0;

    public static Integer logoWidth = null;

    public static Integer logoHeight = null;


    public static String privacyText = null;

    public static int privacyTextSize = 0;

    public static boolean privacyTextVisible = false;

    /**
     * Primitive colour: 0 is also the ARGB value for transparent black, so this field has no value
     * set apart to mean unset.
     */
    public static int privacyTextColor = 0;

    public static boolean privacyTextUnderline = false;

    public static int privacyLinkColor = 0;

    public static int privacyLinkSize = 0;

    public static boolean privacyLinkUnderline = false;


    public static Integer loginButtonColor = null;

    public static Integer loginButtonTextColor = null;

    public static int loginButtonTextSize = 0;

    /**
     * This pair starts at -1 rather than 0, and resetAll restores -1, unlike most int settings
     * here.
     */
    public static int loginButtonBgRes = -1;

    public static int loginButtonBgResPressed = -1;

    /**
     * Boxed, so null is a possible value distinct from any resource id; it is null at start and
     * after resetAll.
     */
    public static Integer loginButtonBgResId = null;

    public static Integer checkboxBgId = null;

    public static boolean checkboxChecked = false;


    public static String dialogTitle = null;

    public static UiMarker uiMarker = null;


    public static Integer navBarIconRes = null;

    public static Integer navBarBackRes = null;

    public static String navBarTitle = null;

    public static int navBarTitleSize = 0;


    public static boolean dialogCloseVisible = false;

    public static int dialogWidth = 0;

    public static int dialogHeight = 0;

    public static int dialogOffsetX = 0;

    public static int dialogOffsetY = 0;

    public static Integer dialogBgColor = null;

    public static Integer dialogBgRes = null;

    public static int dialogDimAmount = 0;

    public static Integer dialogCornerRadius = null;

    public static boolean dialogFullWidth = false;

    public static boolean dialogBottomStyle = false;


    public static int toastDuration = 0;

    public static String toastText = null;

    public static Integer toastColor = null;


    public static Integer loadingColor = null;

    public static Integer loadingRes = null;

    public static boolean loadingVisible = false;

    public static int loadingSize = 0;

    public static int loadingOffset = 0;

    public static String loadingText = null;

    public static int loadingTextSize = 0;

    public static boolean loadingCancelable = false;


    public static boolean landscapeMode = false;


    /**
     * LinkedHashMap keeps its entries in insertion order; no map is created here, so the field
     * stays null until one is assigned.
     */
    public static LinkedHashMap<String, String> customProperties = null;


    public static boolean animationEnabled = true;

    public static boolean exitAnimEnabled = false;

    public static int enterAnimId = 0;

    public static int exitAnimId = 0;

    public static int animDuration = 0;

    /**
     * Refers to the nested Gravity enum, which the simple name Gravity means inside this class.
     */
    public static Gravity gravity = Gravity.DEFAULT;

    /**
     * ConfigMarker receives a boolean checked state through handler.
     */
    public static ConfigMarker configMarker = null;

    public static PageListener pageListener = null;

    /**
     * This slot and the header and footer slots each hold a ViewFactory, whose create builds a
     * View from a Context; all three start at null.
     */
    public static ViewFactory viewFactory = null;

    public static Integer customWidth = null;

    public static Integer customHeight = null;

    /**
     * Takes an info string and a login token through ResultCallback.onResult.
     */
    public static ResultCallback resultCallback = null;

    public static ViewInjector eventListener = null;

    /**
     * Chinese default prompt text, which resetAll restores verbatim.
     */
    public static String privacyTermsText = "请同意服务条款";

    public static String appNameText = "本应用";

    public static boolean bottomPrivacyEnabled = false;

    public static String protocolSuffix = "";

    public static boolean keepScreenOn = false;

    public static int timeoutSeconds = 30;

    /**
     * Starts at -1 and is restored to -1, like the loginButtonBgRes pair.
     */
    public static int maxLines = -1;

    public static boolean cancelOnBack = false;

    public static String progressTip = "";

    public static ViewFactory headerViewFactory = null;

    public static ViewFactory footerViewFactory = null;

    /**
     * 重设UI配置；position、fullScreen、statusBarTransparent、privacyAutoCheck、uiMarker、loadingColor 不在其中
     */
    public static void resetAll() {
        // Each assignment here must match the field's initializer above. A field added to the
        // class but not listed here keeps its current value across resets.
        defaultResFromRid = true;
        navBarVisible = false;

        immersiveMode = false;
        paddingTop = 0;
        paddingBottom = 0;
        closeButtonVisible = true;
        privacyCheckboxVisible = false;

        navBarColor = null;
        navBarTextColor = null;
        navBarTextSize = 0;
        sloganColor = null;
        sloganVisible = true;
        accentColor = Color.parseColor("#329AF3");

        statusBarDark = false;
        statusBarVisible = true;
        navBarPadding = 0;
        autoFinish = true;

        loginButtonOffset = 0;
        loginButtonText = null;
        loginButtonHeight = 0;
        switchButtonVisible = false;
        switchButtonOffset = 0;
        switchButtonUnderline = false;
        privacyCheckedByDefault = false;
        customViewListener = null;


        sloganOffset = 0;
        logoOffset = 0;
        logoWidth = null;
        logoHeight = null;

        privacyText = null;
        privacyTextSize = 0;
        privacyTextVisible = false;
        privacyTextColor = 0;
        privacyTextUnderline = false;
        privacyLinkColor = 0;
        privacyLinkSize = 0;
        privacyLinkUnderline = false;


        loginButtonColor = null;
        loginButtonTextColor = null;
        loginButtonTextSize = 0;
        loginButtonBgRes = -1;
        loginButtonBgResPressed = -1;
        loginButtonBgResId = null;
        checkboxBgId = null;
        checkboxChecked = false;

        dialogTitle = null;

        navBarIconRes = null;
        navBarBackRes = null;
        navBarTitle = null;
        navBarTitleSize = 0;

        dialogCloseVisible = false;
        dialogWidth = 0;
        dialogHeight = 0;
        dialogOffsetX = 0;
        dialogOffsetY = 0;
        dialogBgColor = null;
        dialogBgRes = null;
        dialogDimAmount = 0;
        dialogCornerRadius = null;
        dialogFullWidth = false;
        dialogBottomStyle = false;

        toastDuration = 0;
        toastText = null;
        toastColor = null;

        loadingRes = null;
        loadingVisible = false;
        loadingSize = 0;
        loadingOffset = 0;
        loadingText = null;
        loadingTextSize = 0;
        loadingCancelable = false;
        landscapeMode = false;

        // Only the reference is dropped; a map that a caller still holds keeps its entries.
        customProperties = null;

        animationEnabled = true;
        exitAnimEnabled = false;

        enterAnimId = 0;
        exitAnimId = 0;
        animDuration = 0;
        gravity = Gravity.DEFAULT;

        configMarker = null;

        pageListener = null;

        viewFactory = null;

        customHeight = null;
        customWidth = null;

        resultCallback = null;

        eventListener = null;

        privacyTermsText = "请同意服务条款";
        appNameText = "本应用";
        bottomPrivacyEnabled = false;
        protocolSuffix = "";
        keepScreenOn = false;
        timeoutSeconds = 30;
        maxLines = -1;
        cancelOnBack = false;
        progressTip = "";
        headerViewFactory = null;
        footerViewFactory = null;
    }

    /**
     * Two layout positions; unlike Gravity, no numeric value is attached.
     */
    public enum Position {
        RIGHT, CENTER
    }


    /**
     * 取值与 android.view.Gravity 常量一致，DEFAULT 为 -1
     */
    public enum Gravity {
        DEFAULT(-1),
        /**
         * Fully qualified because the simple name Gravity means this enum here.
         */
        LEFT(android.view.Gravity.LEFT),
        TOP(android.view.Gravity.TOP),
        CENTER(android.view.Gravity.CENTER),
        BOTTOM(android.view.Gravity.BOTTOM);
        public int value;

        /**
         * Enum constructors are implicitly private, so only the five constants above carry values.
         */
        Gravity(int value) {
            this.value = value;
        }
    }
}
