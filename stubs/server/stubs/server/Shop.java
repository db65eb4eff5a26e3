// Stand-in for the shop's server side (wrapper API, search, stores map) and Google's directions API:
// the data, kept in memory and seeded from stubs/server/seed.json, and the answers computed from it.
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the shop's posts, users, tags and promotions in memory, loaded from the seed text, and
 * builds its answers from them. Actions, uploads and views change that data as they arrive. Of the
 * public services, only Google's Directions API is imitated here, in directions(), and its answer
 * is only a rough likeness of the real one.
 */
class Shop {
    static final String HOME = "http://www.store.example/wrapper/";
    static final String IMG = "http://www.store.example/images/";
    private static final List<String> STATE = Arrays.asList("id", "author", "tag", "tags", "promotion", "likes",
            "liked", "saved", "reported", "locked", "looks", "lat", "lng", "question", "answer", "image", "w", "h");

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final JSONObject seed;
    private final JSONObject template;
    private final long started = System.currentTimeMillis();
    private final String userId;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, JSONObject> tags = new LinkedHashMap<>();
    private final Map<Long, JSONObject> promotions = new LinkedHashMap<>();
    final List<JSONObject> posts = new ArrayList<>();
    private final Set<String> follows = new HashSet<>();
    private final Set<Long> brands = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<ShopServer.Upload> uploads = new ArrayList<>();
    private long nextId;

