/*
 * Callback contract through which a caller turns scrolling on or off with a flag.
 */
package com.fortysevendeg.android.swipelistview;

public  interface RefreshSwipeListener{
  public abstract void setScroll(boolean enable);
}
