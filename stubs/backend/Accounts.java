// Part of the backend stand-in (see Backend.java): stands in for the account side of the app's
// servers: users/*.php (check, register, login, logout, recover, validate e-mail, profile extra info,
// favourites, avatar, device token, usage conditions), setNewAppSession.php, push/*.php,
// challenges/*.php (joined challenges) and ff/*.php (contacts, requests, search, positions).
package backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

public final class Accounts {

    /** The profile fields of getExtrainfo.php / updateExtrainfo.php. */
    static final String[] PROFILE = {"user_name", "user_surname", "user_birthday", "gender", "country", "user_weight",
            "user_height", "activity_prefer", "privacy_media", "privacy_tracks", "privacity_profile", "share_position",
            "getnewsletter", "getchallengeinfo", "getactivityinfo", "modified"};

    public static final class User {
        public final String name;
        public String email, password, fullname, avatar = "", conditionsId = "";
        public boolean validated;
        public final Map<String, String> profile = new LinkedHashMap<>();
        public final Set<String> favourites = new LinkedHashSet<>();
        public final Set<String> challenges = new LinkedHashSet<>();
        public final Set<String> contacts = new LinkedHashSet<>();
        public final Set<String> requests = new LinkedHashSet<>(); // users who asked to be contacts
        public double lat, lon;
        public long positionTime;

        User(String name) {
            this.name = name;
        }

        public boolean sharesPosition() {
            return "1".equals(profile.get("share_position"));
        }
    }

    private final Backend backend;
    final Map<String, User> users = new LinkedHashMap<>(); // by lower-case name
    final Map<String, String> sessions = new LinkedHashMap<>(); // sessionid -> user name
    final Map<String, Map<String, String>> devices = new LinkedHashMap<>(); // token -> last fields
    final List<Map<String, String>> appSessions = new ArrayList<>();
    final List<Map<String, Object>> pushes = new ArrayList<>();
    final Map<String, Set<Integer>> delivered = new LinkedHashMap<>(); // token -> push ids
    final List<Map<String, String>> mails = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    Accounts(Backend backend) {
        this.backend = backend;
    }

    void clear() {
        users.clear();
        sessions.clear();
        devices.clear();
        appSessions.clear();
        pushes.clear();
        delivered.clear();
        mails.clear();
    }

    void addRoutes(Map<String, Function<Backend.Req, Object>> routes) {
        routes.put("/users/checkUser.php", this::check);
        routes.put("/users/registerUser.php", this::register);
        routes.put("/users/loginUserFB.php", this::login);
        routes.put("/users/recoverPassword.php", this::recover);
        routes.put("/users/logoutUser.php", this::logout);
        routes.put("/users/resendValidation.php", this::resendValidation);
        routes.put("/users/validateMail.php", this::validate);
        routes.put("/users/getExtrainfo.php", this::getProfile);
        routes.put("/users/updateExtrainfo.php", this::updateProfile);
        routes.put("/users/getUserAvatar.php", r -> user(r.get("username")) == null ? "" : user(r.get("username")).avatar);
        routes.put("/users/getFavorites.php", this::getFavourites);
        routes.put("/users/updateFavorites.php", this::updateFavourites);
        routes.put("/users/setDeviceToken.php", this::deviceToken);
        routes.put("/setNewAppSession.php", this::appSession);
        routes.put("/setAcceptedUsageConditions.php", this::acceptConditions);
        routes.put("/push/getUnreadPushMessages.php", this::unreadPushes);
        routes.put("/push/getPushFromID.php", this::pushFromId);
        routes.put("/challenges/listChallenges.php", this::listChallenges);
        routes.put("/challenges/inputChallenges.php", this::inputChallenges);
        routes.put("/ff/getWaitingContacts.php", this::waitingContacts);
        routes.put("/ff/addContact.php", this::addContact);
        routes.put("/ff/confirmContact.php", this::confirmContact);
        routes.put("/ff/deleteContact.php", this::deleteContact);
        routes.put("/ff/searchUsersbyGroups.php", this::search);
        routes.put("/ff/updateLocation.php", this::updateLocation);
        routes.put("/ff/getContactsWithPositionIncludeOffline.php", this::contactsWithPosition);
    }

    // ---- for tests and the start command ----

    /** Makes an account as registerUser.php does, with its e-mail already validated. */
    public User signUp(String username, String email, String password) {
        synchronized (backend) {
            User u = create(username, email, password, "", "", "", "", "false");
            u.validated = true;
            return u;
        }
    }

    /** Opens a session for the user, as loginUserFB.php does, and returns its id. */
    public String session(String username) {
        synchronized (backend) {
            String id = newId();
            sessions.put(id, user(username).name);
            return id;
        }
    }

