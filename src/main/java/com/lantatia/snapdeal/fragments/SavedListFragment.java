/*
 * Shows the signed-in user's saved bookmarks as a swipeable, pull-to-refresh list that pages
 * backward in time and removes items on the server after an undo window. onCreateView wires up the
 * list, its adapter and its listeners, and then refreshBookmarks starts a PullBookmarkTask. Its
 * result is merged into itemData by onLoadComplete on the UI thread. Paging sends the createdAt of
 * the last shown bookmark as the end date of the next request, while a refresh sends 0, meaning
 * the current time. A swiped-away bookmark waits in lastRemovedBookmark until the undo bar
 * restores it or a DeleteBookmarksSendInstantMessageTask deletes it on the server, and both
 * background tasks report failures through the shared exState field.
 */
package com.lantatia.snapdeal.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cocosw.undobar.UndoBarController;
import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.RefreshSwipeListView;
import com.fortysevendeg.android.swipelistview.SwipeListViewTouchListener;
import com.lantatia.snapdeal.BookmarkAdapter;
import com.lantatia.snapdeal.R;
import com.lantatia.snapdeal.api.Bookmark;
import com.lantatia.snapdeal.api.Product;
import com.lantatia.snapdeal.client.SimpleHttpClient;
import com.lantatia.snapdeal.layouts.CustomSwipeRefreshLayout;
import com.lantatia.snapdeal.util.Constant;
import com.lantatia.snapdeal.util.PreferenceUtil;
import com.lantatia.snapdeal.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedListFragment extends Fragment {
    BookmarkAdapter bookmarkAdapter;
    /**
     * Backing list shared with bookmarkAdapter. It is created only for a logged-in user, so it
     * stays null when the not-logged-in layout is shown.
     */
    List<Bookmark> itemData;
    RefreshSwipeListView swipelistview;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set by background tasks, then read and reset to EXCEPTION_NONE by displayException on the UI
     * thread after a task finishes.
     */
    private int exState = Constant.EXCEPTION_NONE;
    private SimpleHttpClient client;
    private String endpoint;
    private String userUuid;
    // 定义滑动列表的更新状态
    private boolean isRefreshing = false;
    /**
     * Index and item of the single swiped-away bookmark still waiting for undo or server deletion.
     * A null bookmark means nothing is pending.
     */
    private int lastRemovedPosition;
    private Bookmark lastRemovedBookmark;
    /**
     * Returns 0 when itemData was never created, as for a user who is not logged in.
     */
    public int getItemDataCount(){
        return (itemData != null ? itemData.size() : 0);
    }
    private View scrollUpView;

    public SavedListFragment() {
        // Required empty public constructor
    }

    public static SavedListFragment newInstance() {
        SavedListFragment fragment = new SavedListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("SavedListFragment", "onCreateView called" );

        // The endpoint and client are built once per fragment instance and reused when the view is
        // created again.
        if (endpoint == null) {
            endpoint = getActivity().getString(R.string.server_url) + "bookmarks/";
            client = SimpleHttpClient.newInstance(endpoint);

        }
        userUuid = PreferenceUtil.getSavedUserUuid(getActivity());
        View returnedView;
        // Without a saved user uuid there is nothing to query, so a not-logged-in layout is
        // returned and none of the list fields are set up.
        if (userUuid == null) {
            returnedView = inflater.inflate(R.layout.fragment_bookmark_not_logged_in, container, false);

        } else {
            // A fresh list is made each time the view is created. The adapter holds this same
            // object, so later changes go through itemData followed by notifyDataSetChanged.
            itemData = new ArrayList<Bookmark>();
            bookmarkAdapter = new BookmarkAdapter(getActivity(), R.layout.item_deal_summary, itemData);
            FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fragment_new_arrival, container, false);
            returnedView = rootView;

            mSwipeRefreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.csrl_swiperefresh);
            mSwipeRefreshLayout.setColorSchemeResources(
                    R.color.swipe_color_1, R.color.swipe_color_2,
                    R.color.swipe_color_3, R.color.swipe_color_4
            );
            swipelistview = (RefreshSwipeListView) (mSwipeRefreshLayout.findViewById(R.id.rslv_swipe_list));

            scrollUpView = rootView.findViewById(R.id.ll_scroll_top);

            // Tapping the scroll-up view jumps the list back to its first row.
            scrollUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swipelistview != null) {
                        swipelistview.setSelection(0);
                    }
                }
            });
            swipelistview.setAdapter(bookmarkAdapter);
            swipelistview.setRefreshSwipeListener(mSwipeRefreshLayout);
            swipelistview.getmTouchListener().setmOnLoadMoreListener(new SwipeListViewTouchListener.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Loading more must append rather than replace, so isRefreshing is cleared
                    // first. The cursor is the createdAt of the last row. If every row was swiped
                    // away, the pending removed bookmark's createdAt or the current time is used
                    // instead.
                    isRefreshing = false;
                    if(itemData.size() > 0){
                        SavedListFragment.this.onLoadMore(itemData.get(itemData.size() - 1).getCreatedAt());
                    }else if(itemData.size() == 0){
                        SavedListFragment.this.onLoadMore(lastRemovedBookmark==null? System.currentTimeMillis():lastRemovedBookmark.getCreatedAt());
                    }
                }
            });

            swipelistview.setSwipeListViewListener(new BaseSwipeListViewListener() {
                // One undo bar is reused for every dismissal and shown for 3000 ms. Its listener
                // decides whether the pending bookmark is restored or deleted.
                UndoBarController.UndoBar myUndoBar = new UndoBarController.UndoBar(getActivity())
                        .listener(new MyUndoListener())
                        .duration(3000);


                @Override
                public void onOpened(int position, boolean toRight) {
                }

                @Override
                public void onClosed(int position, boolean fromRight) {
                }

                @Override
                public void onListChanged() {
                }

                @Override
                public void onMove(int position, float x) {
                }

                @Override
                public void onStartOpen(int position, int action, boolean right) {
                    Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));

                }

                @Override
                public void onStartClose(int position, boolean right) {
                    Log.d("swipe", String.format("onStartClose %d", position));

                }

                @Override
                public void onClickFrontView(int position) {
                    Log.d("swipe", String.format("onClickFrontView %d", position));

                }

                @Override
                public void onClickBackView(int position) {
                    Log.d("swipe", String.format("onClickBackView %d", position));
                    // Tapping the back view closes the swiped row instead of acting on it.
                    swipelistview.closeAnimate(position);

                }

                @Override
                public void onDismiss(int[] reverseSortedPositions) {
                    // A -1 in the first slot is treated as no real row, so nothing is removed.
                    if (reverseSortedPositions[0] == -1)
                        return;

                    // Only one removal can be pending at a time. An earlier bookmark that is still
                    // pending is therefore deleted on the server right away, before the new one
                    // takes its slot.
                    myUndoBar.clear();
                    if (lastRemovedBookmark != null) {
                        new DeleteBookmarksSendInstantMessageTask().execute(lastRemovedBookmark.getUuid().toString());
                    }

                    // Only the first position is used. For example, positions {5, 2} remove row 5
                    // only.
                    lastRemovedPosition = reverseSortedPositions[0];
                    lastRemovedBookmark = itemData.remove(reverseSortedPositions[0]);
                    bookmarkAdapter.notifyDataSetChanged();
                    //判断添加还是删除
                    mSwipeRefreshLayout.setRefreshing(false);
                    // The undo message depends on the direction of the last swipe.
                    if (swipelistview.isLastSwapRight()) {
                        myUndoBar
                                .message("添加到收藏里啦~")
                                .show();
                    } else {
                        myUndoBar
                                .message("知道你不喜欢了")
                                .show();
                    }
                    Log.d("Dismission", String.format("Dismiss %d", reverseSortedPositions[0]));
                }

            });
            //These are the swipe listview settings. You can change these
            //setting accourding to your needs
            swipelistview.setSwipeMode(RefreshSwipeListView.SWIPE_MODE_LEFT);
            swipelistview.setSwipeActionLeft(RefreshSwipeListView.SWIPE_ACTION_DISMISS);
            // The left offset is 160 dp, converted to pixels for this screen.
            swipelistview.setOffsetLeft(convertDpToPixel(160f));
            swipelistview.setAnimationTime(100);
            swipelistview.setSwipeOpenOnLongPress(false);

            // Loads the first page as soon as the view is built. Later pulls on the refresh layout
            // repeat the same call.
            refreshBookmarks();

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshBookmarks();
                }
            });
        }

        return returnedView;
    }
    /**
     * Marks the next result as a replacement for the current rows and asks for the newest page.
     * PullBookmarkTask reads 0 as the current time.
     */
    public void refreshBookmarks(){
        isRefreshing = true;
        onLoadMore(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("SavedListFragment", "On resumed called" );
    }
    /**
     * endDate becomes the end_date cursor of the request, and 0 stands for now.
     */
    public void onLoadMore(long endDate) {
        new PullBookmarkTask().execute(endDate);
    }

    /**
     * Scales by densityDpi / 160. For example, 160 dp on a 480 dpi screen becomes 160 × 3.0 = 480
     * px, and any fraction is dropped by the int cast.
     */
    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float fpixels = metrics.densityDpi / 160f;
        float pixels = dp * fpixels;
        return (int) pixels;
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

    /**
     * Runs on the UI thread from onPostExecute, so it may touch itemData and the views directly.
     */
    public void onLoadComplete(List<Bookmark> bList) {
        // On refresh the old items are cleared only when the new page arrives, so the list is
        // never shown empty while the request is in flight, and a failed request keeps them.
        if (isRefreshing && exState == Constant.EXCEPTION_NONE) {
            // Removing from the front one item at a time empties the same list object the adapter
            // holds, instead of replacing it.
            while (itemData.size() > 0) {
                itemData.remove(0);
            }
        }
        for (Bookmark b : bList) {
            // Null entries in the result are skipped, so they never reach the adapter.
            if (b != null) {
                itemData.add(b);
            }
        }
        bookmarkAdapter.notifyDataSetChanged();
        // 隐藏进度条
        swipelistview.getmTouchListener().onLoadMoreComplete();
        // Keeps the scroll-up view drawn above the list after the list content changes.
        scrollUpView.bringToFront();

    }

    /**
     * Fetches one page of up to 20 bookmarks, each paired with its product, ending at the given
     * time.
     */
    class PullBookmarkTask extends AsyncTask<Long, Integer, List<Bookmark>> {

        @Override
        protected void onPostExecute(List<Bookmark> bList) {
            super.onPostExecute(bList);
            // onLoadComplete must run before displayException. It reads exState to decide whether
            // to clear rows, and displayException resets that state.
            onLoadComplete(bList);
            displayException();
            // Stops the refresh spinner for both a refresh and a load-more, whether or not the
            // request succeeded.
            mSwipeRefreshLayout.setRefreshing(false);
        }


        @Override
        protected List<Bookmark> doInBackground(Long... params) {
            // getTimeInMillis returns epoch milliseconds, which the UTC time zone does not change.
            // A missing or 0 parameter therefore means now.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            long endDateTime = calendar.getTimeInMillis();
            if (params != null && params.length >= 1) {
                if (params[0] != 0) {
                    endDateTime = params[0];
                }
            }

            List<Bookmark> bList = new ArrayList<>();
            // Asks for this user's bookmarks up to endDateTime, at most 20 per page.
            String queryUrl = "bulk-by-user/?user_uuid=" + userUuid
                    + "&end_date=" + endDateTime
                    + "&limit=20";
            String responseStr = "";
            try {
                responseStr = client.get(queryUrl);
                JSONObject rootObject = new JSONObject(responseStr);
                JSONArray bookmarkArray = rootObject.getJSONArray("bookmarks");
                for (int i = 0; i < bookmarkArray.length(); i++) {
                    // A malformed entry is skipped without failing the page. An unparseable body
                    // or a missing bookmarks array is reported as a network error instead.
                    try {
                        bList.add(Bookmark.fromJsonObject(
                                bookmarkArray.getJSONObject(i).getJSONObject("bookmark"),
                                Product.fromJsonObject(
                                        bookmarkArray.getJSONObject(i).getJSONObject("product")
                                )
                        ));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                exState = Constant.EXCEPTION_NETWORK;
            } catch (IOException e) {
                // On an IO failure the list so far is returned, here empty, and onLoadComplete
                // adds nothing.
                exState = Constant.EXCEPTION_NETWORK;
            }
            return bList;
        }
    }

    /**
     * Sends the server-side deletion of one bookmark by uuid and reports only IO failures.
     */
    class DeleteBookmarksSendInstantMessageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            displayException();
        }

        @Override
        protected Void doInBackground(String... params) {
            String bookmarkUuid = "";
            // A missing or null uuid falls back to the empty string rather than null.
            if (params != null && params.length >= 1 && params[0] != null) {
                bookmarkUuid = params[0];
            }
            try {
                // The returned status is ignored. Only an IOException changes exState.
                client.deleteGetStatus(bookmarkUuid);
            } catch (IOException e) {
                exState = Constant.EXCEPTION_NETWORK;
            }
            return null;
        }
    }

    /**
     * Settles the pending removal when the undo bar is used or goes away.
     */
    private class MyUndoListener implements UndoBarController.AdvancedUndoListener {
        @Override
        public void onUndo(@Nullable Parcelable token) {
            // Perform the undo
            itemData.add(lastRemovedPosition, lastRemovedBookmark);
            bookmarkAdapter.notifyDataSetChanged();
            lastRemovedPosition = 0;
            lastRemovedBookmark = null;

            Toast.makeText(getActivity(), "已撤销", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHide(@Nullable Parcelable token) {
            // Perform final deletion
            if (lastRemovedBookmark != null) {
                Log.d("UndoListener-SavedListFragment", "onHide called for Bookmark " + lastRemovedBookmark.getUuid());
                new DeleteBookmarksSendInstantMessageTask().execute(lastRemovedBookmark.getUuid().toString());
                lastRemovedPosition = 0;
                lastRemovedBookmark = null;
            }
        }

        @Override
        public void onClear(@NonNull Parcelable[] token) {
            // Only logs the pending bookmark. Nothing is restored or deleted here.
            if (lastRemovedBookmark != null) {
                Log.d("UndoListener-SavedListFragment", "onClear called for Bookmark " + lastRemovedBookmark.getUuid());
            }
        }

    }

    /**
     * Only EXCEPTION_NETWORK produces a message. Any state is then reset to EXCEPTION_NONE, so
     * each failure is shown once.
     */
    private void displayException() {
        switch (exState) {
            case Constant.EXCEPTION_NETWORK:
                ToastUtil.displayNetworkNotAvailableMessage(getActivity());
                break;

        }
        exState = Constant.EXCEPTION_NONE;
    }
}
