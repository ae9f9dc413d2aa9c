/*
 * Stand-in for the app's API server (the real one cannot be had): every endpoint in http/BaseUrl,
 * over HTTPS on 127.0.0.1, with in-memory state seeded with one demo user, items and areas. Every answer is
 * computed from the request and from what earlier calls changed. Answers are JSON
 * {code, message, data}; 200 is success. Calls that need a user are checked by the headers token,
 * timestamp and signature (SHA1 hex of token + "_" + timestamp). Verification codes are "sent" by
 * printing them to this server's log. Recharge orders stay unpaid: this is a billing stand-in.
 * Its certificate for 127.0.0.1 is made at start by the JDK's keytool; the keystore it writes also
 * holds that certificate as a trusted entry, so a client can take it as its trust store.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=apiserver.ApiServer [-Dexec.args=PORT]
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    public static final String DEMO_MOBILE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";
    public static final String STORE_PASSWORD = "apiserver";

    /** Thrown by an endpoint to answer a non-success code with a message for the app's toast. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class User {
        public long id;
        public Long parentId;
        public String mobile, nickname, password, token, rongToken;
        public BigDecimal balance = BigDecimal.ZERO;
        public final Set<Long> contacts = new LinkedHashSet<>();
    }

    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;
    private File keyStore;
    private String base;
    private long nextId;

    /** While set, every call is answered 503 with no body, as by a server that is down. */
    public volatile boolean down;

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    public final List<Map<String, Object>> feedbacks = new ArrayList<>();
    public final List<Map<String, Object>> addresses = new ArrayList<>();
    public final List<Map<String, Object>> areas = new ArrayList<>();
    public final List<Map<String, Object>> applies = new ArrayList<>();
    public final List<Map<String, Object>> items = new ArrayList<>();
    public final List<Map<String, Object>> orders = new ArrayList<>();
    public final List<Map<String, Object>> accounts = new ArrayList<>();
    public final List<Map<String, Object>> cashes = new ArrayList<>();
    public final List<Map<String, Object>> recharges = new ArrayList<>();
    public final Map<String, Object> newestVersion = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer();
        int port = api.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server: " + api.base + "/api/v1/  demo user " + DEMO_MOBILE + " / " + DEMO_PASSWORD
                + "  certificate " + new File(api.keyStore.getParentFile(), "cert.pem"));
    }

    /** Starts on 127.0.0.1 at the port (0: any free one) with fresh seed data; returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        base = "https://127.0.0.1:" + server.getAddress().getPort();
        reset();
        server.createContext("/api/v1/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** The keystore (PKCS12, password STORE_PASSWORD) with this server's key and, trusted, its certificate. */
    public File keyStore() {
        return keyStore;
    }

    private SSLContext tls() throws IOException {
        File dir = Files.createTempDirectory("apiserver").toFile();
        keyStore = new File(dir, "api.p12");
        String pem = new File(dir, "cert.pem").getPath();
        String store = keyStore.getPath();
        keytool("-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1,DNS:localhost", "-keystore", store);
        keytool("-exportcert", "-rfc", "-alias", "api", "-file", pem, "-keystore", store);
        keytool("-importcert", "-noprompt", "-alias", "trusted", "-file", pem, "-keystore", store);
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        command.addAll(List.of(args));
        command.addAll(List.of("-storetype", "PKCS12", "-storepass", STORE_PASSWORD));
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool: " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Drops all state and seeds the demo user, the items, the areas and the newest version. */
    public synchronized void reset() {
        down = false;
        nextId = 1;
        for (List<?> list : List.of(feedbacks, addresses, areas, applies, items, orders, accounts, cashes, recharges)) {
            list.clear();
        }
        users.clear();
        codes.clear();
        User demo = addUser(DEMO_MOBILE, DEMO_PASSWORD, "禅友", null);
        demo.balance = new BigDecimal(500);
        String[][] seedAreas = {
                {"广东省", "广州市", "天河区", "越秀区", "深圳市", "南山区", "福田区"},
                {"浙江省", "杭州市", "西湖区", "上城区", "宁波市", "海曙区", "江北区"},
                {"四川省", "成都市", "武侯区", "锦江区", "绵阳市", "涪城区", "游仙区"}};
        for (String[] p : seedAreas) {
            long province = addArea(0, p[0]);
            for (int c = 1; c < p.length; c += 3) {
                long city = addArea(province, p[c]);
                addArea(city, p[c + 1]);
                addArea(city, p[c + 2]);
            }
        }
        for (int i = 1; i <= 25; i++) {
            Map<String, Object> item = row("title", "禅意好物" + i, "price", 10 * i, "pic_url", base + "/img/item" + i + ".png");
            item.put("top", i <= 3);
            items.add(item);
        }
        newestVersion.put("name", "1.1");
        newestVersion.put("description", "修复了一些问题，体验更流畅");
        newestVersion.put("url", base + "/app/chan-1.1.apk");
    }

    private long addArea(long parentId, String name) {
        Map<String, Object> area = row("name", name);
        area.put("parent_id", parentId);
        areas.add(area);
        return (Long) area.get("id");
    }

    public User addUser(String mobile, String password, String nickname, Long parentId) {
        User u = new User();
        u.id = nextId++;
        u.mobile = mobile;
        u.password = password;
        u.nickname = nickname;
        u.parentId = parentId;
        u.rongToken = mobile + "@" + hex(8);
        users.put(u.id, u);
        return u;
    }

    /** A new row with the next id and the given key, value pairs. */
    private Map<String, Object> row(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", nextId++);
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        if (down) {
            ex.sendResponseHeaders(503, -1);
            ex.close();
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String path = ex.getRequestURI().getPath().substring("/api/v1/".length());
            Object[] result;
            synchronized (this) {
                result = call(path, p, ex);
            }
            answer.put("code", 200);
            answer.put("message", result[0]);
            answer.put("data", result[1]);
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("message", e.getMessage());
        }
        byte[] body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> m = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return m;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The caller, from the token and signature headers. */
    private User caller(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("token");
        String timestamp = ex.getRequestHeaders().getFirst("timestamp");
        String signature = ex.getRequestHeaders().getFirst("signature");
        if (token == null || timestamp == null || signature == null) {
            throw new ApiError(401, "请先登录");
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                if (!sha1(token + "_" + timestamp).equals(signature)) {
                    throw new ApiError(401, "签名错误");
                }
                return u;
            }
        }
        throw new ApiError(401, "登录已失效，请重新登录");
    }

    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String need(Map<String, String> p, String name, String message) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(400, message);
        }
        return v.trim();
    }

    private static long id(Map<String, String> p, String name) {
        try {
            return Long.parseLong(need(p, name, "参数错误"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数错误");
        }
    }

    private static BigDecimal money(String text) {
        try {
            BigDecimal m = new BigDecimal(text.trim());
            if (m.signum() > 0) {
                return m;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new ApiError(400, "请输入正确的金额");
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private void checkCode(String mobile, String code) {
        if (!code.equals(codes.get(mobile))) {
            throw new ApiError(400, "验证码错误");
        }
        codes.remove(mobile);
    }

    private static Map<String, Object> userMap(User u, boolean full) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("mobile", u.mobile);
        m.put("nickname", u.nickname);
        if (full) {
            m.put("balance", u.balance);
            m.put("token", u.token);
            m.put("rong_token", u.rongToken);
        }
        return m;
    }

    /** The caller's own row in a list, by the "id" parameter. */
    private static Map<String, Object> own(List<Map<String, Object>> list, long id, User u, String missing) {
        for (Map<String, Object> m : list) {
            if (m.get("id").equals(id) && m.get("user_id").equals(u.id)) {
                return m;
            }
        }
        throw new ApiError(404, missing);
    }

    private static List<Map<String, Object>> view(List<Map<String, Object>> rows, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : keys) {
                m.put(k, r.get(k));
            }
            out.add(m);
        }
        return out;
    }

    private static List<Map<String, Object>> mine(List<Map<String, Object>> rows, User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            if (r.get("user_id").equals(u.id)) {
                out.add(r);
            }
        }
        return out;
    }

    private static <T> List<T> page(List<T> rows, Map<String, String> p) {
        int page = Math.max(1, (int) id(p, "page"));
        int size = Math.max(1, (int) id(p, "size"));
        int from = Math.min(rows.size(), (page - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    /** Runs one endpoint: {message, data}, or throws ApiError. */
    private Object[] call(String path, Map<String, String> p, HttpExchange ex) {
        switch (path) {
            case "personal/sendCode": {
                String mobile = need(p, "mobile", "请输入手机号！");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("[SMS] " + mobile + " 验证码：" + code);
                return new Object[]{"验证码已发送", null};
            }
            case "personal/register": {
                String mobile = need(p, "mobile", "请输入手机号！");
                String password = need(p, "password", "请输入密码！");
                String nickname = need(p, "nickname", "请输入昵称！");
                Long parentId = null;
                if (p.get("parentId") != null && !p.get("parentId").trim().isEmpty()) {
                    parentId = id(p, "parentId");
                    if (!users.containsKey(parentId)) {
                        throw new ApiError(400, "推广ID不存在");
                    }
                }
                if (byMobile(mobile) != null) {
                    throw new ApiError(400, "该手机号已注册");
                }
                checkCode(mobile, need(p, "code", "请输入验证码！"));
                addUser(mobile, password, nickname, parentId);
                return new Object[]{"注册成功", null};
            }
            case "personal/login": {
                User u = byMobile(need(p, "mobile", "请输入手机号！"));
                if (u == null || !u.password.equals(p.get("password"))) {
                    throw new ApiError(400, "手机号或密码错误");
                }
                u.token = hex(16);
                return new Object[]{"登录成功", userMap(u, true)};
            }
            case "personal/forgetPwd": {
                String mobile = need(p, "mobile", "请输入手机号！");
                String password = need(p, "password", "请输入密码！");
                User u = byMobile(mobile);
                if (u == null) {
                    throw new ApiError(404, "该手机号未注册");
                }
                checkCode(mobile, need(p, "code", "请输入验证码！"));
                u.password = password;
                return new Object[]{"密码已重置", null};
            }
            case "personal/checkVersion":
                if (newestVersion.get("name").equals(p.get("name"))) {
                    throw new ApiError(400, "已是最新版本");
                }
                return new Object[]{"发现新版本", new LinkedHashMap<>(newestVersion)};
            case "personal/getAreaByParentId": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> a : areas) {
                    if (a.get("parent_id").equals(id(p, "parentId"))) {
                        out.add(a);
                    }
                }
                return new Object[]{"", view(out, "id", "name")};
            }
            case "item/getTopItemList": {
                List<Map<String, Object>> top = new ArrayList<>();
                for (Map<String, Object> i : items) {
                    if ((Boolean) i.get("top")) {
                        top.add(i);
                    }
                }
                return new Object[]{"", view(top, "id", "title", "price", "pic_url")};
            }
            case "item/getItemPage":
                return new Object[]{"", view(page(items, p), "id", "title", "price", "pic_url")};
            default:
                return callAsUser(path, p, caller(ex));
        }
    }

    private Object[] callAsUser(String path, Map<String, String> p, User u) {
        switch (path) {
            case "personal/getUserInfo":
                return new Object[]{"", userMap(u, true)};
            case "personal/updatePwd":
                if (!u.password.equals(p.get("oldPwd"))) {
                    throw new ApiError(400, "旧密码错误");
                }
                u.password = need(p, "newPwd", "请输入新密码！");
                return new Object[]{"密码修改成功", null};
            case "personal/getUserByMobile": {
                User found = byMobile(need(p, "mobile", "请输入手机号码！"));
                if (found == null) {
                    throw new ApiError(404, "该用户不存在");
                }
                return new Object[]{"", userMap(found, false)};
            }
            case "personal/feedback":
                feedbacks.add(row("user_id", u.id, "content", need(p, "content", "请输入内容！")));
                return new Object[]{"感谢您的反馈", null};
            case "personal/getReceiveAddressList":
                return new Object[]{"", view(mine(addresses, u), "id", "name", "mobile", "address", "is_default")};
            case "personal/getDefaultAddress":
                for (Map<String, Object> a : mine(addresses, u)) {
                    if ((Boolean) a.get("is_default")) {
                        return new Object[]{"", view(List.of(a), "id", "name", "mobile", "address", "is_default").get(0)};
                    }
                }
                throw new ApiError(404, "请先设置默认收货地址");
            case "personal/addReceiveAddress": {
                JSONObject json = JSON.parseObject(need(p, "json", "参数错误"));
                Map<String, Object> a = row("user_id", u.id, "name", json.getString("name"), "mobile", json.getString("mobile"),
                        "address", json.getString("address"), "is_default", Boolean.TRUE.equals(json.getBoolean("is_default")));
                for (String k : new String[]{"name", "mobile", "address"}) {
                    if (a.get(k) == null || ((String) a.get(k)).trim().isEmpty()) {
                        throw new ApiError(400, "请填写完整的收货地址");
                    }
                }
                if ((Boolean) a.get("is_default")) {
                    for (Map<String, Object> other : mine(addresses, u)) {
                        other.put("is_default", false);
                    }
                }
                addresses.add(a);
                return new Object[]{"添加成功", null};
            }
            case "personal/setDefaultAddress": {
                Map<String, Object> a = own(addresses, id(p, "id"), u, "地址不存在");
                for (Map<String, Object> other : mine(addresses, u)) {
                    other.put("is_default", other == a);
                }
                return new Object[]{"设置成功", null};
            }
            case "personal/deleteAddress":
                addresses.remove(own(addresses, id(p, "id"), u, "地址不存在"));
                return new Object[]{"删除成功", null};
            case "im/applyFriend": {
                User to = byMobile(need(p, "mobile", "请输入手机号码！"));
                if (to == null) {
                    throw new ApiError(404, "该用户不存在");
                }
                if (to == u) {
                    throw new ApiError(400, "不能添加自己为好友");
                }
                if (u.contacts.contains(to.id)) {
                    throw new ApiError(400, "你们已经是好友了");
                }
                applies.add(row("user_id", to.id, "from_id", u.id, "content", p.get("content")));
                return new Object[]{"好友申请已发送", null};
            }
            case "im/getFriendApplyList": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> a : mine(applies, u)) {
                    Map<String, Object> m = new LinkedHashMap<>(a);
                    m.put("nickname", users.get(a.get("from_id")).nickname);
                    out.add(m);
                }
                return new Object[]{"", view(out, "id", "nickname", "content")};
            }
            case "im/confirmApply": {
                Map<String, Object> a = own(applies, id(p, "applyId"), u, "好友申请不存在");
                User from = users.get(a.get("from_id"));
                u.contacts.add(from.id);
                from.contacts.add(u.id);
                applies.remove(a);
                return new Object[]{"已添加好友", null};
            }
            case "im/deleteFriendApply":
                applies.remove(own(applies, id(p, "id"), u, "好友申请不存在"));
                return new Object[]{"已拒绝", null};
            case "im/getContactList": {
                List<Object> out = new ArrayList<>();
                for (long id : u.contacts) {
                    out.add(userMap(users.get(id), false));
                }
                return new Object[]{"", out};
            }
            case "order/buyItem":
                return buyItem(JSON.parseObject(need(p, "json", "参数错误")), u);
            case "order/getOrderPage": {
                List<Map<String, Object>> newest = new ArrayList<>(mine(orders, u));
                java.util.Collections.reverse(newest);
                return new Object[]{"", view(page(newest, p), "id", "title", "price", "pic_url", "status")};
            }
            case "pay/getAccountList":
                return new Object[]{"", view(mine(accounts, u), "id", "account", "name")};
            case "pay/addAccount": {
                JSONObject json = JSON.parseObject(need(p, "json", "参数错误"));
                String account = json.getString("account");
                String name = json.getString("name");
                if (account == null || account.trim().isEmpty() || name == null || name.trim().isEmpty()) {
                    throw new ApiError(400, "请填写姓名和支付宝账号");
                }
                accounts.add(row("user_id", u.id, "account", account, "name", name));
                return new Object[]{"添加成功", null};
            }
            case "pay/deleteAccount":
                accounts.remove(own(accounts, id(p, "id"), u, "账号不存在"));
                return new Object[]{"删除成功", null};
            case "pay/applyCash": {
                BigDecimal money = money(need(p, "money", "请输入提现金额！"));
                Map<String, Object> account = own(accounts, id(p, "accountId"), u, "提现账号不存在");
                if (money.compareTo(u.balance) > 0) {
                    throw new ApiError(400, "余额不足");
                }
                u.balance = u.balance.subtract(money);
                cashes.add(row("user_id", u.id, "account_id", account.get("id"), "money", money));
                return new Object[]{"提现申请已提交", null};
            }
            case "pay/addOrder":
                recharges.add(row("user_id", u.id, "money", money(need(p, "money", "请输入充值金额！")), "paid", false));
                return new Object[]{"充值订单已创建，等待支付", null};
            default:
                throw new ApiError(404, "接口不存在");
        }
    }

    private Object[] buyItem(JSONObject json, User u) {
        Map<String, Object> item = null;
        for (Map<String, Object> i : items) {
            if (i.get("id").equals(json.getLong("item_id"))) {
                item = i;
            }
        }
        if (item == null) {
            throw new ApiError(404, "商品不存在");
        }
        if (!item.get("price").equals(json.getInteger("price"))) {
            throw new ApiError(400, "商品价格已变化");
        }
        if (json.getString("address") == null || json.getString("address").trim().isEmpty()) {
            throw new ApiError(400, "请选择收货地址");
        }
        BigDecimal price = new BigDecimal((Integer) item.get("price"));
        if (u.balance.compareTo(price) < 0) {
            throw new ApiError(400, "余额不足");
        }
        u.balance = u.balance.subtract(price);
        orders.add(row("user_id", u.id, "item_id", item.get("id"), "title", item.get("title"), "price", item.get("price"),
                "pic_url", item.get("pic_url"), "status", 2, "address", json.getString("address"),
                "mobile", json.getString("mobile"), "name", json.getString("name")));
        return new Object[]{"购买成功", null};
    }
}
