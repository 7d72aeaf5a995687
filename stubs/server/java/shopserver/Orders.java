// Stand-in for the app's shop server (API at POST https://<host>/index.php?p=api), not the real server.
// The buying side: cart, order preview (cart and buy-now), order confirm with its pending payment,
// the order list and detail, refund, cancel, delete, confirm receipt, evaluation.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static shopserver.Store.*;

/**
 * Serves the cart and order requests from the same in-memory Store tables. preview and confirm
 * both read item names of the form post[shopid][saleid][num], which they match with POST. confirm
 * groups the items by the goods' own shop, makes one order per shop under one shared trade number,
 * drops the bought lines from the user's cart and creates one payment for the total. orderJson
 * recomputes an order's money from its stored lines on every call. The status numbers index
 * STATUS: cancel moves 1 to 0, refund moves 2 to 0 and returns the money to the balance, and
 * confirm receipt moves 3 to 4. Only an order at 4 can be evaluated, and only once.
 */
final class Orders {
    /** status -> status_str, as MyOrderActivity's buttons read them. */
    static final String[] STATUS = {"已关闭", "待支付", "买家已付款", "卖家已发货", "交易成功", "退款中", "退货中", "已退库",
            "投诉中", "等待受理", "受理中", "受理完成"};
    private static final Pattern POST = Pattern.compile("post\\[([^\\]]*)\\]\\[([^\\]]*)\\](\\[num\\])?");

    static JSONObject handle(Store s, Req r, String key) {
        return switch (key) {
            case "cart/getCartinfo" -> cart(s, r);
            case "cart/delete" -> cartDelete(s, r);
            case "cart/add" -> cartAdd(s, r);
            case "order_submit/submit" -> preview(s, r);
            case "order_submit/confirm" -> confirm(s, r);
            case "order/myorder" -> myOrders(s, r);
            case "orders/detail" -> ok("ok", orderJson(s, order(s, r, "ordersid")));
            case "order/member_Refund" -> refund(s, r);
            case "order/cancal" -> cancel(s, r);
            case "order/deleOrders" -> delete(s, r);
            case "order/confirm_receipt" -> confirmReceipt(s, r);
            case "orderEvaluation/" -> evaluationList(s, r);
            case "orderEvaluation/saveEvaluate" -> saveEvaluation(s, r);
            default -> {
                System.err.println("[shop-server] unknown request " + key + " " + r.query);
                yield o("error", 1, "msg", "unknown request");
            }
        };
    }

    /** One goods line as the cart, the preview and the orders show it. */
    static JSONObject line(Store s, String saleid, int num, String price, int fare, String local) {
        JSONObject sale = s.sale(saleid), g = s.goods(sale.getString("goodsid"));
        return o("goodsid", g.getString("goodsid"), "saleid", saleid, "title", g.getString("title"), "pic", Api.pic(g),
                "cateid", g.getString("cateid"), "catename", sale.getString("name"), "catname", sale.getString("name"),
                "price", price, "num", String.valueOf(num), "local", local, "money", m(dec(price).multiply(BigDecimal.valueOf(num))),
                "fare", String.valueOf(fare));
    }

    static JSONObject sale(Store s, String saleid) {
        JSONObject sale = s.sale(saleid);
        if (sale == null) throw fail("商品不存在或已下架");
        return sale;
    }

    // ---- cart ----
    static JSONObject cart(Store s, Req r) {
        JSONObject u = s.user(r);
        Map<String, JSONArray> byShop = new LinkedHashMap<>();
        for (JSONObject row : s.where("cart", "uid", u.getString("id"))) {
            JSONObject sale = s.sale(row.getString("saleid")), g = s.goods(sale.getString("goodsid"));
            JSONObject l = line(s, row.getString("saleid"), row.getIntValue("num"), sale.getString("price"), g.getIntValue("fare"), "1");
            byShop.computeIfAbsent(g.getString("shopid"), k -> new JSONArray()).add(l);
        }
        JSONArray shops = new JSONArray();
        byShop.forEach((shopid, goods) -> shops.add(o("shop", o("shopid", shopid, "name", s.shopName(shopid)), "goods", goods)));
        return ok("ok", o("data", shops));
    }

