package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged sideways. A row dragged past its threshold in a direction
 * whose action is SWIPE_ACTION_DISMISS is dismissed; any other drag puts the row back.
 */
public class RefreshSwipeListView extends ListView {

  public static final int SWIPE_MODE_NONE = 0;
  public static final int SWIPE_MODE_BOTH = 1;
  public static final int SWIPE_MODE_RIGHT = 2;
  public static final int SWIPE_MODE_LEFT = 3;

  public static final int SWIPE_ACTION_REVEAL = 0;
  public static final int SWIPE_ACTION_DISMISS = 1;

  private final SwipeListViewTouchListener mTouchListener;
  BaseSwipeListViewListener swipeListViewListener = new BaseSwipeListViewListener();
  RefreshSwipeListener refreshSwipeListener;

  public RefreshSwipeListView(Context context) {
    this(context, null);
  }

  public RefreshSwipeListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mTouchListener = new SwipeListViewTouchListener(this);
    setOnTouchListener(mTouchListener);
    setOnScrollListener(mTouchListener);
  }

  public SwipeListViewTouchListener getmTouchListener() {
    return mTouchListener;
  }

  public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
    swipeListViewListener = listener;
  }

  /**
   * Told to stop its own scrolling while a row is being dragged, and to start it again after.
   */
  public void setRefreshSwipeListener(RefreshSwipeListener listener) {
    refreshSwipeListener = listener;
  }

  public void setSwipeMode(int swipeMode) {
    mTouchListener.swipeMode = swipeMode;
  }

  public void setSwipeActionLeft(int swipeActionLeft) {
    mTouchListener.swipeActionLeft = swipeActionLeft;
  }

  /**
   * The width of a row left showing when it has been dragged left as far as it goes; dragging
   * that far is the threshold.
   */
  public void setOffsetLeft(float offsetLeft) {
    mTouchListener.offsetLeft = offsetLeft;
  }

  public void setAnimationTime(long animationTime) {
    mTouchListener.animationTime = animationTime;
  }

  /**
   * Rows of this list move by a drag only: a long press never opens one, so there is nothing to
   * switch.
   */
  public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
  }

  /**
   * Whether the last row that was dragged went to the right.
   */
  public boolean isLastSwapRight() {
    return mTouchListener.lastSwapRight;
  }

  /**
   * Slides the row at position back into place.
   */
  public void closeAnimate(final int position) {
    View row = getChildAt(position - getFirstVisiblePosition());
    if (row != null) {
      mTouchListener.closeAnimate(row, position);
    }
  }

  /**
   * Takes the touch from the row under it once a sideways drag has begun.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return mTouchListener.onTouch(this, ev) || super.onInterceptTouchEvent(ev);
  }
}
