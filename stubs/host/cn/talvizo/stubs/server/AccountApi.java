package cn.talvizo.stubs.server;

import cn.talvizo.stubs.server.StubServer.Call;
import cn.talvizo.stubs.server.StubServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the API server's account side and the avatar host: users, their sessions, the SMS
 * codes of the password reset, the profile and the head photos, kept in memory. An SMS is not
 * sent: its code is printed and kept for the host to read, as the user would read the phone.
 */
public final class AccountApi {

    /** A registered user as the server keeps it. */
    static final class User {
        String id;
        String username;
        String password;
        String name;
        String phone;
        String gender;
        String birthday;
        String email;
        String image = "";
        String serial = "";
        /** Those who follow the user (on WeChat), by id. */
        final Map<String, Follower> followers = new ConcurrentSkipListMap<>();
    }

    /** One who follows a user: a WeChat nick name, asked (state 0) or approved (1), since when. */
    static final class Follower {
        String nickName;
        int state;
        String since;
    }

    private static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final Map<String, User> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private static final AtomicInteger lastId = new AtomicInteger();
    private static final Random random = new SecureRandom();
    private static volatile String lastSmsCode;

    private AccountApi() {
    }

    static void register(StubServer server) {
        server.route("/api/login", AccountApi::login);
        server.route("/api/register", AccountApi::registerUser);
        server.route("/api/users/basicInfo/", AccountApi::basicInfo);
        server.route("/api/users/edit", AccountApi::edit);
        server.route("/api/users/editImage", call -> image(call, true));
        server.route("/api/users/uploadImage", call -> image(call, false));
        server.route("/api/smscode", AccountApi::smsCode);
        server.route("/api/resetpassword", AccountApi::resetPassword);
        server.route("/api/users/activation", call -> {
            User user = signedIn(call);
            if (user == null || !user.id.equals(call.json().optString("user_id"))) {
                return Reply.error(401, "请先登录");
            }
            user.serial = call.json().optString("serial_num");
            return Reply.ok(null);
        });
        server.route("/api/weixin/get_bind_list", AccountApi::followers);
        server.route("/api/weixin/reply_bind", call -> {
            User user = signedIn(call);
            String id = call.json().optString("wechat_id");
            if (user == null || !user.followers.containsKey(id)) {
                return Reply.error(404, "没有这个关注者");
            }
            if (call.json().optBoolean("reply")) {
                user.followers.get(id).state = 1;
            } else {
                user.followers.remove(id);
            }
            return Reply.ok(null);
        });
        server.route("/api/weixin/remove_bind/", call -> {
            User user = signedIn(call);
            String id = call.rest("/api/weixin/remove_bind/");
            if (user == null || !user.followers.containsKey(id)) {
                return Reply.error(404, "没有这个关注者");
            }
            user.followers.remove(id);
            return Reply.ok(null);
        });
        server.route("/avatar/", call -> images.containsKey(call.path.substring(1))
                ? Reply.bytes("image/jpeg", images.get(call.path.substring(1))) : Reply.status(404));
    }

    /** The code of the last SMS sent, as the user reads it on the phone; null before any. */
    public static String sentSmsCode() {
        return lastSmsCode;
    }

    /** A user registered beforehand, as the register endpoint would store it; gives the user's id. */
    public static String addUser(String username, String password, String name, String phone) {
        User user = new User();
        user.id = String.valueOf(lastId.incrementAndGet());
        user.username = username;
        user.password = password;
        user.name = name;
        user.phone = phone;
        user.gender = "男";
        user.birthday = "1990-01-01";
        users.put(username, user);
        return user.id;
    }

    /** The serial of the sensor the user of that id activated, "" before any. */
    public static String activatedDevice(String userId) {
        for (User user : users.values()) {
            if (user.id.equals(userId)) {
                return user.serial;
            }
        }
        return null;
    }

    /** Someone on WeChat asks to follow the user of that id (the start's `follow` action); gives the request's id. */
    public static String askToFollow(String userId, String nickName) {
        for (User user : users.values()) {
            if (user.id.equals(userId)) {
                Follower follower = new Follower();
                follower.nickName = nickName;
                follower.since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                String id = String.format("%08d", lastId.incrementAndGet());
                user.followers.put(id, follower);
                return id;
            }
        }
        throw new IllegalArgumentException("no user " + userId);
    }

    private static Reply followers(Call call) throws Exception {
        User user = signedIn(call);
        if (user == null) {
            return Reply.error(401, "请先登录");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Follower> follower : user.followers.entrySet()) {
            list.put(new JSONObject().put("id", follower.getKey()).put("nick_name", follower.getValue().nickName)
                    .put("headurl", "http://" + call.header("Host") + "/avatar/wechat-" + follower.getKey() + ".jpg")
                    .put("state", follower.getValue().state).put("time_bind", follower.getValue().since));
        }
        return Reply.ok(list);
    }

