/*
 * Exercises the page's bridge into MainActivity under Robolectric. Each test calls one router
 * method with a JSON argument, then stands in for the system by handing permission results,
 * camera, crop and picker results back to the activity. It then checks what the page was answered,
 * the toast or dialog shown, or what reached the backend replacement. start() runs before every
 * test so storage is mounted and the phone reports a fixed device id before launch. Tests that
 * should meet no permission request call grant() first, and the helpers build share arguments,
 * write photo files and pull JSON and the upload url out of an answer string.
 */
package com.bradavio.auctionbase.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.bradavio.auctionbase.AuctionDriver;
import com.bradavio.auctionbase.R;
import com.bradavio.auctionbase.base.Api;
import com.bradavio.auctionbase.base.StoreModule;
import com.bradavio.fastpat.AppDriver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.Auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each method the page calls through bridge.callRouter, and what the app answers it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * The prefix of the content URIs the app's FileProvider gives for files under external
     * storage: a file at DCIM/gallery.jpg is expected as PROVIDER + "DCIM/gallery.jpg".
     */
    private static final String PROVIDER = "content://" + Api.FILE_PROVIDER + "/external/";
    /**
     * One grant per permission of the camera request (CAMERA, READ_EXTERNAL_STORAGE), in the same
     * order, passed back as that request's result.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /**
     * Launched anew for each test by start().
     */
    private MainActivity main;

    @Before
    public void start() {
        // Set before the launch, so the activity and the photo helpers below work against mounted
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The value the identify, get_imsi and other_login answers are checked against.
        shadowOf(phone).setDeviceId("866155030001515");
        // Launched last, once storage and the device id are in place.
        main = AuctionDriver.launch();
    }

    @Test
    public void uploadIcoTakesAPhotoCropsItAndUploadsIt() throws IOException {
        // With fun "pai" the app goes to the camera; the uid is what lets the upload succeed,
        // unlike the gallery test below, which sends none.
        AuctionDriver.callRouter(main, "upload_ico", "{\"fun\":\"pai\",\"uid\":\"u15001\"}");
        // the camera permission: asked, then granted
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(ask.requestedPermissions));
        // Granting on the shadow application makes later permission checks pass; the callback then
        // tells the activity that the request it waits on succeeded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, GRANTED);

        // the camera gets photo.jpg through the FileProvider; the crop screen gets the photo
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told where to write through EXTRA_OUTPUT, as a FileProvider content URI
        // for photo.jpg in external storage.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(PROVIDER + "photo.jpg", photo.toString());
        // Writes what the camera would have saved, before its result comes back.
        photo("photo.jpg", "camera photo");
        // No result data: with EXTRA_OUTPUT the app reads the photo from the file it named, not
        // from the returned Intent.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop screen is given the same URI the camera wrote to.
        assertEquals(photo, crop.getData());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // getPath is used as a file system path, so the crop output here is a plain file URI, not
        // a content one; the test writes the crop app's result there.
        write(new FileOutputStream(cropped.getPath()), "cropped photo");
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);

        // Answer 1 is the first answer the page got; its JSON holds the url of the uploaded file,
        // and fetching it from the backend gives back the cropped bytes, not the camera photo.
        String answer = AuctionDriver.answer(1);
        assertTrue(answer, answer.startsWith("upload_ico "));
        assertEquals("cropped photo", new String(Auction.upload(url(answer)), StandardCharsets.UTF_8));
    }

    @Test
    public void uploadIcoFromTheGalleryWithoutAUserFails() throws IOException {
        // Granted up front, so the gallery path starts the picker without a permission request.
        grant();
        // No uid in the argument: the upload has no user to go with.
        AuctionDriver.callRouter(main, "upload_ico", "{\"fun\":\"xiangce\"}");
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A subfolder, to show the provider URI keeps the path relative to external storage.
        File picked = photo("DCIM/gallery.jpg", "gallery photo");
        // The picker returns a file URI; the crop intent must carry it as a content URI instead.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the crop screen gets the picked photo through the FileProvider
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(PROVIDER + "DCIM/gallery.jpg", crop.getDataString());
        write(new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "cropped");
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);

        // The failure toast comes after background work, so the main looper is run until it
        // appears instead of checking at once.
        AppDriver.waitUntil("the failure", new Callable<Boolean>() {
            public Boolean call() {
                return "上传失败请先登录".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Nothing was answered to the page.
        assertTrue(AuctionDriver.answers().isEmpty());
    }

    @Test
    public void sunUploadsThePickedPhotosOneByOne() throws IOException {
        grant();
        // fun "sun_xiangce" opens the multi-photo picker.
        AuctionDriver.callRouter(main, "sun", "{\"fun\":\"sun_xiangce\"}");
        Intent picker = shadowOf(main).getNextStartedActivity();
        // Only the picker's class name is checked; the activity itself is never run.
        assertEquals("com.donkingliang.imageselector.utils.PickPhotoActivity", picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<String>(Arrays.asList(photo("sun1.jpg", "first").getPath(),
                photo("sun2.jpg", "second").getPath()));
        // The result carries the chosen file paths under "select_result", in order.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));

        // One answer per photo, in picked order: answer 1 carries the url of the first file,
        // answer 2 that of the second.
        assertEquals("first", new String(Auction.upload(url(AuctionDriver.answer(1))), StandardCharsets.UTF_8));
        assertEquals("second", new String(Auction.upload(url(AuctionDriver.answer(2))), StandardCharsets.UTF_8));
    }

    @Test
    public void alipayOpensThePayPageAndKefuTheServicePage() {
        // A page on the app's own host; alipay must hand it unchanged to PayActivity's WebView.
        String pay = Api.BASE_URL + "pay.html?order=1501";
        AuctionDriver.callRouter(main, "alipay", "{\"url\":\"" + pay + "\"}");
        // next() fails unless the very next activity started is PayActivity.
        PayActivity payPage = AppDriver.next(PayActivity.class);
        assertEquals(pay, shadowOf((WebView) payPage.findViewById(R.id.pay_web_view)).getLastLoadedUrl());

        // A url on another host: kefu opens it through the system as a view intent, not in an app
        // activity.
        AuctionDriver.callRouter(main, "kefu", "{\"url\":\"http://kefu.example/chat\"}");
        // nextIntent() passes over permission requests, so this is the view intent itself.
        Intent kefu = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_VIEW, kefu.getAction());
        assertEquals("http://kefu.example/chat", kefu.getDataString());
    }

    @Test
    public void otherLoginAnswersTheUserAndStartsTheTutorial() {
        AuctionDriver.callRouter(main, "other_login", "{\"fun\":\"WeChat\"}");
        // json() checks the "other_login " prefix and parses the rest as the user object.
        JsonObject user = json(AuctionDriver.answer(1), "other_login ");
        assertEquals("WeChat", user.get("loginType").getAsString());
        // Channel and device id match what identify answers for the same device.
        assertEquals("official", user.get("channel").getAsString());
        assertEquals("866155030001515", user.get("imei").getAsString());
        assertEquals("授权登录成功", ShadowToast.getTextOfLatestToast());
        // The login also opens step 1 of the six-step tutorial.
        AuctionDriver.dialogWith("新手指引 1/6");
    }

    @Test
    public void identifyAndGetImsiAnswerTheChannelAndTheDevice() {
        AuctionDriver.callRouter(main, "identify", "{}");
        // Answers are the method name, a space and the JSON; the two calls give answers 1 and 2.
        assertEquals("identify {\"channel\":\"official\",\"imsi\":\"866155030001515\"}", AuctionDriver.answer(1));
        AuctionDriver.callRouter(main, "get_imsi", "{}");
        assertEquals("get_imsi {\"imsi\":\"866155030001515\"}", AuctionDriver.answer(2));
    }

    @Test
    public void shareSharesAndNewShareReportsTheShareAndReloads() {
        // share: permissions asked; shared whatever the answer; nothing reported
        AuctionDriver.callRouter(main, "share", share("qq_zone", null));
        // The share call asks for permissions first; the test expects request code 15 for it.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(15, ask.requestCode);
        // new int[n] is filled with 0, which equals PackageManager.PERMISSION_GRANTED, so the
        // callback reports every permission granted although the shadow application holds none of
        // them.
        main.onRequestPermissionsResult(15, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        // The share finishes on the looper; 300 ms lets its toast appear.
        AppDriver.idle(300);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // A plain share does not reload the page.
        assertEquals(0, shadowOf(AuctionDriver.web(main)).getReloadInvocations());

        grant();
        // The uid a15001 ties this share to an activity the backend counts.
        AuctionDriver.callRouter(main, "new_share", share("weixin_circle", "a15001"));
        // The reload comes after the report reaches the backend, so it is polled for.
        AppDriver.waitUntil("the page reloaded", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(AuctionDriver.web(main)).getReloadInvocations() == 1;
            }
        });
        // Exactly one share was counted for a15001.
        assertEquals(1, Auction.shares("a15001"));
        // a later plain share is not reported as the activity's
        AuctionDriver.callRouter(main, "share", share("weibo", null));
        // Gives the weibo share time to report, had it done so, before the count is checked again.
        AppDriver.idle(500);
        assertEquals(1, Auction.shares("a15001"));
    }

    @Test
    public void everyFifthKnockAsksAnUnboundUserToBindAPhone() {
        // Zeroed so the count starts at this test's first knock: knocks 1 to 4 show nothing, knock
        // 5 asks.
        StoreModule.getInstance().skipUserCount = 0;
        // sid s1002 stands for a user without a phone; s1001 below has one.
        String knock = "{\"url\":\"bind_phone.html?sid=s1002\",\"sid\":\"s1002\"}";
        for (int i = 1; i <= 4; i++) {
            AuctionDriver.callRouter(main, "knock", knock);
        }
        AppDriver.idle(500);
        // No dialog has been shown in this test yet, so the latest dialog is still null.
        assertEquals(null, ShadowDialog.getLatestDialog());
        AuctionDriver.callRouter(main, "knock", knock);
        AuctionDriver.tap(AuctionDriver.dialogWith("绑定手机"), "去绑定");
        // The knock's relative url is loaded on Api.BASE_URL after the tap.
        assertEquals(Api.BASE_URL + "bind_phone.html?sid=s1002", shadowOf(AuctionDriver.web(main)).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a user with a phone is not asked
        for (int i = 6; i <= 10; i++) {
            // Knock 10 is again a fifth knock, but the user s1001 has a phone, so the latest
            // dialog stays the closed bind dialog.
            AuctionDriver.callRouter(main, "knock", "{\"sid\":\"s1001\"}");
        }
        AppDriver.idle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Grants on the shadow application every permission the upload and share paths check, so they
     * go on without a request.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The JSON argument for share and new_share; the uid key is left out when uid is null, e.g.
     * share("weibo", null) ends in "fun":"weibo"}.
     */
    private static String share(String platform, String uid) {
        return "{\"url\":\"" + Api.BASE_URL + "goods.html\",\"title\":\"好物\",\"comment\":\"快来看\",\"fun\":\"" + platform + "\""
                + (uid == null ? "" : ",\"uid\":\"" + uid + "\"") + "}";
    }

    /**
     * Writes content as UTF-8 under external storage, creating missing parent folders first, as
     * DCIM/gallery.jpg needs, and returns the file.
     */
    private static File photo(String name, String content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        write(new FileOutputStream(file), content);
        return file;
    }

    /**
     * One write, then closes out.
     */
    private static void write(OutputStream out, String content) throws IOException {
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /**
     * Asserts the answer starts with method, its trailing space included, and parses the rest as
     * one JSON object; e.g. "get_imsi {...}" with "get_imsi ".
     */
    private static JsonObject json(String answer, String method) {
        assertTrue(answer, answer.startsWith(method));
        return new JsonParser().parse(answer.substring(method.length())).getAsJsonObject();
    }

    private static String url(String answer) {
        // The prefix is taken up to and including the first space, so any method's answer works:
        // "sun {\"url\":...}" gives "sun " and the url field.
        return json(answer, answer.substring(0, answer.indexOf(' ') + 1)).get("url").getAsString();
    }
}
