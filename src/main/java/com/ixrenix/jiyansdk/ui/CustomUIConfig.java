/*
 * Holds the login screen's look and behaviour as process-wide static fields that other classes
 * read when they build views. For instance, LoadingDialog reads the progress fields in its
 * onCreate, and DefaultResID reads defaultResFromRid on every lookup. setDefaultStyle first calls
 * reset and then sets the orientation and popup flags, so pick a style before assigning any other
 * field, or those assignments are lost. No instance is ever made and all access is static and
 * unsynchronised, so a value written after a view has been built does not reach that view.
 */
package com.ixrenix.jiyansdk.ui;

import android.graphics.Color;
import android.view.Gravity;

import app.ui.ConfigMarker;
import app.ui.PageListener;
import app.ui.ResultCallback;
import app.ui.UiMarker;
import app.ui.ViewFactory;
import app.ui.ViewInjector;
import app.ui.ViewReadyListener;

import java.util.LinkedHashMap;

public class CustomUIConfig {

    /**
     * When true, DefaultResID.getID maps names to the compiled R constants; when false, it
     * resolves each name at run time through ResourceUtils.
     */
    public static boolean defaultResFromRid = true;
    /**
     * Chosen together with isPopupStyle by setDefaultStyle; both are false after reset, which is
     * the same pair that PORTRAIT_FULLSCREEN sets.
     */
    public static boolean isLandspace = false;
    public static boolean isPopupStyle = false;
    public static int popupViewHeight = 0;
    public static int popupViewWidth = 0;
    public static boolean popupViewCornerRadius = true;
    /**
     * Offsets are boxed so that null stays distinct from a real offset of 0; reset puts them back
     * to null.
     */
    public static Integer popupViewOffsetX = null;
    public static Integer popupViewOffsetY = null;
    public static LandScapeLayoutType landScapeLayoutType = LandScapeLayoutType.RIGHT;
    public static boolean popupViewBottomInScreen=false;
    public static int popupStyle = Color.TRANSPARENT;
    public static Integer statusBarStyle = null;
    public static boolean statusBarHidden = true;
    public static boolean statusBarTranslucent;
    /**
     * A six-digit hex string parses to a fully opaque colour, so the alpha byte here is FF.
     */
    public static int statusBarColor = Color.parseColor("#329AF3");
    public static boolean systemNavBarTranslucent = false;
    public static boolean systemNavBarHidden = true;
    public static int navColor = 0;
    public static int navTextSize = 0;
    public static boolean navTextBold = true;
    public static String navText = null;
    public static int navTextColor = 0;
    public static boolean navHidden = false;
    public static int navReturnImgID = 0;
    public static boolean navReturnImgHidden = false;
    public static boolean navReturnImgAlignParentLeft = false;

    public static ViewReadyListener backgroundViewCallback = null;
    public static int backgroundImgID = 0;
    public static int dialogBackImageID = 0;
    public static Integer sloganOffsetX = null;
    public static Integer sloganOffsetY = null;
    public static String sloganText = null;
    public static int sloganTextColor = 0;
    public static int sloganTextSize = 0;
    public static boolean sloganHidden = false;
    public static boolean sloganFontBold = false;
    public static int numberColor = 0;
    public static int numberSize = 0;
    public static boolean numberBold = false;
    public static Integer numberOffsetX = null;
    public static Integer numberOffsetY = null;

    public static int logoImgID = 0;
    public static int logoWidth = -1;
    public static int logoHeight = -1;
    public static String logoImgUrl = null;
    public static UiMarker logoDownloadInterface;

    public static Integer logoOffsetX = null;
    public static Integer logoOffsetY = null;
    public static boolean logoHidden = false;

    public static Integer loginBtnOffsetX = null;
    public static Integer loginBtnOffsetY = null;
    public static String loginBtnText = null;
    public static int loginBtnTextColor = 0;
    public static int loginBtnTextSize = 0;
    public static boolean loginBtnTextBold = false;
    public static int loginBtnWidth = 0;
    public static int loginBtnHeight = 0;
    public static int loginBtnImgID = 0;

