/*
 * Stands for the account side of the app's REST backend: users (email + password, or a sign-in
 * provider's token), their sessions (the "sessionid" cookie), and what each user keeps on the
 * server: profile, subscriptions with their order, bookmarks (favorites), likes, comments and the
 * blacklist. Everything lives in memory for the life of one BackendServer.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Accounts {

    /** A subscribed category with the positions of its subscribed feeds and streams. */
    static final class Subscription {
        int pos;
        final Map<Integer, Integer> feeds = new LinkedHashMap<>();
        final Map<Integer, Integer> streams = new LinkedHashMap<>();
    }

    static final class Comment {
        int id;
        int postId;
        User user;
        String text;
        long ts;
        String region;
    }

    static final class User {
        int id;
        String email;
        String password;
        String firstName = "";
        String lastName = "";
        String avatar = "";
        String region;
        final List<String> providers = new ArrayList<>();
        boolean passwordResetRequested;
        /** Category id to its subscription. */
        final Map<Integer, Subscription> subscriptions = new LinkedHashMap<>();
        /** Bookmarked post id to the time (seconds) it was bookmarked. */
        final Map<Integer, Long> favorites = new LinkedHashMap<>();
        final Set<Integer> blacklist = new LinkedHashSet<>();

        /** The profile as the app's login and register calls read it. */
        JsonObject profileJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("first_name", firstName);
            o.addProperty("last_name", lastName);
            o.addProperty("email", email == null ? "" : email);
            o.addProperty("avatar", avatar);
            o.addProperty("region", region);
            o.addProperty("moderator", false);
            JsonArray p = new JsonArray();
            for (String provider : providers) {
                p.add(provider);
            }
            o.add("providers", p);
            return o;
        }

        /** The user as a comment shows it. */
        JsonObject shortJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("first_name", firstName);
            o.addProperty("last_name", lastName);
            o.addProperty("avatar", avatar);
            return o;
        }
    }

    private int mNextUserId = 1;
    private int mNextCommentId = 1;
    private final Map<Integer, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Integer> mSessions = new HashMap<>();
    /** Post id to the ids of the users who like it. */
    final Map<Integer, Set<Integer>> likes = new HashMap<>();
    /** Post id to its comments, oldest first. */
    final Map<Integer, List<Comment>> comments = new HashMap<>();

    User byEmail(String email) {
        for (User u : mUsers.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    User create(String email, String password, String region) {
        User u = new User();
        u.id = mNextUserId++;
        u.email = email == null ? null : email.trim().toLowerCase(Locale.ROOT);
        u.password = password;
        u.region = region;
        mUsers.put(u.id, u);
        return u;
    }

    /** The user a provider token belongs to, created on its first sign-in. */
    User byToken(String provider, String token, String region) {
        String key = provider + ":" + token;
        for (User u : mUsers.values()) {
            if (u.providers.contains(key)) {
                return u;
            }
        }
        User u = create(null, null, region);
        u.providers.add(key);
        u.firstName = provider;
        return u;
    }

    String openSession(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(token, user.id);
        return token;
    }

    User bySession(String token) {
        Integer id = token == null ? null : mSessions.get(token);
        return id == null ? null : mUsers.get(id);
    }

    int likeCount(int postId) {
        Set<Integer> set = likes.get(postId);
        return set == null ? 0 : set.size();
    }

    boolean likes(User user, int postId) {
        Set<Integer> set = likes.get(postId);
        return user != null && set != null && set.contains(user.id);
    }

    Comment addComment(User user, int postId, String text, long ts) {
        Comment c = new Comment();
        c.id = mNextCommentId++;
        c.postId = postId;
        c.user = user;
        c.text = text;
        c.ts = ts;
        c.region = user.region;
        comments.computeIfAbsent(postId, k -> new ArrayList<>()).add(c);
        return c;
    }

    static JsonObject commentJson(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("text", c.text);
        o.addProperty("ts", c.ts);
        o.addProperty("is_banned", false);
        o.add("user", c.user.shortJson());
        return o;
    }
}
