/*
 * Stands in for the app's backend, which can't be had: a small HTTP server on loopback (the JDK's
 * com.sun.net.httpserver) serving the endpoints the app calls below getBaseUrl() (what a run or test stores
 * in pref base_url) and the update server's compareAppVersion (asked directly, or through this server as
 * the JVM's http proxy, with absolute-form request URIs). It does the work from data it keeps in memory,
 * seeded with a small default set: one company code, two accounts, companies and projects, menus, the web
 * app folders it zips for downloadPackage, icons for downloadImage, to-dos, project data packets and the
 * latest app version with its APK. Replies use the app's envelope {"StatusCode","StatusDesc","Data":"<text>"};
 * a missing, unknown or expired Bearer token gets HTTP 401 with {"code":8000x,"error":{"message"}}.
 */
package com.dalteto.mobile;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Runs an HTTP server on a free loopback port that answers the app's API calls from the accounts,
 * companies, projects, menus, web app folders, to-dos and packet versions seeded in the
 * constructor and kept in public fields. start() must run before getPort() or getBaseUrl(), which
 * read the bound address. Each request is logged in calls and queries and delayed per replyDelays.
 * It is then served from webApps for paths containing /web/, or by login, RefreshToken and the
 * other open endpoints, or else only once session() finds an unexpired Bearer token from login,
 * refresh or issueToken. Most JSON answers go through reply(), which puts the payload as text in
 * an envelope sent with HTTP 200.
 */
public class StandInServer {

    public static final String COMPANY_CODE = "DALT";
    public static final String SYSTEM_CODE = "D-YZJ";
    public static final String HOME_APP = "10000";

    /** A user: login name, password, display name, id and the projects they may see. */
    public static class Account {
        public final String name, password, displayName, id;
        public final List<String> projectIds = new ArrayList<>();

        Account(String name, String password, String displayName, String id, String... projectIds) {
            this.name = name;
            this.password = password;
            this.displayName = displayName;
            this.id = id;
            for (String p : projectIds) this.projectIds.add(p);
        }
    }

    private static class Session {
        final Account account;
        final long expires;

