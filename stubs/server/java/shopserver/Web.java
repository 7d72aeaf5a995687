// Stand-in for the app's shop server (API at POST https://<host>/index.php?p=api), not the real server.
// What is not the JSON API: the life-shop page, goods/article/shop pages, the web-session
// login page, the payment page (always unpaid) and pictures (solid-colour PNGs, or uploaded ones).
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static shopserver.Store.*;

final class Web {
    record Resp(int code, String type, byte[] body, String headers) {
        static Resp html(String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
            return new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), "");
        }

        static Resp json(JSONObject j) {
            return new Resp(200, "application/json; charset=utf-8", JSON.toJSONString(j).getBytes(StandardCharsets.UTF_8), "");
        }
    }

    private static final Pattern ITEM = Pattern.compile(".*/item-(\\d+)\\.html"), ARTICLE = Pattern.compile(".*/article-(\\d+)\\.html");

    static Resp handle(Store s, Req r) {
        String path = r.path.toLowerCase();
        if (path.matches(".*\\.(png|jpe?g|gif)")) {
            byte[] up = s.uploads.get(r.path);
            return new Resp(200, "image/png", up != null ? up : png(r.host + r.path), "Cache-Control: max-age=3600\r\n");
        }
        if (r.host.startsWith("pay.") || path.contains("p_pay")) return pay();
        String job = r.str("job");
        Matcher item = ITEM.matcher(r.path), article = ARTICLE.matcher(r.path);
        if (item.matches()) return goodsPage(s, item.group(1));
        if (article.matches()) return articlePage(s, article.group(1));
        if (job.equals("lifeshop")) return lifeShop(s);
        if (job.equals("goods")) return goodsPage(s, r.str("goodsid"));
        if (job.equals("weblogin")) return webLogin(s, r);
        if (r.str("m").equals("store")) return shopPage(s, r.str("shopid"));
        return new Resp(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), "");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String a(String href, String text) {
        return "<li><a href=\"" + esc(href) + "\">" + esc(text) + "</a></li>";
    }

    /** The page Live2Fragment shows: goods links in each form it routes, a flash-sale link, articles. */
    static Resp lifeShop(Store s) {
        StringBuilder b = new StringBuilder("<h2>推荐好物</h2><ul>");
        for (JSONObject g : s.where("goods", "shopid", "1"))
            b.append(a("http://fs.shop.example/item-" + g.getString("goodsid") + ".html", g.getString("title") + " ￥" + g.getString("price")));
        b.append("</ul><h2>更多商品</h2><ul>");
        b.append(a(WWW + "item-11.html", s.goods("11").getString("title")));
        b.append(a(WWW + "index.php?job=goods&goodsid=17", s.goods("17").getString("title")));
        b.append("</ul><h2>限时抢购</h2><ul>").append(a(WWW + "index.php?job=groupbuy", "今日限时抢购")).append("</ul><h2>生活资讯</h2><ul>");
        for (JSONObject art : s.rows("articles")) b.append(a(WWW + "article-" + art.getString("aid") + ".html", art.getString("title")));
        return Resp.html("生活馆", b.append("</ul>").toString());
    }

    static Resp goodsPage(Store s, String id) {
        JSONObject g = s.goods(id);
        if (g == null) return Resp.html("商品不存在", "<p>该商品不存在或已下架。</p>");
        return Resp.html(g.getString("title"), "<img src=\"" + Api.pic(g) + "\" width=\"200\"><p>￥" + g.getString("price")
                + " <s>￥" + g.getString("oldprice") + "</s></p><p>" + esc(g.getString("description")) + "</p><p>店铺："
                + esc(s.shopName(g.getString("shopid"))) + "</p>");
    }

    static Resp articlePage(Store s, String aid) {
        JSONObject art = s.find("articles", "aid", aid);
        if (art == null) return Resp.html("文章不存在", "<p>该文章不存在。</p>");
        StringBuilder b = new StringBuilder(art.getString("content"));
        for (Object img : art.getJSONArray("images")) b.append("<img src=\"").append(WWW).append(img).append("\" width=\"120\">");
        return Resp.html(art.getString("title"), b.toString());
    }

    /** ShopDetailActivity's page, with links to its goods. */
    static Resp shopPage(Store s, String shopid) {
        JSONObject shop = s.shop(shopid);
        if (shop == null) return Resp.html("店铺不存在", "<p>该店铺不存在。</p>");
        StringBuilder b = new StringBuilder("<p>" + esc(shop.getString("intro")) + "</p><p>" + esc(shop.getString("address")) + "</p><ul>");
        for (JSONObject g : s.where("goods", "shopid", shopid))
            b.append(a("http://m.shopmall.example/item-" + g.getString("goodsid") + ".html", g.getString("title") + " ￥" + g.getString("price")));
        return Resp.html(shop.getString("name"), b.append("</ul>").toString());
    }

    static Resp webLogin(Store s, Req r) {
        JSONObject u = r.str("sign").isEmpty() ? null : s.find("users", "appSecret", r.str("sign"));
        if (u == null) return Resp.html("未登录", "<p>登录已失效。</p>");
        Resp page = Resp.html("已登录", "<p>" + esc(u.getString("nickname")) + "，欢迎回来。</p>");
        return new Resp(200, page.type(), page.body(), "Set-Cookie: shop_session=" + md5(u.getString("appSecret")) + "; Path=/\r\n");
    }

    /** The payment page: it only ever says the payment is unpaid. */
    static Resp pay() {
        return Resp.json(o("error", 1, "msg", "未支付"));
    }

    /** A 48x48 PNG of one colour derived from the path. */
    static byte[] png(String path) {
        int h = path.hashCode(), rgb = ((96 + (h & 0x7f)) << 16) | ((96 + (h >> 8 & 0x7f)) << 8) | (96 + (h >> 16 & 0x7f));
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
