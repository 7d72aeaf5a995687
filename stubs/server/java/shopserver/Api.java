// Stand-in for the app's shop server (API at POST https://<host>/index.php?p=api), not the real server.
// Dispatch of the API on the form fields name/action, and the catalogue side: categories, brands,
// adverts, articles, goods search and detail, flash sales, shows and their comments, goods comments,
// shop home, app version.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static shopserver.Store.*;

/**
 * Joins the request's name and action fields as "name/action" and routes the key to a handler that
 * reads Store rows and builds a JSON reply; keys not listed go to Account.handle, then to
 * Orders.handle when that gives null, and any Fail thrown becomes an object with error set to its
 * code and msg to its message. Handlers filter rows by request fields and page lists by page and
 * limit: shows are fixed at 5 per page, show comments at 20, and goods comments return only the
 * first 20. Picture addresses are built from IMG plus the row's id. Flash sale and show dates come
 * from day offsets stored in the rows, so their statuses follow the current clock. chkVersion
 * compares dotted versions numerically part by part, counting missing parts as zero.
 */
final class Api {
    static JSONObject handle(Store s, Req r) {
        String key = r.str("name") + "/" + r.str("action");
        try {
            return switch (key) {
                case "advertise/" -> advertise(s, r, false);
                case "advertise/index" -> advertise(s, r, true);
                case "article/GetSectionArticle" -> articles(s, r);
                case "appCategory/CateAndBrand" -> cateTree(s);
                case "appCategory/index" -> categories(s, r);
                case "appCategory/brand" -> brands(s, r);
                case "appGoodSearch/search" -> search(s, r);
                case "appGoods/detail" -> goodsDetail(s, r);
                case "groupbuy/" -> groupbuy(s, r);
                case "activityIndex/index" -> shows(s, r);
                case "activityDetail/index" -> ok("ok", show(s, findShow(s, r)));
                case "activityComment/list" -> showComments(s, r);
                case "activityComment/addComment" -> addShowComment(s, r);
                case "goods_Evaluation/" -> goodsComments(s, r);
                case "goods_Evaluation/GetDetail" -> goodsComment(s, r);
                case "shopHome/" -> shopHome(s, r);
                case "appIndex/chkVersion" -> chkVersion(s, r);
                default -> {
                    JSONObject a = Account.handle(s, r, key);
                    yield a != null ? a : Orders.handle(s, r, key);
                }
            };
        } catch (Fail f) {
            return o("error", f.code, "msg", f.getMessage());
        }
    }

    // ---- adverts, articles, categories ----
    static JSONObject advertise(Store s, Req r, boolean plainArray) {
        String pid = r.str("pid").isEmpty() ? "0" : r.str("pid");
        JSONArray list = new JSONArray();
        for (JSONObject ad : s.where("adverts", "pid", pid))
            list.add(o("id", ad.getString("id"), "title", ad.getString("title"), "pic", IMG + "ad/" + ad.getString("id") + ".jpg",
                    "ltype", ad.getString("ltype"), "link", ad.getString("link")));
        return ok("ok", plainArray ? list : o("adver", list));
    }

