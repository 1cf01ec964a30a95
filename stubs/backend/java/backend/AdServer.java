package backend;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static backend.Backend.m;

/**
 * Part of the backend's replacement (stand-in servers for the app's backend): the ad server on
 * ads.example, a plain stand-in. POST /ad/get with {appkey, pid, ...} answers the
 * one ad of its data, with load, show and click report URLs on its own host; the GET pings to them
 * are counted per URL. A slot its data leaves to partner networks gets code "0" and their list (q)
 * instead. The ad SDK reads only the first line of the answer, so it is one line, with every
 * non-ASCII character escaped.
 */
final class AdServer {

    static final JsonObject ad = Backend.load("ad.json");
    static final Map<String, Integer> pings = new HashMap<>();
    private static int requests;

    static Object handle(Backend.Req r) {
        if (r.path.equals("/ad/get")) {
            String pid = r.get("pid");
            if (pid.isEmpty()) return escape(Backend.GSON.toJson(m("code", "400")));
            if (ad.getAsJsonObject("partners").has(pid)) {
                return escape(Backend.GSON.toJson(m("code", "0", "q", ad.getAsJsonObject("partners").get(pid))));
            }
            String report = "http://ads.example/report/%s?ad=" + ad.get("id").getAsString() + "&pid=" + pid;
            Map<String, Object> one = m("action_type", 0, "image_url", ad.get("image_url"), "title", ad.get("title"),
                    "desc", ad.get("desc"), "icon", ad.get("icon"), "landing_url", ad.get("landing_url"),
                    "adw", ad.get("adw"), "adh", ad.get("adh"),
                    "load_report", Arrays.asList(String.format(report, "load")),
                    "show_report", Arrays.asList(String.format(report, "show")),
                    "click_report", Arrays.asList(String.format(report, "click")));
            return escape(Backend.GSON.toJson(m("code", "200", "clk", String.valueOf(++requests), "ads", Arrays.asList(one))));
        }
        if (r.path.startsWith("/report/")) {
            Integer n = pings.get(r.url);
            pings.put(r.url, n == null ? 1 : n + 1);
            return new byte[0];
        }
        return null;
    }

    private static String escape(String json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }
}
