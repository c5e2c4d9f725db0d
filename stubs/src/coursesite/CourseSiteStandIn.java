/*
 * Stand-in for the course site that the app talks to (the Moodle web-service protocol), for tests
 * and runs on this machine; not the real site. It answers login/token.php,
 * webservice/rest/server.php and the site's files (pictures, module files) from a JSON data file,
 * stubs/site-data.json by default, whose files/ folder holds the bytes it serves. Start it on a free
 * loopback port and point the app's site names at it with the JVM's proxy settings
 * (http.proxyHost and https.proxyHost=127.0.0.1, http.proxyPort and https.proxyPort=getPort()).
 * HTTPS is answered with the stand-in's own certificate, site-keystore.p12 beside the data file,
 * which a client trusts through getSslContext().
 */
package coursesite;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CourseSiteStandIn {

    public static final Path DEFAULT_DATA = Paths.get("stubs", "site-data.json");

    /** Instant messages and notes the site has kept, in the order they came. */
    public final List<JsonObject> messages = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<JsonObject> notes = Collections.synchronizedList(new ArrayList<JsonObject>());

    private final JsonObject data;
    private final Path files;
    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket proxy;
    private final SSLContext ssl;
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1000);

    private CourseSiteStandIn(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        files = dataFile.toAbsolutePath().getParent().resolve("files").normalize();
        ssl = sslContext(dataFile.toAbsolutePath().getParent().resolve("site-keystore.p12"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        secureServer.createContext("/", this::handle);
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public static CourseSiteStandIn start(Path dataFile) throws IOException {
        CourseSiteStandIn site = new CourseSiteStandIn(dataFile);
        site.server.start();
        site.secureServer.start();
        daemon(site::accept);
        return site;
    }

    /** The proxy port: both the http and the https proxy setting point here. */
    public int getPort() {
        return proxy.getLocalPort();
    }

    /** Holds the stand-in's certificate as trusted, for clients of its HTTPS. */
    public SSLContext getSslContext() {
        return ssl;
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
        secureServer.stop(0);
    }

    /** Takes the proxy's connections until it is closed. */
    private void accept() {
        try {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> relay(client));
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    /**
     * Reads the request head; a CONNECT is answered and its tunnel joined to the HTTPS server, any
     * other request is passed on to the plain server.
     */
    private void relay(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String head = "";
            while (!head.endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head += (char) b;
            }
            boolean connect = head.startsWith("CONNECT ");
            Socket target = new Socket(InetAddress.getLoopbackAddress(),
                    (connect ? secureServer : server).getAddress().getPort());
            if (connect) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                target.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
            }
            daemon(() -> pipe(target, client));
            pipe(client, target);
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Copies from one socket to the other until either closes, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            InputStream in = a.getInputStream();
            OutputStream out = b.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // closed from the other side
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    private static SSLContext sslContext(Path keystore) throws IOException {
        char[] password = "standin".toCharArray();
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String siteurl = (exchange instanceof HttpsExchange ? "https://" : "http://")
                + exchange.getRequestHeaders().getFirst("Host");
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        // This login ignores every field except username and password, unlike Moodle's token.php,
        // which also requires a service parameter.
        if (path.equals("/login/token.php")) {
            body = json(login(form(exchange)));
        } else if (path.equals("/webservice/rest/server.php")) {
            // Every reply here is JSON whatever moodlewsrestformat says. Moodle's REST server
            // answers in XML unless moodlewsrestformat=json is sent.
            body = json(rest(form(exchange), siteurl));
        } else {
            Path file = files.resolve(path.replaceFirst("^/pluginfile\\.php/", "")).normalize();
            if (path.startsWith("/pluginfile.php/") && file.startsWith(files) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = file.toString().endsWith(".png") ? "image/png" : "application/octet-stream";
            } else {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject login(Map<String, String> form) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("username").getAsString().equals(form.get("username"))
                    && user.get("password").getAsString().equals(form.get("password"))) {
                // A new random token is minted at each successful login, whereas Moodle hands back
                // the user's existing token for the service when one is still valid.
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                JsonObject reply = new JsonObject();
                reply.addProperty("token", token);
                return reply;
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("error", "Invalid login, please try again");
        error.addProperty("errorcode", "invalidlogin");
        return error;
    }

    private JsonElement rest(Map<String, String> form, String siteurl) {
        JsonObject user = tokens.get(String.valueOf(form.get("wstoken")));
        if (user == null) {
            return exception("moodle_exception", "invalidtoken", "Invalid token - token not found");
        }
        String function = String.valueOf(form.get("wsfunction"));
        try {
            switch (function) {
                case "core_webservice_get_site_info":
                    return siteInfo(user, siteurl);
                case "core_enrol_get_users_courses":
                    return usersCourses(Integer.parseInt(form.get("userid")));
                case "core_course_get_contents":
                    return contents(course(form.get("courseid")), siteurl);
                case "core_user_get_users_by_id": {
                    JsonArray users = new JsonArray();
                    for (int i = 0; form.containsKey("userids[" + i + "]"); i++) {
                        JsonObject found = user(form.get("userids[" + i + "]"));
                        if (found != null) {
                            users.add(userJson(found, siteurl));
                        }
                    }
                    return users;
                }
                case "core_enrol_get_enrolled_users": {
                    JsonArray users = new JsonArray();
                    for (JsonElement id : course(form.get("courseid")).getAsJsonArray("enrolled")) {
                        users.add(userJson(user(id.getAsString()), siteurl));
                    }
                    return users;
                }
                case "core_get_component_strings":
                    return componentStrings(form.get("component"), form.get("lang"));
                case "core_notes_create_notes":
                    return keep(form, "notes", "userid", "noteid", notes, "Invalid user");
                case "core_message_send_instant_messages":
                    return keep(form, "messages", "touserid", "msgid", messages, "Message recipient does not exist");
                case "moodle_user_get_course_participants_by_id": {
                    JsonArray participants = new JsonArray();
                    for (int i = 0; form.containsKey("userlist[" + i + "][userid]"); i++) {
                        String userid = form.get("userlist[" + i + "][userid]");
                        JsonObject course = course(form.get("userlist[" + i + "][courseid]"));
                        if (enrolled(course, Integer.parseInt(userid))) {
                            participants.add(participant(user(userid), course, siteurl));
                        }
                    }
                    return participants;
                }
                case "moodle_user_get_users_by_courseid": {
                    JsonObject course = course(form.get("courseid"));
                    JsonArray participants = new JsonArray();
                    for (JsonElement id : course.getAsJsonArray("enrolled")) {
                        participants.add(participant(user(id.getAsString()), course, siteurl));
                    }
                    return participants;
                }
                default:
                    return exception("webservice_access_exception", "accessexception", "Access control exception");
            }
        } catch (RuntimeException e) {
            return exception("invalid_parameter_exception", "invalidparameter", "Invalid parameter value detected");
        }
    }

    private JsonObject siteInfo(JsonObject user, String siteurl) {
        JsonObject info = new JsonObject();
        info.addProperty("sitename", data.get("sitename").getAsString());
        info.addProperty("username", user.get("username").getAsString());
        info.addProperty("firstname", user.get("firstname").getAsString());
        info.addProperty("lastname", user.get("lastname").getAsString());
        info.addProperty("fullname", fullname(user));
        // lang is fixed to zh_cn for every user, and the reply has fewer fields than Moodle's,
        // which also lists, among other things, the functions the token may call.
        info.addProperty("lang", "zh_cn");
        info.addProperty("userid", user.get("id").getAsInt());
        info.addProperty("siteurl", siteurl);
        info.addProperty("userpictureurl", siteurl + "/pluginfile.php/" + user.get("picture").getAsString());
        info.addProperty("release", data.get("release").getAsString());
        return info;
    }

    private JsonArray usersCourses(int userid) {
        JsonArray courses = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("courses")) {
            JsonObject course = element.getAsJsonObject();
            if (enrolled(course, userid)) {
                JsonObject reply = new JsonObject();
                // Course entries carry only these fields and the user count. Moodle's course list
                // also includes summary, format and other fields.
                for (String key : new String[]{"id", "shortname", "fullname", "idnumber", "visible"}) {
                    reply.add(key, course.get(key));
                }
                reply.addProperty("enrolledusercount", course.getAsJsonArray("enrolled").size());
                courses.add(reply);
            }
        }
        return courses;
    }

    private JsonArray contents(JsonObject course, String siteurl) {
        JsonArray sections = new JsonArray();
        for (JsonElement element : course.getAsJsonArray("sections")) {
            JsonObject section = element.getAsJsonObject();
            JsonObject reply = new JsonObject();
            reply.add("id", section.get("id"));
            reply.add("name", section.get("name"));
            // Each section's visible and summaryformat are fixed at 1 here, where Moodle reports
            // each section's own values.
            reply.addProperty("visible", 1);
            reply.add("summary", section.get("summary"));
            reply.addProperty("summaryformat", 1);
            JsonArray modules = new JsonArray();
            for (JsonElement moduleElement : section.getAsJsonArray("modules")) {
                modules.add(module(moduleElement.getAsJsonObject(), siteurl));
            }
            reply.add("modules", modules);
            sections.add(reply);
        }
        return sections;
    }

    private JsonObject module(JsonObject module, String siteurl) {
        int id = module.get("id").getAsInt();
        String modname = module.get("modname").getAsString();
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        if (!modname.equals("label")) {
            reply.addProperty("url", siteurl + "/mod/" + modname + "/view.php?id=" + id);
        }
        reply.add("name", module.get("name"));
        // instance repeats the course-module id here. In Moodle it is the id of the activity's own
        // record, which generally differs.
        reply.addProperty("instance", id);
        if (module.has("description")) {
            reply.add("description", module.get("description"));
        }
        reply.addProperty("visible", 1);
        reply.addProperty("modicon", siteurl + "/theme/image.php/" + modname + "/icon");
        reply.addProperty("modname", modname);
        // modplural is the module name plus "s", not the localized plural name Moodle sends.
        reply.addProperty("modplural", modname + "s");
        reply.addProperty("indent", 0);
        if (module.has("files")) {
            JsonArray contents = new JsonArray();
            for (JsonElement name : module.getAsJsonArray("files")) {
                JsonObject file = new JsonObject();
                file.addProperty("type", "file");
                file.add("filename", name);
                file.addProperty("filepath", "/");
                file.addProperty("filesize", files.resolve(name.getAsString()).toFile().length());
                // File URLs point at plain /pluginfile.php and are served by handle without any
                // token or login check. Moodle's web-service contents point at
                // webservice/pluginfile.php, which needs the token.
                file.addProperty("fileurl", siteurl + "/pluginfile.php/" + name.getAsString());
                // Every file gets the same fixed timecreated and timemodified, where Moodle
                // reports each file's own times.
                file.addProperty("timecreated", 1500000000);
                file.addProperty("timemodified", 1500000000);
                file.addProperty("sortorder", 0);
                contents.add(file);
            }
            reply.add("contents", contents);
        }
        return reply;
    }

    private JsonArray componentStrings(String component, String lang) {
        JsonArray reply = new JsonArray();
        JsonObject byLang = data.getAsJsonObject("strings").getAsJsonObject(component);
        JsonObject strings = byLang == null ? null : byLang.getAsJsonObject(lang);
        if (strings != null) {
            for (Map.Entry<String, JsonElement> entry : strings.entrySet()) {
                JsonObject string = new JsonObject();
                string.addProperty("stringid", entry.getKey());
                string.add("string", entry.getValue());
                reply.add(string);
            }
        }
        return reply;
    }

    /**
     * Keeps each item of the array parameter `name` (notes[0][…], messages[0][…]) whose user exists
     * under a new id; an item for an unknown user gets id -1 and the error message.
     */
    private JsonArray keep(Map<String, String> form, String name, String userKey, String idKey,
                           List<JsonObject> kept, String unknownUser) {
        JsonArray reply = new JsonArray();
        String client = name.equals("notes") ? "clientnoteid" : "clientmsgid";
        for (int i = 0; form.containsKey(name + "[" + i + "][" + userKey + "]"); i++) {
            JsonObject item = new JsonObject();
            String prefix = name + "[" + i + "][";
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (entry.getKey().startsWith(prefix)) {
                    item.addProperty(entry.getKey().substring(prefix.length(), entry.getKey().length() - 1), entry.getValue());
                }
            }
            JsonObject result = new JsonObject();
            result.add(client, item.get(client));
            if (user(item.get(userKey).getAsString()) == null) {
                result.addProperty(idKey, -1);
                result.addProperty("errormessage", unknownUser);
            } else {
                item.addProperty("id", nextId.incrementAndGet());
                kept.add(item);
                result.add(idKey, item.get("id"));
            }
            reply.add(result);
        }
        return reply;
    }

    private JsonObject userJson(JsonObject user, String siteurl) {
        JsonObject reply = new JsonObject();
        reply.add("id", user.get("id"));
        reply.add("username", user.get("username"));
        reply.add("firstname", user.get("firstname"));
        reply.add("lastname", user.get("lastname"));
        reply.addProperty("fullname", fullname(user));
        reply.add("email", user.get("email"));
        reply.addProperty("profileimageurl", siteurl + "/pluginfile.php/" + user.get("picture").getAsString());
        return reply;
    }

    private JsonObject participant(JsonObject user, JsonObject course, String siteurl) {
        JsonObject reply = userJson(user, siteurl);
        reply.add("userid", user.get("id"));
        reply.add("courseid", course.get("id"));
        reply.add("profileimgurl", reply.get("profileimageurl"));
        reply.add("profileimgurlsmall", reply.get("profileimageurl"));
        return reply;
    }

    private JsonObject user(String id) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Throws for an unknown course, which the caller answers as an invalid parameter. */
    private JsonObject course(String id) {
        for (JsonElement element : data.getAsJsonArray("courses")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no course " + id);
    }

    private static boolean enrolled(JsonObject course, int userid) {
        for (JsonElement id : course.getAsJsonArray("enrolled")) {
            if (id.getAsInt() == userid) {
                return true;
            }
        }
        return false;
    }

    private static String fullname(JsonObject user) {
        return user.get("lastname").getAsString() + user.get("firstname").getAsString();
    }

    private static JsonObject exception(String exception, String errorcode, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("exception", exception);
        reply.addProperty("errorcode", errorcode);
        reply.addProperty("message", message);
        return reply;
    }

    private static byte[] json(JsonElement reply) {
        return new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    /** The query's and the form body's parameters, URL-decoded as UTF-8. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query + "&") + new String(body.toByteArray(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : all.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return form;
    }
}
