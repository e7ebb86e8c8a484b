/*
 * Wraps an SDK error so it carries both the raw code and message it was built from and a
 * normalized code with its display message. The constructor normalizes through two static tables:
 * codeGroups maps each normalized code to the raw codes it covers, and errorMessages maps
 * normalized codes to text. Both tables are empty until ensureInit fills them, so it must run
 * before any exception is built, or every code normalizes to "30002" with a null message.
 */
package app.core;

import android.text.TextUtils;

import app.SdkConfig;

import com.ixrenix.jiyansdk.utils.JiYanException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AuthException extends Exception implements JiYanException {
    /**
     * Normalized code to display text; group keys "0" and "1" have no entry here, so their message
     * is null.
     */
    public static Map<String, String> errorMessages = new HashMap<>();
    /**
     * Normalized code to the raw codes it covers; a raw code may equal its own group key, as with
     * "200060".
     */
    public static Map<String, Set<String>> codeGroups = new HashMap<>();

    public String originCode = "";
    public String originMsg = "";
    public String converCode = "";
    public String converMsg = "";
    public String moreInfo = "";
    public String initOp = "";
    /**
     * Random per instance, so each describe() dump can be told apart.
     */
    public String expId = UUID.randomUUID().toString();

    public AuthException(String code) {
        this(code, "", "");
    }

    /**
     * super(msg) keeps getMessage() on the raw message, while converCode and converMsg hold the
     * normalized pair.
     */
    public AuthException(String code, String msg, String info) {
        super(msg);
        this.originCode = code;
        this.originMsg = msg;
        // Never empty: a group key, a code that has its own message, or "30002"; for example
        // "103000" becomes "0", "90003" stays "90003", and "12345" becomes "30002".
        String sdkCode = normalizeCode(code);
        String errorMsg = lookupMessage(sdkCode);
        converCode = sdkCode;
        converMsg = errorMsg;
        moreInfo = info;
        initOp = SdkConfig.getInitOp();
    }

    // Maps a raw code to the group it belongs to; codes without a group or message become "30002".
    public static String normalizeCode(String code) {
        String sdkCode = "";
        // A few raw codes sit in two groups ("105302", "-8102"), so the key returned for them
        // follows HashMap iteration order.
        for (Map.Entry<String, Set<String>> entry : codeGroups.entrySet()) {
            if (entry.getValue().contains(code)) {
                sdkCode = entry.getKey();
                break;
            }
        }
        if (TextUtils.isEmpty(sdkCode)) {
            sdkCode = errorMessages.containsKey(code) ? code : "30002";
        }
        return sdkCode;
    }

    public static String lookupMessage(String sdkCode) {
        return errorMessages.get(sdkCode);
    }

    /**
     * Refills both tables only if either is empty, so repeated calls keep the existing entries.
     */
    public static void ensureInit() {
        if (codeGroups.size() > 0 && errorMessages.size() > 0) {
            return;
        }
        initMessages();
        initCodeGroups();
    }

    public static void initCodeGroups() {
        codeGroups.put("0", new HashSet<String>(Arrays.asList("0", "103000")));
        codeGroups.put("1", new HashSet<String>(Arrays.asList("1")));
        codeGroups.put("10001", new HashSet<String>(Arrays.asList("200022", "-8100", "10001", "302001")));
        codeGroups.put("10002", new HashSet<String>(Arrays.asList("102507", "1000", "200021", "200028", "200038", "3007", "-8104", "-8001", "-8003", "-8102", "302002", "302003")));
        codeGroups.put("10003", new HashSet<String>(Arrays.asList("200027", "-8004")));
        codeGroups.put("10004", new HashSet<String>(Arrays.asList("200048")));
        codeGroups.put("10005", new HashSet<String>(Arrays.asList("200082", "1010", "1011", "-8102", "-720001", "-720002")));
        codeGroups.put("10006", new HashSet<String>(Arrays.asList("200005")));
        codeGroups.put("10007", new HashSet<String>(Arrays.asList("103119", "105302", "3005", "-20006")));
        codeGroups.put("20002", new HashSet<String>(Arrays.asList("105302", "103101", "103102", "103", "105", "301", "302", "-64", "-20005")));
        codeGroups.put("20003", new HashSet<String>(Arrays.asList("105002", "105003", "105021", "200080", "-10001")));
        codeGroups.put("20004", new HashSet<String>(Arrays.asList("103111", "200039", "3012", "3013", "3014", "3016", "3017")));
        codeGroups.put("200060", new HashSet<String>(Arrays.asList("200060", "3", "80201")));
        codeGroups.put("30001", new HashSet<String>(Arrays.asList("200020", "2", "80200")));
        codeGroups.put("90001", new HashSet<String>(Arrays.asList("-8005")));
        codeGroups.put("90002", new HashSet<String>(Arrays.asList("90002")));
        codeGroups.put("90008", new HashSet<String>(Arrays.asList("90008")));
        codeGroups.put("90009", new HashSet<String>(Arrays.asList("90009")));
        codeGroups.put("90010", new HashSet<String>(Arrays.asList("90010")));
        codeGroups.put("90011", new HashSet<String>(Arrays.asList("90011")));
        codeGroups.put("90012", new HashSet<String>(Arrays.asList("90012")));
    }

    public static void initMessages() {
        errorMessages.put("10001", "网络不可用");
        errorMessages.put("10002", "网络请求异常");
        errorMessages.put("10003", "未开启数据网络");
        errorMessages.put("10004", "未检测到sim卡");
        errorMessages.put("10005", "获取应用数据失败");
        errorMessages.put("10006", "用户未授权READ_PHONE_STATE");
        errorMessages.put("10007", "应用不存在");
        errorMessages.put("10008", "获取运营商信息失败");
        errorMessages.put("20001", "SDK初始化失败");
        errorMessages.put("20002", "应用不合法");
        errorMessages.put("20003", "预取号失败");
        errorMessages.put("20004", "网关取号失败");
        errorMessages.put("200060", "切换账号");
        errorMessages.put("30001", "用户取消登录");
        errorMessages.put("30002", "其他错误");
        errorMessages.put("90001", "SDK还没有初始化");
        errorMessages.put("90002", "动态切换运营商");
        errorMessages.put("90003", "没有包名");
        errorMessages.put("90004", "错误电话号码");
        errorMessages.put("90005", "缺少认证信息");
        errorMessages.put("90006", "appKey和appSecret不能同时为空");
        errorMessages.put("90007", "appId不能为空");
        errorMessages.put("90008", "同一张卡每天登录次数不能超过指定次数");
        errorMessages.put("90009", "认证失败");
        errorMessages.put("90010", "指定网络切换超时");
        errorMessages.put("90011", "返回结果解析异常");
        errorMessages.put("90012", "指定网络切换失败");
        errorMessages.put("99999", "未分类或未知错误");
    }

    /**
     * The constructor always sets converCode, so the fallback matters only if the public field is
     * cleared later.
     */
    public String getCode() {
        return !TextUtils.isEmpty(converCode) ? converCode : originCode;
    }

    public String describe() {
        return "expId:" + expId + "\n" +
                "initOp:" + initOp + "\n" +
                "originCode:" + originCode + "\n" +
                "originMsg:" + originMsg + "\n" +
                "converCode:" + converCode + "\n" +
                "converMsg:" + converMsg + "\n" +
                "moreInfo:" + moreInfo;
    }

    /**
     * Falls back to the raw text when the normalized code has no message; for example "103000"
     * maps to "0", which has none, so originMsg is shown.
     */
    public String getDisplayMsg() {
        return !TextUtils.isEmpty(converMsg) ? converMsg : originMsg;
    }

    /**
     * Same text as getDisplayMsg.
     */
    public String getMsg() {
        return getDisplayMsg();
    }

    @Override
    public String toString() {
        return AuthException.class.getName() + "\n" + describe();
    }
}
