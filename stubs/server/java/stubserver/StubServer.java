// Stand-in replacement of the BI server, for tests and tries of the app: HTTP plumbing and every endpoint.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small BI server for the app: Basic auth, ETag/304, and every endpoint of the app's HTTP contract, all answers
 * computed from the {@link Store}. Also the two outside pages the app calls: the sign-up lead post
 * (POST /api/1.2/conversions) and the store page of the version check (GET /store/apps/details).
 */
public class StubServer {

    /**
     * Shared Jackson mapper, also used by Store to read the seed.
     */
    static final ObjectMapper M = new ObjectMapper();
    private static final String JSON = "application/json;charset=UTF-8";
    /**
     * Prefix of every object path in the store; the segment after it is the project's name.
     */
    private static final String REPO = "projectRepository.entry/";
    /**
     * Panel content ids, "<project name>/cockpits/<cockpit id>/panels/<panel id>", tried by page()
     * when content names no stored object.
     */
    private static final Pattern PANEL = Pattern.compile("([^/]+)/cockpits/(\\d+)/panels/(\\d+)");

    private final HttpServer http;
    private final Front front;
    private final ExecutorService pool;
    private final Store store;
    /**
     * Per-request logging, turned on only by main; volatile because handler threads read it.
     */
    private volatile boolean log;

    /**
     * Headless mode is set first, before AWT draws any PNG. Eight daemon threads serve requests,
     * but route() runs under the store lock, so they overlap only in parsing and sending. The
     * front is made last, once the JDK server's port is known.
     */
    private StubServer(int port, Store store) throws IOException {
        System.setProperty("java.awt.headless", "true");
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        front = new Front(port, http.getAddress().getPort());
    }

    public static void main(String[] args) throws IOException {
        // Port 8080 unless an argument gives one; a non-numeric argument throws before anything
        // starts.
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.log = true;
        System.out.println("Servidor substituto em " + s.url() + " (Ctrl+C para parar)");
    }

    /** Starts a server on the port (0 = a free one) with the seed loaded afresh. */
    public static StubServer start(int port) throws IOException {
        // Each start reads the seed from disk again, so servers started one after another share no
        // changes.
        return new StubServer(port, Store.load());
    }

    /**
     * The front's port, the one clients must use, not the JDK server's.
     */
    public int port() {
        return front.port();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    /**
     * The front closes first so no new connections arrive, then the JDK server stops at once and
     * the pool's threads are interrupted.
     */
    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- plumbing

    static final class Call {
        final HttpExchange x;
        final String method, path;
        /**
         * Query pairs come first, then form-body pairs, in order; a repeated key keeps every
         * value.
         */
        final Map<String, List<String>> params = new LinkedHashMap<>();
        /**
         * Capture groups of the last successful is() match, read by n() and g.get.
         */
        final List<String> g = new ArrayList<>();
        JsonNode json;
        ObjectNode user;
        long uid;

        Call(HttpExchange x) throws IOException {
            this.x = x;
            method = x.getRequestMethod().toUpperCase();
            // Runs of slashes collapse and one trailing slash is dropped, so "//api/users/7/" is
            // handled as "/api/users/7"; "/" stays as it is.
            String p = x.getRequestURI().getPath().replaceAll("/+", "/");
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            // The raw query is used so that form() decodes each key and value exactly once.
            form(x.getRequestURI().getRawQuery());
            String body = new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8).trim();
            // A body starting with '[' or '{' is parsed as JSON and not as form pairs; invalid
            // JSON throws, which handle() answers with 500.
            if (body.startsWith("[") || body.startsWith("{")) json = M.readTree(body);
            else form(body);
        }

        /** Form/query pairs: one leading '?' dropped from the text and from a key, '+' is a space, "k[]" is "k". */
        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            // Example: "?a=1&b[]=x+y&b[]=%7A&c" gives a=[1], b=["x y", "z"] and c=[""].
            for (String kv : (s.startsWith("?") ? s.substring(1) : s).split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = dec(i < 0 ? kv : kv.substring(0, i)).replaceFirst("^\\?", "").replaceFirst("\\[]$", "");
                params.computeIfAbsent(k, z -> new ArrayList<>()).add(i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        /**
         * First value of the key, or null when the key is absent.
         */
        String p(String k) {
            List<String> l = params.get(k);
            return l == null || l.isEmpty() ? null : l.get(0);
        }

        /**
         * Every value of the key, or an empty list, never null.
         */
        List<String> all(String k) {
            return params.containsKey(k) ? params.get(k) : Collections.<String>emptyList();
        }

        /**
         * methods is a regex over the upper-cased method, such as "GET|HEAD", and regex must match
         * the whole path. Groups are replaced only on a match, so a failed is() leaves those of
         * the last success, and an optional group that took no part is stored as null.
         */
        boolean is(String methods, String regex) {
            Matcher m = Pattern.compile(regex).matcher(path);
            if (!method.matches(methods) || !m.matches()) return false;
            g.clear();
            for (int i = 1; i <= m.groupCount(); i++) g.add(m.group(i));
            return true;
        }

        /**
         * n(1) is the first group parsed as a long; a non-numeric group throws.
         */
        long n(int i) {
            return Long.parseLong(g.get(i - 1));
        }
    }

    static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        /**
         * etag asks send() to add an ETag to a 200; no304 keeps the ETag but always sends the
         * body.
         */
        boolean etag, no304;

        Resp(int code, String type, byte[] body, boolean etag) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.etag = etag;
        }
    }

