/*
 * Drives the whole app under Robolectric: each test starts it through the welcome screen, waits
 * for the discover list to fill from the deals server, then taps, drags or presses keys and checks
 * views, toasts, stored preferences, the shared bookmarkedProductSet and the bookmarks the server
 * holds. Network work runs on background tasks, so its results are awaited with waitFor, while
 * view changes caused by a tap are checked at once. Users are created and signed in before
 * startApp so the app starts with them saved. Tests that stop the server rely on AppTestCase
 * starting a fresh one for the next test.
 */
package com.lantatia.snapdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantatia.snapdeal.api.Bookmark;
import com.lantatia.snapdeal.api.Price;
import com.lantatia.snapdeal.api.Product;
import com.lantatia.snapdeal.api.User;
import com.lantatia.snapdeal.client.SimpleHttpClient;
import com.lantatia.snapdeal.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ProductsTest extends AppTestCase {

    /**
     * Builds one touch event whose down time and event time are both now; used for the two-event
     * swipe on the product page.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void welcomeStoresTheServersExchangeRatesForTheProductPage() {
        MainActivity main = startApp();
        // Rates arrive from the server after startup, so the test waits until USD reads the
        // server's 6.25 rather than the default 6.2148 that WelcomeActivity stores.
        waitFor("the server's USD rate", () -> PreferenceUtil.getCurrency(main, "USD") == 6.25f);
        // AUD and CAD are expected to be stored by the time USD is.
        assertEquals(5.21f, PreferenceUtil.getCurrency(main, "AUD"), 0);
        assertEquals(5.3f, PreferenceUtil.getCurrency(main, "CAD"), 0);

        ListView list = waitForRows(main, R.id.lv_fragment_discover, 20);
        // getChildAt needs laid-out rows, which waitForRows leaves behind after idling the looper;
        // tapping the image opens the product page.
        list.getChildAt(0).findViewById(R.id.fv_image).performClick();
        // The page's final price is 89.99 × 6.25 = 562.4375, plus 120 = 682.4375, shown as 682.44.
        ProductDetailActivity page = startNext(main, ProductDetailActivity.class);
        // 89.99 US$ at 6.25, plus 120
        assertEquals("\u5230\u624b\u4ef7:\u4eba\u6c11\u5e01\u7ea6 682.44\u5143", text(page.getWindow().getDecorView(), R.id.tv_final_price));
        // The rate line shows the same 6.25 that the final price used.
        assertEquals("\u5f53\u524d\u6c47\u7387:1\u7f8e\u5143\u51516.25\u5143\u4eba\u6c11\u5e01", text(page.getWindow().getDecorView(), R.id.tv_currency));
    }

    @Test
    public void newArrivalRowsShowPricesAndCountsAndPageOlderProducts() {
        MainActivity main = startApp();
        ListView list = waitForRows(main, R.id.lv_fragment_discover, 20);

        View first = row(list, 0);
        // The row number is the position plus one.
        assertEquals("1", text(first, R.id.tv_row_num));
        assertEquals("Ray Lane", text(first, R.id.tv_seller));
        // Prices are the currency symbol followed by the value as a double prints it, hence
        // US$120.0 for the MSRP but US$89.99 for the sale price.
        assertEquals("US$89.99", text(first, R.id.tv_sale_price));
        TextView msrp = (TextView) first.findViewById(R.id.tv_msrp);
        assertEquals("US$120.0", msrp.getText().toString());
        // A shown MSRP is struck through.
        assertTrue((msrp.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, msrp.getVisibility());
        // No one has bookmarked the first product yet, so its count is 0.
        assertEquals("0", text(first, R.id.tv_favorite));
        // Nordic Knit: 44 EUR against 45, less than 5 apart
        View fourth = row(list, 3);
        assertEquals("\u20ac44.0", text(fourth, R.id.tv_sale_price));
        // INVISIBLE rather than GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, fourth.findViewById(R.id.tv_msrp).getVisibility());
        // The third product is priced in GBP and the fifth in AUD, each shown with its own symbol.
        assertEquals("\u00a3179.0", text(row(list, 2), R.id.tv_sale_price));
        assertEquals("AU$39.0", text(row(list, 4), R.id.tv_sale_price));

        // scrolling near the end loads the 4 older products after the 20th
        list.setSelection(19);
        // The first page holds 20 rows; reaching 24 means the older page was appended after them.
        waitForRows(main, R.id.lv_fragment_discover, 24);
        // The last appended row belongs to the older page.
        assertEquals("Northern", text(row(list, 23), R.id.tv_seller));
        assertEquals(24, list.getAdapter().getCount());

        // the scroll-to-top view goes back to row 1
        main.findViewById(R.id.ll_scroll_top).performClick();
        // The scroll can run through posted steps, so the test waits for it instead of checking at
        // once.
        waitFor("row 1 on top", () -> list.getFirstVisiblePosition() == 0);

        // pulling the list down replaces it with the newest page
        drag(main.findViewById(R.id.srl_fragment_discover), 100, 20, 100, 200);
        // Back to 20 means the refresh dropped the four older rows instead of merging with them.
        waitFor("the newest page alone", () -> list.getAdapter().getCount() == 20);
        // The newest product is on top again.
        assertEquals("Ray Lane", text(row(list, 0), R.id.tv_seller));

        // a pull that fails keeps the rows
        server.stop();
        // With the server stopped, this pull's request fails.
        drag(main.findViewById(R.id.srl_fragment_discover), 100, 20, 100, 200);
        // The failure shows only as the shared network toast.
        waitFor("the network toast", () -> NETWORK_TOAST.equals(lastToast()));
        // The adapter keeps the rows it had.
        assertEquals(20, list.getAdapter().getCount());
    }

    @Test
    public void signedInUsersBookmarksShowTheBookmarkedIcon() throws Exception {
        // The bookmark for the second product is posted straight to the server before the app
        // starts.
        User user = createUser("ann@example.com", "secret1");
        SimpleHttpClient.newInstance(serverUrl + "bookmarks/").postGetValue(
                new Bookmark(null, "5eed0000-0000-4000-8000-000000000002", user.getUuid(), 0, null, null).toJsonString());
        signIn(user);

        MainActivity main = startApp();
        ListView list = waitForRows(main, R.id.lv_fragment_discover, 20);
        // Bookmarks load apart from the product page, so the row icons are checked only once the
        // product's uuid is in the shared set.
        waitFor("the bookmark", () -> WelcomeActivity.bookmarkedProductSet.contains("5eed0000-0000-4000-8000-000000000002"));
        // A bookmarked row shows the filled icon, hides the empty one and counts the one bookmark.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_bookmarked).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iv_not_bookmarked).getVisibility());
        assertEquals("1", text(row(list, 1), R.id.tv_favorite));
        // Rows without a bookmark keep the filled icon hidden.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.iv_bookmarked).getVisibility());
    }

    @Test
    public void withTheServerDownTheNetworkToastShows() {
        // Stopped before startup, so both the rate request and the product request fail.
        server.stop();
        MainActivity main = startApp();
        waitFor("the network toast", () -> NETWORK_TOAST.equals(lastToast()));
        // the default rates that WelcomeActivity stored stay
        assertEquals(6.2148f, PreferenceUtil.getCurrency(main, "USD"), 0);
        // The list still has an adapter with no data, holding zero rows.
        assertEquals(0, ((ListView) main.findViewById(R.id.lv_fragment_discover)).getAdapter().getCount());
    }

    @Test
    public void bookmarkTapWhileSignedOutOpensLogin() {
        MainActivity main = startApp();
        ListView list = waitForRows(main, R.id.lv_fragment_discover, 20);
        // A signed-out tap on the empty bookmark icon shows a toast and opens LoginActivity.
        list.getChildAt(0).findViewById(R.id.iv_not_bookmarked).performClick();
        assertEquals("\u4eb2~\u53ea\u6709\u767b\u9646\u4e4b\u540e\u624d\u80fd\u6536\u85cf\u54e6", lastToast());
        startNext(main, LoginActivity.class);
        // The refused tap leaves the count unchanged.
        assertEquals("0", text(list.getChildAt(0), R.id.tv_favorite));
    }

    @Test
    public void bookmarkToggleOnARowPostsAndDeletesOnTheServer() throws Exception {
        User user = createUser("bob@example.com", "secret1");
        signIn(user);
        MainActivity main = startApp();
        ListView list = waitForRows(main, R.id.lv_fragment_discover, 20);
        // Drains main-looper work left over from loading, so the taps below start from a settled
        // list.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View row = list.getChildAt(0);
        row.findViewById(R.id.iv_not_bookmarked).performClick();
        // Icon and count change at once, before the server answers.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_bookmarked).getVisibility());
        assertEquals("1", text(row, R.id.tv_favorite));
        // The success toast shows once the insert task has finished, so the server check below
        // follows it.
        waitFor("the success toast", () -> "\u00a0\u6536\u85cf\u6210\u529f".equals(lastToast()));
        // The shared set now holds the product's uuid, so other screens can show it as bookmarked.
        assertTrue(WelcomeActivity.bookmarkedProductSet.contains("5eed0000-0000-4000-8000-000000000001"));
        assertEquals("5eed0000-0000-4000-8000-000000000001",
                bookmarksOnServer(user).getJSONObject(0).getJSONObject("bookmark").getString("deal_uuid"));

        // Tapping the filled icon undoes the bookmark the same way: the view at once, the server
        // by the time the removed toast shows.
        row.findViewById(R.id.iv_bookmarked).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_not_bookmarked).getVisibility());
        assertEquals("0", text(row, R.id.tv_favorite));
        waitFor("the removed toast", () -> "\u6536\u85cf\u53d6\u6d88".equals(lastToast()));
        assertFalse(WelcomeActivity.bookmarkedProductSet.contains("5eed0000-0000-4000-8000-000000000001"));
        assertEquals(0, bookmarksOnServer(user).length());
    }

    @Test
    public void productPageShowsTheProductAndTogglesItsBookmark() throws Exception {
        User user = createUser("cat@example.com", "secret1");
        signIn(user);
        MainActivity main = startApp();
        ListView list = waitForRows(main, R.id.lv_fragment_discover, 20);
        // The final price depends on the stored USD rate, so the page opens only after the
        // server's 6.25 is in.
        waitFor("the USD rate", () -> PreferenceUtil.getCurrency(main, "USD") == 6.25f);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Row 1 is the second product, the tote.
        list.getChildAt(1).findViewById(R.id.fv_image).performClick();
        ProductDetailActivity page = startNext(main, ProductDetailActivity.class);
        View screen = page.getWindow().getDecorView();

        assertEquals("Kate Rowe Leather Tote", text(screen, R.id.tv_deal_title));
        // a Gilt seller's '*' is a line break
        assertEquals("Soft leather\nTwo handles\nZip pocket inside", text(screen, R.id.tv_deal_description));
        assertEquals("US$199.0", text(screen, R.id.tv_sale_price));
        assertEquals("US$250.0", text(screen, R.id.tv_msrp));
        // The source label shows the product's seller.
        assertEquals("\u6765\u81ea:Gilt City", text(screen, R.id.tv_product_from));
        // 199 × 6.25 = 1243.75, plus 120 = 1363.75.
        assertEquals("\u5230\u624b\u4ef7:\u4eba\u6c11\u5e01\u7ea6 1363.75\u5143", text(screen, R.id.tv_final_price));
        assertEquals("0", text(screen, R.id.tv_favorite));

        // The page's own bookmark icons update its count, the server and the shared set, like the
        // row icons.
        page.findViewById(R.id.iv_not_bookmarked).performClick();
        assertEquals("1", text(screen, R.id.tv_favorite));
        waitFor("the success toast", () -> "\u00a0\u6536\u85cf\u6210\u529f".equals(lastToast()));
        assertEquals(1, bookmarksOnServer(user).length());
        assertTrue(WelcomeActivity.bookmarkedProductSet.contains("5eed0000-0000-4000-8000-000000000002"));

        page.findViewById(R.id.iv_bookmarked).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_not_bookmarked).getVisibility());
        waitFor("the removed toast", () -> "\u6536\u85cf\u53d6\u6d88".equals(lastToast()));
        assertEquals(0, bookmarksOnServer(user).length());
        assertFalse(WelcomeActivity.bookmarkedProductSet.contains("5eed0000-0000-4000-8000-000000000002"));

        // a right swipe on the description closes the page
        View description = page.findViewById(R.id.tv_deal_description);
        // DOWN and UP are 190 px apart to the right and 10 px down; that pair alone finishes the
        // page.
        description.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        description.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 20));
        assertTrue(page.isFinishing());
    }

    @Test
    public void productPageBackClosesAndASignedOutBookmarkTapOpensLogin() {
        MainActivity main = startApp();
        ListView list = waitForRows(main, R.id.lv_fragment_discover, 20);
        list.getChildAt(0).findViewById(R.id.fv_image).performClick();
        ProductDetailActivity page = startNext(main, ProductDetailActivity.class);

        // Signed out, the page's bookmark tap opens LoginActivity from the page itself.
        page.findViewById(R.id.iv_not_bookmarked).performClick();
        startNext(page, LoginActivity.class);
        assertEquals("0", text(page.getWindow().getDecorView(), R.id.tv_favorite));

        // Only an ACTION_DOWN of the back key is sent, and that alone finishes the page.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void siteButtonOpensTheUnwrappedUrlOrElseTheBuyUrl() {
        MainActivity main = startApp();
        ListView list = waitForRows(main, R.id.lv_fragment_discover, 20);
        // Drains pending main-looper work before the taps, as in the bookmark toggle test.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        list.getChildAt(0).findViewById(R.id.fv_image).performClick();
        ProductDetailActivity page = startNext(main, ProductDetailActivity.class);
        // The site button opens WebActivity, which loads the chosen URL into its WebView.
        page.findViewById(R.id.btn_site_link).performClick();
        WebActivity web = startNext(page, WebActivity.class);
        // The first product has a non-empty unwrapped URL, and that is the one loaded.
        assertEquals("http://shop.example/item/1", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // Harbour Hill's unwrapped URL is empty
        list.getChildAt(2).findViewById(R.id.fv_image).performClick();
        // MainActivity is the source again because this product page is opened from the list.
        page = startNext(main, ProductDetailActivity.class);
        page.findViewById(R.id.btn_site_link).performClick();
        web = startNext(page, WebActivity.class);
        // With an empty unwrapped URL, the buy URL is loaded instead.
        assertEquals("http://shop.example/buy/3", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void productFromJsonNeedsItsRequiredKeys() throws Exception {
        // The smallest JSON that parses: buy_url, last_price with its three prices, recorded_at,
        // the manufacturer key as spelled here, and uuid.
        String json = "{\"buy_url\":\"u\",\"last_price\":{\"price\":3,\"msrp\":4,\"sale_price\":2},"
                + "\"recorded_at\":7,\"cj_manufecturer\":\"B\",\"uuid\":\"5eed0000-0000-4000-8000-000000000009\"}";
        Product product = Product.fromJsonObject(new org.json.JSONObject(json));
        assertEquals("B", product.getBrandName());
        assertEquals(2, product.getLastPrice().salePrice, 0);
        // With no seller key, the seller is Gilt.
        assertEquals("Gilt", product.getSeller());
        assertEquals("5eed0000-0000-4000-8000-000000000009", product.getUuid().toString());
        // Each of these four keys is required: removing any one makes parsing return null, and the
        // key serves as the failure message.
        for (String key : new String[] {"buy_url", "last_price", "recorded_at", "cj_manufecturer"}) {
            org.json.JSONObject incomplete = new org.json.JSONObject(json);
            incomplete.remove(key);
            assertEquals(key, null, Product.fromJsonObject(incomplete));
        }
        // A uuid that UUID cannot parse also gives null.
        assertEquals(null, Product.fromJsonObject(new org.json.JSONObject(json).put("uuid", "not-a-uuid")));
        org.json.JSONObject brand = new org.json.JSONObject("{\"country\":\"US\",\"description\":\"d\",\"key\":\"k\","
                + "\"image_url\":\"i\",\"name\":\"B\",\"uuid\":\"5eed0000-0000-4000-8000-00000000000a\",\"website_url\":\"w\"}");
        // An optional brand object is parsed into the product's brand, checked here by its image
        // URL.
        assertEquals("i", Product.fromJsonObject(new org.json.JSONObject(json).put("brand", brand)).brand.imageUrl);
    }

    @Test
    public void productPageOpensForAProductWithNoSeller() throws Exception {
        // The seller, the twentieth argument, is null here.
        Product product = new Product(true, 0, null, "http://shop.example/buy/1", null, "USD", "text", null, "img", true,
                new Price(120, 180, 89.99), "Sunglasses", 3, null, 1L, null, null, null,
                UUID.fromString("5eed0000-0000-4000-8000-000000000001"), null, "Ray Lane", "USD", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra(ProductDetailActivity.PRODUCT_KEY, product);
        ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // With no seller, the label ends after its prefix and the page opens without error.
        assertEquals("\u6765\u81ea:", text(page.getWindow().getDecorView(), R.id.tv_product_from));
    }

    @Test
    public void turningTheScreenKeepsOneCopyOfEachTabAndLetsLoadsFinish() throws Exception {
        signIn(createUser("eve@example.com", "secret1"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        List<Runnable> held = new ArrayList<Runnable>();
        // From here AsyncTasks put their work into held instead of running it, so the first
        // MainActivity's loads are still pending when it is recreated.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        // the screen turns while the first loads are still waiting to run
        MainActivity main = controller.recreate().get();
        // Running the held tasks now delivers their results only after the recreation.
        held.forEach(Runnable::run);
        waitForRows(main, R.id.lv_fragment_discover, 20);
        // Two fragments, one per tab, and two children in the frame: the recreated activity added
        // no second copy of either tab.
        assertEquals(2, main.getFragmentManager().getFragments().size());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.content_frame)).getChildCount());
    }
}
