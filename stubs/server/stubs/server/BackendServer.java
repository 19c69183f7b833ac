/*
 * Stands for the app's own REST backend (ApiUrls: API_DOMAIN with its relative paths, and the
 * absolute ads, default-categories and regions URLs on other hosts), which cannot be had here.
 * A small HTTP server on a free loopback port: start() returns the base URL
 * "http://127.0.0.1:PORT/", which the app is pointed at through the system property
 * anews.backend.url (every request keeps its path, so routing is by path only); stop() ends it.
 * Catalogue and posts come from stubs/server/data.json (BackendData); accounts, sessions and each
 * user's state are kept in memory (Accounts).
 *
 * Errors: the HTTP status is what anews.com.network.ErrorUtils reads (401 Unauthorized, 400
 * BadRequest, 440-444 comment rejections); the body is {"status":"error","code":N,"message":..}
 * with the backend's own codes: 100 wrong email or password, 105 email already registered,
 * 109 not an email, 998 a field missing, 404 no such object.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** The system property that points the app (and the start command) at this server. */
    public static final String URL_PROPERTY = "anews.backend.url";
    /** Optional path of the data file; default stubs/server/data.json under the working directory. */
    public static final String DATA_PROPERTY = "anews.backend.data";
    static final String SESSION_COOKIE = "sessionid";
    private static final int MAX_COMMENT_LENGTH = 1000;

    private final BackendData mData;
    private final Accounts mAccounts = new Accounts();
    private final List<Route> mRoutes = new ArrayList<>();
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBaseUrl;

    public BackendServer() throws IOException {
        this(Paths.get(System.getProperty(DATA_PROPERTY, "stubs/server/data.json")));
    }

    public BackendServer(Path dataFile) throws IOException {
        mData = new BackendData(dataFile);
        for (JsonElement e : mData.seedUsers()) {
            JsonObject o = e.getAsJsonObject();
            Accounts.User u = mAccounts.create(o.get("email").getAsString(), o.get("password").getAsString(),
                    mData.firstRegion());
            u.firstName = o.get("first_name").getAsString();
            u.lastName = o.get("last_name").getAsString();
        }
        routes();
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL, e.g. http://127.0.0.1:40123/ */
    public synchronized String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        return mBaseUrl;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    // ---- request and response ----

    static final class Request {
        String method;
        String[] path;
        final Map<String, String> params = new HashMap<>();
        JsonElement json;
        String session;
        Accounts.User user;

        int pathInt(int group) {
            return Integer.parseInt(path[group]);
        }

        /** A query or body field, trimmed; null when absent or blank. */
        String param(String name) {
            String v = params.get(name);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        Integer intParam(String name) {
            String v = param(name);
            try {
                return v == null ? null : Integer.valueOf(v);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    static final class Response {
        final int status;
        final String body;
        String setCookie;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    interface Handler {
        Response handle(Request request);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean needsUser;
        final Handler handler;

        Route(String method, String regex, boolean needsUser, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.needsUser = needsUser;
            this.handler = handler;
        }
    }

    private static final Gson GSON = new Gson();

    static Response json(int status, JsonElement body) {
        return new Response(status, GSON.toJson(body));
    }

    static Response ok(JsonElement body) {
        return json(200, body);
    }

    static Response ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return ok(o);
    }

    static Response error(int httpStatus, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("code", code);
        o.addProperty("message", message);
        return json(httpStatus, o);
    }

    static Response missing(String field) {
        return error(400, 998, "Field required: " + field);
    }

    static Response notFound() {
        return error(404, 404, "Not found");
    }

    private void get(String regex, Handler h) {
        mRoutes.add(new Route("GET", regex, false, h));
    }

    private void getUser(String regex, Handler h) {
        mRoutes.add(new Route("GET", regex, true, h));
    }

    private void add(String method, String regex, boolean needsUser, Handler h) {
        mRoutes.add(new Route(method, regex, needsUser, h));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = parse(exchange);
            response = dispatch(request, exchange.getRequestURI().getRawPath());
        } catch (JsonParseException e) {
            response = error(400, 998, "Malformed JSON body.");
        } catch (RuntimeException e) {
            response = error(500, 500, String.valueOf(e));
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (response.setCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", response.setCookie);
        }
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Response dispatch(Request request, String rawPath) {
        String path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        boolean pathKnown = false;
        for (Route route : mRoutes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(request.method)) {
                continue;
            }
            request.path = new String[m.groupCount() + 1];
            for (int i = 0; i <= m.groupCount(); i++) {
                request.path[i] = URLDecoder.decode(m.group(i), StandardCharsets.UTF_8);
            }
            synchronized (this) {
                request.user = mAccounts.bySession(request.session);
                if (route.needsUser && request.user == null) {
                    return error(401, 401, "Authentication credentials were not provided.");
                }
                return route.handler.handle(request);
            }
        }
        return pathKnown ? error(405, 405, "Method not allowed") : notFound();
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod().toUpperCase();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            putForm(r.params, query);
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!body.isEmpty()) {
            if (type != null && type.contains("application/json")) {
                r.json = JsonParser.parseString(body);
                if (r.json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            r.params.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } else {
                putForm(r.params, body);
            }
        }
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) {
                        r.session = kv[1];
                    }
                }
            }
        }
        return r;
    }

    private static void putForm(Map<String, String> params, String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    // ---- helpers ----

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private Set<Integer> hiddenFeeds(Request r) {
        return r.user == null ? new HashSet<>() : r.user.blacklist;
    }

    private JsonArray postsJson(List<BackendData.Post> posts, Accounts.User user) {
        JsonArray a = new JsonArray();
        for (BackendData.Post p : posts) {
            a.add(mData.postJson(p, mAccounts.likeCount(p.id), mAccounts.likes(user, p.id)));
        }
        return a;
    }

    private Response postPage(Request r, List<BackendData.Post> newestFirst, Integer maxId, Integer sinceId) {
        return ok(postsJson(BackendData.page(newestFirst, maxId, sinceId), r.user));
    }

    private Response loggedIn(Accounts.User user) {
        Response response = ok(user.profileJson());
        response.setCookie = SESSION_COOKIE + "=" + mAccounts.openSession(user) + "; Max-Age=1209600; Path=/; HttpOnly";
        return response;
    }

    private String regionOf(Request r) {
        String region = r.param("region");
        return region != null && mData.hasRegion(region) ? region : mData.firstRegion();
    }

    private JsonObject commentsJson(int postId, String region, Accounts.User viewer) {
        JsonArray list = new JsonArray();
        List<Accounts.Comment> all = mAccounts.comments.getOrDefault(postId, new ArrayList<>());
        for (Accounts.Comment c : all) {
            if (region == null || region.equals(c.region)) {
                list.add(Accounts.commentJson(c));
            }
        }
        JsonObject o = new JsonObject();
        o.add("comments", list);
        o.addProperty("comments_count", list.size());
        return o;
    }

    // ---- routes ----

    private void routes() {
        // absolute URLs on other hosts (paths kept)
        get("newsreader-html/newsreader_adv\\.json", r -> ok(mData.ads()));
        get("newsreader-html/default\\.json", r -> ok(mData.defaultCategories()));
        get("info/regions", r -> ok(mData.regions()));

        // accounts
        add("POST", "api/register/", false, this::register);
        add("POST", "api/login/", false, this::login);
        add("POST", "api/login/by_token/([^/]+)/", false, this::loginByToken);
        add("POST", "api/init_password_reset/", false, this::resetPassword);

        // the email a user gives to comment with
        add("PATCH", "api/v3/profile/", true, this::changeEmail);

        // catalogue
        get("api/v3/categories/", r -> ok(mData.categoriesJson()));
        get("api/v3/categories/(\\d+)/sources/", r -> mData.categories.containsKey(r.pathInt(1))
                ? ok(mData.categorySourcesJson(r.pathInt(1))) : notFound());

        // posts of a region's top, a feed, a stream
        get("api/v2/regions/([^/]+)/top/", r -> postPage(r, mData.topOfRegion(r.path[1], hiddenFeeds(r)), null, null));
        get("api/v2/regions/([^/]+)/top/max_id/(\\d+)/", r ->
                postPage(r, mData.topOfRegion(r.path[1], hiddenFeeds(r)), r.pathInt(2), null));
        get("api/v2/feeds/(\\d+)/posts/", r -> feedPosts(r, null, null));
        get("api/v2/feeds/(\\d+)/posts/max_id/(\\d+)/", r -> feedPosts(r, r.pathInt(2), null));
        get("api/v2/feeds/(\\d+)/posts/since_id/(\\d+)/", r -> feedPosts(r, null, r.pathInt(2)));
        get("api/v2/streams/(\\d+)/posts/", r -> streamPosts(r, null, null));
        get("api/v2/streams/(\\d+)/posts/max_id/(\\d+)/", r -> streamPosts(r, r.pathInt(2), null));
        get("api/v2/streams/(\\d+)/posts/since_id/(\\d+)/", r -> streamPosts(r, null, r.pathInt(2)));
        get("api/v2/posts/(\\d+)/", r -> {
            BackendData.Post p = mData.postsById.get(r.pathInt(1));
            return p == null ? notFound()
                    : ok(mData.postJson(p, mAccounts.likeCount(p.id), mAccounts.likes(r.user, p.id)));
        });

        // search
        get("api/v2/sources/search/", r -> {
            String q = r.param("q");
            return q == null ? missing("q") : ok(mData.searchSourcesJson(q));
        });
        get("api/v3/search/", this::searchPosts);

        // comments, meta, likes
        get("api/v3/posts/(\\d+)/comments/region/([^/]+)", r -> mData.postsById.containsKey(r.pathInt(1))
                ? ok(commentsJson(r.pathInt(1), r.path[2], r.user)) : notFound());
        add("POST", "api/v3/posts/(\\d+)/comments/", true, this::addComment);
        get("api/v2/posts/(\\d+)/meta/", r -> {
            int postId = r.pathInt(1);
            if (!mData.postsById.containsKey(postId)) {
                return notFound();
            }
            JsonObject o = commentsJson(postId, null, r.user);
            o.addProperty("likes_count", mAccounts.likeCount(postId));
            o.addProperty("liked", mAccounts.likes(r.user, postId));
            return ok(o);
        });
        add("POST", "api/v2/posts/(\\d+)/likes/", true, this::like);

        // favorites (bookmarks)
        getUser("api/v2/profile/favorites/list/", r -> {
            JsonArray a = new JsonArray();
            for (Map.Entry<Integer, Long> e : r.user.favorites.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", e.getKey());
                o.addProperty("ts", e.getValue());
                a.add(o);
            }
            return ok(a);
        });
        add("POST", "api/v2/profile/favorites/", true, r -> {
            Integer id = r.intParam("id");
            if (id == null) {
                return missing("id");
            }
            if (!mData.postsById.containsKey(id)) {
                return notFound();
            }
            r.user.favorites.putIfAbsent(id, now());
            return ok();
        });
        add("DELETE", "api/v2/profile/favorites/(\\d+)/", true, r -> {
            r.user.favorites.remove(r.pathInt(1));
            return ok();
        });

        // subscriptions
        getUser("api/v3/profile/subscriptions/", this::subscriptions);
        add("POST", "api/v2/profile/subscriptions/feeds/", true, r -> subscribe(r, true));
        add("POST", "api/v2/profile/subscriptions/streams/", true, r -> subscribe(r, false));
        add("DELETE", "api/v2/profile/subscriptions/feeds/(\\d+)/", true, r -> unsubscribe(r, true));
        add("DELETE", "api/v2/profile/subscriptions/streams/(\\d+)/", true, r -> unsubscribe(r, false));
        add("PUT", "api/v3/profile/subscriptions/order/", true, this::order);

        // blacklist
        getUser("api/v3/profile/blacklist/", r -> {
            JsonArray a = new JsonArray();
            for (int feedId : r.user.blacklist) {
                a.add(mData.feedJson(feedId, a.size()));
            }
            return ok(a);
        });
        add("POST", "api/v3/profile/blacklist/", true, r -> {
            Integer id = r.intParam("id");
            if (id == null) {
                return missing("id");
            }
            if (!mData.feeds.containsKey(id)) {
                return notFound();
            }
            r.user.blacklist.add(id);
            return ok();
        });
        add("DELETE", "api/v3/profile/blacklist/(\\d+)/", true, r -> {
            r.user.blacklist.remove(r.pathInt(1));
            return ok();
        });
    }

    private Response feedPosts(Request r, Integer maxId, Integer sinceId) {
        if (!mData.feeds.containsKey(r.pathInt(1))) {
            return notFound();
        }
        return postPage(r, mData.postsOfFeed(r.pathInt(1)), maxId, sinceId);
    }

    private Response streamPosts(Request r, Integer maxId, Integer sinceId) {
        if (!mData.streams.containsKey(r.pathInt(1))) {
            return notFound();
        }
        return postPage(r, mData.postsOfStream(r.pathInt(1), hiddenFeeds(r)), maxId, sinceId);
    }

    // ---- accounts ----

    private Response register(Request r) {
        String name = r.param("first_name");
        String email = r.param("email");
        String password = r.param("password");
        if (name == null) {
            return missing("first_name");
        }
        if (email == null) {
            return missing("email");
        }
        if (password == null) {
            return missing("password");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(400, 109, "Enter a valid email address.");
        }
        if (mAccounts.byEmail(email) != null) {
            return error(400, 105, "This email is already registered.");
        }
        Accounts.User user = mAccounts.create(email, password, regionOf(r));
        user.firstName = name;
        String lastName = r.param("last_name");
        if (lastName != null) {
            user.lastName = lastName;
        }
        return loggedIn(user);
    }

    private Response login(Request r) {
        String email = r.param("email");
        String password = r.param("password");
        if (email == null) {
            return missing("email");
        }
        if (password == null) {
            return missing("password");
        }
        Accounts.User user = mAccounts.byEmail(email);
        if (user == null || !password.equals(user.password)) {
            return error(401, 100, "Wrong email or password.");
        }
        return loggedIn(user);
    }

    private Response loginByToken(Request r) {
        String token = r.param("token");
        if (token == null) {
            return missing("token");
        }
        return loggedIn(mAccounts.byToken(r.path[1], token, regionOf(r)));
    }

    private Response resetPassword(Request r) {
        String email = r.param("email");
        if (email == null) {
            return missing("email");
        }
        Accounts.User user = mAccounts.byEmail(email);
        if (user == null) {
            return error(400, 998, "No account with this email.");
        }
        user.passwordResetRequested = true;
        return ok();
    }

    private Response changeEmail(Request r) {
        String email = r.param("email");
        if (email == null) {
            return missing("email");
        }
        Accounts.User other = mAccounts.byEmail(email);
        if (other != null && other != r.user) {
            return error(400, 105, "This email is already registered.");
        }
        r.user.email = email.toLowerCase();
        return ok();
    }

    // ---- search ----

    private Response searchPosts(Request r) {
        String q = r.param("q");
        if (q == null) {
            return missing("q");
        }
        Integer page = r.intParam("page");
        int p = page == null || page < 1 ? 1 : page;
        List<BackendData.Post> found = mData.searchPosts(q);
        int from = Math.min((p - 1) * BackendData.PAGE_SIZE, found.size());
        int to = Math.min(from + BackendData.PAGE_SIZE, found.size());
        JsonObject posts = new JsonObject();
        posts.addProperty("count", found.size());
        posts.add("list", postsJson(found.subList(from, to), r.user));
        JsonObject pages = new JsonObject();
        pages.addProperty("current", p);
        pages.addProperty("count", (found.size() + BackendData.PAGE_SIZE - 1) / BackendData.PAGE_SIZE);
        JsonObject o = new JsonObject();
        o.add("posts", posts);
        o.add("pages", pages);
        return ok(o);
    }

    // ---- comments and likes ----

    private Response addComment(Request r) {
        int postId = r.pathInt(1);
        if (!mData.postsById.containsKey(postId)) {
            return notFound();
        }
        String text = r.param("text");
        if (text == null) {
            return missing("text");
        }
        if (r.user.email == null || r.user.email.isEmpty()) {
            return error(440, 440, "Confirm an email to comment.");
        }
        if (text.length() > MAX_COMMENT_LENGTH) {
            return error(441, 441, "Comment is too long.");
        }
        String lower = text.toLowerCase();
        for (String word : mData.profanities()) {
            if (lower.contains(word)) {
                return error(442, 442, "Comment contains profanities.");
            }
        }
        for (Accounts.Comment c : mAccounts.comments.getOrDefault(postId, new ArrayList<>())) {
            if (c.user == r.user && c.text.equals(text)) {
                return error(443, 443, "Duplicate comment.");
            }
        }
        if (lower.contains("http://") || lower.contains("https://") || lower.contains("www.")) {
            return error(444, 444, "Comment contains external links.");
        }
        return ok(Accounts.commentJson(mAccounts.addComment(r.user, postId, text, now())));
    }

    private Response like(Request r) {
        int postId = r.pathInt(1);
        if (!mData.postsById.containsKey(postId)) {
            return notFound();
        }
        mAccounts.likes.computeIfAbsent(postId, k -> new HashSet<>()).add(r.user.id);
        return ok();
    }

    // ---- subscriptions ----

    private Response subscriptions(Request r) {
        JsonObject byRegion = new JsonObject();
        List<Map.Entry<Integer, Accounts.Subscription>> subs = new ArrayList<>(r.user.subscriptions.entrySet());
        subs.sort((a, b) -> a.getValue().pos - b.getValue().pos);
        for (Map.Entry<Integer, Accounts.Subscription> e : subs) {
            String region = mData.categories.get(e.getKey()).get("region").getAsString();
            if (!byRegion.has(region)) {
                byRegion.add(region, new JsonArray());
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("pos", e.getValue().pos);
            JsonArray feeds = new JsonArray();
            for (Map.Entry<Integer, Integer> f : e.getValue().feeds.entrySet()) {
                feeds.add(mData.feedJson(f.getKey(), f.getValue()));
            }
            JsonArray streams = new JsonArray();
            for (Map.Entry<Integer, Integer> s : e.getValue().streams.entrySet()) {
                streams.add(mData.streamJson(s.getKey(), s.getValue()));
            }
            o.add("feeds", feeds);
            o.add("streams", streams);
            byRegion.getAsJsonArray(region).add(o);
        }
        JsonObject o = new JsonObject();
        o.add("regions", byRegion);
        return ok(o);
    }

    private Response subscribe(Request r, boolean feed) {
        Integer id = r.intParam("id");
        if (id == null) {
            return missing("id");
        }
        JsonObject source = feed ? mData.feeds.get(id) : mData.streams.get(id);
        if (source == null) {
            return notFound();
        }
        int categoryId = source.get("cid").getAsInt();
        Accounts.Subscription sub = r.user.subscriptions.get(categoryId);
        if (sub == null) {
            sub = new Accounts.Subscription();
            int pos = 0;
            for (Accounts.Subscription other : r.user.subscriptions.values()) {
                pos = Math.max(pos, other.pos + 1);
            }
            sub.pos = pos;
            r.user.subscriptions.put(categoryId, sub);
        }
        Map<Integer, Integer> sources = feed ? sub.feeds : sub.streams;
        if (!sources.containsKey(id)) {
            sources.put(id, sub.feeds.size() + sub.streams.size());
        }
        return ok();
    }

    private Response unsubscribe(Request r, boolean feed) {
        int id = r.pathInt(1);
        JsonObject source = feed ? mData.feeds.get(id) : mData.streams.get(id);
        if (source == null) {
            return notFound();
        }
        int categoryId = source.get("cid").getAsInt();
        Accounts.Subscription sub = r.user.subscriptions.get(categoryId);
        if (sub != null) {
            (feed ? sub.feeds : sub.streams).remove(id);
            if (sub.feeds.isEmpty() && sub.streams.isEmpty()) {
                r.user.subscriptions.remove(categoryId);
            }
        }
        return ok();
    }

    /**
     * V3_PROFILE_SUBSCRIPTIONS_ORDER: a list of {id, pos, feeds: {id: pos}, streams: {id: pos}}
     * (UserSubscriptionsOrderCategoriesData), as a JSON array or under any key of a JSON object;
     * positions of what the user has subscribed are taken, the rest is left out.
     */
    private Response order(Request r) {
        if (r.json == null) {
            return missing("categories");
        }
        List<JsonObject> items = new ArrayList<>();
        collectOrder(r.json, items);
        for (JsonObject item : items) {
            Accounts.Subscription sub = r.user.subscriptions.get(item.get("id").getAsInt());
            if (sub == null) {
                continue;
            }
            if (item.has("pos")) {
                sub.pos = item.get("pos").getAsInt();
            }
            applyPositions(item.get("feeds"), sub.feeds);
            applyPositions(item.get("streams"), sub.streams);
        }
        return ok();
    }

    private static void collectOrder(JsonElement e, List<JsonObject> out) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                collectOrder(item, out);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").isJsonPrimitive()) {
                out.add(o);
            } else {
                for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                    collectOrder(entry.getValue(), out);
                }
            }
        }
    }

    private static void applyPositions(JsonElement positions, Map<Integer, Integer> sources) {
        if (positions == null || !positions.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : positions.getAsJsonObject().entrySet()) {
            int id = Integer.parseInt(e.getKey());
            if (sources.containsKey(id)) {
                sources.put(id, e.getValue().getAsInt());
            }
        }
    }
}
