// Stand-in for the app's shop server (API at POST https://<host>/index.php?p=api), not the real server.
// The account side: login, register, SMS codes, passwords, third-party logins, balance and its log,
// recharge and withdrawal, addresses, private messages, collections.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.List;

import static shopserver.Store.*;

/**
 * Answers the account requests against the in-memory tables of Store. handle maps a request key to
 * a handler, which reads its parameters from Req, reads or changes rows in place and returns the
 * JSON answer; bad input throws a Fail, which only resetPayPass catches itself, to give its
 * object-shaped msg. SMS codes are kept in Store.codes and checked by useCode. An unbound openid
 * waits in pendingThird from thirdLogin until connetUser or connect binds it to a user. Balance
 * changes go through Store.addMoney and Store.payment.
 */
final class Account {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String PHONE = "1\\d{10}";

    /** Answers the account requests; null when the key is not one of them. */
    static JSONObject handle(Store s, Req r, String key) {
        return switch (key) {
            case "login/login" -> login(s, r);
            case "login/GetLoginUrl" -> ok("ok", WWW + "index.php?job=weblogin&sign=" + s.user(r).getString("appSecret"));
            case "register/" -> register(s, r);
            case "sendVcode/sendVcode" -> sendVcode(s, r);
            case "resetPass/reset" -> resetPass(s, r);
            case "resetPass/ResetPayPass" -> resetPayPass(s, r);
            case "thirdLogin/register" -> thirdLogin(s, r);
            case "thirdLogin/connetUser" -> connetUser(s, r);
            case "thirdLogin/connect" -> connect(s, r);
            case "thirdLogin/setPass" -> setPass(s, r);
            case "money/balance" -> ok("ok", s.user(r).getString("balance"));
            case "money/moneylog" -> moneylog(s, r);
            case "memberBalance/recharge" -> recharge(s, r);
            case "memberwithdrawal/withdrawal" -> withdraw(s, r);
            case "address/list" -> addresses(s, r);
            case "address/setdefault" -> setDefault(s, r);
            case "address/deladdress" -> delAddress(s, r);
            case "address/add", "address/edit" -> saveAddress(s, r, key.endsWith("edit"));
            case "private_msg/Pmsglist" -> conversations(s, r);
            case "private_msg/MsgDetail" -> msgDetail(s, r);
            case "private_msg/sendPmsg" -> sendMsg(s, r);
            case "private_msg/delPmsg" -> delConversation(s, r);
            case "private_msg/GetNewNum" -> ok("ok", String.valueOf(unread(s, s.user(r), null)));
            case "good_collect/list" -> collections(s, r);
            case "good_collect/add" -> collect(s, r);
            default -> null;
        };
    }

    // ---- login, register, codes, passwords ----
    static JSONObject byAccount(Store s, String name) {
        JSONObject u = s.find("users", "phone", name);
        return u != null ? u : s.find("users", "nickname", name);
    }

    static JSONObject login(Store s, Req r) {
        JSONObject u = byAccount(s, need(r, "username", "请输入账号"));
        String pw = r.str("password");
        if (u == null || pw.isEmpty() || !pw.equals(u.getString("password"))) throw fail("账号或密码错误");
        return ok("登录成功", userData(u));
    }

    static JSONObject newUser(Store s, String phone, String password, String nickname) {
        String id = s.nextId("users", "id", 0);
        byte[] b = new byte[8];
        RANDOM.nextBytes(b);
        StringBuilder secret = new StringBuilder("s" + id + "-");
        for (byte x : b) secret.append(String.format("%02x", x));
        JSONObject u = o("id", Integer.parseInt(id), "phone", phone, "password", password, "paypass", "",
                "nickname", nickname.isEmpty() ? "用户" + phone.substring(phone.length() - 4) : nickname,
                "avatar", "upload/avatar/default.png", "appSecret", secret.toString(), "balance", "0.00", "qq", null, "wx", null);
        s.t("users").add(u);
        return u;
    }

