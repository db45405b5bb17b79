// Plain stand-in for Google Analytics' tracker, an outside service: it logs what it is given.
package com.google.android.apps.analytics;

import android.util.Log;

/**
 * Records page views and events; this stand-in only logs them.
 */
public class GoogleAnalyticsTracker {

  private static final String TAG = "GoogleAnalyticsTracker";
  private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

  public static GoogleAnalyticsTracker getInstance() {
    return INSTANCE;
  }

  public void trackPageView(String page) {
    Log.d(TAG, "page view " + page);
  }

  public void trackEvent(String category, String action, String label, int value) {
    Log.d(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
  }
}
