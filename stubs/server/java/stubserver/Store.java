// Stand-in replacement of the BI server, for tests and tries of the app: the data store, loaded from seed.json.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;

/**
 * All the server's data as one JSON tree: the seed, plus whatever the app changes. Lists are top-level arrays
 * ("users", "projects", "comments", "notifications", "devices", "activities", "feedback", "leads",
 * "mobileAccessRequests", "passwordRecoveries", ...); objects are under "objects", keyed by path.
 * Tests read it with list(name) / object(path) / root; lock on the store when reading while the app runs.
 */
public class Store {

    public final ObjectNode root;
    private int nextId;

    public Store(ObjectNode root) {
        this.root = root;
        this.nextId = root.path("nextId").asInt(1000);
    }

    /** Reads the seed from the system property stubserver.seed, else stubs/server/seed.json (working dir). */
    public static Store load() throws IOException {
        String path = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        return new Store((ObjectNode) StubServer.M.readTree(new File(path)));
    }

    public synchronized ArrayNode list(String name) {
        return root.withArray(name);
    }

    public synchronized ObjectNode byId(String list, long id) {
        for (JsonNode n : list(list)) if (n.path("id").asLong() == id) return (ObjectNode) n;
        return null;
    }

    public synchronized ObjectNode find(String list, String field, String value) {
        for (JsonNode n : list(list)) if (n.path(field).asText().equals(value)) return (ObjectNode) n;
        return null;
    }

    /** A user by e-mail or username. */
    public synchronized ObjectNode user(String login) {
        ObjectNode u = find("users", "email", login);
        return u != null ? u : find("users", "username", login);
    }

    public synchronized ObjectNode object(String path) {
        return path == null ? null : (ObjectNode) root.with("objects").get(path);
    }

    public synchronized int nextId() {
        return nextId++;
    }

    public synchronized String storeVersion() {
        return root.path("storeVersion").asText();
    }
}
