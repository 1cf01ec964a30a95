/*
 * Covers the apprentice features against the test backend. elevenPupils signs up eleven pupils
 * under one master through direct HTTP calls, so each list needs two pages: ten rows, then one.
 * The tests check the task tab's summary, the invite screen and both ApprenticeActivity lists,
 * where allPages pages a list to its end and checks that no request follows, pull forces a
 * refresh, and Backend.fault makes the pupil request fail. Another test registers its own SMS
 * service and a two-contact AddressBook to follow the permission prompt and each invite's delivery
 * result; the last two cover the shared income picture.
 */
package com.bradavio.fastpat.task;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.ApprenticeActivity;
import com.bradavio.fastpat.activity.ContactsActivity;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.activity.ShareGoldActivity;
import com.bradavio.fastpat.activity.TakeApprenticeActivity;
import com.bradavio.fastpat.manager.SharePreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apprentices: the summary, the invite screen, the two paged lists, SMS invites; sharing the income. */
@RunWith(RobolectricTestRunner.class)
public class ApprenticeTest {

    @Test
    public void theApprenticeListsPageThroughAllPupils() throws Exception {
        elevenPupils("13910100000");
        final MainActivity main = TaskCenterTest.taskTab("13910100000");
        AppDriver.waitUntil("the apprentice summary", new Callable<Boolean>() {
            public Boolean call() {
                // Eleven pupils and eleven gold: each pupil's sign-in adds 10, of which the master
                // gets a tenth, 1 gold, times 11 pupils.
                return TaskCenterTest.text(main, R.id.task_money).equals("你收了11个徒弟，徒弟贡献了11金币");
            }
        });
        main.findViewById(R.id.task_news).performClick();
        TakeApprenticeActivity invite = AppDriver.next(TakeApprenticeActivity.class);
        assertEquals("邀请收徒", TaskCenterTest.text(invite, R.id.title_bar_name));

        invite.findViewById(R.id.take_apprentice_count).performClick();
        ApprenticeActivity count = AppDriver.next(ApprenticeActivity.class);
        assertEquals("我的徒弟", TaskCenterTest.text(count, R.id.title_bar_name));
        // The masked number of the first pupil must appear among the first page's texts, which
        // allPages reads before it scrolls.
        assertTrue(allPages(count).contains("好友  139****0001"));
        // the name column may wrap: the number is never cut short
        TextView name = (TextView) ((RecyclerView) count.findViewById(R.id.recycle_list)).getChildAt(0).findViewById(R.id.apprentice_name);
        assertTrue(name.getMaxLines() > 1);

        invite.findViewById(R.id.take_apprentice_gold).performClick();
        ApprenticeActivity gold = AppDriver.next(ApprenticeActivity.class);
        assertEquals("徒弟贡献", TaskCenterTest.text(gold, R.id.title_bar_name));
        assertTrue(allPages(gold).contains("为你贡献1金币"));

        // offline, a pull empties the list at once (it scrolls on without the old rows); online
        // again, a pull brings the first page
        Backend.fault("getPupil", 0, "");
        // The pull runs against the failing request; the scroll afterwards would bring old rows
        // back into view if any had been kept.
        RecyclerView list = (RecyclerView) gold.findViewById(R.id.recycle_list);
        pull(gold);
        AppDriver.idle(500);
        list.scrollBy(0, 300);
        AppDriver.idle(100);
        assertEquals(0, list.getChildCount());
        Backend.clearFaults();
        // With the fault cleared a second pull must load the first page again, and allPages
        // re-checks paging to the end from that fresh start.
        pull(gold);
        allPages(gold);
    }

