package anews.com.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.BackendServer;

/** The backend rules the app's jobs rest on, over plain HTTP against stubs/server. */
public class BackendServerTest {

    private BackendServer mServer;
    private String mUrl;

    @Before
    public void setUp() throws Exception {
        mServer = new BackendServer();
        mUrl = mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private HttpResponse<String> send(HttpClient client, String method, String path, String form) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(mUrl + path));
        if (form == null) {
            b.method(method, HttpRequest.BodyPublishers.noBody());
        } else {
            b.header("Content-Type", "application/x-www-form-urlencoded")
                    .method(method, HttpRequest.BodyPublishers.ofString(form));
        }
        return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpClient newUser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    @Test
    public void pageWithMaxIdHasOnlyOlderPosts() throws Exception {
        HttpClient guest = newUser();
        JsonArray first = JsonParser.parseString(send(guest, "GET", "api/v2/feeds/11/posts/", null).body()).getAsJsonArray();
        int maxId = first.get(first.size() - 1).getAsJsonObject().get("id").getAsInt();

        JsonArray older = JsonParser.parseString(
                send(guest, "GET", "api/v2/feeds/11/posts/max_id/" + maxId + "/", null).body()).getAsJsonArray();

        assertFalse(older.isEmpty());
        for (JsonElement post : older) {
            assertTrue(post.getAsJsonObject().get("id").getAsInt() < maxId);
        }
    }

    @Test
    public void loginWithWrongPasswordIsUnauthorized() throws Exception {
        HttpResponse<String> response = send(newUser(), "POST", "api/login/", "email=demo%40example.com&password=wrong");

        assertEquals(401, response.statusCode());
        assertEquals(100, JsonParser.parseString(response.body()).getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void bookmarkOfOneUserIsNotSeenByAnother() throws Exception {
        HttpClient alice = newUser();
        HttpClient bob = newUser();
        send(alice, "POST", "api/register/", "first_name=Alice&email=alice%40example.com&password=secret1");
        send(bob, "POST", "api/register/", "first_name=Bob&email=bob%40example.com&password=secret2");

        assertEquals(200, send(alice, "POST", "api/v2/profile/favorites/", "id=1100").statusCode());

        assertEquals(1, JsonParser.parseString(send(alice, "GET", "api/v2/profile/favorites/list/", null).body())
                .getAsJsonArray().size());
        assertEquals(0, JsonParser.parseString(send(bob, "GET", "api/v2/profile/favorites/list/", null).body())
                .getAsJsonArray().size());
    }
}