    Shop(String seedText) throws JSONException {
        seed = new JSONObject(seedText);
        template = seed.getJSONObject("template");
        JSONObject user = seed.getJSONObject("user");
        userId = user.getString("id");
        for (JSONObject u : list(seed.getJSONArray("users"))) {
            u.put("picture", IMG + "users/" + u.getString("id") + "_80x80.png");
            users.put(u.getString("id"), u);
        }
        for (JSONObject t : list(seed.getJSONArray("tags"))) {
            tags.put(t.getLong("id"), t);
        }
        for (JSONObject p : list(seed.getJSONArray("promotions"))) {
            promotions.put(p.getLong("id"), p);
        }
        for (JSONObject p : list(seed.getJSONArray("posts"))) {
            posts.add(p);
            nextId = Math.max(nextId, p.getLong("id") + 1);
        }
        JSONArray a = user.getJSONArray("follows");
        for (int i = 0; i < a.length(); i++) {
            follows.add(a.getString(i));
        }
        a = user.getJSONArray("brands");
        for (int i = 0; i < a.length(); i++) {
            brands.add(a.getLong(i));
        }
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    JSONObject find(long id) {
        for (JSONObject p : posts) {
            if (p.optLong("id") == id) {
                return p;
            }
        }
        return null;
    }

    private long secondsLeft(JSONObject promotion) {
        return promotion.optLong("ends_in") - (System.currentTimeMillis() - started) / 1000;
    }

    private static Object num(double d) {
        return d == Math.rint(d) ? (Object) (long) d : (Object) d;
    }

    private static void merge(JSONObject into, JSONObject from, boolean skipState) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            Object v = from.get(k);
            if (skipState && STATE.contains(k)) {
                continue;
            }
            if (v instanceof JSONObject && into.opt(k) instanceof JSONObject) {
                merge(into.getJSONObject(k), (JSONObject) v, false);
            } else {
                into.put(k, v);
            }
        }
    }

    private static Object fill(Object v, String id, String author) throws JSONException {
        if (v instanceof String) {
            return ((String) v).replace("{id}", id).replace("{author}", author);
        }
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            for (String k : keys) {
                o.put(k, fill(o.get(k), id, author));
            }
        }
        return v;
    }

    private List<JSONObject> entries(long promotion) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : posts) {
            if (p.optLong("promotion") == promotion) {
                l.add(p);
            }
        }
        Collections.sort(l, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(b.optDouble("likes", 0), a.optDouble("likes", 0));
            }
        });
        return l;
    }

    /** The post as the timeline sends it: every key that Post(JSONObject) reads. */
    JSONObject render(JSONObject s) throws JSONException {
        long id = s.getLong("id");
        String author = s.getString("author");
        JSONObject user = users.get(author);
        JSONObject o = new JSONObject(template.toString());
        merge(o, new JSONObject(s.toString()), true);
        fill(o, String.valueOf(id), author);
        JSONObject bu = o.getJSONObject("bralania_user");
        JSONObject options = bu.getJSONObject("options");
        JSONObject np = o.getJSONObject("post");
        JSONObject image = np.getJSONObject("image");
        String small = s.has("image") ? s.getString("image") : IMG + "posts/" + id + "_300x400.png";
        String big = s.has("image") ? s.getString("image") : IMG + "posts/" + id + "_600x800.png";
        int w = s.optInt("w", 300), h = s.optInt("h", 400);
        int bw = s.has("w") ? w : 600, bh = s.has("h") ? h : 800;
        boolean mine = author.equals(userId);
        double likes = s.optDouble("likes", 0);
        int liked = s.optInt("liked"), reported = s.optInt("reported");

        o.put("post_id", id);
        o.put("title", s.optString("title"));
        o.put("image_small", small).put("image_small_width", "" + w).put("image_small_height", "" + h);
        o.put("image_big", big).put("image_big_width", "" + bw).put("image_big_height", "" + bh);
        image.put("small", small).put("small_width", w).put("small_height", h);
        image.put("big", big).put("big_width", bw).put("big_height", bh);
        o.put("author_name", user.getString("name")).put("author_id", author);
        bu.put("id", author).put("profile_picture_url", user.getString("picture")).put("name_title", user.getString("name"));
        bu.put("name_color", user.optString("color", bu.optString("name_color")));

        JSONObject promotion = promotions.get(s.optLong("promotion"));
        if (promotion != null) {
            long pid = promotion.getLong("id");
            List<JSONObject> all = entries(pid);
            int rank = all.indexOf(s) + 1;
            String trophy = rank == 1 ? "gold" : rank == 2 ? "silver" : rank == 3 ? "bronze" : "rest";
            String color = rank == 1 ? "#f9c970" : rank == 2 ? "#a2a2a2" : rank == 3 ? "#cd884a" : "#808080";
            String link = HOME + "timeline?promotion_id=" + pid;
            long left = Math.max(0, secondsLeft(promotion));
            o.put("promotion_id", pid).put("promotion_name", promotion.getString("name")).put("promotion_link", link);
            o.put("promotion_current_position", "" + rank).put("promotion_competitors_sum", "" + all.size());
            o.put("promotion_expire", "" + left).put("trophy_icon", trophy);
            np.put("trophy_show_icon", 1).put("trophy_icon", trophy).put("trophy_show_position", 1);
            np.put("trophy_current_position", rank).put("trophy_competitors_sum", all.size());
            np.put("trophy_color", color).put("trophy_link", link);
            np.put("promotion_title", promotion.getString("name")).put("promotion_link", link);
            np.put("expire_time", left > 0 ? String.format(Locale.US, "%dd %dh left", left / 86400, left % 86400 / 3600) : "Ended");
            np.put("expire_link", link);
        } else {
            o.put("promotion_id", 0).put("promotion_name", "").put("promotion_link", "");
            o.put("promotion_current_position", "0").put("promotion_competitors_sum", "0");
            o.put("promotion_expire", "0").put("trophy_icon", "standard");
            np.put("trophy_show_icon", 0).put("trophy_icon", "standard").put("trophy_show_position", 0);
            np.put("trophy_current_position", 0).put("trophy_competitors_sum", 0);
            np.put("trophy_color", "#a0a0a0").put("trophy_link", "");
            np.put("promotion_title", s.optString("title")).put("promotion_link", "");
            np.put("expire_time", "").put("expire_link", "");
        }

        long tagId = s.optLong("tag");
        JSONObject tag = tags.get(tagId);
        if (tag != null) {
            o.put("tag_id", tagId).put("tag_name", tag.getString("name"));
            o.put("tag_link", HOME + "timeline?by_tag_id=" + tagId);
            o.put("reserve_link", HOME + "interests/" + tagId + "/" + id);
            np.put("product_title", tag.optString("product", tag.getString("name")));
            np.put("product_link", HOME + "product/" + tagId).put("action_btn_link", HOME + "product/" + tagId);
        } else {
            o.put("tag_id", JSONObject.NULL).put("tag_name", "").put("tag_link", "").put("reserve_link", "");
            np.put("product_title", "").put("product_link", "").put("action_btn_link", "");
        }
        JSONArray free = new JSONArray();
        JSONArray ids = s.optJSONArray("tags");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject t = tags.get(ids.getLong(i));
            if (t != null) {
                free.put(new JSONObject().put("id", "" + ids.getLong(i)).put("name", t.getString("name")));
            }
        }
        o.put("free_post_tags", free);

        int followAuthor = follows.contains(author) ? 1 : 0;
        int followBrand = tag != null && brands.contains(tagId) ? 1 : 0;
        String delete = mine ? HOME + "api/timeline/" + id + "/delete" : "";
        o.put("like_by_user", liked).put("like_count", num(likes));
        o.put("follow_author", followAuthor).put("follow_brand", followBrand);
        o.put("saved", s.optInt("saved")).put("reported_by_user", reported);
        o.put("delete_post_url", delete).put("look_count", "" + s.optInt("looks"));
        if (s.has("lat") && s.has("lng")) {
            o.put("post_latitude", s.getDouble("lat")).put("post_longitude", s.getDouble("lng"));
        }
        options.put("follow_author", followAuthor).put("follow_brand", followBrand);
        options.put("reported_by_user", reported).put("delete_post_url", delete);
        np.put("locked", s.optInt("locked")).put("like_by_user", liked);
        np.put("likes_title", (likes == Math.rint(likes) ? "" + (long) likes : "" + likes) + " Likes");
        return o;
    }

    JSONObject promotion(JSONObject p) throws JSONException {
        long id = p.getLong("id");
        long left = secondsLeft(p);
        JSONObject brand = tags.get(p.getLong("brand"));
        return new JSONObject().put("promotion_id", id).put("promotion_name", p.getString("name"))
                .put("description", p.getString("description"))
                .put("image_big", IMG + "promotions/" + id + "_600x400.png").put("image_big_width", "600").put("image_big_height", "400")
                .put("image_small", IMG + "promotions/" + id + "_120x80.png").put("image_small_width", "120").put("image_small_height", "80")
                .put("second_left", left > 0 ? "" + left : "-1")
                .put("brand_name", brand.getString("name")).put("brand_link", HOME + "timeline?by_tag_id=" + p.getLong("brand"))
                .put("rules", p.getString("rules")).put("rules_color", p.getString("rules_color"))
                .put("prize", new JSONArray(p.getJSONArray("prize").toString()));
    }

    /** Running promotions, the ones a new post can enter. */
    JSONArray promotions() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : promotions.values()) {
            if (secondsLeft(p) > 0) {
                a.put(promotion(p));
            }
        }
        return a;
    }

    JSONObject timeline(Map<String, String> q) throws JSONException {
        long promotion = longOf(q.get("promotion_id"), -1);
        long tag = longOf(q.get("by_tag_id"), -1);
        long single = longOf(q.get("post_id"), -1);
        String author = q.get("author_id");
        int page = (int) Math.max(0, longOf(q.get("page"), 0));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject p : posts) {
            if ((promotion < 0 || p.optLong("promotion") == promotion)
                    && (tag < 0 || p.optLong("tag") == tag || hasTag(p, tag))
                    && (single < 0 || p.optLong("id") == single)
                    && (author == null || author.equals(p.optString("author")))) {
                hits.add(p);
            }
        }
        JSONArray out = new JSONArray();
        for (int i = page * 10; i < Math.min(hits.size(), page * 10 + 10); i++) {
            out.put(render(hits.get(i)));
        }
        JSONObject answer = new JSONObject().put("posts", out);
        String message = "No posts yet.";
        String link = HOME + "create-post";
        if (tag >= 0) {
            JSONObject t = tags.get(tag);
            message = "No posts tagged #" + (t == null ? tag : t.getString("name")) + " yet.";
            link = HOME + "new-post?type=gallery_camera&tag_id=" + tag;
        } else if (promotion >= 0) {
            JSONObject p = promotions.get(promotion);
            message = "No posts in " + (p == null ? "this contest" : p.getString("name")) + " yet.";
        } else if (author != null) {
            message = "No posts by this author yet.";
        }
        answer.put("empty_timeline_message", message).put("empty_timeline_link_label", "Post a photo")
                .put("empty_timeline_link", link);
        if (promotion >= 0) {
            JSONArray details = new JSONArray();
            if (promotions.containsKey(promotion)) {
                details.put(promotion(promotions.get(promotion)));
            }
            answer.put("promotion_details", details);
        }
        return answer;
    }

    private static boolean hasTag(JSONObject p, long tag) {
        JSONArray a = p.optJSONArray("tags");
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optLong(i) == tag) {
                return true;
            }
        }
        return false;
    }

    static long longOf(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double doubleOf(String s) {
        try {
            return s == null ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** GET api/timeline/{id}/{action}: like, unlike, save, unsave, follow-author, ..., lock, unlock, delete, answer. */
    JSONObject act(long id, String action, Map<String, String> q) throws JSONException {
        JSONObject s = find(id);
        String author = users.containsKey("" + id) ? "" + id : s == null ? null : s.getString("author");
        if (s == null && !(action.endsWith("follow-author") && author != null)) {
            throw new Fail(404, "No such post.");
        }
        String msg = "ok";
        boolean mine = s != null && userId.equals(s.getString("author"));
        switch (action) {
            case "like":
            case "unlike":
                boolean like = action.equals("like");
                if ((s.optInt("liked") == 1) == like) {
                    msg = like ? "You already like this post." : "You do not like this post.";
                } else {
                    s.put("liked", like ? 1 : 0).put("likes", num(s.optDouble("likes", 0) + (like ? 1 : -1)));
                }
                JSONObject question = s.optJSONObject("question");
                boolean ask = like && msg.equals("ok") && question != null;
                String answerUrl = HOME + "api/timeline/" + id + "/answer?answer=";
                return new JSONObject().put("action", action).put("response_type", ask ? "question" : "message")
                        .put("msg", msg).put("like_count", num(s.optDouble("likes", 0))).put("liked", s.optInt("liked"))
                        .put("question", ask ? question.getString("question") : "")
                        .put("mandatory_answer", ask ? question.optInt("mandatory_answer") : 0)
                        .put("answer_yes_url", answerUrl + "yes").put("answer_no_url", answerUrl + "no")
                        .put("answer_yes_action", ask ? question.optString("answer_yes_action", "no_action") : "no_action")
                        .put("answer_no_action", ask ? question.optString("answer_no_action", "no_action") : "no_action");
            case "save":
            case "unsave":
                msg = flag(s, "saved", action.equals("save"), "This post is already saved.", "This post is not saved.");
                break;
            case "report":
                msg = flag(s, "reported", true, "You already reported this post.", null);
                break;
            case "follow-author":
            case "unfollow-author":
                boolean follow = action.equals("follow-author");
                if (author.equals(userId)) {
                    msg = "You cannot follow yourself.";
                } else if (follows.contains(author) == follow) {
                    msg = follow ? "You already follow this author." : "You do not follow this author.";
                } else if (follow) {
                    follows.add(author);
                } else {
                    follows.remove(author);
                }
                break;
            case "follow-brand":
            case "unfollow-brand":
                boolean brand = action.equals("follow-brand");
                long tag = s.optLong("tag");
                if (!tags.containsKey(tag)) {
                    msg = "This post has no brand.";
                } else if (brands.contains(tag) == brand) {
                    msg = brand ? "You already follow this brand." : "You do not follow this brand.";
                } else if (brand) {
                    brands.add(tag);
                } else {
                    brands.remove(tag);
                }
                break;
            case "lock":
            case "unlock":
                msg = mine ? flag(s, "locked", action.equals("lock"), "This post is already locked.", "This post is not locked.")
                        : "Only the author can lock or unlock a post.";
                break;
            case "delete":
                if (mine) {
                    posts.remove(s);
                } else {
                    msg = "Only the author can delete a post.";
                }
                break;
            case "answer":
                s.put("answer", q.containsKey("answer") ? q.get("answer") : "");
                break;
            default:
                throw new Fail(404, "No such action.");
        }
        return new JSONObject().put("action", action).put("msg", msg);
    }

    private static String flag(JSONObject s, String key, boolean on, String already, String not) throws JSONException {
        if ((s.optInt(key) == 1) == on) {
            return on ? already : not;
        }
        s.put(key, on ? 1 : 0);
        return "ok";
    }

    /** POST api/timeline/track-photo-view: an "open" counts as a look at the post. */
    void track(JSONObject event) throws JSONException {
        JSONObject s = find(event.optLong("post_id", -1));
        if (s != null && "open".equals(event.optString("action_type"))) {
            s.put("looks", s.optInt("looks") + 1);
        }
    }

    JSONObject menu() throws JSONException {
        JSONObject m = seed.getJSONObject("menu");
        return new JSONObject().put("user_id", userId).put("profile_image", users.get(userId).getString("picture"))
                .put("icons", new JSONArray(m.getJSONArray("icons").toString()))
                .put("items", new JSONArray(m.getJSONArray("items").toString()));
    }

    JSONObject cards() throws JSONException {
        return new JSONObject(seed.getJSONObject("cards").toString());
    }

    /** The stores with their distance from the requested point (none given: no distance). */
    JSONArray stores(final double lat, final double lng) throws JSONException {
        List<JSONObject> l = list(new JSONArray(seed.getJSONArray("stores").toString()));
        for (JSONObject s : l) {
            double km = km(lat, lng, s.getDouble("latitude"), s.getDouble("longitude"));
            s.put("distance", Double.isNaN(km) ? "" : String.format(Locale.US, "%.1f km", km));
            s.put("km", Double.isNaN(km) ? 0 : km);
        }
        Collections.sort(l, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.optDouble("km"), b.optDouble("km"));
            }
        });
        JSONArray a = new JSONArray();
        for (JSONObject s : l) {
            s.remove("km");
            a.put(s);
        }
        return a;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Products whose name holds the typed text, any case. */
    JSONArray search(String text) throws JSONException {
        JSONArray a = new JSONArray();
        String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        for (JSONObject p : list(seed.getJSONArray("products"))) {
            if (!t.isEmpty() && p.getString("name").toLowerCase(Locale.ROOT).contains(t)) {
                a.put(new JSONObject().put("label", p.getString("name")).put("link", HOME + "product/" + p.getLong("id")));
            }
        }
        return a;
    }

    /** A route through origin, waypoints ("lat,lng" between "|", other parts skipped) and destination. */
    JSONObject directions(Map<String, String> q) throws JSONException {
        // Only origin, waypoints and destination are read here. A key, travel mode or any other
        // parameter is ignored, whereas the Directions API checks the key and routes by the chosen
        // mode.
        if (q.get("origin") == null || q.get("destination") == null) {
            return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        }
        List<double[]> points = new ArrayList<>();
        String all = q.get("origin") + "|" + q.get("waypoints") + "|" + q.get("destination");
        // Only parts that are a "lat,lng" pair are kept. Place names, which the Directions API
        // geocodes, are dropped here. So is a waypoints prefix such as optimize:true, so the
        // waypoints are never reordered as the real service can do.
        for (String part : all.split("\\|")) {
            String[] ll = part.split(",");
            if (ll.length == 2 && !Double.isNaN(doubleOf(ll[0])) && !Double.isNaN(doubleOf(ll[1]))) {
                points.add(new double[]{doubleOf(ll[0]), doubleOf(ll[1])});
            }
        }
        if (points.size() < 2) {
            return new JSONObject().put("status", "NOT_FOUND").put("routes", new JSONArray());
        }
        List<double[]> line = new ArrayList<>();
        double meters = 0;
        for (int i = 0; i < points.size(); i++) {
            double[] b = points.get(i);
            if (i > 0) {
                double[] a = points.get(i - 1);
                // The distance is the great-circle length from km(), summed over straight hops,
                // not the length along roads that the Directions API measures. For example, two
                // points 0.1 degree of latitude apart count as about 11.1 km, whatever lies
                // between them.
                meters += 1000 * km(a[0], a[1], b[0], b[1]);
                // The line runs straight from one given point to the next, with three points added
                // at a quarter, half and three quarters of each hop. It does not follow roads as
                // the real overview polyline does.
                for (int k = 1; k < 4; k++) {
                    line.add(new double[]{a[0] + (b[0] - a[0]) * k / 4, a[1] + (b[1] - a[1]) * k / 4});
                }
            }
            line.add(b);
        }
        // Only one leg comes back, holding the whole distance and no duration, steps or start and
        // end addresses. The Directions API gives one leg for each stretch between consecutive
        // points, each with those fields.
        JSONObject leg = new JSONObject().put("distance", new JSONObject()
                .put("text", String.format(Locale.US, "%.1f km", meters / 1000)).put("value", Math.round(meters)));
        JSONObject route = new JSONObject().put("overview_polyline", new JSONObject().put("points", polyline(line)))
                .put("legs", new JSONArray().put(leg));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private String keep(String kind, Map<String, String> fields, byte[] image) {
        String url = IMG + "uploads/" + (uploads.size() + 1) + ".jpg";
        files.put(url.substring(url.indexOf("/images/")), image);
        uploads.add(new ShopServer.Upload(kind, fields, image, url));
        return url;
    }

    /** POST api/create-post: the picture becomes a new post of the user, first in the timeline. */
    JSONObject create(Map<String, String> f, byte[] image) throws JSONException {
        if (image == null) {
            throw new Fail(400, "No image.");
        }
        long promotion = longOf(f.get("promotion_id"), 0);
        if (promotion > 0 && !promotions.containsKey(promotion)) {
            throw new Fail(400, "No such contest.");
        }
        if (promotion > 0 && secondsLeft(promotions.get(promotion)) <= 0) {
            throw new Fail(400, "This contest has ended.");
        }
        JSONObject s = new JSONObject().put("id", nextId++).put("author", userId).put("likes", 0).put("time", "just now");
        s.put("title", f.containsKey("title") ? f.get("title") : "").put("comment", f.containsKey("comment") ? f.get("comment") : "");
        s.put("private", "1".equals(f.get("private")) ? 1 : 0);
        if (promotion > 0) {
            s.put("promotion", promotion);
        }
        long tag = longOf(f.get("tag_id"), -1);
        if (tags.containsKey(tag)) {
            s.put("tags", new JSONArray().put(tag));
        }
        double lat = doubleOf(f.get("latitude")), lng = doubleOf(f.get("longitude"));
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            s.put("lat", lat).put("lng", lng);
        }
        s.put("image", keep("post", f, image));
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
            if (picture != null) {
                s.put("w", picture.getWidth()).put("h", picture.getHeight());
            }
        } catch (IOException e) {
            // not a picture that ImageIO reads: the default sizes stay
        }
        posts.add(0, s);
        return new JSONObject().put("msg", "ok").put("post", render(s));
    }

    /** POST api/profile-image: the user's picture, used by later answers. */
    JSONObject profileImage(Map<String, String> f, byte[] image) throws JSONException {
        if (image == null) {
            throw new Fail(400, "No image.");
        }
        String url = keep("profile", f, image);
        users.get(userId).put("picture", url);
        return new JSONObject().put("msg", "ok").put("image", url);
    }

    /** An uploaded picture as it was sent, any other a solid PNG coloured by the name's hash, sized by a "WxH" in it. */
    byte[] image(String path) throws IOException {
        if (files.containsKey(path)) {
            return files.get(path);
        }
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(path.substring(path.lastIndexOf('/') + 1));
        int w = 64, h = 64;
        if (m.find()) {
            w = Math.max(1, Math.min(1200, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(1200, Integer.parseInt(m.group(2))));
        }
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int hash = path.hashCode();
        int rgb = Color.HSBtoRGB((hash & 0xffff) / 65535f, 0.45f, 0.85f);
        int[] row = new int[w];
        Arrays.fill(row, rgb);
        for (int y = 0; y < h; y++) {
            picture.setRGB(0, y, w, 1, row, 0, w);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }
}
