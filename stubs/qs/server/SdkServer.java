/*
 * Stand-in for the game's SDK server (outside this project): a small HTTP server on 127.0.0.1:18480,
 * the address that assets/qs_game/qs_cfg.properties gives as QS_ONLINE_ENV and QS_TEST_ENV.
 * It answers each path the SDK posts to with the envelope {"code","msg","data"} (code 0 = done), the
 * data carrying the fields the SDK reads, URL fields Base64-encoded as the protocol has them.
 * Request bodies are what libqsgamesdk builds: the caller's fields under "data".
 * Answers are computed from the requests: accounts registered and passwords checked, SMS codes
 * issued and checked, guest accounts, login tokens, orders with their own ids, role reports and
 * channel reports kept. Init failure, the privacy status, order status, heartbeat and event-check
 * answers, the login notices and answer delays follow what a test or run sets here (the static setters).
 */
package qs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class SdkServer {

    public static final int PORT = 18480;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** Init fields that the protocol sends Base64-encoded. */
    private static final Set<String> BASE64_INIT_KEYS = Set.of("user_agreement_url", "show_url_after_init",
            "forget_password_url", "customer_service_url", "float_icon_url", "web_loading_url");

    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;

    /** A user account: name and password, or the key a phone, guest, carrier or channel login found it by. */
    private static final class Account {
        String openId;
        String userName;
        String password;
        int regDate;
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Account> loginTokens = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static final Map<String, Integer> orderStatus = new HashMap<>();
    private static final Deque<String> ordersToCheck = new ArrayDeque<>();
    private static final List<JSONObject> roleReports = new ArrayList<>();
    private static final List<JSONObject> channelReports = new ArrayList<>();
    private static final Map<String, Object> initValues = new HashMap<>();
    private static int nextId;
    private static String lastOrderId = "";
    private static JSONObject lastInitRequest;
    private static boolean initFails;
    private static int privacyStatus = 1;
    private static int ttCheck;
    private static String heartBeatUrl = "";
    private static String heartBeatMsg = "";
    private static int heartBeatExit;
    private static String noticeUrlPopup = "";
    private static String noticeUrlAfterLogin = "";

    private SdkServer() {
    }

    /**
     * Starts the server once per JVM; later calls do nothing. While another run on this machine
     * holds the port, it waits for it (up to two minutes).
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (BindException e) {
                if (attempt == 240) {
                    throw new UncheckedIOException(e);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        server.createContext("/", SdkServer::handle);
        server.start();
    }

    /** Stops the server (so that a run can end its JVM). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---- knobs for tests and runs ----

    /** The init request fails (code 1) while set. */
    public static synchronized void setInitFails(boolean fails) {
        initFails = fails;
    }

    /** Overrides one field of the init answer, e.g. ("skin", 9); URL fields are given plain. */
    public static synchronized void putInitValue(String key, Object value) {
        initValues.put(key, value);
    }

    /** The privacy answer's is_open_privacy and tt_check (default 1 and 0: the dialog shows). */
    public static synchronized void setPrivacyStatus(int isOpenPrivacy, int ttCheckValue) {
        privacyStatus = isOpenPrivacy;
        ttCheck = ttCheckValue;
    }

    /** The online heartbeat answer: a page to show ("" for none), its message and the exit flag (10 = exit). */
    public static synchronized void setHeartBeat(String showUrl, String showMsg, int exit) {
        heartBeatUrl = showUrl;
        heartBeatMsg = showMsg;
        heartBeatExit = exit;
    }

    /** The notice pages that login answers carry ("" for none). */
    public static synchronized void setLoginNotices(String popupUrl, String afterLoginUrl) {
        noticeUrlPopup = popupUrl;
        noticeUrlAfterLogin = afterLoginUrl;
    }

    /** The status an order query answers: 0 paid, another value failed; null = not finished. */
    public static synchronized void setOrderStatus(String orderId, Integer cbStatus) {
        orderStatus.put(orderId, cbStatus);
    }

    /** The next event check tells the client to poll this order (event 1). */
    public static synchronized void checkOrder(String orderId) {
        ordersToCheck.add(orderId);
    }

    /** The SMS code last issued to a phone number, or null. */
    public static synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The id of the last order created, or "". */
    public static synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** The body of the last init request, or null. */
    public static synchronized JSONObject lastInitRequest() {
        return lastInitRequest;
    }

    /** The fields of each role report so far. */
    public static synchronized List<JSONObject> roleReports() {
        return new ArrayList<>(roleReports);
    }

    /** The fields of each channel event report so far (privacy, register, login, pay...). */
    public static synchronized List<JSONObject> channelReports() {
        return new ArrayList<>(channelReports);
    }

    private static final Map<String, Integer> requestCounts = new HashMap<>();
    private static final Map<String, Long> answerDelays = new HashMap<>();

    /** Answers to this path wait [ms] before they are sent, as on a slow network; 0 answers at once. */
    public static synchronized void setAnswerDelay(String path, long ms) {
        answerDelays.put(path, ms);
    }

    /** How many requests reached this path so far, e.g. "/v1/user/auto_login". */
    public static synchronized int requests(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    // ---- requests ----

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("/static/float_icon.png")) {
                answer = icon();
                type = "image/png";
            } else if (path.startsWith("/page/") || path.startsWith("/pay/")) {
                answer = page(path, exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                JSONObject params = body.optJSONObject("data");
                long delay;
                synchronized (SdkServer.class) {
                    answer = answer(path, body, params != null ? params : body).getBytes(StandardCharsets.UTF_8);
                    delay = answerDelays.getOrDefault(path, 0L);
                }
                Thread.sleep(delay);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        } catch (JSONException | RuntimeException e) {
            answer = envelope(400, "请求格式错误: " + e.getMessage(), null).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String answer(String path, JSONObject body, JSONObject p) throws JSONException {
        requestCounts.merge(path, 1, Integer::sum);
        switch (path) {
            case "/v2/privacy/getPrivacy":
                return ok(new JSONObject().put("is_open_privacy", privacyStatus).put("tt_check", ttCheck)
                        .put("content", "<h3>用户协议与隐私政策</h3><p>游戏 " + p.optString("campaign_id")
                                + " 版本 " + p.optString("package_version") + "：请阅读<a href=\"" + BASE
                                + "/page/agreement\">用户协议</a>与<a href=\"" + BASE
                                + "/page/privacy\">隐私政策</a>，同意后开始游戏。</p>"));
            case "/v1/app/init":
                lastInitRequest = body;
                return init();
            case "/v1/user/account_register":
                return register(p.optString("uname"), p.optString("upass"));
            case "/v1/user/account_login": {
                Account account = accounts.get("name:" + p.optString("uname"));
                if (account == null) {
                    return error("账号不存在");
                }
                return account.password.equals(p.optString("upass")) ? login(account, 0, false) : error("密码错误");
            }
            case "/v1/user/auto_login": {
                Account account = loginTokens.get(p.optString("login_token"));
                return account != null ? login(account, 0, false) : error("登录已失效，请重新登录");
            }
            case "/v1/sms/send":
                return sendSms(p.optString("mobile"));
            case "/v1/user/phone_login":
                return phoneLogin(p.optString("mobile"), p.optString("code"), p.optString("auto_reg"));
            case "/v1/user/guest": {
                String userName = "guest" + (100000 + random.nextInt(900000));
                while (accounts.containsKey("name:" + userName)) {
                    userName = "guest" + (100000 + random.nextInt(900000));
                }
                Account account = newAccount("name:" + userName, userName);
                account.password = randomText(8);
                return login(account, 1, true);
            }
            case "/v1/user/cmcc_login": {
                String token = p.optString("token");
                if (token.isEmpty()) {
                    return error("一键登录失败");
                }
                String key = "carrier:" + p.optString("op_type") + ":" + token;
                Account account = accounts.get(key);
                boolean created = account == null;
                if (created) {
                    account = newAccount(key, "用户" + hash(key).substring(0, 8));
                }
                return login(account, created ? 1 : 0, false);
            }
            case "/v1/user/channelLogin":
                return channelLogin(p);
            case "/v1/user/loginout":
                return envelope(0, "登出成功", new JSONObject());
            case "/v1/od/create":
                return createOrder(p);
            case "/v1/od/notify": {
                String orderId = p.optString("order_id");
                if (!orders.containsKey(orderId)) {
                    return error("订单不存在");
                }
                orderStatus.put(orderId, 0);
                return ok(new JSONObject().put("order_id", orderId));
            }
            case "/v1/report/getOid": {
                String orderId = p.optString("oid");
                if (!orders.containsKey(orderId)) {
                    return error("订单不存在");
                }
                Integer status = orderStatus.get(orderId);
                return status == null ? error("订单未完成")
                        : ok(new JSONObject().put("order_id", orderId).put("c_b_status", status));
            }
            case "/v1/role/report": {
                String roleType = p.optString("type");
                if (p.optString("openid").isEmpty() || p.optString("role_id").isEmpty()
                        || !(roleType.equals("1") || roleType.equals("2") || roleType.equals("3"))) {
                    return error("角色信息不完整");
                }
                roleReports.add(p);
                return ok(new JSONObject().put("type", roleType));
            }
            case "/v1/role/online":
                return ok(new JSONObject()
                        .put("showUrl", heartBeatUrl.isEmpty() ? "" : base64(heartBeatUrl))
                        .put("showMsg", heartBeatMsg).put("exit", heartBeatExit));
            case "/v1/report/event_check": {
                JSONObject order = ordersToCheck.isEmpty() ? null : orders.get(ordersToCheck.poll());
                if (order == null) {
                    return ok(new JSONObject().put("event", 0));
                }
                return ok(new JSONObject().put("event", 1).put("event_info", new JSONObject()
                        .put("order_id", order.getString("order_id")).put("openid", order.optString("openid"))
                        .put("role_id", order.optString("role_id")).put("role_name", order.optString("role_name"))
                        .put("server_no", order.optString("server_no"))
                        .put("server_name", order.optString("server_name"))
                        .put("product_label", order.optString("product_label"))
                        .put("order_name", order.optString("order_name")).put("amount", order.optInt("amount"))
                        .put("last_node", 1).put("count", 1).toString()));
            }
            case "/v1/report/channel":
                channelReports.add(p);
                return ok(new JSONObject());
            default:
                return envelope(404, "未知接口: " + path, null);
        }
    }

    private static String init() throws JSONException {
        if (initFails) {
            return error("初始化失败");
        }
        JSONObject data = new JSONObject()
                .put("access_token", randomText(32)).put("expired", 7200)
                .put("is_sdk_float_on", 1).put("is_user_float_on", 1).put("is_logout_float_on", 1)
                .put("is_reg_login_on", 1).put("is_visitor_on", 1).put("is_visitor_on_phone", 1)
                .put("is_auto_login_on", 1).put("is_log_on", 0).put("is_shm", 0).put("switch_login", 1)
                .put("skin", 1).put("h5_game_url", BASE + "/page/h5_game").put("float_gift", 0)
                .put("is_service_float_on", 1).put("channel_sdk_list", new JSONObject())
                .put("code_area_list", new JSONArray().put("+86")).put("reg_flow_type", 1)
                .put("user_agreement_url", base64(BASE + "/page/agreement"))
                .put("online_report_interval", 60).put("event_check_interval", 60)
                .put("forget_password_url", base64(BASE + "/page/forget_password"))
                .put("customer_service_url", base64(BASE + "/page/customer_service"))
                .put("float_icon_url", base64(BASE + "/static/float_icon.png"))
                .put("one_key_login", 1).put("is_account_reg_on", 1).put("hide_login_agreement", 0);
        for (Map.Entry<String, Object> entry : initValues.entrySet()) {
            Object value = entry.getValue();
            data.put(entry.getKey(), BASE64_INIT_KEYS.contains(entry.getKey()) && !"".equals(value)
                    ? base64(String.valueOf(value)) : value);
        }
        return ok(data);
    }

    private static String register(String userName, String password) throws JSONException {
        if (userName.isEmpty() || password.isEmpty()) {
            return error("账号或密码不能为空");
        }
        if (accounts.containsKey("name:" + userName)) {
            return error("账号已存在");
        }
        Account account = newAccount("name:" + userName, userName);
        account.password = password;
        return ok(new JSONObject().put("openid", account.openId).put("uname", userName));
    }

    private static String sendSms(String mobile) throws JSONException {
        if (!mobile.matches("1\\d{10}")) {
            return error("手机号格式错误");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(mobile, code);
        return envelope(0, "验证码已发送", new JSONObject());
    }

    private static String phoneLogin(String mobile, String code, String autoReg) throws JSONException {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            return error("验证码错误");
        }
        Account account = accounts.get("phone:" + mobile);
        if (account == null && !autoReg.equals("1")) {
            return error("账号不存在");
        }
        smsCodes.remove(mobile);
        boolean created = account == null;
        if (created) {
            account = newAccount("phone:" + mobile, mobile.substring(0, 3) + "****" + mobile.substring(7));
        }
        return login(account, created ? 1 : 0, false);
    }

    private static String channelLogin(JSONObject p) throws JSONException {
        if (!p.has("login_data")) {
            return error("登录参数缺失");
        }
        String loginData;
        try {
            loginData = URLDecoder.decode(p.getString("login_data"), "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return error("登录参数错误");
        }
        String key = "channel:" + loginData;
        Account account = accounts.get(key);
        boolean created = account == null;
        if (created) {
            account = newAccount(key, "");
        }
        return ok(new JSONObject().put("openid", account.openId).put("game_token", randomText(32))
                .put("is_reg", created ? 1 : 0)
                .put("channel_login_resp", new JSONObject().put("sdk_open_id", hash(key).substring(0, 16)).toString()));
    }

    private static String createOrder(JSONObject p) throws JSONException {
        if (p.optString("openid").isEmpty()) {
            return error("用户未登录");
        }
        if (p.optInt("amount") <= 0) {
            return error("订单金额错误");
        }
        String orderId = "QS" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++nextId);
        p.put("order_id", orderId);
        orders.put(orderId, p);
        lastOrderId = orderId;
        int regDate = 0;
        for (Account account : accounts.values()) {
            if (account.openId.equals(p.optString("openid"))) {
                regDate = account.regDate;
            }
        }
        String notifyUrl = BASE + "/v1/od/notify";
        return ok(new JSONObject().put("order_id", orderId).put("o_type", 2).put("real_name_need", 0)
                .put("o_content", base64(BASE + "/pay/cashier?order_id=" + orderId))
                .put("target", 1).put("callback_url", base64(notifyUrl)).put("user_reg_date", regDate)
                .put("channel_ext_rsp", new JSONObject().put("notify_url", notifyUrl)
                        .put("sign", hash(orderId + p.optInt("amount") + p.optString("channel_ext")))
                        .toString()));
    }

    /** The answer of a successful login: identity, tokens and the float-centre and notice pages. */
    private static String login(Account account, int isReg, boolean withPassword) throws JSONException {
        String loginToken = randomText(32);
        loginTokens.put(loginToken, account);
        JSONObject data = new JSONObject().put("openid", account.openId).put("uname", account.userName)
                .put("login_token", loginToken).put("game_token", randomText(32)).put("is_reg", isReg)
                .put("float_url_user_center", base64(BASE + "/page/user_center?openid=" + account.openId))
                .put("float_url_gift_center", base64(BASE + "/page/gift_center?openid=" + account.openId))
                .put("show_url_popup", noticeUrlPopup.isEmpty() ? "" : base64(noticeUrlPopup))
                .put("show_url_after_login", noticeUrlAfterLogin.isEmpty() ? "" : base64(noticeUrlAfterLogin));
        if (withPassword) {
            data.put("upass", account.password);
        }
        return ok(data);
    }

    private static Account newAccount(String key, String userName) {
        Account account = new Account();
        account.openId = "qs" + (100000 + (++nextId));
        account.userName = userName;
        account.password = "";
        account.regDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        accounts.put(key, account);
        return account;
    }

    /** A plain page for the web views (agreement, notices, user centre, cashier...). */
    private static String page(String path, String query) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String buttons = "<button onclick=\"jimiJS.back()\">返回</button>"
                + "<button onclick=\"jimiJS.closeWebView()\">关闭</button>";
        if (name.equals("cashier")) {
            String orderId = query == null ? "" : query.replace("order_id=", "");
            buttons = "<button onclick=\"jimiJS.JavascriptPaymentOrder('" + orderId
                    + "');jimiJS.payNotify('1')\">支付</button>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>"
                + name + "</h3><p>" + (query == null ? "" : query) + "</p>" + buttons + "</body></html>";
    }

    /** The float icon: a small solid square. */
    private static byte[] icon() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, 0x2E7DD7);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String ok(JSONObject data) throws JSONException {
        return envelope(0, "成功", data);
    }

    private static String error(String msg) throws JSONException {
        return envelope(1, msg, null);
    }

    private static String envelope(int code, String msg, JSONObject data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg)
                    .put("data", data == null ? "" : data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomText(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        }
        return text.toString();
    }
}
