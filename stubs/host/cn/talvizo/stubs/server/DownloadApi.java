package cn.talvizo.stubs.server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the update and resource servers' download side: the files they publish (a small
 * zip .obb per game, the music packs, the app's .apk), each with a version; the version reply
 * names the file's address, and the file is served with its length, whole or in the range asked.
 */
public final class DownloadApi {

    private static final String FILES = "/api/test/appupdate/";

    /** The published files by name, and the version and release note of each. */
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, Integer> versions = new ConcurrentHashMap<>();
    private static final Map<String, String> infos = new ConcurrentHashMap<>();
    /** While set, the files' bytes can't be had (the transfers fail), as on a stalled network. */
    private static volatile boolean stalled;

    private DownloadApi() {
    }

    static void register(StubServer server) {
        if (files.isEmpty()) {
            publish("game_yoga.obb", 1, "", zip("YOGA/project.json", "{\"game\":\"yoga\"}".getBytes(StandardCharsets.UTF_8)));
            publish("game_bee.obb", 1, "", zip("Sleepbee/project.json", "{\"game\":\"bee\"}".getBytes(StandardCharsets.UTF_8)));
            publish("game_hehua.obb", 1, "", zip("HEHUA/project.json", "{\"game\":\"hehua\"}".getBytes(StandardCharsets.UTF_8)));
            publish("bj.pk", 1, "", zip("自然/雨声.wav", wav(), "自然/溪流.wav", wav(), "城市/咖啡馆.wav", wav()));
            publish("sleep_m.pk", 1, "", zip("脑波音乐/月光.wav", wav(), "脑波音乐/星空.wav", wav()));
            publish("sleep_v.pk", 1, "", zip("引导/放松引导.wav", wav()));
            publish("study_m.pk", 1, "", zip("专注/晨光.wav", wav(), "专注/书页.wav", wav()));
            publish("study_v.pk", 1, "", zip("引导/专注引导.wav", wav()));
            publish("psychology_jyb.apk", 1, "", zip("AndroidManifest.xml", new byte[64]));
        }
        server.route("/app/version/", call -> version(call, call.rest("/app/version/")));
        server.route(FILES, call -> file(call, call.rest(FILES)));
    }

    /** Publishes a file under its name with that version and release note, replacing the last one. */
    public static void publish(String name, int version, String info, byte[] bytes) {
        files.put(name, bytes);
        versions.put(name, version);
        infos.put(name, info);
    }

    /** The bytes published under that name. */
    public static byte[] publishedFile(String name) {
        return files.get(name);
    }

    /** Takes that file off the servers: asked for its version, they answer with an error code. */
    public static void withdraw(String name) {
        files.remove(name);
    }

    public static void stall(boolean on) {
        stalled = on;
    }

    /** app/version/<name>: a game's .obb (yoga, bee, hehua) or the app (psychology_jyb). */
    private static StubServer.Reply version(StubServer.Call call, String name) throws Exception {
        String file = name.equals("psychology_jyb") ? "psychology_jyb.apk" : "game_" + name + ".obb";
        if (!files.containsKey(file)) {
            return StubServer.Reply.error(404, "no such file: " + name);
        }
        return StubServer.Reply.ok(new JSONObject()
                .put("url", "http://" + call.header("Host") + FILES + file)
                .put("version", versions.get(file))
                .put("force", 0)
                .put("info", infos.get(file)));
    }

    /** The file whole, or the range "bytes=FROM-TO" asked (TO past the end stops at the end). */
    private static StubServer.Reply file(StubServer.Call call, String name) {
        byte[] bytes = files.get(name);
        if (bytes == null) {
            return StubServer.Reply.status(404);
        }
        String range = call.header("Range");
        if (range == null) {
            return StubServer.Reply.bytes("application/octet-stream", bytes);
        }
        if (stalled) {
            return StubServer.Reply.status(503);
        }
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int from = Integer.parseInt(bounds[0]);
        int to = bounds[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(bounds[1]), bytes.length - 1);
        if (from >= bytes.length || from > to) {
            StubServer.Reply reply = StubServer.Reply.status(416);
            reply.headers.put("Content-Range", "bytes */" + bytes.length);
            return reply;
        }
        StubServer.Reply reply = new StubServer.Reply(206, "application/octet-stream", Arrays.copyOfRange(bytes, from, to + 1));
        reply.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        return reply;
    }

    /** A zip of the given entries, name and bytes in turn. */
    static byte[] zip(Object... entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** A tenth of a second of quiet: 8-bit mono WAV at 8 kHz. */
    private static byte[] wav() {
        int samples = 800;
        byte[] wav = new byte[44 + samples];
        java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        Arrays.fill(wav, 44, wav.length, (byte) 128);
        return wav;
    }
}
