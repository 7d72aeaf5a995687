// Stand-in for the app's shop server (API at POST https://<host>/index.php?p=api), not the real server.
// It answers every host the app names (through the JVM's proxy settings, which start() points at it),
// from its own data (stubs/server/shop-data.json, or -Dshop.data) and the request's fields; what the app
// changes stays changed until reset(). https arrives as CONNECT and is served with the PKCS12 keystore
// of -Dshop.keystore (password -Dshop.keystore.password, default changeit); without it https is refused.
//
// POST /index.php?p=api, by name/action (error 1 "unknown request" for anything else):
//   advertise (no action: data.adver[] by pid, banner when no pid) | advertise/index (data[] by pid; 22 = splash)
//   article/GetSectionArticle           appCategory/CateAndBrand | index | brand
//   appGoodSearch/search                appGoods/detail (new)               groupbuy (by day `time`)
//   activityIndex/index                 activityDetail/index                activityComment/list | addComment (new)
//   goods_Evaluation (no action: list, pic=1 with pictures) | goods_Evaluation/GetDetail
//   shopHome                            appIndex/chkVersion
//   login/login | GetLoginUrl           register (no action)                sendVcode/sendVcode
//   resetPass/reset | ResetPayPass      thirdLogin/register | connetUser | connect | setPass (new)
//   money/balance | moneylog            memberBalance/recharge              memberwithdrawal/withdrawal
//   address/list | setdefault | deladdress | add (new) | edit (new)
//   private_msg/Pmsglist | MsgDetail | sendPmsg | delPmsg | GetNewNum
//   good_collect/list | add (the web site's, for tests)
//   cart/getCartinfo | delete | add (the web site's, for tests)
//   order_submit/submit (cart and buy-now preview) | confirm
//   order/myorder | member_Refund | cancal | deleOrders | confirm_receipt    orders/detail (new)
//   orderEvaluation (no action: goods of the order) | orderEvaluation/saveEvaluate
// GET: http://www.shop.example/index.php?job=lifeshop (life-shop page of links), ?job=goods&goodsid=,
//   ?job=groupbuy, ?job=weblogin&sign=, /item-<id>.html, /article-<id>.html (any host),
//   http://m.shopmall.example/index.php?m=store&shopid= (shop page), https://pay.shop.example/pay?... and
//   .../p_pay... (payment: always "未支付"/unpaid), *.png|*.jpg|*.gif on any host (solid-colour PNG); else 404.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

public final class ShopServer {
    private static ShopServer running;

    private final Store store = new Store();
    private final Path dataFile = Path.of(System.getProperty("shop.data", "stubs/server/shop-data.json"));
    private final ServerSocket server;
    private SSLContext ssl;

    private ShopServer() throws Exception {
        store.load(dataFile);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptLoop, "shop-server");
    }

    /** Starts the server once per JVM (later calls return the running one) and points the JVM's proxies at it. */
    public static synchronized ShopServer start() {
        if (running == null) {
            try {
                running = new ShopServer();
            } catch (Exception e) {
                throw new IllegalStateException("shop server stand-in failed to start", e);
            }
            String port = String.valueOf(running.port());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
            System.clearProperty("https.nonProxyHosts");
            System.out.println("[shop-server] listening on 127.0.0.1:" + port);
        }
        return running;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Reloads the seed data: every change made since is gone, and so are the issued SMS codes. */
    public synchronized void reset() {
        synchronized (store) {
            try {
                store.load(dataFile);
            } catch (Exception e) {
                throw new IllegalStateException("cannot reload " + dataFile, e);
            }
        }
    }

    /** The last SMS code issued for the phone (used or not), or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            String[] c = store.codes.get(phone);
            return c == null ? null : c[0];
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket c = server.accept();
                daemon(() -> serve(c), "shop-server-conn");
            } catch (IOException e) {
                return;
            }
        }
    }

    private synchronized SSLContext ssl() throws Exception {
        String file = System.getProperty("shop.keystore");
        if (ssl == null && file != null && !file.isEmpty()) {
            char[] pw = System.getProperty("shop.keystore.password", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of(file))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            ssl = c;
        }
        return ssl;
    }

    /** One connection: several requests (keep-alive); a CONNECT switches it to TLS. */
    private void serve(Socket sock) {
        try (sock) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            String tunnelHost = null;
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] part = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int colon = h.indexOf(':');
                    if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
                if (part[0].equals("CONNECT")) {
                    SSLContext c = tunnelHost == null ? sslOrNull() : null;
                    if (c == null) {
                        write(out, 403, "text/plain", "https refused: no keystore".getBytes(StandardCharsets.UTF_8), "", true);
                        return;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    tunnelHost = part[1].replaceAll(":\\d+$", "");
                    SSLSocket tls = (SSLSocket) c.getSocketFactory().createSocket(sock, tunnelHost, sock.getPort(), true);
                    tls.setUseClientMode(false);
                    tls.startHandshake();
                    in = new BufferedInputStream(tls.getInputStream());
                    out = tls.getOutputStream();
                    continue;
                }
                if ("100-continue".equalsIgnoreCase(headers.get("expect")))
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                byte[] body = readBody(in, headers);
                boolean close = "close".equalsIgnoreCase(headers.get("connection")) || (part.length > 2 && part[2].equals("HTTP/1.0"));
                Web.Resp resp = answer(part.length > 1 ? part[1] : "/", headers, body, tunnelHost);
                write(out, resp.code(), resp.type(), part[0].equals("HEAD") ? new byte[0] : resp.body(), resp.headers(), close);
                if (close) return;
            }
        } catch (Exception e) {
            // the client went away or spoke something else: drop the connection
        }
    }

    private SSLContext sslOrNull() {
        try {
            return ssl();
        } catch (Exception e) {
            System.err.println("[shop-server] cannot load keystore: " + e);
            return null;
        }
    }

    private Web.Resp answer(String target, Map<String, String> headers, byte[] body, String tunnelHost) {
        String host = headers.getOrDefault("host", tunnelHost == null ? "" : tunnelHost);
        int scheme = target.indexOf("://");
        if (scheme > 0) {
            String rest = target.substring(scheme + 3);
            int slash = rest.indexOf('/');
            host = slash < 0 ? rest : rest.substring(0, slash);
            target = slash < 0 ? "/" : rest.substring(slash);
        }
        host = host.replaceAll(":\\d+$", "").toLowerCase();
        int q = target.indexOf('?');
        Req r = new Req(host, q < 0 ? target : target.substring(0, q), q < 0 ? "" : target.substring(q + 1),
                new String(body, StandardCharsets.UTF_8));
        synchronized (store) {
            if ("api".equals(r.get("p")) && r.get("name") != null) {
                JSONObject res = Api.handle(store, r);
                return new Web.Resp(200, "application/json; charset=utf-8", JSON.toJSONString(res,
                        SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8), "");
            }
            return Web.handle(store, r);
        }
    }

    private static void write(OutputStream out, int code, String type, byte[] body, String extra, boolean close) throws IOException {
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Forbidden";
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n"
                + extra + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    /** A CRLF- or LF-terminated line, or null at the end of the stream before any byte. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if (headers.containsKey("content-length")) return in.readNBytes(Integer.parseInt(headers.get("content-length")));
        if (!"chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) return new byte[0];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(in.readNBytes(n));
        while (!readLine(in).isEmpty()) ; // trailers
        return b.toByteArray();
    }
}
