/*
 * Shows a scrolling list of products fetched from the server 20 at a time, newest first, each page
 * bounded by an end_date in milliseconds. Loading the next page sends the recordedAt of the last
 * loaded product as end_date, and a pull to refresh sends 0, which the background task turns into
 * the current time, then clears the list. A second task fetches up to 200 of the user's bookmarks
 * and replaces the shared WelcomeActivity.bookmarkedProductSet, so the adapter can mark bookmarked
 * rows. Background tasks record network failures in exState, and their onPostExecute shows the
 * message and resets it on the UI thread.
 */
package com.lantatia.snapdeal.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lantatia.snapdeal.ProductAdapter;
import com.lantatia.snapdeal.R;
import com.lantatia.snapdeal.WelcomeActivity;
import com.lantatia.snapdeal.api.Bookmark;
import com.lantatia.snapdeal.api.Product;
import com.lantatia.snapdeal.client.SimpleHttpClient;
import com.lantatia.snapdeal.listener.EndlessScrollListener;
import com.lantatia.snapdeal.util.Constant;
import com.lantatia.snapdeal.util.PreferenceUtil;
import com.lantatia.snapdeal.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deals Fragment
 * 
 */
public class NewArrivalFragment extends Fragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View scrollUpView;

    /**
     * Created once in onCreateView and kept when the view is rebuilt; RetrieveDealsTask uses
     * client for every page request.
     */
    private String endpoint;
    private SimpleHttpClient client;

    // Global variable to keep track of Exceptions
    // 0 means no exception, 1 means connection exception occured.
    private int exState = Constant.EXCEPTION_NONE;

    // Get user login credential
    private String userUuid;

    ListView swipelistview;
    ProductAdapter productAdapter;
    /**
     * Backing list shared with productAdapter. It is changed in place, and notifyDataSetChanged is
     * called after each change so the list redraws.
     */
    List<Product> itemData;

    /**
     * True after a pull to refresh and false after a scroll-triggered load; onLoadComplete reads
     * it to decide whether to clear the old rows first.
     */
    private boolean isRefreshing = false;

    public static NewArrivalFragment newInstance() {
        return new NewArrivalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the saved id lazily and caches it; null means no user is logged in.
     */
    public String getUserUuid() {
        if (userUuid == null) {
            userUuid = PreferenceUtil.getSavedUserUuid(getActivity());
        }
        return userUuid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the client only on the first view creation, so a rebuilt view reuses the same
        // endpoint.
        if (endpoint == null) {
            endpoint = getActivity().getString(R.string.server_url) + "products/";
            client = SimpleHttpClient.newInstance(endpoint);
        }

        // Set up view.
        itemData = new ArrayList<Product>();
        productAdapter = new ProductAdapter(getActivity(), R.layout.item_deal_summary, itemData);

        FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.fragment_discover, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) fl.findViewById(R.id.srl_fragment_discover);

        // Set up Swipe refresh layout
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);

        swipelistview = (ListView) mSwipeRefreshLayout.findViewById(R.id.lv_fragment_discover);

        scrollUpView = fl.findViewById(R.id.ll_scroll_top);
        scrollUpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (swipelistview != null) {
                    // Jumps to the first row; this is the only action of the scroll-to-top view.
                    swipelistview.setSelection(0);
                }
            }

        });

        swipelistview.setAdapter(productAdapter);

        swipelistview.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.i("NewArrivalFragment", "OnLoadMore called");
                isRefreshing = false;
                // Pages by timestamp: if the last row has recordedAt 1400000000000, the next
                // request asks for 20 products with end_date=1400000000000. With no rows yet,
                // nothing is requested, so scrolling relies on the first page having loaded.
                if (itemData.size() > 0) NewArrivalFragment.this.onLoadMore(itemData.get(itemData.size() - 1).getRecordedAt());

            }

        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefreshing = true;
                // 0 asks both tasks to use the current time, so the refresh starts from the newest
                // products.
                onLoadMore(0);
                onPullBookmark(0);
            }

        });

        // Reload the screen.
        onLoadMore(0);
        onPullBookmark(0);

        return fl;
    }

    public boolean isUserLoggedIn() {
        return getUserUuid() != null;
    }

    public void onLoadMore(long endDate) {
        // An AsyncTask instance can run only once, so each call creates a new task.
        new RetrieveDealsTask().execute(endDate);
    }

    public void onPullBookmark(long endate) {
        PullBookmarkTask pullBookmarkTask = new PullBookmarkTask();
        pullBookmarkTask.execute(endate);
    }

    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Scales by densityDpi/160, so 8dp on a 480 dpi screen is 8 × 3 = 24px; the cast drops any
        // fraction.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the saved user on each resume, so a login or logout made elsewhere affects the
        // next bookmark fetch.
        refreshUserLoginStatus();
    }

    private void refreshUserLoginStatus() {
        userUuid = PreferenceUtil.getSavedUserUuid(getActivity());
    }

    /**
     * Drops null products, which fromJsonObject returns on parse failure. Results from overlapping
     * tasks are applied in whatever order the tasks finish. A null list, from a failed request,
     * keeps the loaded rows.
     */
    public void onLoadComplete(List<Product> pList) {
        if (pList == null) {
            return;
        }
        // Only a refresh removes existing rows; a page from scrolling is appended after them.
        if (isRefreshing) {
            while (itemData.size() > 0) {
                itemData.remove(0);
            }
        }

        for (Product product : pList) {
            if (product != null) itemData.add(product);
        }

        productAdapter.notifyDataSetChanged();

        // Keeps the scroll-to-top view drawn above the list after the rows change.
        scrollUpView.bringToFront();

    }

    private void displayException() {
        // Only a network failure shows a message. The state is then reset, so one failure gives
        // one toast.
        switch (exState) {
            case Constant.EXCEPTION_NETWORK:
                ToastUtil.displayNetworkNotAvailableMessage(getActivity());
                break;
            default:
                break;
        }
        exState = Constant.EXCEPTION_NONE;
    }

    /**
     * Retrieve the user's bookmarks asynchronously.
     * 
     */
    class PullBookmarkTask extends AsyncTask<Long, Integer, List<Bookmark>> {

        // Read on the UI thread, as the fragment may be detached when doInBackground runs.
        private final String bookmarksUrl = getActivity().getString(R.string.server_url) + "bookmarks/";

        @Override
        protected void onPostExecute(List<Bookmark> bList) {
            super.onPostExecute(bList);
            displayException();
            // A failed request gives null, and the marks already known stay.
            if (bList == null) {
                return;
            }
            // Update bookmark state in Main Activity
            Set<String> set = new HashSet<String>();
            // The set holds deal uuids only, which is what the adapter needs to mark rows.
            for (Bookmark b : bList) {
                set.add(b.getDealUuid());
            }

            // Replaces the whole shared set instead of merging, so bookmarks removed on the server
            // disappear from the screen.
            WelcomeActivity.bookmarkedProductSet = set;

            productAdapter.notifyDataSetChanged();
        }

        @Override
        protected List<Bookmark> doInBackground(Long... params) {
            // Get Current date as unix time if params is not set.
            long endDateTime;
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Current epoch milliseconds. A nonzero argument replaces it, so 0 stands for "now".
            endDateTime = c.getTimeInMillis();

            if (params != null && params.length >= 1 && params[0] != 0) {
                endDateTime = params[0];
            }

            // With a user id of abc and an end time of 1000, this gives
            // bulk-by-user/?user_uuid=abc&end_date=1000&limit=200, resolved against bookmarksUrl.
            String url = "bulk-by-user/" + "?user_uuid=" + getUserUuid() + "&end_date=" + endDateTime + "&limit=200";

            String resStr;

            List<Bookmark> bList = new ArrayList<Bookmark>();

            JSONArray joa;

            // A logged-out user gets an empty list rather than null, so onPostExecute clears the
            // shared set.
            if (!isUserLoggedIn()) return bList;

            try {
                resStr =
                        SimpleHttpClient.newInstance(bookmarksUrl).get(url);
                JSONObject jo = new JSONObject(resStr);
                joa = jo.getJSONArray("bookmarks");

                for (int i = 0; i < joa.length(); i++) {
                    try {
                        // Each entry needs a bookmark and a product object. A bad entry is skipped
                        // and the rest are kept.
                        bList.add(Bookmark.fromJsonObject(joa.getJSONObject(i).getJSONObject("bookmark"), Product.fromJsonObject(joa.getJSONObject(i).getJSONObject("product"))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed response returns null without setting exState, so existing marks
                // stay and no message is shown.
                return null;
            } catch (IOException e) {
                // Notify user about the exception.
                exState = Constant.EXCEPTION_NETWORK;
                return null;
            }

            return bList;
        }

    }

    /**
     * Retrieve a page of products asynchronously.
     * 
     */
    class RetrieveDealsTask extends AsyncTask<Long, Integer, List<Product>> {

        @Override
        protected void onPostExecute(List<Product> dealList) {
            super.onPostExecute(dealList);
            // Shows any failure message before the rows are updated. The spinner is stopped even
            // when dealList is null, so a failed refresh does not keep spinning.
            displayException();
            onLoadComplete(dealList);
            productAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);

        }

        @Override
        protected List<Product> doInBackground(Long... params) {

            // Get Current
            long endDateTime;
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("UTC"));
            endDateTime = c.getTimeInMillis();

            if (params != null && params.length >= 1 && params[0] != 0) {
                endDateTime = params[0];
            }

            List<Product> pList = new ArrayList<Product>();
            JSONArray joa;
            String resStr;
            // Relative to the products endpoint: an end time of 1000 requests
            // products/?end_date=1000&limit=20.
            String url = "?end_date=" + endDateTime + "&limit=20";
            try {
                resStr = client.get(url);
                // The products response must be a top-level JSON array; anything else throws
                // JSONException.
                joa = new JSONArray(resStr);

                for (int i = 0; i < joa.length(); i++) {
                    // Entries that fail to parse are added as null and removed later in
                    // onLoadComplete.
                    pList.add(Product.fromJsonObject(joa.getJSONObject(i)));
                }

                // A parse failure still returns a list, possibly partial or empty, and a network
                // failure returns null; onPostExecute stops the refresh spinner either way.
                return pList;
            } catch (JSONException e) {
                // Handle exception
                e.printStackTrace();
                // Returns the entries read before the failure.
                return pList;

            } catch (IOException e) {
                // Store this exception
                exState = Constant.EXCEPTION_NETWORK;
                return null;
            }
        }
    }
}
