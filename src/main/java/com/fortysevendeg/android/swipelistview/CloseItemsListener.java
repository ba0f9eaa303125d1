/*
 * Callback contract with no arguments that signals all items have been closed.
 */
package com.fortysevendeg.android.swipelistview;

public interface CloseItemsListener {
  public abstract void onAllItemsClosed();
}
