/*
 * Checks the app's rules that need no screen, plus its background bookmark tasks: price choice and
 * currency text in PriceUtil, parsing a deal from JSON, the ContentValues row built for a
 * bookmark, and the insert and delete tasks run against the deals server that AppTestCase starts
 * for each test.
 */
package com.lantatia.snapdeal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.lantatia.snapdeal.api.Bookmark;
import com.lantatia.snapdeal.api.Deal;
import com.lantatia.snapdeal.api.Price;
import com.lantatia.snapdeal.api.Product;
import com.lantatia.snapdeal.api.User;
import com.lantatia.snapdeal.db.BookmarkContract;
import com.lantatia.snapdeal.tasks.DeleteBookmarkOnServerTask;
import com.lantatia.snapdeal.tasks.InsertBookmarkOnServerTask;
import com.lantatia.snapdeal.util.ContentValueUtil;
import com.lantatia.snapdeal.util.PreferenceUtil;
import com.lantatia.snapdeal.util.PriceUtil;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProductRulesTest extends AppTestCase {

    @Test
    public void displayPricesFallBackAndTakeTheUserPriceAsFullPrice() {
        // When all three prices are present, the pair is the first and second arguments: here 80
        // and 90.
        assertArrayEquals(new double[] {80, 90}, PriceUtil.getDisplayPrice(80, 90, 100), 0);
        // A zero first price falls back: the second price moves into the first slot and the third
        // becomes the second, giving 90 and 100.
        assertArrayEquals(new double[] {90, 100}, PriceUtil.getDisplayPrice(0, 90, 100), 0);
        // With the first two prices zero, both slots take the third price, 100.
        assertArrayEquals(new double[] {100, 100}, PriceUtil.getDisplayPrice(0, 0, 100), 0);
        // A second price above the third is not kept: 120 exceeds 100, so the pair is 80 and 100.
        assertArrayEquals(new double[] {80, 100}, PriceUtil.getDisplayPrice(80, 120, 100), 0);
    }

    @Test
    public void currencySymbolsNamesAndRmbPrices() {
        // Lowercase "gbp" still gives the pound sign, so the code is matched regardless of case.
        assertEquals("\u00a3", PriceUtil.getCurrencySymbol("gbp"));
        assertEquals("\u20ac", PriceUtil.getCurrencySymbol("EUR"));
        assertEquals("AU$", PriceUtil.getCurrencySymbol("AUD"));
        // CAD has no symbol of its own here and falls back to US$.
        assertEquals("US$", PriceUtil.getCurrencySymbol("CAD"));
        Locale before = Locale.getDefault();
        // The default locale is switched to China to show that USD and AUD keep the same symbols
        // there; the finally block restores it so later tests run under the original locale.
        Locale.setDefault(Locale.CHINA);
        try {
            assertEquals("US$", PriceUtil.getCurrencySymbol("USD"));
            assertEquals("AU$", PriceUtil.getCurrencySymbol("AUD"));
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("\u52a0\u5143", PriceUtil.getCurrencyCodeChinese("CAD"));
        // An unknown code such as XYZ still gets a name rather than null or an exception.
        assertEquals("\u7f8e\u5143", PriceUtil.getCurrencyCodeChinese("XYZ"));

        // Stores 9.5 as the GBP rate in the app's preferences, where getRMBPrice reads it.
        PreferenceUtil.setCurrency(RuntimeEnvironment.getApplication(), "GBP", 9.5);
        // 50 × 9.5 = 475, plus 120 gives 595; the product page adds the same 120.
        assertEquals("595", PriceUtil.getRMBPrice(50, "GBP", RuntimeEnvironment.getApplication()));
        // No JPY rate is set in this test, and only the 120 remains.
        assertEquals("120", PriceUtil.getRMBPrice(50, "JPY", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void dealFromJsonNeedsEveryTextFieldAndRecordedAt() throws Exception {
        JSONObject json = new JSONObject();
        // Each of these eleven text keys is required; each gets a distinct value so every getter
        // can be matched to its key.
        for (String key : new String[] {"name", "brand", "buy_url", "catalog_name", "category", "description",
                "gender", "image_url", "promotional_text", "seller", "deal_url"}) {
            json.put(key, key + "!");
        }
        // recorded_at is required as well, while sale_price is optional.
        json.put("recorded_at", 42).put("sale_price", 9.5);
        Deal deal = Deal.fromJsonObject(json);
        assertEquals("brand!", deal.getBrand());
        assertEquals(42, deal.getRecordedAt());
        assertEquals(9.5, deal.getSalePrice(), 0);
        // An absent msrp reads as NaN, and assertEquals with a delta of 0 counts NaN as equal to
        // NaN.
        assertEquals(Double.NaN, deal.getMsrpPrice(), 0);
        // An absent bookmark count reads as 0.
        assertEquals(0, (int) deal.getNumOfBookmarks());
        json.remove("seller");
        // Dropping a single required text key, seller, makes parsing return null instead of
        // throwing.
        assertNull(Deal.fromJsonObject(json));
    }

    @Test
    public void contentValuesSnapshotTheBookmarkedProduct() {
        // Price(120, 180, 89.99) supplies the full price checked as 120 and the sale price 89.99;
        // the seller is Harbor Outlet and the brand Ray Lane.
        Product product = new Product(true, 0, null, "http://shop.example/buy/1", null, "USD", "text", null, "img", true,
                new Price(120, 180, 89.99), "Sunglasses", 3, null, 1L, null, null, null,
                UUID.fromString("5eed0000-0000-4000-8000-000000000001"), "Harbor Outlet", "Ray Lane", "USD", "");
        ContentValues values = ContentValueUtil.buildContentValuesForBookmark(product, BookmarkContract.BookmarkStatus.SAVED_LOCAL);
        assertEquals("5eed0000-0000-4000-8000-000000000001", values.getAsString(BookmarkContract.BookmarkEntry.COLUMN_NAME_BOOKMARK_PRODUCT_UUID));
        assertEquals(89.99, values.getAsDouble(BookmarkContract.BookmarkEntry.COLUMN_NAME_BOOKMARK_PRODUCT_SALE_PRICE), 0);
        assertEquals(120, values.getAsDouble(BookmarkContract.BookmarkEntry.COLUMN_NAME_BOOKMARK_PRODUCT_FULL_PRICE), 0);
        assertEquals("Ray Lane", values.getAsString(BookmarkContract.BookmarkEntry.COLUMN_NAME_BOOKMARK_PRODUCT_BRAND));
        assertEquals(3, (int) values.getAsInteger(BookmarkContract.BookmarkEntry.COLUMN_NAME_BOOKMARK_PRODUCT_LIKES));
        // SAVED_LOCAL is stored as the integer 1.
        assertEquals(1, (int) values.getAsInteger(BookmarkContract.BookmarkEntry.COLUMN_NAME_BOOKMARK_STATUS));
        assertEquals("http://shop.example/buy/1", values.getAsString(BookmarkContract.BookmarkEntry.COLUMN_NAME_BOOKMARK_PRODUCT_CLICK_URL));
    }

    @Test
    public void bookmarkTasksInsertAndDeleteOnTheServer() throws Exception {
        // The bookmark must belong to a user the server knows; the end of this test shows an
        // unknown user is refused.
        User user = createUser("dan@example.com", "secret1");
        AtomicReference<String[]> inserted = new AtomicReference<String[]>();
        // The task hands its result to the listener; set stores it so waitFor can see when it
        // arrives.
        new InsertBookmarkOnServerTask(serverUrl + "bookmarks/", inserted::set)
                .execute(new Bookmark(null, "5eed0000-0000-4000-8000-000000000003", user.getUuid(), 0, null, null));
        waitFor("the insert", () -> inserted.get() != null);
        JSONObject stored = bookmarksOnServer(user).getJSONObject(0).getJSONObject("bookmark");
        // The result pair is the bookmark uuid the server assigned, followed by the deal uuid.
        assertArrayEquals(new String[] {stored.getString("uuid"), "5eed0000-0000-4000-8000-000000000003"}, inserted.get());

        // The delete is keyed by the server's bookmark uuid, the first element of the insert
        // result.
        new DeleteBookmarkOnServerTask(serverUrl + "bookmarks/").execute(inserted.get()[0]);
        waitFor("the delete", () -> {
            try {
                return bookmarksOnServer(user).length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // an unknown user's bookmark is refused, and the listener gets null
        AtomicReference<String[]> refused = new AtomicReference<String[]>(new String[0]);
        // The reference starts non-null, an empty array, so waiting for null tells a callback with
        // null apart from no callback yet.
        new InsertBookmarkOnServerTask(serverUrl + "bookmarks/", refused::set)
                .execute(new Bookmark(null, "5eed0000-0000-4000-8000-000000000003", "nobody", 0, null, null));
        waitFor("the refusal", () -> refused.get() == null);
    }
}