        Session(Account account, long expires) {
            this.account = account;
            this.expires = expires;
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** {"Id","Name","ParentId","Code"} each. */
    public final List<JsonObject> companies = new ArrayList<>();
    /** {"Id","Name","Code","CompanyId"} each. */
    public final List<JsonObject> projects = new ArrayList<>();
    /** getMenuList items as the app reads them; "onlineUrl"/"offlineDataPacketUrl" are relative to the base. */
    public final List<JsonObject> menus = new ArrayList<>();
    /** Web app folders: AppId -> (file name in the folder -> content). */
    public final Map<String, Map<String, byte[]>> webApps = new LinkedHashMap<>();
    /** To-dos: {"Id","APPID","Title","Description","Thirdpartykey","Status","ReceiveUserName","IsCompleted",
     * "SendDatetime","ModifyDatetime","offlineDataUrl" (relative to the base, or null)}. */
    public final List<JsonObject> todos = new ArrayList<>();
    /** Project data packets: "<ProjectId>/<AppID>" -> version (yyyyMMddHHmmss of the data's last change). */
    public final Map<String, String> packetVersions = new ConcurrentHashMap<>();
    /** The notice board, or null for none. */
    public JsonObject notice;
    public String systemVersion = "V2.3.0";
    public String registerPath = "web/register/index.html";
    /** Latest app version offered by compareAppVersion, and its APK. */
    public String latestAppVersion = "9.0.0";
    public byte[] apk;
    /** How long an issued token lives. */
    public long tokenMillis = 7L * 24 * 3600 * 1000;
    /** Uploaded files, assembled from their chunks: file name -> bytes. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Error reports received by reportLog. */
    public final List<JsonObject> reportedLogs = new ArrayList<>();
    /** Every request path seen, in order (for a test that asks what the app called). */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** The raw query string (or null) of each call, in the same order as calls. */
    public final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    /** Endpoint name (e.g. "downloadPackage", "UploadFileTask") -> milliseconds to wait before answering it. */
    public final Map<String, Long> replyDelays = new ConcurrentHashMap<>();
    /** The login requests received (JSON as sent). */
    public final List<JsonObject> logins = Collections.synchronizedList(new ArrayList<>());
    /** Every UploadFileTask chunk as it arrives, without ContentOfBase64 and with "Length" = its decoded byte count. */
    public final List<JsonObject> uploadChunks = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, ByteArrayOutputStream> partialUploads = new HashMap<>();
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Map<String, Account> refreshTokens = new ConcurrentHashMap<>();
    private HttpServer server;

    public StandInServer() {
        accounts.put("zhang", new Account("zhang", "zhang123", "Zhang Wei", "u-1001", "P1", "P2", "P3"));
        accounts.put("li", new Account("li", "li456", "Li Na", "u-1002", "P3"));
        companies.add(obj("Id", "C1", "Name", "North Company", "ParentId", "0", "Code", "N01"));
        companies.add(obj("Id", "C2", "Name", "South Company", "ParentId", "0", "Code", "S01"));
        projects.add(obj("Id", "P1", "Name", "Harbour Plaza", "Code", "HP", "CompanyId", "C1"));
        projects.add(obj("Id", "P2", "Name", "Park Mall", "Code", "PM", "CompanyId", "C1"));
        projects.add(obj("Id", "P3", "Name", "River Court", "Code", "RC", "CompanyId", "C2"));
        addApp(HOME_APP, "Home", 0, 0, "Home", true, null, "home.png");
        addApp("20001", "Inspection", 1, 1, "Property", true, "ProjectDataPacket", "inspection.png");
        addApp("20002", "Repairs", 1, 2, "Property", true, null, "repairs.png");
        addApp("20003", "Sales", 1, 3, "Business", false, null, "sales.png");
        String now = isoDate(System.currentTimeMillis());
        todos.add(obj("Id", "T1", "APPID", "20001", "Title", "Check fire doors", "Description", "Block A, floors 1-3",
                "Thirdpartykey", "K1", "Status", 0, "ReceiveUserName", "zhang", "IsCompleted", false,
                "SendDatetime", now, "ModifyDatetime", now, "offlineDataUrl", "TodoData?appid=20001&id=T1"));
        todos.add(obj("Id", "T2", "APPID", "20002", "Title", "Leaking tap", "Description", "Unit 12",
                "Thirdpartykey", "K2", "Status", 0, "ReceiveUserName", "zhang", "IsCompleted", false,
                "SendDatetime", now, "ModifyDatetime", now, "offlineDataUrl", null));
        notice = obj("Title", "Maintenance", "Content", "The system is serviced on Sunday night.", "Lock", "0",
                "EffectiveStartDate", isoDate(System.currentTimeMillis() - 24 * 3600 * 1000L),
                "EffectiveEndDate", isoDate(System.currentTimeMillis() + 30 * 24 * 3600 * 1000L));
        for (JsonObject project : projects) {
            packetVersions.put(str(project, "Id") + "/20001", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()));
        }
        apk = "PK stand-in apk".getBytes(StandardCharsets.UTF_8);
    }

    private void addApp(String id, String name, int type, int order, String group, boolean offline, String packetPath, String logo) {
        menus.add(obj("APPID", id, "Id", "m" + id, "PackageVersion", "1.0.0", "PackageName", name.toLowerCase(Locale.ROOT),
                "AppLogo", logo, "AppName", name, "AppOrder", order, "isShowNav", type == 0 ? "N" : "Y", "AppType", type,
                "onlineUrl", "web/" + id + "/index.html", "offlineUrl", offline ? id + "/index.html" : "",
                "isoffline", packetPath != null ? "Y" : "N", "offlineDataPacketUrl", packetPath,
                "AppGroupName", group, "iconETag", "e-" + id));
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("index.html", ("<html><head><title>" + name + "</title></head><body><h1>" + name
                + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        files.put(logo, png(new Color(0x2E7D32)));
        files.put(logo.replace(".", "_click."), png(new Color(0x1565C0)));
        webApps.put(id, files);
    }

    /** Starts on a free loopback port. */
    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The API base address for pref base_url, ending in "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/b/app/";
    }

    /** The token of a signed-in account, for tests that set up a stored session. */
    public String issueToken(String userName, long expires) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Session(accounts.get(userName), expires));
        return token;
    }

