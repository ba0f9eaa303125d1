package com.lantatia.snapdeal.layouts;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.fortysevendeg.android.swipelistview.RefreshSwipeListener;

/**
 * A SwipeRefreshLayout whose pull-to-refresh a swipe list turns off while one of its rows is
 * being swiped.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout implements RefreshSwipeListener {

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScroll(boolean enable) {
        setEnabled(enable);
    }
}
