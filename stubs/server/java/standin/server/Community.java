/*
 * Stand-in learning server (stubs/server), NOT the real learning server: the endpoints of the
 * learning screens around a course — notices, questions and answers, notes, homework, live lessons,
 * self-tests, the theme forum — and of the settings (avatar and file uploads, avatar save,
 * feedback, crash and log reports). Routed in Api.register(). Uploaded files are kept in memory
 * and served back under /uploads/.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.StandInServer.Upload;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Community {

    private final Api api;
    private final Store store;
    private final Map<String, Upload> files = new ConcurrentHashMap<>();
    /** Homework dates are days from this moment. */
    private final long started = System.currentTimeMillis();

    Community(Api api, Store store) {
        this.api = api;
        this.store = store;
    }

    static String time(long ms, String pattern) { return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(ms)); }

    static String now() { return time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"); }

    String nick(String uId) {
        JSONObject u = store.userById(uId);
        return u == null ? "" : u.optString("nickName", u.optString("trueName"));
    }

    String avatar(Req r, String uId) {
        JSONObject u = store.userById(uId);
        return u == null ? "" : Api.abs(r, u.optString("photo"));
    }

    static List<JSONObject> byTimeDesc(List<JSONObject> l, String key) {
        l.sort(Comparator.comparing((JSONObject o) -> o.optString(key)).reversed());
        return l;
    }

    static boolean has(JSONArray a, String v) { return Store.strings(a).contains(v); }

    static void remove(JSONArray a, String v) {
        for (int i = a.length() - 1; i >= 0; i--) if (v.equals(a.optString(i))) a.remove(i);
    }

    // ---------------------------------------------------------------- notices

    /** The notices the user sees: the site's and those of the user's courses. */
    List<JSONObject> noticesOf(JSONObject u) {
        List<String> mine = Store.strings(u.optJSONArray("courses"));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject n : store.items("notices"))
            if (n.optString("courseId").isEmpty() || mine.contains(n.optString("courseId"))) l.add(n);
        return l;
    }

    JSONObject noticeJson(JSONObject n, JSONObject u, int unreadCount) throws JSONException {
        boolean unread = !has(n.optJSONArray("readBy"), u.optString("uId"));
        String owner = n.optString("courseId").isEmpty() ? Store.strings(u.optJSONArray("sites")).stream().findFirst().orElse("") : n.optString("courseId");
        return new JSONObject().put("id", n.optString("id")).put("ownerId", owner).put("category", n.optString("category"))
                .put("title", n.optString("title")).put("time", n.optString("createTime")).put("createTime", n.optString("createTime"))
                .put("publisher", n.optString("publisher")).put("content", n.optString("content")).put("courseId", n.optString("courseId"))
                .put("isTop", n.optInt("isTop")).put("unread", unread ? 1 : 0).put("unreadCount", unreadCount)
                .put("viewCount", n.optInt("viewCount"));
    }

    /** page, pageSize: NoticeListItem rows (top first, newest first) with the user's read flags. */
    Reply notices(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        List<JSONObject> l = byTimeDesc(noticesOf(u), "createTime");
        l.sort(Comparator.comparing((JSONObject n) -> -n.optInt("isTop")));
        int unread = 0;
        for (JSONObject n : l) if (!has(n.optJSONArray("readBy"), u.optString("uId"))) unread++;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : l) out.add(noticeJson(n, u, unread));
        return Api.page(r, out);
    }

    /** id (+ ownerId, category): marks the notice read for the user, counts the view; data = the notice. */
    Reply viewNotice(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        JSONObject n = store.find("notices", "id", r.p("id"));
        if (n == null || !noticesOf(u).contains(n)) return Api.fail("公告不存在");
        synchronized (store.lock()) {
            JSONArray read = n.optJSONArray("readBy");
            if (read == null) n.put("readBy", read = new JSONArray());
            if (!has(read, u.optString("uId"))) read.put(u.optString("uId"));
            n.put("viewCount", n.optInt("viewCount") + 1);
        }
        int unread = 0;
        for (JSONObject k : noticesOf(u)) if (!has(k.optJSONArray("readBy"), u.optString("uId"))) unread++;
        return Api.ok(noticeJson(n, u, unread));
    }

    // ---------------------------------------------------------------- questions

    JSONObject questionJson(Req r, JSONObject q) throws JSONException {
        JSONObject c = store.course(q.optString("courseId"));
        JSONArray pics = new JSONArray();
        for (String p : Store.strings(q.optJSONArray("pictures"))) pics.put(Api.abs(r, p));
        JSONArray ans = q.optJSONArray("answers");
        return new JSONObject().put("id", q.optString("id")).put("courseId", q.optString("courseId"))
                .put("courseName", c == null ? "" : c.optString("name")).put("userId", q.optString("userId"))
                .put("title", q.optString("title")).put("content", q.optString("content")).put("nickName", nick(q.optString("userId")))
                .put("headImageUrl", avatar(r, q.optString("userId"))).put("answerCount", ans == null ? 0 : ans.length())
                .put("createTime", q.optString("createTime")).put("recommended", q.optInt("recommended")).put("pictures", pics);
    }

    /** courseId, type general|myquestion, keyword, page, pageSize: QuestionItem rows, newest first. */
    Reply questions(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        String course = r.p("courseId"), kw = r.p("keyword");
        boolean mineOnly = "myquestion".equals(r.p("type"));
        if (mineOnly && u == null) return Api.fail("用户未登录");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject q : byTimeDesc(store.items("questions"), "createTime")) {
            if (course != null && !course.equals(q.optString("courseId"))) continue;
            if (mineOnly && !u.optString("uId").equals(q.optString("userId"))) continue;
            if (kw != null && !Api.contains(q.optString("content"), kw) && !Api.contains(q.optString("title"), kw)) continue;
            out.add(questionJson(r, q));
        }
        return Api.page(r, out);
    }

    /** The user's courses with their question counts ({id, courseId, courseName, count}); keyword on the name. */
    Reply questionCourses(Req r) throws JSONException {
        return courseCounts(r, "questions");
    }

    /** questionId: the question with answers [{id, userId, content, nickName, headImageUrl, createTime}]. */
    Reply questionDetail(Req r) throws JSONException {
        JSONObject q = store.find("questions", "id", r.p("questionId"));
        if (q == null) return Api.fail("问题不存在");
        JSONArray ans = new JSONArray();
        for (JSONObject a : Learning.objs(q.optJSONArray("answers")))
            ans.put(new JSONObject().put("id", a.optString("id")).put("userId", a.optString("userId"))
                    .put("content", a.optString("content")).put("nickName", nick(a.optString("userId")))
                    .put("headImageUrl", avatar(r, a.optString("userId"))).put("createTime", a.optString("createTime")));
        return Api.ok(questionJson(r, q).put("answers", ans));
    }

    /** courseId, content (+ title, pictures comma list): a new question of the user; data = it. */
    Reply saveQuestion(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        String course = r.p("courseId"), content = r.pOr("", "content").trim();
        if (store.course(course) == null) return Api.fail("课程不存在");
        if (content.isEmpty()) return Api.fail("问题内容不能为空");
        JSONArray pics = new JSONArray();
        for (String p : r.pOr("", "pictures").split(",")) if (!p.trim().isEmpty()) pics.put(p.trim());
        JSONObject q = new JSONObject().put("id", store.newId("q")).put("courseId", course).put("userId", u.optString("uId"))
                .put("title", r.pOr("", "title")).put("content", content).put("createTime", now()).put("recommended", 0)
                .put("pictures", pics).put("answers", new JSONArray());
        store.add("questions", q);
        return Reply.json(Api.env(Api.OK, "提问成功", questionJson(r, q)));
    }

    // ---------------------------------------------------------------- notes

    /** keyword (title, content or course name), courseId, page, pageSize: the user's notes, newest first. */
    Reply notes(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        String kw = r.p("keyword"), course = r.p("courseId");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : byTimeDesc(store.items("notes"), "createTime")) {
            if (!u.optString("uId").equals(n.optString("userId")) || (course != null && !course.equals(n.optString("courseId")))) continue;
            JSONObject c = store.course(n.optString("courseId"));
            String cname = c == null ? "" : c.optString("name");
            if (kw != null && !Api.contains(n.optString("title"), kw) && !Api.contains(n.optString("content"), kw) && !Api.contains(cname, kw)) continue;
            out.add(new JSONObject(n.toString()).put("courseName", cname).put("nickName", nick(n.optString("userId")))
                    .put("userName", u.optString("loginName")).put("headImageUrl", Api.abs(r, u.optString("photo"))));
        }
        return Api.page(r, out);
    }

    // ---------------------------------------------------------------- homework

    /** The user's courses with how many items of coll (homework, questions) each has; keyword on the name. */
    Reply courseCounts(Req r, String coll) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        String kw = r.p("keyword");
        List<JSONObject> out = new ArrayList<>();
        for (String id : Store.strings(u.optJSONArray("courses"))) {
            JSONObject c = store.course(id);
            if (c == null || (kw != null && !Api.contains(c.optString("name"), kw))) continue;
            int n = 0;
            for (JSONObject h : store.items(coll)) if (id.equals(h.optString("courseId"))) n++;
            out.add(new JSONObject().put("id", id).put("courseId", id).put("courseName", c.optString("name")).put("count", n));
        }
        return Api.page(r, out);
    }

    Reply homeworkCourses(Req r) throws JSONException {
        return courseCounts(r, "homework");
    }

    String day(JSONObject h, String key, int hour) {
        if (!h.has(key)) return "";
        long t = started + h.optLong(key) * 86400000L;
        return time(t, "yyyy-MM-dd") + (hour == 0 ? " 00:00:00" : " 23:59:59");
    }

    /** courseId, page, pageSize: HomeworkModel rows with the user's status and score. */
    Reply homework(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        String course = r.p("courseId");
        if (store.course(course) == null) return Api.fail("课程不存在");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : store.items("homework")) {
            if (!course.equals(h.optString("courseId"))) continue;
            JSONObject st = h.optJSONObject("statuses"), sc = h.optJSONObject("scores");
            out.add(new JSONObject().put("id", h.optString("id")).put("courseId", course).put("title", h.optString("title"))
                    .put("note", h.optString("note")).put("commitStartTime", day(h, "commitStartDays", 0))
                    .put("commitEndTime", day(h, "commitEndDays", 1)).put("commentStartTime", day(h, "commentStartDays", 0))
                    .put("commentEndTime", day(h, "commentEndDays", 1))
                    .put("status", st == null ? 0 : st.optInt(u.optString("uId"), 0))
                    .put("score", sc == null ? "" : sc.optString(u.optString("uId"), "")).put("peerReview", h.optInt("peerReview")));
        }
        return Api.page(r, out);
    }

    // ---------------------------------------------------------------- live

    /** itemsId: [LiveCourse {title, note, startTime, endTime ("yyyy-MM-dd HH:mm:ss.0"), status, liveLink}]. */
    Reply liveInfo(Req r) throws JSONException {
        JSONObject l = store.find("lives", "id", r.p("itemsId"));
        if (l == null) return Reply.json(Api.env(Api.EMPTY, "直播不存在", new JSONArray()));
        long now = System.currentTimeMillis(), start = now + l.optLong("startMinutes") * 60000L, end = now + l.optLong("endMinutes") * 60000L;
        boolean replay = !l.optString("replayLink").isEmpty();
        // 0 not started (also: over without a replay), 1 live now, 2 over with a replay
        int status = now < start ? 0 : now <= end ? 1 : replay ? 2 : 0;
        String link = status == 1 ? l.optString("liveLink") : status == 2 ? l.optString("replayLink") : "";
        String pattern = "yyyy-MM-dd HH:mm:ss'.0'";
        return Api.ok(new JSONArray().put(new JSONObject().put("id", l.optString("id")).put("title", l.optString("title"))
                .put("note", l.optString("note")).put("startTime", time(start, pattern)).put("endTime", time(end, pattern))
                .put("status", status).put("liveLink", link.isEmpty() ? "" : Api.abs(r, link + "?id=" + l.optString("id")))));
    }

    // ---------------------------------------------------------------- self-tests

    JSONObject testJson(JSONObject t) throws JSONException {
        JSONObject stats = new JSONObject();
        for (JSONObject q : Learning.objs(t.optJSONArray("questions"))) {
            JSONObject s = stats.optJSONObject(q.optString("type"));
            if (s == null) stats.put(q.optString("type"), s = new JSONObject().put("count", 0).put("score", 0));
            s.put("count", s.optInt("count") + 1).put("score", q.optInt("score"));  // per question
        }
        return new JSONObject().put("id", t.optString("id")).put("courseId", t.optString("courseId")).put("type", t.optString("type"))
                .put("title", t.optString("title")).put("countdown", t.optLong("countdown")).put("statistics", stats);
    }

    /** courseId (+ itemId): the tests as MCTestModel {id, courseId, type, title, countdown (s), statistics}. */
    Reply tests(Req r) throws JSONException {
        String course = r.p("courseId"), item = r.p("itemId");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : store.items("tests"))
            if ((course == null || course.equals(t.optString("courseId"))) && (item == null || item.equals(t.optString("itemId")))) out.add(testJson(t));
        return Api.page(r, out);
    }

    /** testId: data {test, questions:[{id, sequence, type, content, options, score}]} (keys withheld). */
    Reply testQuestions(Req r) throws JSONException {
        JSONObject t = store.find("tests", "id", r.p("testId"));
        if (t == null) return Api.fail("测验不存在");
        JSONArray qs = new JSONArray();
        for (JSONObject q : Learning.objs(t.optJSONArray("questions")))
            qs.put(new JSONObject().put("id", q.optString("id")).put("sequence", q.optString("sequence")).put("type", q.optString("type"))
                    .put("content", q.optString("content")).put("options", q.optJSONArray("options")).put("score", q.optInt("score"))
                    .put("standardAnswer", "").put("analysis", "").put("correct", 0));
        return Reply.json(Api.env(qs.length() > 0 ? Api.OK : Api.EMPTY, "成功", testJson(t).put("questions", qs)));
    }

    static String keys(String s) {
        char[] c = s.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT).toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    /**
     * testId, answers "qid:seq:KEYS|...", submitType: scores the answers against the stored keys.
     * data {score, totalScore, correctCount, questionCount, results:[{index, id, correct, answer,
     * standardAnswer, analysis}]}; the submission is kept in "testSubmissions".
     */
    Reply submitTest(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        JSONObject t = store.find("tests", "id", r.p("testId"));
        if (t == null) return Api.fail("测验不存在");
        java.util.Map<String, String> given = new java.util.HashMap<>();
        for (String part : r.pOr("", "answers").split("\\|")) {
            String[] f = part.split(":", -1);
            if (f.length >= 3) given.put(f[0], keys(f[2]));
        }
        int score = 0, total = 0, right = 0;
        JSONArray results = new JSONArray();
        List<JSONObject> qs = Learning.objs(t.optJSONArray("questions"));
        for (JSONObject q : qs) {
            String ans = given.getOrDefault(q.optString("id"), "");
            boolean ok = !ans.isEmpty() && ans.equals(keys(q.optString("standardAnswer")));
            total += q.optInt("score");
            if (ok) {
                score += q.optInt("score");
                right++;
            }
            results.put(new JSONObject().put("index", q.optInt("sequence")).put("id", q.optString("id")).put("correct", ok ? 1 : 0)
                    .put("answer", ans).put("standardAnswer", q.optString("standardAnswer")).put("analysis", q.optString("analysis")));
        }
        store.add("testSubmissions", new JSONObject().put("uId", u.optString("uId")).put("testId", t.optString("id"))
                .put("answers", r.pOr("", "answers")).put("score", score).put("submitType", r.pOr("0", "submitType")).put("time", now()));
        return Reply.json(Api.env(Api.OK, "交卷成功", new JSONObject().put("testId", t.optString("id")).put("score", String.valueOf(score))
                .put("totalScore", String.valueOf(total)).put("correctCount", right).put("questionCount", qs.size()).put("results", results)));
    }

    // ---------------------------------------------------------------- theme forum

    JSONObject replyJson(Req r, JSONObject rep, JSONObject u) throws JSONException {
        List<String> names = new ArrayList<>();
        for (String id : Store.strings(rep.optJSONArray("likes"))) names.add(nick(id));
        JSONArray subs = new JSONArray();
        for (JSONObject s : Learning.objs(rep.optJSONArray("subReplies")))
            subs.put(new JSONObject().put("id", s.optString("id")).put("replyId", rep.optString("id")).put("content", s.optString("content"))
                    .put("userName", nick(s.optString("userId"))).put("toUserName", nick(s.optString("toUserId")))
                    .put("avatarUrl", avatar(r, s.optString("userId"))).put("replyTime", s.optString("replyTime")));
        return new JSONObject().put("id", rep.optString("id")).put("subId", "").put("themeId", rep.optString("themeId"))
                .put("content", rep.optString("content")).put("userName", nick(rep.optString("userId")))
                .put("replyTime", rep.optString("replyTime")).put("avatarUrl", avatar(r, rep.optString("userId")))
                .put("cream", rep.optInt("cream")).put("likeNames", String.join(",", names)).put("likeCount", names.size())
                .put("liked", u != null && has(rep.optJSONArray("likes"), u.optString("uId")) ? 1 : 0).put("subReplies", subs);
    }

    /** themeId (or forumId), essence "1" = only the cream, page, pageSize: ForumReply rows in floor order. */
    Reply forumReplies(Req r) throws JSONException {
        String theme = r.p("themeId"), forum = r.p("forumId");
        boolean cream = "1".equals(r.p("essence"));
        JSONObject u = api.currentUser(r);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rep : store.items("forumReplies")) {
            JSONObject th = store.find("forumThemes", "id", rep.optString("themeId"));
            if (theme != null && !theme.equals(rep.optString("themeId"))) continue;
            if (theme == null && forum != null && (th == null || !forum.equals(th.optString("forumId")))) continue;
            if (cream && rep.optInt("cream") != 1) continue;
            out.add(replyJson(r, rep, u));
        }
        return Api.page(r, out);
    }

    /** replyId, type "0" like / "1" unlike: once per user; data {replyId, liked, likeCount, likeNames}. */
    Reply forumLike(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        JSONObject rep = store.find("forumReplies", "id", r.p("replyId"));
        if (rep == null) return Api.fail("回复不存在");
        boolean like = !"1".equals(r.pOr("0", "type"));
        synchronized (store.lock()) {
            JSONArray likes = rep.optJSONArray("likes");
            if (likes == null) rep.put("likes", likes = new JSONArray());
            if (like && !has(likes, u.optString("uId"))) likes.put(u.optString("uId"));
            if (!like) remove(likes, u.optString("uId"));
        }
        JSONObject j = replyJson(r, rep, u);
        return Reply.json(Api.env(Api.OK, like ? "点赞成功" : "已取消点赞", new JSONObject().put("replyId", rep.optString("id"))
                .put("liked", j.optInt("liked")).put("likeCount", j.optInt("likeCount")).put("likeNames", j.optString("likeNames"))));
    }

    /**
     * replyId (+ subId: answering that sub-reply's author), content: a sub-reply of the user. Without
     * replyId but with themeId: a new reply to the theme. data = the new (sub-)reply.
     */
    Reply forumReply(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        String content = r.pOr("", "content").trim(), replyId = r.p("replyId");
        if (content.isEmpty()) return Api.fail("回复内容不能为空");
        if (replyId == null) {
            JSONObject th = store.find("forumThemes", "id", r.p("themeId"));
            if (th == null) return Api.fail("主题不存在");
            JSONObject rep = new JSONObject().put("id", store.newId("r")).put("themeId", th.optString("id")).put("userId", u.optString("uId"))
                    .put("content", content).put("replyTime", now()).put("cream", 0).put("likes", new JSONArray()).put("subReplies", new JSONArray());
            store.add("forumReplies", rep);
            return Api.ok(replyJson(r, rep, u));
        }
        JSONObject rep = store.find("forumReplies", "id", replyId);
        if (rep == null) return Api.fail("回复不存在");
        String to = rep.optString("userId"), subId = r.p("subId");
        for (JSONObject s : Learning.objs(rep.optJSONArray("subReplies"))) if (s.optString("id").equals(subId)) to = s.optString("userId");
        JSONObject sub = new JSONObject().put("id", store.newId("s")).put("userId", u.optString("uId")).put("toUserId", to)
                .put("content", content).put("replyTime", now());
        synchronized (store.lock()) {
            rep.getJSONArray("subReplies").put(sub);
        }
        return Reply.json(Api.env(Api.OK, "回复成功", new JSONObject().put("id", sub.optString("id")).put("replyId", replyId)
                .put("content", content).put("userName", nick(u.optString("uId"))).put("toUserName", nick(to))
                .put("avatarUrl", Api.abs(r, u.optString("photo"))).put("replyTime", sub.optString("replyTime"))));
    }

    // ---------------------------------------------------------------- uploads, avatar, feedback

    /** Keeps an upload in memory under a new name; returns its path ("/uploads/NAME"). */
    String keep(Upload up, JSONObject u, String prefix) throws JSONException {
        String fn = up.filename == null ? "" : up.filename;
        String ext = fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".bin";
        String name = prefix + (u == null ? "anon" : u.optString("uId")) + "-" + store.newId("") + ext;
        files.put(name, up);
        store.add("uploads", new JSONObject().put("name", name).put("uId", u == null ? "" : u.optString("uId"))
                .put("filename", fn).put("size", up.data.length).put("path", "/uploads/" + name));
        return "/uploads/" + name;
    }

    /** GET /uploads/NAME: an uploaded file (with Range). */
    Reply serveUpload(Req r) throws Exception {
        Upload up = files.get(r.path.substring("/uploads/".length()));
        if (up == null) return Reply.text(404, "not found: " + r.path);
        String ct = StandInServer.contentTypeOf(r.path);
        return PlayerMedia.rangeReply(up.data, ct.equals("application/octet-stream") ? up.contentType : ct, r.header("Range"));
    }

    /** Paths of this server are stored relative, so they follow the host the client uses. */
    static String relative(Req r, String link) {
        return link != null && link.startsWith(r.baseUrl() + "/") ? link.substring(r.baseUrl().length()) : link;
    }

    /** Multipart "file": stores it, makes it the user's photo; root {msg, photo, url, success "true"} plus data. */
    Reply uploadAvatar(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Reply.json(Api.env(Api.FAIL, "用户未登录", null).put("msg", "用户未登录").put("success", "false"));
        Upload up = r.uploads.get("file");
        if (up == null && !r.uploads.isEmpty()) up = r.uploads.values().iterator().next();
        if (up == null || up.data.length == 0) return Reply.json(Api.env(Api.FAIL, "没有上传文件", null).put("msg", "没有上传文件").put("success", "false"));
        String path = keep(up, u, "avatar-");
        synchronized (store.lock()) {
            u.put("photo", path);
        }
        String url = Api.abs(r, path);
        return Reply.json(Api.env(Api.OK, "上传成功", new JSONObject().put("photo", url).put("url", url))
                .put("msg", "上传成功").put("photo", url).put("url", url).put("success", "true"));
    }

    /** photo (a URL or path): the user's new photo; data {success, info, photo}. */
    Reply saveAvatar(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        if (u == null) return Api.fail("用户未登录");
        String photo = r.p("photo");
        if (photo == null) return Api.fail("头像地址不能为空");
        if (files.containsKey(photo)) photo = "/uploads/" + photo;  // an upload named by its file name (the app sends FileInfo.getFileName)
        synchronized (store.lock()) {
            u.put("photo", relative(r, photo));
        }
        return Api.ok(new JSONObject().put("success", 1).put("info", "头像保存成功").put("photo", Api.abs(r, u.optString("photo"))));
    }

    /** Multipart "entity.file.file" (one or more): data [FileInfo {fileSize, link, success "1", info, alt, title}]. */
    Reply uploadFiles(Req r) throws JSONException {
        JSONObject u = api.currentUser(r);
        JSONArray out = new JSONArray();
        for (Upload up : r.uploadList) {
            String link = Api.abs(r, keep(up, u, "file-"));
            out.put(new JSONObject().put("fileSize", String.valueOf(up.data.length)).put("link", link).put("success", "1")
                    .put("info", "上传成功").put("alt", up.filename).put("title", up.filename));
        }
        return out.length() == 0 ? Api.fail("没有上传文件") : Api.ok(out);
    }

    /** content (1-400 characters), contact (empty, or a phone number, e-mail or QQ number): kept in "feedback". */
    Reply feedback(Req r) throws JSONException {
        String content = r.pOr("", "content").trim(), contact = r.pOr("", "contact").trim();
        if (contact.equals("null")) contact = "";
        if (content.isEmpty() || content.equals("null")) return Api.fail("反馈内容不能为空");
        if (content.codePointCount(0, content.length()) > 400) return Api.fail("反馈内容不能超过400字");
        if (!contact.isEmpty() && !contact.matches("1\\d{10}|[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+|[1-9]\\d{4,10}"))
            return Api.fail("联系方式格式不正确");
        JSONObject u = api.currentUser(r);
        JSONObject f = new JSONObject().put("id", store.newId("fb")).put("uId", u == null ? "" : u.optString("uId"))
                .put("content", content).put("contact", contact).put("time", now());
        store.add("feedback", f);
        return Api.ok(new JSONObject().put("success", 1).put("info", "感谢您的反馈").put("id", f.optString("id")));
    }

    /** Crash report fields (device, deviceInfo, errorMessage, packageName, stackTrace, versionName): kept in "crashReports". */
    Reply crash(Req r) throws JSONException {
        JSONObject c = new JSONObject().put("id", store.newId("cr")).put("time", now());
        for (String k : new String[]{"device", "deviceInfo", "errorMessage", "packageName", "stackTrace", "versionName"})
            c.put(k, r.pOr("", k));
        store.add("crashReports", c);
        return Api.ok(new JSONObject().put("success", 1).put("id", c.optString("id")));
    }

    /** Log segments ("info", repeated) and crash logs (title, content): kept in "logs". */
    Reply log(Req r) throws JSONException {
        for (String s : r.all("info")) store.add("logs", new JSONObject().put("info", s).put("time", now()));
        if (r.p("content") != null)
            store.add("logs", new JSONObject().put("title", r.pOr("", "title")).put("content", r.p("content")).put("time", now()));
        return Api.ok(new JSONObject().put("success", 1).put("count", r.all("info").size()));
    }
}