    /** The refresh token the server knows for an account (as login hands it out). */
    public String issueRefreshToken(String userName) {
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, accounts.get(userName));
        return refresh;
    }

    public static String expiryText(long time) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT).format(new Date(time));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (calls) {
                calls.add(path);
                queries.add(ex.getRequestURI().getRawQuery());
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.equals("UploadFileTask")) {
                JsonObject chunk = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                chunk.addProperty("Length", Base64.getMimeDecoder().decode(str(chunk, "ContentOfBase64")).length);
                chunk.remove("ContentOfBase64");
                uploadChunks.add(chunk);
            }
            Thread.sleep(replyDelays.getOrDefault(name, 0L));
            if (path.contains("/web/")) {
                String[] parts = path.substring(path.indexOf("/web/") + 5).split("/", 2);
                byte[] page = webApps.containsKey(parts[0]) ? webApps.get(parts[0]).get(parts[1])
                        : ("<html><body><h1>" + parts[0] + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
                send(ex, page == null ? 404 : 200, "text/html", page == null ? new byte[0] : page);
                return;
            }
            switch (name) {
                case "login":
                    JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    logins.add(request);
                    login(ex, request);
                    return;
                case "RefreshToken":
                    refresh(ex, q.get("refreshtoken"));
                    return;
                case "getRegisterUrl":
                    reply(ex, 200, "OK", getBaseUrl() + registerPath);
                    return;
                case "downloadPackage":
                    downloadPackage(ex, q.get("appid"));
                    return;
                case "compareAppVersion":
                    compareAppVersion(ex, q.get("version"));
                    return;
                case "reportLog":
                    synchronized (reportedLogs) {
                        for (JsonElement log : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonArray()) {
                            reportedLogs.add(log.getAsJsonObject());
                        }
                    }
                    reply(ex, 200, "OK", "");
                    return;
                case "app.apk":
                    send(ex, 200, "application/vnd.android.package-archive", apk);
                    return;
                default:
            }
            Session session = session(ex);
            if (session == null) return;
            Account account = session.account;
            switch (name) {
                case "signout":
                    tokens.remove(bearer(ex));
                    reply(ex, 200, "OK", "");
                    break;
                case "getUserInfo":
                    reply(ex, 200, "OK", userInfo(account));
                    break;
                case "getMenuList":
                    if (!COMPANY_CODE.equals(q.get("enterprisecode"))) {
                        reply(ex, 403, "Unknown company code", null);
                    } else {
                        reply(ex, 200, "OK", menuList());
                    }
                    break;
                case "getProjectList":
                    projectList(ex, account);
                    break;
                case "getVersion":
                    JsonArray versions = new JsonArray();
                    versions.add(obj("Version", systemVersion));
                    reply(ex, 200, "OK", versions);
                    break;
                case "getAppNotice":
                    reply(ex, 200, "OK", notice == null ? "null" : notice);
                    break;
                case "GetTodoByReceiveUser":
                    todosByReceiver(ex, account, q);
                    break;
                case "downloadImage":
                    downloadImage(ex, q.get("appid"));
                    break;
                case "GetTodoList":
                    todoList(ex, account, q);
                    break;
                case "checkProjectData":
                    JsonObject check = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    checkProjectData(ex, account, check);
                    break;
                case "ProjectDataPacket":
                    projectDataPacket(ex, account, q);
                    break;
                case "TodoData":
                    todoData(ex, account, q.get("id"));
                    break;
                case "UploadFileTask":
                    upload(ex, new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                    break;
                default:
                    send(ex, 404, "text/plain", ("No endpoint " + name).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void login(HttpExchange ex, JsonObject request) throws Exception {
        Account account = accounts.get(str(request, "LoginName"));
        if (!COMPANY_CODE.equals(str(request, "EnterpriseCode"))) {
            reply(ex, 404, "Company code not found", null);
        } else if (!SYSTEM_CODE.equals(str(request, "SystemCode"))) {
            reply(ex, 403, "Unknown system code", null);
        } else if (account == null || !account.password.equals(decryptPassword(str(request, "Password")))) {
            reply(ex, 401, "Wrong user name or password", null);
        } else {
            long expires = System.currentTimeMillis() + tokenMillis;
            JsonObject data = obj("Token", issueToken(account.name, expires), "TokenExpiryDate", expiryText(expires),
                    "UserDisplayName", account.displayName,
                    "Base64Data", Base64.getEncoder().encodeToString(userInfo(account).toString().getBytes(StandardCharsets.UTF_8)),
                    "refreshToken", issueRefreshToken(account.name));
            reply(ex, 200, "OK", data);
        }
    }

    /** The password as LoginModel sends it: AES/ECB/PKCS5 with "YOUR_AES_KEY" zero-padded to 16 bytes, Base64. */
    static String decryptPassword(String encrypted) {
        try {
            byte[] key = new byte[16];
            byte[] text = "YOUR_AES_KEY".getBytes(StandardCharsets.UTF_8);
            System.arraycopy(text, 0, key, 0, Math.min(text.length, key.length));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private void refresh(HttpExchange ex, String refreshToken) throws IOException {
        Account account = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (account == null) {
            reply(ex, 401, "Refresh token not valid", null);
            return;
        }
        long expires = System.currentTimeMillis() + tokenMillis;
        reply(ex, 200, "OK", obj("Token", issueToken(account.name, expires), "TokenExpiryDate", expiryText(expires)));
    }

    /** The session of the request's Bearer token; else answers 401 (80002 unknown, 80001 expired) and gives null. */
    private Session session(HttpExchange ex) throws IOException {
        Session session = tokens.get(bearer(ex));
        if (session == null) {
            send(ex, 401, "application/json", error(80002, "Not signed in"));
        } else if (session.expires < System.currentTimeMillis()) {
            send(ex, 401, "application/json", error(80001, "Token expired, please sign in again"));
            session = null;
        }
        return session;
    }

    private static String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
    }

    private static byte[] error(int code, String message) {
        JsonObject error = obj("code", code);
        error.add("error", obj("message", message));
        return error.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject userInfo(Account account) {
        return obj("id", account.id, "name", account.displayName, "loginName", account.name, "enterpriseCode", COMPANY_CODE);
    }

    private JsonArray menuList() {
        JsonArray list = new JsonArray();
        for (JsonObject menu : menus) {
            JsonObject item = menu.deepCopy();
            item.addProperty("onlineUrl", getBaseUrl() + str(menu, "onlineUrl"));
            String packet = str(menu, "offlineDataPacketUrl");
            item.add("offlineDataPacketUrl", packet == null ? JsonNull.INSTANCE : new Gson().toJsonTree(getBaseUrl() + packet));
            list.add(item);
        }
        return list;
    }

    private void projectList(HttpExchange ex, Account account) throws IOException {
        JsonArray companyList = new JsonArray(), projectList = new JsonArray();
        for (JsonObject project : projects) {
            if (!account.projectIds.contains(str(project, "Id"))) continue;
            projectList.add(project);
            for (JsonObject company : companies) {
                if (str(company, "Id").equals(str(project, "CompanyId")) && !companyList.contains(company)) companyList.add(company);
            }
        }
        if (projectList.size() == 0) {
            reply(ex, 204, "No projects", null);
            return;
        }
        JsonObject data = new JsonObject();
        data.add("Companylist", companyList);
        data.add("Projectlist", projectList);
        reply(ex, 200, "OK", data);
    }

    private void todosByReceiver(HttpExchange ex, Account account, Map<String, String> q) throws IOException {
        boolean completed = Boolean.parseBoolean(q.get("iscompleted"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject todo : todosOf(account)) {
            if (todo.get("IsCompleted").getAsBoolean() == completed) mine.add(todo);
        }
        JsonArray content = new JsonArray();
        for (JsonObject todo : page(mine, q)) {
            JsonObject item = obj("Id", "R-" + str(todo, "Id"), "BusinessType", "business", "DataKey", str(todo, "Id"),
                    "BusinessStatus", "0", "ReceiveUserId", account.id, "ReceiveUserName", account.name,
                    "SendTime", str(todo, "SendDatetime"), "IsCompleted", completed,
                    "CompleteTime", completed ? str(todo, "ModifyDatetime") : "");
            item.add("Notification", notification(todo));
            content.add(item);
        }
        JsonObject data = obj("Total", mine.size());
        data.add("Content", content);
        reply(ex, 200, "OK", data);
    }

    private List<JsonObject> todosOf(Account account) {
        List<JsonObject> mine = new ArrayList<>();
        synchronized (todos) {
            for (JsonObject todo : todos) {
                if (account.name.equals(str(todo, "ReceiveUserName"))) mine.add(todo);
            }
        }
        return mine;
    }

    /** GetTodoList: the user's to-dos of one app (all of them for the home app) with the given Status and key word. */
    private void todoList(HttpExchange ex, Account account, Map<String, String> q) throws IOException {
        String appId = q.get("appid"), keyWord = q.getOrDefault("keyword", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject todo : todosOf(account)) {
            if ((HOME_APP.equals(appId) || str(todo, "APPID").equals(appId))
                    && String.valueOf(todo.get("Status").getAsInt()).equals(q.getOrDefault("status", "0"))
                    && (str(todo, "Title").contains(keyWord) || str(todo, "Description").contains(keyWord))) found.add(todo);
        }
        JsonArray content = new JsonArray();
        for (JsonObject todo : page(found, q)) {
            JsonObject item = obj("APPID", str(todo, "APPID"), "Title", str(todo, "Title"), "Thirdpartykey", str(todo, "Thirdpartykey"),
                    "Id", str(todo, "Id"), "SendDatetime", str(todo, "SendDatetime"), "Description", str(todo, "Description"),
                    "Status", todo.get("Status").getAsInt(), "ModifyDatetime", str(todo, "ModifyDatetime"), "offlineDataUrl", dataUrl(todo));
            item.add("Notification", notification(todo));
            content.add(item);
        }
        JsonObject data = obj("Total", found.size());
        data.add("Content", content);
        reply(ex, 200, "OK", data);
    }

    /** {"MessageContent":"<JSON text {Extras, offlineDataUrl}>"} as a push message carries a to-do. */
    private JsonObject notification(JsonObject todo) {
        String url = dataUrl(todo);
        JsonObject extras = obj("APPID", str(todo, "APPID"), "Title", str(todo, "Title"), "Thirdpartykey", str(todo, "Thirdpartykey"),
                "Datakey", str(todo, "Id"), "SendDatetime", str(todo, "SendDatetime"), "Description", str(todo, "Description"),
                "Status", todo.get("Status").getAsInt(), "ModifyDatetime", str(todo, "ModifyDatetime"), "OffLineDataUrl", url);
        JsonObject message = obj("offlineDataUrl", url);
        message.add("Extras", extras);
        return obj("MessageContent", message.toString());
    }

    /** checkProjectData: per app, whether the project's packet changed since the version the app holds. */
    private void checkProjectData(HttpExchange ex, Account account, JsonObject request) throws IOException {
        if (!account.projectIds.contains(str(request, "Projectid"))) {
            reply(ex, 403, "No access to this project", null);
            return;
        }
        JsonArray result = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("data")) {
            String appId = str(element.getAsJsonObject(), "AppID"), held = str(element.getAsJsonObject(), "packageVersion");
            String version = packetVersions.get(str(request, "Projectid") + "/" + appId);
            result.add(obj("AppID", appId, "update", version != null && (held == null || held.compareTo(version) < 0)));
        }
        reply(ex, 200, "OK", result);
    }

    /** The project data packet of an app for a project: a zip holding its data as ProjectData.json. */
    private void projectDataPacket(HttpExchange ex, Account account, Map<String, String> q) throws IOException {
        String appId = q.get("appid"), projectId = q.get("projectid");
        JsonObject project = null;
        for (JsonObject p : projects) if (str(p, "Id").equals(projectId)) project = p;
        String version = packetVersions.get(projectId + "/" + appId);
        if (version == null || project == null || !account.projectIds.contains(projectId) || !account.id.equals(q.get("userid"))) {
            send(ex, 404, "text/plain", "No such data packet".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject data = obj("AppID", appId, "ProjectId", projectId, "ProjectName", str(project, "Name"),
                "UserId", account.id, "Version", version);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("ProjectData.json", data.toString().getBytes(StandardCharsets.UTF_8));
        send(ex, 200, "application/zip", zip(entries));
    }

    /** The offline data of one of the user's to-dos: a zip holding <Id>.json. */
    private void todoData(HttpExchange ex, Account account, String id) throws IOException {
        for (JsonObject todo : todosOf(account)) {
            if (str(todo, "Id").equals(id) && todo.get("offlineDataUrl") != null && !todo.get("offlineDataUrl").isJsonNull()) {
                Map<String, byte[]> entries = new LinkedHashMap<>();
                entries.put(id + ".json", todo.toString().getBytes(StandardCharsets.UTF_8));
                send(ex, 200, "application/zip", zip(entries));
                return;
            }
        }
        send(ex, 404, "text/plain", ("No data for to-do " + id).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * UploadFileTask: one chunk of a file at byte offset BlockIndex x 1024 (a chunk again from an earlier offset
     * replaces what followed it; a gap is a BLOCKERROR). The chunk with a non-empty MD5 is the last: the assembled
     * file must have that MD5 (SUCCEED, kept in uploads) or the upload fails (BLOCKERROR).
     */
    private void upload(HttpExchange ex, JsonObject chunk) throws IOException {
        String name = str(chunk, "Name"), md5 = str(chunk, "MD5");
        String key = str(chunk, "APPID") + "/" + str(chunk, "Datakey") + "/" + name;
        int offset = chunk.get("BlockIndex").getAsInt() * 1024;
        byte[] content = Base64.getMimeDecoder().decode(str(chunk, "ContentOfBase64"));
        byte[] file;
        synchronized (partialUploads) {
            ByteArrayOutputStream assembled = partialUploads.computeIfAbsent(key, k -> new ByteArrayOutputStream());
            if (offset > assembled.size()) {
                reply(ex, 200, "OK", obj("message", "BLOCKERROR"));
                return;
            }
            byte[] kept = Arrays.copyOf(assembled.toByteArray(), offset);
            assembled.reset();
            assembled.write(kept);
            assembled.write(content);
            if (md5 == null || md5.isEmpty()) {
                reply(ex, 200, "OK", obj("message", "OK"));
                return;
            }
            file = partialUploads.remove(key).toByteArray();
        }
        if (!md5.equalsIgnoreCase(md5Hex(file))) {
            reply(ex, 200, "MD5 check failed", obj("message", "BLOCKERROR"));
            return;
        }
        uploads.put(name, file);
        reply(ex, 200, "OK", obj("message", "SUCCEED"));
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String dataUrl(JsonObject todo) {
        String url = str(todo, "offlineDataUrl");
        return url == null ? null : getBaseUrl() + url;
    }

    private static List<JsonObject> page(List<JsonObject> all, Map<String, String> q) {
        int size = Integer.parseInt(q.getOrDefault("pagesize", "500"));
        int from = Math.max(0, Integer.parseInt(q.getOrDefault("pageindex", "1")) - 1) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    private void downloadPackage(HttpExchange ex, String appId) throws IOException {
        Map<String, byte[]> folder = appId == null ? null : webApps.get(appId);
        if (folder == null) {
            send(ex, 404, "text/plain", ("No package " + appId).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (Map.Entry<String, byte[]> file : folder.entrySet()) entries.put(appId + "/" + file.getKey(), file.getValue());
        send(ex, 200, "application/zip", zip(entries));
    }

    private void downloadImage(HttpExchange ex, String appIds) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (String id : appIds == null ? new String[0] : appIds.split(",")) {
            if (webApps.containsKey(id)) entries.put(id + ".png", png(new Color(0x00838F)));
        }
        entries.put("launchimage.png", png(new Color(0xEF6C00)));
        send(ex, 200, "application/zip", zip(entries));
    }

    private void compareAppVersion(HttpExchange ex, String version) throws IOException {
        boolean newer = compareVersions(latestAppVersion, version == null ? "" : version.replaceFirst("^[vV]", "")) > 0;
        JsonObject data = obj("result", newer, "Url", newer ? "http://127.0.0.1:" + getPort() + "/b/pgyer/app.apk" : "");
        JsonObject envelope = obj("statusCode", 200);
        envelope.add("data", data);
        send(ex, 200, "application/json", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String text) {
        String digits = text.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Answers in the app's envelope; Data is text (JSON text when the payload is an object or array). */
    private static void reply(HttpExchange ex, int statusCode, String desc, Object data) throws IOException {
        JsonObject envelope = obj("StatusCode", statusCode, "StatusDesc", desc,
                "Data", data == null || data instanceof String ? data : data.toString());
        send(ex, 200, "application/json", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A small solid square PNG. */
    static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, "UTF-8").toLowerCase(Locale.ROOT), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A JSON object from key, value pairs. */
    static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        Gson gson = new Gson();
        for (int i = 0; i < pairs.length; i += 2) object.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
        return object;
    }

    static String isoDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date(time));
    }

    /** Runs the server alone until stopped: prints its base address for pref base_url. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer().start();
        System.out.println("Stand-in server: " + server.getBaseUrl());
    }
}
