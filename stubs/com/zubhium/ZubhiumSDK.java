// Plain stand-in for Zubhium's crash reporting and update service, an outside service: it logs
// what it is given.
package com.zubhium;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting and update notices for one app; this stand-in only logs the calls.
 */
public class ZubhiumSDK {

  private static final String TAG = "ZubhiumSDK";

  public enum CrashReportingMode { SILENT }

  public static ZubhiumSDK getZubhiumSDKInstance(Context context, String apiKey) {
    // Context and key go unused; the real SDK is set up with them.
    return new ZubhiumSDK();
  }

  public void setCrashReportingMode(CrashReportingMode mode) {
    Log.d(TAG, "crash reporting " + mode);
  }

  public void registerUpdateReceiver(Context context) {
    Log.d(TAG, "update receiver registered");
  }

  public void unRegisterUpdateReceiver() {
    Log.d(TAG, "update receiver unregistered");
  }
}
