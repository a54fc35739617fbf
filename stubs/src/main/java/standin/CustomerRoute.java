package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the customer API (sign-in service: plain stand-in that lets the flows run), for the customer
 * hosts the code names. Users live in memory, seeded from {@code standin/customer/users.json}
 * ({@link #TEST_EMAIL} / {@link #TEST_PASSWORD}). Bodies are JSON or form fields; bad input answers 400
 * {"violations":[{"propertyPath","message"}]}, a missing or unknown Bearer token 401. It never reports a
 * subscription or premium.
 * <pre>
 * POST /api/user/isValidEmail      {email}                          200 {} if free
 * POST /api/user/register          {gender,lastName,firstName,email,rawPassword,optinPart,optinAutoPromo} → profile
 * POST /api/user/login             {username,password}              {token,refresh_token}; 401 bad credentials
 * POST /api/token/refresh          {refresh_token}                  {token,refresh_token}; 401 unknown
 * GET|POST /api/user/profile       Bearer                           profile
 * PUT  /api/user/profile/update    Bearer, any of {pseudo,lastName,firstName} → profile
 * POST /api/user/passwordRetrieval {email}                          200 {}
 * POST /api/user/attachment        Bearer, {customerId,postalCode} of a known print subscriber → profile
 * POST /api/comment/create         Bearer, comment[message] (10 to 2000 chars), comment[content_id]; 412 if invalid
 * POST /api/user/subscribe|unsubscribe                  Bearer → profile
 * POST /api/mobile/subscribe|unsubscribe                {customerId} → profile if Bearer, else {}
 * POST /api/mobile/subscription/attachment              Bearer, {mobileCustomerId} → profile
 * </pre>
 */
public final class CustomerRoute implements StandInServer.Route {

    public static final String[] HOSTS = {"api-customer.example", "api-customer.news.example", "api-customer.publisher.example",
            "api-customer.newsmagazine.example", "api-customer.magazine.example"};
    public static final String TEST_EMAIL = "test@news.example", TEST_PASSWORD = "Test1234";

    private static final String BLANK = "Cette valeur ne doit pas être vide.";

    private final ContentRoute content;
    /** email → {password, profile} */
    private final Map<String, JsonObject> users = new HashMap<>();
    /** token or refresh token → email */
    private final Map<String, String> tokens = new HashMap<>(), refreshTokens = new HashMap<>();
    /** print subscriber number → postcode */
    private final Map<String, String> paper = new HashMap<>();

    public CustomerRoute(ContentRoute content) {
        this.content = content;
        JsonObject seed = ContentRoute.read("customer/users.json").getAsJsonObject();
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            users.put(user.getAsJsonObject("profile").get("email").getAsString(), user);
        }
        for (JsonElement s : seed.getAsJsonArray("paperSubscribers")) {
            paper.put(s.getAsJsonObject().get("customerId").getAsString(), s.getAsJsonObject().get("postalCode").getAsString());
        }
    }

    /** A valid token for a known user (as a login would give), or null. */
    public synchronized String tokenFor(String email) {
        if (!users.containsKey(email)) return null;
        String token = "tok-" + UUID.randomUUID();
        tokens.put(token, email);
        return token;
    }

    @Override
    public synchronized void handle(StandInServer.Request r) throws IOException {
        JsonObject in = fields(r);
        String bearer = r.header("Authorization");
        String email = bearer == null ? null : tokens.get(bearer.replaceFirst("^Bearer\\s*", ""));
        JsonObject user = email == null ? null : users.get(email);
        Violations v = new Violations();
        switch (r.method + " " + r.path) {
            case "POST /api/user/isValidEmail":
                checkEmail(v, "email", in, true);
                answer(r, v, "{}");
                break;
            case "POST /api/user/register":
                for (String f : new String[]{"lastName", "firstName"}) v.blank(f, in);
                checkEmail(v, "email", in, true);
                if (!v.blank("rawPassword", in) && str(in, "rawPassword").length() < 8) {
                    v.add("rawPassword", "Le mot de passe doit contenir au moins 8 caractères.");
                }
                if (!"male".equals(str(in, "gender")) && !"female".equals(str(in, "gender"))) v.add("gender", "Civilité invalide.");
                if (v.none()) {
                    JsonObject profile = new JsonObject();
                    for (String f : new String[]{"gender", "lastName", "firstName", "email"}) profile.addProperty(f, str(in, f));
                    profile.addProperty("country", "FR");
                    profile.addProperty("pseudo", str(in, "firstName"));
                    profile.addProperty("optinPart", "true".equals(str(in, "optinPart")));
                    profile.addProperty("optinAutoPromo", "true".equals(str(in, "optinAutoPromo")));
                    JsonObject created = new JsonObject();
                    created.addProperty("password", str(in, "rawPassword"));
                    created.add("profile", profile);
                    users.put(str(in, "email"), created);
                    user = created;
                }
                answer(r, v, user == null ? null : profile(user));
                break;
            case "POST /api/user/login":
                v.blank("username", in);
                v.blank("password", in);
                if (v.none()) {
                    JsonObject known = users.get(str(in, "username"));
                    if (known == null || !known.get("password").getAsString().equals(str(in, "password"))) {
                        r.json(401, "{\"code\":401,\"message\":\"Identifiants invalides.\"}");
                        return;
                    }
                    answer(r, v, credentials(str(in, "username")));
                } else answer(r, v, null);
                break;
            case "POST /api/token/refresh":
                String owner = refreshTokens.get(str(in, "refresh_token"));
                if (owner == null) r.json(401, "{\"code\":401,\"message\":\"Jeton invalide.\"}");
                else r.json(200, credentials(owner));
                break;
            case "GET /api/user/profile":
            case "POST /api/user/profile":
                if (user == null) unauthorized(r);
                else r.json(200, profile(user));
                break;
            case "PUT /api/user/profile/update":
                if (user == null) { unauthorized(r); return; }
                for (String f : new String[]{"pseudo", "lastName", "firstName"}) {
                    if (in.has(f) && !v.blank(f, in)) user.getAsJsonObject("profile").addProperty(f, str(in, f));
                }
                answer(r, v, profile(user));
                break;
            case "POST /api/user/passwordRetrieval":
                checkEmail(v, "email", in, false);
                answer(r, v, "{}");
                break;
            case "POST /api/user/attachment":
                if (user == null) { unauthorized(r); return; }
                boolean noNumber = v.blank("customerId", in), noPostcode = v.blank("postalCode", in);
                if (!noNumber && !noPostcode && !str(in, "postalCode").equals(paper.get(str(in, "customerId")))) {
                    v.add("customerId", "Numéro d'abonné ou code postal inconnu.");
                }
                if (v.none()) user.getAsJsonObject("profile").addProperty("customerId", str(in, "customerId"));
                answer(r, v, profile(user));
                break;
            case "POST /api/comment/create":
                if (user == null) { unauthorized(r); return; }
                String message = str(in, "comment[message]").trim();
                JsonObject p = user.getAsJsonObject("profile");
                String name = p.has("pseudo") ? p.get("pseudo").getAsString() : p.get("firstName").getAsString();
                if (message.length() < 10 || message.length() > 2000 || !content.addComment(str(in, "comment[content_id]"), name, message)) {
                    r.json(412, "{\"code\":412,\"message\":\"Commentaire invalide.\"}");
                } else r.json(200, "{\"status\":\"ok\"}");
                break;
            case "POST /api/user/subscribe":
            case "POST /api/user/unsubscribe":
            case "POST /api/mobile/subscription/attachment":
                if (user == null) { unauthorized(r); return; }
                if (r.path.startsWith("/api/mobile")) v.blank("mobileCustomerId", in);
                answer(r, v, profile(user));
                break;
            case "POST /api/mobile/subscribe":
            case "POST /api/mobile/unsubscribe":
                v.blank("customerId", in);
                answer(r, v, user == null ? "{}" : profile(user));
                break;
            default:
                r.send(404, "text/plain", "no such customer call: " + r.method + " " + r.path);
        }
    }

    private String credentials(String email) {
        String token = tokenFor(email), refresh = "ref-" + UUID.randomUUID();
        refreshTokens.put(refresh, email);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("refresh_token", refresh);
        return o.toString();
    }

    /** The profile as served: the stored fields, emailHash, never premium, no subscription. */
    private static String profile(JsonObject user) {
        JsonObject p = user.getAsJsonObject("profile").deepCopy();
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(p.get("email").getAsString().toLowerCase().getBytes(StandardCharsets.UTF_8));
            p.addProperty("emailHash", String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        p.addProperty("premium", false);
        p.add("subscription", JsonNull.INSTANCE);
        return p.toString();
    }

    private void checkEmail(Violations v, String field, JsonObject in, boolean mustBeFree) {
        if (v.blank(field, in)) return;
        if (!str(in, field).matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) v.add(field, "Cette adresse e-mail n'est pas valide.");
        else if (mustBeFree && users.containsKey(str(in, field))) v.add(field, "Cette adresse e-mail est déjà utilisée.");
    }

    private static void unauthorized(StandInServer.Request r) throws IOException {
        r.json(401, "{\"code\":401,\"message\":\"Authentification requise.\"}");
    }

    private static void answer(StandInServer.Request r, Violations v, String ok) throws IOException {
        if (v.none()) r.json(200, ok);
        else r.json(400, v.json.toString());
    }

    private static String str(JsonObject in, String name) {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The request's fields: its JSON body, or its form or query parameters. */
    private static JsonObject fields(StandInServer.Request r) {
        String body = r.bodyText().trim();
        if (body.startsWith("{")) return new JsonParser().parse(body).getAsJsonObject();
        JsonObject o = new JsonObject();
        for (String src : new String[]{r.query, body}) {
            if (src == null || src.isEmpty()) continue;
            for (String pair : src.split("&")) {
                int eq = pair.indexOf('=');
                o.addProperty(StandInServer.decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : StandInServer.decode(pair.substring(eq + 1)));
            }
        }
        return o;
    }

    private static final class Violations {
        final JsonObject json = new JsonObject();

        Violations() { json.add("violations", new JsonArray()); }

        void add(String field, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("propertyPath", field);
            o.addProperty("message", message);
            json.getAsJsonArray("violations").add(o);
        }

        /** Adds the "empty" violation when the field is blank; true if it was. */
        boolean blank(String field, JsonObject in) {
            boolean blank = str(in, field).trim().isEmpty();
            if (blank) add(field, BLANK);
            return blank;
        }

        boolean none() { return json.getAsJsonArray("violations").size() == 0; }
    }
}