    static JSONObject register(Store s, Req r) {
        String phone = r.str("phone"), pw = r.str("password");
        if (!phone.matches(PHONE)) throw fail("请输入正确的手机号");
        if (s.find("users", "phone", phone) != null) throw fail("该手机号已注册");
        if (pw.length() < 6) throw fail("密码至少6位");
        s.useCode(phone, r.str("vcode"));
        return ok("注册成功", userData(newUser(s, phone, pw, "")));
    }

    static JSONObject sendVcode(Store s, Req r) {
        String phone = r.str("phone"), type = r.str("phoneType");
        if (!phone.matches(PHONE)) throw fail("请输入正确的手机号");
        boolean known = s.find("users", "phone", phone) != null;
        if (type.equals("resetPass") && !known) throw fail("该手机号未注册");
        if (type.equals("register") && known) throw fail("该手机号已注册");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        s.codes.put(phone, new String[]{code, type, "0"});
        // No SMS is sent: the code is only printed on the server's console, so whoever runs the
        // server or a test must read it there.
        System.out.println("[shop-server] SMS code for " + phone + " (" + type + "): " + code);
        return ok("验证码已发送", null);
    }

    static JSONObject resetPass(Store s, Req r) {
        String phone = r.str("phone"), pw = r.str("password");
        JSONObject u = s.find("users", "phone", phone);
        if (u == null) throw fail("该手机号未注册");
        if (pw.length() < 6) throw fail("密码至少6位");
        if (!r.str("cpassword").isEmpty() && !pw.equals(r.str("cpassword"))) throw fail("两次输入的密码不一致");
        s.useCode(phone, r.str("vcode"));
        u.put("password", pw);
        return ok("密码修改成功", null);
    }

    /** The one answer whose msg is an object: {msg:{error:"0",msg:"..."}}. */
    static JSONObject resetPayPass(Store s, Req r) {
        try {
            String phone = r.str("phone"), pw = r.str("password");
            JSONObject u = s.find("users", "phone", phone);
            if (u == null) throw fail("该手机号未注册");
            if (pw.length() < 6) throw fail("支付密码至少6位");
            if (!pw.equals(r.str("cpassword"))) throw fail("两次输入的密码不一致");
            s.useCode(phone, r.str("vcode"));
            u.put("paypass", pw);
            return o("error", 0, "msg", o("error", "0", "msg", "支付密码修改成功"));
        } catch (Fail f) {
            return o("error", f.code, "msg", o("error", String.valueOf(f.code), "msg", f.getMessage()));
        }
    }

    // ---- third-party logins ----
    static JSONObject byOpenid(Store s, String openid) {
        for (JSONObject u : s.rows("users"))
            for (String k : new String[]{"qq", "wx"})
                if (u.getJSONObject(k) != null && openid.equals(u.getJSONObject(k).getString("openid"))) return u;
        return null;
    }

    static void bind(Store s, JSONObject u, String openid, Req r) {
        JSONObject owner = byOpenid(s, openid);
        if (owner != null && owner != u) throw fail("该第三方账号已绑定其他账号");
        JSONObject info = s.pendingThird.getOrDefault(openid, o("source", "1", "nickname", ""));
        String source = r.str("source").isEmpty() ? info.getString("source") : r.str("source");
        String nickname = r.str("nickname").isEmpty() ? info.getString("nickname") : r.str("nickname");
        u.put("3".equals(source) ? "wx" : "qq", o("openid", openid, "nickname", nickname.isEmpty() ? u.getString("nickname") : nickname));
        s.pendingThird.remove(openid);
    }

    static JSONObject thirdLogin(Store s, Req r) {
        String openid = need(r, "openid", "缺少openid");
        JSONObject u = byOpenid(s, openid);
        if (u != null) return ok("login successful", userData(u));
        s.pendingThird.put(openid, o("source", r.str("source").isEmpty() ? "1" : r.str("source"), "nickname", r.str("nickname")));
        return o("error", 1, "msg", "该账号尚未绑定，请先绑定账号");
    }

    static JSONObject connetUser(Store s, Req r) {
        String openid = need(r, "openid", "缺少openid");
        JSONObject u = byAccount(s, need(r, "username", "绑定的账号不能为空"));
        if (u == null) throw new Fail(2, "账号不存在，请先注册");
        if (r.str("password").isEmpty() || !r.str("password").equals(u.getString("password"))) throw fail("密码错误");
        bind(s, u, openid, r);
        return ok("绑定成功", userData(u));
    }