    public static Integer switchAccOffsetX = null;
    public static Integer switchAccOffsetY = null;
    public static Integer switchAccOffsetBY = null;
    public static int switchAccTextColor = 0;
    public static boolean switchAccTextBold = false;
    public static boolean switchAccHidden = false;
    public static int switchAccTextSize = 0;
    public static String switchAccText = null;

    public static Integer clauseOffsetY;
    public static Integer clauseOffsetBY = null;
    public static Integer clauseOffsetLX = null;
    public static boolean clauseLeftAlign = false;
    public static int clauseBaseColor = 0;
    public static int clauseColor = 0;
    public static String clauseString = null;
    public static int clauseTextSize = 0;
    public static boolean clauseTextBold = false;

    /**
     * A LinkedHashMap keeps insertion order, so iteration follows the order in which the entries
     * were put.
     */
    public static LinkedHashMap<String, String> clauseArray = null;
    public static boolean clauseUnderLine = false;
    public static boolean clauseCheckState = true;
    public static boolean clauseCheckHidden = false;
    public static int clauseUncheckedImgID = 0;
    public static int clauseCheckedImgID = 0;
    public static int clauseCheckRSpace = 0;

    public static GravityType clauseCheckBoxGravity = GravityType.DEFAULT;

    public static ConfigMarker clauseCheckCallback = null;
    public static PageListener clauseCheckTipCallback = null;
    public static ViewFactory customeWidgetCallback = null;
    public static Integer customeWidgetOffsetX = null;
    public static Integer customeWidgetOffsetY = null;
    public static ViewInjector modifyWidgetCallback = null;
    public static ResultCallback clauseClickedCallback = null;

    public static String agreeServiceItems="请同意服务条款";
    public static String branchName = "本应用";
    public static boolean showTipInfo = false;
    public static String tipInfo = "";
    public static boolean manualCloseVC=false;
    public static int loginCountLimit=30;
    public static int closeAnim=-1;
    public static boolean supportSensorLandspace=false;

    public static boolean disableSystemBackKey = false;//是否禁用手机的系统返回键

    /**
     * Both progress factories are called from LoadingDialog.onCreate with the dialog's context; a
     * custom progress view takes precedence, and that dialog then ignores the animate view and the
     * tip fields.
     */
    public static ViewFactory customProgressViewCallback;
    public static ViewFactory customProgressAnimateViewCallback;
    /**
     * Read only when no custom progress view was produced; an empty progressTip leaves the tip
     * text from the layout unchanged.
     */
    public static boolean isHiddenProgressTip =false;
    public static String progressTip ="";

    /**
     * Because reset runs first, every field it covers returns to its default before the two flags
     * are set; for example, PORTRAIT_DIALOG ends with isLandspace false and isPopupStyle true. A
     * null style throws NullPointerException at the switch, after reset has already run.
     */
    static public void setDefaultStyle(DefaultStyle style){
        reset();
        switch (style){
            case PORTRAIT_DIALOG:{
                isLandspace=false;
                isPopupStyle=true;
            }break;
            case LANDSCAPE_DIALOG: {
                isLandspace = true;
                isPopupStyle=true;
            }break;
            case LANDSCAPE_FULLSCREEN:{
                isLandspace=true;
                isPopupStyle=false;
            }break;
            case PORTRAIT_FULLSCREEN:{
                isLandspace=false;
                isPopupStyle=false;
            }break;
        }
    }