    /**
     * Requests are routed with the store locked, so routes read and change the tree one at a time;
     * sending happens after the lock is released. Any exception, parse errors included, gives a
     * bare 500 and a stack trace, and the exchange is always closed.
     */
    private void handle(HttpExchange x) throws IOException {
        int code = 500;
        try {
            Call c = new Call(x);
            Resp r;
            synchronized (store) {
                r = route(c);
            }
            code = r.code;
            send(c, r);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                x.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            if (log) System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code);
            x.close();
        }
    }

    private void send(Call c, Resp r) throws IOException {
        Headers h = c.x.getResponseHeaders();
        h.set("Content-Type", r.type);
        // Every 401 carries the Basic challenge.
        if (r.code == 401) h.set("WWW-Authenticate", "Basic realm=\"BI\"");
        if (r.etag && r.code == 200) {
            // The tag is the first 24 hex digits of the body's SHA-1, so the same body always
            // gives the same tag.
            String tag = "\"" + sha1(r.body) + "\"";
            h.set("ETag", tag);
            String inm = c.x.getRequestHeaders().getFirst("If-None-Match");
            // A client that sends its last tag in an ETag request header instead of If-None-Match
            // is matched the same way.
            if (inm == null) inm = c.x.getRequestHeaders().getFirst("ETag");
            // Tags are compared without quotes or a W/ prefix, so weak and strong forms match; on
            // a match a 304 goes out with no body.
            if (!r.no304 && inm != null && bare(inm).equals(bare(tag))) {
                c.x.sendResponseHeaders(304, -1);
                return;
            }
        }
        // HEAD answers and empty bodies are sent with length -1, which tells the JDK server that
        // no body follows.
        boolean empty = c.method.equals("HEAD") || r.body.length == 0;
        c.x.sendResponseHeaders(r.code, empty ? -1 : r.body.length);
        if (!empty) c.x.getResponseBody().write(r.body);
    }

    private static Resp ok(JsonNode n) throws IOException {
        return json(200, n);
    }

    private static Resp json(int code, JsonNode n) throws IOException {
        return new Resp(code, JSON, M.writeValueAsBytes(n), true);
    }

    /**
     * Errors are JSON {"error": msg} and carry no ETag.
     */
    private static Resp err(int code, String msg) throws IOException {
        return new Resp(code, JSON, M.writeValueAsBytes(M.createObjectNode().put("error", msg)), false);
    }

    private static Resp text(String type, String s) {
        return new Resp(200, type, s.getBytes(StandardCharsets.UTF_8), true);
    }

    private static Resp png(byte[] b) {
        return new Resp(200, "image/png", b, true);
    }

    // ---------------------------------------------------------------- routes

    private Resp route(Call c) throws Exception {
        // One clock reading serves the whole request: every date written and the end of loads.
        long now = System.currentTimeMillis();
        // Loads that have run long enough are ended before any route reads origins, logs or
        // notifications.
        tick(now);
        // The routes before the /api/ check answer without credentials.
        if (c.is("GET|HEAD", "/")) return text("text/plain;charset=UTF-8", "ok");
        if (c.is("GET", "/store/apps/details")) {
            return text("text/html;charset=UTF-8", "<html><head><title>Loja</title></head><body><h1>" + Pages.esc(c.p("id"))
                    + "</h1><div itemprop=\"softwareVersion\"> " + Pages.esc(store.storeVersion()) + " </div></body></html>");
        }
        if (c.is("POST", "/api/1\\.2/conversions")) {
            // A lead stores the first value of each form or query key plus the date, and the
            // stored node itself is the answer.
            ObjectNode lead = store.list("leads").addObject();
            for (Map.Entry<String, List<String>> e : c.params.entrySet()) lead.put(e.getKey(), e.getValue().get(0));
            return ok(lead.put("date", now));
        }
        // Answers a bare JSON true or false.
        if (c.is("GET", "/api/users/exists")) return ok(BooleanNode.valueOf(store.find("users", "email", c.p("email")) != null));
        if (c.is("POST", "/api/users/password-recovery")) {
            if (store.find("users", "email", c.p("email")) == null) return err(404, "E-mail não cadastrado");
            return ok(store.list("passwordRecoveries").addObject().put("email", c.p("email")).put("date", now));
        }
        // Anything outside /api/ is a 404 before any credentials are checked; all that follows
        // needs valid Basic credentials.
        if (!c.path.startsWith("/api/")) return err(404, "Não encontrado");
        c.user = auth(c);
        if (c.user == null) return err(401, "Usuário ou senha incorretos");
        long uid = c.uid = c.user.path("id").asLong();
        // For /api/users/<id>/... and /api/user-devices/<id>/... the id must be the caller's own;
        // split("/")[3] is that id because the path starts with "/".
        if (c.path.matches("/api/(users|user-devices)/\\d+/.+") && !c.path.split("/")[3].equals(String.valueOf(uid))) {
            return err(403, "Outro usuário");
        }

        // ---- users, login
        if (c.is("GET", "/api/authentication/login")) {
            // With an email parameter it must name the authenticated user (the same node, compared
            // by reference) and the password parameter must match, else 401; without it the Basic
            // credentials alone log in.
            String e = c.p("email");
            if (e != null && (store.user(e) != c.user || !c.user.path("password").asText().equals(c.p("password")))) {
                return err(401, "Usuário ou senha incorretos");
            }
            ObjectNode r = M.createObjectNode();
            ArrayNode ps = r.putArray("projects");
            // Only projects the caller is a member of are listed.
            for (JsonNode p : store.list("projects")) if (member(p, uid)) ps.add(project(p, uid));
            r.putArray("links").addObject().put("rel", "profile").put("href", "/api/users/" + uid);
            return ok(r);
        }
        if (c.is("GET", "/api/users/(\\d+)")) {
            ObjectNode u = store.byId("users", c.n(1));
            return u == null ? err(404, "Usuário não encontrado") : ok(profile(u));
        }
        if (c.is("GET", "/api/users")) {
            ObjectNode u = store.find("users", "email", c.p("userEmail"));
            return u == null ? err(404, "Usuário não encontrado") : ok(profile(u));
        }
        // The project is found by its name and must have the caller as a member.
        if (c.is("GET", "/api/users/(list|groups)")) {
            ObjectNode p = store.find("projects", "name", c.p("project"));
            if (p == null || !member(p, uid)) return err(404, "Projeto não encontrado");
            ArrayNode a = M.createArrayNode();
            // "list" gives the profile of each member in the project's order; "groups" gives the
            // id and name of each group of the project.
            if (c.g.get(0).equals("list")) for (JsonNode m : p.path("users")) a.add(profile(store.byId("users", m.path("id").asLong())));
            else for (JsonNode gr : store.list("groups")) if (gr.path("project").asLong() == p.path("id").asLong()) a.addObject().put("id", gr.path("id").asLong()).put("name", gr.path("name").asText());
            return ok(a);
        }
        if (c.is("GET", "/api/users/avatar")) {
            // num() turns a missing or non-numeric user-id into -1.
            ObjectNode u = store.byId("users", num(c.p("user-id")));
            return u == null ? err(404, "Usuário não encontrado") : png(Pages.square(Pages.color(u.path("color").asText()), 96));
        }
        // projectId narrows the favourites to that project.
        if (c.is("GET", "/api/users/\\d+/favorites")) return ok(favorites(c.user, c.p("projectId")));
        if (c.is("POST|DELETE", "/api/users/\\d+/favorites")) {
            String path = c.p("path");
            // Only existing objects the caller can see are added or removed.
            if (store.object(path) == null || !visible(c.user, path)) return err(404, "Objeto não encontrado");
            ArrayNode f = c.user.withArray("favorites");
            // Removing first keeps each path at most once: POST then appends it at the end, DELETE
            // leaves it out. Both answer the updated list.
            removeIf(f, n -> n.asText().equals(path));
            if (c.method.equals("POST")) f.add(path);
            return ok(favorites(c.user, c.p("projectId")));
        }
        if (c.is("GET", "/api/users/\\d+/notifications")) {
            List<JsonNode> l = new ArrayList<>();
            for (JsonNode n : store.list("notifications")) if (n.path("user").asLong() == uid) l.add(n);
            // Newest first by sentDate.
            l.sort(Comparator.comparingLong((JsonNode n) -> n.path("sentDate").asLong()).reversed());
            ObjectNode r = M.createObjectNode();
            ArrayNode a = r.putArray("content");
            // Each item is a copy without the user field, with its id as a string.
            for (JsonNode n : l) a.add(strip(n, "user").put("id", n.path("id").asText()));
            // Always a single page holding every notification of the caller.
            r.put("totalElements", l.size()).put("totalPages", 1).put("number", 0).put("size", l.size()).put("first", true).put("last", true);
            return ok(r);
        }
        if (c.is("POST", "/api/users/\\d+/notifications/mark-all-as-read")) {
            int k = 0;
            for (JsonNode n : store.list("notifications")) {
                // A readDate of 0, or none, means unread; only those are stamped and counted.
                if (n.path("user").asLong() == uid && n.path("readDate").asLong() == 0) {
                    ((ObjectNode) n).put("readDate", now);
                    k++;
                }
            }
            return ok(M.createObjectNode().put("marked", k));
        }
        if (c.is("POST", "/api/notifications/(\\d+)/mark-as-read")) {
            ObjectNode n = store.byId("notifications", c.n(1));
            // Another user's notification answers 404, like a missing one; one already read keeps
            // its first readDate.
            if (n == null || n.path("user").asLong() != uid) return err(404, "Notificação não encontrada");
            if (n.path("readDate").asLong() == 0) n.put("readDate", now);
            return ok(strip(n, "user"));
        }
        if (c.is("POST", "/api/user-devices/\\d+/update-device")) {
            String dev = c.p("deviceId");
            if (dev == null || dev.isEmpty()) return err(400, "deviceId obrigatório");
            // Registering the same deviceId again replaces the caller's entry, so each user and
            // deviceId pair is stored once.
            removeIf(store.list("devices"), d -> d.path("user").asLong() == uid && d.path("deviceId").asText().equals(dev));
            return ok(store.list("devices").addObject().put("user", uid).put("type", c.p("type")).put("deviceId", dev).put("date", now));
        }
        if (c.is("POST", "/api/user-devices/\\d+/remove-device")) {
            String type = c.p("type");
            // Without type every device of the caller is removed; the answer gives the count.
            int k = removeIf(store.list("devices"), d -> d.path("user").asLong() == uid && (type == null || d.path("type").asText().equals(type)));
            return ok(M.createObjectNode().put("removed", k));
        }

        // ---- projects, objects, cockpits
        if (c.is("GET", "/api/projects/(\\d+)/icon")) {
            ObjectNode p = store.byId("projects", c.n(1));
            return p == null ? err(404, "Projeto não encontrado") : png(Pages.square(Pages.color(p.path("color").asText()), 128));
        }
        // Handled before the numeric /api/projects/ block because "read" is not a project id; a
        // missing object gives 404, a hidden one 403.
        if (c.is("GET", "/api/projects/read")) {
            String path = c.p("path");
            ObjectNode o = store.object(path);
            if (o == null) return err(404, "Objeto não encontrado");
            return visible(c.user, path) ? ok(read(path, o)) : err(403, "Sem acesso ao objeto");
        }
        if (c.path.startsWith("/api/projects/")) {
            // Every other /api/projects/ path needs a numeric project id whose project has the
            // caller as a member; other shapes or methods end in the 404 below.
            ObjectNode p = c.is("GET|POST", "/api/projects/(\\d+)/.+") ? store.byId("projects", c.n(1)) : null;
            if (p == null || !member(p, uid)) return err(404, "Projeto não encontrado");
            long pid = p.path("id").asLong();
            if (c.is("GET", "/api/projects/\\d+/find-resources-for/(\\d+)")) {
                // is() has replaced the groups, so n(1) is the user id of this path. Repeated
                // filter parameters name the object types (extensions) to include.
                return c.n(1) != uid ? err(403, "Outro usuário") : ok(tree(p, c.user, c.all("filter")));
            }
            if (c.is("GET", "/api/projects/\\d+/cockpits")) {
                ArrayNode a = M.createArrayNode();
                // Each cockpit goes out as a copy without project and onlyUsers.
                for (JsonNode k : store.list("cockpits")) if (k.path("project").asLong() == pid) a.add(strip(k, "project", "onlyUsers"));
                return ok(a);
            }
            if (c.is("GET", "/api/projects/\\d+/cockpits/user-only-cockpit")) {
                ArrayNode a = M.createArrayNode();
                for (JsonNode k : store.list("cockpits")) {
                    if (k.path("project").asLong() != pid || k.path("onlyUsers").size() == 0) continue;
                    List<String> ids = new ArrayList<>();
                    for (JsonNode u : k.path("onlyUsers")) ids.add(u.asText());
                    // userID is the list's toString, such as "[3, 7]".
                    a.addObject().put("cockpitID", k.path("id").asText()).put("userID", ids.toString());
                }
                return ok(a);
            }
            if (c.is("POST", "/api/projects/\\d+/request-mobile-access")) {
                // userId defaults to the caller's id; the caller is also recorded as user.
                String who = c.p("userId") == null ? String.valueOf(uid) : c.p("userId");
                return ok(store.list("mobileAccessRequests").addObject().put("project", pid).put("userId", who).put("user", uid).put("date", now));
            }
            if (c.is("GET", "/api/projects/\\d+/origins")) {
                // Only administrators of the project see its origins, without logs, running state
                // or cube.
                if (!admin(p, uid)) return err(403, "Somente administradores");
                ArrayNode a = M.createArrayNode();
                for (JsonNode o : store.list("origins")) if (o.path("project").asLong() == pid) a.add(strip(o, "project", "logs", "running", "cube"));
                return ok(a);
            }
            return err(404, "Não encontrado");
        }
        // "/items" answers the same cockpit object.
        if (c.is("GET", "/api/cockpits/(\\d+)(?:/items)?")) {
            ObjectNode k = store.byId("cockpits", c.n(1));
            if (k == null || !member(store.byId("projects", k.path("project").asLong()), uid)) return err(404, "Cockpit não encontrado");
            return ok(strip(k, "project", "onlyUsers"));
        }

        // ---- origins (administrators of the origin's project)
        if (c.path.startsWith("/api/origins/")) {
            ObjectNode o = null, s = null;
            // Logs are addressed by origin id, scheduling actions by scheduling id, whose origin
            // is found by scanning every origin; the last match wins.
            if (c.is("GET", "/api/origins/(\\d+)/logs")) o = store.byId("origins", c.n(1));
            else if (c.is("POST|DELETE|PUT", "/api/origins/schedulings/(\\d+)/.+")) {
                for (JsonNode or : store.list("origins")) for (JsonNode sc : or.path("schedulings")) if (sc.path("id").asLong() == c.n(1)) {
                    o = (ObjectNode) or;
                    s = (ObjectNode) sc;
                }
            }
            if (o == null) return err(404, "Origem não encontrada");
            // The administrator check comes after the origin is known, on the origin's own
            // project.
            if (!admin(store.byId("projects", o.path("project").asLong()), uid)) return err(403, "Somente administradores");
            if (c.is("GET", "/api/origins/\\d+/logs")) {
                List<JsonNode> l = new ArrayList<>();
                o.path("logs").forEach(l::add);
                // Newest first by date.
                l.sort(Comparator.comparingLong((JsonNode n) -> n.path("date").asLong()).reversed());
                return ok(M.createArrayNode().addAll(l));
            }
            if (c.is("POST", "/api/origins/schedulings/\\d+/execute")) {
                // One load per origin at a time: while "running" is set, another execute answers
                // 409.
                if (o.has("running")) return err(409, "Já existe uma solicitação para esta origem");
                int id = store.nextId();
                // The log starts NOT_FINISHED with endDate 0; running keeps the scheduling, log id
                // and start time so tick() or cancel-load can close it later. Example: with
                // loadSeconds 30, the first request 30000 ms or more after the execute ends the
                // load as SUCCESS.
                ObjectNode l = o.withArray("logs").addObject().put("id", id).put("loadType", s.path("loadType").asText()).put("endedWith", "NOT_FINISHED")
                        .put("date", now).put("endDate", 0).put("user", c.user.path("username").asText())
                        .put("log", "Carga solicitada pelo agendamento '" + s.path("name").asText() + "'.");
                o.putObject("running").put("scheduling", s.path("id").asLong()).put("log", id).put("started", now);
                return json(201, l);
            }
            if (c.is("DELETE", "/api/origins/schedulings/\\d+/cancel-load")) {
                // Cancelling closes the log as ERROR through finish(), which also notifies the
                // administrators.
                return o.has("running") ? ok(finish(o, "ERROR", "Carga cancelada por " + c.user.path("username").asText() + ".", now))
                        : err(404, "Nenhuma carga em andamento");
            }
            if (c.is("POST|PUT", "/api/origins/schedulings/\\d+/toggle-enabled")) {
                // Without enabled the flag flips; with it, anything but "true" in any case sets
                // false. The whole scheduling is the answer.
                String e = c.p("enabled");
                return ok(s.put("enabled", e == null ? !s.path("enabled").asBoolean() : Boolean.parseBoolean(e)));
            }
            return err(404, "Não encontrado");
        }

        // ---- maps
        if (c.is("GET", "/api/maps/icons/([\\w-]+)\\.png")) return png(Pages.square(Pages.color(c.g.get(0)), 32));
        if (c.is("GET", "/api/maps/(filter-items|markers)")) {
            String path = c.p("content");
            ObjectNode o = store.object(path);
            if (o == null || !visible(c.user, path)) return err(404, "Mapa não encontrado");
            if (c.g.get(0).equals("filter-items")) {
                // The seeded filter items are copied, so the keys added here do not change the
                // store; each query parameter without seeded items gets an empty array.
                ObjectNode r = o.path("filterItems").isObject() ? o.get("filterItems").deepCopy() : M.createObjectNode();
                for (JsonNode q : o.path("queryParams")) if (!r.has(q.path("name").asText())) r.putArray(q.path("name").asText());
                return ok(r);
            }
            // Icon links use the Host the client sent, so they point to whatever address reached
            // the front; without a Host, the local address and the front's port.
            String host = "http://" + (c.x.getRequestHeaders().getFirst("Host") == null ? "127.0.0.1:" + port() : c.x.getRequestHeaders().getFirst("Host"));
            ArrayNode a = M.createArrayNode();
            points:
            for (JsonNode pt : o.path("points")) {
                // Each filter is "name=value", and a point stays only when every one equals its
                // filters field; a filter without '=' or starting with it is ignored. Example:
                // filter=region=South keeps the points whose filters.region is "South".
                for (String f : c.all("filter")) {
                    int i = f.indexOf('=');
                    if (i > 0 && !pt.path("filters").path(f.substring(0, i)).asText().equals(f.substring(i + 1))) continue points;
                }
                // Latitude goes out as coordinate_x and longitude as coordinate_y.
                a.addObject().put("coordinate_x", pt.path("lat").asDouble()).put("coordinate_y", pt.path("lng").asDouble())
                        .put("title", pt.path("title").asText()).put("icon", host + "/api/maps/icons/" + pt.path("icon").asText() + ".png")
                        .put("content", pt.path("content").asText());
            }
            return ok(a);
        }

        // ---- dashboard filters
        if (c.is("GET", "/api/filters/dynamic-periodicities")) return ok(store.list("dynamicPeriodicities"));
        // g.get(1) is null without "/members", since that optional group took no part in the
        // match.
        if (c.is("GET", "/api/filters/(\\d+)(/members)?")) {
            ObjectNode f = store.byId("filters", c.n(1));
            if (f == null || !member(store.byId("projects", f.path("project").asLong()), uid)) return err(404, "Filtro não encontrado");
            // Without /members the filter goes out without its members, userMembers, column and
            // project.
            if (c.g.get(1) == null) return ok(strip(f, "members", "userMembers", "column", "project"));
            ObjectNode r = M.createObjectNode();
            r.set("members", f.path("members"));
            ArrayNode mine = r.putArray("currentUserFilters");
            // currentUserFilters holds the members whose value is among the caller's userMembers
            // entry; with no entry it stays empty.
            Set<String> vals = texts(f.path("userMembers").path(String.valueOf(uid)));
            for (JsonNode m : f.path("members")) if (vals.contains(m.path("value").asText())) mine.add(m);
            return ok(r);
        }

        // ---- comments
        if (c.is("GET", "/api/note/comments")) {
            String path = c.p("path");
            // A path that lies in no project of the caller, null included, gives 403.
            if (!visible(c.user, path)) return err(403, "Sem acesso ao objeto");
            List<JsonNode> l = new ArrayList<>();
            for (JsonNode n : store.list("comments")) if (n.path("path").asText().equals(path)) l.add(n);
            // Oldest first.
            l.sort(Comparator.comparingLong(n -> n.path("creationTime").asLong()));
            Resp r = ok(M.createArrayNode().addAll(l));
            // Comment lists always carry their body, even when the client's tag matches.
            r.no304 = true;
            return r;
        }
        if (c.is("POST", "/api/note/comment")) return comment(c, now);
        if (c.is("DELETE", "/api/note/(\\d+)")) {
            ObjectNode n = store.byId("comments", c.n(1));
            if (n == null) return err(404, "Comentário não encontrado");
            // Authors may delete their own comments, and administrators of the object's project
            // may delete anyone's.
            if (n.path("user").asLong() != uid && !admin(projectOf(n.path("path").asText()), uid)) return err(403, "Comentário de outro usuário");
            // Removed by identity, so only this node goes even if another comment has the same
            // content.
            removeIf(store.list("comments"), x -> x == n);
            return ok(n);
        }

        // ---- logs of use, feedback
        if (c.is("POST", "/api/activities")) {
            if (c.json == null) return err(400, "JSON esperado");
            int k = 0;
            // Takes one object or an array; each is stored as a copy marked with receivedFrom. A
            // project named by projectId gets lastActivity from the activity's date, or now
            // without one, and the last activity in the array wins.
            for (JsonNode a : c.json.isArray() ? c.json : M.createArrayNode().add(c.json)) {
                JsonNode copy = a.deepCopy();
                if (copy.isObject()) ((ObjectNode) copy).put("receivedFrom", uid);
                store.list("activities").add(copy);
                ObjectNode p = store.byId("projects", a.path("projectId").asLong(-1));
                if (p != null) p.put("lastActivity", a.path("date").asLong(now));
                k++;
            }
            return ok(M.createObjectNode().put("received", k));
        }
        if (c.is("POST", "/api/feedback")) {
            // A missing or non-numeric rating is stored as -1.
            return ok(store.list("feedback").addObject().put("user", uid).put("userId", c.p("userId")).put("comment", c.p("comment"))
                    .put("rating", num(c.p("rating"))).put("date", now));
        }

        // ---- object pages and their assets
        if (c.is("GET", "/api/mobile/assets/(pagina\\.css|pagina\\.js)")) {
            return c.g.get(0).endsWith("css") ? text("text/css;charset=UTF-8", Pages.CSS) : text("application/javascript;charset=UTF-8", Pages.JS);
        }
        // Image names are kind and key, as in "chart-1a2b3c.png"; image() reads both groups.
        if (c.is("GET", "/api/mobile/img/(chart|kpi|mapa|logo)-(\\w+)\\.png")) return image(c);
        // Any other single segment under /api/mobile/ is an object page chosen by the content
        // parameter; the segment itself is not used.
        if (c.is("GET", "/api/mobile/\\w+")) return page(c);
        return err(404, "Não encontrado");
    }

    // ---------------------------------------------------------------- helpers

    private ObjectNode auth(Call c) {
        String h = c.x.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.toLowerCase().startsWith("basic")) return null;
        try {
            // The text after "Basic", whitespace removed, is decoded as UTF-8 "login:password";
            // the login may be an e-mail or a username and the password is everything after the
            // first ':'. Bad Base64 gives null, hence a 401.
            String s = new String(Base64.getDecoder().decode(h.substring(5).replaceAll("\\s", "")), StandardCharsets.UTF_8);
            int i = s.indexOf(':');
            ObjectNode u = i < 0 ? null : store.user(s.substring(0, i));
            return u != null && u.path("password").asText().equals(s.substring(i + 1)) ? u : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean member(JsonNode p, long uid) {
        // A null project has no members.
        if (p != null) for (JsonNode m : p.path("users")) if (m.path("id").asLong() == uid) return true;
        return false;
    }

    private static boolean admin(JsonNode p, long uid) {
        // The caller's first entry decides; an entry without administrator is not one.
        if (p != null) for (JsonNode m : p.path("users")) if (m.path("id").asLong() == uid) return m.path("administrator").asBoolean();
        return false;
    }

    private ObjectNode projectOf(String path) {
        String[] s = String.valueOf(path).split("/");
        // Only paths under REPO with at least three segments belong to a project, found by the
        // name in the second segment: "projectRepository.entry/Sales/summary.analysis" gives the
        // project named Sales.
        return s.length > 2 && path.startsWith(REPO) ? store.find("projects", "name", s[1]) : null;
    }

    /** Member of the object's project; a numeric third segment is a personal folder, its owner's only. */
    private boolean visible(ObjectNode u, String path) {
        String[] s = String.valueOf(path).split("/");
        long uid = u.path("id").asLong();
        // Example: "projectRepository.entry/Sales/7/x.analysis" is visible only to user 7; a path
        // that ends at the numeric folder has just three segments and is not restricted.
        return member(projectOf(path), uid) && !(s.length > 3 && s[2].matches("\\d+") && Long.parseLong(s[2]) != uid);
    }

    private ObjectNode profile(ObjectNode u) {
        // Only these fields leave the seed user; defaultProjectId is the seed value, null when
        // absent.
        ObjectNode r = M.createObjectNode().put("id", u.path("id").asLong());
        for (String k : new String[]{"username", "email", "displayName", "preferredLanguage"}) r.put(k, u.path(k).asText());
        r.put("avatarLink", "/api/users/avatar?user-id=" + u.path("id").asLong());
        r.putObject("preferences").set("defaultProjectId", u.get("defaultProjectId"));
        return r;
    }

    private ObjectNode project(JsonNode p, long uid) {
        ObjectNode r = M.createObjectNode().put("id", p.path("id").asLong()).put("name", p.path("name").asText())
                .put("displayName", p.path("displayName").asText()).put("projectIcon", "/api/projects/" + p.path("id").asLong() + "/icon")
                .put("lastActivity", p.path("lastActivity").asLong()).put("availableOnMobile", p.path("availableOnMobile").asBoolean());
        // cockpitOnly is true when any cockpit of the project lists the caller in onlyUsers.
        boolean only = false;
        for (JsonNode k : store.list("cockpits")) {
            if (k.path("project").asLong() == p.path("id").asLong() && texts(k.path("onlyUsers")).contains(String.valueOf(uid))) only = true;
        }
        r.put("cockpitOnly", only).put("isExpired", p.path("isExpired").asBoolean());
        r.putObject("userRole").put("administrator", admin(p, uid));
        return r;
    }

    private static String caption(String path, JsonNode o) {
        // The first non-null of these fields names the object, then kpi.name, then the file name
        // without its last extension: "Sales/summary.analysis" with none of them gives "summary".
        for (String k : new String[]{"caption", "analysisTitle", "dashboardTitle", "name"}) if (o.hasNonNull(k)) return o.get(k).asText();
        if (o.path("kpi").hasNonNull("name")) return o.path("kpi").path("name").asText();
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : last;
    }

    /** The object as /api/projects/read answers it: seed fields, path, availableOnMobile and information. */
    private ObjectNode read(String path, ObjectNode o) {
        // strip() copies, so adding path and information leaves the store alone; data, points,
        // filterItems and owner stay out.
        ObjectNode r = strip(o, "data", "points", "filterItems", "owner");
        r.put("path", path);
        // Objects without the field count as available on mobile.
        if (!r.has("availableOnMobile")) r.put("availableOnMobile", true);
        ObjectNode i = r.putObject("information").put("description", o.path("description").asText()).put("creationTime", o.path("creationTime").asLong());
        ObjectNode owner = store.byId("users", o.path("owner").asLong());
        // A single change entry from lastModificationDate; modifiedBy is added only when the owner
        // is a known user.
        ObjectNode ch = i.putArray("changes").addObject().put("id", 1).put("changeTime", o.path("lastModificationDate").asLong());
        if (owner != null) ch.putObject("modifiedBy").put("id", owner.path("id").asLong()).put("username", owner.path("username").asText())
                .put("displayName", owner.path("displayName").asText());
        return r;
    }

    private ArrayNode favorites(ObjectNode u, String projectId) {
        ObjectNode p = projectId == null ? null : store.byId("projects", num(projectId));
        ArrayNode a = M.createArrayNode();
        for (JsonNode f : u.path("favorites")) {
            String path = f.asText();
            ObjectNode o = store.object(path);
            // With a projectId only favourites under that project's folder are listed; favourites
            // whose object is gone are skipped.
            if (o != null && (p == null || path.startsWith(REPO + p.path("name").asText() + "/"))) a.addObject().put("path", path).put("name", caption(path, o));
        }
        return a;
    }

    /** The folder tree of the project's objects the user sees, for the given types (all when none). */
    private ObjectNode tree(ObjectNode p, ObjectNode u, List<String> types) {
        // The root is the project's folder; folder() creates each missing folder under its parent
        // once, remembered by path in folders, and objects are hung under their folder.
        String base = REPO + p.path("name").asText();
        ObjectNode root = M.createObjectNode().put("path", base).put("leaf", false).put("treeIcon", "icon-folder");
        Map<String, ObjectNode> folders = new LinkedHashMap<>();
        root.putArray("children");
        folders.put(base, root);
        // The caller's personal folder is always present, even when empty.
        folder(folders, base + "/" + u.path("id").asLong(), p);
        List<String> paths = new ArrayList<>();
        store.root.with("objects").fieldNames().forEachRemaining(paths::add);
        // Sorted paths give a stable order of children.
        Collections.sort(paths);
        for (String path : paths) {
            // The extension is the text after the last '.', or the whole path without one; types
            // such as filter=kpi match it.
            String ext = path.substring(path.lastIndexOf('.') + 1);
            // Skips paths outside the project, hidden ones, and, when types were given, other
            // types (&& binds tighter than ||).
            if (!path.startsWith(base + "/") || !visible(u, path) || !types.isEmpty() && !types.contains(ext)) continue;
            ObjectNode parent = folder(folders, path.substring(0, path.lastIndexOf('/')), p);
            parent.withArray("children").addObject().put("path", path);
        }
        return root;
    }

    private static ObjectNode folder(Map<String, ObjectNode> folders, String path, ObjectNode p) {
        // Recursion ends at base, which is in the map before any call. A numeric folder name gets
        // icon-user, others the project's folderIcons entry or icon-folder.
        ObjectNode f = folders.get(path);
        if (f != null) return f;
        String last = path.substring(path.lastIndexOf('/') + 1);
        String icon = last.matches("\\d+") ? "icon-user" : p.path("folderIcons").path(last).asText("icon-folder");
        f = folder(folders, path.substring(0, path.lastIndexOf('/')), p).withArray("children").addObject()
                .put("path", path).put("folderIconInProject", icon);
        f.putArray("children");
        folders.put(path, f);
        return f;
    }

    private Resp comment(Call c, long now) throws IOException {
        String path = c.p("path"), text = c.p("comment");
        ObjectNode o = store.object(path), p = projectOf(path);
        if (o == null || !visible(c.user, path)) return err(404, "Objeto não encontrado");
        if (text == null || text.trim().isEmpty()) return err(400, "Comentário vazio");
        ObjectNode cm = store.list("comments").addObject().put("id", store.nextId()).put("user", c.uid).put("creationTime", now)
                .put("path", path).put("comment", text);
        ArrayNode gs = cm.putArray("groups"), us = cm.putArray("users");
        // A set, so someone named twice or through several groups is notified once, in first-seen
        // order.
        Set<Long> notify = new LinkedHashSet<>();
        for (String m : c.all("members")) {
            for (String s : m.replaceAll("[\\[\\]]", "").split(",")) {
                ObjectNode u = store.find("users", "email", s.trim());
                // Named users must be members of the object's project; a group adds its id and all
                // its users to be notified.
                if (u != null && member(p, u.path("id").asLong())) {
                    us.add(u.path("id").asLong());
                    notify.add(u.path("id").asLong());
                }
                for (JsonNode gr : store.list("groups")) {
                    if (gr.path("project").asLong() != p.path("id").asLong() || !gr.path("name").asText().equals(s.trim())) continue;
                    gs.add(gr.path("id").asLong());
                    for (JsonNode id : gr.path("users")) notify.add(id.asLong());
                }
            }
        }
        // The author is never notified of their own comment.
        notify.remove(c.uid);
        String who = c.user.path("displayName").asText();
        for (long id : notify) {
            // Notification ids come from the same counter as comment ids; escapedMessage is the
            // HTML-escaped comment.
            ObjectNode n = store.list("notifications").addObject().put("id", store.nextId()).put("user", id).put("sentDate", now).put("readDate", 0);
            n.putObject("criticity").put("name", "NOTIFY");
            n.put("type", "NOTE").put("title", who + " marcou você em um comentário").put("message", text)
                    .put("escapedTitle", who + " marcou você em um comentário").put("escapedMessage", Pages.esc(text));
            ObjectNode pr = n.putObject("params");
            pr.putObject("sender").put("id", c.uid).put("email", c.user.path("email").asText()).put("displayName", who);
            pr.putObject("item").put("caption", caption(path, o)).put("path", path);
        }
        return ok(cm);
    }

    /** Ends loads that have run for loadSeconds (seed key) with SUCCESS. */
    private void tick(long now) {
        // loadSeconds defaults to 30.
        long ms = store.root.path("loadSeconds").asLong(30) * 1000;
        for (JsonNode o : store.list("origins")) {
            // Runs on every request, so a load ends only when some request comes after its time is
            // up.
            if (o.has("running") && now - o.path("running").path("started").asLong() >= ms) finish((ObjectNode) o, "SUCCESS", "Carga concluída com sucesso.", now);
        }
    }

    /** Closes the running load's log; on success the objects fed by the origin's cube get new data. Notifies the admins. */
    private ObjectNode finish(ObjectNode o, String end, String text, long now) {
        // running is removed first, so the origin can take a new load at once.
        long logId = o.path("running").path("log").asLong();
        o.remove("running");
        ObjectNode log = null;
        // The log with the running log id gets its end, end date and an appended closing line.
        for (JsonNode l : o.path("logs")) if (l.path("id").asLong() == logId) log = (ObjectNode) l;
        log.put("endedWith", end).put("endDate", now).put("log", log.path("log").asText() + "\n" + text);
        // On SUCCESS, objects whose cubeName is the origin's cube get lastDataUpdate and those
        // whose datasourceName is it get lastModificationDate; page() shows either as the data
        // date.
        if (end.equals("SUCCESS")) {
            Iterator<JsonNode> it = store.root.with("objects").elements();
            while (it.hasNext()) {
                ObjectNode ob = (ObjectNode) it.next();
                String cube = o.path("cube").asText();
                if (ob.path("cubeName").asText().equals(cube)) ob.put("lastDataUpdate", now);
                if (ob.path("datasourceName").asText().equals(cube)) ob.put("lastModificationDate", now);
            }
        }
        // Each administrator of the origin's project gets a notification whose message is the
        // whole log, with an escaped copy.
        for (JsonNode m : store.byId("projects", o.path("project").asLong()).path("users")) {
            if (!m.path("administrator").asBoolean()) continue;
            ObjectNode n = store.list("notifications").addObject().put("id", store.nextId()).put("user", m.path("id").asLong())
                    .put("sentDate", now).put("readDate", 0);
            n.putObject("criticity").put("name", end.equals("SUCCESS") ? "NOTIFY" : "ERROR");
            String title = "Processo de carga " + (end.equals("SUCCESS") ? "finalizado" : "interrompido") + ": " + o.path("caption").asText();
            n.put("type", "EMPTY").put("title", title).put("message", "<pre>" + log.path("log").asText() + "</pre>")
                    .put("escapedTitle", title).put("escapedMessage", Pages.esc(log.path("log").asText()));
        }
        return log;
    }

    /** Rows of an analysis after the plain-filter of the page and the user's own member restrictions. */
    private List<JsonNode> rows(JsonNode o, long uid, String plainFilter) {
        List<JsonNode> rows = new ArrayList<>();
        // The rows are copied into a new list, so removals never touch the store.
        o.path("data").path("rows").forEach(rows::add);
        List<JsonNode[]> sel = new ArrayList<>();
        try {
            // plain-filter is a JSON array of {id, members}; unreadable JSON adds nothing.
            if (plainFilter != null && !plainFilter.isEmpty()) for (JsonNode f : M.readTree(plainFilter)) sel.add(new JsonNode[]{f.path("id"), f.path("members")});
        } catch (IOException ignored) {
        }
        // Every filter with a userMembers entry for the caller adds that restriction as well, so
        // the caller's own limits apply whatever the page asks; each selection narrows the rows
        // further.
        for (JsonNode f : store.list("filters")) if (f.path("userMembers").has(String.valueOf(uid))) sel.add(new JsonNode[]{f.path("id"), f.path("userMembers").path(String.valueOf(uid))});
        List<String> cols = new ArrayList<>(texts(o.path("data").path("columns")));
        for (JsonNode[] s : sel) {
            ObjectNode f = store.byId("filters", s[0].asLong());
            // A selection is skipped when its filter is unknown, its column is not among the
            // analysis columns, or it names no members.
            int idx = f == null ? -1 : cols.indexOf(f.path("column").asText());
            if (idx < 0 || s[1].size() == 0) continue;
            Set<String> labels = new HashSet<>();
            List<String[]> ranges = new ArrayList<>(), periods = new ArrayList<>();
            // Each value is a dynamic period, a "from:to" range, or a single member; ranges and
            // members are turned into labels, since rows hold labels.
            for (JsonNode v : s[1]) {
                String[] p = period(v.asText());
                if (p != null) periods.add(p);
                else if (v.asText().contains(":")) ranges.add(new String[]{label(f, v.asText().split(":")[0]), label(f, v.asText().split(":", 2)[1])});
                else labels.add(label(f, v.asText()));
            }
            // A row stays when its cell in the filter's column falls in a range or period or
            // equals a label; ranges compare as strings, so they work for equal-width codes and
            // ISO dates.
            rows.removeIf(r -> {
                String t = r.path(idx).asText();
                for (String[] g : ranges) if (t.compareTo(g[0]) >= 0 && t.compareTo(g[1]) <= 0) return false;
                // a year ("2026"), month ("2026-12") or day of the time column is kept when it overlaps the period
                for (String[] g : periods) {
                    // Both ends are cut to the cell's length, so a four-character year cell is
                    // kept when the period touches that year and a seven-character month cell when
                    // it touches that month.
                    int n = Math.min(t.length(), 10);
                    if (t.compareTo(g[0].substring(0, n)) >= 0 && t.compareTo(g[1].substring(0, n)) <= 0) return false;
                }
                return !labels.contains(t);
            });
        }
        return rows;
    }

    /** The first and last day (ISO) of a dynamic period, counted from today, or null for a member. */
    private static String[] period(String value) {
        // Counted from today's date in the default zone; LAST_7_DAYS is today and the six days
        // before.
        LocalDate d = LocalDate.now(), m = d.minusMonths(1);
        switch (value) {
            case "LAST_7_DAYS": return new String[]{d.minusDays(6).toString(), d.toString()};
            case "CURRENT_MONTH": return new String[]{d.withDayOfMonth(1).toString(), d.withDayOfMonth(d.lengthOfMonth()).toString()};
            case "LAST_MONTH": return new String[]{m.withDayOfMonth(1).toString(), m.withDayOfMonth(m.lengthOfMonth()).toString()};
            case "CURRENT_YEAR": return new String[]{d.withDayOfYear(1).toString(), d.withDayOfYear(d.lengthOfYear()).toString()};
            default: return null;
        }
    }

    private static String label(JsonNode f, String value) {
        // Values are matched to the filter's members and replaced by their label; unknown values
        // are used as they are.
        for (JsonNode m : f.path("members")) if (m.path("value").asText().equals(value)) return m.path("label").asText();
        return value;
    }

    private static String key(String path) {
        // A short hex key from the path's hash, used in image names; image() finds the object by
        // hashing each path again and takes the first visible match in store order.
        return Integer.toHexString(path.hashCode());
    }

    private Resp page(Call c) throws IOException {
        String content = c.p("content"), scale = c.p("initialscale");
        ObjectNode o = store.object(content);
        if (o != null) {
            if (!visible(c.user, content)) return err(403, "Sem acesso ao objeto");
            String title = caption(content, o), k = key(content), body;
            // visible() has already required a member project, so projectOf gives a project here.
            String logo = "<img src=\"/api/mobile/img/logo-" + projectOf(content).path("id").asLong() + ".png\" width=\"32\" height=\"32\">";
            // The data date is lastDataUpdate, or lastModificationDate without one, formatted in
            // the default zone.
            String date = "<p class=\"rodape\">Dados de " + new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm")
                    .format(new java.util.Date(o.path("lastDataUpdate").asLong(o.path("lastModificationDate").asLong()))) + "</p>";
            // An analysis with chart=true becomes an image page; plain-filter travels to the image
            // as filtro, URL-encoded, so the chart uses the same rows.
            if (content.endsWith(".analysis") && "true".equals(c.p("chart"))) {
                String f = c.p("plain-filter") == null ? "" : "?filtro=" + URLEncoder.encode(c.p("plain-filter"), "UTF-8");
                body = "<img src=\"/api/mobile/img/chart-" + k + ".png" + f + "\" alt=\"grafico\"><h1>" + Pages.esc(title) + "</h1>" + date;
            } else if (content.endsWith(".analysis")) {
                body = logo + "<h1>" + Pages.esc(title) + "</h1>" + Pages.table(o.path("data").path("columns"), rows(o, c.uid, c.p("plain-filter"))) + date;
            } else if (content.endsWith(".kpi")) {
                JsonNode d = o.path("data");
                body = "<img src=\"/api/mobile/img/kpi-" + k + ".png\" width=\"24\" height=\"24\"><h1>" + Pages.esc(title) + "</h1><p class=\"valor\">"
                        + d.path("value").asText() + " " + Pages.esc(d.path("unit").asText()) + "</p><p>Meta: " + d.path("target").asText() + " ("
                        + Math.round(100 * d.path("value").asDouble() / Math.max(1e-9, d.path("target").asDouble())) + "%)</p>" + date;
            } else if (content.endsWith(".maps") || content.endsWith(".newmap")) {
                List<JsonNode> pts = new ArrayList<>();
                // One table row per point: title, latitude, longitude.
                for (JsonNode pt : o.path("points")) pts.add(M.createArrayNode().add(pt.path("title")).add(pt.path("lat")).add(pt.path("lng")));
                body = "<img src=\"/api/mobile/img/mapa-" + k + ".png\"><h1>" + Pages.esc(title) + "</h1>"
                        + Pages.table(M.createArrayNode().add("Local").add("Latitude").add("Longitude"), pts) + date;
            } else {
                StringBuilder b = new StringBuilder(logo + "<h1>" + Pages.esc(title) + "</h1><ul>");
                for (JsonNode it : o.path("dashboardItems")) b.append("<li>").append(Pages.esc(it.path("title").asText())).append("</li>");
                body = b.append("</ul>").toString() + date;
            }
            // The body's class is the extension, such as "kpi".
            return text("text/html;charset=UTF-8", Pages.page(title, scale, content.substring(content.lastIndexOf('.') + 1), body));
        }
        // No stored object: try a cockpit panel, whose cockpit must belong to the named project,
        // which must have the caller as a member.
        Matcher m = PANEL.matcher(String.valueOf(content));
        ObjectNode p = m.matches() ? store.find("projects", "name", m.group(1)) : null;
        ObjectNode k = m.matches() ? store.byId("cockpits", Long.parseLong(m.group(2))) : null;
        if (p == null || k == null || !member(p, c.uid) || k.path("project").asLong() != p.path("id").asLong()) return err(404, "Objeto não encontrado");
        for (JsonNode panel : k.path("panels")) {
            // Panel content goes in as raw HTML, while the name is escaped.
            if (panel.path("id").asText().equals(m.group(3)) && panel.hasNonNull("content")) {
                String body = "<img src=\"/api/mobile/img/logo-" + p.path("id").asLong() + ".png\" width=\"32\" height=\"32\"><h1>"
                        + Pages.esc(panel.path("name").asText()) + "</h1>\n" + panel.path("content").asText();
                return text("text/html;charset=UTF-8", Pages.page(panel.path("name").asText(), scale, "conteudo", body));
            }
        }
        return err(404, "Painel não encontrado");
    }

    private Resp image(Call c) throws IOException {
        String kind = c.g.get(0), k = c.g.get(1);
        // For a logo the key is the project id.
        if (kind.equals("logo")) {
            ObjectNode p = store.byId("projects", num(k));
            return p == null ? err(404, "Projeto não encontrado") : png(Pages.square(Pages.color(p.path("color").asText()), 64));
        }
        Iterator<Map.Entry<String, JsonNode>> it = store.root.with("objects").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            // The object whose key() matches and that the caller can see.
            if (!key(e.getKey()).equals(k) || !visible(c.user, e.getKey())) continue;
            JsonNode o = e.getValue(), d = o.path("data");
            java.awt.Color col = Pages.color(projectOf(e.getKey()).path("color").asText());
            // A KPI icon is green when the value reaches the target, red otherwise.
            if (kind.equals("kpi")) return png(Pages.square(Pages.color(d.path("value").asDouble() >= d.path("target").asDouble() ? "#2e7d32" : "#c62828"), 24));
            if (kind.equals("mapa")) {
                List<double[]> pts = new ArrayList<>();
                for (JsonNode pt : o.path("points")) pts.add(new double[]{pt.path("lat").asDouble(), pt.path("lng").asDouble()});
                return png(Pages.map(pts, col));
            }
            List<Double> values = new ArrayList<>();
            // Each filtered row's last cell is its bar value; non-numeric cells give 0.
            for (JsonNode r : rows(o, c.uid, c.p("filtro"))) values.add(r.path(r.size() - 1).asDouble());
            return png(Pages.chart(values, col));
        }
        return err(404, "Imagem não encontrada");
    }

    // ---------------------------------------------------------------- small utilities

    private static ObjectNode strip(JsonNode n, String... keys) {
        // Works on a deep copy, so the store keeps every key.
        ObjectNode r = n.deepCopy();
        r.remove(java.util.Arrays.asList(keys));
        return r;
    }

    private static int removeIf(ArrayNode a, Predicate<JsonNode> p) {
        int k = 0;
        // Walking backwards keeps the remaining indexes valid while removing; the count of removed
        // items is returned.
        for (int i = a.size() - 1; i >= 0; i--) {
            if (p.test(a.get(i))) {
                a.remove(i);
                k++;
            }
        }
        return k;
    }

    private static Set<String> texts(JsonNode a) {
        Set<String> s = new LinkedHashSet<>();
        for (JsonNode n : a) s.add(n.asText());
        return s;
    }

    private static long num(String s) {
        try {
            // null or non-numeric text gives -1.
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Percent-decoding that keeps a malformed '%' as it is, and '+' as a space. */
    static String dec(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Example: "a+b%41%zz" decodes to "a bA%zz". Escaped bytes and literal characters are
            // gathered as bytes and decoded as UTF-8 together, so "%C3%A9" gives "é".
            if (ch == '+') b.write(' ');
            else if (ch == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                // A literal character, a surrogate pair counted as one code point, is re-encoded
                // as its UTF-8 bytes.
                byte[] u = s.substring(i, i + Character.charCount(s.codePointAt(i))).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
                i += Character.charCount(s.codePointAt(i)) - 1;
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String bare(String tag) {
        // Drops surrounding space, a W/ prefix and every quote, so "W/\"ab\"" and "\"ab\"" compare
        // equal.
        return tag.trim().replaceFirst("^W/", "").replace("\"", "");
    }

    private static String sha1(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) s.append(String.format("%02x", x));
            // Keeps 24 of the 40 hex digits.
            return s.substring(0, 24);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