    static JSONObject connect(Store s, Req r) {
        String openid = need(r, "openid", "缺少openid"), phone = r.str("phone");
        s.useCode(phone, r.str("vcode"));
        JSONObject u = s.find("users", "phone", phone);
        if (u == null) {
            JSONObject info = s.pendingThird.get(openid);
            u = newUser(s, phone, "", info == null ? "" : info.getString("nickname"));
        }
        bind(s, u, openid, r);
        if (u.getString("password").isEmpty()) return o("error", 2, "msg", "绑定成功，请设置登录密码");
        return ok("绑定成功", userData(u));
    }

    static JSONObject setPass(Store s, Req r) {
        JSONObject u = byOpenid(s, need(r, "openid", "缺少openid"));
        if (u == null) throw fail("该第三方账号尚未绑定");
        if (!u.getString("password").isEmpty()) throw fail("该账号已设置过密码，请直接登录");
        String pw = r.str("password");
        if (pw.length() < 6) throw fail("密码至少6位");
        u.put("password", pw);
        return ok("密码设置成功", userData(u));
    }

    // ---- balance ----
    static JSONObject moneylog(Store s, Req r) {
        List<JSONObject> rows = s.where("moneylog", "uid", s.user(r).getString("id"));
        rows.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("logid")).reversed());
        int limit = 20, page = Math.max(1, r.num("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) {
            JSONObject x = rows.get(i);
            BigDecimal amount = dec(x.getString("amount"));
            list.add(o("logid", x.getString("logid"), "type", amount.signum() < 0 ? "2" : "1", "event", x.getString("event"),
                    "money", m(amount.abs()), "useid", x.getString("uid"), "available", m(amount), "date_time", x.getString("date_time")));
        }
        return ok("ok", list);
    }

    static JSONObject recharge(Store s, Req r) {
        JSONObject u = s.user(r);
        BigDecimal money = dec(need(r, "money", "请输入充值金额"));
        if (money.signum() <= 0) throw fail("充值金额必须大于0");
        JSONObject pay = s.payment(u, null, money, "CZ" + tradeNo(String.format("%03d", s.t("payments").size() + 1)));
        return ok("充值订单已创建，请完成支付", o("payment", pay));
    }

    static JSONObject withdraw(Store s, Req r) {
        JSONObject u = s.user(r);
        String card = need(r, "post[bankcard]", "请填写银行卡号");
        BigDecimal money = dec(need(r, "post[money]", "请输入提现金额"));
        if (money.signum() <= 0) throw fail("提现金额必须大于0");
        if (money.compareTo(dec(u.getString("balance"))) > 0) throw fail("余额不足，当前余额￥" + u.getString("balance"));
        s.addMoney(u, money.negate(), "余额提现到尾号" + card.substring(Math.max(0, card.length() - 4)) + "的银行卡");
        return ok("提现申请已提交，已扣除￥" + m(money) + "，当前余额￥" + u.getString("balance"), null);
    }

    // ---- addresses ----
    static JSONObject addressJson(JSONObject a) {
        return o("id", a.getString("id"), "province", a.getString("province"), "city", a.getString("city"),
                "district", a.getString("district"), "detail_address", a.getString("detail_address"), "uid", a.getString("uid"),
                "is_default", a.getString("is_default"), "receiver", a.getString("receiver"), "receiver_phone", a.getString("receiver_phone"),
                "full_address", a.getString("province") + a.getString("city") + a.getString("district") + a.getString("detail_address"));
    }

    /** The user's addresses, the default first. */
    static List<JSONObject> addressRows(Store s, JSONObject u) {
        List<JSONObject> rows = s.where("addresses", "uid", u.getString("id"));
        rows.sort(Comparator.comparing((JSONObject a) -> !"1".equals(a.getString("is_default"))).thenComparingInt(a -> a.getIntValue("id")));
        return rows;
    }

    static JSONObject address(Store s, JSONObject u, String id) {
        JSONObject a = s.find("addresses", "id", id);
        if (a == null || !a.getString("uid").equals(u.getString("id"))) throw fail("地址不存在");
        return a;
    }

    static JSONObject addresses(Store s, Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject a : addressRows(s, s.user(r))) list.add(addressJson(a));
        return ok("ok", list);
    }

    static JSONObject setDefault(Store s, Req r) {
        JSONObject u = s.user(r), a = address(s, u, r.str("id"));
        for (JSONObject x : s.where("addresses", "uid", u.getString("id"))) x.put("is_default", "0");
        a.put("is_default", "1");
        return ok("设置成功", null);
    }

    static JSONObject delAddress(Store s, Req r) {
        JSONObject u = s.user(r), a = address(s, u, r.str("id"));
        s.t("addresses").remove(a);
        List<JSONObject> rest = addressRows(s, u);
        if ("1".equals(a.getString("is_default")) && !rest.isEmpty()) rest.get(0).put("is_default", "1");
        return ok("删除成功", null);
    }

    static JSONObject saveAddress(Store s, Req r, boolean edit) {
        JSONObject u = s.user(r);
        JSONObject a = edit ? address(s, u, r.str("id")) : o("id", s.nextId("addresses", "id", 0), "uid", u.getString("id"),
                "is_default", s.where("addresses", "uid", u.getString("id")).isEmpty() ? "1" : "0");
        String[][] fields = {{"receiver", "请填写收货人"}, {"receiver_phone", "请填写手机号"}, {"province", "请选择省份"},
                {"city", "请选择城市"}, {"district", "请选择区县"}, {"detail_address", "请填写详细地址"}};
        JSONObject vals = new JSONObject();
        for (String[] f : fields) vals.put(f[0], need(r, f[0], f[1]));
        a.putAll(vals);
        if (!edit) s.t("addresses").add(a);
        return ok("保存成功", null);
    }

    // ---- private messages ----
    static String other(JSONObject conv, String me) {
        JSONArray users = conv.getJSONArray("users");
        return users.getString(0).equals(me) ? users.getString(1) : users.getString(0);
    }

    static int unread(Store s, JSONObject u, String conv) {
        int n = 0;
        for (JSONObject msg : s.where("messages", "to", u.getString("id")))
            if (!msg.getBooleanValue("read") && (conv == null || conv.equals(msg.getString("conv")))) n++;
        return n;
    }

    static JSONObject conversation(Store s, JSONObject u, String id) {
        JSONObject c = s.find("conversations", "id", id);
        if (c == null || !c.getJSONArray("users").contains(u.getString("id"))) throw fail("会话不存在");
        return c;
    }

    static JSONObject conversations(Store s, Req r) {
        JSONObject u = s.user(r);
        String me = u.getString("id");
        JSONArray list = new JSONArray();
        for (JSONObject c : s.rows("conversations")) {
            if (!c.getJSONArray("users").contains(me)) continue;
            List<JSONObject> msgs = s.where("messages", "conv", c.getString("id"));
            if (msgs.isEmpty()) continue;
            JSONObject last = msgs.get(msgs.size() - 1), peer = s.userById(other(c, me));
            list.add(o("id", c.getString("id"), "fromid", me, "send_toid", peer.getString("id"), "from_uname", u.getString("nickname"),
                    "show_name", peer.getString("nickname"), "last_words", last.getString("content"), "last_time", last.getString("time"),
                    "avatar", WWW + peer.getString("avatar"), "unread_num", String.valueOf(unread(s, u, c.getString("id"))), "type", "1"));
        }
        list.sort(Comparator.comparingLong(x -> -((JSONObject) x).getLongValue("last_time")));
        return ok("ok", o("list", list));
    }

    static JSONObject msgDetail(Store s, Req r) {
        JSONObject u = s.user(r);
        JSONObject c = r.str("from_actionid").isEmpty() ? find(s, u.getString("id"), r.str("to_userid"))
                : conversation(s, u, r.str("from_actionid"));
        JSONArray list = new JSONArray();
        if (c != null)
            for (JSONObject msg : s.where("messages", "conv", c.getString("id"))) {
                JSONObject from = s.userById(msg.getString("from")), to = s.userById(msg.getString("to"));
                if (msg.getString("to").equals(u.getString("id"))) msg.put("read", true);
                list.add(o("id", msg.getString("id"), "from_author", from.getString("nickname"), "to_author", to.getString("nickname"),
                        "content", msg.getString("content"), "create_time", msg.getString("time"), "form_avatar", WWW + from.getString("avatar")));
            }
        return ok("ok", o("myself", o("id", u.getString("id"), "avatar", WWW + u.getString("avatar")), "list", list));
    }

    static JSONObject find(Store s, String a, String b) {
        for (JSONObject c : s.rows("conversations"))
            if (c.getJSONArray("users").contains(a) && c.getJSONArray("users").contains(b) && !a.equals(b)) return c;
        return null;
    }

    static JSONObject sendMsg(Store s, Req r) {
        JSONObject u = s.user(r), to = s.userById(r.str("toid"));
        if (to == null) throw fail("收信人不存在");
        if (to == u) throw fail("不能给自己发私信");
        String content = need(r, "content", "内容不能为空");
        JSONObject c = find(s, u.getString("id"), to.getString("id"));
        if (c == null) s.t("conversations").add(c = o("id", s.nextId("conversations", "id", 0), "users", new JSONArray(List.of(u.getString("id"), to.getString("id")))));
        String id = s.nextId("messages", "id", 0);
        long now = System.currentTimeMillis() / 1000;
        s.t("messages").add(o("id", id, "conv", c.getString("id"), "from", u.getString("id"), "to", to.getString("id"),
                "content", content, "time", now, "read", false));
        return ok("发送成功啦", null);
    }

    static JSONObject delConversation(Store s, Req r) {
        JSONObject c = conversation(s, s.user(r), r.str("id"));
        s.t("conversations").remove(c);
        s.t("messages").removeIf(x -> c.getString("id").equals(((JSONObject) x).getString("conv")));
        return ok("删除成功", null);
    }

    // ---- collections (type 3 goods, 2 shops) ----
    static JSONObject collections(Store s, Req r) {
        JSONObject u = s.user(r);
        String type = r.str("type");
        if (!type.equals("3") && !type.equals("2")) throw fail("type参数错误");
        JSONArray list = new JSONArray();
        for (JSONObject c : s.where("collections", "uid", u.getString("id"))) {
            if (!c.getString("type").equals(type)) continue;
            if (type.equals("3")) {
                JSONObject g = s.goods(c.getString("ref"));
                BigDecimal min = null;
                for (JSONObject sale : objs(g.getJSONArray("sales"))) {
                    BigDecimal p = dec(sale.getString("price"));
                    if (min == null || p.compareTo(min) < 0) min = p;
                }
                list.add(o("collectionId", c.getString("id"), "title", g.getString("title"), "goodsid", g.getString("goodsid"),
                        "pic", Api.pic(g), "quantity", g.getString("quantity"), "oldprice", g.getString("oldprice"),
                        "cateid", g.getString("cateid"), "shopid", g.getString("shopid"), "minprice", m(min)));
            } else {
                JSONObject sh = s.shop(c.getString("ref"));
                list.add(o("id", c.getString("id"), "shopid", sh.getString("shopid"), "name", sh.getString("name"),
                        "thumb", IMG + "shop/" + sh.getString("shopid") + ".png", "recommend", sh.getString("recommend"), "address", sh.getString("address")));
            }
        }
        return ok("ok", list);
    }

    /** Collecting is done on the shop's web site, not in the app (the tests use it as another client). */
    static JSONObject collect(Store s, Req r) {
        String type = r.str("type"), ref = r.str(type.equals("3") ? "goodsid" : "shopid");
        if (!(type.equals("3") ? s.goods(ref) != null : type.equals("2") && s.shop(ref) != null)) throw fail("收藏的对象不存在");
        s.t("collections").add(o("id", s.nextId("collections", "id", 0), "uid", s.user(r).getString("id"), "type", type, "ref", ref));
        return ok("收藏成功", null);
    }
}
