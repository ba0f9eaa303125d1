/*
 * Keeps a single analytics tracker for the process and sends screen-view hits through it. The
 * eager static instance is handed out by instance(), and the tracker inside it is created lazily
 * on the first getTracker call using that caller's Context. Later calls return the same tracker
 * whatever Context they pass.
 */
package com.lantatia.snapdeal.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TrackerHolder {

    private Tracker tracker = null;
    private static TrackerHolder instance = new TrackerHolder();
  
    private TrackerHolder() {
    }
    
    public static TrackerHolder instance() {
    	return instance;
    }
    
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    /**
     * synchronized, so two threads calling at once cannot each create a tracker.
     */
    public synchronized Tracker getTracker(Context ctx) {
      if (tracker == null) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
        tracker = analytics.newTracker(PROPERTY_ID);
      }
      return tracker;
    }
    
    public void reportPageView(Context ctx, String screenName) {
        Tracker t = getTracker(ctx);
        // The screen name is set on the shared tracker, so it also sticks to any later hits sent
        // through it until another call changes it.
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }
    
}
