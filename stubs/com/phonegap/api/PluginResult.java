// Stand-in for PhoneGap's plugin host API, which no registry serves at this version: only the
// members that the plugin and its host use.
package com.phonegap.api;

/**
 * The outcome of one plugin call that the host hands back to the page.
 */
public class PluginResult {

  public enum Status { OK, INVALID_ACTION, JSON_EXCEPTION, IO_EXCEPTION }

  private final Status status;

  public PluginResult(Status status) {
    this.status = status;
  }

  public PluginResult(Status status, String message) {
    // Drops the message, which PhoneGap's PluginResult passes to the page.
    this(status);
  }

  public Status getStatus() {
    return status;
  }
}
