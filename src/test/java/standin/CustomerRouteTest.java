package standin;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;

/** The customer stand-in's rules the app's comment job rests on: only a token it issued may post. */
public class CustomerRouteTest {

    private final StandInServer server;

    public CustomerRouteTest() throws Exception { server = Backends.start(); }

    @After
    public void stop() { server.stop(); }

    private String call(String method, String host, String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.urlFor(host, path)).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void commentNeedsAnIssuedTokenAndAValidMessage() throws Exception {
        String post = "comment%5Bmessage%5D=Un+avis+argument%C3%A9&comment%5Bcontent_id%5D=1003";
        assertTrue(call("POST", "api-customer.publisher.example", "/api/comment/create", post, "forged").startsWith("401"));
        String token = server.route(CustomerRoute.class).tokenFor(CustomerRoute.TEST_EMAIL);
        assertTrue(call("POST", "api-customer.publisher.example", "/api/comment/create", "comment%5Bmessage%5D=court&comment%5Bcontent_id%5D=1003", token).startsWith("412"));
        assertTrue(call("POST", "api-customer.publisher.example", "/api/comment/create", post, token).startsWith("200"));
        String article = call("GET", "api.news.example", "/api/contents/actualite/1003", null, null);
        assertTrue(article, article.contains("\"comment\":\"Un avis argumenté\"") && article.contains("\"comments_nb\":\"3\""));
    }
}
