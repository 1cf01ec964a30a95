package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.find;
import static backend.Backend.m;
import static backend.Backend.s;

/**
 * Part of the backend's replacement (stand-in servers for the app's backend): the short-video API
 * on open.k.360kan.com. Channels, a channel's list paged by the backdata cursor (direction down
 * starts again, up goes on), a video's play address (a small file the server serves), related
 * videos and an author's page, paged by pageNo from 0. Answers carry errno 0, or an error number.
 */
final class VideoApi {

    private static final JsonObject data = Backend.load("video.json");
    static final List<JsonObject> videos = new ArrayList<>();

    static {
        for (JsonElement v : data.getAsJsonArray("videos")) videos.add(v.getAsJsonObject());
    }

    static Object handle(Backend.Req r) {
        int size = r.num("pageSize", 20);
        switch (r.path) {
            case "/api/server/video/channel":
                return m("errno", 0, "data", data.get("channels"));
            case "/api/server/video/list":
                List<Map<String, Object>> channel = new ArrayList<>();
                for (JsonObject v : videos) {
                    if (r.get("channel_id").isEmpty() || r.get("channel_id").equals(v.get("ch").getAsString())) channel.add(out(v));
                }
                int from = r.get("direction").equals("up") ? Math.max(r.num("backdata", 0), 0) : 0;
                return m("errno", 0, "data", m("backdata", String.valueOf(Math.min(from + size, Math.max(channel.size(), from))),
                        "list", Backend.page(channel.subList(Math.min(from, channel.size()), channel.size()), 1, size)));
            case "/api/server/video/play":
                JsonObject v = find(videos, "id", videoId(r));
                if (v == null) return m("errno", 404, "errmsg", "视频不存在");
                v.addProperty("plays", v.get("plays").getAsInt() + 1);
                return m("errno", 0, "data", m("id", v.get("id"), "title", v.get("title"), "cover", cover(v),
                        "duration", v.get("dur").getAsString(), "cdn_url", "http://open.k.360kan.com/video/" + s(v, "id") + ".mp4"));
            case "/api/server/video/relate":
                JsonObject of = find(videos, "id", videoId(r));
                if (of == null) return m("errno", 404, "errmsg", "视频不存在");
                List<Map<String, Object>> related = new ArrayList<>();
                for (JsonObject o : videos) {
                    if (o != of && o.get("ch").equals(of.get("ch"))) related.add(out(o));
                }
                return m("errno", 0, "data", Backend.page(related, r.num("pageNo", 0) + 1, size));
            case "/api/server/video/protal":
                JsonObject author = author(r.get("authorUid"));
                if (author == null) return m("errno", 404, "errmsg", "作者不存在");
                List<Map<String, Object>> own = new ArrayList<>();
                for (JsonObject o : videos) {
                    if (s(o, "uid").equals(s(author, "uid"))) own.add(out(o));
                }
                int page = r.num("pageNo", 0) + 1;
                return m("errno", 0, "data", m("authorInfo", author, "isEnd", Backend.last(own, page, size) ? 1 : 0,
                        "list", Backend.page(own, page, size)));
            default:
                return null;
        }
    }

    /** The video id comes as the keyword, whose key HttpUtils leaves empty. */
    private static String videoId(Backend.Req r) {
        return r.get("");
    }

    private static JsonObject author(String uid) {
        for (JsonElement a : data.getAsJsonArray("authors")) {
            if (s(a.getAsJsonObject(), "uid").equals(uid)) return a.getAsJsonObject();
        }
        return null;
    }

    private static Map<String, Object> out(JsonObject v) {
        JsonObject author = author(s(v, "uid"));
        return m("id", s(v, "id"), "title", s(v, "title"), "cover", cover(v), "playCnt", v.get("plays").getAsInt(),
                "duration", s(v, "dur"), "author", m("uid", s(author, "uid"), "avatar", s(author, "avatar"), "name", s(author, "name")));
    }

    private static String cover(JsonObject v) {
        return "http://img.example/video/" + s(v, "id") + ".png";
    }

}
