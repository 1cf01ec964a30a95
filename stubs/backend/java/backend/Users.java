package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.noUser;

/**
 * Part of the backend's replacement (stand-in servers for the app's backend): the users. The SMS
 * gateway, phone-code login, WeChat login and binding, tokens, the profile, the Alipay account,
 * apprentices (pupils), the withdrawal bills and the feedback.
 */
final class Users {

    static final class User {
        final int id;
        String phone = "", name = "", avatar = "", wxId = "", sex = "", invitedCode, alipayId = "", alipayName = "",
                redPackHour = "";
        User master;
        long masterTime;
        final List<Gold.Entry> ledger = new ArrayList<>();
        final Map<String, Integer> tasks = new HashMap<>();
        final TreeSet<String> signDays = new TreeSet<>(), loginDays = new TreeSet<>();
        final LinkedHashSet<Integer> collects = new LinkedHashSet<>();
        final List<Map<String, Object>> bills = new ArrayList<>();

        User(int id) {
            this.id = id;
        }
    }

    static final List<User> all = new ArrayList<>();
    static final Map<String, User> tokens = new HashMap<>();
    static final Map<String, String> smsCodes = new HashMap<>();
    static final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private static final Random random = new Random();

    static User byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    static Object handle(Backend.Req r) {
        User u = r.user;
        switch (r.path) {
            case "/sendSmsMJ":
                if (!r.get("phone").matches("1\\d{10}")) return fail(400, "手机号格式不正确");
                String code = String.valueOf(1000 + random.nextInt(9000));
                smsCodes.put(r.get("phone"), code);
                // The code is only printed to standard output in this stub, unlike a real SMS
                // endpoint, which sends it to the phone as a text message.
                System.out.println("SMS to " + r.get("phone") + ": 验证码 " + code);
                return m("code", 200, "msg", "验证码已发送");
            case "/loginMJ":
                return login(r);
            case "/checkWXNew":
                User wx = find(r.get("wx_id"), null);
                if (r.get("wx_id").isEmpty() || wx == null) return m("code", 200, "status", "0", "msg", "该微信未绑定手机号");
                return loggedIn(wx, "1");
            case "/jinbi/getUserMsg":
                if (u == null) return noUser();
                return m("code", 200, "data", m("id", u.id, "phone", u.phone, "name", u.name, "avatar", u.avatar,
                        "invited_code", u.invitedCode, "sex", u.sex, "wx_id", u.wxId));
            case "/jinbi/updateUserMsg":
                return update(r);
            case "/jinbi/getUserLoginMsg":
                if (u == null) return noUser();
                return m("code", 200, "data", m("login_days", u.loginDays.size(),
                        "today_islogin", u.loginDays.contains(Backend.day(0)) ? 1 : 0));
            case "/jinbi/getUserAlipayAccount":
                if (u == null) return noUser();
                return m("code", 200, "data", m("alipay_id", u.alipayId, "alipay_name", u.alipayName));
            case "/jinbi/alipayAccount":
                if (u == null) return noUser();
                if (r.get("alipay_id").isEmpty() || r.get("alipay_name").isEmpty()) return fail(1001, "请填写支付宝账号和姓名");
                u.alipayId = r.get("alipay_id");
                u.alipayName = r.get("alipay_name");
                return m("code", 200, "msg", "保存成功");
            case "/jinbi/getPupilList":
                return pupils(r);
            case "/jinbi/getPupilIncomeList":
                return pupilIncome(r);
            case "/jinbi/getPupilOfferCoinTotal":
                if (u == null) return noUser();
                List<User> mine = pupilsOf(u);
                return m("code", mine.isEmpty() ? 1002 : 200, "data", m("invite_total", mine.size(), "coin_total", tribute(u, null)));
            case "/jinbi/feedback":
                if (u == null) return noUser();
                if (r.get("content").trim().isEmpty()) return fail(1001, "请填写反馈内容");
                feedbacks.add(m("user", u.id, "content", r.get("content"), "contact", r.get("contact"), "images", r.uploads.size()));
                return m("code", 200, "msg", "反馈已提交，感谢您的支持");
            case "/jinbi/getUserAllBill":
            case "/jinbi/getUserUntreatedBill":
                if (u == null) return noUser();
                List<Map<String, Object>> bills = new ArrayList<>();
                for (int i = u.bills.size() - 1; i >= 0; i--) {
                    if (r.path.endsWith("AllBill") || u.bills.get(i).get("status").equals(0)) bills.add(u.bills.get(i));
                }
                int n = r.num("page", 1);
                return m("code", 200, "data", m("bill", Backend.page(bills, n, 10), "isEnd", Backend.last(bills, n, 10)));
            default:
                return null;
        }
    }

