/*
 * Checks two rules in plain JVM code with no backend: AppPrefs keeps a saved token against an
 * empty save and clears it on request, and the DateUtils remaining-time text and three-day check
 * follow the current clock in seconds.
 */
package com.bradavio.fastpat.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules of the core that need no server: the preference store and the countdown text. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void preferencesKeepTheirValueAgainstEmptySavesAndClearTheToken() {
        AppPrefs.saveToken("t1");
        // An empty save is ignored, so the earlier "t1" survives until clearToken.
        AppPrefs.saveToken("");
        assertEquals("t1", AppPrefs.getToken());
        AppPrefs.clearToken();
        assertEquals("", AppPrefs.getToken());
        AppPrefs.saveSex("1");
        assertEquals("1", AppPrefs.getSex());
    }

    @Test
    public void remainingTimeShowsDaysThenHoursThenMinutesAndTheEnd() {
        long now = System.currentTimeMillis() / 1000;
        // 90061 s is 86400 + 3600 + 61, which gives one day and one hour; the last 61 s are not
        // shown.
        assertEquals("剩1天1小时", DateUtils.formatRemainingTime(now + 90061));
        // The extra 30 s are dropped, leaving whole hours, just as the next line drops them from
        // minutes.
        assertEquals("剩2小时", DateUtils.formatRemainingTime(now + 2 * 3600 + 30));
        assertEquals("剩5分钟", DateUtils.formatRemainingTime(now + 5 * 60 + 30));
        // A time already passed gives the ended text.
        assertEquals("活动已结束", DateUtils.formatRemainingTime(now - 10));
    }

    @Test
    public void adsWaitThreeDaysFromTheFirstStart() {
        long now = System.currentTimeMillis() / 1000;
        AppPrefs.saveOneDay(now - 2 * 86400);
        assertFalse(DateUtils.isExpiredOverThreeDays());
        // Two days back is still inside the window, while three days and one minute back is past
        // it.
        AppPrefs.saveOneDay(now - 3 * 86400 - 60);
        assertTrue(DateUtils.isExpiredOverThreeDays());
    }
}
