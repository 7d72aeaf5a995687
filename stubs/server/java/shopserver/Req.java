// Stand-in for the app's shop server (API at POST https://<host>/index.php?p=api), not the real server.
// One HTTP request: host, path, and the form fields of the query string and the
// application/x-www-form-urlencoded body, kept in order under their raw names (post[12][content], s_pic[12][]).
package shopserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

final class Req {
    final String host, path, query;
    final List<String[]> fields = new ArrayList<>();

    Req(String host, String path, String query, String body) {
        this.host = host;
        this.path = path;
        this.query = query == null ? "" : query;
        parse(this.query);
        parse(body);
    }

    private void parse(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.add(new String[]{dec(k), dec(v)});
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** First value of a field, or null. */
    String get(String name) {
        for (String[] f : fields) if (f[0].equals(name)) return f[1];
        return null;
    }

    /** Trimmed value; "" when absent or when the client sent a null as the text "null". */
    String str(String name) {
        String v = get(name);
        return v == null || v.equals("null") ? "" : v.trim();
    }

    /** All values of a repeated field (s_pic[12][]). */
    List<String> all(String name) {
        List<String> out = new ArrayList<>();
        for (String f[] : fields) if (f[0].equals(name)) out.add(f[1]);
        return out;
    }

    /** Distinct field names starting with a prefix, in the order they came (post[, goods[). */
    List<String> names(String prefix) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (String[] f : fields) if (f[0].startsWith(prefix)) out.add(f[0]);
        return new ArrayList<>(out);
    }

    int num(String name, int def) {
        try {
            return Integer.parseInt(str(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
