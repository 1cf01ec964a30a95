/*
 * Drives the app through Robolectric from its launcher. The tests check that the tab strip and its
 * ViewPager follow each other in both directions and that the Mine tab sends a logged-out user to
 * login. They also check that the back key needs two presses to finish, that a recreated activity
 * leaves the EventBus, and that a first start goes from the splash screen to the sex choice. Each
 * test gets a freshly reset application, so no state carries over between them.
 */
package com.bradavio.fastpat;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.bradavio.fastpat.activity.LoginActivity;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.activity.SexSelectionActivity;
import com.bradavio.fastpat.activity.SplashActivity;
import com.bradavio.fastpat.fragment.MineFragment;
import com.bradavio.fastpat.fragment.TaskCenterFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app starts from its launcher, reaches the main screen with five tabs, and a tab shows its page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesTheMainScreenWithFiveTabs() {
        MainActivity main = AppDriver.launch();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // (Robolectric's TabHost keeps the tab buttons in the TabHost itself)
        assertEquals("[首页, 品牌优选, 9.9包邮, 任务, 我的]", AppDriver.texts(tabs).toString());

        ViewPager pager = (ViewPager) main.findViewById(R.id.main_container);
        assertEquals(5, pager.getAdapter().getCount());
        // Selecting tab 3 must move the pager; the idle lets the posted page change and the
        // fragment's view creation run before the checks.
        tabs.setCurrentTab(3);
        AppDriver.idle(500);
        assertEquals(3, pager.getCurrentItem());
        // Fragments are looked up by index, so the cast fails unless the fourth fragment in the
        // manager is the task center.
        TaskCenterFragment task = (TaskCenterFragment) main.getSupportFragmentManager().getFragments().get(3);
        assertTrue(AppDriver.texts(task.getView()).contains("如何赚钱？"));

        // The reverse direction: moving the pager must select the matching tab, index 4 on both.
        pager.setCurrentItem(4);
        AppDriver.idle(500);
        assertEquals(4, tabs.getCurrentTab());
        assertTrue(main.getSupportFragmentManager().getFragments().get(4) instanceof MineFragment);
        // not logged in: the Mine tab asks for login
        Intent login = AppDriver.nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Type 0 marks a login opened from the Mine tab; the default of -1 makes a missing extra
        // fail the check.
        assertEquals(0, login.getIntExtra("type", -1));
    }

    @Test
    public void backPressedTwiceExits() {
        MainActivity main = AppDriver.launch();
        // The first full press (down, then up) only arms the exit and must leave the activity
        // running; the second press needs only its down event to finish it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTurnedScreenLeavesNoOldScreenOnTheBus() {
        MainActivity main = AppDriver.launch();
        // recreate destroys this instance, and the check still uses the old reference, so it
        // passes only if the destroyed screen unregistered itself.
        main.recreate();
        AppDriver.idle(100);
        assertFalse(EventBus.getDefault().isRegistered(main));
    }

    @Test
    public void firstStartAsksForTheSex() {
        AppDriver.startBackend();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppDriver.next(SexSelectionActivity.class);
    }
}
