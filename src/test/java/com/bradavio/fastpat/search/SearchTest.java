/*
 * Drives the coupon search screen against the test backend through AppDriver: filtering as the
 * text changes, paging the two-column grid by dragging past its last row, the keyboard's search
 * action, empty and failed answers, overlapping answers, and the browse-gold dialog picked by
 * screen tag. Every row count includes one footer row, so a full page of 10 results shows as 11.
 * waitForCount waits for such a count, and detailOf clicks a row and returns the item id of the
 * detail it opens, failing if the row opens anything else.
 */
package com.bradavio.fastpat.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.CommodityDetailsActivity;
import com.bradavio.fastpat.activity.CouponSearchActivity;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.activity.SpecialActivity;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.CommitGoldResult;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The search screen: typing and the keyboard's search action search, the grid pages, clicks, gold. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchFromHomeByTypingAndByTheKeyboardWithPaging() {
        MainActivity main = AppDriver.launch();
        // The first fragment of the main screen is taken as the home tab, whose search field opens
        // the search screen.
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.home_search).performClick();
        CouponSearchActivity search = AppDriver.next(CouponSearchActivity.class);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.search_list);
        EditText edit = (EditText) search.findViewById(R.id.search_text);
        // every commodity, 10 a page, in two columns
        waitForCount(list, 11);
        assertEquals(2, ((android.support.v7.widget.GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // an item opens its detail, an album its topic page
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("580001", AppDriver.nextIntent().getStringExtra("item_id"));
        // Position 3 is expected to be an album rather than a commodity, so its click opens the
        // topic screen with the album's id instead of a detail.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent album = AppDriver.nextIntent();
        assertEquals(SpecialActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(38, album.getIntExtra("special_id", 0));

        edit.setText("面");
        // Typing alone searches: a count of 5 means 4 hits plus the footer, and each of the 4 rows
        // must show the typed character in its first text.
        waitForCount(list, 5);
        for (int i = 0; i < 4; i++) {
            assertTrue(AppDriver.texts(list.findViewHolderForAdapterPosition(i).itemView).get(0).contains("面"));
        }

        // cleared: all again; at the bottom the next pages come, to the end
        edit.setText("");
        waitForCount(list, 11);
        // Each drag at the bottom adds one page: 11, 21, 31, 41 and then 48, so the full list
        // holds 47 commodities, four pages of 10 and a last page of 7, plus the footer.
        for (int count : new int[] {21, 31, 41, 48}) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppDriver.idle(100);
            // The drag moves 400 pixels upward from the list's middle after the last row was
            // scrolled into view; that is what asks for the next page.
            AppDriver.drag(list, list.getHeight() / 2f, list.getHeight() / 2f - 400);
            waitForCount(list, count);
        }
        list.scrollToPosition(47);
        AppDriver.idle(100);
        assertTrue(AppDriver.texts(list).contains("我是有底线的"));

        // the keyboard's search action searches again from the first page
        edit.setText("面");
        waitForCount(list, 5);
        edit.setText("");
        waitForCount(list, 11);
        list.scrollToPosition(10);
        AppDriver.idle(100);
        AppDriver.drag(list, list.getHeight() / 2f, list.getHeight() / 2f - 400);
        waitForCount(list, 21);
        // The count falls from 21 back to 11 and the first row is again the first commodity, so
        // the search action starts over from page one instead of appending.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForCount(list, 11);
        list.scrollToPosition(0);
        AppDriver.idle(100);
        assertEquals("580001", detailOf(list, 0));

        // 居家 has two pages: at the end the second page's row shows above the end line, and a
        // further drag asks for nothing more
        edit.setText("居家");
        waitForCount(list, 11);
        list.scrollToPosition(10);
        AppDriver.idle(100);
        AppDriver.drag(list, list.getHeight() / 2f, list.getHeight() / 2f - 400);
        // 居家 ends at 12, that is 11 results: the second page holds a single row at position 10,
        // and detailOf below proves that row opens a commodity detail.
        waitForCount(list, 12);
        list.scrollToPosition(11);
        AppDriver.idle(100);
        assertTrue(AppDriver.texts(list).contains("我是有底线的"));
        assertTrue(detailOf(list, 10).length() > 0);
        // The toast count is taken just before the extra drag, so any toast it caused would show
        // in the comparison.
        int toasts = ShadowToast.shownToastCount();
        AppDriver.drag(list, list.getHeight() / 2f, list.getHeight() / 2f - 400);
        AppDriver.idle(500);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // a new search pages again; one without hits shows no rows
        edit.setText("");
        waitForCount(list, 11);
        list.scrollToPosition(10);
        AppDriver.idle(100);
        // After the new search the footer at position 10 shows the loading text again, so the end
        // state of the previous search was reset.
        assertTrue(AppDriver.texts(list).contains("加载中..."));
        edit.setText("钢琴");
        waitForCount(list, 0);
        // With no hits the count is 0, footer included, and no child views remain from the earlier
        // results.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void anEmptyFirstPageAndASearchOfflineLeaveNoRowsBehind() {
        AppDriver.startBackend();
        // The first page comes back successful but empty and marked as the end; the later search
        // must still load, so an empty first page leaves the screen usable.
        Backend.fault("/articles", 200, "{\"code\":200,\"data\":{\"toEnd\":true,\"data\":[]}}");
        CouponSearchActivity search = open();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.search_list);
        EditText edit = (EditText) search.findViewById(R.id.search_text);
        AppDriver.idle(500);
        Backend.clearFaults();
        edit.setText("面");
        waitForCount(list, 5);
        // offline, the keyboard's search action empties the grid at once
        Backend.fault("/articles", 0, "");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.idle(500);
        // Child views are checked rather than the adapter count, so the old rows must be gone from
        // the screen itself.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void fastTypingAndTwoStopsAtTheEndShowEachRowOnce() {
        AppDriver.startBackend();
        CouponSearchActivity search = open();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.search_list);
        EditText edit = (EditText) search.findViewById(R.id.search_text);
        waitForCount(list, 11);
        // typed and deleted before the answers: only the last text's rows
        edit.setText("面");
        // The second text is set before the first answer arrives, so that answer must be dropped;
        // the extra idle and recheck catch a late answer that would change the count.
        edit.setText("");
        waitForCount(list, 11);
        AppDriver.idle(500);
        assertEquals(11, list.getAdapter().getItemCount());
        // a fling stops at the bottom twice before the next page comes: the page shows once
        list.scrollToPosition(10);
        AppDriver.idle(100);
        for (int i = 0; i < 2; i++) {
            list.smoothScrollBy(0, 400);
            // Two scroll-and-stop pairs give the list two chances to ask for the next page before
            // it arrives; 21 after a further idle means the page was added once, not as 31.
            list.stopScroll();
        }
        waitForCount(list, 21);
        AppDriver.idle(500);
        assertEquals(21, list.getAdapter().getItemCount());
    }

    private static CouponSearchActivity open() {
        return (CouponSearchActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), CouponSearchActivity.class));
    }

    @Test
    public void rewardTableAndOnlyThisScreensBrowseGold() {
        AppDriver.startBackend();
        // Both stored tables are removed first, so the wait below can pass only once this screen
        // has fetched and stored them again.
        SharePreferenceManager.INSTANCE.remove("task_gold");
        SharePreferenceManager.INSTANCE.remove("sign_gold");
        CouponSearchActivity search = (CouponSearchActivity) AppDriver.start(
                new Intent(RuntimeEnvironment.getApplication(), CouponSearchActivity.class));
        AppDriver.waitUntil("the reward table", new Callable<Boolean>() {
            public Boolean call() {
                return SharePreferenceManager.INSTANCE.getString("sign_gold").length() > 0;
            }
        });
        assertTrue(SharePreferenceManager.INSTANCE.getString("task_gold").contains("\"name\":\"bind_phone\""));
        String sign = SharePreferenceManager.INSTANCE.getString("sign_gold");
        // Splitting on a marker gives one piece more than its occurrences; both counts being 7
        // means the table has seven entries and every one is a sign entry.
        assertEquals(7, sign.split("\"name\":\"sign_").length - 1);
        assertEquals(7, sign.split("\"name\"").length - 1);

        // a browse result of another screen (the detail opened from here) shows nothing here
        AppDriver.idle(500);
        int shown = ShadowDialog.getShownDialogs().size();
        // The same result tagged for the detail screen must not change the dialog count, so this
        // screen reacts only to results carrying its own name.
        EventBus.getDefault().post(browseGold("CommodityDetailsActivity"));
        AppDriver.idle(200);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        EventBus.getDefault().post(browseGold("CouponSearchActivity"));
        AppDriver.idle(200);
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(shown + 1, dialogs.size());
        assertTrue(AppDriver.texts(dialogs.get(dialogs.size() - 1).getWindow().getDecorView()).contains("浏览收益"));
    }

    private static CommitGoldResult browseGold(String tag) {
        // A successful result worth 10 gold; only the tag differs between the two posts above.
        CommitGoldResult result = new CommitGoldResult();
        result.setCode(200);
        result.setDes("browse");
        result.setTag(tag);
        result.setGold(10);
        return result;
    }

    private static String detailOf(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent open = AppDriver.nextIntent();
        assertEquals(CommodityDetailsActivity.class.getName(), open.getComponent().getClassName());
        return open.getStringExtra("item_id");
    }

    private static void waitForCount(final RecyclerView list, final int count) {
        AppDriver.waitUntil(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is checked for null because the wait can start before the screen
                // sets one; the idle after the wait lets the list lay out the new rows before
                // callers look up view holders.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        AppDriver.idle(100);
    }
}
