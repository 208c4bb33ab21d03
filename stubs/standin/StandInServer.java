/*
 * Stand-in for the sign-in gateway (gateway.example) and the app's backend (web.example,
 * files.example, pos-updates.example). A hosts file maps those names to 127.0.0.1, where this
 * server listens on port 80. It serves from its own folder (stubs/standin/data): users.properties
 * (user=password,empNo), devices.properties (device sn=channel url), settings.properties (versions,
 * upload salts) and files/ (what GET requests and downloads find). Uploads are stored in a second
 * folder.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class StandInServer {
    private static final String SERVICE = "/sxtbweb/service/";

    private final File data;
    private final File store;
    /** The versions and salts it answers with; a test may change them. */
    public final Properties settings;
    private final Properties users;
    private final Properties devices;
    /** sessionToken -> {sessionRandom, user, devicesn} */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();
    private HttpServer http;

    public StandInServer(File data, File store) throws IOException {
        this.data = data;
        this.store = store;
        settings = load("settings.properties");
        users = load("users.properties");
        devices = load("devices.properties");
    }

    /** Starts a server on the project's data folder, storing uploads under target/standin. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(new File("stubs/standin/data"), new File("target/standin"));
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The folder where uploads are stored. */
    public File getStore() {
        return store;
    }

    private Properties load(String name) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(data, name))) {
            p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith("/public-ease-sdk.interface.php")) {
                rpc(ex, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else if (path.endsWith("/versionUpdate")) {
                JSONObject o = new JSONObject();
                for (String key : new String[] { "version_number", "version_content", "version_url",
                        "version_nei_url", "versionType" }) {
                    o.put(key, settings.getProperty(key));
                }
                send(ex, 200, o.toString());
            } else if (path.startsWith("/eup-file/file/")) {
                upload(ex, path.substring("/eup-file/file/".length()), parts(ex, body));
            } else if (path.startsWith(SERVICE)) {
                service(ex, path.substring(SERVICE.length()), body);
            } else {
                File f = new File(data, "files" + path);
                if (f.isFile()) {
                    send(ex, 200, Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "not found");
                }
            }
        } catch (Exception e) {
            send(ex, 500, e.toString());
        }
    }

    private void rpc(HttpExchange ex, JSONObject request) throws Exception {
        String method = request.getString("method");
        JSONObject params = request.optJSONObject("params");
        JSONObject result = new JSONObject();
        if ("com.apperian.easesdk.mobile_updateapp".equals(method)) {
            result.put("VERSION", settings.getProperty("VERSION"));
            result.put("VIDEO_URL", settings.getProperty("VIDEO_URL"));
        } else if ("com.apperian.easesdk.login".equals(method)) {
            String user = params.optString("user");
            String account = users.getProperty(user);
            if (account != null && account.split(",")[0].equals(params.optString("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                String random = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, new String[] { random, user, params.optString("devicesn") });
                result.put("status", "1").put("sessionToken", token).put("sessionRandom", random);
            } else {
                result.put("status", "0").put("message", "用户名或密码错误");
            }
        } else if ("com.apperian.easesdk.get_channel".equals(method)) {
            String url = devices.getProperty(params.optString("devicesn"));
            result.put("status", url == null ? "0" : "1").put("url", url == null ? "" : url);
        } else {
            send(ex, 200, new JSONObject().put("error", "unknown method " + method).toString());
            return;
        }
        send(ex, 200, new JSONObject().put("id", request.opt("id")).put("result", result).toString());
    }

    /** The user of a logged-in session: SSO parameters in the query, or the session cookie. */
    private String user(HttpExchange ex) throws Exception {
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String[] s = q.get("sessionToken") == null ? null : sessions.get(q.get("sessionToken"));
        if (s != null && s[0].equals(q.get("sessionRandom")) && s[1].equals(q.get("userid"))
                && s[2].equals(q.get("devicesn"))) {
            return s[1];
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            s = sessions.get(cookie.substring(cookie.indexOf('=') + 1).trim());
            if (s != null) {
                return s[1];
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void service(HttpExchange ex, String name, byte[] body) throws Exception {
        String user = user(ex);
        if (user == null) {
            send(ex, 403, "{\"success\":false,\"msg\":\"not logged in\"}");
        } else if ("queryPersonalOtherInfoByUserName".equals(name)) {
            JSONObject o = new JSONObject().put("success", true).put("userName", user)
                    .put("empNo", users.getProperty(user).split(",")[1]);
            send(ex, 200, o.toString());
        } else if ("downloadPdf".equals(name)) {
            String policyId = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("policyId");
            File pdf = new File(data, "files/pdf/" + new File(policyId).getName() + ".pdf");
            String flag = pdf.isFile() ? "T" : "F";
            // Headers would send the name as "Content-disposition"; the app looks for it as servers send it
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(ex.getResponseHeaders())).put("Content-Disposition",
                    Collections.singletonList("attachment;filename=policy_" + flag + "_" + policyId + ".pdf"));
            send(ex, 200, pdf.isFile() ? Files.readAllBytes(pdf.toPath()) : new byte[0]);
        } else if ("feedback".equals(name)) {
            Map<String, byte[]> parts = parts(ex, body);
            File dir = new File(store, "feedback");
            dir.mkdirs();
            String id = UUID.randomUUID().toString();
            Files.write(new File(dir, id + ".png").toPath(), parts.get("stream"));
            Files.write(new File(dir, id + ".txt").toPath(), parts.get("proposal"));
            // the answer is a JSON text quoted as a JSON string
            send(ex, 200, JSONObject.quote(new JSONObject().put("status", "1").toString()));
        } else {
            send(ex, 404, "{\"success\":false,\"msg\":\"no such service\"}");
        }
    }

    private void upload(HttpExchange ex, String name, Map<String, byte[]> parts) throws Exception {
        String sn = text(parts, "snCode");
        String salt = settings.getProperty(name + ".salt");
        boolean valid = salt != null && md5Hex(sn + salt).equals(text(parts, "encryptValue")) && parts.get("file") != null;
        if ("upload.do".equals(name)) {
            if (!valid) {
                send(ex, 403, "refused");
                return;
            }
            File f = new File(store, new File(text(parts, "policyNo")).getName() + ".zip");
            store.mkdirs();
            Files.write(f.toPath(), parts.get("file"));
            send(ex, 200, new JSONObject().put("status", "true").put("size", f.length()).toString());
        } else if (valid) {
            store.mkdirs();
            Files.write(new File(store, new File(text(parts, "uploadFileName")).getName() + ".db").toPath(), parts.get("file"));
            send(ex, 200, "{\"status\":\"true\"}");
        } else {
            send(ex, 200, "{\"status\":\"false\"}");
        }
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] b = parts.get(name);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    static String md5Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> parts(HttpExchange ex, byte[] body) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.indexOf("boundary=") < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int start = all.indexOf(boundary);
        while (start >= 0) {
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + boundary, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = all.substring(start, headEnd);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                parts.put(name, all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            start = next + 2;
        }
        return parts;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
