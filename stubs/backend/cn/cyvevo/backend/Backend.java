// Stand-in for the app's backend server (not available): serves /api.php?m=..., the static files under
// /appstatic/... and the H5 pages under /h5/... on 127.0.0.1, from the seed stubs/backend/seed.json, and
// keeps in memory what the app posts so that its next read shows it.
package cn.cyvevo.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Start with {@link #start()}; point the app at {@link #url()} through the system property
 * cn.cyvevo.app.server; {@link #stop()} when done.
 */
public class Backend {
    public static final String SEED = "stubs/backend/seed.json";
    /** sid|_t pairs issued by any instance in this JVM; login takes them back without a code. */
    private static final Set<String> TOKENS = Collections.synchronizedSet(new HashSet<String>());
    private static final List<String> COMMON = Arrays.asList("m", "sid", "_t", "user_id", "userrole_id", "version", "platform_id", "container_id", "i");
    private static final List<String> NUMBERS = Arrays.asList("quantity", "printtime", "tip", "min_number", "star", "lat", "lng", "latitude", "longitude");
    private static final byte[] PNG = png();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer server;
    private JsonObject db;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> lookTips = new HashMap<>();
    /** WeChat Pay orders issued and not yet paid: the amount in cents by prepay id. */
    private final Map<String, Long> orders = new HashMap<>();
    private byte[] photo;
    private int nextId = 9000, wheel;
    /** The day (since the epoch) of the last check-in that credited its points. */
    private long signDay = -1;

    public static Backend start() throws IOException {
        return start(0);
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    /** Runs the stand-in alone: java cn.cyvevo.backend.Backend [port] (from the project root). */
    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private Backend(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Goes back to the seed, as a freshly started server. */
    public synchronized void reset() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        orders.clear();
        signDay = -1;
    }

    /** WeChat Pay's notice that an order was paid: its amount is credited to the merchant's finance, once. */
    public synchronized void paid(String prepayid) {
        Long money = orders.remove(prepayid);
        if (money != null) {
            JsonObject f = db.getAsJsonObject("finance");
            f.addProperty("wallet", f.get("wallet").getAsLong() + money);
            f.addProperty("rechargesum", f.get("rechargesum").getAsLong() + money);
        }
    }

    /** For a test's own setup: the account becomes a new WeChat user's, not registered yet. */
    public synchronized void newUser() {
        db.getAsJsonObject("user").addProperty("userstage_id", 0);
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] body;
        int status = 200;
        try {
            if (path.startsWith("/appstatic/")) {
                String p = path.substring(11);
                JsonElement e = p.endsWith(".json") ? file(p) : null;
                if (uploads.containsKey(p)) {
                    body = uploads.get(p);
                    type = "image/jpeg";
                } else if (p.endsWith(".json")) {
                    body = e == null ? "404 Not Found".getBytes(StandardCharsets.UTF_8) : json(e);
                    status = e == null ? 404 : 200;
                } else if (p.endsWith(".js")) {
                    body = "// Weex bundle placeholder\n".getBytes(StandardCharsets.UTF_8);
                    type = "application/javascript";
                } else {
                    body = PNG;
                    type = "image/png";
                }
            } else if (path.startsWith("/h5/")) {
                body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h1>"
                        + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Map<String, String> p = params(ex);
                JsonElement e = api(p.containsKey("m") ? p.get("m") : "", p);
                if (e.isJsonObject() && !e.getAsJsonObject().has("errCode")) {
                    e.getAsJsonObject().addProperty("errCode", 0);
                    e.getAsJsonObject().addProperty("errMsg", "");
                }
                body = json(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = json(err(500, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private byte[] json(JsonElement e) {
        return gson.toJson(e).replace("{oss}", url() + "/appstatic").replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
    }

    /** Static JSON: the location files come from the seed's areas, the rest from its "static" map (a * stands for an id). */
    private JsonElement file(String p) {
        Matcher m = Pattern.compile("location/(province|city_|zone_|street_)(\\d*)\\.json").matcher(p);
        if (m.matches()) {
            JsonArray a = new JsonArray();
            for (JsonObject x : rows("areas", "parent", m.group(2).isEmpty() ? 0 : Long.parseLong(m.group(2)))) {
                a.add(o("id", x.get("id"), "name", x.get("name")));
            }
            return a;
        }
        JsonObject s = db.getAsJsonObject("static");
        for (String k : s.keySet()) {
            if (k.equals(p) || p.matches(Pattern.quote(k).replace("*", "\\E[^/]*\\Q"))) {
                return s.get(k).deepCopy();
            }
        }
        return null;
    }

    private JsonElement api(String m, Map<String, String> p) {
        JsonObject u = db.getAsJsonObject("user"), w = db.getAsJsonObject("wallet"), t = task(n(p, "task_id"));
        long uid = u.get("user_id").getAsLong(), tid = n(p, "task_id");
        switch (m) {
            case "login": {
                String code = p.get("code");
                if ((code == null || code.isEmpty() || code.equals("0")) && !TOKENS.contains(p.get("sid") + "|" + p.get("_t"))) {
                    return err(10001, "登录已失效，请重新登录");
                }
                JsonObject r = u.deepCopy();
                r.addProperty("sid", "sid" + Long.toHexString(random.nextLong()));
                r.addProperty("_t", "t" + Long.toHexString(random.nextLong()));
                TOKENS.add(r.get("sid").getAsString() + "|" + r.get("_t").getAsString());
                return r;
            }
            case "sendVerificationCode": {
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(p.get("tel"), code);
                return o("code", Integer.parseInt(code));
            }
            case "saveUserRegistrationPhoneNum":
                if (!String.valueOf(p.get("code")).equals(codes.get(p.get("tel")))) {
                    return err(20050, "验证码错误");
                }
                if (p.get("tel").equals(u.get("tel").getAsString()) && u.get("userstage_id").getAsInt() > 0) {
                    JsonObject r = u.deepCopy();
                    r.addProperty("errCode", 20051);
                    r.addProperty("errMsg", "该手机号已注册，已为您登录");
                    return r;
                }
                u.addProperty("tel", p.get("tel"));
                return u.deepCopy();
            case "setUser":
            case "editUser":
                if (m.equals("setUser") && u.get("userstage_id").getAsInt() == 0) {
                    u.addProperty("userstage_id", 1);
                }
                put(u, p, "name", "tel", "userrole_id", "province_id", "city_id", "zone_id", "org_id", "orgname", "store_id",
                        "store_name", "store_addr", "store_gdid", "latitude", "longitude", "invite");
                return u.deepCopy();
            case "sendNewbieTask": {
                db.add("certification", sent(o("user_id", uid), p));
                if (photo != null) {
                    uploads.put("newbie/" + uid + ".jpg", photo);
                }
                u.addProperty("userstage_id", 2);
                u.addProperty("userexaminereason_id", 0); // under audit
                return u.deepCopy();
            }
            case "getUser":
                return u.deepCopy();
            case "getList": {
                JsonArray a = sort(tasks(n(p, "categorylevel1_id")), p.get("sorts"));
                return o(String.valueOf(p.get("sorts")), a, "maxlen", a.size());
            }
            case "getHomeList":
                return o("tasks", tasks(0));
            case "getNewbieTask":
                return o("tasks", tasks(12));
            case "getCourseHomeList":
                return o("tasks", tasks(15));
            case "getCourseList": {
                JsonArray a = new JsonArray();
                for (JsonElement e : tasks(15)) {
                    if (n(p, "categorylevel3_id") == 0 || e.getAsJsonObject().get("categorylevel3_id").getAsLong() == n(p, "categorylevel3_id")) {
                        a.add(e);
                    }
                }
                return o("tasks", sort(a, p.get("sort")));
            }
            case "searchTask": {
                JsonObject r = new JsonObject();
                String[] keys = {"job", "question", "share", "ticket", "course"};
                int[] kinds = {1, 2, 3, 11, 15};
                for (int i = 0; i < keys.length; i++) {
                    r.add(keys[i], match(tasks(kinds[i]), "name", p.get("query")));
                }
                return r;
            }
            case "doTask":
            case "getCourseDetail": {
                if (t == null) {
                    return err(1, "任务不存在");
                }
                if (t.has("min_version") && n(p, "version") < t.get("min_version").getAsLong()) {
                    return err(10021, "此任务需要新版本，请升级后再参加");
                }
                if (t.has("need_agree") && n(p, "isAgreeScore") != 1) {
                    return err(20054, "参加本次答题将使用一张答题券，是否继续？");
                }
                JsonObject r = t.deepCopy();
                r.add("tiptype", t.get("tiptype_id"));
                r.addProperty("is_join", joined(tid) ? 1 : 0);
                return r;
            }
            case "finishTask": {
                if (t == null) {
                    return err(1, "任务不存在");
                }
                JsonObject log = null;
                for (JsonObject l : rows("logs", "task_id", tid)) {
                    if (l.get("user_id").getAsLong() == uid && l.get("status").getAsInt() <= 1) {
                        log = l;
                    }
                }
                if (log == null) {
                    arr("logs").add(log = o("logid", ++nextId, "task_id", tid, "user_id", uid, "user_name", u.get("name"),
                            "addr", u.get("store_addr"), "area", db.getAsJsonObject("lbs").get("city_name").getAsString()
                                    + db.getAsJsonObject("lbs").get("zone_name").getAsString(), "complain_status", 0));
                }
                log.addProperty("createtime", now());
                if (p.containsKey("ask")) {
                    boolean pass = true;
                    String ask = p.get("ask");
                    for (JsonElement q : t.getAsJsonArray("content")) {
                        JsonObject qo = q.getAsJsonObject();
                        pass &= !qo.has("right") || ask.contains("\"" + qo.get("id").getAsString() + "\":\"" + qo.get("right").getAsString() + "\"");
                    }
                    log.addProperty("status", pass ? 3 : 4);
                    if (pass && t.get("tiptype_id").getAsInt() == 1) {
                        score("答题奖励", t.get("score").getAsLong());
                    } else if (pass) {
                        w.addProperty("wallet_user", w.get("wallet_user").getAsLong() + t.get("tip").getAsLong());
                        arr("bills_in").add(o("createtime", now(), "title", "答题奖励", "money", t.get("tip"), "score", 0, "unit", "元"));
                    }
                    return o("pass", pass ? 1 : 0, "tiptype_id", t.get("tiptype_id"), "tip", pass ? t.get("tip").getAsInt() : 0,
                            "score", pass ? t.get("score").getAsInt() : 0, "tiptype_recommend", 0, "tip_recommend", u.get("tip_recommend"),
                            "msg", pass ? "恭喜全部答对" : "有题目答错了，再学习一下吧");
                }
                log.addProperty("status", 2);
                put(log, p, "num", "quantity", "printtime", "custname", "custphone", "href", "lat", "lng");
                if (photo != null) {
                    uploads.put("usertask/" + log.get("logid") + "_0", photo);
                    uploads.put("usertask_zoom/" + log.get("logid") + "_0", photo);
                }
                return o();
            }
            case "sendComplain":
                for (JsonObject l : rows("logs", "logid", n(p, "logid"))) {
                    l.addProperty("complain_status", 1);
                }
                return o();
            case "getTaskJoinList":
            case "getWallCountList": {
                JsonArray a = new JsonArray();
                for (JsonObject l : rows("logs", "task_id", tid)) {
                    a.add(o("createtime", l.get("createtime"), "user_id", l.get("user_id"), "user_name", l.get("user_name")));
                }
                return o("list", a, "maxlen", a.size());
            }
            case "uploadWallImage":
                if (photo != null) {
                    uploads.put("wall/" + tid + "_" + (++nextId) + ".jpg", photo);
                }
                return o();
            case "getAdTask":
            case "getMobileBanner":
                return o("list", arr("banners"));
            case "getAdSplash":
                return db.get("splash").deepCopy();
            case "activityEntry":
                return o("list", arr("entries"));
            case "getUserCourseList":
            case "searchUserCourse": {
                JsonArray a = new JsonArray();
                for (JsonElement e : tasks(15)) {
                    if (joined(e.getAsJsonObject().get("task_id").getAsLong())) {
                        a.add(e);
                    }
                }
                a = match(a, "name", p.get("search_content"));
                return o("courselist", a, "maxlen", a.size());
            }
            case "getCourseCataList":
                return o("is_join", joined(tid) ? 1 : 0, "list", list(rows("chapters", "task_id", tid)));
            case "joinCourse":
                if (!joined(tid)) {
                    arr("mycourses").add(tid);
                }
                return o();
            case "watchCourseVideo":
                arr("watches").add(o("task_id", tid, "user_id", uid, "username", u.get("name"), "createtime", now()));
                return o();
            case "saveCourseComment":
                arr("comments").add(o("task_id", tid, "user_id", uid, "username", u.get("name"), "content", p.get("content"),
                        "star", n(p, "star"), "createtime", now()));
                return o();
            case "getCourseCommentList":
            case "getCourseWatchList": {
                List<JsonObject> l = rows(m.equals("getCourseWatchList") ? "watches" : "comments", "task_id", tid);
                Collections.reverse(l);
                return o("list", list(l), "maxlen", l.size());
            }
            case "getUserAccountRemain":
                return w.deepCopy();
            case "getUserAccount":
                return o("account", arr("accounts"));
            case "addUserAccount": {
                JsonObject a = sent(o("account_id", ++nextId), p);
                arr("accounts").add(a);
                return a.deepCopy();
            }
            case "delUserAccount":
                remove("accounts", "account_id", n(p, "account_id"));
                return o();
            case "getCash": {
                long money = n(p, "money"), remain = w.get("wallet_user").getAsLong();
                if (money <= 0 || money > remain) {
                    JsonObject r = w.deepCopy();
                    r.addProperty("errCode", 1);
                    r.addProperty("errMsg", "可提现余额不足");
                    return r;
                }
                w.addProperty("wallet_user", remain - money);
                arr("bills_out").add(o("createtime", now(), "title", "提现", "money", money, "score", 0, "unit", "元"));
                JsonObject r = w.deepCopy();
                r.addProperty("errCode", 0);
                r.addProperty("errMsg", "提现申请已提交，预计1-3个工作日到账");
                return r;
            }
            case "getFortuneInLog":
            case "getFortuneOutLog": {
                List<JsonObject> l = rows(m.equals("getFortuneInLog") ? "bills_in" : "bills_out", null, 0);
                Collections.sort(l, byDesc("createtime"));
                return o("list", list(l), "maxlen", l.size());
            }
            case "getAllMoney":
                return o("remain", db.getAsJsonObject("finance").get("wallet"), "wallet", w.get("wallet_user"));
            case "doLookTip": { // from the ticked merchant balance (1), then the wallet (2); the rest is what WeChat paid into the merchant balance
                String key = p.get("usertasklog_id");
                JsonArray from = p.containsKey("tip_from") ? JsonParser.parseString(p.get("tip_from")).getAsJsonArray() : new JsonArray();
                JsonObject f = db.getAsJsonObject("finance");
                long tip = n(p, "looktip"), remain = f.get("wallet").getAsLong(), wallet = w.get("wallet_user").getAsLong();
                long fromWallet = from.contains(new JsonPrimitive(2))
                        ? Math.min(wallet, Math.max(0, tip - (from.contains(new JsonPrimitive(1)) ? remain : 0))) : 0;
                if (tip - fromWallet > remain) {
                    JsonObject r = err(20041, "商户余额不足");
                    r.addProperty("looktip", tip - fromWallet - remain);
                    return r;
                }
                f.addProperty("wallet", remain - (tip - fromWallet));
                w.addProperty("wallet_user", wallet - fromWallet);
                lookTips.put(key, (lookTips.containsKey(key) ? lookTips.get(key) : 0) + (int) n(p, "looktip"));
                return o("looktip_sum", lookTips.get(key));
            }
            case "appSign": {
                if (signDay != now() / 86400) { // once a day
                    signDay = now() / 86400;
                    score("每日签到", db.getAsJsonObject("checkin").get("todayscore").getAsLong());
                }
                u.addProperty("appsign", 1);
                JsonObject r = db.getAsJsonObject("checkin").deepCopy();
                r.addProperty("appsign", 1);
                return r;
            }
            case "getScoreToday": {
                JsonObject r = db.getAsJsonObject("score_today").deepCopy();
                r.add("score", w.get("score_user"));
                return r;
            }
            case "getScoreIncomeList":
            case "getScoreConsumeList": {
                List<JsonObject> l = rows(m.equals("getScoreIncomeList") ? "score_income" : "score_consume", null, 0);
                Collections.sort(l, byDesc("createtime"));
                return o("list", list(l));
            }
            case "getWheelPrize": {
                if (w.get("score_user").getAsLong() < n(p, "client_term")) {
                    return err(1, "积分不足，无法抽奖");
                }
                score("转盘抽奖", -n(p, "client_term"));
                JsonObject r = arr("wheel").get(wheel++ % arr("wheel").size()).getAsJsonObject().deepCopy();
                if (r.has("score")) { // a points prize
                    score("转盘抽奖", r.get("score").getAsLong());
                }
                if (r.get("log_id").getAsLong() != 0) { // a prize to be sent: listed until its address is given
                    r.addProperty("log_id", ++nextId);
                    arr("prizes").add(o("log_id", nextId, "prize_name", r.get("name"), "useraddr_id", 0, "prize_status", 1,
                            "prize_createtime", now(), "desc", "请填写收货地址"));
                }
                return r;
            }
            case "getWheelPrizeList":
                return o("list", arr("prizes"));
            case "setPrizeAddr":
                for (JsonObject x : rows("prizes", "log_id", n(p, "log_id"))) {
                    x.addProperty("useraddr_id", n(p, "useraddr_id"));
                    x.addProperty("prize_status", 2);
                    x.addProperty("desc", "待发货");
                }
                return o();
            case "getUserTaskDeductInfo":
            case "getUserRecommendsInfo":
                return db.get("invite").deepCopy();
            case "getUserTaskInfo":
                return o("capture", mine(-1).size(), "doing", mine(1).size(), "examining", mine(2).size(), "pass", mine(3).size(),
                        "unpass", mine(4).size());
            case "getUserTaskDoing":
            case "getUserTaskExamining":
            case "getUserTaskPass":
            case "getUserTaskUnpass": {
                JsonArray a = new JsonArray();
                for (JsonObject l : mine(Arrays.asList("getUserTaskDoing", "getUserTaskExamining", "getUserTaskPass", "getUserTaskUnpass").indexOf(m) + 1)) {
                    JsonObject r = task(l.get("task_id").getAsLong()).deepCopy();
                    r.remove("content");
                    for (String k : new String[]{"logid", "status", "createtime", "complain_status"}) {
                        r.add(k, l.has(k) ? l.get(k) : new JsonPrimitive(0));
                    }
                    r.add("livetime", l.has("livetime") ? l.get("livetime") : new JsonPrimitive(0));
                    a.add(r);
                }
                return o("tasks", a);
            }
            case "getUserAddrList":
                return o("list", arr("addresses"));
            case "sendUserAddr": {
                List<JsonObject> l = rows("addresses", "useraddr_id", n(p, "useraddr_id"));
                JsonObject a = l.isEmpty() ? o("useraddr_id", ++nextId, "defaultaddr", arr("addresses").size() == 0 ? 1 : 0) : l.get(0);
                if (l.isEmpty()) {
                    arr("addresses").add(a);
                }
                put(a, p, "name", "tel", "postcode", "province_id", "city_id", "zone_id", "fulladdr");
                for (String k : new String[]{"province", "city", "zone"}) {
                    List<JsonObject> area = rows("areas", "id", n(p, k + "_id"));
                    a.addProperty(k + "_name", area.isEmpty() ? "" : area.get(0).get("name").getAsString());
                }
                return o();
            }
            case "delUserAddr":
                remove("addresses", "useraddr_id", n(p, "useraddr_id"));
                return o();
            case "sendUserDefaultAddr":
                for (JsonObject a : rows("addresses", null, 0)) {
                    a.addProperty("defaultaddr", a.get("useraddr_id").getAsLong() == n(p, "useraddr_id") ? 1 : 0);
                }
                return o();
            case "lbs":
            case "orgTaskAddGetUserArea": {
                JsonObject r = db.getAsJsonObject("lbs").deepCopy();
                r.addProperty("latitude", p.containsKey("latitude") ? n2(p, "latitude") : u.get("latitude").getAsDouble());
                r.addProperty("longitude", p.containsKey("longitude") ? n2(p, "longitude") : u.get("longitude").getAsDouble());
                return r;
            }
            case "searchShopbrand":
                return match(arr("brands"), "name", p.get("query"));
            case "searchStore": { // the query is the brand, then "+" and the typed text when there is one
                JsonArray a = match(arr("shops"), "name", null);
                for (String q : p.containsKey("query") ? p.get("query").split("\\+") : new String[0]) {
                    a = match(a, "name", q);
                }
                return a;
            }
            case "searchAround":
                return arr("shops").deepCopy();
            case "searchGdid":
                for (JsonElement e : arr("shops")) {
                    if (e.getAsJsonObject().get("gdid").getAsString().equals(p.get("id"))) {
                        return e.deepCopy();
                    }
                }
                return err(1, "门店不存在");
            case "getStoreLoc":
            case "sendStoreLoc": {
                JsonObject s = db.getAsJsonObject("storesign");
                if (m.equals("sendStoreLoc")) {
                    s.addProperty("isSignToday", 1);
                }
                JsonObject r = db.getAsJsonObject("lbs").deepCopy();
                for (String k : s.keySet()) {
                    r.add(k, s.get(k));
                }
                r.addProperty("errCode", 0);
                r.addProperty("errMsg", m.equals("sendStoreLoc") ? "签到成功" : "");
                return r;
            }
            case "getSitebar":
            case "getOrgSitebar":
                return o("wallet", w.get("wallet_user"), "taskDoing", mine(1).size(), "taskExamineing", mine(2).size(),
                        "unread", db.getAsJsonObject("sitebar").get("unread"));
            case "getOrgTaskList": {
                JsonArray a = new JsonArray();
                int examining = 0, examined = 0;
                for (JsonObject x : rows("tasks", "org", 1)) {
                    JsonObject r = x.deepCopy();
                    int[] c = new int[5];
                    for (JsonObject l : rows("logs", "task_id", x.get("task_id").getAsLong())) {
                        c[Math.min(4, l.get("status").getAsInt())]++;
                    }
                    r.addProperty("examining", c[2]);
                    r.addProperty("pass", c[3]);
                    r.addProperty("unpass", c[4]);
                    examining += c[2];
                    examined += c[3] + c[4];
                    a.add(r);
                }
                return o("examining", examining, "examined", examined, "betimes", 0, "list", a);
            }
            case "getOrgHomeTaskList":
                return o("tasks", api("getOrgTaskList", p).getAsJsonObject().get("list"));
            case "getOrgHomeSummary": {
                int pass = 0, unpass = 0, participants = 0;
                long cost = 0;
                for (JsonObject x : rows("tasks", "org", 1)) {
                    for (JsonObject l : rows("logs", "task_id", x.get("task_id").getAsLong())) {
                        participants++;
                        pass += l.get("status").getAsInt() == 3 ? 1 : 0;
                        unpass += l.get("status").getAsInt() == 4 ? 1 : 0;
                    }
                    cost += x.get("tip").getAsLong() * x.get("quantity").getAsLong();
                }
                return o("participants", String.valueOf(participants), "pass", pass, "unpass", unpass, "cost", cost);
            }
            case "getTicketDetails":
            case "getSimpleTicketDetails": {
                JsonArray a = new JsonArray();
                for (JsonObject l : mine(-1)) {
                    if (t != null && l.get("task_id").getAsLong() == tid) {
                        JsonObject r = l.deepCopy();
                        r.add("tip", t.get("tip"));
                        a.add(r);
                    }
                }
                return o("list", a);
            }
            case "getOrgTaskExamineList":
            case "getOrgTaskPassList":
            case "getOrgTaskUnpassList": {
                int want = Arrays.asList("getOrgTaskExamineList", "getOrgTaskPassList", "getOrgTaskUnpassList").indexOf(m) + 2;
                int[] c = new int[5];
                JsonArray a = new JsonArray();
                long last = 0;
                for (JsonObject l : rows("logs", "task_id", tid)) {
                    int s = l.get("status").getAsInt();
                    c[Math.min(4, s)]++;
                    if (s == want) {
                        JsonObject r = o("logid", l.get("logid"), "name", l.get("user_name"), "usertaskstatus_id", s, "user_id", l.get("user_id"));
                        for (String k : new String[]{"addr", "area", "createtime", "printtime", "num", "quantity", "complain_status", "auditer"}) {
                            if (l.has(k)) {
                                r.add(k, l.get(k));
                            }
                        }
                        a.add(r);
                        last = l.get("logid").getAsLong();
                    }
                }
                return o("cur_logid", last, "examining", c[2], "pass", c[3], "unpass", c[4],
                        "categorylevel1_id", t == null ? 0 : t.get("categorylevel1_id").getAsInt(), "list", a);
            }
            case "getOrgUserTaskLog":
                for (JsonObject l : rows("logs", "logid", n(p, "logid"))) {
                    return o("logid", l.get("logid"), "task_id", l.get("task_id"), "status", l.get("status"));
                }
                return err(1, "记录不存在");
            case "doTaskExamine":
                for (JsonObject l : rows("logs", "logid", n(p, "logid"))) {
                    l.addProperty("status", n(p, "usertaskstatus_id"));
                    l.addProperty("reason", n(p, "reason"));
                    l.add("auditer", u.get("name"));
                }
                return o();
            case "orgTaskAddSubmit":
            case "orgTaskAppend": {
                boolean append = t != null && m.equals("orgTaskAppend");
                long kind = append ? t.get("categorylevel1_id").getAsLong() : n(p, "categorylevel1_id");
                long q = n(p, "quantity"), tip = append ? t.get("tip").getAsLong() : n(p, "tip");
                long cost = (tip + (kind == 1 ? u.get("job_per").getAsLong() : 0)) * q; // goods tasks pay the per-job fee too
                JsonObject f = db.getAsJsonObject("finance");
                long balance = f.get("wallet").getAsLong();
                if (cost > balance) {
                    JsonObject r = err(20041, "余额不足，请先充值");
                    r.addProperty("recharge", cost - balance);
                    return r;
                }
                f.addProperty("wallet", balance - cost);
                f.addProperty("consume", f.get("consume").getAsLong() + cost);
                if (m.equals("orgTaskAppend")) {
                    if (t != null) {
                        t.addProperty("quantity", t.get("quantity").getAsLong() + q);
                        t.addProperty("remain", t.get("remain").getAsLong() + q);
                    }
                    return o();
                }
                JsonObject x = o("task_id", ++nextId, "org", 1, "status", 0, "participants", 0, "remain", q, "createtime", now(),
                        "score", 0, "livetime", 1440, "title", p.get("name"));
                put(x, p, "name", "categorylevel1_id", "categorylevel2_id", "desc_factory", "desc_spec", "tip", "tiptype_id",
                        "quantity", "min_number", "combine_name", "thumb_path", "example_path");
                if (p.get("thumb_path") != null) {
                    x.addProperty("thumbUrl", "{oss}/" + p.get("thumb_path"));
                }
                arr("tasks").add(x);
                return o("task_id", x.get("task_id"), "categorylevel1_id", x.get("categorylevel1_id"));
            }
            case "orgTaskAddThumb": {
                String path = "upload/" + (++nextId) + ".jpg";
                uploads.put(path, photo != null ? photo : PNG);
                return o("thumb_path", path, "example_path", path);
            }
            case "orgTaskAddShopbrand":
                return o("list", match(arr("brands"), "name", p.get("query")));
            case "orgTaskAddArea":
                return o("list", match(idName(rows("areas", null, 0)), "name", p.get("query")));
            case "searchTaskStore": {
                JsonArray a = new JsonArray();
                String q = p.get("query") == null ? "" : p.get("query");
                for (JsonElement e : arr("shopbrands")) {
                    if (e.toString().contains(q)) {
                        a.add(e.deepCopy());
                    }
                }
                return o("shopbrands", a, "zones", new JsonArray(), "cities", new JsonArray(), "provinces", new JsonArray());
            }
            case "searchTaskArea": {
                List<List<JsonObject>> levels = Arrays.asList(new ArrayList<JsonObject>(), new ArrayList<JsonObject>(), new ArrayList<JsonObject>(), new ArrayList<JsonObject>());
                for (JsonObject a : rows("areas", null, 0)) {
                    int depth = 0;
                    for (JsonObject x = a; x.get("parent").getAsLong() != 0; x = rows("areas", "id", x.get("parent").getAsLong()).get(0)) {
                        depth++;
                    }
                    levels.get(Math.min(depth, 3)).add(a);
                }
                JsonArray zones = new JsonArray();
                for (JsonElement e : match(list(levels.get(2)), "name", p.get("query"))) {
                    JsonObject z = e.getAsJsonObject();
                    zones.add(o("id", z.get("id"), "name", z.get("name"), "city_name", rows("areas", "id", z.get("parent").getAsLong()).get(0).get("name")));
                }
                return o("zones", zones, "cities", match(idName(levels.get(1)), "name", p.get("query")),
                        "provinces", match(idName(levels.get(0)), "name", p.get("query")), "shopbrands", new JsonArray());
            }
            case "saveTelTag": {
                JsonObject x = o("id", ++nextId, "name", p.get("name"), "tel", p.get("tel"));
                arr("teltags").add(x);
                return o("id", x.get("id"), "name", x.get("name"));
            }
            case "getOrgFinanceIndex":
                return db.get("finance").deepCopy();
            case "getOrgFinanceBill":
                return o("bill", db.getAsJsonObject("finance").get("consume"));
            case "getOrgWxMpPayPara": {
                String prepayid = "wx" + Long.toHexString(random.nextLong());
                orders.put(prepayid, n(p, "money"));
                // paySign is a fixed text here, whereas WeChat Pay requires a signature computed
                // over the payment parameters, so WeChat would reject a payment made with these
                // values; in this stub only a call to paid(prepayid) credits the amount recorded
                // in orders to the merchant's finance.
                return o("prepayid", prepayid, "nonceStr", Long.toHexString(random.nextLong()),
                        "timestamp", String.valueOf(now()), "packageValue", "Sign=WXPay", "paySign", "stand-in");
            }
            case "setReport": // the reported submission is not passed, its complaint in progress
                for (JsonObject l : rows("logs", "logid", n(p, "logid"))) {
                    l.addProperty("status", 4);
                    l.addProperty("complain_status", 1);
                }
                return o();
            case "autoStoreLoc":
            case "pushRegisterMsg":
                return o();
            default:
                System.err.println("backend stand-in: unknown m=" + m + " " + p.keySet());
                return o();
        }
    }

    /** Credits (or, when negative, takes) points from the wallet's balance, with today's counts and a record. */
    private void score(String name, long score) {
        JsonObject w = db.getAsJsonObject("wallet"), today = db.getAsJsonObject("score_today");
        w.addProperty("score_user", w.get("score_user").getAsLong() + score);
        String k = score < 0 ? "score_consume" : "score_get";
        today.addProperty(k, today.get(k).getAsLong() + Math.abs(score));
        arr(k.equals("score_get") ? "score_income" : "score_consume").add(o("createtime", now(), "name", name, "score", Math.abs(score)));
    }

    private JsonArray arr(String k) {
        return db.getAsJsonArray(k);
    }

    /** The objects of list k whose key equals v (all of them when key is null); live, not copies. */
    private List<JsonObject> rows(String k, String key, long v) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(k)) {
            JsonObject x = e.getAsJsonObject();
            if (key == null || (x.has(key) && x.get(key).getAsLong() == v)) {
                l.add(x);
            }
        }
        return l;
    }

    private void remove(String k, String key, long v) {
        for (Iterator<JsonElement> it = arr(k).iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get(key).getAsLong() == v) {
                it.remove();
            }
        }
    }

    private JsonObject task(long id) {
        List<JsonObject> l = rows("tasks", "task_id", id);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Copies of the tasks of a kind; kind 0 means the four home kinds. Tasks for a newer app (min_version) are not listed. */
    private JsonArray tasks(long kind) {
        JsonArray a = new JsonArray();
        for (JsonObject x : rows("tasks", null, 0)) {
            int k = x.get("categorylevel1_id").getAsInt();
            if (x.has("min_version")) {
                continue;
            }
            if (k == kind || (kind == 0 && (k == 1 || k == 2 || k == 3 || k == 11))) {
                a.add(x = x.deepCopy());
                x.remove("content");
            }
        }
        return a;
    }

    /** The current user's task logs with a status (-1 for all). */
    private List<JsonObject> mine(int status) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : rows("logs", "user_id", db.getAsJsonObject("user").get("user_id").getAsLong())) {
            if (status == -1 || x.get("status").getAsInt() == status) {
                l.add(x);
            }
        }
        return l;
    }

    private boolean joined(long tid) {
        return arr("mycourses").contains(new JsonPrimitive(tid));
    }

    private JsonArray sort(JsonArray a, String by) {
        String f = "hotest".equals(by) ? "participants" : "mostmoney".equals(by) ? "tip" : "easiest".equals(by) ? "remain"
                : "greatest".equals(by) ? "star" : "createtime";
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) {
            l.add(e.getAsJsonObject());
        }
        Collections.sort(l, byDesc(f));
        return list(l);
    }

    private static java.util.Comparator<JsonObject> byDesc(final String f) {
        return new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(b.has(f) ? b.get(f).getAsDouble() : 0, a.has(f) ? a.get(f).getAsDouble() : 0);
            }
        };
    }

    private static JsonArray match(JsonArray a, String key, String q) {
        JsonArray r = new JsonArray();
        for (JsonElement e : a) {
            if (q == null || e.getAsJsonObject().get(key).getAsString().contains(q)) {
                r.add(e.deepCopy());
            }
        }
        return r;
    }

    private static JsonArray list(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject x : l) {
            a.add(x.deepCopy());
        }
        return a;
    }

    private JsonArray idName(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject x : l) {
            a.add(o("id", x.get("id"), "name", x.get("name")));
        }
        return a;
    }

    private JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private JsonObject err(int code, String msg) {
        return o("errCode", code, "errMsg", msg);
    }

    /** Copies the named request parameters that were sent into x. */
    private static void put(JsonObject x, Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (p.containsKey(k)) {
                x.add(k, v(k, p.get(k)));
            }
        }
    }

    /** Copies into x the parameters that were sent beyond the ones every request carries; gives x. */
    private static JsonObject sent(JsonObject x, Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!COMMON.contains(e.getKey())) {
                x.add(e.getKey(), v(e.getKey(), e.getValue()));
            }
        }
        return x;
    }

    /** A parameter as JSON: a number for the id and number keys when it reads as one, else a string. */
    private static JsonElement v(String key, String s) {
        if ((key.endsWith("id") || NUMBERS.contains(key)) && s != null && s.matches("-?\\d{1,10}(\\.\\d+)?")) {
            return new JsonPrimitive(s.contains(".") ? (Number) Double.valueOf(s) : (Number) Long.valueOf(s));
        }
        return new JsonPrimitive(s == null ? "" : s);
    }

    private static long n(Map<String, String> p, String k) {
        return (long) n2(p, k);
    }

    private static double n2(Map<String, String> p, String k) {
        try {
            return Double.parseDouble(p.get(k));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Merges the query string, a form body and the text parts of a multipart body; a "photo" file part goes to photo. */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        photo = null;
        form(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) {
            out.write(buf, 0, r);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String s = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            for (String part : s.split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (m.find()) {
                    String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                    if (part.substring(0, h).contains("filename=")) {
                        if (m.group(1).equals("photo")) {
                            photo = value.getBytes(StandardCharsets.ISO_8859_1);
                        }
                    } else {
                        p.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }
                }
            }
        } else {
            form(out.toString("UTF-8"), p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** The placeholder served for every image path: a 32x32 light grey PNG. */
    private static byte[] png() {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                img.setRGB(x, y, 0xDDDDDD);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
