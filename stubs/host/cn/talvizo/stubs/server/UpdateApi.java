package cn.talvizo.stubs.server;

import cn.talvizo.stubs.server.StubServer.Reply;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the update server: the version of each app published on it, in memory. The app
 * here is at version 1, and so is what the server starts with; a newer one is published by the
 * host (the start's `publish` action), as its makers would.
 */
public final class UpdateApi {

    /** Each app's published version and its notes. */
    private static final Map<String, Integer> versions = new ConcurrentHashMap<>();
    private static final Map<String, String> notes = new ConcurrentHashMap<>();

    private UpdateApi() {
    }

    static void register(StubServer server) {
        publish("psychology_jyb", 1, "");
        server.route("/app/version/", call -> {
            String app = call.rest("/app/version/");
            if (!versions.containsKey(app)) {
                return Reply.error(404, "没有这个应用");
            }
            // the apk is the resource server's file of the app's name; force 0: the old version may still be used
            return Reply.ok(new JSONObject().put("version", versions.get(app)).put("force", 0).put("info", notes.get(app))
                    .put("url", "http://" + call.header("Host") + "/api/test/appupdate/" + app + ".apk"));
        });
    }

    /** Publishes that version of the app, with its notes. */
    public static void publish(String app, int version, String info) {
        versions.put(app, version);
        notes.put(app, info);
    }
}
