/*
 * Stand-in for the Twitter API, which cannot be reached here: a small working replacement of the
 * OAuth 1.0a endpoints and the REST v1.1 calls the app makes through twitter4j 4.0.7, plain HTTP on
 * localhost:18080 (src/test/resources/twitter4j.properties points twitter4j at it). It keeps users,
 * tokens and tweets in memory (seeded below), stores posted tweets, replies and retweets and returns
 * them, deletes a user's own tweets, and serves the profile/media images and link pages its tweets
 * name. Signatures are not checked.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import twitter4j.JSONArray;
import twitter4j.JSONObject;

public final class TwitterServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://localhost:" + PORT + "/";
    /** The account the authenticate page signs in when no screen_name is given. */
    public static final String DEFAULT_USER = "RTXfan";
    private static HttpServer server;

    record User(long id, String screen, String name) {}
    record Tweet(long id, User user, String text, long time, Long replyTo, Tweet retweeted, boolean media) {}
    static final class ReqToken { String callback, verifier; User user; }

    private static final List<User> users = new ArrayList<>();
    private static final List<Tweet> tweets = new ArrayList<>(); // ascending id
    private static final Map<String, ReqToken> requestTokens = new HashMap<>();
    private static final Map<String, User> accessTokens = new HashMap<>();
    private static final Map<Long, Integer> retweetCounts = new HashMap<>();
    private static long nextId = 1600000000000000000L;
    private static final Random random = new Random();
    private static final Map<String, byte[]> images = new HashMap<>();

    public static synchronized void start() {
        if (server != null) return;
        try {
            seed();
            HttpServer s = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            s.createContext("/", TwitterServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
            s.start();
            server = s;
        } catch (BindException e) {
            // Already served (by another class loader's copy in this JVM, or the start command).
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) {
        start();
        System.out.println("Twitter API replacement on " + BASE);
    }

    // ---- seed: the two event accounts, a fan, and their tweets over the last days ----
    private static void seed() {
        users.clear(); tweets.clear(); requestTokens.clear(); accessTokens.clear();
        User event = user("RTXevent", "RTX Event"), lines = user("RTXlines", "RTX Lines");
        User fan = user(DEFAULT_USER, "Rooster Fan"), other = user("GamerGal", "Gamer Gal");
        String[] topics = {"Panel lineup for Hall %d is posted", "Autograph session %d opens soon",
            "Community meetup %d starts at noon", "Merch drop %d in the store", "Center stage show %d tonight"};
        long t = System.currentTimeMillis() - 3 * 86400_000L;
        for (int i = 1; i <= 35; i++) {
            String text = String.format(topics[i % topics.length], i) + (i % 7 == 0 ? " #RTX2023" : "");
            if (i == 33) text = "Full schedule is up: " + BASE + "page/schedule #RTX2023";
            post(event, text, t += 3600_000L, null, null, i == 34);
        }
        String[] halls = {"Main Hall", "Autographs", "Store", "Theater", "Expo Floor"};
        for (int i = 0; i < halls.length; i++)
            post(lines, "Line for " + halls[i] + ": about " + (10 + 5 * i) + " minutes", t += 600_000L, null, null, false);
        post(fan, "Can't wait for #RTX2023!", t += 600_000L, null, null, false);
        post(other, "Cosplay crew assembling at the fountain #RTX2023", t += 600_000L, null, null, true);
        post(fan, "@RTXevent see you at the panels #RTX2023", t += 600_000L, null, null, false);
    }

    private static User user(String screen, String name) {
        User u = new User(1000 + users.size() + 1, screen, name);
        users.add(u);
        return u;
    }

    private static Tweet post(User u, String text, long time, Long replyTo, Tweet rt, boolean media) {
        long id = nextId += 1 + random.nextInt(1000);
        if (media) text = text + " " + BASE + "page/photo/" + id;
        Tweet tw = new Tweet(id, u, text, time, replyTo, rt, media);
        tweets.add(tw);
        return tw;
    }

    // ---- HTTP ----
    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod()))
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
                while (m.find()) p.putIfAbsent(m.group(1), dec(m.group(2)));
            }
            synchronized (TwitterServer.class) { route(ex, path, p); }
        } catch (Exception e) {
            e.printStackTrace();
            try { error(ex, 500, 131, "Internal error"); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String path, Map<String, String> p) throws Exception {
        if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", images.computeIfAbsent(path, k -> png(k, k.contains("/media"))));
            return;
        }
        if (path.startsWith("/page/")) {
            send(ex, 200, "text/html", ("<html><body><h1>RTX 2023</h1><p>" + path.substring(6) + "</p></body></html>").getBytes());
            return;
        }
        switch (path) {
            case "/oauth/request_token": {
                String token = "rt" + Long.toHexString(random.nextLong());
                ReqToken r = new ReqToken();
                r.callback = p.getOrDefault("oauth_callback", "oob");
                requestTokens.put(token, r);
                form(ex, "oauth_token=" + token + "&oauth_token_secret=" + Long.toHexString(random.nextLong()) + "&oauth_callback_confirmed=true");
                return;
            }
            case "/oauth/authenticate": case "/oauth/authorize": {
                ReqToken r = requestTokens.get(p.get("oauth_token"));
                if (r == null) { error(ex, 401, 89, "Invalid or expired token."); return; }
                // The authenticate page signs in at once with no login form: a screen_name
                // parameter picks the account, and an unknown name creates a new user. Twitter
                // instead asks the person to sign in.
                String name = p.getOrDefault("screen_name", DEFAULT_USER);
                r.user = byName(name) != null ? byName(name) : user(name, name);
                r.verifier = Long.toHexString(random.nextLong());
                String loc = r.callback + (r.callback.contains("?") ? "&" : "?") + "oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + r.verifier;
                ex.getResponseHeaders().set("Location", loc);
                send(ex, 302, "text/html", new byte[0]);
                return;
            }
            case "/oauth/access_token": {
                ReqToken r = requestTokens.get(p.get("oauth_token"));
                if (r == null || r.verifier == null || !r.verifier.equals(p.get("oauth_verifier"))) {
                    error(ex, 401, 89, "Invalid or expired token."); return;
                }
                requestTokens.remove(p.get("oauth_token"));
                String token = r.user.id + "-" + Long.toHexString(random.nextLong());
                accessTokens.put(token, r.user);
                form(ex, "oauth_token=" + token + "&oauth_token_secret=" + Long.toHexString(random.nextLong())
                        + "&user_id=" + r.user.id + "&screen_name=" + r.user.screen);
                return;
            }
        }
        if (!path.startsWith("/1.1/")) { error(ex, 404, 34, "Sorry, that page does not exist."); return; }
        User me = accessTokens.get(p.get("oauth_token"));
        if (me == null) { error(ex, 401, 89, "Invalid or expired token."); return; }
        String api = path.substring(5);
        if (api.equals("users/show.json")) {
            User u = p.containsKey("user_id") ? byId(Long.parseLong(p.get("user_id"))) : byName(p.get("screen_name"));
            if (u == null) error(ex, 404, 50, "User not found.");
            else json(ex, user(u).toString());
        } else if (api.equals("statuses/user_timeline.json")) {
            User u = p.containsKey("user_id") ? byId(Long.parseLong(p.get("user_id"))) : byName(p.get("screen_name"));
            if (u == null) { error(ex, 404, 34, "Sorry, that page does not exist."); return; }
            json(ex, page(p, 20, 200, tw -> tw.user == u).toString());
        } else if (api.equals("search/tweets.json")) {
            String q = p.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
            List<String> terms = q.isEmpty() ? List.of() : Arrays.asList(q.split("\\s+"));
            // Search keeps a tweet when every lowercased, whitespace-separated term is a substring
            // of its text. Twitter's search operators, quoted phrases and OR are not interpreted
            // here.
            JSONArray found = page(p, 15, 100, tw -> terms.stream().allMatch(tw.text.toLowerCase(Locale.ROOT)::contains));
            int count = Math.min(100, Integer.parseInt(p.getOrDefault("count", "15")));
            JSONObject meta = new JSONObject().put("completed_in", 0.002).put("count", count)
                    .put("query", enc(q)).put("since_id", Long.parseLong(p.getOrDefault("since_id", "0")))
                    .put("max_id", found.length() > 0 ? found.getJSONObject(0).getLong("id") : 0L);
            meta.put("max_id_str", "" + meta.getLong("max_id")).put("since_id_str", "" + meta.getLong("since_id"))
                    .put("refresh_url", "?since_id=" + meta.getLong("max_id") + "&q=" + enc(q));
            if (found.length() == count)
                meta.put("next_results", "?max_id=" + (found.getJSONObject(count - 1).getLong("id") - 1) + "&q=" + enc(q) + "&count=" + count);
            json(ex, new JSONObject().put("statuses", found).put("search_metadata", meta).toString());
        } else if (api.equals("statuses/update.json")) {
            String text = p.getOrDefault("status", "").trim();
            if (text.isEmpty()) { error(ex, 400, 170, "Missing required parameter: status."); return; }
            // Length is counted in plain code points, unlike Twitter, which weights characters
            // when counting toward 280 (each link counts as 23, for example).
            if (text.codePointCount(0, text.length()) > 280) { error(ex, 403, 186, "Tweet needs to be a bit shorter."); return; }
            for (Tweet tw : tweets)
                if (tw.user == me && tw.retweeted == null && tw.text.equals(text)) { error(ex, 403, 187, "Status is a duplicate."); return; }
            Long reply = p.containsKey("in_reply_to_status_id") ? Long.valueOf(p.get("in_reply_to_status_id")) : null;
            if (reply != null && byTweet(reply) == null) reply = null;
            json(ex, tweet(post(me, text, System.currentTimeMillis(), reply, null, false)).toString());
        } else if (api.startsWith("statuses/retweet/") && api.endsWith(".json")) {
            Tweet orig = byTweet(Long.parseLong(api.substring(17, api.length() - 5)));
            if (orig == null) { error(ex, 404, 144, "No status found with that ID."); return; }
            if (orig.retweeted != null) orig = orig.retweeted;
            for (Tweet tw : tweets)
                if (tw.user == me && tw.retweeted == orig) { error(ex, 403, 327, "You have already retweeted this Tweet."); return; }
            retweetCounts.merge(orig.id, 1, Integer::sum);
            json(ex, tweet(post(me, "RT @" + orig.user.screen + ": " + orig.text, System.currentTimeMillis(), null, orig, false)).toString());
        } else if (api.startsWith("statuses/destroy/") && api.endsWith(".json")) {
            Tweet tw = byTweet(Long.parseLong(api.substring(17, api.length() - 5)));
            if (tw == null) { error(ex, 404, 144, "No status found with that ID."); return; }
            if (tw.user != me) { error(ex, 403, 183, "You may not delete another user's status."); return; }
            tweets.remove(tw);
            json(ex, tweet(tw).toString());
        } else {
            error(ex, 404, 34, "Sorry, that page does not exist.");
        }
    }

    /** Newest first, since_id exclusive, max_id inclusive, count/page as Twitter pages them. */
    private static JSONArray page(Map<String, String> p, int defCount, int maxCount, java.util.function.Predicate<Tweet> f) {
        long since = Long.parseLong(p.getOrDefault("since_id", "0"));
        long max = Long.parseLong(p.getOrDefault("max_id", "" + Long.MAX_VALUE));
        int count = Math.min(maxCount, Integer.parseInt(p.getOrDefault("count", "" + defCount)));
        int skip = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * count;
        JSONArray out = new JSONArray();
        for (int i = tweets.size() - 1; i >= 0 && out.length() < count; i--) {
            Tweet tw = tweets.get(i);
            if (tw.id > since && tw.id <= max && f.test(tw) && skip-- <= 0) out.put(tweet(tw));
        }
        return out;
    }

    private static User byName(String screen) {
        for (User u : users) if (u.screen.equalsIgnoreCase(screen)) return u;
        return null;
    }

    private static User byId(long id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    private static Tweet byTweet(long id) {
        for (Tweet tw : tweets) if (tw.id == id) return tw;
        return null;
    }

    // ---- JSON as twitter4j reads it ----
    private static String date(long time) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    private static JSONObject user(User u) {
        String img = BASE + "img/profile/" + u.screen + ".png";
        long n = tweets.stream().filter(tw -> tw.user == u).count();
        // Location, follower count and friend count are the same fixed values for every user, not
        // stored per account. statuses_count counts only this server's in-memory tweets.
        return new JSONObject().put("id", u.id).put("id_str", "" + u.id).put("name", u.name).put("screen_name", u.screen)
                .put("location", "Austin, TX").put("description", "").put("protected", false).put("verified", false)
                .put("followers_count", 100).put("friends_count", 10).put("statuses_count", n)
                .put("created_at", date(1262304000000L + u.id * 86400_000L)).put("lang", "en")
                .put("profile_image_url", img).put("profile_image_url_https", img).put("default_profile", true);
    }

    private static JSONObject tweet(Tweet tw) {
        String text = tw.text;
        String photoPage = BASE + "page/photo/" + tw.id;
        JSONArray tags = new JSONArray(), mentions = new JSONArray(), urls = new JSONArray(), media = new JSONArray();
        // Entity indices are Java string offsets in UTF-16 units, whereas Twitter counts code
        // points. Links are reported as written, with url equal to expanded_url, and are not
        // wrapped in t.co short links as Twitter does.
        Matcher m = Pattern.compile("#(\\w+)|@(\\w+)|https?://\\S+").matcher(text);
        while (m.find()) {
            JSONArray ix = new JSONArray().put(m.start()).put(m.end());
            if (m.group(1) != null) tags.put(new JSONObject().put("text", m.group(1)).put("indices", ix));
            else if (m.group(2) != null) {
                User u = byName(m.group(2));
                mentions.put(new JSONObject().put("screen_name", m.group(2)).put("name", u == null ? m.group(2) : u.name)
                        .put("id", u == null ? 0 : u.id).put("id_str", "" + (u == null ? 0 : u.id)).put("indices", ix));
            } else if (tw.media && m.group().equals(photoPage)) {
                String img = BASE + "img/media/" + tw.id + ".png";
                JSONObject size = new JSONObject().put("w", 400).put("h", 300).put("resize", "fit");
                media.put(new JSONObject().put("id", tw.id).put("id_str", "" + tw.id).put("type", "photo")
                        .put("media_url", img).put("media_url_https", img).put("url", photoPage)
                        .put("display_url", "pic/" + tw.id).put("expanded_url", photoPage).put("indices", ix)
                        .put("sizes", new JSONObject().put("large", size).put("medium", size).put("small", size).put("thumb", size)));
            } else {
                urls.put(new JSONObject().put("url", m.group()).put("expanded_url", m.group())
                        .put("display_url", m.group().replaceFirst("https?://", "")).put("indices", ix));
            }
        }
        // full_text is always sent beside text, and truncated is always false, with no tweet_mode
        // parameter read. favorite_count, favorited and retweeted are fixed values, so the
        // caller's own retweets never come back with retweeted true as they do on Twitter.
        JSONObject o = new JSONObject().put("id", tw.id).put("id_str", "" + tw.id).put("created_at", date(tw.time))
                .put("text", text).put("full_text", text)
                .put("display_text_range", new JSONArray().put(0).put(text.length())).put("truncated", false)
                .put("source", "<a href=\"" + BASE + "\" rel=\"nofollow\">RTX</a>").put("lang", "en")
                .put("user", user(tw.user)).put("retweet_count", retweetCounts.getOrDefault(tw.id, 0)).put("favorite_count", 0)
                .put("favorited", false).put("retweeted", false)
                .put("entities", new JSONObject().put("hashtags", tags).put("user_mentions", mentions)
                        .put("urls", urls).put("symbols", new JSONArray()).put("media", media));
        if (media.length() > 0) o.put("extended_entities", new JSONObject().put("media", media));
        if (tw.replyTo != null) {
            Tweet r = byTweet(tw.replyTo);
            o.put("in_reply_to_status_id", r.id).put("in_reply_to_status_id_str", "" + r.id)
                    .put("in_reply_to_user_id", r.user.id).put("in_reply_to_screen_name", r.user.screen);
        }
        if (tw.retweeted != null) o.put("retweeted_status", tweet(tw.retweeted));
        return o;
    }

    // ---- small helpers ----
    private static byte[] png(String name, boolean media) {
        int w = media ? 400 : 48, h = media ? 300 : 48;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (java.io.IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static void form(HttpExchange ex, String body) throws Exception {
        send(ex, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, String body) throws Exception {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int status, int code, String message) throws Exception {
        String body = new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message))).toString();
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