    /**
     * Restores the declared defaults of most fields. landScapeLayoutType, statusBarTranslucent,
     * logoDownloadInterface, clauseOffsetY, supportSensorLandspace and disableSystemBackKey are
     * not assigned here and keep whatever value they had.
     */
    public static void reset(){
        defaultResFromRid = true;
        isLandspace = false;
        isPopupStyle = false;
        popupViewHeight = 0;
        popupViewWidth = 0;
        popupViewCornerRadius = true;
        popupViewBottomInScreen=false;
        popupViewOffsetX = null;
        popupViewOffsetY = null;

        // 0 equals Color.TRANSPARENT, the declared default.
        popupStyle = 0;
        statusBarStyle = null;
        statusBarHidden = true;
        statusBarColor = Color.parseColor("#329AF3");
        systemNavBarTranslucent = false;
        systemNavBarHidden = true;
        navColor = 0;
        navTextSize = 0;
        navTextBold = true;
        navText = null;
        navTextColor = 0;
        navHidden = false;
        navReturnImgID = 0;
        navReturnImgHidden = false;
        navReturnImgAlignParentLeft = false;
        backgroundViewCallback = null;
        backgroundImgID = 0;
        dialogBackImageID = 0;
        sloganOffsetX = null;
        sloganOffsetY = null;
        sloganText = null;
        sloganTextColor = 0;
        sloganTextSize = 0;
        sloganHidden = false;
        sloganFontBold = false;
        numberColor = 0;
        numberSize = 0;
        numberBold = false;
        numberOffsetX = null;
        numberOffsetY = null;

        logoImgID = 0;
        logoWidth = -1;
        logoHeight = -1;
        logoOffsetX = null;
        logoOffsetY = null;
        logoHidden = false;

        loginBtnOffsetX = null;
        loginBtnOffsetY = null;
        loginBtnText = null;
        loginBtnTextColor = 0;
        loginBtnTextSize = 0;
        loginBtnTextBold = false;
        loginBtnWidth = 0;
        loginBtnHeight = 0;
        loginBtnImgID = 0;

        switchAccOffsetX = null;
        switchAccOffsetY = null;
        switchAccOffsetBY = null;
        switchAccTextColor = 0;
        switchAccTextBold = false;
        switchAccHidden = false;
        switchAccTextSize = 0;
        switchAccText = null;

        clauseOffsetBY = null;
        clauseOffsetLX = null;
        clauseLeftAlign = false;
        clauseBaseColor = 0;
        clauseColor = 0;
        clauseString = null;
        clauseTextSize = 0;
        clauseTextBold = false;

        clauseArray = null;
        clauseUnderLine = false;
        clauseCheckState = true;
        clauseCheckHidden = false;
        clauseUncheckedImgID = 0;
        clauseCheckedImgID = 0;
        clauseCheckRSpace = 0;

        clauseCheckBoxGravity = GravityType.DEFAULT;
        clauseCheckCallback = null;
        clauseCheckTipCallback = null;
        customeWidgetCallback = null;
        customeWidgetOffsetX = null;
        customeWidgetOffsetY = null;
        modifyWidgetCallback = null;
        clauseClickedCallback = null;
        agreeServiceItems="请同意服务条款";
        branchName = "本应用";
        showTipInfo = false;
        tipInfo = "";
        manualCloseVC=false;
        loginCountLimit=30;
        closeAnim=-1;

        // Clearing the progress callbacks means a LoadingDialog created afterwards falls back to
        // the views in its own layout.
        isHiddenProgressTip =false;
        progressTip ="";
        customProgressAnimateViewCallback=null;
        customProgressViewCallback=null;
        logoImgUrl=null;
    }

    /**
     * setDefaultStyle turns each constant into one combination of isLandspace and isPopupStyle.
     */
    public enum DefaultStyle{
        LANDSCAPE_FULLSCREEN,
        PORTRAIT_FULLSCREEN,
        LANDSCAPE_DIALOG,
        PORTRAIT_DIALOG
    }

    static public enum LandScapeLayoutType{
        RIGHT,
        CENTER
    };

    /**
     * Pairs each choice with an android Gravity flag held in rawvalue; DEFAULT carries -1 instead
     * of a Gravity value.
     */
    static public enum GravityType{

        DEFAULT(-1),
        LEFT(Gravity.LEFT),
        TOP(Gravity.TOP),
        CENTER(Gravity.CENTER),
        BOTTOM(Gravity.BOTTOM);

        GravityType(int rawvalue){
            this.rawvalue = rawvalue;
        }
        /**
         * Package-private and set once per constant, so only code in this package can read it.
         */
        int rawvalue;
    };

    /**
     * Private so the class is used only through its static members.
     */
    private CustomUIConfig() {
    }

}
