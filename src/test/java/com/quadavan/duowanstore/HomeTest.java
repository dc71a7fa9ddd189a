/*
 * Checks the home screen that the launcher opens: the rank list rows, the channel tabs and their
 * pages, the cycling banner, the search suggestions and the search box. Most of the data arrives
 * asynchronously from the store server, so each check waits with AppHost.waitFor before asserting.
 * Timed behaviour such as the banner's auto-advance is driven by idling the main looper for set
 * durations. Clicks are judged by reading the started intent with getNextStartedActivity rather
 * than opening the target, and two tests check that leaving before an answer arrives yields no
 * errors.
 */
package com.quadavan.duowanstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavan.duowanstore.banner.CycleViewPager;
import com.quadavan.duowanstore.storelist.StoreListAllActivity_;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsRankListAndChannelPages() throws Exception {
        Activity home = launch();
        RecyclerView rank = home.findViewById(R.id.recyclerView);
        View first = row(rank, 0);
        // Ranks are shown 1-based: row 0 reads 1 and row 2 reads 3.
        assertEquals("1", ((TextView) first.findViewById(R.id.rankTxt)).getText());
        assertEquals("剑侠情缘", ((TextView) first.findViewById(R.id.desc)).getText());
        assertEquals("45.0万次下载", ((TextView) first.findViewById(R.id.countTxt)).getText());
        assertEquals("安装", buttonText(first.findViewById(R.id.downloadBtn)));
        assertEquals("3", ((TextView) row(rank, 2).findViewById(R.id.rankTxt)).getText());

        TabLayout tabs = home.findViewById(R.id.tab);
        // The tabs load on their own; launch() waits only for the rank list.
        AppHost.waitFor("the channel tabs", () -> tabs.getTabCount() == 3);
        assertEquals("热门推荐", tabs.getTabAt(0).getText());
        ViewPager pager = home.findViewById(R.id.viewpager);
        // More than two rows, so both positions checked below are laid out.
        AppHost.waitFor("the first channel's games", () -> page(pager).getChildCount() > 2);
        // channel 1 by downloads: the most downloaded of its games first
        assertEquals("三国战记", ((TextView) row(page(pager), 0).findViewById(R.id.desc)).getText());
        assertEquals("末日求生", ((TextView) row(page(pager), 1).findViewById(R.id.desc)).getText());

        home.findViewById(R.id.more).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreListAllActivity_.class.getName(), more.getComponent().getClassName());
        // The more button opens the full list with type 0. The default of -1 makes a missing extra
        // fail the assertion.
        assertEquals(0, more.getIntExtra(StoreListAllActivity_.TYPE_EXTRA, -1));
    }

    private static RecyclerView page(ViewPager pager) {
        // Takes the pager's first child as the channel page; callers wait for it before reading
        // it.
        return pager.getChildAt(0).findViewById(R.id.recyclerView);
    }

    @Test
    public void bannerCyclesEndlesslyAndOpensItsTarget() throws Exception {
        Activity home = launch();
        CycleViewPager banner = home.findViewById(R.id.cycleViewPager);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        AppHost.waitFor("the banners", () -> pager.getAdapter() != null);
        // three banners, with the last before them and the first after them
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(banner.isCycle());
        // Two seconds of looper time advance the pager by one page, from 1 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, pager.getCurrentItem());
        // Four more seconds move it two more pages, to 3 and then to 4, the copy of the first
        // banner, which hands over to position 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // past the last banner, the copy of the first hands over to the first
        assertEquals(1, pager.getCurrentItem());

        // Read by reflection, because the banner has no accessor for its page views.
        List<?> views = (List<?>) field(banner, "views");
        ((View) views.get(2)).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        // This banner sends an ACTION_VIEW intent whose link ends with the page path.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("/page/1001.html"));

        ((View) views.get(4)).performClick();
        // Another banner opens the detail dialog, which fills in asynchronously.
        Dialog detail = ShadowDialog.getLatestDialog();
        AppHost.waitFor("the detail", () -> ((TextView) detail.findViewById(R.id.nameTv)).getText().length() > 0);
        assertEquals("三国战记", ((TextView) detail.findViewById(R.id.nameTv)).getText());
    }

    @Test
    public void suggestionsFollowTheLatestTextAndSearch() throws Exception {
        Activity home = launch();
        EditText edit = home.findViewById(R.id.editTxt);
        // Two texts are set in quick succession, so requests go out for both, and only the answer
        // for the later text may fill the popup.
        edit.setText("星");
        edit.setText("深");
        AppHost.waitFor("the suggestions", () -> popup() != null && popup().isShowing());
        ListView names = (ListView) popup().getContentView();
        // the answer for the earlier text never shows, whichever came back first
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, names.getAdapter().getCount());
        assertEquals("深海探险", names.getAdapter().getItem(0));

        // Clearing the text hides the popup at once, with no waiting.
        edit.setText("");
        assertFalse(popup().isShowing());

        edit.setText("三");
        AppHost.waitFor("the suggestions", () -> popup().isShowing() && names.getAdapter().getCount() == 1);
        // Clicking the first suggestion searches for it with type 1 and the name as the search
        // string, and it closes the popup.
        names.performItemClick(null, 0, 0);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(1, search.getIntExtra(StoreListAllActivity_.TYPE_EXTRA, -1));
        assertEquals("三国战记", search.getStringExtra(StoreListAllActivity_.SEARCH_STR_EXTRA));
        assertFalse(popup().isShowing());
    }

    @Test
    public void leavingTheHomeBeforeTheSuggestionsAnswerRunsNothingOfIt() throws Exception {
        EditText edit = launch().findViewById(R.id.editTxt);
        // setText sends a suggestions request, and the home is destroyed before that request can
        // answer; errorsAfterLeaving must collect nothing.
        assertEquals(List.of(), AppHost.errorsAfterLeaving(() -> {
            edit.setText("星");
            launched.pause().stop().destroy();
        }));
    }

    private static PopupWindow popup() {
        // The popup shown most recently anywhere in the app, or null if none has been shown yet.
        return shadowOf(AppHost.app()).getLatestPopupWindow();
    }

    @Test
    public void searchOpensTheResultsAndAnEmptyBoxOnlyToasts() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.search).performClick();
        // An empty box only shows a toast, and no activity is started.
        assertEquals("请输入关键字", AppHost.latestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        EditText edit = home.findViewById(R.id.editTxt);
        edit.setText("战");
        // Enter is sent as a down and up pair, as a keyboard would send it, to submit the text.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StoreListAllActivity_ results = follow(home, StoreListAllActivity_.class);
        TextView tip = (TextView) results.findViewById(R.id.tipTxt);
        AppHost.waitFor("the results", () -> tip.getText().length() > 0);
        assertEquals("搜索到2条数据", tip.getText().toString());
        // In results-only mode the sort selector is hidden.
        assertEquals(View.GONE, results.findViewById(R.id.typeTv).getVisibility());
        // A laid-out second row shows that both results are listed.
        assertNotNull(row(results.findViewById(R.id.searchList).findViewById(R.id.recyclerView), 1));
    }
}
