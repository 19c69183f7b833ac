/*
 * Stands for the catalogue side of the app's REST backend (the news service behind ApiUrls):
 * regions, categories, their feeds and streams, posts, the ads config and the default categories,
 * all read from the one data file stubs/server/data.json. It pages posts by max_id/since_id and
 * searches sources and posts by text; it renders every object with the JSON names the app's DTOs
 * read (FeedData "cid"/"pos", PostData "ts"/"img_alt"/"mobile_link", CategoryData "default"/
 * "additional"/"last_src_ts", ...).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class BackendData {

    static final int PAGE_SIZE = 10;

    static final class Post {
        int id;
        int feedId;
        long ts;
        String title;
        String summary;
        String region;
    }

    final JsonObject root;
    final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    final Map<Integer, JsonObject> feeds = new LinkedHashMap<>();
    final Map<Integer, JsonObject> streams = new LinkedHashMap<>();
    final Map<Integer, List<Integer>> streamFeeds = new LinkedHashMap<>();
    /** Newest first (ids grow with time). */
    final List<Post> posts = new ArrayList<>();
    final Map<Integer, Post> postsById = new LinkedHashMap<>();

    BackendData(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : root.getAsJsonArray("categories")) {
            categories.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("feeds")) {
            feeds.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("streams")) {
            JsonObject stream = e.getAsJsonObject();
            streams.put(stream.get("id").getAsInt(), stream);
            List<Integer> ids = new ArrayList<>();
            for (JsonElement id : stream.getAsJsonArray("feeds")) {
                ids.add(id.getAsInt());
            }
            streamFeeds.put(stream.get("id").getAsInt(), ids);
        }
        for (JsonElement e : root.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = o.get("id").getAsInt();
            p.feedId = o.get("feed").getAsInt();
            p.ts = o.get("ts").getAsLong();
            p.title = o.get("title").getAsString();
            p.summary = o.get("summary").getAsString();
            p.region = categories.get(feeds.get(p.feedId).get("cid").getAsInt()).get("region").getAsString();
            posts.add(p);
            postsById.put(p.id, p);
        }
        posts.sort(Comparator.comparingInt((Post p) -> p.id).reversed());
        // The file's times are moved as one so that its newest post is an hour old now.
        long shift = System.currentTimeMillis() / 1000L - 3600L - posts.get(0).ts;
        for (Post p : posts) {
            p.ts += shift;
        }
    }

    // ---- sources ----

    /** A feed as FeedData reads it; pos is the place it has in a list (subscriptions, category). */
    JsonObject feedJson(int id, int pos) {
        JsonObject f = feeds.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", f.get("title").getAsString());
        o.addProperty("img", f.get("img").getAsString());
        o.addProperty("cid", f.get("cid").getAsInt());
        o.addProperty("created", f.get("created").getAsLong());
        o.addProperty("pos", pos);
        return o;
    }

    JsonObject streamJson(int id, int pos) {
        JsonObject s = streams.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", s.get("title").getAsString());
        o.addProperty("img", s.get("img").getAsString());
        o.addProperty("cid", s.get("cid").getAsInt());
        o.addProperty("created", s.get("created").getAsLong());
        o.addProperty("pos", pos);
        return o;
    }

    private JsonObject sourceGroup(JsonObject group) {
        JsonObject o = new JsonObject();
        JsonArray f = new JsonArray();
        JsonArray s = new JsonArray();
        int pos = 0;
        for (JsonElement id : group.getAsJsonArray("feeds")) {
            f.add(feedJson(id.getAsInt(), pos++));
        }
        for (JsonElement id : group.getAsJsonArray("streams")) {
            s.add(streamJson(id.getAsInt(), pos++));
        }
        o.add("feeds", f);
        o.add("streams", s);
        return o;
    }

    /** Newest post time of a category's feeds, the "last_src_ts" CategoryData reads. */
    private long lastSourceTs(int categoryId) {
        for (Post p : posts) {
            if (feeds.get(p.feedId).get("cid").getAsInt() == categoryId) {
                return p.ts;
            }
        }
        return 0;
    }

    /** V3_CATEGORIES: region code to its categories (CategoriesListDeserializer). */
    JsonObject categoriesJson() {
        JsonObject byRegion = new JsonObject();
        for (JsonObject c : categories.values()) {
            String region = c.get("region").getAsString();
            if (!byRegion.has(region)) {
                byRegion.add(region, new JsonArray());
            }
            JsonObject o = new JsonObject();
            int id = c.get("id").getAsInt();
            o.addProperty("id", id);
            o.addProperty("title", c.get("title").getAsString());
            o.addProperty("img", c.get("img").getAsString());
            o.addProperty("created", c.get("created").getAsLong());
            o.addProperty("last_src_ts", lastSourceTs(id));
            JsonObject def = sourceGroup(c.getAsJsonObject("default"));
            JsonObject add = sourceGroup(c.getAsJsonObject("additional"));
            o.addProperty("count", def.getAsJsonArray("feeds").size() + def.getAsJsonArray("streams").size()
                    + add.getAsJsonArray("feeds").size() + add.getAsJsonArray("streams").size());
            o.add("default", def);
            o.add("additional", add);
            byRegion.getAsJsonArray(region).add(o);
        }
        return byRegion;
    }

    /** V3_CATEGORIES_SOURCES: every feed and stream of one category (CategorySourcesData). */
    JsonObject categorySourcesJson(int categoryId) {
        JsonObject c = categories.get(categoryId);
        JsonObject def = sourceGroup(c.getAsJsonObject("default"));
        JsonObject add = sourceGroup(c.getAsJsonObject("additional"));
        def.getAsJsonArray("feeds").addAll(add.getAsJsonArray("feeds"));
        def.getAsJsonArray("streams").addAll(add.getAsJsonArray("streams"));
        return def;
    }

    // ---- posts ----

    /** A post as PostData reads it; likes are the caller's (count, and whether this user liked it). */
    JsonObject postJson(Post p, int likeCount, boolean liked) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("title", p.title);
        o.addProperty("summary", p.summary);
        o.addProperty("content", "<p>" + p.summary + "</p>");
        o.addProperty("img", "posts/" + p.id + ".jpg");
        o.addProperty("img_alt", p.title);
        o.addProperty("link", "https://news.example/p/" + p.id);
        o.addProperty("mobile_link", "https://m.news.example/p/" + p.id);
        o.addProperty("ts", p.ts);
        o.addProperty("modified", p.ts);
        o.addProperty("region", p.region);
        o.add("feed", feedJson(p.feedId, 0));
        o.addProperty("likeCount", likeCount);
        o.addProperty("isLiked", liked);
        return o;
    }

    List<Post> postsOfFeed(int feedId) {
        return select(p -> p.feedId == feedId);
    }

    List<Post> postsOfStream(int streamId, Set<Integer> hiddenFeeds) {
        List<Integer> ids = streamFeeds.get(streamId);
        return select(p -> ids.contains(p.feedId) && !hiddenFeeds.contains(p.feedId));
    }

    /** The region's top: the posts of every feed of the region's categories, less hidden feeds. */
    List<Post> topOfRegion(String region, Set<Integer> hiddenFeeds) {
        return select(p -> p.region.equals(region) && !hiddenFeeds.contains(p.feedId));
    }

    List<Post> select(Predicate<Post> filter) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts) {
            if (filter.test(p)) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * One page of a newest-first list: with maxId only posts older than it (id below), with
     * sinceId only posts newer than it (id above); at most PAGE_SIZE, newest first.
     */
    static List<Post> page(List<Post> newestFirst, Integer maxId, Integer sinceId) {
        List<Post> out = new ArrayList<>();
        for (Post p : newestFirst) {
            if (maxId != null && p.id >= maxId) {
                continue;
            }
            if (sinceId != null && p.id <= sinceId) {
                continue;
            }
            out.add(p);
            if (out.size() == PAGE_SIZE) {
                break;
            }
        }
        return out;
    }

    // ---- search ----

    private static boolean matches(String text, String query) {
        String t = text.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!t.contains(word)) {
                return false;
            }
        }
        return true;
    }

    List<Post> searchPosts(String query) {
        return select(p -> matches(p.title + " " + p.summary, query));
    }

    /** V2_SEARCH_SOURCES: feeds and streams whose title holds every word (SearchSourcesData). */
    JsonObject searchSourcesJson(String query) {
        JsonArray f = new JsonArray();
        JsonArray s = new JsonArray();
        for (JsonObject feed : feeds.values()) {
            if (matches(feed.get("title").getAsString(), query)) {
                f.add(feedJson(feed.get("id").getAsInt(), f.size()));
            }
        }
        for (JsonObject stream : streams.values()) {
            if (matches(stream.get("title").getAsString(), query)) {
                s.add(streamJson(stream.get("id").getAsInt(), s.size()));
            }
        }
        JsonObject o = new JsonObject();
        o.add("feeds", f);
        o.add("streams", s);
        return o;
    }

    // ---- region, ads, defaults ----

    JsonArray regions() {
        return root.getAsJsonArray("regions");
    }

    boolean hasRegion(String region) {
        for (JsonElement r : regions()) {
            if (r.getAsJsonObject().get("id").getAsString().equals(region)) {
                return true;
            }
        }
        return false;
    }

    String firstRegion() {
        return regions().get(0).getAsJsonObject().get("id").getAsString();
    }

    JsonObject ads() {
        return root.getAsJsonObject("ads");
    }

    JsonObject defaultCategories() {
        return root.getAsJsonObject("default_categories");
    }

    Collection<String> profanities() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("profanities")) {
            out.add(e.getAsString());
        }
        return out;
    }

    JsonArray seedUsers() {
        return root.getAsJsonArray("users");
    }
}
