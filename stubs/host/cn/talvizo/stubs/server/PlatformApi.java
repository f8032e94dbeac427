package cn.talvizo.stubs.server;

import cn.talvizo.stubs.server.StubServer.Call;
import cn.talvizo.stubs.server.StubServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform server, a sign-in service: it authorizes an app (a token good for two
 * hours), and binds a user's phone to the platform's institutions, in memory. Its institutions
 * are two of its own.
 */
public final class PlatformApi {

    /** The platform's institutions: id to name. */
    private static final Map<String, String> institutions = new LinkedHashMap<>();
    /** The tokens it issued. */
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Each phone's bound institutions, and each user's phone as the activation gave it. */
    private static final Map<String, Set<String>> bindings = new ConcurrentHashMap<>();
    private static final Map<String, String> phones = new ConcurrentHashMap<>();

    static {
        institutions.put("1001", "心理健康中心");
        institutions.put("1002", "市第一人民医院");
    }

    private PlatformApi() {
    }

    static void register(StubServer server) {
        server.route("/loginapi/1.0/sdk/authorize", PlatformApi::authorize);
        server.route("/sdk/1.0/api/user/searchByBinding", call -> {
            if (!tokens.contains(String.valueOf(call.query.get("token")))) {
                return Reply.error(100001, "token无效");
            }
            Set<String> bound = bindings.getOrDefault(call.form().getOrDefault("userPhone", ""), Set.of());
            JSONArray result = new JSONArray();
            for (Map.Entry<String, String> institution : institutions.entrySet()) {
                result.put(new JSONObject().put("instId", institution.getKey()).put("instName", institution.getValue())
                        .put("isBind", bound.contains(institution.getKey()) ? "Y" : "N"));
            }
            return Reply.ok(new JSONObject().put("queryResult", result));
        });
        server.route("/sdk/1.0/api/user/activation", call -> {
            Map<String, String> form = call.form();
            if (!tokens.contains(String.valueOf(call.query.get("token")))) {
                return Reply.error(100001, "token无效");
            }
            if (!institutions.containsKey(form.get("instId")) || form.getOrDefault("userPhone", "").isEmpty()) {
                return Reply.error(100002, "参数错误");
            }
            phones.put(form.getOrDefault("userId", ""), form.get("userPhone"));
            return bindings.computeIfAbsent(form.get("userPhone"), phone -> ConcurrentHashMap.newKeySet()).add(form.get("instId"))
                    ? Reply.ok(null) : Reply.error(100014, "已绑定");
        });
        server.route("/sdk/1.0/api/user/removeBinding", call -> {
            Map<String, String> form = call.form();
            if (!tokens.contains(String.valueOf(call.query.get("token")))) {
                return Reply.error(100001, "token无效");
            }
            Set<String> bound = bindings.get(phones.getOrDefault(form.getOrDefault("userId", ""), ""));
            return bound != null && bound.remove(form.get("instId")) ? Reply.ok(null) : Reply.error(100003, "未绑定");
        });
    }

    /** C2S_QUERY_AUTH with the app's id: a new token, refused (authResult 0) for an app without one. */
    private static Reply authorize(Call call) throws Exception {
        Map<String, String> form = call.form();
        if (!"C2S_QUERY_AUTH".equals(form.get("sdkCmd"))) {
            return Reply.error(100002, "参数错误");
        }
        String appId = new JSONObject(form.getOrDefault("sdkContent", "{}")).optString("appId");
        String token = UUID.randomUUID().toString();
        if (!appId.isEmpty()) {
            tokens.add(token);
        }
        String expires = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 2 * 3600 * 1000));
        return Reply.ok(new JSONObject().put("sdkCmd", "S2C_QUERY_AUTH_RESPONSE").put("sdkContent",
                new JSONObject().put("token", token).put("authResult", appId.isEmpty() ? 0 : 1).put("expireTime", expires)));
    }
}
