// Part of the backend stand-in (see Backend.java): stands in for the activity side of the app's
// servers: user_data/upload.php (tracks as KML, photos, avatars) and what is computed from the
// uploads: timeline/timelineActivity.php, timeline/trackDetail.php, timeline/profile_statistics.php,
// getRankings.php, getStandings.php, users/getPrivacity.php, users/updatePrivacity.php,
// users/makePublicAllTracks.php, and the uploaded files themselves.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Activities {

    static final String FILES = "/user_data/files/";
    private static final String FILE_URL = "https://data2.uploads.example" + FILES;

    /** An uploaded track or photo. */
    public static final class Item {
        public final int id;
        public final String user, type; // "track" or "photo"
        public final Map<String, String> data;
        public final String file;
        public long timestamp;
        public int resort, privacy;
        public double lat, lon;
        /** Track points: lat, lon, altitude, time (s), speed (m/s), pause (1 ends a line). */
        public final List<double[]> points = new ArrayList<>();

        Item(int id, String user, String type, Map<String, String> data, String file) {
            this.id = id;
            this.user = user;
            this.type = type;
            this.data = data;
            this.file = file;
        }

        public String get(String key) {
            return data.getOrDefault(key, "");
        }

        double num(String key) {
            return Backend.parse(get(key));
        }
    }

    private final Backend backend;
    final List<Item> items = new ArrayList<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();

    Activities(Backend backend) {
        this.backend = backend;
    }

    void clear() {
        items.clear();
        files.clear();
    }

    void addRoutes(Map<String, Function<Backend.Req, Object>> routes) {
        routes.put("/user_data/upload.php", this::upload);
        routes.put("/timeline/timelineActivity.php", this::timeline);
        routes.put("/timeline/trackDetail.php", this::trackDetail);
        routes.put("/timeline/profile_statistics.php", this::profileStatistics);
        routes.put("/getRankings.php", this::rankings);
        routes.put("/getStandings.php", this::standings);
        routes.put("/users/getPrivacity.php", this::getPrivacy);
        routes.put("/users/updatePrivacity.php", this::updatePrivacy);
        routes.put("/users/makePublicAllTracks.php", this::makeTracksPublic);
    }

    /** The uploads of a kind ("track" or "photo"), oldest first; for tests. */
    public List<Item> uploads(String type) {
        synchronized (backend) {
            List<Item> out = new ArrayList<>();
            for (Item i : items) if (i.type.equals(type)) out.add(i);
            return out;
        }
    }

    /** Uploads for a user as user_data/upload.php does (for tests): data holds the Data fields. */
    public Object upload(String user, String type, Map<String, String> data, byte[] content) {
        Map<String, String> d = new LinkedHashMap<>(data);
        d.put("username", user);
        d.put("sessionid", backend.accounts.session(user));
        Backend.Req r = new Backend.Req("POST", "test", "/user_data/upload.php");
        r.params.put("Data", Json.write(d));
        r.params.put("Type", type);
        r.files.put("uploadedfile", content);
        synchronized (backend) {
            return upload(r);
        }
    }

    Object file(String name) {
        byte[] b;
        synchronized (backend) {
            b = files.get(name);
        }
        if (b == null) return new Backend.Raw(404, "text/plain", new byte[0]);
        String type = name.endsWith(".kml") ? "application/vnd.google-earth.kml+xml" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        return new Backend.Raw(200, type, b);
    }

    // ---- uploads ----

    private Object upload(Backend.Req r) {
        Map<String, String> data = Json.flat(r.get("Data"));
        String who = backend.accounts.sessions.get(data.getOrDefault("sessionid", ""));
        if (who == null || !who.equalsIgnoreCase(data.getOrDefault("username", ""))) return Accounts.reply("error", "nosessionid");
        byte[] content = r.files.get("uploadedfile");
        String type = r.get("Type");
        if (content == null || !(type.equals("track") || type.equals("photo") || type.equals("avatar"))) return Accounts.reply("error", "nofile");
        Accounts.User user = backend.accounts.user(who);
        String name = (files.size() + 1) + (type.equals("track") ? ".kml" : ".jpg");
        files.put(name, content);
        if (type.equals("avatar")) {
            user.avatar = FILE_URL + name;
            Map<String, Object> m = Accounts.reply("success", "");
            m.put("url", user.avatar);
            return m;
        }
        Item item = new Item(items.size() + 1, user.name, type, data, name);
        item.resort = (int) Backend.parse(data.getOrDefault(type.equals("track") ? "resort_id" : "id_resort", r.get("ResortId")));
        item.timestamp = (long) Backend.parse(data.getOrDefault("app_timestamp", "0"));
        if (type.equals("photo")) {
            item.lat = item.num("lat");
            item.lon = item.num("long");
            item.privacy = "0".equals(user.profile.get("privacy_media")) ? 0 : 2;
        } else {
            readKml(new String(content, StandardCharsets.UTF_8), item.points);
            if (!item.points.isEmpty()) {
                item.lat = item.points.get(0)[0];
                item.lon = item.points.get(0)[1];
                if (item.timestamp == 0) item.timestamp = (long) item.points.get(0)[3];
            }
            item.privacy = "2".equals(item.get("privacity")) ? 2 : 0;
        }
        if (item.timestamp == 0) item.timestamp = System.currentTimeMillis() / 1000;
        items.add(item);
        Map<String, Object> m = Accounts.reply("success", "");
        m.put("id", String.valueOf(item.id));
        m.put("url", shareUrl(item));
        return m;
    }

    private static final Pattern PLACEMARK = Pattern.compile("<Placemark><visibility>0</visibility>(.*?)</Placemark>", Pattern.DOTALL);
    private static final Pattern WHEN = Pattern.compile("<when>([^<]*)</when>");
    private static final Pattern COORDS = Pattern.compile("<coordinates>([^<]*)</coordinates>");
    private static final Pattern SPEED = Pattern.compile("<speed>([^<]*)</speed>");

    /** The points of the KML the app builds (UploadQueue.generateKml): one Placemark per point. */
    static void readKml(String kml, List<double[]> into) {
        Matcher p = PLACEMARK.matcher(kml);
        while (p.find()) {
            String pm = p.group(1);
            Matcher c = COORDS.matcher(pm), w = WHEN.matcher(pm), s = SPEED.matcher(pm);
            if (!c.find()) continue;
            String[] xyz = c.group(1).trim().split(",");
            if (xyz.length < 2) continue;
            into.add(new double[]{Backend.parse(xyz[1]), Backend.parse(xyz[0]), xyz.length > 2 ? Backend.parse(xyz[2]) : 0,
                    w.find() ? Backend.parse(w.group(1)) : 0, s.find() ? Backend.parse(s.group(1)) : 0,
                    pm.contains("<pause>1</pause>") ? 1 : 0});
        }
    }

    // ---- timeline ----

    private Object timeline(Backend.Req r) {
        String viewer = r.b64("userlogged"), owner = r.b64("username"), type = r.get("type"), filter = r.get("filter");
        Accounts.User ownerUser = backend.accounts.user(owner.isEmpty() ? viewer : owner);
        Set<String> resorts = new TreeSet<>();
        for (String id : r.get("resorts").split(",")) if (!id.trim().isEmpty()) resorts.add(id.trim());
        long until = (long) Backend.parse(r.get("timestamp"));
        List<Item> chosen = new ArrayList<>();
        for (Item i : items) {
            boolean visible = i.privacy == 2 || i.user.equalsIgnoreCase(viewer);
            boolean byType = type.equals("own") ? i.user.equalsIgnoreCase(owner)
                    : type.equals("friends") ? ownerUser != null && ownerUser.contacts.contains(i.user)
                    : true;
            boolean byFilter = filter.equals("media") ? i.type.equals("photo") : !filter.equals("tracks") || i.type.equals("track");
            if (visible && byType && byFilter && (resorts.isEmpty() || resorts.contains(String.valueOf(i.resort)))
                    && (until <= 0 || i.timestamp <= until)) chosen.add(i);
        }
        chosen.sort(Comparator.comparingLong((Item i) -> i.timestamp).thenComparingInt(i -> i.id).reversed());
        int offset = (int) Backend.parse(r.get("offset")), limit = r.get("limit").isEmpty() ? 15 : (int) Backend.parse(r.get("limit"));
        List<Object> content = new ArrayList<>();
        Units u = new Units(r.get("reference_system"));
        // the own-tracks list's server (BratadexTracksList) gives distance and heights in plain metres
        u.plainMetres = r.host.startsWith("data.tracks-service.");
        for (int k = offset; k < chosen.size() && k < offset + limit; k++) content.add(row(chosen.get(k), u));
        Map<String, Object> m = Accounts.reply("success", "");
        m.put("content", content);
        return m;
    }

    private Map<String, Object> row(Item i, Units u) {
        Accounts.User user = backend.accounts.user(i.user);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("username", i.user);
        m.put("avatar", user == null ? "" : user.avatar);
        m.put("type", i.type);
        m.put("lat", i.lat);
        m.put("lon", i.lon);
        m.put("timestamp", i.timestamp);
        m.put("id_resort", i.resort);
        m.put("share_url", shareUrl(i));
        m.put("privacity", i.privacy);
        m.put("resort_name", backend.fact("resort." + i.resort, ""));
        m.put("city", "");
        m.put("country", backend.fact("country." + i.resort, ""));
        m.put("date", i.get("date"));
        m.put("layout", "");
        m.put("valid", true);
        if (i.type.equals("photo")) {
            m.put("photo_id", i.id);
            m.put("url_photo", FILE_URL + i.file);
            m.put("url_thumbnail", FILE_URL + i.file);
            m.put("time", i.get("time"));
        } else {
            m.put("track_id", i.id);
            m.put("kml_track", FILE_URL + i.file);
            m.put("url_thumbnail", "");
            m.put("time", Units.clock(i.num("duration")));
            m.put("track_type", i.get("type"));
            m.put("track_name", i.get("name"));
            List<Object> stats = new ArrayList<>();
            stats.add(stat("distance", u.distance(i.num("distance"))));
            stats.add(stat("ascent", u.height(i.num("height_diff_pos"))));
            stats.add(stat("descend", u.height(i.num("height_diff_neg"))));
            stats.add(stat("mean_speed", u.speed(i.num("mean_speed"))));
            m.put("statistics", stats);
        }
        return m;
    }

    private static Map<String, Object> stat(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("key", key);
        m.put("value", value);
        return m;
    }

    private static String shareUrl(Item i) {
        return "https://www.snowapp.example/share/" + i.type + "/" + i.id;
    }

    // ---- track detail ----

    private Object trackDetail(Backend.Req r) {
        Item t = find((int) Backend.parse(r.get("id")), "track");
        String viewer = r.b64("userlogged");
        if (t == null || (t.privacy != 2 && !t.user.equalsIgnoreCase(viewer))) return Accounts.reply("error", "notrack");
        Units u = new Units(r.get("reference_system"));
        Map<String, Object> m = Accounts.reply("success", "");
        m.put("id", String.valueOf(t.id));
        m.put("username", t.user);
        m.put("name", t.get("name"));
        m.put("type", t.get("type"));
        double[] b = {t.lat, t.lon, t.lat, t.lon};
        double maxSpeed = 0;
        for (double[] p : t.points) {
            b[0] = Math.min(b[0], p[0]);
            b[1] = Math.min(b[1], p[1]);
            b[2] = Math.max(b[2], p[0]);
            b[3] = Math.max(b[3], p[1]);
            maxSpeed = Math.max(maxSpeed, p[4]);
        }
        m.put("bounds", Map.of("sw_lat", b[0], "sw_lon", b[1], "ne_lat", b[2], "ne_lon", b[3]));
        List<Object> styles = new ArrayList<>();
        String[] colours = {"#2ecc71", "#f1c40f", "#e67e22", "#e74c3c"};
        double band = Math.max(maxSpeed, 1) / colours.length;
        for (int k = 0; k < colours.length; k++)
            styles.add(Map.of("color", colours[k], "min_speed", k * band, "max_speed", (k + 1) * band));
        m.put("speed_styles", styles);
        List<Object> summary = new ArrayList<>();
        summary.add(stat("LAB_TRACK_STATISTICS_TIME", Units.clock(t.num("duration"))));
        summary.add(stat("LAB_TRACK_STATISTICS_DISTANCE", u.distance(t.num("distance"))));
        summary.add(stat("LAB_TRACK_STATISTICS_MAX_SPEED", u.speed(t.num("max_speed"))));
        summary.add(stat("LAB_TRACK_STATISTICS_MEAN_SPEED", u.speed(t.num("mean_speed"))));
        summary.add(stat("LAB_TRACK_STATISTICS_ASCENT", u.height(t.num("height_diff_pos"))));
        summary.add(stat("LAB_TRACK_STATISTICS_DESCENT", u.height(t.num("height_diff_neg"))));
        summary.add(stat("LAB_TRACK_STATISTICS_MAX_HEIGHT", u.height(t.num("max_height"))));
        summary.add(stat("LAB_TRACK_STATISTICS_MIN_HEIGHT", u.height(t.num("min_height"))));
        m.put("summary", summary);
        m.put("segments", segments(t.points));
        List<Object> photos = new ArrayList<>();
        long end = t.timestamp + (long) (t.num("duration") / 1000);
        for (Item p : items)
            if (p.type.equals("photo") && p.user.equals(t.user) && p.timestamp >= t.timestamp && p.timestamp <= end
                    && (p.privacy == 2 || p.user.equalsIgnoreCase(viewer))) {
                Map<String, Object> row = row(p, u);
                row.put("datetime", p.get("date") + " " + p.get("time"));
                photos.add(row);
            }
        m.put("photos", photos);
        m.put("map3d_url", "https://www.snowapp.example/map3d/" + t.id);
        return m;
    }

    /** Lines broken at pauses, each cut where the height turns; climbing parts count as lifts. */
    static List<Object> segments(List<double[]> points) {
        List<List<double[]>> lines = new ArrayList<>();
        List<double[]> line = new ArrayList<>();
        for (double[] p : points) {
            line.add(p);
            if (p[5] == 1) {
                lines.add(line);
                line = new ArrayList<>();
            }
        }
        lines.add(line);
        List<Object> out = new ArrayList<>();
        for (List<double[]> l : lines) {
            if (l.size() < 2) continue;
            List<Object> subs = new ArrayList<>();
            int start = 0, dir = 0;
            for (int k = 1; k < l.size(); k++) {
                int d = (int) Math.signum(l.get(k)[2] - l.get(k - 1)[2]);
                if (d != 0 && dir != 0 && d != dir) {
                    subs.add(sub(l.subList(start, k), dir));
                    start = k - 1;
                }
                if (d != 0) dir = d;
            }
            subs.add(sub(l.subList(start, l.size()), dir));
            out.add(Map.of("subsegments_height", subs));
        }
        return out;
    }

    private static Map<String, Object> sub(List<double[]> pts, int dir) {
        List<Object> speeds = new ArrayList<>();
        for (double[] p : pts) speeds.add(p[4]);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("path", encode(pts));
        m.put("type", dir > 0 ? "lift" : "slope");
        m.put("speeds", speeds);
        return m;
    }

    /** The encoded polyline format PolyUtil.decode reads. */
    static String encode(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
            encode(lat - lastLat, sb);
            encode(lon - lastLon, sb);
            lastLat = lat;
            lastLon = lon;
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

    // ---- statistics, rankings, standings ----

    /** Per user totals of the tracks that pass the filter: distance, drop, time, days. */
    private static final class Totals {
        final String key; // the user, or the activity for profile statistics
        double distance, drop, time, ascent, maxSpeed;
        int tracks;
        final Set<String> days = new TreeSet<>();

        Totals(String key) {
            this.key = key;
        }

        void add(Item t) {
            distance += t.num("distance");
            drop += t.num("height_diff_neg");
            ascent += t.num("height_diff_pos");
            time += t.num("duration");
            maxSpeed = Math.max(maxSpeed, t.num("max_speed"));
            tracks++;
            days.add(t.get("date"));
        }

        double value(String kind) {
            return kind.equals("drop") ? drop : kind.equals("time") ? time : kind.equals("days") ? days.size() : distance;
        }
    }

    private Object profileStatistics(Backend.Req r) {
        Accounts.User owner = backend.accounts.user(r.b64("username"));
        if (owner == null) return Accounts.reply("error", "nouser");
        boolean self = owner.name.equalsIgnoreCase(r.b64("userlogged"));
        Map<String, Totals> byType = new LinkedHashMap<>();
        for (Item t : items)
            if (t.type.equals("track") && t.user.equals(owner.name) && (self || t.privacy == 2))
                byType.computeIfAbsent(t.get("type"), Totals::new).add(t);
        Units u = new Units(r.get("reference_system"));
        String main = owner.profile.getOrDefault("activity_prefer", "");
        int most = 0;
        List<Object> activities = new ArrayList<>();
        for (Totals s : byType.values()) {
            if (s.tracks > most) {
                most = s.tracks;
                main = s.key;
            }
            Map<String, Object> radar = new LinkedHashMap<>();
            radar.put("resistance", score(s.time / 360000));
            radar.put("experience", score(s.days.size() * 10));
            radar.put("speed", score(s.maxSpeed * 3.6));
            radar.put("polivalence", score(byType.size() * 25));
            radar.put("addiction", score(s.tracks * 10));
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("name", s.key);
            a.put("radar", radar);
            a.put("distance", Map.of("value", u.distance(s.distance)));
            a.put("days", Map.of("value", String.valueOf(s.days.size())));
            a.put("time", Map.of("value", Units.hours(s.time)));
            a.put("descent", Map.of("value", s.drop == 0 ? "0" : u.height(s.drop)));
            a.put("ascent", Map.of("value", s.ascent == 0 ? "0" : u.height(s.ascent)));
            activities.add(a);
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("avatar", owner.avatar);
        content.put("user_id", new ArrayList<>(backend.accounts.users.values()).indexOf(owner) + 1);
        content.put("main_activity", main);
        content.put("activities", activities);
        Map<String, Object> m = Accounts.reply("success", "");
        m.put("content", content);
        return m;
    }

    private static String score(double v) {
        return String.valueOf((int) Math.min(100, Math.round(v)));
    }

    private Object rankings(Backend.Req r) {
        String kind = r.get("tipus").isEmpty() ? "distance" : r.get("tipus");
        Accounts.User me = backend.accounts.user(r.b64("username"));
        Set<String> seasons = new TreeSet<>(), activities = new TreeSet<>();
        for (Item t : items)
            if (t.type.equals("track")) {
                seasons.add(season(t.get("date")));
                activities.add(t.get("type"));
            }
        String season = r.get("temporades");
        if (season.equals("last")) season = seasons.isEmpty() ? "" : ((TreeSet<String>) seasons).last();
        seasons.add(season(java.time.LocalDate.now().toString())); // the current season is always listed
        Map<String, Totals> byUser = new LinkedHashMap<>();
        for (Item t : items) {
            if (!t.type.equals("track")) continue;
            if (!season.isEmpty() && !season.equals(season(t.get("date")))) continue;
            if (!r.get("activity").isEmpty() && !r.get("activity").equals(t.get("type"))) continue;
            if (!r.get("resort_id").isEmpty() && !r.get("resort_id").equals(String.valueOf(t.resort))) continue;
            if (r.get("onlycontacts").equals("1") && (me == null || !(me.name.equals(t.user) || me.contacts.contains(t.user)))) continue;
            byUser.computeIfAbsent(t.user, Totals::new).add(t);
        }
        List<Totals> order = new ArrayList<>(byUser.values());
        order.sort(Comparator.comparingDouble((Totals s) -> s.value(kind)).reversed());
        Units u = new Units(r.get("reference_system"));
        List<Object> ranking = new ArrayList<>();
        Map<String, Object> mine = null;
        for (int k = 0; k < order.size(); k++) {
            Totals s = order.get(k);
            Map<String, Object> row = rankRow(s.key, k + 1, format(kind, s.value(kind), u), "", percent(s.value(kind), order.get(0).value(kind)));
            ranking.add(row);
            if (me != null && me.name.equals(s.key)) mine = row;
        }
        if (mine == null) mine = rankRow(me == null ? "" : me.name, 0, "", "", 0);
        Map<String, Object> m = Accounts.reply("success", "");
        m.put("activities", new ArrayList<>(activities));
        m.put("tipus", List.of("distance", "drop", "time", "days"));
        m.put("temporades", new ArrayList<>(seasons));
        m.put("ranking", ranking);
        m.put("me", mine);
        return m;
    }

    private Object standings(Backend.Req r) {
        String id = r.get("challenge_id");
        Accounts.User me = backend.accounts.user(r.b64("username"));
        Map<String, Totals> byUser = new LinkedHashMap<>();
        Map<String, Integer> photos = new LinkedHashMap<>();
        boolean anyTrack = false;
        for (Accounts.User p : backend.accounts.users.values())
            if (p.challenges.contains(id)) {
                byUser.put(p.name, new Totals(p.name));
                photos.put(p.name, 0);
            }
        for (Item i : items) {
            if (!byUser.containsKey(i.user) || !id.equals(i.get("challenge_id"))) continue;
            if (i.type.equals("track")) {
                byUser.get(i.user).add(i);
                anyTrack = true;
            } else photos.merge(i.user, 1, Integer::sum);
        }
        boolean tracking = anyTrack || photos.values().stream().allMatch(n -> n == 0);
        List<Totals> order = new ArrayList<>(byUser.values());
        order.sort(Comparator.comparingDouble((Totals s) -> tracking ? s.distance : photos.get(s.key)).reversed());
        Units u = new Units(r.get("reference_system"));
        List<Object> ranking = new ArrayList<>();
        Map<String, Object> mine = null;
        double best = order.isEmpty() ? 0 : tracking ? order.get(0).distance : photos.get(order.get(0).key);
        int position = 0;
        for (Totals s : order) {
            double v = tracking ? s.distance : photos.get(s.key);
            if (v <= 0) continue;
            Map<String, Object> row = rankRow(s.key, ++position, tracking ? u.distance(v) : String.valueOf((int) v),
                    tracking ? u.height(s.drop) : "", percent(v, best));
            ranking.add(row);
            if (me != null && me.name.equals(s.key)) mine = row;
        }
        if (mine == null) mine = rankRow(me == null ? "" : me.name, 0, "", "", 0);
        mine = new LinkedHashMap<>(mine);
        mine.put("attempt_info", "best");
        Map<String, Object> rankings = new LinkedHashMap<>();
        rankings.put("ranking", ranking);
        rankings.put("me", mine);
        Map<String, Object> m = Accounts.reply("success", "");
        m.put("type", tracking ? "tracking" : "geophotos");
        m.put("value1_type", tracking ? "distance" : "");
        m.put("value2_type", tracking ? "drop" : "");
        m.put("showorder", 1);
        m.put("rankings", rankings);
        return m;
    }

    private Map<String, Object> rankRow(String user, int position, String value, String value2, int percent) {
        Accounts.User a = backend.accounts.user(user);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("username", user);
        m.put("avatar", a == null ? "" : a.avatar);
        m.put("position", String.valueOf(position));
        m.put("value", value);
        m.put("value2", value2);
        m.put("percent", percent);
        return m;
    }

    private static int percent(double v, double best) {
        return best <= 0 ? 0 : (int) Math.round(v * 100 / best);
    }

    private static String format(String kind, double v, Units u) {
        return kind.equals("drop") ? u.height(v) : kind.equals("time") ? Units.hours(v) : kind.equals("days") ? String.valueOf((int) v) : u.distance(v);
    }

    /** The ski season of a yyyy/MM/dd date: from July to June, e.g. "2025-2026". */
    static String season(String date) {
        String[] p = date.split("[/-]");
        if (p.length < 2) return "";
        int y = (int) Backend.parse(p[0]), month = (int) Backend.parse(p[1]);
        return month >= 7 ? y + "-" + (y + 1) : (y - 1) + "-" + y;
    }

    // ---- privacy ----

    private Object getPrivacy(Backend.Req r) {
        Item p = photo(r);
        if (p == null || !p.user.equalsIgnoreCase(r.b64("userlogged"))) return Accounts.reply("error", "nophoto");
        Map<String, Object> m = Accounts.reply("success", "");
        m.put("privacity", p.privacy);
        m.put("id", p.id);
        return m;
    }

    private Object updatePrivacy(Backend.Req r) {
        Item p = photo(r);
        String value = r.get("privacity");
        if (p == null || !p.user.equalsIgnoreCase(r.b64("userlogged")) || !value.matches("[012]")) return Accounts.reply("error", "nophoto");
        p.privacy = Integer.parseInt(value) == 2 ? 2 : 0;
        return Accounts.reply("success", "");
    }

    private Object makeTracksPublic(Backend.Req r) {
        Accounts.User u = backend.accounts.user(r.get("username"));
        if (u == null || (!r.get("userlogged").isEmpty() && !u.name.equalsIgnoreCase(r.b64("userlogged")))) return Accounts.reply("error", "nousername");
        for (Item t : items) if (t.type.equals("track") && t.user.equals(u.name)) t.privacy = 2;
        u.profile.put("privacy_tracks", "2");
        return Accounts.reply("success", "");
    }

    private Item photo(Backend.Req r) {
        Item p = find((int) Backend.parse(r.get("photo_id")), "photo");
        if (p == null) for (Item i : items) if (i.type.equals("photo") && r.get("image").equals(FILE_URL + i.file)) p = i;
        return p;
    }

    private Item find(int id, String type) {
        for (Item i : items) if (i.id == id && i.type.equals(type)) return i;
        return null;
    }

    /** Values as the app shows them, in the unit system the request names (metric by default). */
    static final class Units {
        final boolean imperial;
        boolean plainMetres;

        Units(String system) {
            imperial = "imperial".equals(system);
        }

        String distance(double m) {
            if (plainMetres) return String.valueOf(Math.round(m));
            if (imperial) return String.format(Locale.ROOT, "%.1f mi", m / 1609.344);
            return m < 1000 ? Math.round(m) + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000);
        }

        String height(double m) {
            if (plainMetres) return String.valueOf(Math.round(m));
            return imperial ? Math.round(m * 3.28084) + " ft" : Math.round(m) + " m";
        }

        String speed(double ms) {
            return imperial ? String.format(Locale.ROOT, "%.1f mph", ms * 2.23694) : String.format(Locale.ROOT, "%.1f km/h", ms * 3.6);
        }

        static String clock(double ms) {
            long s = Math.round(ms / 1000);
            return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }

        static String hours(double ms) {
            long min = Math.round(ms / 60000);
            return String.format(Locale.ROOT, "%dh %02dm", min / 60, min % 60);
        }
    }
}
