package com.jalvaza.sdk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jalvaza.sdk.utils.MapUtil;
import com.jalvaza.sdk.utils.SignUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;

/**
 * Stand-in for the SDK's server (user, stat and game hosts share it): a MockWebServer dispatcher
 * that does the server's work in memory – accounts, tokens, SMS codes, orders, LeCoin balances,
 * messages and chats, gifts – with content from lewan_content.json beside it. {@link #start()}
 * points the SDK at it through the system property {@code lewan.server}.
 */
public class LewanStubServer extends Dispatcher {

    private static final int PAGE_SIZE = 10;
    private static final int CODE_OK = 200;
    private static final int CODE_ERROR = 400;
    private static final int CODE_LOGIN = 401;
    private static final int CODE_SIGN = 403;

    private final MockWebServer server = new MockWebServer();
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by username
    private final Map<String, String> tokens = new HashMap<>();            // token -> username
    private final Map<String, String[]> smsCodes = new HashMap<>();        // mobile -> {code, type}
    private final Map<String, String> verified = new HashMap<>();          // mobile -> checked type
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Integer> giftIssued = new HashMap<>();
    private final Map<String, Integer> firstUse = new HashMap<>();         // appid/imei -> reports
    private final List<RecordedRequest> requests = new ArrayList<>();
    private JsonObject content;
    private String base;
    private int nextShortUid = 880001;
    private int nextId = 1;
    private byte[] png;
    private volatile boolean stopped;

    /** An account with its bindings, LeCoin balance, gifts and messages. */
    private static final class Account {
        String username, password, mobile = "", shortUid, lastVisit;
        int auth;
        BigDecimal lecoin = BigDecimal.ZERO;
        final Map<String, String> claimed = new LinkedHashMap<>();  // gift id -> code
        final Map<String, String> washed = new LinkedHashMap<>();   // gift id -> latest code
        final List<Msg> messages = new ArrayList<>();
    }

    private static final class Msg {
        JsonObject json;
        final List<JsonObject> chats = new ArrayList<>();
    }

    private static final class Order {
        String id, username, orderType, payType, notifyUrl;
        BigDecimal amount;
        long time;
        boolean paid;
    }

    /** An error answer: HTTP 200 with a non-200 code and the message the app shows. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static Fail fail(String msg) {
        return new Fail(CODE_ERROR, msg);
    }

    private static void failIf(boolean condition, String msg) {
        if (condition) {
            throw fail(msg);
        }
    }

    /** Starts a server on 127.0.0.1 and sets {@code lewan.server} to its URL. */
    public static LewanStubServer start() {
        LewanStubServer stub = new LewanStubServer();
        synchronized (stub) {
            try {
                stub.server.setDispatcher(stub);
                stub.server.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            stub.base = "http://127.0.0.1:" + stub.server.getPort() + "/";
            stub.loadContent();
        }
        System.setProperty("lewan.server", stub.base);
        return stub;
    }

    /** The server's URL, "http://127.0.0.1:PORT/". */
    public String url() {
        return base;
    }

    /** Stops the server and clears {@code lewan.server}. MockWebServer calls this too when it stops. */
    @Override
    public void shutdown() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (base != null && base.equals(System.getProperty("lewan.server"))) {
            System.clearProperty("lewan.server");
        }
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- test hooks ----

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String smsCode(String mobile) {
        String[] entry = smsCodes.get(mobile);
        return entry == null ? null : entry[0];
    }

    /** Marks an order paid (a LeCoin recharge credits the balance once); false if there is none. */
    public synchronized boolean markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        if (!order.paid) {
            order.paid = true;
            if ("1".equals(order.orderType)) {
                Account account = accounts.get(order.username);
                account.lecoin = account.lecoin.add(order.amount);
            }
        }
        return true;
    }

    public synchronized void creditLeCoin(String username, String amount) {
        Account account = accounts.get(username);
        if (account == null) {
            throw new IllegalArgumentException("no account " + username);
        }
        account.lecoin = account.lecoin.add(new BigDecimal(amount));
    }

