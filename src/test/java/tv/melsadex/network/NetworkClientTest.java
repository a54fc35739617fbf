/*
 * Checks NetworkFactory's client and request builder against a StandInServer used as backend. One
 * route answers api.sdk.example: it records each request's method, form tag and user agent in
 * received, waits 1.5 s on /slow, and replies 201 with an ISO-8859-1 body. The tests cover form
 * and header delivery, charset decoding, rejection of a malformed URL, a 404 from a host with no
 * route, and a timeout reported through the async callback.
 */
package tv.melsadex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

public class NetworkClientTest {

    /**
     * Written from the route while the test thread reads it, so a thread-safe list is used.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final NetworkFactory factory = new NetworkFactory();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().route(request -> {
            // param reads the decoded form field, and header reads the request header.
            received.add(request.method + " tag=" + request.param("tag") + " ua=" + request.header("User-Agent"));
            if (request.path.equals("/slow")) {
                // 1.5 s is longer than the 200 ms timeout the last test sets.
                try { Thread.sleep(1500); } catch (InterruptedException ignored) { }
            }
            // In ISO-8859-1 "é" is the single byte 0xE9, so the client must decode with the
            // declared charset to get the text back.
            request.send(201, "text/plain; charset=ISO-8859-1", "réponse".getBytes(StandardCharsets.ISO_8859_1));
        }, "api.sdk.example").useAsBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postSendsItsFormAndHeadersToTheBackendHost() throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        // The space and the ampersand must be form-encoded; otherwise the server would split the
        // value at the ampersand.
        form.put("tag", "p 1&2");
        NetworkRequest request = factory.createNetworkRequestBuilder()
                .url("https://api.sdk.example/rich/p1?responseSerialization=v2")
                .post(form)
                .header("User-Agent", "test-agent")
                .build();

        NetworkResponse response = factory.createNetworkClient().newCall(request).execute();

        // The server logs each request as method, host and path with query.
        assertEquals("POST /api.sdk.example/rich/p1?responseSerialization=v2", server.requests().get(0));
        assertEquals("POST tag=p 1&2 ua=test-agent", received.get(0));
        assertTrue(response.isSuccessful());
        assertEquals(201, response.code());
        // Decoded with the charset named in the content type, not UTF-8.
        assertEquals("réponse", response.body().string());
    }

    @Test
    public void errorsEndInTheFailureOrAnUnsuccessfulResponse() throws Exception {
        try {
            // url() throws as soon as it is given the bad value, before build, and nothing is
            // sent.
            factory.createNetworkRequestBuilder().url("not an url");
            fail("a malformed url must be refused");
        } catch (IllegalArgumentException expected) {
        }

        // No route answers this host, so the server returns 404; it is the first request in the
        // log because the bad URL sent nothing.
        NetworkResponse head = factory.createNetworkClient().newCall(
                factory.createNetworkRequestBuilder().url("https://unknown.example/video.mp4").head().build()).execute();
        assertFalse(head.isSuccessful());
        assertEquals(404, head.code());
        assertEquals("HEAD /unknown.example/video.mp4", server.requests().get(0));

        NetworkClient client = factory.createNetworkClient();
        // 200 ms against the route's 1.5 s wait makes the read time out.
        client.setTimeout(200, TimeUnit.MILLISECONDS);
        // A one-element array lets the callback store the failure; countDown before await returns
        // makes it visible to the test thread.
        final Exception[] failure = new Exception[1];
        final CountDownLatch done = new CountDownLatch(1);
        client.newCall(factory.createNetworkRequestBuilder().url("https://api.sdk.example/slow").build()).enqueue(new NetworkCallback() {
            @Override
            public void onFailure(NetworkCall call, Exception e) {
                failure[0] = e;
                done.countDown();
            }

            @Override
            public void onResponse(NetworkCall call, NetworkResponse response) {
                done.countDown();
            }
        });
        // Fails if neither callback runs within 5 s.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The message shows the actual failure when it is not a timeout.
        assertTrue(String.valueOf(failure[0]), failure[0] instanceof SocketTimeoutException);
    }
}
