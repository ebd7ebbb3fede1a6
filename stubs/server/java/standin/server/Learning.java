/*
 * Stand-in learning server (stubs/server), NOT the real learning server: the course-page and study
 * record endpoints (course detail, choosing a course, chapters with their items, item content,
 * study time, SCO trees and SCO records, feature switches). Routed in Api.register(). Per-user
 * records live in the store's "records" (uId, itemId, studyTime, visited) and "scoRecords" (uId,
 * scoId, itemId, studyTime) collections.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

final class Learning {

    private final Api api;
    private final Store store;

    Learning(Api api, Store store) {
        this.api = api;
        this.store = store;
        try {  // each user's course progress, from the seeded records
            for (JSONObject u : store.items("users"))
                for (String id : Store.strings(u.optJSONArray("courses")))
                    if (store.course(id) != null) updateProgress(u, store.course(id));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- lookups and records

    /** {course, chapter, item} of an item id (a section of some chapter), or null. */
    JSONObject[] item(String id) {
        return item(store, "id", id);
    }

    /** {course, chapter, item} of the first item whose field has the value; null if none. */
    static JSONObject[] item(Store store, String field, String value) {
        if (value == null) return null;
        for (JSONObject c : store.items("courses"))
            for (JSONObject ch : objs(c.optJSONArray("chapters")))
                for (JSONObject it : objs(ch.optJSONArray("sections")))
                    if (value.equals(it.optString(field))) return new JSONObject[]{c, ch, it};
        return null;
    }

    /** {course, chapter, item, sco} of a SCO id; a video item id counts as its own single SCO. */
    JSONObject[] sco(String id) {
        JSONObject[] f = item(id);
        if (f != null) return new JSONObject[]{f[0], f[1], f[2], null};
        for (JSONObject c : store.items("courses"))
            for (JSONObject ch : objs(c.optJSONArray("chapters")))
                for (JSONObject it : objs(ch.optJSONArray("sections")))
                    for (JSONObject s : objs(it.optJSONArray("scos")))
                        if (id != null && id.equals(s.optString("id"))) return new JSONObject[]{c, ch, it, s};
        return null;
    }

    static List<JSONObject> objs(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
        return l;
    }

    /** The user's row in a record collection, created (studyTime 0) when create is set. */
    JSONObject record(String coll, String key, JSONObject u, String id, boolean create) throws JSONException {
        synchronized (store.lock()) {
            for (JSONObject o : store.items(coll))
                if (u.optString("uId").equals(o.optString("uId")) && id.equals(o.optString(key))) return o;
            if (!create) return null;
            JSONObject o = new JSONObject().put("uId", u.optString("uId")).put(key, id).put("studyTime", 0);
            store.add(coll, o);
            return o;
        }
    }

    int itemSeconds(JSONObject u, String itemId) throws JSONException {
        JSONObject r = u == null ? null : record("records", "itemId", u, itemId, false);
        return r == null ? 0 : r.optInt("studyTime");
    }

    int scoSeconds(JSONObject u, String scoId) throws JSONException {
        if (item(scoId) != null) return itemSeconds(u, scoId);
        JSONObject r = u == null ? null : record("scoRecords", "scoId", u, scoId, false);
        return r == null ? 0 : r.optInt("studyTime");
    }

    static int seconds(String hms) {
        int s = 0;
        for (String p : hms.split(":")) s = s * 60 + (int) Double.parseDouble(p.isEmpty() ? "0" : p);
        return s;
    }

    static String hms(int s) { return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60); }

    /** The SCOs of an item: its own list, or the item itself as one SCO (videos and the rest). */
    List<JSONObject> scosOf(JSONObject it) throws JSONException {
        List<JSONObject> l = objs(it.optJSONArray("scos"));
        if (l.isEmpty()) l.add(new JSONObject().put("id", it.optString("id")).put("title", it.optString("title"))
                .put("start_time", "00:00:00").put("total_time", hms(Math.max(1, it.optInt("time")))));
        return l;
    }

    static String scoType(JSONObject it) {
        String t = it.optString("type");
        return t.equals("courseware") ? "sfp" : t;
    }

    static String scoStatus(int studied, int total) {
        return studied >= total * 0.8 ? "completed" : studied > 0 ? "incomplete" : "not attempted";
    }

    /** untouch / incomplete / completed of an item for the user. */
    String status(JSONObject u, JSONObject it) throws JSONException {
        if (u == null) return "untouch";
        String t = it.optString("type");
        if (t.equals("video") || it.has("scos")) {
            int done = 0, any = 0;
            List<JSONObject> scos = scosOf(it);
            for (JSONObject s : scos) {
                int st = scoSeconds(u, s.optString("id"));
                if (st > 0) any++;
                if (st >= seconds(s.optString("total_time")) * (t.equals("video") ? 0.9 : 0.8)) done++;
            }
            return done == scos.size() ? "completed" : any > 0 ? "incomplete" : "untouch";
        }
        JSONObject r = record("records", "itemId", u, it.optString("id"), false);
        return r != null && (r.optInt("visited") == 1 || r.optInt("studyTime") > 0) ? "completed" : "untouch";
    }

    /** Recomputes user.progress[courseId]: the share of the course's items completed, in percent. */
    void updateProgress(JSONObject u, JSONObject course) throws JSONException {
        int n = 0, done = 0;
        for (JSONObject ch : objs(course.optJSONArray("chapters")))
            for (JSONObject it : objs(ch.optJSONArray("sections"))) {
                n++;
                if (status(u, it).equals("completed")) done++;
            }
        synchronized (store.lock()) {
            JSONObject p = u.optJSONObject("progress");
            if (p == null) u.put("progress", p = new JSONObject());
            p.put(course.optString("id"), n == 0 ? 0 : done * 100 / n);
        }
    }

    /**
     * StudyItem JSON: id, title, type, status, launch, link (a URL on this server; a streaming
     * video's .json manifest path stays relative, as the player's search servers take it), note, time.
     */
    JSONObject itemJson(Req r, JSONObject u, JSONObject it) throws JSONException {
        String t = it.optString("type"), link = it.optString("link");
        if (t.equals("text") || t.equals("resource")) link = "/v1/item/content.action?itemId=" + it.optString("id");
        return new JSONObject().put("id", it.optString("id")).put("title", it.optString("title")).put("type", t)
                .put("status", status(u, it)).put("launch", it.optString("launch")).put("link", link.isEmpty() || t.equals("video") && link.endsWith(".json") ? link : Api.abs(r, link))
                .put("note", it.optString("note")).put("time", it.optInt("time"))
                .put("studyTime", u == null ? 0 : itemSeconds(u, it.optString("id")));
    }

    // ---------------------------------------------------------------- courses

    /**
     * CourseDetail of params.courseId / page.searchItem.openCourse (by name: params.courseName):
     * {id, name, description, target, credit, startDate, choiceCount, mainTeacher, focus, teachers}.
     * Without course id and name (NoFocusCourseFragment): the site's courses the user has not chosen, paged.
     */
    Reply courseDetail(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        String id = r.p("params.courseId", "page.searchItem.openCourse");
        String name = r.p("params.courseName");
        JSONObject c = id != null ? store.course(id) : null;
        if (c == null && name != null && r.path.contains("ByName"))
            for (JSONObject k : store.items("courses")) if (k.optString("name").equals(name)) c = k;
        if (c == null && id == null && name == null) {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject k : api.coursesOfSite(r))
                if (u == null || !Store.strings(u.optJSONArray("courses")).contains(k.optString("id"))) l.add(api.courseJson(r, k, u));
            return Api.page(r, l);
        }
        if (c == null) return Api.fail("课程不存在");
        JSONArray teachers = new JSONArray();
        for (String t : Store.strings(c.optJSONArray("teachers"))) {
            JSONObject tu = store.userById(t);
            if (tu != null) teachers.put(new JSONObject().put("id", t).put("name", tu.optString("trueName"))
                    .put("nickName", tu.optString("nickName")).put("introduction", tu.optString("sign"))
                    .put("photo", Api.abs(r, tu.optString("photo"))));
        }
        if (teachers.length() == 0) teachers.put(new JSONObject().put("id", "").put("name", c.optString("teacherName"))
                .put("nickName", c.optString("teacherName")).put("introduction", "").put("photo", ""));
        boolean mine = u != null && Store.strings(u.optJSONArray("courses")).contains(c.optString("id"));
        return Api.ok(api.courseJson(r, c, u).put("target", c.optString("target")).put("credit", c.optString("credit"))
                .put("startDate", c.optString("startDate")).put("choiceCount", c.optInt("learnedCount"))
                .put("mainTeacher", c.optString("teacherName")).put("focus", mine ? 1 : 0).put("teachers", teachers));
    }

    /** courseId / params.courseId: enrols the user (once; the course's learnedCount counts it). */
    Reply chooseCourse(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        JSONObject c = store.course(r.p("courseId", "params.courseId"));
        if (c == null) return Api.fail("课程不存在");
        boolean had;
        synchronized (store.lock()) {
            JSONArray mine = u.optJSONArray("courses");
            if (mine == null) u.put("courses", mine = new JSONArray());
            had = Store.strings(mine).contains(c.optString("id"));
            if (!had) {
                mine.put(c.optString("id"));
                c.put("learnedCount", c.optInt("learnedCount") + 1);
            }
        }
        return Reply.json(Api.env(Api.OK, had ? "已选过该课程" : "选课成功", new JSONObject().put("courseId", c.optString("id"))
                .put("focus", 1).put("success", 1).put("learnedCount", c.optInt("learnedCount"))));
    }

    /** courseId (+ userId): [Chapter {id, title, name, level, firstLevel, score, sections:[StudyItem]}]; none: 1005. */
    Reply chapters(Req r) throws JSONException {
        JSONObject c = store.course(r.p("courseId"));
        if (c == null) return Api.fail("课程不存在");
        JSONObject u = api.currentUser(r);
        JSONArray out = new JSONArray();
        for (JSONObject ch : objs(c.optJSONArray("chapters"))) {
            JSONArray items = new JSONArray();
            for (JSONObject it : objs(ch.optJSONArray("sections"))) items.put(itemJson(r, u, it));
            out.put(new JSONObject().put("id", ch.optString("id")).put("title", ch.optString("title"))
                    .put("name", ch.optString("title")).put("level", 1).put("firstLevel", true)
                    .put("score", ch.optInt("score")).put("sections", items));
        }
        return Reply.json(Api.env(out.length() > 0 ? Api.OK : Api.EMPTY, out.length() > 0 ? "成功" : "暂无章节", out));
    }

    /** itemId: ResourceContent {content (HTML) | [CourseResource], description, type}; marks the item visited. */
    Reply itemContent(Req r) throws JSONException {
        JSONObject[] f = item(r.p("itemId"));
        if (f == null) return Api.fail("内容不存在");
        JSONObject it = f[2], u = api.currentUser(r);
        if (u != null) {
            record("records", "itemId", u, it.optString("id"), true).put("visited", 1).put("courseId", f[0].optString("id"));
            updateProgress(u, f[0]);
        }
        JSONObject d = new JSONObject().put("title", it.optString("title")).put("description", it.optString("title"))
                .put("type", it.optString("type"));
        if (it.optString("type").equals("resource")) {
            JSONArray res = new JSONArray();
            for (JSONObject o : objs(it.optJSONArray("resources"))) {
                java.io.File file = new java.io.File(api.filesDir(), o.optString("link"));
                res.put(new JSONObject().put("description", o.optString("description")).put("metadata", new JSONObject()
                        .put("resourceId", o.optString("id")).put("resourceLink", Api.abs(r, o.optString("link")))
                        .put("itemId", it.optString("id")).put("size", (file.length() + 1023) / 1024)));
            }
            d.put("content", res);
        } else {
            d.put("content", it.optString("content").replace("src=\"/", "src=\"" + r.baseUrl() + "/"));
        }
        return Api.ok(d);
    }

    Reply functions(Req r) throws JSONException {
        JSONArray a = store.list("functions");
        return Reply.json(Api.env(a.length() > 0 ? Api.OK : Api.EMPTY, "成功", a));
    }

    // ---------------------------------------------------------------- study time

    /** Adds seconds to the user's record of an item; the reply {itemId, courseId, studyTime, totalStudyTime, status}. */
    Reply addItemTime(Req r, String itemId, String secs, String totalTime) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        JSONObject[] f = item(itemId);
        if (f == null) return Api.fail("学习内容不存在: " + itemId);
        int add;
        try {
            add = (int) Math.round(Double.parseDouble(secs == null ? "" : secs.trim()));
        } catch (NumberFormatException e) {
            return Api.fail("学习时长无效: " + secs);
        }
        if (add < 0) return Api.fail("学习时长无效: " + secs);
        JSONObject rec;
        synchronized (store.lock()) {
            rec = record("records", "itemId", u, itemId, true);
            rec.put("studyTime", rec.optInt("studyTime") + add).put("courseId", f[0].optString("id")).put("visited", 1);
            if (totalTime != null) rec.put("totalTime", totalTime);
        }
        updateProgress(u, f[0]);
        return Api.ok(new JSONObject().put("itemId", itemId).put("courseId", f[0].optString("id")).put("studyTime", add)
                .put("totalStudyTime", rec.optInt("studyTime")).put("status", status(u, f[2])));
    }

    /** entity.itemId, entity.courseId, entity.studyTime (s), entity.resourceTotalTime. */
    Reply studyTime(Req r) throws JSONException {
        return addItemTime(r, r.p("entity.itemId"), r.p("entity.studyTime"), r.p("entity.resourceTotalTime"));
    }

    /** entity.itemId, entity.courseId, entity.scormTime (s), entity.totalTime, entity.percent. */
    Reply sfpStudyTime(Req r) throws JSONException {
        return addItemTime(r, r.p("entity.itemId"), r.p("entity.scormTime"), r.p("entity.totalTime"));
    }

    /** recordType, courseId, itemId: [{id (course), courseId, itemId, name, progress, status, studyTime, totalTime}]. */
    Reply itemRecord(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        JSONObject[] f = item(r.p("itemId"));
        if (f == null) return Api.fail("学习内容不存在");
        JSONObject p = u.optJSONObject("progress");
        return Api.ok(new JSONArray().put(api.courseJson(r, f[0], u).put("itemId", f[2].optString("id"))
                .put("progress", p == null ? 0 : p.optInt(f[0].optString("id"))).put("itemStatus", status(u, f[2]))
                .put("studyTime", itemSeconds(u, f[2].optString("id"))).put("totalTime", f[2].optInt("time"))));
    }

    // ---------------------------------------------------------------- SCOs

    /**
     * fk_parent_id = a section (item) id: data is a string holding the CourseChapter JSON {cid, id,
     * level "3", seq, title, type, sections:{click_num, id, level "4", sectionTitle, seq, type,
     * percent, scos:[{id, level "5", seq, start_time, title, total_study_time, total_time, type, status}]}}.
     */
    Reply scoList(Req r) throws JSONException {
        JSONObject[] f = item(r.p("fk_parent_id"));
        if (f == null) return Api.fail("节点不存在");
        JSONObject u = api.currentUser(r), ch = f[1], it = f[2];
        JSONArray scos = new JSONArray();
        int seq = 0, total = 0, studied = 0;
        for (JSONObject s : scosOf(it)) {
            int t = seconds(s.optString("total_time")), st = scoSeconds(u, s.optString("id"));
            total += t;
            studied += Math.min(st, t);
            scos.put(new JSONObject().put("id", s.optString("id")).put("level", "5").put("seq", String.valueOf(++seq))
                    .put("start_time", s.optString("start_time")).put("title", s.optString("title"))
                    .put("total_study_time", String.valueOf(st)).put("total_time", s.optString("total_time"))
                    .put("type", scoType(it)).put("status", scoStatus(st, t)));
        }
        int chSeq = objs(f[0].optJSONArray("chapters")).indexOf(ch) + 1, itSeq = objs(ch.optJSONArray("sections")).indexOf(it) + 1;
        JSONObject section = new JSONObject().put("click_num", String.valueOf(u == null ? 0 : record("records", "itemId", u, it.optString("id"), false) == null ? 0 : 1))
                .put("id", it.optString("id")).put("level", "4").put("sectionTitle", it.optString("title"))
                .put("seq", String.valueOf(itSeq)).put("type", scoType(it))
                .put("percent", String.valueOf(total == 0 ? 0 : studied * 100 / total)).put("scos", scos);
        JSONObject tree = new JSONObject().put("cid", f[0].optString("id")).put("id", ch.optString("id")).put("level", "3")
                .put("seq", String.valueOf(chSeq)).put("title", ch.optString("title")).put("type", "chapter").put("sections", section);
        return Api.ok(tree.toString());
    }

    /** Adds seconds to a SCO (a video item id: to the item); returns the new total. */
    int addScoTime(JSONObject u, JSONObject[] f, String scoId, int add) throws JSONException {
        if (f[3] == null) {
            JSONObject rec = record("records", "itemId", u, scoId, true);
            synchronized (store.lock()) {
                rec.put("studyTime", rec.optInt("studyTime") + add).put("courseId", f[0].optString("id"));
            }
            updateProgress(u, f[0]);
            return rec.optInt("studyTime");
        }
        JSONObject rec = record("scoRecords", "scoId", u, scoId, true);
        synchronized (store.lock()) {
            rec.put("studyTime", rec.optInt("studyTime") + add).put("itemId", f[2].optString("id"));
        }
        updateProgress(u, f[0]);
        return rec.optInt("studyTime");
    }

    /** sco_id, study_time (s since the last post), [total_time]: data = "{\"sco\":\"{id,total_study_time}\"}". */
    Reply saveScoRecord(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        String id = r.p("sco_id");
        JSONObject[] f = sco(id);
        if (f == null) return Api.fail("SCO不存在: " + id);
        int add;
        try {
            add = Integer.parseInt(r.pOr("0", "study_time").trim());
        } catch (NumberFormatException e) {
            return Api.fail("学习时长无效");
        }
        if (add < 0) return Api.fail("学习时长无效");
        int total = addScoTime(u, f, id, add);
        JSONObject sco = new JSONObject().put("id", id).put("total_study_time", total);
        return Api.ok(new JSONObject().put("sco", sco.toString()).toString());
    }

    /**
     * courseId, scos = (URL-encoded) {"scos":[{id, studyTime}]}: adds each; data =
     * "{\"sco\":\"[{id,total_study_time}]\"}" for the SCOs it knows.
     */
    Reply syncCourseScos(Req r) throws Exception {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        String raw = r.p("scos");
        if (raw == null) return Api.fail("scos不能为空");
        raw = raw.trim();
        if (!raw.startsWith("{")) raw = URLDecoder.decode(raw, "UTF-8");
        JSONArray in;
        try {
            in = new JSONObject(raw).getJSONArray("scos");
        } catch (JSONException e) {
            return Api.fail("scos格式错误");
        }
        JSONArray out = new JSONArray();
        for (JSONObject s : objs(in)) {
            String id = s.optString("id");
            JSONObject[] f = sco(id);
            if (f == null) continue;
            int add = Math.max(0, (int) Math.round(s.optDouble("studyTime", 0)));
            out.put(new JSONObject().put("id", id).put("total_study_time", addScoTime(u, f, id, add)));
        }
        return Api.ok(new JSONObject().put("sco", out.toString()).put("count", out.length()).toString());
    }
}
