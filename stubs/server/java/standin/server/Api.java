/*
 * Stand-in learning server (stubs/server), NOT the real learning server: the endpoints. Each is a
 * small method that computes its reply from the Store and the request; register() is the route
 * table (path -> handler). Replies use the envelope that the app's ApiResult2.parse reads:
 * {"errorCode":1|1000 ok, 1005 empty, 0 failure, "errorDesc", "timestamp", "ext":{"timestamp"},
 * "data": object or array}. To add an endpoint: write a method Reply x(Req r) and route it here.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Api {

    public static final int OK = 1, EMPTY = 1005, FAIL = 0;
    public static final String MULTI_SITE_TIP = "本用户名有多个站点";

    private final Store store;
    private final StandInServer server;

    private Api(StandInServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    static void register(StandInServer s, Store store) {
        Api a = new Api(s, store);
        // login screen and profile
        s.route("/app/appLogin.action", a::login);
        s.route("/app/study/appUserInfo.action", a::userInfo);
        s.route("/app/study/appUserInfo_updateUserInfo.action", a::updateUserInfo);
        // pages the app opens in a WebView: the privacy policy (the policy screen and 设置, a host the
        // code names, through the proxy setting) and the forgotten password (AppInitializer's address)
        s.route("/app/terms/privacyPolicy.jsp", a::privacyPolicy);
        s.route("/password/thty/getPassword_mobileIdentify.action", a::forgotPassword);
        // courses
        s.route("/v1/course/categoryAndClassInfo.action", a::categories);
        s.route("/v1/course/types.action", a::courseTypes);
        s.route("/v1/course/search.action", a::searchCourses);
        s.route("/v1/course/siteSearch.action", a::searchCourses);
        s.route("/v1/course/list.action", a::searchCourses);
        s.route("/v1/course/my.action", a::myCourses);
        // update check
        s.route("/v1/app/update.action", a::checkUpdate);
        // video player (com.jalnorio.mediaplayer), reached through the proxy setting under any host:
        // the search server (N.searchvideo.example), then stream.HOST for manifests and FLV segments
        s.route("/search_servers", a::searchServers);
        s.prefix("/video/", a::video);
        // course page and study records (Learning)
        Learning l = new Learning(a, store);
        s.route("/v1/course/detail.action", l::courseDetail);
        s.route("/v1/course/detailByName.action", l::courseDetail);
        s.route("/v1/course/choose.action", l::chooseCourse);
        s.route("/v1/course/chapters.action", l::chapters);
        s.route("/v1/item/content.action", l::itemContent);
        s.route("/v1/app/functions.action", l::functions);
        s.route("/v1/record/studyTime.action", l::studyTime);
        s.route("/v1/record/sfpStudyTime.action", l::sfpStudyTime);
        s.route("/v1/record/item.action", l::itemRecord);
        s.route("/v1/sco/list.action", l::scoList);
        s.route("/v1/sco/saveRecord.action", l::saveScoRecord);
        s.route("/v1/sco/syncCourse.action", l::syncCourseScos);
        // notices, Q&A, notes, homework, live, self-tests, forum, settings (Community)
        Community c = new Community(a, store);
        s.route("/v1/notice/list.action", c::notices);
        s.route("/v1/notice/view.action", c::viewNotice);
        s.route("/v1/question/list.action", c::questions);
        s.route("/v1/question/courses.action", c::questionCourses);
        s.route("/v1/question/detail.action", c::questionDetail);
        s.route("/v1/question/save.action", c::saveQuestion);
        s.route("/v1/note/list.action", c::notes);
        s.route("/v1/homework/courses.action", c::homeworkCourses);
        s.route("/v1/homework/list.action", c::homework);
        s.route("/v1/live/info.action", c::liveInfo);
        s.route("/v1/test/list.action", c::tests);
        s.route("/v1/test/questions.action", c::testQuestions);
        s.route("/v1/test/submit.action", c::submitTest);
        s.route("/v1/forum/replies.action", c::forumReplies);
        s.route("/v1/forum/like.action", c::forumLike);
        s.route("/v1/forum/reply.action", c::forumReply);
        s.route("/saveAvatarServlet", c::uploadAvatar);
        s.route("/learning/appSave/avatar_saveUserAvatar.action", c::saveAvatar);
        s.route("/v1/file/upload.action", c::uploadFiles);
        s.prefix("/uploads/", c::serveUpload);
        s.route("/v1/app/feedback.action", c::feedback);
        s.route("/v1/app/crash.action", c::crash);
        s.route("/v1/app/log.action", c::log);
        s.route("/2.was", c::log);  // the log host that LearningRecordService names, through the proxy setting
    }

    java.io.File filesDir() { return server.getFilesDir(); }

    // ---------------------------------------------------------------- envelope helpers

    public static JSONObject env(int code, String desc, Object data) {
        try {
            long now = System.currentTimeMillis();
            JSONObject o = new JSONObject();
            o.put("errorCode", code);
            o.put("errorDesc", desc == null ? "" : desc);
            o.put("timestamp", now);
            o.put("ext", new JSONObject().put("timestamp", now));
            if (data != null) o.put("data", data);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Reply ok(Object data) { return Reply.json(env(OK, "成功", data)); }

    static Reply fail(String desc) { return Reply.json(env(FAIL, desc, null)); }

    /** A plain page for the app's WebViews. */
    static Reply html(String title, String body) {
        return new Reply(200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A page of a list: 1 with the items, or 1005 (empty) when the page holds none. */
    static Reply page(Req r, List<JSONObject> all) throws JSONException {
        int size = Math.max(1, r.intP(10, "params.pageSize", "pageSize"));
        int start = r.intP(Integer.MIN_VALUE, "params.startIndex");
        if (start == Integer.MIN_VALUE)
            start = (r.intP(1, "page") - 1) * size;
        start = Math.max(0, start);
        JSONArray items = new JSONArray();
        for (int i = start; i < Math.min(all.size(), start + size); i++) items.put(all.get(i));
        JSONObject o = env(items.length() > 0 ? OK : EMPTY, items.length() > 0 ? "成功" : "暂无数据", items);
        o.put("total", all.size());
        o.getJSONObject("ext").put("total", all.size()).put("startIndex", start).put("pageSize", size);
        return Reply.json(o);
    }

    static String abs(Req r, String link) {
        if (link == null || link.isEmpty() || link.startsWith("http://") || link.startsWith("https://")) return link;
        return r.baseUrl() + (link.startsWith("/") ? "" : "/") + link;
    }

    static boolean contains(String hay, String needle) {
        return hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    /** The user a request belongs to: by session token, else by login name, else by user id (the names the app sends). */
    JSONObject currentUser(Req r) {
        for (String k : new String[]{"unTyxlLoginToken", "loginType", "params.loginType", "token"})
            for (String v : r.all(k)) {
                JSONObject u = store.userForToken(v);
                if (u != null) return u;
            }
        JSONObject u = store.userByLogin(r.p("username", "user"));
        return u != null ? u : store.userById(r.p("userId", "params.userId"));
    }

    // ---------------------------------------------------------------- JSON shapes

    JSONObject siteJson(Req r, JSONObject s) throws JSONException {
        return new JSONObject().put("siteId", s.optString("siteId")).put("siteName", s.optString("siteName"))
                .put("siteUrl", abs(r, s.optString("siteUrl"))).put("siteCode", s.optString("siteCode"))
                .put("name", s.optString("siteName")).put("code", s.optString("siteCode"));
    }

    JSONArray sitesOf(Req r, JSONObject u) throws JSONException {
        JSONArray a = new JSONArray();
        for (String code : Store.strings(u.optJSONArray("sites"))) {
            JSONObject s = store.site(code);
            if (s != null) a.put(siteJson(r, s));
        }
        return a;
    }

    /** Both profile shapes: UserProfile (sign, trueName, nickName, male, avatar) and UserInfo.parse3. */
    JSONObject profileJson(Req r, JSONObject u) throws JSONException {
        String photo = abs(r, u.optString("photo"));
        return new JSONObject().put("uId", u.optString("uId")).put("loginId", u.optString("loginName"))
                .put("trueName", u.optString("trueName")).put("nickName", u.optString("nickName"))
                .put("sign", u.optString("sign")).put("male", "女".equals(u.optString("gender")) ? "0" : "1")
                .put("gender", u.optString("gender", "男")).put("avatar", photo).put("photo", photo)
                .put("mobile", u.optString("mobile")).put("qq", u.optString("qq")).put("email", u.optString("email"))
                .put("company_id", u.optInt("company_id")).put("is_v", u.optInt("is_v"));
    }

    JSONObject courseJson(Req r, JSONObject c, JSONObject user) throws JSONException {
        JSONObject cat = store.category(c.optString("categoryId"));
        String typeName = cat == null ? "" : cat.optString("name");
        boolean mine = user != null && Store.strings(user.optJSONArray("courses")).contains(c.optString("id"));
        JSONObject prog = user == null ? null : user.optJSONObject("progress");
        return new JSONObject().put("id", c.optString("id")).put("courseId", c.optString("id"))
                .put("name", c.optString("name")).put("title", c.optString("name"))
                .put("description", c.optString("description")).put("imageUrl", abs(r, c.optString("imageUrl")))
                .put("teacherName", c.optString("teacherName")).put("categoryId", c.optString("categoryId"))
                .put("typeName", typeName).put("courseTypeName", typeName)
                .put("learnedCount", c.optInt("learnedCount")).put("learnTime", c.optString("learnTime"))
                .put("progress", prog == null ? 0 : prog.optInt(c.optString("id"))).put("status", c.optString("status", "1"))
                .put("focus", mine ? 1 : 0);
    }

    // ---------------------------------------------------------------- endpoints

    /**
     * username, passwd, [siteCode]. Wrong name or password: errorCode 0. A user with several sites
     * and no siteCode: no errorCode, loginTip "本用户名有多个站点" (ApiResult2 makes that code 1) and
     * data.sites. Otherwise errorCode 1 with the login data and a new session token (loginType).
     */
    Reply login(Req r) throws JSONException {
        String name = r.p("username");
        String pwd = r.pOr("", "passwd");
        JSONObject u = store.userByLogin(name);
        String err = name == null ? "用户名不能为空" : u == null ? "用户名不存在" : !pwd.equals(u.optString("password")) ? "用户名或密码错误" : null;
        if (err != null) return Reply.json(env(FAIL, err, null).put("loginStatus", 0).put("loginTip", err));
        List<String> sites = Store.strings(u.optJSONArray("sites"));
        String siteCode = r.p("siteCode");  // not params.siteCode: signed params may carry the default site
        if (siteCode == null && sites.size() > 1) {
            JSONObject o = new JSONObject().put("loginStatus", 2).put("loginTip", MULTI_SITE_TIP)
                    .put("errorDesc", MULTI_SITE_TIP).put("timestamp", System.currentTimeMillis())
                    .put("data", new JSONObject().put("username", u.optString("loginName"))
                            .put("sites", sitesOf(r, u)));
            return Reply.json(o);
        }
        if (siteCode == null) siteCode = sites.isEmpty() ? "" : sites.get(0);
        if (!sites.isEmpty() && !sites.contains(siteCode)) {
            String msg = "该用户不属于站点" + siteCode;
            return Reply.json(env(FAIL, msg, null).put("loginStatus", 0).put("loginTip", msg));
        }
        JSONObject site = store.site(siteCode);
        String token = store.newSession(u.optString("uId"));
        JSONObject d = profileJson(r, u)
                .put("userId", u.optString("uId")).put("username", u.optString("loginName"))
                .put("userName", u.optString("loginName")).put("userType", u.optInt("is_v") == 1 ? "1" : "0")
                .put("token", r.baseUrl()).put("loginType", token).put("siteCode", siteCode)
                .put("siteName", site == null ? "" : site.optString("siteName")).put("sites", sitesOf(r, u));
        return Reply.json(env(OK, "登录成功", d).put("loginStatus", 1).put("loginTip", "登录成功"));
    }

    Reply userInfo(Req r) throws JSONException {
        JSONObject u = currentUser(r);
        return u == null ? fail("用户未登录") : ok(profileJson(r, u));
    }

    /** Changes any of nickName, trueName, sign, gender ("1"/"0"/男/女), mobile, qq, email, photo. */
    Reply updateUserInfo(Req r) throws JSONException {
        JSONObject u = currentUser(r);
        if (u == null) return fail("用户未登录");
        List<String> changed = new ArrayList<>();
        synchronized (store.lock()) {
            for (String k : new String[]{"nickName", "trueName", "sign", "gender", "mobile", "qq", "email", "photo"}) {
                String v = r.p(k);
                if (v == null && !r.all(k).isEmpty()) v = "";  // an explicit empty value clears the field
                if (v == null) continue;
                if (k.equals("gender")) {
                    String g = v.trim().toLowerCase(Locale.ROOT);
                    if (g.equals("1") || g.equals("男") || g.equals("male")) v = "男";
                    else if (g.equals("0") || g.equals("2") || g.equals("女") || g.equals("female")) v = "女";
                    else return fail("性别取值无效: " + v);
                }
                if (k.equals("email") && !v.isEmpty() && !v.contains("@")) return fail("邮箱格式不正确");
                if (k.equals("nickName") && v.trim().isEmpty()) return fail("昵称不能为空");
                u.put(k, v);
                changed.add(k);
            }
        }
        if (changed.isEmpty()) return fail("没有要修改的内容");
        return Reply.json(env(OK, "修改成功", new JSONObject().put("success", 1).put("info", "修改成功")
                .put("user", profileJson(r, u))));
    }

    /** t_name: the platform the policy is of. */
    Reply privacyPolicy(Req r) {
        String name = r.pOr("本平台", "t_name").replaceAll("[<>&\"']", "");
        return html(name + "隐私协议", "<p>" + name + "依据相关法律法规保护您的个人信息。我们收集的账号与学习记录仅用于提供学习服务，"
                + "不会向第三方提供。</p><p>登录后，您可在设置中修改或删除个人资料。</p>");
    }

    /**
     * A form for the login name and the mobile or e-mail of the account; sent back, it answers with
     * an alert that says 成功 when they belong to one user (ForgotPasswordActivity then closes) and
     * why not otherwise. Its link calls jalnorio.handle('login') (LoginBridge) to go back to login.
     */
    Reply forgotPassword(Req r) {
        String name = r.p("username"), contact = r.pOr("", "contact").trim();
        String alert = "";
        if (name != null) {
            JSONObject u = store.userByLogin(name);
            boolean match = u != null && !contact.isEmpty()
                    && (contact.equals(u.optString("mobile")) || contact.equalsIgnoreCase(u.optString("email")));
            alert = "<script>alert('" + (u == null ? "用户名不存在" : match ? "密码重置链接已发送成功，请查收" : "手机号或邮箱与账号不符")
                    + "');</script>";
        }
        return html("找回密码", "<form method=\"post\"><p><input name=\"username\" placeholder=\"用户名\"></p><p><input name=\"contact\""
                + " placeholder=\"手机号或邮箱\"></p><p><button type=\"submit\">找回密码</button></p></form>"
                + "<p><a href=\"javascript:jalnorio.handle('login')\">返回登录</a></p>" + alert);
    }

    /** Only courses of the request's site (params.siteCode / params.host) when that site exists. */
    List<JSONObject> coursesOfSite(Req r) {
        String site = r.p("params.siteCode", "params.host");
        boolean filter = site != null && store.site(site) != null;
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : store.items("courses"))
            if (!filter || Store.strings(c.optJSONArray("sites")).contains(site)) l.add(c);
        return l;
    }

    /** data = CourseCategory {id, name, children:[{id,name,imageUrl,count}], subItems:[{id,name,fatherId,fatherName}]}. */
    Reply categories(Req r) throws JSONException {
        List<JSONObject> courses = coursesOfSite(r);
        JSONArray children = new JSONArray(), subItems = new JSONArray();
        for (JSONObject c : store.items("categories")) {
            int n = 0;
            for (JSONObject k : courses) if (k.optString("categoryId").equals(c.optString("id"))) n++;
            children.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name"))
                    .put("imageUrl", abs(r, c.optString("imageUrl"))).put("count", n));
            JSONArray cls = c.optJSONArray("classes");
            for (int i = 0; cls != null && i < cls.length(); i++)
                subItems.put(new JSONObject().put("id", cls.getJSONObject(i).optString("id"))
                        .put("name", cls.getJSONObject(i).optString("name"))
                        .put("fatherId", c.optString("id")).put("fatherName", c.optString("name")));
        }
        return ok(new JSONObject().put("id", "").put("name", "全部").put("children", children).put("subItems", subItems));
    }

    /** Course types for CourseTypeView: {"categories":[{id,name,imageUrl,count}]} (also under data). */
    Reply courseTypes(Req r) throws JSONException {
        JSONObject cat = new JSONObject(new String(categories(r).body, java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("data");
        JSONArray types = cat.getJSONArray("children");
        return Reply.json(env(OK, "成功", new JSONObject().put("categories", types)).put("categories", types));
    }

    /**
     * Course search and list. Filters: params.courseName (name, teacher or description contains it),
     * courseTag (category), site (params.siteCode). Paging: params.startIndex + params.pageSize.
     */
    Reply searchCourses(Req r) throws JSONException {
        String kw = r.p("params.courseName"), cat = r.p("courseTag");
        JSONObject user = currentUser(r);
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject c : coursesOfSite(r)) {
            if (kw != null && !(contains(c.optString("name"), kw) || contains(c.optString("teacherName"), kw)
                    || contains(c.optString("description"), kw))) continue;
            if (cat != null && !cat.equals(c.optString("categoryId"))) continue;
            hits.add(courseJson(r, c, user));
        }
        return page(r, hits);
    }

    /** The current user's enrolled courses, paged; filters courseTag (category) and classTag. */
    Reply myCourses(Req r) throws JSONException {
        JSONObject u = currentUser(r);
        if (u == null) return fail("用户未登录");
        String cat = r.p("courseTag"), cls = r.p("classTag");
        List<JSONObject> l = new ArrayList<>();
        for (String id : Store.strings(u.optJSONArray("courses"))) {
            JSONObject c = store.course(id);
            if (c == null || cat != null && !cat.equals(c.optString("categoryId"))) continue;
            if (cls == null || Store.strings(c.optJSONArray("classIds")).contains(cls)) l.add(courseJson(r, c, u));
        }
        return page(r, l);
    }

    /**
     * Update check: versionName and/or versionCode of the client. Older than the server's latest:
     * errorCode 1 with UpgradeInfo {versionName, versionCode, forceUpgrade, description, downloadUrl}.
     * Same or newer: 1 as well, so the client's own comparison says "no update".
     */
    Reply checkUpdate(Req r) throws JSONException {
        JSONObject app = store.object("app");
        String name = r.p("versionName");
        int code = r.intP(-1, "versionCode");
        int latestCode = app.optInt("versionCode");
        boolean older = code >= 0 ? code < latestCode : name == null || compareVersions(name, app.optString("versionName")) < 0;
        boolean force = app.optInt("forceUpgrade") == 1 || (code >= 0 && code < app.optInt("minVersionCode"));
        JSONObject info = new JSONObject().put("versionName", app.optString("versionName")).put("versionCode", latestCode)
                .put("forceUpgrade", older && force ? 1 : 0).put("description", app.optString("description"))
                .put("downloadUrl", abs(r, app.optString("downloadUrl")));
        return Reply.json(env(OK, older ? "发现新版本" : "当前已是最新版本", info));
    }

    /** Compares dotted versions numerically ("2.10.0" > "2.9"); non-numeric parts compare as text. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("[.\\-_ ]"), y = b.trim().split("[.\\-_ ]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) return c;
        }
        return 0;
    }

    // ---------------------------------------------------------------- video player (PlayerMedia)

    /**
     * The player's search server, any host: ?path=P (a manifest or segment path, not encoded).
     * 200 {"servers":[HOST...]} (the player then fetches http://stream.HOST/P) when P is a streaming
     * video link of the store's items or one of its segments; 404 {"servers":[]} otherwise; 400 without path.
     */
    Reply searchServers(Req r) throws Exception {
        String path = r.p("path");
        if (path == null) return Reply.text(400, "path missing");
        boolean known = PlayerMedia.exists(store, path);
        Reply reply = Reply.json(new JSONObject().put("servers", new JSONArray(known ? PlayerMedia.STREAM_HOSTS : new String[0])));
        if (!known) reply.status = 404;
        return reply;
    }

    /**
     * /video/** on any host (stream.HOST): for a streaming video link of the store's items, NAME.json
     * is a made-up manifest and NAME-LEVEL-I.flv its FLV segment, with Range (206 + Content-Range,
     * 416 past the end); anything else 404.
     */
    Reply video(Req r) throws Exception {
        String rel = r.path.substring("/video/".length());
        if (!PlayerMedia.exists(store, r.path.substring(1))) return Reply.text(404, "not found: " + r.path);
        if (rel.endsWith(".json")) return Reply.json(PlayerMedia.manifest(rel));
        return PlayerMedia.rangeReply(PlayerMedia.segmentFile(rel), "video/x-flv", r.header("Range"));
    }
}
