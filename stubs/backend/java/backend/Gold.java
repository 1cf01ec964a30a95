package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.Backend.day;
import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.m;
import static backend.Backend.noUser;

/**
 * Part of the backend's replacement (stand-in servers for the app's backend): the gold ledger.
 * Gold by category (cat_id 1 browse .. 8 video), the daily sign-in streak, the task list and each
 * user's task status (0 to do, 1 done and not claimed, 2 claimed), the hourly red packet, the
 * apprentices' tribute to their master, and withdrawals (10000 gold = 1 yuan).
 */
final class Gold {

    static final class Entry {
        final int cat, money;
        final String describe, day = Backend.day(0);
        final long time = Backend.now();
        final Users.User pupil;

        Entry(int cat, int money, String describe, Users.User pupil) {
            this.cat = cat;
            this.money = money;
            this.describe = describe;
            this.pupil = pupil;
        }
    }

    private static final String[] CAT_NAMES = {"提现", "浏览收益", "广告收益", "邀请收益", "活动收益", "红包收益", "任务收益", "推送收益", "视频收益"};
    static final Map<String, Integer> rewards = new LinkedHashMap<>();
    static final List<JsonObject> tasks = new ArrayList<>();
    private static final Random random = new Random();

    static {
        JsonObject data = Backend.load("gold.json");
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("rewards").entrySet()) {
            rewards.put(e.getKey(), e.getValue().getAsInt());
        }
        for (JsonElement t : data.getAsJsonArray("tasks")) tasks.add(t.getAsJsonObject());
    }

    static Object handle(Backend.Req r) {
        Users.User u = r.user;
        switch (r.path) {
            case "/jinbi/getCoinDetail":
                List<Map<String, Object>> table = new ArrayList<>();
                for (Map.Entry<String, Integer> e : rewards.entrySet()) table.add(m("name", e.getKey(), "money", e.getValue()));
                return m("code", 200, "data", table);
            case "/jinbi/getTaskList":
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject t : tasks) {
                    JsonObject out = t.deepCopy();
                    out.addProperty("money", reward(t));
                    out.addProperty("status", status(u, t));
                    if (!t.has("is_show")) out.addProperty("is_show", 1);
                    if (!t.has("url")) out.addProperty("url", "");
                    if (!t.has("pack_name")) out.addProperty("pack_name", "");
                    list.add(out);
                }
                return m("code", 200, "data", list);
            case "/jinbi/getSignMes":
                if (u == null) return noUser();
                return m("code", 200, "sign", m("time", signTime(u), "today_sign", u.signDays.contains(day(0))));
            case "/jinbi/coinAdd":
                return coinAdd(r);
            case "/jinbi/submitTask":
                return submitTask(r);
            case "/jinbi/userCoinNum":
                if (u == null) return noUser();
                int today = 0;
                for (Entry e : u.ledger) {
                    if (e.money > 0 && e.day.equals(day(0))) today += e.money;
                }
                return m("code", 200, "data", m("today_income", String.valueOf(today), "all_income", String.valueOf(balance(u))));
            case "/jinbi/getIncomeList":
                if (u == null) return noUser();
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = u.ledger.size() - 1; i >= 0; i--) {
                    Entry e = u.ledger.get(i);
                    if (!r.get("is_today").equals("1") || e.day.equals(day(0))) {
                        rows.add(m("cat_id", e.cat, "describe", e.describe, "money", e.money, "time", e.time));
                    }
                }
                int n = r.num("page", 1);
                return m("code", 200, "data", m("isEnd", Backend.last(rows, n, 20), "data", Backend.page(rows, n, 20)));
            case "/jinbi/coinExchange":
                if (u == null) return noUser();
                int yuan = r.num("money", 0);
                if (yuan <= 0) return fail(1005, "提现金额不正确");
                if (u.alipayId.isEmpty()) return fail(1006, "请先设置支付宝账户");
                if (balance(u) < yuan * 10000) return fail(1007, "金币不足");
                u.ledger.add(new Entry(0, -yuan * 10000, "提现到支付宝", null));
                u.bills.add(m("status", 0, "describe", "提现到支付宝 " + u.alipayId, "time", Backend.now(), "value", yuan));
                return m("code", 200, "msg", "提现申请已提交");
            case "/jinbi/getReadIncomeTimes":
                if (u == null) return noUser();
                return m("code", 200, "times", reads(u, 0)[0]);
            case "/jinbi/getUserTwodaysRead":
                if (u == null) return noUser();
                int[] t0 = reads(u, 0), t1 = reads(u, 1);
                return m("code", 200, "data", m("today_count", t0[0], "yesterday_count", t1[0], "today", t0[1], "yesterday", t1[1]));
            case "/jinbi/getShowQuanStatus":
                if (u == null) return noUser();
                JsonObject share = find(tasks, "name", "share_wx");
                return m("code", 200, "status", String.valueOf(status(u, share)), "task_id", share.get("id").getAsInt());
            case "/jinbiredpack/getCountRedPack":
                if (u == null) return noUser();
                return m("code", 200, "count", hour().equals(u.redPackHour) ? 0 : 1);
            default:
                return null;
        }
    }

    private static Object coinAdd(Backend.Req r) {
        Users.User u = r.user;
        if (u == null) return noUser();
        int cat = r.num("cat_id", 0), money = r.num("money", 0);
        String describe = r.get("describe").isEmpty() && cat > 0 && cat < CAT_NAMES.length ? CAT_NAMES[cat] : r.get("describe");
        if (cat == 6 && !r.get("qiandao").isEmpty()) {
            if (u.signDays.contains(day(0))) return fail(1001, "今日已签到");
            int signDay = signTime(u) + 1;
            if (r.num("qiandao", 0) != signDay) return fail(1002, "签到天数不正确");
            money = rewards.get("sign_" + signDay);
            u.signDays.add(day(0));
        } else if (cat == 6 && r.num("task_id", 0) > 0) {
            JsonObject t = find(tasks, "id", r.num("task_id", 0));
            if (t == null || status(u, t) != 1) return fail(1004, "任务未完成或奖励已领取");
            u.tasks.put(key(t), 2);
            money = reward(t);
        } else if (cat == 5) {
            if (hour().equals(u.redPackHour)) return fail(1003, "已领取当前时段宝箱金币");
            u.redPackHour = hour();
            money = 10 + random.nextInt(91);
        } else if (money <= 0) {
            return fail(1005, "金币数不正确");
        }
        if (cat == 8) done(u, "video");
        credit(u, cat, money, describe);
        return m("code", 200, "msg", "领取成功", "money", money);
    }

    private static Object submitTask(Backend.Req r) {
        Users.User u = r.user;
        if (u == null) return noUser();
        JsonObject t = find(tasks, "id", r.num("task_id", 0));
        if (t == null) return fail(1001, "任务不存在");
        if (status(u, t) != 0) return fail(1002, "重复提交任务");
        String name = t.get("name").getAsString();
        int reads = reads(u, 0)[0];
        if (name.equals("read_quan") && reads < 2 || name.equals("read_quan5") && reads < 10) return fail(1004, "浏览次数不够，继续加油");
        if (name.equals("write_master")) {
            Users.User master = Users.byInviteCode(r.get("master_invite"));
            if (master == null || master == u || master.master == u || u.master != null) return fail(1005, "邀请码不正确");
            u.master = master;
            u.masterTime = Backend.now();
            done(master, "first_recruit");
            done(master, "recruit");
        }
        u.tasks.put(key(t), 1);
        return m("code", 200, "msg", "任务完成");
    }

    /** Adds gold to the ledger; a pupil's master gets a tenth of it. */
    private static void credit(Users.User u, int cat, int money, String describe) {
        u.ledger.add(new Entry(cat, money, describe, null));
        if (u.master != null && money / 10 > 0) {
            String who = u.name.isEmpty() ? u.phone.replaceAll("(\\d{3})\\d{4}(\\d*)", "$1****$2") : u.name;
            u.master.ledger.add(new Entry(3, money / 10, "徒弟" + who + "贡献", u));
        }
    }

    static int balance(Users.User u) {
        int sum = 0;
        for (Entry e : u.ledger) sum += e.money;
        return sum;
    }

    /** Browse rewards (cat 1) daysAgo days back: {count, gold}. */
    private static int[] reads(Users.User u, int daysAgo) {
        int[] c = new int[2];
        for (Entry e : u.ledger) {
            if (e.cat == 1 && e.day.equals(day(daysAgo))) {
                c[0]++;
                c[1] += e.money;
            }
        }
        return c;
    }

    /** Days signed in a row, in a cycle of 7: today's place once signed, else the days before. */
    private static int signTime(Users.User u) {
        boolean today = u.signDays.contains(day(0));
        int streak = 0;
        while (u.signDays.contains(day(streak + (today ? 0 : 1)))) streak++;
        return today ? (streak - 1) % 7 + 1 : streak % 7;
    }

    private static String hour() {
        return new SimpleDateFormat("yyyy-MM-dd HH").format(new Date());
    }

    private static int reward(JsonObject t) {
        Integer money = rewards.get(t.get("name").getAsString());
        return money == null ? 0 : money;
    }

    /** A daily task's status is kept per day. */
    private static String key(JsonObject t) {
        return (t.get("is_daily").getAsInt() == 1 ? day(0) : "") + "#" + t.get("id").getAsInt();
    }

    private static int status(Users.User u, JsonObject t) {
        Integer s = u == null ? null : u.tasks.get(key(t));
        return s == null ? 0 : s;
    }

    /** Marks a task done by what the user did elsewhere. */
    private static void done(Users.User u, String name) {
        JsonObject t = find(tasks, "name", name);
        if (status(u, t) == 0) u.tasks.put(key(t), 1);
    }
}