    /** The user of the session the call's cookie names, or null. */
    static User signedIn(Call call) {
        String session = call.session();
        return session == null ? null : sessions.get(session);
    }

    private static Reply login(Call call) throws Exception {
        JSONObject sent = call.json();
        User user = users.get(sent.optString("username"));
        if (user == null || !user.password.equals(sent.optString("password"))) {
            return Reply.error(1001, "用户名或密码错误");
        }
        if (!sent.optString("serial_num").isEmpty()) {
            user.serial = sent.optString("serial_num");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(user.birthday.substring(0, 4));
        return Reply.ok(new JSONObject().put("name", user.name).put("username", user.username)
                .put("session_id", session).put("user_id", user.id).put("image", user.image)
                .put("serial_num", user.serial).put("is_vip", false).put("age", age).put("gender", user.gender));
    }

    private static Reply registerUser(Call call) throws Exception {
        JSONObject sent = call.json();
        for (String field : new String[]{"username", "name", "password", "phone_num", "gender", "birthday"}) {
            if (sent.optString(field).trim().isEmpty()) {
                return Reply.error(1002, "缺少" + field);
            }
        }
        if (!sent.getString("password").equals(sent.optString("password_again"))) {
            return Reply.error(1003, "两次输入的密码不一致");
        }
        if (users.containsKey(sent.getString("username"))) {
            return Reply.error(1004, "用户名已存在");
        }
        String id = addUser(sent.getString("username"), sent.getString("password"), sent.getString("name"), sent.getString("phone_num"));
        User user = users.get(sent.getString("username"));
        user.gender = sent.getString("gender");
        user.birthday = sent.getString("birthday");
        user.email = sent.optString("email", null);
        if (images.containsKey(sent.optString("picture"))) {
            user.image = sent.getString("picture");
        }
        return Reply.ok(new JSONObject().put("username", user.username).put("user_id", id));
    }

    private static Reply basicInfo(Call call) throws Exception {
        User user = signedIn(call);
        if (user == null || !user.id.equals(call.rest("/api/users/basicInfo/"))) {
            return Reply.error(401, "请先登录");
        }
        return Reply.ok(new JSONObject().put("name", user.name).put("gender", user.gender).put("birthday", user.birthday)
                .put("phone_num", user.phone).put("email", user.email == null ? JSONObject.NULL : user.email));
    }

    private static Reply edit(Call call) throws Exception {
        JSONObject sent = call.json();
        User user = signedIn(call);
        if (user == null || !user.id.equals(sent.optString("user_id"))) {
            return Reply.error(401, "请先登录");
        }
        user.name = sent.optString("name", user.name);
        user.gender = sent.optString("gender", user.gender);
        user.birthday = sent.optString("birthday", user.birthday);
        user.phone = sent.optString("phone_num", user.phone);
        user.email = sent.optString("email", user.email);
        return Reply.ok(null);
    }

    /** A picture sent as multipart form data: the signed-in user's new head photo, or one for a registration. */
    private static Reply image(Call call, boolean headPhoto) throws Exception {
        User user = signedIn(call);
        if (headPhoto && user == null) {
            return Reply.error(401, "请先登录");
        }
        String form = new String(call.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + call.header("Content-Type").replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        int start = form.indexOf("\r\n\r\n", form.indexOf("filename=")) + 4;
        int end = form.indexOf("\r\n" + boundary, start);
        if (form.indexOf("filename=") < 0 || end <= start) {
            return Reply.error(1005, "没有图片");
        }
        String path = "avatar/" + (headPhoto ? user.id : "new") + "-" + UUID.randomUUID() + ".jpg";
        images.put(path, form.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        if (headPhoto) {
            user.image = path;
        }
        return Reply.ok(new JSONObject().put("image", path));
    }

    private static Reply smsCode(Call call) throws Exception {
        String phone = call.json().optString("phone");
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                lastSmsCode = code;
                System.out.println("SMS to " + phone + ": code " + code);
                return Reply.ok(null);
            }
        }
        return Reply.error(1006, "该手机号未注册");
    }

    private static Reply resetPassword(Call call) throws Exception {
        JSONObject sent = call.json();
        String phone = sent.optString("phone");
        if (!sent.optString("code").equals(smsCodes.get(phone))) {
            return Reply.error(1007, "验证码错误");
        }
        smsCodes.remove(phone);
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                user.password = sent.optString("password");
            }
        }
        return Reply.ok(null);
    }
}
