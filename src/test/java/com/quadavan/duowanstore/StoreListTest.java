/*
 * Tests the full store list screen, which shows category tabs with paged game lists and a sort
 * selector, and which switches to a search results list within the same activity. open() builds
 * the activity through its generated intent builder, with a type and an optional search string,
 * and runs it to visible. build() returns the controller instead, so a test can stop partway, pick
 * a sort before the tabs load, recreate the screen or destroy it early. Type 0 opens the category
 * view, and type 1 opens straight into results for the given text.
 */
package com.quadavan.duowanstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavan.duowanstore.storelist.StoreListAllActivity_;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StoreListTest extends AppTestBase {

    private static StoreListAllActivity_ open(int type, String searchStr) {
        return build(type, searchStr).setup().get();
    }

    /**
     * A null search string gives the plain list; with type 1 the string is searched for at once.
     */
    private static ActivityController<StoreListAllActivity_> build(int type, String searchStr) {
        return Robolectric.buildActivity(StoreListAllActivity_.class,
                StoreListAllActivity_.intent(AppHost.app()).type(type).searchStr(searchStr).get());
    }

    /**
     * Row 0 must be laid out, or findViewById is called on null.
     */
    private static String firstName(RecyclerView list) {
        return ((TextView) row(list, 0).findViewById(R.id.desc)).getText().toString();
    }

    @Test
    public void categoryTabsAndTheSortSelectorResortThePage() {
        StoreListAllActivity_ store = open(0, null);
        TabLayout tabs = (TabLayout) store.findViewById(R.id.tab);
        // The four categories load asynchronously from the server.
        AppHost.waitFor("the category tabs", () -> tabs.getTabCount() == 4);
        assertEquals("角色扮演", tabs.getTabAt(0).getText());
        ViewPager pager = (ViewPager) store.findViewById(R.id.viewpager);
        AppHost.waitFor("the first category", () -> pager.getChildCount() > 0
                && ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView)).getChildCount() > 2);
        RecyclerView page = pager.getChildAt(0).findViewById(R.id.recyclerView);
        // Before any sort is chosen, this is the first game of the first category.
        assertEquals("剑侠情缘", firstName(page));

        store.findViewById(R.id.typeTv).performClick();
        PopupWindow sorts = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(sorts.isShowing());
        ListView names = (ListView) sorts.getContentView();
        assertEquals("更新时间", names.getAdapter().getItem(1));
        // Picks position 1 of the sort list. The popup closes and the selector shows the picked
        // label.
        names.performItemClick(null, 1, 1);
        assertFalse(sorts.isShowing());
        assertEquals("更新时间", ((TextView) store.findViewById(R.id.typeTv)).getText());
        // the newest of the category first
        AppHost.waitFor("the page sorted by update time", () -> "魔法学院".equals(firstName(page)));
    }

    @Test
    public void aSortPickedBeforeTheTabsLoadSortsTheirPages() {
        // Stops at resume, before visible(), and the sort is picked at once, so the pick comes
        // before the categories have been laid out as pages.
        ActivityController<StoreListAllActivity_> controller = build(0, null).create().start().resume();
        StoreListAllActivity_ store = controller.get();
        store.findViewById(R.id.typeTv).performClick();
        ((ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        // The pages created after this point must still apply the sort that was chosen earlier.
        controller.visible();
        ViewPager pager = (ViewPager) store.findViewById(R.id.viewpager);
        AppHost.waitFor("the first category sorted by update time", () -> pager.getChildCount() > 0
                && ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView)).getChildCount() > 2
                && "魔法学院".equals(firstName(pager.getChildAt(0).findViewById(R.id.recyclerView))));
    }

    @Test
    public void answersAfterLeavingRunNothingOfTheClosedScreens() {
        // Both screens are torn down before their requests answer, and errorsAfterLeaving must
        // report nothing.
        assertEquals(List.of(), AppHost.errorsAfterLeaving(() -> {
            // the categories, the results and the suggestions for the new text are asked for
            ActivityController<StoreListAllActivity_> store = build(0, null).create().start().resume();
            ActivityController<StoreListAllActivity_> search = build(1, "魔法").create().start().resume();
            ((EditText) search.get().findViewById(R.id.editTxt)).setText("剑");
            store.pause().stop().destroy();
            search.pause().stop().destroy();
        }));
    }

    @Test
    public void theResultsOfASearchFromTheListStayWhenTheScreenIsRecreated() {
        ActivityController<StoreListAllActivity_> controller = build(0, null).setup();
        ((EditText) controller.get().findViewById(R.id.editTxt)).setText("魔法");
        controller.get().findViewById(R.id.search).performClick();
        // recreate destroys and rebuilds the activity, so every later lookup goes through
        // controller.get() to reach the new instance, which must show the earlier search's results
        // again.
        controller.recreate();
        // tipTxt is checked for null first, because the new instance may not have its results view
        // yet.
        AppHost.waitFor("the results again", () -> controller.get().findViewById(R.id.tipTxt) != null
                && "搜索到1条数据".equals(((TextView) controller.get().findViewById(R.id.tipTxt)).getText().toString()));
    }

    @Test
    public void searchReusesTheResultsAndBackReturnsToTheStoreList() {
        StoreListAllActivity_ store = open(0, null);
        View storeList = store.findViewById(R.id.storelist);
        View searchList = store.findViewById(R.id.searchList);
        store.findViewById(R.id.search).performClick();
        // An empty search only shows a toast, and the results stay hidden.
        assertEquals("请输入搜索关键字", AppHost.latestToast());
        assertEquals(View.GONE, searchList.getVisibility());

        EditText edit = (EditText) store.findViewById(R.id.editTxt);
        edit.setText("魔法");
        store.findViewById(R.id.search).performClick();
        AppHost.waitFor("the results", () -> store.findViewById(R.id.tipTxt) != null
                && ((TextView) store.findViewById(R.id.tipTxt)).getText().length() > 0);
        assertEquals(View.VISIBLE, searchList.getVisibility());
        assertEquals(View.GONE, storeList.getVisibility());
        // The results fragment from the first search, kept to compare with the one present after
        // the second search.
        Fragment results = store.getSupportFragmentManager().findFragmentById(R.id.searchList);

        edit.setText("不存在的游戏");
        store.findViewById(R.id.search).performClick();
        // A search with no match shows the search_tips string in the tip.
        AppHost.waitFor("the empty results", () -> ((TextView) store.findViewById(R.id.tipTxt)).getText()
                .toString().equals(store.getString(R.string.search_tips)));
        // The same fragment instance: a second search refills the existing results instead of
        // adding a new fragment.
        assertSame(results, store.getSupportFragmentManager().findFragmentById(R.id.searchList));

        // Back from the results returns to the list without finishing, and a second back finishes
        // the activity.
        store.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, storeList.getVisibility());
        assertEquals(View.GONE, searchList.getVisibility());
        assertFalse(store.isFinishing());
        store.findViewById(R.id.back).performClick();
        assertTrue(store.isFinishing());

        // When opened straight into results with type 1, a single back finishes the activity.
        StoreListAllActivity_ search = open(1, "魔法");
        search.findViewById(R.id.back).performClick();
        assertTrue(search.isFinishing());
    }
}
