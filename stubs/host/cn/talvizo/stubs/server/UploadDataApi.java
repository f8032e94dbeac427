package cn.talvizo.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers' stored results: the platform's insertUploadData2 and
 * getUploadDataListAll, and the API server's users/upload_data. Each upload is kept in memory in
 * the record form the list serves back; the list gives one user's records of one program, newest
 * first, a page of rows at a time.
 */
public final class UploadDataApi {

    /** One stored upload: its owner, program, start (ms), order of arrival and record. */
    private static final class Upload {
        final String userId;
        final String program;
        final long start;
        final int number;
        final JSONObject record;

        Upload(String userId, String program, long start, int number, JSONObject record) {
            this.userId = userId;
            this.program = program;
            this.start = start;
            this.number = number;
            this.record = record;
        }
    }

    private static final List<Upload> uploads = new ArrayList<>();

    private UploadDataApi() {
    }

    static void register(StubServer server) {
        server.route("/uploaddata/2.0/insertUploadData2", call -> {
            JSONObject record = call.json();
            return store(record.optString("userId"), record.optString("project_name"), record.optString("Star_time"), record);
        });
        server.route("/api/users/upload_data", call -> {
            JSONObject body = call.json();
            JSONObject record = new JSONObject(body.toString());
            // the API server keeps its times as epoch seconds
            record.put("startTime", millis(body.optString("startTime")) / 1000);
            record.put("endTime", millis(body.optString("endTime")) / 1000);
            return store(body.optString("userId"), body.optString("programName"), body.optString("startTime"), record);
        });
        server.route("/uploaddata/1.0/getUploadDataListAll", call -> {
            Map<String, String> form = call.form();
            int page = Integer.parseInt(form.getOrDefault("pages", "0"));
            int rows = Integer.parseInt(form.getOrDefault("rows", "10"));
            List<Upload> found = new ArrayList<>();
            synchronized (uploads) {
                for (Upload upload : uploads) {
                    if (upload.userId.equals(form.get("userId")) && upload.program.equals(form.get("programName"))) {
                        found.add(upload);
                    }
                }
            }
            found.sort((a, b) -> a.start != b.start ? Long.compare(b.start, a.start) : b.number - a.number);
            JSONArray data = new JSONArray();
            for (int i = page * rows; i < Math.min(found.size(), (page + 1) * rows); i++) {
                data.put(found.get(i).record);
            }
            return StubServer.Reply.ok(data);
        });
    }

    /** Keeps an upload of a known user and answers with its number. */
    private static StubServer.Reply store(String userId, String program, String start, JSONObject record) throws Exception {
        if (userId.isEmpty() || program.isEmpty()) {
            return StubServer.Reply.error(400, "userId and program name are required");
        }
        synchronized (uploads) {
            Upload upload = new Upload(userId, program, millis(start), uploads.size() + 1, record);
            uploads.add(upload);
            return StubServer.Reply.ok(String.valueOf(upload.number));
        }
    }

    /** A time sent as "yyyy/MM/dd HH:mm:ss" or "yyyy-MM-dd HH:mm:ss" in ms, 0 if neither. */
    private static long millis(String time) {
        for (String pattern : new String[]{"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"}) {
            try {
                return new SimpleDateFormat(pattern).parse(time).getTime();
            } catch (ParseException e) {
                // the other form
            }
        }
        return 0;
    }
}