    /** Creates an account (mobile may be null or empty) and answers its short_uid. */
    public synchronized String addAccount(String username, String password, String mobile) {
        if (accounts.containsKey(username)) {
            throw new IllegalArgumentException("account exists: " + username);
        }
        return createAccount(username, password, mobile == null ? "" : mobile).shortUid;
    }

    /** The last request whose path ends with pathSuffix (e.g. "sdk/init"), or null. */
    public synchronized RecordedRequest lastRequest(String pathSuffix) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).getRequestUrl().encodedPath().endsWith(pathSuffix)) {
                return requests.get(i);
            }
        }
        return null;
    }

    // ---- dispatch ----

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        HttpUrl url = request.getRequestUrl();
        Map<String, String> p = new HashMap<>();
        for (String name : url.queryParameterNames()) {
            p.put(name, url.queryParameter(name));
        }
        if ("POST".equals(request.getMethod())) {
            HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().clone().readUtf8());
            for (String name : form.queryParameterNames()) {
                p.put(name, form.queryParameter(name));
            }
        }
        try {
            return route(url.encodedPath(), url, p);
        } catch (Fail f) {
            return answer(f.code, f.getMessage(), null, 0);
        }
    }

    private MockResponse route(String path, HttpUrl url, Map<String, String> p) {
        switch (path) {
            case "/sdk/init": return init(url);
            case "/stat/first_use": return firstUse(p);
            case "/sdk/sms/send": return sendSms(p);
            case "/sdk/sms/check": return checkSms(p);
            case "/sdk/user/login": return login(p);
            case "/sdk/user/register": return register(p);
            case "/sdk/user/info": return userInfo(p);
            case "/sdk/user/password/reset": return resetPassword(p);
            case "/sdk/user/password/change": return changePassword(p);
            case "/sdk/user/mobile/bind": return bindMobile(p, true);
            case "/sdk/user/mobile/unbind": return bindMobile(p, false);
            case "/sdk/user/authentication": return authenticate(p);
            case "/sdk/account/find/mobile": return findByMobile(p);
            case "/sdk/account/find/recharge": return findByRecharge(p);
            case "/sdk/message/list": return messages(p);
            case "/sdk/message/read": return markRead(p);
            case "/sdk/message/chats": return page(message(user(p), s(p, "message_id")).chats, p);
            case "/sdk/message/chats/send": return sendChat(p);
            case "/sdk/rebate": return ok(checkResource(p).get("rebate"));
            case "/sdk/service": return ok(content.get("service"));
            case "/sdk/pay/records/game": return records(p, "0");
            case "/sdk/pay/records/lecoin": return records(p, "1");
            case "/sdk/pay/order/alipay": return aliPayOrder(p);
            case "/sdk/pay/order/wechat": return weChatOrder(p);
            case "/sdk/pay/order/lecoin": return payByLeCoin(p);
            case "/sdk/pay/order/state": return orderState(p);
            case "/game/gift/list": return allGifts(p);
            case "/game/gift/mine": return myGifts(p);
            case "/game/gift/claim": return claimGift(p, false);
            case "/game/gift/wash": return claimGift(p, true);
            case "/game/server/list": return servers(p);
            case "/game/notice": return ok(checkResource(p).get("notice"));
            case "/game/strategy/list": return strategies(p);
            case "/game/strategy/detail": return strategyPage(s(p, "id"));
            case "/pay/wechat": return weChatPage(s(p, "orderid"));
            default:
                break;
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png()));
        }
        JsonElement page = content.getAsJsonObject("pages").get(path.substring(path.lastIndexOf('/') + 1));
        if (path.startsWith("/page/") && page != null) {
            return html(200, "乐玩游戏", page.getAsString());
        }
        return html(404, "404", "<p>页面不存在</p>");
    }

    // ---- init and stat ----

    /** Recomputes the signature over the six sorted parameters as BasePresenter signs them. */
    private MockResponse init(HttpUrl url) {
        String signature = url.queryParameter("signature");
        if (signature == null || signature.isEmpty()) {
            throw new Fail(CODE_SIGN, "缺少签名，初始化失败");
        }
        Map<String, String> params = new TreeMap<>();
        for (String name : new String[]{"appid", "channel", "cid", "imei", "network_mode", "version"}) {
            params.put(name, url.queryParameter(name));
        }
        if (!signature.equals(SignUtil.sign(MapUtil.mapToString(params)))) {
            throw new Fail(CODE_SIGN, "签名错误，初始化失败");
        }
        return ok(content.get("initial_info"));
    }

    private MockResponse firstUse(Map<String, String> p) {
        failIf(s(p, "imei").isEmpty(), "缺少设备标识");
        String key = s(p, "appid") + "/" + s(p, "imei");
        Integer count = firstUse.get(key);
        firstUse.put(key, count == null ? 1 : count + 1);
        return answer(CODE_OK, count == null ? "首次使用已记录" : "设备已记录", null, 0);
    }

    // ---- accounts ----

    private MockResponse sendSms(Map<String, String> p) {
        String mobile = s(p, "mobile");
        String type = s(p, "type");
        failIf(!mobile.matches("1\\d{10}"), "请输入正确的手机号码");
        Account bound = byMobile(mobile);
        if ("1".equals(type)) {
            failIf(bound == null, "该手机号未绑定任何账号");
        } else if ("2".equals(type) || "3".equals(type)) {
            Account account = s(p, "uid").isEmpty() ? user(p) : byUid(s(p, "uid"));
            failIf(account == null, "账号不存在");
            failIf("2".equals(type) && bound != null, "该手机号已绑定其他账号");
            failIf("2".equals(type) && !account.mobile.isEmpty(), "该账号已绑定手机号，请先解绑");
            failIf("3".equals(type) && !mobile.equals(account.mobile), "该手机号不是当前账号绑定的手机号");
        } else {
            throw fail("验证码类型错误");
        }
        smsCodes.put(mobile, new String[]{String.format("%06d", random.nextInt(1000000)), type});
        return ok("验证码已发送");
    }

    private MockResponse checkSms(Map<String, String> p) {
        String mobile = s(p, "mobile");
        checkCode(mobile, s(p, "code"), p.containsKey("type") ? s(p, "type") : null);
        verified.put(mobile, smsCodes.get(mobile)[1]);
        return ok("验证成功");
    }

    /** type null accepts a code of any type. */
    private void checkCode(String mobile, String code, String type) {
        String[] entry = smsCodes.get(mobile);
        failIf(code.isEmpty() || entry == null || !entry[0].equals(code)
                || (type != null && !entry[1].equals(type)), "验证码错误");
    }

    private MockResponse login(Map<String, String> p) {
        String username = s(p, "username");
        Account account = accounts.get(username);
        if (account == null && !username.isEmpty()) {
            account = byMobile(username);
        }
        failIf(account == null, "账号不存在");
        failIf(!account.password.equals(s(p, "password")), "密码错误");
        return ok(userJson(account, newToken(account)));
    }

    private MockResponse register(Map<String, String> p) {
        String username = s(p, "username");
        String password = s(p, "password");
        failIf(!username.matches("[A-Za-z0-9_]{4,20}"), "账号须为4-20位字母、数字或下划线");
        failIf(accounts.containsKey(username), "该账号已被注册");
        failIf(password.length() < 6, "密码长度不能少于6位");
        failIf(!password.equals(s(p, "password_again")), "两次输入的密码不一致");
        Account account = createAccount(username, password, "");
        return ok(userJson(account, newToken(account)));
    }

    /** A free account name for quick registration. */
    private MockResponse userInfo(Map<String, String> p) {
        String free;
        do {
            free = "lw" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(free));
        JsonObject data = new JsonObject();
        data.addProperty("username", free);
        data.addProperty("uid", free);
        return ok(data);
    }

    /** Needs a code checked through sms/check for the mobile bound to the account. */
    private MockResponse resetPassword(Map<String, String> p) {
        String mobile = s(p, "mobile");
        Account account = byMobile(mobile);
        failIf(account == null, "该手机号未绑定任何账号");
        failIf(!"1".equals(verified.get(mobile)), "请先获取并验证短信验证码");
        String password = s(p, "new_passwd");
        failIf(password.length() < 6, "密码长度不能少于6位");
        failIf(!password.equals(s(p, "new_passwd_again")), "两次输入的密码不一致");
        account.password = password;
        verified.remove(mobile);
        smsCodes.remove(mobile);
        return ok(userJson(account, null));
    }

    private MockResponse changePassword(Map<String, String> p) {
        Account account = user(p);
        failIf(!account.password.equals(s(p, "old_password")), "原密码错误");
        failIf(s(p, "new_password").length() < 6, "新密码长度不能少于6位");
        account.password = s(p, "new_password");
        return ok(userJson(account, s(p, "token")));
    }

    private MockResponse bindMobile(Map<String, String> p, boolean bind) {
        Account account = user(p);
        String mobile = s(p, "mobile");
        checkCode(mobile, s(p, "code"), bind ? "2" : "3");
        failIf(bind && byMobile(mobile) != null, "该手机号已绑定其他账号");
        failIf(!bind && !mobile.equals(account.mobile), "该手机号不是当前账号绑定的手机号");
        account.mobile = bind ? mobile : "";
        smsCodes.remove(mobile);
        return answer(CODE_OK, bind ? "绑定成功" : "解绑成功", null, 0);
    }

    private MockResponse authenticate(Map<String, String> p) {
        Account account = user(p);
        String name = s(p, "name");
        failIf(name.length() < 2 || name.length() > 20, "请输入真实姓名");
        failIf(!s(p, "identity_code").matches("\\d{17}[\\dXx]"), "身份证号码格式错误");
        account.auth = 1;
        return answer(CODE_OK, "实名认证成功", null, 0);
    }

    private MockResponse findByMobile(Map<String, String> p) {
        Account account = byMobile(s(p, "mobile"));
        failIf(account == null, "该手机号未绑定任何账号");
        return ok(obj("uid", account.username, "last_visit", account.lastVisit));
    }

    /** A paid order matched by order_id, or by pay_type, amount and the day of recharge_time. */
    private MockResponse findByRecharge(Map<String, String> p) {
        String orderId = s(p, "order_id");
        String day = s(p, "recharge_time").length() >= 10 ? s(p, "recharge_time").substring(0, 10) : "";
        BigDecimal amount = s(p, "amount").matches("\\d+(\\.\\d+)?") ? new BigDecimal(s(p, "amount")) : null;
        for (Order order : orders.values()) {
            boolean byId = !orderId.isEmpty() && orderId.equals(order.id);
            boolean byRecord = order.payType.equals(s(p, "pay_type")) && amount != null
                    && order.amount.compareTo(amount) == 0 && format("yyyy-MM-dd", order.time).equals(day);
            if (order.paid && (byId || byRecord)) {
                return ok(obj("uid", order.username, "last_visit", accounts.get(order.username).lastVisit));
            }
        }
        throw fail("未找到匹配的充值记录");
    }

    // ---- messages ----

    private MockResponse messages(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (Msg msg : user(p).messages) {
            list.add(msg.json);
        }
        return ok(list);
    }

    private MockResponse markRead(Map<String, String> p) {
        message(user(p), s(p, "id")).json.addProperty("is_read", 1);
        return ok("已读");
    }

    private MockResponse sendChat(Map<String, String> p) {
        Msg msg = message(user(p), s(p, "message_id"));
        failIf(s(p, "content").trim().isEmpty(), "消息内容不能为空");
        JsonObject chat = chat(msg, s(p, "content"), true);
        msg.chats.add(chat);
        return ok(chat);
    }

    private Msg message(Account account, String id) {
        for (Msg msg : account.messages) {
            if (msg.json.get("id").getAsString().equals(id)) {
                return msg;
            }
        }
        throw fail("消息不存在");
    }

    private JsonObject chat(Msg msg, String text, boolean self) {
        return obj("id", String.valueOf(nextId++), "message_id", msg.json.get("id").getAsString(), "content", text,
                "time", now(), "user_avatar", base + (self ? "img/avatar.png" : "img/msg_service.png"),
                "current_status", 2, "is_self", self ? 1 : 0);
    }

    // ---- pay ----

    private MockResponse records(Map<String, String> p, String orderType) {
        Account account = user(p);
        List<JsonObject> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.username.equals(account.username) && order.orderType.equals(orderType)) {
                list.add(0, obj("orderid", order.id, "name", orderName(order), "amount", money(order.amount),
                        "time", format("yyyy-MM-dd HH:mm:ss", order.time), "status", order.paid ? 1 : 0));
            }
        }
        return page(list, p);
    }

    private Order createOrder(Map<String, String> p, String payType) {
        Account account = user(p);
        String amount = s(p, "amount");
        failIf(!amount.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(amount).signum() <= 0, "充值金额错误");
        String orderType = s(p, "order_type").isEmpty() ? "0" : s(p, "order_type");
        failIf(!"0".equals(orderType) && !"1".equals(orderType), "订单类型错误");
        Order order = new Order();
        order.time = System.currentTimeMillis();
        order.id = "LW" + format("yyyyMMddHHmmss", order.time) + String.format("%04d", nextId++);
        order.username = account.username;
        order.amount = new BigDecimal(amount);
        order.orderType = orderType;
        order.payType = payType;
        order.notifyUrl = s(p, "notify_url");
        return order;
    }

    private MockResponse aliPayOrder(Map<String, String> p) {
        Order order = createOrder(p, "11");
        orders.put(order.id, order);
        String info = new HttpUrl.Builder().scheme("http").host("alipay").addQueryParameter("app_id", "lewan_stub")
                .addQueryParameter("out_trade_no", order.id).addQueryParameter("total_amount", money(order.amount))
                .addQueryParameter("subject", orderName(order)).addQueryParameter("notify_url", order.notifyUrl)
                .build().encodedQuery();
        return ok(obj("order_info", info, "orderid", order.id));
    }

    private MockResponse weChatOrder(Map<String, String> p) {
        Order order = createOrder(p, "39");
        orders.put(order.id, order);
        return ok(obj("pay_url", base + "pay/wechat?orderid=" + order.id, "orderid", order.id));
    }

    private MockResponse payByLeCoin(Map<String, String> p) {
        Order order = createOrder(p, "36");
        failIf("1".equals(order.orderType), "乐币不能用于充值乐币");
        Account account = accounts.get(order.username);
        failIf(account.lecoin.compareTo(order.amount) < 0, "乐币余额不足");
        account.lecoin = account.lecoin.subtract(order.amount);
        order.paid = true;
        orders.put(order.id, order);
        return ok(userJson(account, s(p, "token")));
    }

    private MockResponse orderState(Map<String, String> p) {
        Account account = user(p);
        Order order = orders.get(s(p, "orderid"));
        failIf(order == null || !order.username.equals(account.username), "订单不存在");
        failIf(!order.paid, "订单未支付");
        return ok(userJson(account, s(p, "token")));
    }

    private MockResponse weChatPage(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return html(404, "404", "<p>订单不存在</p>");
        }
        return html(200, "微信支付", "<h3>微信支付</h3><p>订单号：" + order.id + "</p><p>金额：" + money(order.amount)
                + " 元</p><p>状态：" + (order.paid ? "已支付" : "待支付") + "</p>");
    }

    // ---- game content ----

    private MockResponse allGifts(Map<String, String> p) {
        checkResource(p);
        Account account = accounts.get(tokens.get(s(p, "token")));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : content.getAsJsonArray("gifts")) {
            JsonObject gift = e.getAsJsonObject();
            String code = account == null ? null : account.claimed.get(gift.get("id").getAsString());
            list.add(giftJson(gift, code == null ? "" : code, code == null ? "0" : "1"));
        }
        return page(list, p);
    }

    /** type "0" the user's claimed gifts, "1" the washed ones. */
    private MockResponse myGifts(Map<String, String> p) {
        checkResource(p);
        Account account = checkUid(user(p), p);
        String type = s(p, "type");
        failIf(!"0".equals(type) && !"1".equals(type), "礼包类型错误");
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : ("0".equals(type) ? account.claimed : account.washed).entrySet()) {
            list.add(0, giftJson(gift(entry.getKey()), entry.getValue(), "0".equals(type) ? "1" : "2"));
        }
        return page(list, p);
    }

    /** Claiming twice answers the same code (claims count against the stock); washing gives a new one. */
    private MockResponse claimGift(Map<String, String> p, boolean wash) {
        Account account = checkUid(user(p), p);
        JsonObject gift = gift(s(p, "gift_id"));
        String id = gift.get("id").getAsString();
        String code = wash ? null : account.claimed.get(id);
        if (code == null) {
            int issued = giftIssued.containsKey(id) ? giftIssued.get(id) : 0;
            failIf(!wash && issued >= gift.get("stock").getAsInt(), "礼包已被领完");
            giftIssued.put(id, wash ? issued : issued + 1);
            StringBuilder sb = new StringBuilder(gift.get("prefix").getAsString());
            for (int i = 0; i < 8; i++) {
                sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            code = sb.toString();
            (wash ? account.washed : account.claimed).put(id, code);
        }
        return ok(giftJson(gift, code, wash ? "2" : "1"));
    }

    private JsonObject gift(String id) {
        for (JsonElement e : content.getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw fail("礼包不存在");
    }

    private JsonObject giftJson(JsonObject gift, String code, String type) {
        return obj("id", gift.get("id").getAsString(), "name", gift.get("name").getAsString(),
                "content", gift.get("content").getAsString(), "code", code, "type", type);
    }

    /** Server openings of one class, dated relative to today. */
    private MockResponse servers(Map<String, String> p) {
        checkResource(p);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : content.getAsJsonArray("servers")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("class").getAsString().equals(s(p, "class"))) {
                String[] hm = item.get("time").getAsString().split(":");
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, item.get("day").getAsInt());
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                c.set(Calendar.SECOND, 0);
                long millis = c.getTimeInMillis() / 1000 * 1000;
                list.add(obj("server_name", item.get("server_name").getAsString(),
                        "star_time", format("yyyy-MM-dd HH:mm:ss", millis), "star_timestamp", millis / 1000));
            }
        }
        return page(list, p);
    }

    private MockResponse strategies(Map<String, String> p) {
        checkResource(p);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : content.getAsJsonArray("strategies")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("type").getAsString().equals(s(p, "type"))) {
                String id = item.get("id").getAsString();
                list.add(obj("id", id, "title", item.get("title").getAsString(), "time", item.get("time").getAsString(),
                        "share_url", base + "game/strategy/detail?id=" + id));
            }
        }
        return page(list, p);
    }

    private MockResponse strategyPage(String id) {
        for (JsonElement e : content.getAsJsonArray("strategies")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("id").getAsString().equals(id)) {
                String title = item.get("title").getAsString();
                return html(200, title, "<h3>" + title + "</h3>" + item.get("html").getAsString());
            }
        }
        return html(404, "404", "<p>内容不存在</p>");
    }

    /** A resource_id that is sent must be this game's; answers the content. */
    private JsonObject checkResource(Map<String, String> p) {
        String id = p.get("resource_id");
        String game = content.getAsJsonObject("initial_info").get("resource_id").getAsString();
        failIf(id != null && !id.equals(game), "游戏不存在");
        return content;
    }

    // ---- helpers ----

    private void loadContent() {
        InputStream in = LewanStubServer.class.getResourceAsStream("lewan_content.json");
        if (in == null) {
            throw new IllegalStateException("lewan_content.json not on the classpath");
        }
        try {
            String text = Okio.buffer(Okio.source(in)).readUtf8();
            in.close();
            content = new JsonParser().parse(text.replace("${server}", base)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement e : content.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            createAccount(a.get("username").getAsString(), a.get("password").getAsString(),
                    a.get("mobile").getAsString()).auth = a.get("has_authentication").getAsInt();
        }
    }

    /** New accounts get the message templates of the data file, each with its own id and chats. */
    private Account createAccount(String username, String password, String mobile) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        account.mobile = mobile;
        account.shortUid = String.valueOf(nextShortUid++);
        account.lastVisit = now();
        for (JsonElement e : content.getAsJsonArray("messages")) {
            Msg msg = new Msg();
            msg.json = e.getAsJsonObject().deepCopy();
            JsonElement chats = msg.json.remove("chats");
            msg.json.addProperty("id", String.valueOf(nextId++));
            msg.json.addProperty("time", now());
            msg.json.addProperty("is_read", 0);
            if (chats != null) {
                for (JsonElement text : chats.getAsJsonArray()) {
                    msg.chats.add(chat(msg, text.getAsString(), false));
                }
            }
            account.messages.add(msg);
        }
        accounts.put(username, account);
        return account;
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.username);
        account.lastVisit = now();
        return token;
    }

    /** The account of the request's token (form field first, then query); else "请先登录". */
    private Account user(Map<String, String> p) {
        String username = tokens.get(s(p, "token"));
        if (username == null) {
            throw new Fail(CODE_LOGIN, "请先登录");
        }
        return accounts.get(username);
    }

    /** A uid that is sent (account name or short_uid) must be the token's account. */
    private Account checkUid(Account account, Map<String, String> p) {
        String uid = s(p, "uid");
        failIf(!uid.isEmpty() && !uid.equals(account.username) && !uid.equals(account.shortUid),
                "账号信息不一致，请重新登录");
        return account;
    }

    private Account byUid(String uid) {
        for (Account account : accounts.values()) {
            if (uid.equals(account.username) || uid.equals(account.shortUid)) {
                return account;
            }
        }
        return null;
    }

    private Account byMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (!mobile.isEmpty() && mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    private JsonObject userJson(Account account, String token) {
        return obj("username", account.username, "uid", account.username, "short_uid", account.shortUid,
                "token", token, "mobile", account.mobile, "has_authentication", account.auth,
                "avatar_url", base + "img/avatar.png", "amount", money(account.lecoin));
    }

    private String orderName(Order order) {
        return "1".equals(order.orderType) ? "乐币充值"
                : content.getAsJsonObject("initial_info").get("name").getAsString() + "充值";
    }

    private MockResponse page(List<JsonObject> all, Map<String, String> p) {
        int page = s(p, "page").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(s(p, "page"))) : 1;
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (JsonObject item : all.subList(from, to)) {
            list.add(item);
        }
        // isContinue is 1 while a page has items and 0 once a page comes back empty: the lists
        // (ServerListDialog shows no rows of a page answered with 0) load on until then.
        return answer(CODE_OK, "成功", list, list.size() > 0 ? 1 : 0);
    }

    private MockResponse ok(JsonElement data) {
        return answer(CODE_OK, "成功", data, 0);
    }

    private MockResponse ok(String data) {
        return answer(CODE_OK, "成功", new JsonPrimitive(data), 0);
    }

    private MockResponse answer(int code, String msg, JsonElement data, int isContinue) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        if (data != null) {
            body.add("data", data);
        }
        body.addProperty("isContinue", isContinue);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static MockResponse html(int status, String title, String body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body>" + body + "</body></html>");
    }

    /** Pairs of name and value; null values are left out. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Number) {
                o.addProperty((String) pairs[i], (Number) value);
            } else if (value != null) {
                o.addProperty((String) pairs[i], value.toString());
            }
        }
        return o;
    }

    /** A 16×16 orange PNG (it shows on the blue headers), made once. */
    private byte[] png() {
        if (png == null) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    image.setRGB(x, y, 0xff9800);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            png = out.toByteArray();
        }
        return png;
    }

    private static String s(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
