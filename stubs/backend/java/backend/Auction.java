package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.m;

/**
 * Part of the backend's replacement: the auction web app's site (auction.example, the app's
 * base.Api). The home page; the device statistics the app posts at start; whether to ask for
 * notifications; the head icon and show-order photo uploads (multipart, kept in memory and served
 * back under /upload/); whether a session's user has bound a phone; and the activity shares the
 * app reports. Data: auction.json.
 */
public final class Auction {

    private static final JsonObject data = Backend.load("auction.json");
    private static final Map<String, String> phones = new HashMap<>();
    private static final List<Map<String, String>> statistics = new ArrayList<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static final Map<String, Integer> shares = new HashMap<>();

    static {
        for (JsonElement e : data.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            phones.put(s.get("sid").getAsString(), s.get("phone").getAsString());
        }
    }

    /** The device statistics posted to app/tongji: imei, phone_type, source. */
    public static List<Map<String, String>> statistics() {
        synchronized (Backend.class) {
            return new ArrayList<>(statistics);
        }
    }

    /** The bytes of the file uploaded to this URL (from an upload's answer), or null. */
    public static byte[] upload(String url) {
        synchronized (Backend.class) {
            return uploads.get(url);
        }
    }

    /** How many shares of this activity the app reported. */
    public static int shares(String id) {
        synchronized (Backend.class) {
            Integer n = shares.get(id);
            return n == null ? 0 : n;
        }
    }

    static Object handle(Backend.Req r) {
        switch (r.path) {
            case "/":
                r.type = "text/html; charset=utf-8";
                String name = data.get("site_name").getAsString();
                return ("<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name
                        + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
            case "/app/tongji":
                Map<String, String> device = new HashMap<>();
                device.put("imei", r.get("imei"));
                device.put("phone_type", r.get("phone_type"));
                device.put("source", r.get("source"));
                statistics.add(device);
                return m("status", "0", "message", "ok");
            case "/app/isPush":
                return m("code", "0", "status", m("status", data.get("push_prompt").getAsString()));
            case "/app/uploadHeadIco":
                if (r.get("uid").isEmpty()) return m("status", "1", "message", "请先登录");
                return stored(r, "headico", "head_" + r.get("uid"));
            case "/app/uploadSunPic":
                return stored(r, "sun_pic", "sun");
            case "/app/isBindPhone":
                String phone = phones.get(r.get("sid"));
                if (phone == null) return m("code", "1", "status", "0", "message", "请先登录");
                return m("code", "0", "status", phone.isEmpty() ? "0" : "1");
            case "/app/activityShare":
                String id = r.get("id");
                shares.put(id, shares(id) + 1);
                return m("code", "0", "status", "0", "count", shares(id));
            default:
                if (r.path.startsWith("/upload/") && uploads.containsKey(r.url)) {
                    r.type = "image/jpeg";
                    return uploads.get(r.url);
                }
                return null;
        }
    }

    /** Keeps the file of the field under a new /upload/ URL and answers that URL. */
    private static Object stored(Backend.Req r, String field, String prefix) {
        byte[] file = r.files.get(field);
        if (file == null || file.length == 0) return m("status", "1", "message", "没有图片");
        String url = "http://auction.example/upload/" + prefix + "_" + (uploads.size() + 1) + ".jpg";
        uploads.put(url, file);
        return m("status", "0", "message", "上传成功", "url", url);
    }
}
