/*
 * Walks the first-login tutorial in MainActivity. user_identify sets the push alias and opens step
 * 1; the test taps through steps 1 to 5, starts over once from step 6 and then closes it. With
 * notifications off, the prompt to turn them on follows. A second user_identify in the same
 * activity must bring no tutorial again.
 */
package com.bradavio.auctionbase.main;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;

import com.bradavio.auctionbase.AuctionDriver;
import com.bradavio.fastpat.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** user_identify sets the push alias; the first login shows the six-step tutorial, then the notification prompt. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void firstLoginShowsTheTutorialOnce() {
        // Notifications off, so closing the tutorial leads to the notification prompt.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        MainActivity main = AuctionDriver.launch();
        AuctionDriver.callRouter(main, "user_identify", "{\"uid\":\"u15002\"}");
        // The alias call is seen through the log tag; its first entry carries the uid.
        assertEquals("setAlias 1: u15002", ShadowLog.getLogsForTag("JPushInterface").get(0).msg);

        steps();
        // "see it again" starts over at step 1
        AuctionDriver.tap(AuctionDriver.dialogWith("新手指引 6/6"), "再看一遍");
        // The second run goes through the same five steps from step 1.
        steps();
        Dialog six = AuctionDriver.dialogWith("新手指引 6/6");
        AuctionDriver.tap(six, "我知道了");
        assertFalse(six.isShowing());
        // done: notifications are off, so the prompt to turn them on
        Dialog notice = AuctionDriver.dialogWith("开启通知");

        // the next login shows no tutorial
        AuctionDriver.callRouter(main, "user_identify", "{\"uid\":\"u15002\"}");
        // Time for a tutorial dialog to open, had it been going to.
        AppDriver.idle(300);
        // The latest dialog is still the notification prompt, so no tutorial dialog opened.
        assertEquals(notice, ShadowDialog.getLatestDialog());
    }

    /** Steps 1 to 5, each closed by its "next". */
    private static void steps() {
        // Each step's dialog must be closed before the next step's is looked for; step 6 has other
        // buttons and is handled by the caller.
        for (int step = 1; step <= 5; step++) {
            Dialog dialog = AuctionDriver.dialogWith("新手指引 " + step + "/6");
            AuctionDriver.tap(dialog, "下一步");
            assertFalse(dialog.isShowing());
        }
    }
}