    static JSONObject cartDelete(Store s, Req r) {
        JSONObject u = s.user(r);
        Set<String> ids = new LinkedHashSet<>(List.of(r.str("saleid").split(",")));
        ids.remove("");
        int before = s.t("cart").size();
        s.t("cart").removeIf(x -> ((JSONObject) x).getString("uid").equals(u.getString("id")) && ids.contains(((JSONObject) x).getString("saleid")));
        if (s.t("cart").size() == before) throw fail("购物车中没有该商品");
        return ok("删除成功", null);
    }

    /** Adding to the cart is done on the shop's web site, not in the app (the tests use it as another client). */
    static JSONObject cartAdd(Store s, Req r) {
        JSONObject u = s.user(r);
        String saleid = r.str("saleid");
        sale(s, saleid);
        JSONObject row = null;
        for (JSONObject x : s.where("cart", "uid", u.getString("id"))) if (x.getString("saleid").equals(saleid)) row = x;
        if (row == null) s.t("cart").add(row = o("id", s.nextId("cart", "id", 0), "uid", u.getString("id"), "saleid", saleid, "num", 0));
        row.put("num", row.getIntValue("num") + 1);
        return ok("已加入购物车", null);
    }

    // ---- preview and confirm ----
    static JSONObject defaultAddress(Store s, JSONObject u) {
        List<JSONObject> rows = Account.addressRows(s, u);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Preview of the cart's (goods[saleid]=saleid, post[shopid][saleid][num]=n) or of one goods bought now. */
    static JSONObject preview(Store s, Req r) {
        JSONObject u = s.user(r);
        Map<String, Integer> items = new LinkedHashMap<>();
        for (String name : r.names("goods[")) items.put(name.substring(6, name.length() - 1), 1);
        for (String name : r.names("post[")) {
            Matcher mt = POST.matcher(name);
            if (mt.matches()) items.put(mt.group(2), Math.max(1, r.num(name, 1)));
        }
        if (items.isEmpty()) throw fail("请选择要结算的商品");
        Map<String, JSONArray> byShop = new LinkedHashMap<>();
        BigDecimal goodsMoney = BigDecimal.ZERO;
        int fare = 0;
        for (Map.Entry<String, Integer> e : items.entrySet()) {
            JSONObject sale = sale(s, e.getKey()), g = s.goods(sale.getString("goodsid"));
            JSONObject l = line(s, e.getKey(), e.getValue(), sale.getString("price"), g.getIntValue("fare"), "1");
            byShop.computeIfAbsent(g.getString("shopid"), k -> new JSONArray()).add(l);
            goodsMoney = goodsMoney.add(dec(l.getString("money")));
            fare += g.getIntValue("fare");
        }
        JSONArray cartinfo = new JSONArray();
        byShop.forEach((shopid, goods) -> cartinfo.add(o("shop", o("shopid", shopid, "name", s.shopName(shopid)), "goods", goods)));
        JSONObject a = defaultAddress(s, u);
        return ok("ok", o("sum_money", m(goodsMoney.add(BigDecimal.valueOf(fare))),
                "total_fee", String.valueOf(fare), "defaultPayby", "alipay", "address", a == null ? "" : Account.addressJson(a), "cartinfo", cartinfo));
    }

    /** post[shopid][saleid]=num, local[shopid][saleid], orderMsg[shopid], shop[shopid][toshop_time], is_default=address id. */
    static JSONObject confirm(Store s, Req r) {
        JSONObject u = s.user(r);
        JSONObject a = r.str("is_default").isEmpty() ? null : s.find("addresses", "id", r.str("is_default"));
        if (a == null || !a.getString("uid").equals(u.getString("id"))) a = defaultAddress(s, u);
        if (a == null) throw fail("请先填写收货地址");
        Map<String, List<JSONObject>> byShop = new LinkedHashMap<>();
        Map<String, String> postedShop = new LinkedHashMap<>();
        for (String name : r.names("post[")) {
            Matcher mt = POST.matcher(name);
            if (!mt.matches()) continue;
            String shop = mt.group(1), saleid = mt.group(2), local = r.str("local[" + shop + "][" + saleid + "]");
            JSONObject sale = sale(s, saleid), g = s.goods(sale.getString("goodsid"));
            int num = r.num(name, 0);
            if (num < 1) throw fail("购买数量不正确");
            if (!local.equals("2")) local = "1";
            if (local.equals("2") && r.str("shop[" + shop + "][toshop_time]").isEmpty()) throw fail("请输入到店消费时间");
            byShop.computeIfAbsent(g.getString("shopid"), k -> new ArrayList<>()).add(o("saleid", saleid, "num", num,
                    "price", sale.getString("price"), "fare", g.getIntValue("fare"), "local", local));
            postedShop.putIfAbsent(g.getString("shopid"), shop);
        }
        if (byShop.isEmpty()) throw fail("请选择要购买的商品");
        String trade = tradeNo(String.format("%03d", s.t("orders").size() + 1));
        List<String> ids = new ArrayList<>();
        Set<String> bought = new LinkedHashSet<>();
        BigDecimal total = BigDecimal.ZERO;
        int fare = 0;
        for (Map.Entry<String, List<JSONObject>> e : byShop.entrySet()) {
            String posted = postedShop.get(e.getKey()), id = s.nextId("orders", "ordersid", 1000);
            JSONObject ord = o("ordersid", id, "uid", u.getString("id"), "shopid", e.getKey(), "status", 1, "orders", now(),
                    "trade_no", trade, "addressid", a.getString("id"), "phone", a.getString("receiver_phone"),
                    "order_msg", r.str("orderMsg[" + posted + "]"),
                    "payby", r.str("payby").isEmpty() ? "alipay" : r.str("payby"), "evaluation", "0", "goods", new JSONArray(new ArrayList<>(e.getValue())));
            s.t("orders").add(ord);
            ids.add(id);
            for (JSONObject l : e.getValue()) {
                bought.add(l.getString("saleid"));
                fare += l.getIntValue("fare");
            }
            total = total.add(dec(orderJson(s, ord).getString("money")));
        }
        s.t("cart").removeIf(x -> ((JSONObject) x).getString("uid").equals(u.getString("id")) && bought.contains(((JSONObject) x).getString("saleid")));
        JSONObject pay = s.payment(u, String.join(",", ids), total, trade);
        return ok("订单提交成功", o("fare", fare, "ordersid", String.join(",", ids), "payment", pay));
    }

    // ---- orders ----
    static JSONObject orderJson(Store s, JSONObject ord) {
        JSONArray goods = new JSONArray();
        BigDecimal money = BigDecimal.ZERO;
        int fare = 0;
        Set<String> locals = new LinkedHashSet<>();
        for (JSONObject l : objs(ord.getJSONArray("goods"))) {
            JSONObject gl = line(s, l.getString("saleid"), l.getIntValue("num"), l.getString("price"), l.getIntValue("fare"), l.getString("local"));
            goods.add(gl);
            money = money.add(dec(gl.getString("money"))).add(BigDecimal.valueOf(l.getIntValue("fare")));
            fare += l.getIntValue("fare");
            locals.add(l.getString("local"));
        }
        int status = ord.getIntValue("status");
        JSONObject a = s.find("addresses", "id", ord.getString("addressid"));
        String id = ord.getString("ordersid");
        return o("ordersid", id, "trade_no", ord.getString("trade_no"), "status", String.valueOf(status), "orders", ord.getString("orders"),
                "status_str", STATUS[status], "money", m(money), "payby", ord.containsKey("payby") ? ord.getString("payby") : "alipay",
                "goods_dele", "0", "evaluation", "1".equals(ord.getString("evaluation")) ? "1" : "0",
                "local", locals.size() == 1 ? locals.iterator().next() : "0", "sn", String.format("%08d", Long.parseLong(id) * 7919 % 100_000_000),
                "logistics", str(ord, "logistics"), "logistics_num", str(ord, "logistics_num"),
                "phone", ord.containsKey("phone") ? ord.getString("phone") : a == null ? "" : a.getString("receiver_phone"),
                "create_time", ord.getString("orders"), "order_msg", str(ord, "order_msg"), "fare", String.valueOf(fare), "goods", goods);
    }

    private static String str(JSONObject j, String k) {
        return j.getString(k) == null ? "" : j.getString(k);
    }

    static JSONObject order(Store s, Req r, String field) {
        JSONObject u = s.user(r), ord = s.find("orders", "ordersid", r.str(field));
        if (ord == null || !ord.getString("uid").equals(u.getString("id"))) throw fail("订单不存在");
        return ord;
    }

    static JSONObject myOrders(Store s, Req r) {
        JSONObject u = s.user(r);
        String status = r.str("query[status]"), local = r.str("query[local]");
        List<JSONObject> rows = s.where("orders", "uid", u.getString("id"));
        rows.sort(Comparator.comparingLong((JSONObject x) -> x.getLongValue("ordersid")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject ord : rows) {
            JSONObject j = orderJson(s, ord);
            if ((status.isEmpty() || status.equals(j.getString("status"))) && (local.isEmpty() || local.equals(j.getString("local")))) list.add(j);
        }
        return ok("ok", list);
    }

    static JSONObject refund(Store s, Req r) {
        JSONObject ord = order(s, r, "ordersid");
        if (ord.getIntValue("status") != 2) throw fail("该订单当前不能退款");
        ord.put("status", 0);
        s.addMoney(s.user(r), dec(orderJson(s, ord).getString("money")), "订单退款 " + ord.getString("ordersid"));
        return ok("退款成功，款项已退回余额", null);
    }

    static JSONObject cancel(Store s, Req r) {
        JSONObject ord = order(s, r, r.str("orderid").isEmpty() ? "ordersid" : "orderid");
        if (ord.getIntValue("status") != 1) throw fail("只能取消待支付的订单");
        ord.put("status", 0);
        return ok("订单已取消", null);
    }

    static JSONObject delete(Store s, Req r) {
        JSONObject ord = order(s, r, "ordersid");
        if (ord.getIntValue("status") != 0 && ord.getIntValue("status") != 4) throw fail("只能删除已关闭或已完成的订单");
        s.t("orders").remove(ord);
        return ok("删除成功", null);
    }

    static JSONObject confirmReceipt(Store s, Req r) {
        JSONObject u = s.user(r), ord = order(s, r, "ordersid");
        if (ord.getIntValue("status") != 3) throw fail("该订单当前不能确认收货");
        if (u.getString("paypass").isEmpty()) throw fail("请先设置支付密码");
        if (!u.getString("paypass").equals(r.str("paypass"))) throw fail("支付密码错误");
        ord.put("status", 4);
        return ok("确认收货成功", null);
    }

    // ---- evaluation ----
    static JSONObject evaluationList(Store s, Req r) {
        JSONObject ord = order(s, r, "ordersid");
        JSONArray list = new JSONArray();
        for (Object x : orderJson(s, ord).getJSONArray("goods")) {
            JSONObject gl = (JSONObject) x;
            list.add(o("ordersid", ord.getString("ordersid"), "saleid", gl.getString("saleid"), "title", gl.getString("title"),
                    "pic", gl.getString("pic"), "num", gl.getString("num"), "price", gl.getString("price")));
        }
        return ok("ok", list);
    }

    /** post[saleid][content|product_score|service_score|logistics_score], s_pic[saleid][] = data:image/...;base64,... */
    static JSONObject saveEvaluation(Store s, Req r) {
        JSONObject u = s.user(r), ord = order(s, r, "ordersid");
        if (ord.getIntValue("status") != 4) throw fail("订单完成后才能评价");
        if ("1".equals(ord.getString("evaluation"))) throw fail("该订单已评价");
        JSONArray cids = new JSONArray();
        for (JSONObject l : objs(ord.getJSONArray("goods"))) {
            String saleid = l.getString("saleid"), p = "post[" + saleid + "]", content = r.str(p + "[content]");
            if (content.isEmpty()) continue;
            String cid = s.nextId("comments", "cid", 0);
            JSONArray pics = new JSONArray();
            for (String data : r.all("s_pic[" + saleid + "][]")) {
                try {
                    byte[] bytes = Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1).replace(' ', '+'));
                    String path = "upload/comment/" + cid + "-" + (pics.size() + 1) + ".png";
                    s.uploads.put("/" + path, bytes);
                    pics.add(path);
                } catch (IllegalArgumentException e) {
                    // not a picture: left out
                }
            }
            s.t("comments").add(o("cid", cid, "goodsid", s.sale(saleid).getString("goodsid"), "uid", u.getString("id"), "content", content,
                    "time", System.currentTimeMillis() / 1000, "pics", pics, "replies", new JSONArray(), "ordersid", ord.getString("ordersid"),
                    "saleid", saleid));
            cids.add(cid);
        }
        if (cids.isEmpty()) throw fail("请输入评价内容");
        ord.put("evaluation", "1");
        return ok("评价成功", null);
    }
}
