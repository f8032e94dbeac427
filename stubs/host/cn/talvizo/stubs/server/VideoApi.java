package cn.talvizo.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the API server's videos: a small library in memory. The list gives the videos
 * that have begun (play) and those still to come (trailer, the fore notice), leaving out those
 * past their end; a video's url counts a play. Each video's thumbnail (one solid colour) and the
 * video file itself (video.mp4 beside this class, two seconds of one colour) are served here too.
 */
public final class VideoApi {

    private static final long DAY = 24L * 3600 * 1000;

    /** One video of the library. */
    private static final class Video {
        final String id;
        final String name;
        final String director;
        final String starring;
        final String introduction;
        final String[] types;
        final long began;
        final long end;
        final int colour;
        final int praises;
        int clicks;

        Video(String id, String name, String director, String starring, String introduction, String[] types,
              long began, long end, int colour, int praises, int clicks) {
            this.id = id;
            this.name = name;
            this.director = director;
            this.starring = starring;
            this.introduction = introduction;
            this.types = types;
            this.began = began;
            this.end = end;
            this.colour = colour;
            this.praises = praises;
            this.clicks = clicks;
        }
    }

    private static final List<Video> library = new ArrayList<>();

    static {
        long now = System.currentTimeMillis();
        library.add(new Video("1", "正念减压入门", "李明", "王芳、张伟", "跟随引导，用十分钟觉察呼吸与身体，放下紧张。",
                new String[]{"心理", "减压"}, now - 10 * DAY, now + 30 * DAY, 0x2E7D32, 128, 356));
        library.add(new Video("2", "睡前放松冥想", "陈静", "刘洋", "",
                new String[]{"冥想", "睡眠"}, now - 3 * DAY, now + 60 * DAY, 0x1565C0, 64, 97));
        library.add(new Video("3", "情绪管理工作坊", "赵磊", "孙悦、周航", "认识情绪的来源，学习调节情绪的方法。",
                new String[]{"心理", "讲座"}, now + 7 * DAY, now + 90 * DAY, 0xC62828, 12, 0));
        library.add(new Video("4", "压力与睡眠讲座", "吴敏", "郑凯", "已结束的讲座。",
                new String[]{"讲座"}, now - 60 * DAY, now - DAY, 0x6A1B9A, 40, 210));
    }

    private VideoApi() {
    }

    static void register(StubServer server) {
        server.route("/api/video/videolist/", call -> {
            long now = System.currentTimeMillis();
            JSONArray play = new JSONArray();
            JSONArray trailer = new JSONArray();
            synchronized (library) {
                for (Video video : library) {
                    if (video.end > now) {
                        (video.began <= now ? play : trailer).put(json(video, "http://" + call.header("Host")));
                    }
                }
            }
            return StubServer.Reply.ok(new JSONObject().put("play", play).put("trailer", trailer));
        });
        server.route("/api/video/videourl/", call -> {
            Video video = find(call.rest("/api/video/videourl/"));
            if (video == null) {
                return StubServer.Reply.error(404, "no such video");
            }
            synchronized (library) {
                video.clicks++;
            }
            return StubServer.Reply.ok(new JSONObject()
                    .put("url", "http://" + call.header("Host") + "/video/files/" + video.id + ".mp4")
                    .put("lib_id", library.indexOf(video) + 1));
        });
        server.route("/video/thumb/", call -> {
            Video video = find(call.rest("/video/thumb/").replace(".png", ""));
            if (video == null) {
                return StubServer.Reply.status(404);
            }
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(video.colour));
            graphics.fillRect(0, 0, 160, 90);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return StubServer.Reply.bytes("image/png", png.toByteArray());
        });
        server.route("/video/files/", call -> {
            if (find(call.rest("/video/files/").replace(".mp4", "")) == null) {
                return StubServer.Reply.status(404);
            }
            try (InputStream in = VideoApi.class.getResourceAsStream("video.mp4")) {
                return StubServer.Reply.bytes("video/mp4", in.readAllBytes());
            }
        });
    }

    private static Video find(String id) {
        synchronized (library) {
            for (Video video : library) {
                if (video.id.equals(id)) {
                    return video;
                }
            }
        }
        return null;
    }

    private static JSONObject json(Video video, String host) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return new JSONObject()
                .put("id", video.id)
                .put("video_id", video.id)
                .put("name", video.name)
                .put("img_url", host + "/video/thumb/" + video.id + ".png")
                .put("introduction", video.introduction)
                .put("director", video.director)
                .put("starring", video.starring)
                .put("praise_cnt", String.valueOf(video.praises))
                .put("click_cnt", String.valueOf(video.clicks))
                .put("time_began", format.format(new Date(video.began)))
                .put("time_end", format.format(new Date(video.end)))
                .put("slogan", video.name)
                .put("type", new JSONArray(video.types));
    }
}
