package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the news content API (a server that can't be had: small working replacement), for the
 * content hosts the code names. Data: the JSON files under {@code standin/content/}; "{{SERVER}}" in them
 * becomes the server's own URL at serve time, so images are fetched from here. GET only:
 * <pre>
 * /api/menu                        the menu, MenuEntry array (the value of remote config and_rubric)
 * /api/sections/SLUG               {"response":[Article…]} of a section (sections.json lists its ids)
 * /api/contents/CHANNEL/ID         {"response":Article}; any channel (the app passes channel, menu or video slugs)
 * /api/comments/CHANNEL/ID         {"response":{"comments":[…]}}, the posted ones first
 * /kiosque                         magazine covers {"kiosque1","kiosque2"}
 * /toaster                         the promo campaign
 * /mediametrie                     audience ping (the app ignores the body)
 * /api/elections/KIND/LEVEL[/INSEE]  KIND presidential|legislative, LEVEL country|region|department|town|circonscription
 * /api/elections/zones             {"response":ElectionLocalization}; header Api-Key must be {@link #ZONES_API_KEY}
 * any path on static.news.example  a placeholder PNG
 * </pre>
 * A groupement's {@code articles} are article ids in the data, served as the articles. Election results
 * of a town are its own (presidential_towns.json), of another zone the national ones scaled to its population;
 * a circonscription has its own (circonscriptions.json), and legislative departments and towns list theirs.
 */
public final class ContentRoute implements StandInServer.Route {

    public static final String[] HOSTS = {"api.news.example", "api.newsapp.example", "api.magazine.example",
            "api.publisher.example", "services.news.example", "services.newsmag.example", "static.news.example"};
    /** The value of the app's {@code api_key} setting, sent as header Api-Key for the zones file. */
    public static final String ZONES_API_KEY = "standin-api-key";

    private final Map<String, JsonObject> articles = new LinkedHashMap<>();
    private final JsonObject sections, zones;
    private final Map<String, JsonObject> zoneByInsee = new HashMap<>();
    private final Map<String, List<JsonObject>> posted = new HashMap<>();

    public ContentRoute() {
        for (JsonElement a : read("content/articles.json").getAsJsonArray()) {
            articles.put(a.getAsJsonObject().get("id").getAsString(), a.getAsJsonObject());
        }
        sections = read("content/sections.json").getAsJsonObject();
        zones = read("content/elections/zones.json").getAsJsonObject();
        for (String list : new String[]{"countries", "regions", "departments", "towns"}) {
            for (JsonElement z : zones.getAsJsonArray(list)) {
                zoneByInsee.put(z.getAsJsonObject().get("inseeCode").getAsString(), z.getAsJsonObject());
            }
        }
    }

    @Override
    public void handle(StandInServer.Request r) throws IOException {
        String[] p = r.path.startsWith("/api/") ? r.path.substring(5).split("/") : new String[0];
        if ("static.news.example".equals(r.host)) {
            r.send(200, "image/png", StandInServer.data("content/placeholder.png"));
        } else if (!"GET".equals(r.method)) {
            r.send(405, "text/plain", "GET only");
        } else if (r.path.equals("/api/menu")) {
            serve(r, read("content/menu.json"));
        } else if (p.length == 2 && p[0].equals("sections") && sections.has(p[1])) {
            JsonArray list = new JsonArray();
            for (JsonElement id : sections.getAsJsonArray(p[1])) list.add(article(id.getAsString()));
            serve(r, envelope(list));
        } else if (p.length == 3 && p[0].equals("contents") && articles.containsKey(p[2])) {
            serve(r, envelope(article(p[2])));
        } else if (p.length == 3 && p[0].equals("comments") && articles.containsKey(p[2])) {
            JsonObject comments = new JsonObject();
            comments.add("comments", article(p[2]).get("comments"));
            serve(r, envelope(comments));
        } else if (r.path.equals("/kiosque")) {
            serve(r, read("content/magazine.json"));
        } else if (r.path.equals("/toaster")) {
            serve(r, read("content/toaster.json"));
        } else if (r.path.equals("/mediametrie")) {
            r.send(200, "text/plain", "OK");
        } else if (r.path.equals("/api/elections/zones")) {
            if (ZONES_API_KEY.equals(r.header("Api-Key"))) serve(r, envelope(zones));
            else r.json(403, "{\"message\":\"Api-Key manquante ou invalide\"}");
        } else if (p.length >= 3 && p[0].equals("elections")) {
            JsonElement results = election(p[1], p[2], p.length > 3 ? p[3] : "FR");
            if (results == null) r.json(404, "{\"message\":\"Zone inconnue\"}");
            else serve(r, envelope(results));
        } else {
            r.send(404, "text/plain", "no such content: " + r.path);
        }
    }

    /** Stores a comment posted on an article (newest first); false when the article is unknown. */
    public synchronized boolean addComment(String articleId, String username, String message) {
        if (!articles.containsKey(articleId)) return false;
        JsonObject c = new JsonObject();
        List<JsonObject> list = posted.computeIfAbsent(articleId, k -> new ArrayList<>());
        c.addProperty("id", "p" + articleId + "-" + (list.size() + 1));
        c.addProperty("username", username);
        c.addProperty("name", username);
        c.addProperty("comment", message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        c.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).format(new Date()));
        c.addProperty("url", "");
        list.add(0, c);
        return true;
    }

    /** The article as served: groupement ids expanded, posted comments first and counted. */
    private synchronized JsonObject article(String id) {
        JsonObject a = articles.get(id).deepCopy();
        if (a.has("articles")) {
            JsonArray inner = new JsonArray();
            for (JsonElement innerId : a.getAsJsonArray("articles")) inner.add(article(innerId.getAsString()));
            a.add("articles", inner);
        }
        List<JsonObject> mine = posted.get(id);
        if (mine != null) {
            JsonArray comments = new JsonArray();
            for (JsonObject c : mine) comments.add(c);
            comments.addAll(a.getAsJsonArray("comments"));
            a.add("comments", comments);
            a.addProperty("comments_nb", String.valueOf(comments.size()));
        }
        return a;
    }

    private JsonElement election(String kind, String level, String insee) {
        JsonObject circ = null;
        for (JsonElement c : read("content/elections/circonscriptions.json").getAsJsonArray()) {
            if (c.getAsJsonObject().get("inseeCode").getAsString().equals(insee)) circ = c.getAsJsonObject();
        }
        JsonObject zone = zoneByInsee.get(insee);
        boolean legislative = kind.equals("legislative");
        if (!legislative && !kind.equals("presidential")) return null;
        if (level.equals("circonscription")) {
            if (!legislative || circ == null) return null;
            JsonObject res = read("content/elections/legislative_circonscription.json").getAsJsonObject();
            res.addProperty("slug", circ.get("slug").getAsString());
            res.addProperty("type", 60);
            res.add("zone", zoneOf(circ, 60));
            res.add("elections", circ.get("elections"));
            return res;
        }
        if (zone == null) return null;
        if (legislative && (level.equals("department") || level.equals("town"))) return circonscriptions(zone);
        JsonObject res = read(legislative ? "content/elections/legislative_country.json" : "content/elections/presidential.json").getAsJsonObject();
        long country = zoneByInsee.get("FR").get("population").getAsLong();
        JsonElement town = !legislative && level.equals("town")
                ? read("content/elections/presidential_towns.json").getAsJsonObject().get(insee) : null;
        if (town != null) res.add("elections", town);
        else scale(res.get("elections"), zone.get("population").getAsDouble() / country);
        res.addProperty("slug", zone.get("slug").getAsString());
        res.addProperty("inseeCode", insee);
        res.addProperty("type", zone.get("type").getAsInt());
        res.add("zone", zoneOf(zone, zone.get("type").getAsInt()));
        return res;
    }

    /** Legislative results of a department or a town: the circonscriptions it holds, each with its results. */
    private JsonObject circonscriptions(JsonObject zone) {
        String insee = zone.get("inseeCode").getAsString();
        boolean department = zone.get("type").getAsInt() == 30;
        JsonObject config = read("content/elections/legislative_circonscription.json").getAsJsonObject();
        JsonArray infos = new JsonArray(), texts = new JsonArray();
        for (JsonElement e : read("content/elections/circonscriptions.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (department ? !c.get("inseeCodeParent").getAsString().equals(insee) : !c.getAsJsonArray("towns").contains(new JsonPrimitive(insee))) continue;
            JsonObject info = new JsonObject();
            info.add("slug", c.get("slug"));
            info.add("inseeCode", c.get("inseeCode"));
            info.add("inseeCodeParent", c.get("inseeCodeParent"));
            info.addProperty("type", 60);
            info.add("zone", zoneOf(c, 60));
            info.add("elections", c.get("elections"));
            infos.add(info);
            JsonObject text = new JsonObject();
            text.add("inseeCode", c.get("inseeCode"));
            text.add("inseeCodeParent", c.get("inseeCodeParent"));
            text.add("text", c.get("text"));
            texts.add(text);
        }
        JsonObject res = new JsonObject();
        res.add("zones", infos);
        res.add("texts", texts);
        res.add("config", config.get("config"));
        return res;
    }

    private static JsonObject zoneOf(JsonObject z, int type) {
        JsonObject zone = new JsonObject();
        zone.add("name", z.get("name"));
        zone.add("slug", z.get("slug"));
        zone.add("inseeCode", z.get("inseeCode"));
        zone.addProperty("type", type);
        zone.addProperty("active", true);
        return zone;
    }

    /** Multiplies every "...Number" count by factor (ratios stay). */
    private static void scale(JsonElement e, double factor) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) scale(x, factor);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
                if (kv.getKey().endsWith("Number") && kv.getValue().isJsonPrimitive()) {
                    kv.setValue(new JsonPrimitive(Math.round(kv.getValue().getAsLong() * factor)));
                } else {
                    scale(kv.getValue(), factor);
                }
            }
        }
    }

    private static JsonObject envelope(JsonElement payload) {
        JsonObject o = new JsonObject();
        o.add("response", payload);
        return o;
    }

    private static void serve(StandInServer.Request r, JsonElement json) throws IOException {
        r.json(200, json.toString().replace("{{SERVER}}", r.server.url()));
    }

    static JsonElement read(String name) {
        try {
            byte[] data = StandInServer.data(name);
            if (data == null) throw new IOException("missing data file " + name);
            return new JsonParser().parse(new String(data, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