    public User user(String name) {
        synchronized (backend) {
            return name == null ? null : users.get(name.trim().toLowerCase(Locale.ROOT));
        }
    }

    /** Queues a push message for every device of the app; returns its id (element digits). */
    public int push(String appId, String title, String body, String option, String target, String url) {
        synchronized (backend) {
            int id = pushes.size() + 1;
            Map<String, Object> element = new LinkedHashMap<>();
            element.put("option", option);
            element.put("id", target);
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("idpush", id);
            msg.put("app_id", appId);
            msg.put("title", title);
            if (url != null && !url.isEmpty()) msg.put("url", url);
            msg.put("element", element);
            msg.put("aps", Map.of("alert", Map.of("body", body)));
            pushes.add(msg);
            return id;
        }
    }

    /** The e-mails the server sent (to, subject, link), oldest first. */
    public List<Map<String, String>> mails() {
        synchronized (backend) {
            return new ArrayList<>(mails);
        }
    }

    // ---- users ----

    private Object check(Backend.Req r) {
        String email = r.get("email"), name = r.get("username");
        if (!email.isEmpty()) {
            User u = byEmail(email);
            return u == null ? reply("success", "notexists") : with(reply("error", "alreadyexistsemail"), "username", u.name);
        }
        if (name.isEmpty()) return reply("error", "nousername");
        User u = user(name);
        return u == null ? reply("success", "notexists") : with(reply("error", "alreadyexistsusername"), "username", u.name);
    }

    private Object register(Backend.Req r) {
        String name = r.get("username"), email = r.get("email"), pass = r.get("password");
        if (name.isEmpty()) return reply("error", "nousername");
        if (email.isEmpty()) return reply("error", "noemail");
        if (pass.isEmpty()) return reply("error", "nopassword");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply("error", "emailnomatch");
        if (byEmail(email) != null) return reply("error", "alreadyexistsemail");
        if (user(name) != null) return reply("error", "alreadyexistsusername");
        User u = create(name, email, pass, r.get("name"), r.get("surname"), r.get("gender"), r.get("birthday"), r.get("acceptinfo"));
        sendValidation(u);
        return with(reply("success", "registered"), "username", u.name);
    }

    private User create(String name, String email, String pass, String first, String last, String gender, String birthday, String acceptInfo) {
        User u = new User(name.trim());
        u.email = email.trim();
        u.password = pass;
        u.fullname = (first + " " + last).trim();
        String subscribed = "true".equals(acceptInfo) || "1".equals(acceptInfo) ? "0" : "1";
        String[] values = {first, last, birthdaySeconds(birthday), gender, "", "", "", "", "2", "2", "1", "0",
                subscribed, subscribed, subscribed, String.valueOf(System.currentTimeMillis() / 1000)};
        for (int i = 0; i < PROFILE.length; i++) u.profile.put(PROFILE[i], values[i]);
        users.put(u.name.toLowerCase(Locale.ROOT), u);
        return u;
    }

    private Object login(Backend.Req r) {
        String id = r.get("userid"), pass = r.get("password");
        if (id.isEmpty()) return reply("error", "nouserid");
        if (pass.isEmpty()) return reply("error", "nopassword");
        User u = id.contains("@") ? byEmail(id) : user(id);
        if (u == null) return reply("error", "usernotfound");
        if (!u.password.equals(pass)) return reply("error", "wrongpassword");
        fillProfile(u, "user_name", r.get("name"));
        fillProfile(u, "user_surname", r.get("surname"));
        fillProfile(u, "gender", r.get("gender"));
        String sessionId = newId();
        sessions.put(sessionId, u.name);
        Map<String, Object> m = reply("success", "");
        m.put("username", u.name);
        m.put("sessionid", sessionId);
        m.put("fullname", u.fullname);
        m.put("pass", u.password);
        return m;
    }

    private Object recover(Backend.Req r) {
        User u = byEmail(r.get("value"));
        if (u == null) u = user(r.get("value"));
        if (u == null) return reply("error", "nouser");
        mail(u, "recover password", "reset code " + newId());
        return reply("success", "");
    }

    private Object logout(Backend.Req r) {
        String who = sessions.get(r.get("sessionid"));
        if (who == null || !who.equalsIgnoreCase(r.get("username"))) return reply("error", "nosessionid");
        sessions.remove(r.get("sessionid"));
        return reply("success", "");
    }

    private Object resendValidation(Backend.Req r) {
        User u = user(r.get("username"));
        if (u == null) return reply("error", "nousername");
        sendValidation(u);
        return reply("success", "");
    }

