// Stand-in for PhoneGap's plugin host API, which no registry serves at this version: only the
// members that the plugin uses.
package com.phonegap.api;

import android.app.Activity;

import org.json.JSONArray;

/**
 * A plugin that the PhoneGap host runs; the host hands it its context as {@link #ctx}.
 */
public abstract class Plugin {

  /** The host's side that a plugin reaches through {@link Plugin#ctx}. */
  public interface Host {
    Activity getActivity();
  }

  public Host ctx;

  public abstract PluginResult execute(String action, JSONArray args, String callbackId);
}
