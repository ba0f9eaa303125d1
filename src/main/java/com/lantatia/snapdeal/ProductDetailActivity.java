/*
 * Shows one product passed in through the launching Intent (title, description, sale and
 * struck-through full price, converted price, exchange rate, bookmark count and image). It lets
 * the user bookmark or unbookmark the product and open its buy link in WebActivity. A bookmark
 * click changes the icons and count at once, then hands a Bookmark to one of two AsyncTasks that
 * POST it to the server. The threadBusy flag allows only one such task at a time and is cleared in
 * the task's onPostExecute. A finished task updates the static
 * WelcomeActivity.bookmarkedProductSet on success and reports any network failure recorded in
 * exState.
 */
package com.lantatia.snapdeal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.lantatia.snapdeal.analytics.TrackerHolder;
import com.lantatia.snapdeal.api.Bookmark;
import com.lantatia.snapdeal.api.Product;
import com.lantatia.snapdeal.client.SimpleHttpClient;
import com.lantatia.snapdeal.listener.SwipeRightToCloseListener;
import com.lantatia.snapdeal.util.Constant;
import com.lantatia.snapdeal.util.PreferenceUtil;
import com.lantatia.snapdeal.util.PriceUtil;
import com.lantatia.snapdeal.util.ToastUtil;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends Activity {

    /**
     * Intent extra key under which callers must put a Serializable Product, since onCreate
     * dereferences product straight away with no null check.
     */
    public static final  String PRODUCT_KEY = "com.lantatia.snapdeal.api.Product";
    private Product product;
    /**
     * Durations in milliseconds: a minute is 60,000 and an hour 3,600,000, so aDay is 86,400,000
     * and thirtyDays is 2,592,000,000, which is past the int range, so long is required.
     */
    final long aMinute = 60000, anHour = 3600000, aDay = anHour*24, thirtyDays = aDay*30;
    /**
     * True while a bookmark task is in flight. The click handlers set it before execute and each
     * task's onPostExecute clears it on the UI thread, so further taps are ignored until the
     * server answers.
     */
    private boolean threadBusy;
    /**
     * Cached user id, filled lazily by getUserUuid from saved preferences; it stays null while no
     * user id is saved.
     */
    private String userUuid;
    /**
     * Error code set by a background task when its request throws IOException; displayException
     * reads it after the task finishes and resets it to EXCEPTION_NONE.
     */
    private int exState = Constant.EXCEPTION_NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Cast from Serializable; any other type stored under PRODUCT_KEY throws
        // ClassCastException here.
        product = (Product) intent.getSerializableExtra(PRODUCT_KEY);
        setContentView(R.layout.activity_product_detail);

        final View viewImageDescription = findViewById(R.id.lv_deal_description);
        viewImageDescription.setVisibility(View.VISIBLE);

        // Add gesture detection to close this view
        viewImageDescription.setOnTouchListener(new SwipeRightToCloseListener(this));

        // Set deal title
        final TextView tvDealTitle = (TextView)findViewById(R.id.tv_deal_title);
        // Brand and name are joined with one space and parsed as HTML, so entities in either
        // render as characters.
        tvDealTitle.setText(Html.fromHtml(product.getBrandName()+ " " + product.getName()));

        // Set deal description
        final TextView tvDealDescription = (TextView) findViewById(R.id.tv_deal_description);
        String descriptionHtml;
        // The seller name is lowercased before the substring test, so its case doesn't matter. A
        // null seller takes the plain branch. A match turns every asterisk in the description into
        // a line break.
        if (product.getSeller() != null && product.getSeller().toLowerCase().contains("gilt")) {
            // It's gilt, replace * with <br>
            descriptionHtml = product.getDescription().replaceAll("\\*", "<br>");
        }
        else {
            descriptionHtml = product.getDescription();
        }

        tvDealDescription.setText(Html.fromHtml(descriptionHtml));

        // Add gesture detection to close this view
        tvDealDescription.setOnTouchListener(new SwipeRightToCloseListener(this));

        // getDisplayPrice takes sale price, regular price and MSRP. Index 0 of its result is shown
        // as the sale price and index 1 as the struck-through full price.
        final double[] displayedPrices = PriceUtil.getDisplayPrice(product.getLastPrice().salePrice,
                product.getLastPrice().price, product.getLastPrice().msrp);

        double displaySalePrice = displayedPrices[0];
        double displayFullPrice = displayedPrices[1];

        // Set current sale price
        final TextView salePriceTV = (TextView)findViewById(R.id.tv_sale_price);
        // Cleared first and then appended, so the text is the currency symbol followed by the
        // double's default string form, e.g. 19.5 rather than 19.50.
        salePriceTV.setText("");
        salePriceTV.append(PriceUtil.getCurrencySymbol(product.getCurrencyCode()));
        salePriceTV.append("" + displaySalePrice);

        // Set MSRP
        final TextView msrpTV = (TextView)findViewById(R.id.tv_msrp);
        msrpTV.setText("");
        msrpTV.append(PriceUtil.getCurrencySymbol(product.getCurrencyCode()));
        msrpTV.append("" + displayFullPrice);
        // Set a line going through the MSRP
        msrpTV.setPaintFlags(msrpTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // If MSRP - sale_price < 5, hide msrp
        if (displayFullPrice - displaySalePrice < 5.0) {
            msrpTV.setVisibility(View.INVISIBLE);
        }
        else {
            msrpTV.setVisibility(View.VISIBLE);
        }

        // Set from website
        final TextView fromTV = (TextView)findViewById(R.id.tv_product_from);
        fromTV.setText("\u6765\u81ea:");
        // The fixed label is followed by the seller name, or by nothing when the seller is null.
        fromTV.append(product.getSeller() == null ? "" : product.getSeller());

        // Set final Chinese Yuan Price
        final TextView finalPriceTV = (TextView)findViewById(R.id.tv_final_price);
        finalPriceTV.setText("\u5230\u624b\u4ef7:");
        // The converted figure is computed from the display sale price, not the raw sale price,
        // using the product's currency code and this context.
        finalPriceTV.append("\u4eba\u6c11\u5e01\u7ea6 " + PriceUtil.getRMBPrice(displaySalePrice, product.getCurrencyCode(), this) + "\u5143");

        // Set currency code change
        final TextView currencyTV = (TextView)findViewById(R.id.tv_currency);
        // The rate line joins the currency's name from PriceUtil with the rate stored in
        // preferences for that currency code.
        currencyTV.setText("\u5f53\u524d\u6c47\u7387:1" + PriceUtil.getCurrencyCodeChinese(product.getCurrencyCode()) + "\u5151");
        currencyTV.append(PreferenceUtil.getCurrency(this, product.getCurrencyCode()) + "\u5143\u4eba\u6c11\u5e01");

        // Set favorite
        final TextView ftv = (TextView)findViewById(R.id.tv_favorite);
        ftv.setText("" + product.getNumOfBookmarks());

        final ImageView bookmarkedIV = (ImageView) findViewById(R.id.iv_bookmarked);
        final ImageView notBookmarkedIV = (ImageView) findViewById(R.id.iv_not_bookmarked);

        // Bookmark state comes only from the static set shared with WelcomeActivity, keyed by the
        // product UUID string; when the product isn't in it, the icons keep the visibility the
        // layout gives them.
        boolean isBookmarked = WelcomeActivity.bookmarkedProductSet.contains(product.getUuid().toString());
        if (isBookmarked) {
            bookmarkedIV.setVisibility(View.VISIBLE);
            notBookmarkedIV.setVisibility(View.INVISIBLE);
        }

        // Set bookmark button
        bookmarkedIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon swap and count change happen immediately, whatever the task's outcome;
                // only the shared set waits for a successful reply.
                if (!isThreadBusy()) {
                    setThreadBusy();
                    // Arguments evaluate left to right, so the first one is the userUuid field as
                    // it stands before getUserUuid() loads it, followed by the current time, the
                    // product and a fresh random id.
                    new DeleteBookmarkTask().execute(
                            new Bookmark(userUuid, product.getUuid().toString(),
                                    getUserUuid(), System.currentTimeMillis(), product, UUID.randomUUID().toString()));

                    bookmarkedIV.setVisibility(View.INVISIBLE);
                    notBookmarkedIV.setVisibility(View.VISIBLE);
                    product.setNumOfBookmarks(product.getNumOfBookmarks() - 1);
                    ftv.setText("" + product.getNumOfBookmarks());
                }
            }
        });

        notBookmarkedIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a bookmark needs a saved user id. Without one, a toast is shown and
                // LoginActivity is opened instead of sending anything.
                if (!isUserLoggedIn()) {
                    sendUsertoLoginWindow();
                }
                else if (!isThreadBusy()) {
                    setThreadBusy();
                    new PostBookmarkTask().execute(
                            new Bookmark(userUuid, product.getUuid().toString(),
                                    getUserUuid(), System.currentTimeMillis(), product, UUID.randomUUID().toString()));

                    notBookmarkedIV.setVisibility(View.INVISIBLE);
                    bookmarkedIV.setVisibility(View.VISIBLE);
                    product.setNumOfBookmarks(product.getNumOfBookmarks() + 1);
                    ftv.setText("" + product.getNumOfBookmarks());
                }
            }
        });

        // Set VDP button
        final Button vdpButton = (Button)findViewById(R.id.btn_site_link);
        vdpButton.setOnClickListener(new View.OnClickListener() {
            @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ProductDetailActivity.this, WebActivity.class);
                        // Prefers the unwrapped buy URL and falls back to the plain buy URL when
                        // that is null or empty; the choice is passed under the "web_url" extra.
                        String url = product.getUnWrappedBuyURL();
                        if (url == null || url.isEmpty()) {
                            url = product.getBuyUrl();
                        }
                        intent.putExtra("web_url", url);
                        startActivity(intent);
                    }
                });

        // Get deal image
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        final ImageView dealImage = (ImageView)findViewById(R.id.img_deal);
        // Make sure the image loader is initialized before use
        if (!ImageLoader.getInstance().isInited()) {
            WelcomeActivity.initImageLoader(this);
        }

        ImageLoader.getInstance().displayImage(product.getImageUrl(), dealImage, WelcomeActivity.options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }

                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Progress as a percentage: 512 of 2048 gives round(25.0) = 25.
                        progressBar.setProgress(Math.round(100.0f * current / total));
                    }
                });

        // The page view name is the class's simple name, a colon and the product UUID.
        TrackerHolder.instance().reportPageView(this, getClass().getSimpleName() + ":" + product.getUuid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back finishes the activity directly and Menu is swallowed; both return true as handled,
        // and any other key goes to the default handler.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu key is consumed without action
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private boolean isThreadBusy() {
        return threadBusy;
    }

    private void setThreadBusy() {
        this.threadBusy = true;
    }

    private void setThreadIdle() {
        this.threadBusy = false;
    }

    public String getUserUuid() {
        // A null result isn't cached, so each call reads preferences again until a user id has
        // been saved, e.g. after LoginActivity.
        if (userUuid == null) {
            userUuid = PreferenceUtil.getSavedUserUuid(this);
        }
        return userUuid;
    }

    private boolean isUserLoggedIn() {
        return getUserUuid() != null;
    }

    private void sendUsertoLoginWindow() {
        // Toast text shown when bookmarking without a saved user; LoginActivity is started right
        // after the toast.
        final CharSequence text = "\u4eb2~\u53ea\u6709\u767b\u9646\u4e4b\u540e\u624d\u80fd\u6536\u85cf\u54e6";
        final int duration = Toast.LENGTH_SHORT;

        final Toast toast = Toast.makeText(this, text, duration);
        toast.show();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void displayBookmarkSuccessMessage() {
        final CharSequence text = "\u00a0\u6536\u85cf\u6210\u529f";
        final int duration = Toast.LENGTH_SHORT;

        final Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }

    private void displayUnBookmarkSuccessMessage() {
        final CharSequence text = "\u6536\u85cf\u53d6\u6d88";
        final int duration = Toast.LENGTH_SHORT;

        final Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }


    /**
     * Runs on the UI thread from DeleteBookmarkTask.onPostExecute: shows the removal toast and
     * drops the deal id from the shared set.
     */
    private void onDeleteBookmarkSuccess(String dealUuid) {
        displayUnBookmarkSuccessMessage();
        deleteBookmarkedItem(dealUuid);
    }

    private void addBookmarkedItem(String dealUuid) {
        WelcomeActivity.bookmarkedProductSet.add(dealUuid);
    }

    private void deleteBookmarkedItem(String dealUuid) {
        WelcomeActivity.bookmarkedProductSet.remove(dealUuid);
    }

    /**
     * Runs on the UI thread from PostBookmarkTask.onPostExecute: shows the success toast and adds
     * the deal id to the shared set.
     */
    private void onPostBookmarkSuccess(String dealUuid) {
        displayBookmarkSuccessMessage();
        addBookmarkedItem(dealUuid);
    }

    private void displayException() {
        // Only the network code produces a message; any other value is dropped. Resetting
        // afterwards keeps a later successful task from showing it again.
        switch (exState) {
            case Constant.EXCEPTION_NETWORK:
                // No network available
                ToastUtil.displayNetworkNotAvailableMessage(this);
                break;
            default:
                break;
        }
        exState = Constant.EXCEPTION_NONE;
    }

    /**
     * Sends a removal request off the UI thread and returns the server's uuid with the deal id, or
     * null when anything fails.
     */
    class DeleteBookmarkTask extends AsyncTask<Bookmark, Void, String[]> {
        @Override
        protected void onPostExecute(String uuids[]) {
            super.onPostExecute(uuids);
            setThreadIdle();
            // Null covers a null bookmark, a missing deal id, a network error and an unparseable
            // reply; in each of those cases the shared set is left as it was.
            if (uuids != null && uuids.length == 2) {
                // uuids[0] == uuid
                // uuids[1] == dealUuid
                onDeleteBookmarkSuccess(uuids[1]);
            }
            displayException();
        }

        @Override
        protected String[] doInBackground(Bookmark... bookmarks) {
            Bookmark bookmark = null;
            if (bookmarks != null && bookmarks.length >= 1) {
                // A null first element returns null at once, before any request is made.
                if ((bookmark = bookmarks[0]) == null) {
                    return null;
                }
            }
            String uuid = null;
            // The path is appended straight onto the server_url string, so that resource supplies
            // the separating slash.
            final String url = getString(R.string.server_url) + "bookmarks/delete-bookmark/";
            try {
                String jsonString = SimpleHttpClient.newInstance(url).postGetValue(bookmark.toJsonString());
                JSONObject jsonObj = new JSONObject(jsonString);
                // The reply must be a JSON object holding a "uuid" string; otherwise JSONException
                // is thrown and uuid stays null.
                uuid = jsonObj.getString("uuid");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Only IOException sets exState; JSON errors are just logged, so the user sees no
                // message for them.
                exState = Constant.EXCEPTION_NETWORK;
            }

            // Element 0 is the uuid from the server and element 1 is the deal id as a string;
            // onPostExecute uses only element 1.
            return (bookmark != null && bookmark.getDealUuid() != null && uuid != null) ? new String[] {uuid, bookmark.getDealUuid().toString()} : null;
        }
    }

    /**
     * Same flow as DeleteBookmarkTask, but adds the bookmark; a non-null result is passed on to
     * onPostBookmarkSuccess.
     */
    class PostBookmarkTask extends AsyncTask<Bookmark, Void, String[]> {
        @Override
        protected void onPostExecute(String uuids[]) {
            super.onPostExecute(uuids);
            setThreadIdle();
            if (uuids != null && uuids.length == 2) {
                // uuids[0] == uuid
                // uuids[1] == dealUuid
                onPostBookmarkSuccess(uuids[1]);
            }
            displayException();
        }

        @Override
        protected String[] doInBackground(Bookmark... bookmarks) {
            Bookmark bookmark = null;
            if (bookmarks != null && bookmarks.length >= 1) {
                if ((bookmark = bookmarks[0]) == null) {
                    return null;
                }
            }
            String uuid = null;
            // Adding posts to "bookmarks/" while removing posts to "bookmarks/delete-bookmark/";
            // both send the same Bookmark JSON and expect the same reply shape.
            final String url = getString(R.string.server_url) + "bookmarks/";
            try {
                String jsonString = SimpleHttpClient.newInstance(url).postGetValue(bookmark.toJsonString());
                JSONObject jsonObj = new JSONObject(jsonString);
                uuid = jsonObj.getString("uuid");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                exState = Constant.EXCEPTION_NETWORK;
            }

            return (bookmark != null && bookmark.getDealUuid() != null && uuid != null) ? new String[] {uuid, bookmark.getDealUuid().toString()} : null;
        }
    }
}
