// Stand-in for the app's shop server (API at POST https://<host>/index.php?p=api), not the real server.
// The server's data: the seed file loaded into fastjson objects, changed in place by the handlers
// (all calls are made under the server's lock), plus the helpers the handlers share.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final String WWW = "http://www.shop.example/", IMG = "http://img.shop.example/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An error answer: {"error":code,"msg":msg}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    JSONObject d;
    /** phone -> {code, type, "1" once used}. */
    final Map<String, String[]> codes = new HashMap<>();
    /** openid -> {source, nickname} of third-party logins not yet bound. */
    final Map<String, JSONObject> pendingThird = new HashMap<>();
    /** path -> bytes of pictures uploaded with evaluations. */
    final Map<String, byte[]> uploads = new HashMap<>();

    void load(Path file) throws Exception {
        d = JSON.parseObject(Files.readString(file, StandardCharsets.UTF_8));
        codes.clear();
        pendingThird.clear();
        uploads.clear();
        long now = System.currentTimeMillis() / 1000;
        for (String t : new String[]{"messages", "showComments", "comments"})
            for (JSONObject row : rows(t)) {
                row.put("time", now - row.getLongValue("ago"));
                for (JSONObject rep : objs(row.getJSONArray("replies"))) rep.put("time", now - rep.getLongValue("ago"));
            }
        for (JSONObject g : rows("goods"))
            for (JSONObject sale : objs(g.getJSONArray("sales"))) sale.put("goodsid", g.getString("goodsid"));
    }

    // ---- tables ----
    JSONArray t(String name) {
        JSONArray a = d.getJSONArray(name);
        if (a == null) d.put(name, a = new JSONArray());
        return a;
    }

    List<JSONObject> rows(String table) {
        return objs(t(table));
    }

    static List<JSONObject> objs(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (Object o : a) out.add((JSONObject) o);
        return out;
    }

    JSONObject find(String table, String key, String val) {
        for (JSONObject row : rows(table)) if (String.valueOf(row.get(key)).equals(val)) return row;
        return null;
    }

    List<JSONObject> where(String table, String key, String val) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows(table)) if (String.valueOf(row.get(key)).equals(val)) out.add(row);
        return out;
    }

    String nextId(String table, String key, int floor) {
        int max = floor;
        for (JSONObject row : rows(table)) max = Math.max(max, row.getIntValue(key));
        return String.valueOf(max + 1);
    }

    // ---- lookups ----
    JSONObject user(Req r) {
        String sign = r.str("sign");
        JSONObject u = sign.isEmpty() ? null : find("users", "appSecret", sign);
        if (u == null) throw fail("请先登录");
        return u;
    }

    JSONObject goods(String id) {
        return find("goods", "goodsid", id);
    }

    JSONObject sale(String saleid) {
        for (JSONObject g : rows("goods"))
            for (JSONObject s : objs(g.getJSONArray("sales"))) if (s.getString("saleid").equals(saleid)) return s;
        return null;
    }

    JSONObject shop(String id) {
        return find("shops", "shopid", id);
    }

    String shopName(String id) {
        JSONObject s = shop(id);
        return s == null ? "" : s.getString("name");
    }

    /** Sub-category (or top category) name. */
    String cateName(String cateid) {
        for (JSONObject top : rows("categories")) {
            if (top.getString("cateid").equals(cateid)) return top.getString("name");
            for (JSONObject sub : objs(top.getJSONArray("subcate")))
                if (sub.getString("cateid").equals(cateid)) return sub.getString("name");
        }
        return "";
    }

    String topOf(String cateid) {
        for (JSONObject top : rows("categories"))
            for (JSONObject sub : objs(top.getJSONArray("subcate")))
                if (sub.getString("cateid").equals(cateid)) return top.getString("cateid");
        return cateid;
    }

    /** The user data that login and the third-party logins return. */
    static JSONObject userData(JSONObject u) {
        JSONObject qq = u.getJSONObject("qq"), wx = u.getJSONObject("wx");
        String pw = u.getString("password");
        return o("id", u.getIntValue("id"), "nickname", u.getString("nickname"), "phone", u.getString("phone"),
                "avatar", WWW + u.getString("avatar"), "appSecret", u.getString("appSecret"),
                "password", pw == null || pw.isEmpty() ? "" : md5(pw),
                "wechat_connect", o("is_connect", wx == null ? 0 : 1, "nickname", wx == null ? "" : wx.getString("nickname")),
                "qq_connect", o("is_connect", qq == null ? 0 : 1, "nickname", qq == null ? "" : qq.getString("nickname")));
    }

    JSONObject userById(String id) {
        return find("users", "id", id);
    }

    // ---- SMS codes ----
    /** Checks and uses up the last code issued for the phone. */
    void useCode(String phone, String vcode) {
        String[] c = codes.get(phone);
        if (c == null || vcode.isEmpty() || !c[0].equals(vcode) || c[2].equals("1")) throw fail("验证码不正确或已过期");
        c[2] = "1";
    }

    // ---- money, time, JSON ----
    static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            throw fail("金额格式不正确");
        }
    }

    static String m(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    void addMoney(JSONObject u, BigDecimal amount, String event) {
        BigDecimal bal = dec(u.getString("balance")).add(amount);
        u.put("balance", m(bal));
        t("moneylog").add(o("logid", nextId("moneylog", "logid", 0), "uid", u.getString("id"), "event", event,
                "amount", m(amount), "date_time", now()));
    }

    /** A pending payment: what recharge and order confirm hand out; it is never marked paid. */
    JSONObject payment(JSONObject u, String ordersid, BigDecimal money, String orderId) {
        JSONObject p = o("id", nextId("payments", "id", 5000), "uid", u.getString("id"), "order_id", orderId);
        p.put("ordersid", ordersid == null ? p.getString("id") : ordersid);
        t("payments").add(p);
        return o("order_id", orderId, "ordersid", p.getString("ordersid"), "url", "https://pay.shop.example/pay?order_id=" + orderId
                + "&ordersid=" + p.getString("ordersid"), "def_pay", o("cur_money", m(money)));
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String tradeNo(String suffix) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + suffix;
    }

    static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    static String epochText(long sec, String pattern) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(sec), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern(pattern));
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONObject ok(String msg, Object data) {
        JSONObject j = o("error", 0, "msg", msg);
        if (data != null) j.put("data", data);
        return j;
    }

    static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    static String need(Req r, String field, String msg) {
        String v = r.str(field);
        if (v.isEmpty()) throw fail(msg);
        return v;
    }
}