    static JSONObject articles(Store s, Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject a : s.rows("articles")) {
            if (!r.str("sid").isEmpty() && !r.str("sid").equals(a.getString("sid"))) continue;
            JSONArray images = new JSONArray();
            int i = 0;
            for (Object link : a.getJSONArray("images")) images.add(o("pid", String.valueOf(++i), "link", link));
            list.add(o("aid", a.getString("aid"), "title", a.getString("title"), "pic", IMG + "article/" + a.getString("aid") + ".jpg",
                    "url", WWW + "article-" + a.getString("aid") + ".html", "images", images));
        }
        return ok("ok", list);
    }

    static JSONObject cateTree(Store s) {
        JSONArray list = new JSONArray();
        for (JSONObject top : s.rows("categories")) {
            JSONArray subs = new JSONArray();
            for (JSONObject sub : objs(top.getJSONArray("subcate")))
                subs.add(o("cateid", sub.getString("cateid"), "name", sub.getString("name"), "appico", IMG + "cate/" + sub.getString("cateid") + ".png"));
            list.add(o("cateid", top.getString("cateid"), "name", top.getString("name"), "subcate", subs));
        }
        return ok("ok", list);
    }

    static JSONObject categories(Store s, Req r) {
        String parent = r.str("cateid");
        List<JSONObject> src = new ArrayList<>();
        for (JSONObject top : s.rows("categories"))
            if (parent.isEmpty() || parent.equals("0")) src.add(top);
            else if (top.getString("cateid").equals(parent)) src.addAll(objs(top.getJSONArray("subcate")));
        JSONArray list = new JSONArray();
        for (JSONObject c : src.subList(0, Math.min(src.size(), r.num("limit", src.size()))))
            list.add(o("cateid", c.getString("cateid"), "rootPic", IMG + "cate/" + c.getString("cateid") + ".png"));
        return ok("ok", list);
    }

    static JSONObject brands(Store s, Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject b : s.rows("brands"))
            if (list.size() < r.num("limit", 100))
                list.add(o("id", b.getString("id"), "name", b.getString("name"), "logo", IMG + "brand/" + b.getString("id") + ".png"));
        return ok("ok", list);
    }

    // ---- goods ----
    static String pic(JSONObject g) {
        return IMG + "goods/" + g.getString("goodsid") + ".png";
    }

    static JSONObject card(JSONObject g) {
        return o("goodsid", g.getString("goodsid"), "title", g.getString("title"), "pic", pic(g), "price", g.getString("price"),
                "oldprice", g.getString("oldprice"), "sell", g.getString("sell"), "shopid", g.getString("shopid"));
    }

    static boolean matches(Store s, JSONObject g, String kw) {
        if (g.getString("title").contains(kw) || s.cateName(g.getString("cateid")).equals(kw) || s.shopName(g.getString("shopid")).contains(kw))
            return true;
        JSONObject b = s.find("brands", "id", String.valueOf(g.getString("brandid")));
        return b != null && (b.getString("name").contains(kw) || kw.contains(b.getString("name")));
    }

    static JSONObject search(Store s, Req r) {
        String cate = r.str("cateid"), kw = r.str("keyword"), shop = r.str("shop");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject g : s.rows("goods")) {
            String c = g.getString("cateid");
            if (!cate.isEmpty() && !cate.equals("0") && !cate.equals(c) && !cate.equals(s.topOf(c))) continue;
            if (!kw.isEmpty() && !matches(s, g, kw)) continue;
            JSONObject sh = s.shop(g.getString("shopid"));
            if (!shop.isEmpty() && !shop.equals(sh.getString("shopid")) && !shop.equals(sh.getString("code"))) continue;
            found.add(g);
        }
        String sort = r.str("sort_type"), desc = r.str("desc");
        Comparator<JSONObject> by = sort.equals("price") ? Comparator.comparing(g -> dec(g.getString("price")))
                : sort.equals("sell") ? Comparator.comparingInt(g -> g.getIntValue("sell")) : null;
        if (by != null) found.sort(desc.equals("1") || desc.equalsIgnoreCase("desc") ? by.reversed() : by);
        int limit = Math.max(1, r.num("limit", 10)), page = Math.max(1, r.num("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) list.add(card(found.get(i)));
        return ok("ok", o("list", list));
    }

    static JSONObject goodsDetail(Store s, Req r) {
        JSONObject g = s.goods(r.str("goodsid"));
        if (g == null) throw fail("商品不存在");
        String id = g.getString("goodsid");
        JSONArray banner = new JSONArray(), kids = new JSONArray(), spec = new JSONArray();
        banner.add(pic(g));
        banner.add(IMG + "goods/" + id + "-2.png");
        banner.add(IMG + "goods/" + id + "-3.png");
        List<JSONObject> sales = objs(g.getJSONArray("sales"));
        for (JSONObject sale : sales)
            kids.add(o("name", sale.getString("name"), "selectid", sale.getString("saleid"), "price", sale.getString("price")));
        spec.add(o("name", "规格", "specChildEntities", kids));
        JSONObject data = o("goodsid", id, "description", g.getString("description"), "saleid", sales.get(0).getString("saleid"),
                "bannerImg", banner, "title", g.getString("title"), "oldprice", g.getString("oldprice"), "price", g.getString("price"),
                "shopid", g.getString("shopid"), "shopname", s.shopName(g.getString("shopid")),
                "fare", String.valueOf(g.getIntValue("fare")), "pic", pic(g), "spec", spec);
        return ok("ok", data);
    }

    static JSONObject groupbuy(Store s, Req r) {
        String want = (r.str("time").isEmpty() ? day(0) : r.str("time")).replaceAll("[^0-9]", "");
        JSONArray list = new JSONArray();
        for (JSONObject gb : s.rows("groupbuys")) {
            int off = gb.getIntValue("day"), limit = gb.getIntValue("limit"), sold = gb.getIntValue("sold");
            String d = day(off);
            if (!d.replace("-", "").equals(want)) continue;
            JSONObject g = s.goods(gb.getString("goodsid"));
            String state = off < 0 || sold >= limit ? "已结束" : off == 0 ? "正在抢购" : "即将开抢";
            list.add(o("gid", gb.getString("gid"), "goodsid", g.getString("goodsid"), "shopid", g.getString("shopid"),
                    "status", off < 0 ? "2" : off == 0 ? "1" : "0", "pub_time", day(off - 1) + " 10:00:00",
                    "start_time", d + " 00:00:00", "end_time", d + " 23:59:59", "quantity", String.valueOf(sold),
                    "init_sell", gb.getString("init_sell"), "auto_end", "1",
                    "preferential", m(dec(g.getString("price")).subtract(dec(gb.getString("price")))), "mode", "1",
                    "limit", String.valueOf(limit), "sale_status", state, "title", g.getString("title"),
                    "oldprice", g.getString("price"), "price", gb.getString("price"), "pic", pic(g),
                    "description", g.getString("description"), "perc", limit == 0 ? 0 : sold * 100 / limit));
        }
        return ok("ok", o("list", list));
    }

    // ---- shows ----
    static JSONObject findShow(Store s, Req r) {
        JSONObject sh = s.find("shows", "aid", r.str("aid"));
        if (sh == null) throw fail("活动不存在");
        return sh;
    }

    static JSONObject show(Store s, JSONObject sh) {
        int start = sh.getIntValue("start"), days = sh.getIntValue("days"), created = sh.getIntValue("created");
        String from = day(start) + " 09:30:00", to = day(start + days) + " 17:30:00", deadline = day(start - 1) + " 23:59:59", now = now();
        String status = now.compareTo(deadline) < 0 ? "报名中" : now.compareTo(from) < 0 ? "报名截止" : now.compareTo(to) < 0 ? "进行中" : "已结束";
        return o("aid", sh.getString("aid"), "title", sh.getString("title"), "pic", IMG + "show/" + sh.getString("aid") + ".jpg",
                "address", sh.getString("address"), "fee", sh.getString("fee"), "content", sh.getString("content"),
                "create_time_str", day(created) + " 10:00:00", "startline_str", day(created) + " 10:00:00",
                "deadline_str", deadline, "start_str", from, "end_str", to, "status_str", status);
    }

    static JSONObject shows(Store s, Req r) {
        List<JSONObject> all = s.rows("shows");
        int limit = 5, page = Math.max(1, r.num("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) list.add(show(s, all.get(i)));
        return ok("ok", list);
    }

    static String ago(long sec) {
        long d = System.currentTimeMillis() / 1000 - sec;
        return d < 60 ? "刚刚" : d < 3600 ? d / 60 + "分钟前" : d < 86400 ? d / 3600 + "小时前" : d / 86400 + "天前";
    }

    static JSONObject showComments(Store s, Req r) {
        String aid = findShow(s, r).getString("aid");
        List<JSONObject> all = s.where("showComments", "aid", aid);
        all.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("time")).thenComparingInt(c -> c.getIntValue("id")).reversed());
        int limit = 20, page = Math.max(1, r.num("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            JSONObject c = all.get(i), u = s.userById(c.getString("uid"));
            list.add(o("id", c.getString("id"), "pid", "0", "content", c.getString("content"), "uid", c.getString("uid"),
                    "uname", u.getString("nickname"), "create_time", c.getString("time"), "avatar", u.getString("avatar"),
                    "datediff", ago(c.getLongValue("time"))));
        }
        return ok("ok", list);
    }

    static JSONObject addShowComment(Store s, Req r) {
        JSONObject u = s.user(r), sh = findShow(s, r);
        String content = need(r, "content", "请输入评论内容");
        String id = s.nextId("showComments", "id", 0);
        s.t("showComments").add(o("id", id, "aid", sh.getString("aid"), "uid", u.getString("id"), "content", content,
                "time", System.currentTimeMillis() / 1000));
        return ok("评论成功", null);
    }

    // ---- goods comments ----
    static JSONObject comment(Store s, JSONObject c, boolean withReplies) {
        JSONObject u = s.userById(c.getString("uid"));
        JSONObject j = o("cid", c.getString("cid"), "timeStr", epochText(c.getLongValue("time"), "yyyy-MM-dd HH:mm"), "content", c.getString("content"),
                "pic", c.getJSONArray("pics"), "postUser", o("nickname", u.getString("nickname"), "avatar", WWW + u.getString("avatar")));
        if (withReplies) {
            JSONArray post = new JSONArray();
            for (JSONObject rep : objs(c.getJSONArray("replies"))) {
                JSONObject ru = s.userById(rep.getString("uid"));
                post.add(o("content", rep.getString("content"), "nickname", ru.getString("nickname"),
                        "timestr", epochText(rep.getLongValue("time"), "yyyy-MM-dd HH:mm"), "postUser", o("avatar", WWW + ru.getString("avatar"))));
            }
            j.put("post", post);
        }
        return j;
    }

    static JSONObject goodsComments(Store s, Req r) {
        boolean picsOnly = r.str("pic").equals("1");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : s.where("comments", "goodsid", r.str("goodsid")))
            if (!picsOnly || !c.getJSONArray("pics").isEmpty()) all.add(c);
        all.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("time")).reversed());
        int limit = 20, page = 1;
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) list.add(comment(s, all.get(i), false));
        return ok("ok", o("list", list));
    }

    static JSONObject goodsComment(Store s, Req r) {
        JSONObject c = s.find("comments", "cid", r.str("cid"));
        if (c == null) throw fail("评价不存在");
        return ok("ok", comment(s, c, true));
    }

    // ---- shop home, version ----
    static JSONObject shopHome(Store s, Req r) {
        String key = r.str("shop").isEmpty() ? r.str("shopid") : r.str("shop");
        JSONObject shop = s.find("shops", "code", key);
        if (shop == null) shop = s.shop(key);
        if (shop == null) throw fail("店铺不存在");
        JSONArray ads = new JSONArray(), cates = new JSONArray();
        for (JSONObject ad : s.where("adverts", "pid", "0"))
            ads.add(o("pic", IMG + "ad/" + ad.getString("id") + ".jpg", "link", ad.getString("link")));
        List<String> seen = new ArrayList<>();
        for (JSONObject g : s.where("goods", "shopid", shop.getString("shopid")))
            if (!seen.contains(g.getString("cateid"))) {
                seen.add(g.getString("cateid"));
                cates.add(o("name", s.cateName(g.getString("cateid")), "cateid", g.getString("cateid")));
            }
        return ok("ok", o("shopid", shop.getString("shopid"), "name", shop.getString("name"), "adlist", ads, "cagetory", cates));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject chkVersion(Store s, Req r) {
        JSONObject v = s.d.getJSONObject("version");
        JSONObject data = o("app_pub", v.getString("app_pub"), "app_description", v.getString("app_description"));
        if (compareVersions(v.getString("version"), r.str("version")) > 0)
            return o("error", 1, "msg", "发现新版本 " + v.getString("version"), "data", data);
        return ok("已是最新版本", data);
    }
}
