/*
 * Stand-in learning server (stubs/server), NOT the real learning server: the in-memory store.
 * It is loaded from seed.json and kept as org.json objects (one JSONArray per collection: users,
 * sites, categories, courses, notices, questions, homework, tests, ...), so later endpoints can add
 * collections or fields without schema code. Handlers that change it hold its lock.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {

    private final JSONObject root;
    /** session token (sent back by the client as loginType / unTyxlLoginToken / token) -> uId */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);

    public Store(JSONObject root) {
        this.root = root;
    }

    public static Store load(File seed) throws IOException {
        String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        try {
            return new Store(new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("bad seed " + seed + ": " + e.getMessage(), e);
        }
    }

    /** The lock every handler that changes the store holds. */
    public Object lock() { return root; }

    /** The named collection; created empty when the seed has none. */
    public JSONArray list(String name) {
        synchronized (root) {
            JSONArray a = root.optJSONArray(name);
            if (a == null) {
                a = new JSONArray();
                try {
                    root.put(name, a);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return a;
        }
    }

    public JSONObject object(String name) {
        JSONObject o = root.optJSONObject(name);
        return o == null ? new JSONObject() : o;
    }

    /** The items of a collection as a Java list (a snapshot). */
    public List<JSONObject> items(String name) {
        synchronized (root) {
            JSONArray a = list(name);
            List<JSONObject> l = new ArrayList<>(a.length());
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) l.add(o);
            }
            return l;
        }
    }

    /** The first item of the collection whose field equals value, else null. */
    public JSONObject find(String name, String field, String value) {
        if (value == null) return null;
        for (JSONObject o : items(name)) if (value.equals(o.optString(field, null))) return o;
        return null;
    }

    public void add(String name, JSONObject item) {
        synchronized (root) {
            list(name).put(item);
        }
    }

    public String newId(String prefix) { return prefix + ids.incrementAndGet(); }

    // ---------------------------------------------------------------- domain lookups

    /** A user by login name (case-insensitive), e-mail or mobile number. */
    public JSONObject userByLogin(String login) {
        if (login == null) return null;
        String l = login.trim();
        for (JSONObject u : items("users")) {
            if (l.equalsIgnoreCase(u.optString("loginName")) || l.equalsIgnoreCase(u.optString("email"))
                    || l.equals(u.optString("mobile"))) return u;
        }
        return null;
    }

    public JSONObject userById(String uId) { return find("users", "uId", uId); }

    public JSONObject site(String code) { return find("sites", "siteCode", code); }

    public JSONObject course(String id) { return find("courses", "id", id); }

    public JSONObject category(String id) { return find("categories", "id", id); }

    public static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
        return l;
    }

    // ---------------------------------------------------------------- sessions

    public String newSession(String uId) {
        String token = "lt" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uId);
        return token;
    }

    public JSONObject userForToken(String token) {
        String uId = token == null ? null : sessions.get(token);
        return uId == null ? null : userById(uId);
    }
}
