package com.fortysevendeg.android.swipelistview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * Drags the rows of a RefreshSwipeListView sideways, and asks its OnLoadMoreListener for more rows
 * when the list has been scrolled to its last row.
 */
public class SwipeListViewTouchListener implements View.OnTouchListener, AbsListView.OnScrollListener {

  /**
   * Called once when the list reaches its last row, and not again until onLoadMoreComplete.
   */
  public interface OnLoadMoreListener {
    void onLoadMore();
  }

  private final RefreshSwipeListView swipeListView;
  private final int touchSlop;
  int swipeMode = RefreshSwipeListView.SWIPE_MODE_BOTH;
  int swipeActionLeft = RefreshSwipeListView.SWIPE_ACTION_REVEAL;
  float offsetLeft;
  long animationTime = 200;
  boolean lastSwapRight;

  private OnLoadMoreListener mOnLoadMoreListener;
  private boolean loadingMore;

  private float downX;
  private float downY;
  private int downPosition = AbsListView.INVALID_POSITION;
  private View downView;
  private boolean swiping;

  SwipeListViewTouchListener(RefreshSwipeListView swipeListView) {
    this.swipeListView = swipeListView;
    this.touchSlop = ViewConfiguration.get(swipeListView.getContext()).getScaledTouchSlop();
  }

  public void setmOnLoadMoreListener(OnLoadMoreListener listener) {
    mOnLoadMoreListener = listener;
  }

  public void onLoadMoreComplete() {
    loadingMore = false;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN: {
        downX = event.getX();
        downY = event.getY();
        downPosition = swipeListView.pointToPosition((int) downX, (int) downY);
        downView = downPosition == AbsListView.INVALID_POSITION ? null
            : swipeListView.getChildAt(downPosition - swipeListView.getFirstVisiblePosition());
        return false;
      }
      case MotionEvent.ACTION_MOVE: {
        if (downView == null) {
          return false;
        }
        float deltaX = event.getX() - downX;
        if (!swiping) {
          if (Math.abs(deltaX) <= touchSlop || Math.abs(deltaX) <= Math.abs(event.getY() - downY)
              || !isAllowed(deltaX)) {
            return false;
          }
          swiping = true;
          lastSwapRight = deltaX > 0;
          swipeListView.swipeListViewListener.onStartOpen(downPosition,
              lastSwapRight ? RefreshSwipeListView.SWIPE_ACTION_REVEAL : swipeActionLeft, lastSwapRight);
          if (swipeListView.refreshSwipeListener != null) {
            swipeListView.refreshSwipeListener.setScroll(false);
          }
          // the list drops the tap or scroll that the touch had begun
          MotionEvent cancel = MotionEvent.obtain(event);
          cancel.setAction(MotionEvent.ACTION_CANCEL);
          swipeListView.onTouchEvent(cancel);
          cancel.recycle();
        }
        downView.setTranslationX(deltaX);
        swipeListView.swipeListViewListener.onMove(downPosition, deltaX);
        return true;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        if (!swiping) {
          downView = null;
          return false;
        }
        float deltaX = event.getX() - downX;
        View view = downView;
        int position = downPosition;
        swiping = false;
        downView = null;
        if (event.getActionMasked() == MotionEvent.ACTION_UP && deltaX < 0
            && swipeActionLeft == RefreshSwipeListView.SWIPE_ACTION_DISMISS
            && -deltaX >= threshold(view)) {
          view.setTranslationX(0);
          swipeListView.swipeListViewListener.onDismiss(new int[] {position});
        } else {
          swipeListView.swipeListViewListener.onStartClose(position, lastSwapRight);
          closeAnimate(view, position);
        }
        if (swipeListView.refreshSwipeListener != null) {
          swipeListView.refreshSwipeListener.setScroll(true);
        }
        return true;
      }
      default:
        return swiping;
    }
  }

  private boolean isAllowed(float deltaX) {
    switch (swipeMode) {
      case RefreshSwipeListView.SWIPE_MODE_BOTH:
        return true;
      case RefreshSwipeListView.SWIPE_MODE_LEFT:
        return deltaX < 0;
      case RefreshSwipeListView.SWIPE_MODE_RIGHT:
        return deltaX > 0;
      default:
        return false;
    }
  }

  private float threshold(View row) {
    return offsetLeft > 0 && offsetLeft < row.getWidth() ? row.getWidth() - offsetLeft : row.getWidth() / 2f;
  }

  void closeAnimate(View row, final int position) {
    row.animate().translationX(0).setDuration(animationTime).withEndAction(new Runnable() {
      @Override
      public void run() {
        swipeListView.swipeListViewListener.onClosed(position, lastSwapRight);
      }
    });
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    int count = view.getCount();
    if (scrollState == SCROLL_STATE_IDLE && mOnLoadMoreListener != null && !loadingMore && count > 0
        && view.getLastVisiblePosition() == count - 1) {
      loadingMore = true;
      mOnLoadMoreListener.onLoadMore();
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  }
}
