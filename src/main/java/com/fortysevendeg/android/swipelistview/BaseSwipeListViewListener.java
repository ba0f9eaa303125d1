package com.fortysevendeg.android.swipelistview;

/**
 * Callbacks of a RefreshSwipeListView, each empty here; a listener overrides those it needs.
 */
public class BaseSwipeListViewListener {

  public void onOpened(int position, boolean toRight) {
  }

  public void onClosed(int position, boolean fromRight) {
  }

  public void onListChanged() {
  }

  public void onMove(int position, float x) {
  }

  public void onStartOpen(int position, int action, boolean right) {
  }

  public void onStartClose(int position, boolean right) {
  }

  public void onClickFrontView(int position) {
  }

  public void onClickBackView(int position) {
  }

  /**
   * Positions of the rows that were swiped away, highest first.
   */
  public void onDismiss(int[] reverseSortedPositions) {
  }
}