    @Test
    public void bothListsOpenAtOnceEachPageTheirOwnAndAFailedPageIsAskedAgain() throws Exception {
        elevenPupils("13910400000");
        // Both screens are the same activity started with different type extras and both stay
        // alive, so an answer meant for one must not land in the other.
        ApprenticeActivity income = open("gold");
        AppDriver.waitUntil("the income", () -> rows(income) == 11);
        // the pupils list opens over it: the bus brings the answers of each to both
        ApprenticeActivity pupils = open("count");
        AppDriver.waitUntil("the pupils", () -> rows(pupils) == 11);
        // the next page of the income fails once: a drag at the end asks for it again
        Backend.fault("getPupil", 0, "");
        ((RecyclerView) income.findViewById(R.id.recycle_list)).scrollBy(0, 10000);
        // The scroll reached the end while the fault was set, so the income's second page failed;
        // clearing it lets allPages' own drags ask again, which passes only if the failure was not
        // taken as the end.
        AppDriver.idle(500);
        Backend.clearFaults();
        assertTrue(allPages(income).contains("为你贡献1金币"));
        assertTrue(allPages(pupils).contains("好友  139****0001"));
    }

    private static ApprenticeActivity open(String type) {
        return (ApprenticeActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ApprenticeActivity.class)
                .putExtra("title", type).putExtra("type", type));
    }

    private static int rows(Activity screen) {
        // The adapter count includes the footer, so a first page of ten rows reads as 11.
        return ((RecyclerView) screen.findViewById(R.id.recycle_list)).getAdapter().getItemCount();
    }

    /** Pulls the top of the list down; Robolectric ends no view animation, so the test makes the spinner's call. */
    private static void pull(Activity screen) {
        ((RecyclerView) screen.findViewById(R.id.recycle_list)).scrollToPosition(0);
        // The list is first scrolled to its top, since a pull refreshes only from there; the
        // listener is then read from SwipeRefreshLayout's private mListener field, so this depends
        // on that field's name.
        AppDriver.idle(100);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(R.id.apprentice_list);
        AppDriver.drag(layout, 50, 650);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /**
     * Waits for the first page (10 rows and the footer), scrolls to the end (the user flicks twice
     * while the next page loads): all 11 rows, once each, and no request after the end. The first
     * page's texts.
     */
    private static List<String> allPages(Activity screen) {
        // The first wait accepts 11 items, ten rows and the footer; the texts are read before any
        // scroll, so they are the first page's.
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycle_list);
        AppDriver.waitUntil("the first page", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 11;
            }
        });
        List<String> first = AppDriver.texts(list);
        // Down, up a little, down again: two stops at the bottom before the second page arrives,
        // which must still add the page once.
        list.scrollBy(0, 10000);
        list.scrollBy(0, -100);
        list.scrollBy(0, 10000);
        AppDriver.waitUntil("the end of the list", new Callable<Boolean>() {
            public Boolean call() {
                // Scrolling on every poll keeps the footer in view, so its end-of-data text is
                // found as soon as the last page has been added.
                list.scrollBy(0, 10000);
                return AppDriver.texts(list).contains("没有更多数据");
            }
        });
        AppDriver.idle(500);
        // 12 is the eleven pupils plus the footer; a doubled second page would make it 13.
        assertEquals(12, list.getAdapter().getItemCount());
        // at the end, further drags ask for nothing more
        int asked = Backend.count("getPupil");
        list.scrollBy(0, -100);
        list.scrollBy(0, 10000);
        AppDriver.idle(500);
        assertEquals(asked, Backend.count("getPupil"));
        return first;
    }

    @Test
    public void anSmsInviteMarksOnlyTheContactItReached() throws Exception {
        // a phone that sends SMS (Robolectric's SmsManager shadow still asks the SMS service for
        // the subscription to divide a message), with an address book
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[] {ISms.class}, new InvocationHandler() {
                    // Answering by return type keeps every call on the SMS service from failing
                    // without listing its methods; an int answer, such as the subscription, is 1,
                    // and types not listed get null.
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Class<?> type = method.getReturnType();
                        return type == int.class ? 1 : type == boolean.class ? Boolean.FALSE : type == long.class ? 0L : type == IBinder.class ? new Binder() : null;
                    }
                }));
        // Marked available so that the lookup finds the proxy registered above.
        ShadowServiceManager.setServiceAvailability("isms", true);
        // AddressBook is installed under the contacts authority, so the contacts screen's queries
        // reach it.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        AppDriver.login("13910200000");
        TakeApprenticeActivity invite = (TakeApprenticeActivity) AppDriver.start(
                new Intent(RuntimeEnvironment.getApplication(), TakeApprenticeActivity.class).putExtra("title", "邀请收徒"));
        AppDriver.idle(1000);
        // a fresh install: the contacts and SMS permissions are asked for first; refused, the user
        // stays on the invite page
        invite.findViewById(R.id.take_apprentice_contacts).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(invite).getLastRequestedPermission();
        assertEquals("[android.permission.READ_CONTACTS, android.permission.SEND_SMS]", Arrays.toString(ask.requestedPermissions));
        invite.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Refused, no screen is started; the same request is then answered again with both
        // permissions granted.
        assertNull(AppDriver.nextIntent());
        // The grant is recorded in the application shadow before the granted result is delivered,
        // so later permission checks agree with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        invite.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent contactsIntent = AppDriver.nextIntent();
        String doc = contactsIntent.getStringExtra("doc");
        // The invite text handed to the contacts screen must carry the master's invite code.
        assertTrue(doc, doc.contains(SharePreferenceManager.INSTANCE.getString("inviteCode")));
        ContactsActivity contacts = (ContactsActivity) AppDriver.start(contactsIntent);
        final RecyclerView list = (RecyclerView) contacts.findViewById(R.id.contacts_list);
        AppDriver.waitUntil("the contacts", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        // The provider gives the first contact a number with dashes; the screen shows it without
        // them, and the SMS below goes to those bare digits.
        assertEquals("手机：13800000001", ((TextView) list.getChildAt(0).findViewById(R.id.contacts_list_item_phone_number)).getText().toString());

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        list.getChildAt(0).findViewById(R.id.contacts_list_item_invite_btn).performClick();
        assertEquals("13800000001", sms.getLastSentTextMessageParams().getDestinationAddress());
        // the invite text (two parts: the last part was sent last)
        assertTrue(doc.endsWith(sms.getLastSentTextMessageParams().getText()));
        // Each send carries its own sent PendingIntent; keeping the first before the second send
        // lets each result be reported for its own contact.
        PendingIntent first = sms.getLastSentTextMessageParams().getSentIntent();
        list.getChildAt(1).findViewById(R.id.contacts_list_item_invite_btn).performClick();
        PendingIntent second = sms.getLastSentTextMessageParams().getSentIntent();

        // the first reached its number, the second failed
        first.send(contacts, Activity.RESULT_OK, null);
        second.send(contacts, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        AppDriver.idle(100);
        // Only the contact whose send reported RESULT_OK changes its label; the failed one keeps
        // the label it started with.
        assertEquals("已推荐", inviteText(list, 0));
        assertEquals("推荐", inviteText(list, 1));
        // sent again with no network service: the user is told that it failed
        ShadowToast.reset();
        list.getChildAt(1).findViewById(R.id.contacts_list_item_invite_btn).performClick();
        sms.getLastSentTextMessageParams().getSentIntent().send(contacts, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        AppDriver.idle(100);
        assertEquals("推荐失败", ShadowToast.getTextOfLatestToast());
    }

    private static String inviteText(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.contacts_list_item_invite_btn)).getText().toString();
    }

    /** The phone's address book: two contacts with a number each. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The contacts URI lists two people with ids 1 and 2; any other query is taken as the
            // phone lookup for one contact.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor people = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                people.addRow(new Object[] {1, "张三"});
                people.addRow(new Object[] {2, "李四"});
                return people;
            }
            MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The contact is picked from the end of the selection: one ending in =1 gets the
            // dashed number, any other the number with a country code and spaces, so the screen's
            // number handling meets both forms.
            phones.addRow(new Object[] {selection.endsWith("=1") ? "138-0000-0001" : "+86 139 0000 0002"});
            return phones;
        }

        /**
         * The remaining provider methods store and return nothing.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void sharingTheIncomeImageFinishesTheTask() {
        final MainActivity main = TaskCenterTest.taskTab("13910300000");
        TaskCenterTest.tapTask(main, "晒收入");
        final ShareGoldActivity share = AppDriver.next(ShareGoldActivity.class);
        // The first composed picture is kept so the wait after switching backgrounds can require a
        // different one.
        Drawable first = waitForPreview(share, null);
        share.findViewById(R.id.share_gold_right).performClick();
        RecyclerView strip = (RecyclerView) share.findViewById(R.id.share_gold_bg_list);
        AppDriver.idle(100);
        // The right arrow moves the selection in the background strip to its second entry.
        assertTrue(strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.share_gold_item_img).isSelected());
        waitForPreview(share, first);
        share.findViewById(R.id.share_gold_btn).performClick();
        // Sharing completes the income task: its button in the task tab turns to the claim label.
        TaskCenterTest.waitForButton(main, "晒收入", "立即领取");
    }

    @Test
    public void theIncomeImageShowsBeforeTheBalanceIsKnown() {
        AppDriver.login("13910300001");
        // Only created, not started, so the share button is tapped while the preview is still
        // empty, as the assert below checks.
        ActivityController<ShareGoldActivity> controller = Robolectric.buildActivity(ShareGoldActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareGoldActivity.class).putExtra("taskId", 6)).create();
        // 分享 before the picture has come: nothing to share yet
        assertNull(((ImageView) controller.get().findViewById(R.id.share_gold_bg)).getDrawable());
        controller.get().findViewById(R.id.share_gold_btn).performClick();
        // The screen then goes through start, resume and visible, and the picture must still
        // appear after that early tap.
        waitForPreview(controller.start().resume().visible().get(), null);
    }

    /** Waits for the preview to show a composed picture other than the one before. */
    private static Drawable waitForPreview(ShareGoldActivity share, final Drawable before) {
        // Drawables are compared by reference, so any newly set picture counts as a change even if
        // it looks the same.
        final ImageView preview = (ImageView) share.findViewById(R.id.share_gold_bg);
        AppDriver.waitUntil("the composed picture", new Callable<Boolean>() {
            public Boolean call() {
                return preview.getDrawable() != null && preview.getDrawable() != before;
            }
        });
        return preview.getDrawable();
    }

    /** The master logs in; 11 pupils (two pages) sign up with its invite code, 139xxx00001 on. */
    private static void elevenPupils(String master) throws Exception {
        // The master logs in first so that its invite code is in the shared preferences.
        AppDriver.login(master);
        String code = SharePreferenceManager.INSTANCE.getString("inviteCode");
        for (int i = 1; i <= 11; i++) {
            // Each pupil's phone is the master's first six digits plus the index padded to five
            // digits; for the first test's master, index 1 gives 13910100001.
            pupil(master.substring(0, 6) + String.format("%05d", i), code);
        }
    }

    /** A pupil signs up with the master's invite code and signs in once (its master gets a tenth). */
    private static void pupil(String phone, String masterCode) throws Exception {
        // An SMS code is requested first so the backend has one; Backend.smsCode reads it back for
        // the login.
        post("/sendSmsMJ", "{\"phone\":\"" + phone + "\"}", "");
        String login = post("/loginMJ", "{\"phone\":\"" + phone + "\",\"yzm\":\"" + Backend.smsCode(phone) + "\"}", "");
        // The token from the login answer's data authorizes the two calls below.
        String token = new JSONObject(login).getJSONObject("data").getString("token");
        // The submit carries the master's invite code, tying the pupil to that master; the sign-in
        // of 10 that follows is what gives the master its tenth.
        post("/jinbi/submitTask", "{\"task_id\":\"4\",\"master_invite\":\"" + masterCode + "\"}", token);
        post("/jinbi/coinAdd", "{\"cat_id\":6,\"qiandao\":\"1\",\"money\":10}", token);
    }

    private static String post(String path, String json, String token) throws Exception {
        // The token goes in the X-Auth-Token header and is empty before login; the call runs
        // synchronously and returns the raw body.
        Request request = new Request.Builder().url("http://backend.example" + path).header("X-Auth-Token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}
