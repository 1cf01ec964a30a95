package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.m;
import static backend.Backend.noUser;
import static backend.Backend.s;

/**
 * Part of the backend's replacement (stand-in servers for the app's backend): the coupon catalogue.
 * Home index, categories with sub-tags, articles filtered by tag, category, sub-tag, keyword and sex
 * and paged (10 a page, toEnd on the last), albums, coupon details, favourites, search, the
 * statistics the app posts, and the small settings the app reads (ad gold, campaign message,
 * Taobao password, invite text, version).
 */
final class Catalogue {

    private static final JsonObject data = Backend.load("catalogue.json");
    static final List<JsonObject> articles = new ArrayList<>();
    private static final List<JsonObject> categories = new ArrayList<>();
    private static final Map<String, String> catSex = new HashMap<>();
    static final List<Map<String, String>> statistics = new ArrayList<>();
    private static final Random random = new Random();
    private static final Comparator<JsonObject> BY_VOLUME = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            return b.get("volume").getAsInt() - a.get("volume").getAsInt();
        }
    };

    static {
        for (JsonElement c : data.getAsJsonArray("categories")) {
            categories.add(c.getAsJsonObject());
            catSex.put(s(c.getAsJsonObject(), "name"), s(c.getAsJsonObject(), "sex"));
        }
        long start = Backend.now();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            int id = a.get("id").getAsInt();
            if (!a.has("is_album")) a.addProperty("is_album", 0);
            if (!a.has("url")) a.addProperty("url", "");
            a.addProperty("cover", "http://img.example/item/" + id + ".png");
            a.addProperty("cover1", "http://img.example/item/" + id + ".png");
            a.addProperty("deadline", start + a.get("days").getAsInt() * 86400L);
            a.addProperty("sex", catSex.containsKey(s(a, "cat")) ? catSex.get(s(a, "cat")) : "");
            if (!album(a)) {
                String itemId = String.valueOf(580000 + id);
                double pre = a.get("price_pre").getAsDouble(), behind = a.get("price_behind").getAsDouble();
                a.addProperty("item_id", itemId);
                a.addProperty("subtitle", pre > 0 ? "原价" + money(pre) + "，券后" + money(behind) + "包邮" : "限时免费领");
                a.addProperty("price_text", "仅剩" + a.get("days").getAsInt() + "天");
                a.addProperty("shop_pic", "http://img.example/shop/" + id + ".png");
                a.addProperty("url_quan", "http://item.example/quan?item_id=" + itemId);
                a.addProperty("url_item", "http://item.example/item?item_id=" + itemId);
                if (pre > 0 && behind <= 9.9) a.getAsJsonArray("tags").add("9.9包邮");
            }
            articles.add(a);
        }
        // an album shows its first three articles, its count and its lowest price
        for (JsonObject a : articles) {
            if (!album(a)) continue;
            JsonArray ppzc = new JsonArray();
            int total = 0, volume = 0;
            JsonObject cheapest = null;
            for (JsonObject item : articles) {
                if (album(item) || !tags(item).contains(s(a, "tag"))) continue;
                if (total++ < 3) ppzc.add(item);
                volume += item.get("volume").getAsInt();
                if (cheapest == null || item.get("price_behind").getAsDouble() < cheapest.get("price_behind").getAsDouble()) cheapest = item;
            }
            a.add("ppzc", ppzc);
            a.addProperty("ppzc_total", total);
            a.addProperty("item_id", "");
            a.addProperty("volume", volume);
            a.addProperty("is_tmall", 0);
            a.addProperty("price_pre", cheapest == null ? 0 : cheapest.get("price_pre").getAsDouble());
            a.addProperty("price_behind", cheapest == null ? 0 : cheapest.get("price_behind").getAsDouble());
            a.addProperty("price_text", cheapest == null ? "" : "低至" + money(cheapest.get("price_behind").getAsDouble()) + "元");
        }
    }

    static Object handle(Backend.Req r) {
        Users.User u = r.user;
        String sex = r.get("sex");
        switch (r.path) {
            case "/indexMoving":
                List<JsonObject> hot = new ArrayList<>(), ppyx = new ArrayList<>(), today = new ArrayList<>();
                for (JsonObject a : articles) {
                    if (!visible(a, sex)) continue;
                    if (tags(a).contains("hot")) hot.add(a);
                    if (tags(a).contains("品牌专场")) ppyx.add(a);
                    if (tags(a).contains("今日必买")) today.add(a);
                }
                Collections.sort(hot, BY_VOLUME);
                return m("code", 200, "data", m("articleCat", categories(sex), "slides", data.get("slides"),
                        "funcIcon", data.get("funcIcon"), "hot", Backend.page(hot, 1, 10), "ppyx", Backend.page(ppyx, 1, 8),
                        "today_buy", Backend.page(today, 1, 8), "today_buy_total", today.size(), "ppyx_total", ppyx.size()));
            case "/indexMovingSimple":
                return m("code", 200, "data", categories(sex));
            case "/articles":
                return articles(r);
            case "/jinbi/getQuanDetail":
                JsonObject a = byItemId(r.get("item_id"));
                if (a == null) return fail(500, "商品已下架");
                int id = a.get("id").getAsInt();
                return m("code", 200, "data", m("article", a, "collect", u == null ? 2 : u.collects.contains(id) ? 1 : 0,
                        "img", new String[] {s(a, "cover"), "http://img.example/detail/" + id + ".png"},
                        "imgurl", "http://api.coupon.example/h5/detail/index.html?item_id=" + s(a, "item_id"),
                        "share", "http://api.coupon.example/h5/share/index.html?item_id=" + s(a, "item_id")));
            case "/jinbicollect/addCollect":
                if (u == null) return noUser();
                if (find(articles, "id", r.num("article_id", 0)) == null) return fail(404, "商品不存在");
                if (!u.collects.add(r.num("article_id", 0))) return fail(1001, "已经收藏过了");
                return m("code", 200, "msg", "收藏成功");
            case "/jinbicollect/removeCollect":
                if (u == null) return noUser();
                if (!u.collects.remove(r.num("article_id", 0))) return fail(1002, "没有收藏这件商品");
                return m("code", 200, "msg", "已取消收藏");
            case "/jinbicollect/getCollectList":
                if (u == null) return noUser();
                List<JsonObject> collected = new ArrayList<>();
                for (Integer c : u.collects) collected.add(0, find(articles, "id", c));
                // the newest first, 10 a page; an empty page past the end
                return m("code", 200, "data", Backend.page(collected, r.num("page", 1), 10));
            case "/addStatist":
                Map<String, String> stat = new HashMap<>();
                stat.put("type", r.get("type"));
                stat.put("article_id", r.get("article_id"));
                stat.put("user", u == null ? "" : String.valueOf(u.id));
                statistics.add(stat);
                return m("code", 200, "msg", "ok");
            case "/jinbiad/getAdCoin":
                JsonObject coin = data.getAsJsonObject("adCoin");
                return m("code", 200, "coin", coin.get("coin"), "rate", coin.get("rate"), "time", coin.get("time"));
            case "/activity/getActivityMsg":
                return m("code", 200, "data", data.get("activityMsg"));
            case "/tkl/getTkl":
                List<JsonObject> hotItems = new ArrayList<>();
                for (JsonObject item : articles) {
                    if (!album(item) && tags(item).contains("hot")) hotItems.add(item);
                }
                JsonObject pick = hotItems.get(random.nextInt(hotItems.size()));
                String tkl = "【" + s(pick, "title") + "】复制这条信息￥" + Long.toString(Long.parseLong(s(pick, "item_id")), 36) + "￥后打开手机淘宝";
                return m("code", 200, "data", m("tkl", tkl, "item_id", s(pick, "item_id")));
            case "/invited/doc":
                if (u == null) return noUser();
                String link = "http://api.example/h5_sqsc/wechat_h5/index.html?invited_code=" + u.invitedCode;
                return m("code", 200, "content", String.format(s(data, "inviteDoc"), u.invitedCode, link));
            case "/checkVersion":
                JsonObject v = data.getAsJsonObject("version");
                return m("code", 200, "ver", v.get("ver"), "force", v.get("force"), "url", v.get("url"));
            default:
                if (r.path.startsWith("/articles/")) {
                    JsonObject al = find(articles, "id", r.path.substring("/articles/".length()));
                    if (al == null || !album(al)) return fail(404, "专辑不存在");
                    return m("code", 200, "data", al);
                }
                return null;
        }
    }

    /**
     * tag (a tag or a category; "all" or empty: any), cat, sec_tag, q, sex, or item_id: the
     * recommendations for that article, the same category's other articles first, then the other
     * commodities.
     */
    private static Object articles(Backend.Req r) {
        String tag = r.get("tag"), q = r.get("q");
        JsonObject base = r.get("item_id").isEmpty() ? null : byItemId(r.get("item_id"));
        List<JsonObject> list = new ArrayList<>(), others = new ArrayList<>();
        for (JsonObject a : articles) {
            if (!visible(a, r.get("sex"))) continue;
            if (!r.get("item_id").isEmpty()) {
                if (base == null || a == base || album(a) || !s(a, "url").isEmpty()) continue;
                if (!s(a, "cat").equals(s(base, "cat"))) {
                    others.add(a);
                    continue;
                }
            } else if (!tag.isEmpty() && !tag.equals("all") && !tags(a).contains(tag) && !tag.equals(s(a, "cat"))
                    || !r.get("cat").isEmpty() && !r.get("cat").equals(s(a, "cat"))
                    || !r.get("sec_tag").isEmpty() && !r.get("sec_tag").equals(s(a, "sec_tag"))
                    || !q.isEmpty() && !s(a, "title").contains(q) && !q.equals(s(a, "sec_tag")) && !q.equals(s(a, "cat"))) {
                continue;
            }
            list.add(a);
        }
        list.addAll(others);
        int n = r.num("page", 1);
        if (n > 1 && Backend.page(list, n, 10).isEmpty()) return fail(400, "没有更多了");
        List<JsonObject> ranking = new ArrayList<>(), free = new ArrayList<>();
        for (JsonObject a : list) {
            if (album(a)) continue;
            ranking.add(a);
            if (tags(a).contains("9.9包邮")) free.add(a);
        }
        Collections.sort(ranking, BY_VOLUME);
        return m("code", 200, "data", m("toEnd", Backend.last(list, n, 10), "data", Backend.page(list, n, 10),
                "ranking_data", Backend.page(ranking, 1, 6), "free_shipping_data", Backend.page(free, 1, 6),
                "free_shipping_total", free.size()));
    }

    private static List<JsonObject> categories(String sex) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : categories) {
            if (sex.isEmpty() || s(c, "sex").isEmpty() || s(c, "sex").equals(sex)) list.add(c);
        }
        return list;
    }

    private static boolean visible(JsonObject a, String sex) {
        return sex.isEmpty() || s(a, "sex").isEmpty() || s(a, "sex").equals(sex);
    }

    private static boolean album(JsonObject a) {
        return a.get("is_album").getAsInt() == 1;
    }

    private static List<String> tags(JsonObject a) {
        List<String> list = new ArrayList<>();
        for (JsonElement t : a.getAsJsonArray("tags")) list.add(t.getAsString());
        return list;
    }

    private static JsonObject byItemId(String itemId) {
        for (JsonObject a : articles) {
            if (!album(a) && s(a, "item_id").equals(itemId)) return a;
        }
        return null;
    }

    private static String money(double d) {
        return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
    }
}
