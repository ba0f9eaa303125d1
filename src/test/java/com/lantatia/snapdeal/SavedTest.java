/*
 * Tests the saved tab, which lists the signed-in user's bookmarks in a RefreshSwipeListView inside
 * a pull-to-refresh layout. Each test seeds bookmarks on the deals server over HTTP, signs the
 * user in, starts the app and switches to the second tab; the user field that signInWithBookmarks
 * sets is read by addBookmark and onServer, so it must run first. A swiped-away row reaches the
 * server later, through an undo bar, so server state is polled with waitFor. Paging, the tooltip
 * dialog and its opt-out, tab styles and the double back press are covered too.
 */
package com.lantatia.snapdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fortysevendeg.android.swipelistview.RefreshSwipeListView;
import com.fortysevendeg.android.swipelistview.SwipeListViewTouchListener;
import com.lantatia.snapdeal.api.Bookmark;
import com.lantatia.snapdeal.api.User;
import com.lantatia.snapdeal.client.SimpleHttpClient;
import com.lantatia.snapdeal.util.PreferenceUtil;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SavedTest extends AppTestCase {

    private User user;

    /**
     * Puts number into the last twelve hex digits of a uuid, so 1 gives ...000000000001 and 10
     * gives ...00000000000a, the uuids of the products the server lists.
     */
    private static String productUuid(int number) {
        return String.format("5eed0000-0000-4000-8000-%012x", number);
    }

    /** Signs a new user in with bookmarks of the products numbered 1 to count, the last newest. */
    private void signInWithBookmarks(int count) throws Exception {
        // Each test gets a fresh server, so the same email can be reused across tests.
        user = createUser("hal@example.com", "secret1");
        // Posted one at a time in order, so product count is the newest and heads the list.
        for (int i = 1; i <= count; i++) {
            addBookmark(i);
        }
        signIn(user);
    }

    private void addBookmark(int product) throws Exception {
        SimpleHttpClient.newInstance(serverUrl + "bookmarks/").postGetValue(
                new Bookmark(null, productUuid(product), user.getUuid(), 0, null, null).toJsonString());
    }

    /**
     * Scans the user's bookmarks, up to the 200 that bookmarksOnServer asks for, for one with this
     * product's deal uuid.
     */
    private boolean onServer(int product) {
        try {
            org.json.JSONArray bookmarks = bookmarksOnServer(user);
            for (int i = 0; i < bookmarks.length(); i++) {
                if (bookmarks.getJSONObject(i).getJSONObject("bookmark").getString("deal_uuid").equals(productUuid(product))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app and opens the saved tab once its first page has loaded. */
    private RefreshSwipeListView openSavedTab(MainActivity main, int rows) {
        // The saved list loads while its tab is still hidden, so its rows are awaited before the
        // tab button is clicked; rows is the count the first page must reach.
        RefreshSwipeListView list = (RefreshSwipeListView) waitForRows(main, R.id.rslv_swipe_list, rows);
        main.findViewById(R.id.btn_tab2).performClick();
        // isShown is true only once the list and every parent are visible.
        waitFor("the saved tab", list::isShown);
        return list;
    }

    /** Swipes the first row of the saved list to the left. */
    private static void swipeFirstRowLeft(MainActivity main, ListView list) {
        // Idles first so the row has been laid out and its top and height are real.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        // The drag goes to the refresh layout, which passes it on to the list; it runs from 80 %
        // to 10 % of the width along the row's vertical middle.
        drag(main.findViewById(R.id.csrl_swiperefresh), list.getWidth() * 0.8f, row.getTop() + row.getHeight() / 2f,
                list.getWidth() * 0.1f, row.getTop() + row.getHeight() / 2f);
    }

    @Test
    public void signedOutSavedTabShowsTheNotLoggedInView() {
        MainActivity main = startApp();
        main.findViewById(R.id.btn_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.tv_bookmark_not_logged_in).isShown());
        // A signed-out user gets no tooltip dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    @Test
    public void savedTabListsTheUsersBookmarksNewestFirstAndRefreshes() throws Exception {
        signInWithBookmarks(3);
        MainActivity main = startApp();
        ListView list = openSavedTab(main, 3);

        assertEquals(3, list.getAdapter().getCount());
        // Newest first: product 3, Harbour Hill, heads the list and product 1, Ray Lane, is last.
        assertEquals("Harbour Hill", text(row(list, 0), R.id.tv_seller));
        assertEquals("Ray Lane", text(row(list, 2), R.id.tv_seller));
        // Every saved row shows the filled bookmark icon.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv_bookmarked).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.iv_not_bookmarked).getVisibility());
        // The count includes this user's own bookmark.
        assertEquals("1", text(row(list, 0), R.id.tv_favorite));

        // Added on the server only; the list shows it after the pull below.
        addBookmark(4);
        // A downward pull from near the top of the refresh layout starts a refresh.
        drag(main.findViewById(R.id.csrl_swiperefresh), 100, 20, 100, 250);
        waitForRows(main, R.id.rslv_swipe_list, 4);
        // Bookmark 4 is now the newest row.
        assertEquals("Nordic Knit", text(row(list, 0), R.id.tv_seller));

        // a refresh that fails keeps the rows
        server.stop();
        // With the server stopped, this refresh fails.
        drag(main.findViewById(R.id.csrl_swiperefresh), 100, 20, 100, 250);
        waitFor("the network toast", () -> NETWORK_TOAST.equals(lastToast()));
        // The failed refresh leaves all four rows.
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextOlderPage() throws Exception {
        // 23 bookmarks: one page of 20 plus 3 older.
        signInWithBookmarks(23);
        MainActivity main = startApp();
        ListView list = openSavedTab(main, 20);
        // Row 0 is the newest, product 23.
        assertEquals("Outback", text(row(list, 0), R.id.tv_seller));

        // Jumps to the last loaded row; the upward drag then brings the scroll-state changes that
        // ask for more.
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 100, 200, 100, 100);
        waitForRows(main, R.id.rslv_swipe_list, 23);
        // The last row is the oldest, product 1.
        assertEquals("Ray Lane", text(row(list, 22), R.id.tv_seller));
    }

    @Test
    public void loadMoreIsAskedOnceUntilComplete() throws Exception {
        signInWithBookmarks(2);
        MainActivity main = startApp();
        RefreshSwipeListView list = openSavedTab(main, 2);
        AtomicInteger asked = new AtomicInteger();
        // The load-more listener is replaced with a counter, so the test sees each request without
        // any loading.
        SwipeListViewTouchListener touchListener = list.getmTouchListener();
        touchListener.setmOnLoadMoreListener(asked::incrementAndGet);

        // A touch scroll does not ask for more.
        touchListener.onScrollStateChanged(list, SwipeListViewTouchListener.SCROLL_STATE_TOUCH_SCROLL);
        assertEquals(0, asked.get());
        touchListener.onScrollStateChanged(list, SwipeListViewTouchListener.SCROLL_STATE_IDLE);
        // A second idle while the first request is still open does not ask again, so the count
        // stays 1.
        touchListener.onScrollStateChanged(list, SwipeListViewTouchListener.SCROLL_STATE_IDLE);
        assertEquals(1, asked.get());
        // Marking the load complete lets the next idle ask again.
        touchListener.onLoadMoreComplete();
        touchListener.onScrollStateChanged(list, SwipeListViewTouchListener.SCROLL_STATE_IDLE);
        assertEquals(2, asked.get());
    }

    @Test
    public void tooltipShowsUntilTheUserOptsOut() throws Exception {
        signInWithBookmarks(1);
        MainActivity main = startApp();
        openSavedTab(main, 1);
        // Opening the saved tab with bookmarks shows the tooltip dialog.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        assertEquals("\u6e29\u99a8\u63d0\u793a\uff1a\u5728\u6536\u85cf\u7684\u5546\u54c1\u4e0a\u5de6\u6ed1\u53ef\u4ee5\u53d6\u6d88\u6536\u85cf",
                shadowOf(first).getMessage().toString());
        // The negative button closes the dialog without opting out.
        Button gotIt = first.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("\u77e5\u9053\u4e86", gotIt.getText().toString());
        gotIt.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertFalse(PreferenceUtil.isOptOutDisplayBookmarkTooltip(main));

        main.findViewById(R.id.btn_tab1).performClick();
        // Leaving and re-entering the tab shows a new dialog, since the opt-out is still off.
        main.findViewById(R.id.btn_tab2).performClick();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        Button never = second.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("\u4e0d\u8981\u518d\u663e\u793a\u4e86", never.getText().toString());
        // The positive button stores the opt-out.
        never.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceUtil.isOptOutDisplayBookmarkTooltip(main));

        main.findViewById(R.id.btn_tab1).performClick();
        main.findViewById(R.id.btn_tab2).performClick();
        // After the opt-out, re-entering builds no new dialog, so the latest is still the second.
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void swipingARowLeftRemovesItWithUndoThenDeletesItOnTheServer() throws Exception {
        signInWithBookmarks(3);
        MainActivity main = startApp();
        ListView list = openSavedTab(main, 3);
        // Dismisses the tooltip that opening the tab showed.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        View refresh = main.findViewById(R.id.csrl_swiperefresh);

        // pull-to-refresh is off while a row is dragged
        View row = list.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // A 50 px move to the left starts a row drag that is too short to remove the row.
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 250, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        // While a row is dragged the refresh layout is disabled, so the move cannot start a pull.
        assertFalse(refresh.isEnabled());
        assertTrue(row.getTranslationX() < 0);
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 200, y, 0));
        // Lifting the finger turns it back on, and the short drag removed nothing.
        assertTrue(refresh.isEnabled());
        assertEquals(3, list.getAdapter().getCount());

        swipeFirstRowLeft(main, list);
        // A full swipe takes the row out of the adapter at once and shows the undo bar.
        assertEquals(2, list.getAdapter().getCount());
        View undoBar = main.findViewById(com.cocosw.undobar.R.id._undobar);
        assertTrue(undoBar.isShown());
        assertEquals("\u77e5\u9053\u4f60\u4e0d\u559c\u6b22\u4e86", text(undoBar, com.cocosw.undobar.R.id.undobar_message));
        // Undo puts the row back on top and shows a toast.
        undoBar.findViewById(com.cocosw.undobar.R.id.undobar_button).performClick();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Harbour Hill", text(row(list, 0), R.id.tv_seller));
        assertEquals("\u5df2\u64a4\u9500", lastToast());

        // a second removal sends the first one's delete at once
        swipeFirstRowLeft(main, list);
        // The first swipe removed product 3 and this one removes product 2, leaving product 1 on
        // top.
        swipeFirstRowLeft(main, list);
        assertEquals("Ray Lane", text(row(list, 0), R.id.tv_seller));
        // Product 3's delete reaches the server, while product 2 stays until its bar goes.
        waitFor("the first delete", () -> !onServer(3));
        assertTrue(onServer(2));

        // the second one is deleted when the bar hides
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Moving the looper's clock on by 4 s lets the undo bar time out, which sends product 2's
        // delete.
        waitFor("the second delete", () -> !onServer(2));
        // Product 1 was never swiped and stays.
        assertTrue(onServer(1));
    }

    @Test
    public void tabsSwapStylesAndBackTwiceCloses() throws Exception {
        MainActivity main = startApp();
        Button tab1 = (Button) main.findViewById(R.id.btn_tab1);
        Button tab2 = (Button) main.findViewById(R.id.btn_tab2);
        // Colours are read from resources so the checks compare with what the app sets.
        int red = main.getResources().getColor(R.color.light_red);
        int white = main.getResources().getColor(R.color.white);

        tab2.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen tab takes the white background for its side and red text; the other takes the
        // plain background and white text.
        assertEquals(R.drawable.bg_navigation_bar_right_btn_white, shadowOf(tab2.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_navigation_bar_left_btn, shadowOf(tab1.getBackground()).getCreatedFromResId());
        assertEquals(red, tab2.getCurrentTextColor());
        assertEquals(white, tab1.getCurrentTextColor());
        // Each tab is a fragment tagged tab1 or tab2; switching hides one and shows the other.
        assertTrue(main.getFragmentManager().findFragmentByTag("tab1").isHidden());
        assertFalse(main.getFragmentManager().findFragmentByTag("tab2").isHidden());

        tab1.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.bg_navigation_bar_left_btn_white, shadowOf(tab1.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_navigation_bar_right_btn, shadowOf(tab2.getBackground()).getCreatedFromResId());
        assertEquals(red, tab1.getCurrentTextColor());
        assertFalse(main.getFragmentManager().findFragmentByTag("tab1").isHidden());
        assertTrue(main.getFragmentManager().findFragmentByTag("tab2").isHidden());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows a toast.
        assertEquals("\u518d\u6309\u4e00\u6b21\u9000\u51fa", lastToast());
        assertFalse(main.isFinishing());
        // Waits 2.1 s of real time, so the next press counts as a first press again.
        Thread.sleep(2100);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        // Two presses in quick succession finish the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