    private Object validate(Backend.Req r) {
        for (Map<String, String> m : mails)
            if (m.get("link").endsWith("code=" + r.get("code")) && user(m.get("user")) != null) {
                user(m.get("user")).validated = true;
                return "validated";
            }
        return new Backend.Raw(404, "text/plain", "unknown code".getBytes());
    }

    private void sendValidation(User u) {
        mail(u, "validate e-mail", "https://data.resort-app.example/users/validateMail.php?code=" + newId());
    }

    private void mail(User u, String subject, String link) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("to", u.email);
        m.put("user", u.name);
        m.put("subject", subject);
        m.put("link", link);
        mails.add(m);
    }

    private Object getProfile(Backend.Req r) {
        User u = user(r.b64("usernameb64"));
        if (u == null) return reply("error", "usernotfound");
        Map<String, Object> m = reply("success", "");
        m.putAll(u.profile);
        m.remove("modified");
        return m;
    }

    private Object updateProfile(Backend.Req r) {
        User u = user(r.b64("usernameb64"));
        if (u == null) return reply("error", "usernotfound");
        if (!r.get("userlogged").isEmpty() && !u.name.equalsIgnoreCase(r.b64("userlogged"))) return reply("error", "notallowed");
        for (String k : PROFILE) if (r.params.containsKey(k)) u.profile.put(k, r.get(k));
        return reply("success", "");
    }

    private Object getFavourites(Backend.Req r) {
        User u = user(r.b64("usernameb64"));
        if (u == null) return reply("error", "nouser");
        return reply("success", String.join(",", u.favourites));
    }

    private Object updateFavourites(Backend.Req r) {
        User u = signedIn(r);
        if (u == null) return reply("error", "nosessionid");
        u.favourites.clear();
        for (String id : r.get("favorites").split("[^0-9]+")) if (!id.isEmpty()) u.favourites.add(id);
        return reply("success", "");
    }

    private Object deviceToken(Backend.Req r) {
        if (r.get("device_token").isEmpty()) return reply("error", "nodevicetoken");
        devices.put(r.get("device_token"), new LinkedHashMap<>(r.params));
        return reply("success", "");
    }

    private Object appSession(Backend.Req r) {
        appSessions.add(new LinkedHashMap<>(r.params));
        if (!r.get("device_token").isEmpty()) devices.put(r.get("device_token"), new LinkedHashMap<>(r.params));
        User u = user(r.get("username"));
        Map<String, Object> m = reply("success", "");
        m.put("is_validated", u != null && u.validated);
        return m;
    }

    private Object acceptConditions(Backend.Req r) {
        User u = user(r.get("username"));
        if (u == null) return reply("error", "nousername");
        u.conditionsId = r.get("id_conditions");
        return reply("success", "");
    }

    // ---- push messages ----

    private Object unreadPushes(Backend.Req r) {
        Set<Integer> seen = delivered.computeIfAbsent(r.get("device_token"), k -> new LinkedHashSet<>());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : pushes)
            if (p.get("app_id").equals(r.get("app_id")) && seen.add((Integer) p.get("idpush"))) out.add(p);
        return out;
    }

    private Object pushFromId(Backend.Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : pushes)
            if (String.valueOf(p.get("idpush")).equals(r.get("idpush")) && p.get("app_id").equals(r.get("app_id"))) {
                delivered.computeIfAbsent(r.get("device_token"), k -> new LinkedHashSet<>()).add((Integer) p.get("idpush"));
                out.add(p);
            }
        return out;
    }

    // ---- challenges joined ----

    private Object listChallenges(Backend.Req r) {
        User u = user(r.get("username"));
        List<Object> ids = new ArrayList<>();
        if (u != null) for (String id : u.challenges) ids.add(Map.of("id", id));
        Map<String, Object> m = reply(u == null ? "error" : "success", u == null ? "nousername" : "");
        m.put("challenge", ids);
        return m;
    }

    private Object inputChallenges(Backend.Req r) {
        User u = user(r.get("username"));
        String action = r.get("action");
        if (u == null || r.get("challenge_id").isEmpty() || !(action.equals("join") || action.equals("unjoin"))) return reply("fail", "");
        if (!r.get("userlogged").isEmpty() && !u.name.equalsIgnoreCase(r.b64("userlogged"))) return reply("fail", "");
        for (String id : r.get("challenge_id").split(",")) {
            if (id.trim().isEmpty()) continue;
            if (action.equals("join")) u.challenges.add(id.trim());
            else u.challenges.remove(id.trim());
        }
        return reply("success", "");
    }

    // ---- family and friends ----

    private Object waitingContacts(Backend.Req r) {
        User u = signedIn(r);
        if (u == null) return reply("error", "nosessionid");
        Map<String, Object> m = reply("success", "");
        m.put("contacts", new ArrayList<>(u.requests));
        return m;
    }

    private Object addContact(Backend.Req r) {
        User u = signedIn(r);
        if (u == null) return reply("error", "nosessionid");
        User other = user(r.get("unamecontact"));
        if (other == null || other == u) return reply("error", "usernamenoexists");
        if (u.contacts.contains(other.name)) return reply("error", "alredycontacts");
        if (u.requests.remove(other.name)) { // the other had asked already: both are contacts now
            u.contacts.add(other.name);
            other.contacts.add(u.name);
            return reply("success", "contactsconfirmed");
        }
        other.requests.add(u.name);
        return reply("success", "requestsent");
    }

    private Object confirmContact(Backend.Req r) {
        User u = signedIn(r);
        if (u == null) return reply("error", "nosessionid");
        User other = user(r.get("unamecontactconfirm"));
        if (other == null || !u.requests.remove(other.name)) return reply("error", "norequest");
        u.contacts.add(other.name);
        other.contacts.add(u.name);
        return reply("success", "");
    }

    private Object deleteContact(Backend.Req r) {
        User u = signedIn(r);
        if (u == null) return reply("error", "nosessionid");
        User other = user(r.get("unamecontact"));
        if (other == null) return reply("error", "usernamenoexists");
        boolean had = u.contacts.remove(other.name) | other.contacts.remove(u.name) | u.requests.remove(other.name) | other.requests.remove(u.name);
        return had ? reply("success", "") : reply("error", "nocontact");
    }

    private Object search(Backend.Req r) {
        if (r.get("username").isEmpty()) return reply("error", "nousername");
        if (r.get("sessionid").isEmpty()) return reply("error", "nosessionid");
        if (r.get("usernamesearch").isEmpty()) return reply("error", "nousernamesearch");
        User me = signedIn(r);
        if (me == null) return reply("error", "nosessionid");
        String key = r.get("usernamesearch").toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<>();
        for (User u : users.values())
            if (u != me && u.name.toLowerCase(Locale.ROOT).contains(key)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("username", u.name);
                m.put("avatar", u.avatar);
                found.add(m);
            }
        if (found.isEmpty()) return reply("error", "usernamenoexists");
        Map<String, Object> m = reply("success", "");
        m.put("users", found);
        return m;
    }

    private Object updateLocation(Backend.Req r) {
        User u = signedIn(r);
        if (u == null) return reply("error", "nosessionid");
        u.lat = Backend.parse(r.get("newlat"));
        u.lon = Backend.parse(r.get("newlon"));
        u.positionTime = (long) Backend.parse(r.get("timestamp"));
        return reply("success", "");
    }

    private Object contactsWithPosition(Backend.Req r) {
        User u = signedIn(r);
        if (u == null) return reply("error", "nosessionid");
        List<Object> out = new ArrayList<>();
        for (String name : u.contacts) {
            User c = user(name);
            boolean shown = c.sharesPosition() && c.positionTime > 0;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("avatarurl", c.avatar);
            m.put("username", c.name);
            m.put("timestamp", shown ? String.valueOf(c.positionTime) : "");
            m.put("lat", shown ? String.valueOf(c.lat) : "");
            m.put("lon", shown ? String.valueOf(c.lon) : "");
            out.add(m);
        }
        Map<String, Object> m = reply("success", "");
        m.put("contacts", out);
        return m;
    }

    // ---- helpers ----

    /** The user of the username + sessionid pair, or null when the session is not theirs. */
    User signedIn(Backend.Req r) {
        String who = sessions.get(r.get("sessionid"));
        return who != null && who.equalsIgnoreCase(r.get("username")) ? user(who) : null;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static void fillProfile(User u, String key, String value) {
        if (!value.isEmpty() && u.profile.getOrDefault(key, "").isEmpty()) u.profile.put(key, value);
    }

    /** dd-MM-yyyy (as the app stores it) to epoch seconds, "0" when absent. */
    private static String birthdaySeconds(String date) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("d-M-yyyy HH:mm", Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone("Europe/London"));
            return String.valueOf(f.parse(date.trim() + " 05:00").getTime() / 1000);
        } catch (Exception e) {
            return "0";
        }
    }

    private String newId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    static Map<String, Object> reply(String result, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("message", message);
        return m;
    }

    private static Map<String, Object> with(Map<String, Object> m, String key, Object value) {
        m.put(key, value);
        return m;
    }
}