    private static Object login(Backend.Req r) {
        String phone = r.get("phone");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(r.get("yzm"))) return fail(400, "验证码错误");
        smsCodes.remove(phone);
        User u = find(null, phone);
        if (u == null) u = create(phone);
        String wxId = r.get("wx_id");
        if (!wxId.isEmpty() && !wxId.equals("null")) {
            User other = find(wxId, null);
            if (other != null && other != u) return fail(1001, "该微信已绑定其他手机号");
            u.wxId = wxId;
            if (u.name.isEmpty() && !r.get("wx_name").equals("null")) u.name = r.get("wx_name");
            if (u.avatar.isEmpty() && !r.get("avatar").equals("null")) u.avatar = r.get("avatar");
        }
        return loggedIn(u, null);
    }

    /** A new token for the user, and the user's fields the login screens read. */
    private static Object loggedIn(User u, String status) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        u.loginDays.add(Backend.day(0));
        Map<String, Object> data = m("id", u.id, "token", token, "name", u.name, "avatar", u.avatar, "mobile", u.phone,
                "phone", u.phone, "invited_code", u.invitedCode, "sex", u.sex);
        return status == null ? m("code", 200, "msg", "登录成功", "data", data)
                : m("code", 200, "status", status, "msg", "登录成功", "data", data);
    }

    private static Object update(Backend.Req r) {
        User u = r.user;
        if (u == null) {
            // the sex choice of the first start comes before any login: nothing to keep then
            return r.p.size() == 1 && r.p.containsKey("sex") ? m("code", 200, "msg", "修改成功") : noUser();
        }
        String wxId = r.get("wx_id");
        if (!wxId.isEmpty() && find(wxId, null) != null && find(wxId, null) != u) return fail(1001, "该微信已绑定其他账号");
        if (!wxId.isEmpty()) u.wxId = wxId;
        if (r.p.containsKey("name")) u.name = r.get("name");
        if (r.p.containsKey("avatar")) u.avatar = r.get("avatar");
        if (r.p.containsKey("sex")) u.sex = r.get("sex");
        return m("code", 200, "msg", "修改成功");
    }

    private static Object pupils(Backend.Req r) {
        if (r.user == null) return noUser();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User p : pupilsOf(r.user)) {
            rows.add(m("income", String.valueOf(tribute(r.user, p)), "name", p.name, "phone", p.phone, "time", p.masterTime));
        }
        int n = r.num("page", 1);
        return m("code", 200, "data", m("isEnd", Backend.last(rows, n, 10), "pupil_count", rows.size(),
                "sum_money", String.valueOf(tribute(r.user, null)), "pupil_arr", Backend.page(rows, n, 10)));
    }

    private static Object pupilIncome(Backend.Req r) {
        if (r.user == null) return noUser();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = r.user.ledger.size() - 1; i >= 0; i--) {
            Gold.Entry e = r.user.ledger.get(i);
            if (e.pupil != null) rows.add(m("describe", "为你贡献" + e.money + "金币", "pupil_phone", e.pupil.phone, "name", e.pupil.name, "date", e.time));
        }
        int n = r.num("page", 1);
        return m("code", 200, "data", m("isEnd", Backend.last(rows, n, 10), "data", Backend.page(rows, n, 10)));
    }

    static List<User> pupilsOf(User master) {
        List<User> list = new ArrayList<>();
        for (User u : all) {
            if (u.master == master) list.add(u);
        }
        return list;
    }

    /** Gold the master got from this pupil (from all pupils when pupil is null). */
    static int tribute(User master, User pupil) {
        int sum = 0;
        for (Gold.Entry e : master.ledger) {
            if (e.pupil != null && (pupil == null || e.pupil == pupil)) sum += e.money;
        }
        return sum;
    }

    /** The user with this WeChat id or phone. */
    static User find(String wxId, String phone) {
        for (User u : all) {
            if (wxId != null && !wxId.isEmpty() && wxId.equals(u.wxId)) return u;
            if (phone != null && phone.equals(u.phone)) return u;
        }
        return null;
    }

    static User byInviteCode(String code) {
        for (User u : all) {
            if (u.invitedCode.equalsIgnoreCase(code)) return u;
        }
        return null;
    }

    private static User create(String phone) {
        User u = new User(all.size() + 1);
        u.phone = phone;
        do {
            u.invitedCode = String.valueOf(100000 + random.nextInt(900000));
        } while (byInviteCode(u.invitedCode) != null);
        all.add(u);
        return u;
    }
}
