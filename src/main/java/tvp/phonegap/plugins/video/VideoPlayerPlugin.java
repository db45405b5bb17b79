/*
 * Plugin that answers the "playVideo" action by starting an activity for the given path. YouTube
 * links become a vnd.youtube view intent, and asset paths are copied into internal storage and
 * opened by any video viewer. Any other path is played by VideoPlayer. The returned status is OK,
 * INVALID_ACTION or a JSON or IO exception status.
 */
package tvp.phonegap.plugins.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoPlayerPlugin extends Plugin {

  private static final String ASSETS = "file:///android_asset/";
  private static final String YOU_TUBE = "youtube.com";

  @Override
  public PluginResult execute(String action, JSONArray args, String callbackId) {
    PluginResult.Status status = PluginResult.Status.OK;
    // The result string stays empty; only the status tells the caller what happened.
    String result = "";
    PluginResult pluginResult;
    try {
      if (action.equals("playVideo")) {
        // A missing first argument throws JSONException, which becomes a JSON_EXCEPTION result.
        playVideo(args.getString(0));
      } else {
        status = PluginResult.Status.INVALID_ACTION;
      }
      pluginResult = new PluginResult(status, result);
    } catch (JSONException e) {
      pluginResult = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
    } catch (IOException e) {
      pluginResult = new PluginResult(PluginResult.Status.IO_EXCEPTION);
    }
    return pluginResult;
  }

  private void playVideo(String path) throws IOException {
    Intent intent;
    Uri uri = Uri.parse(path);
    // YouTube links open in the YouTube app through a vnd.youtube URI built from the "v" query
    // parameter, or from the last path segment of links without it, such as embed links.
    if (path.contains(YOU_TUBE)) {
      String v = uri.getQueryParameter("v");
      if (v == null) {
        // For example "youtube.com/embed/abc" has no "v" parameter, so v becomes "abc" and the URI
        // becomes "vnd.youtube:abc".
        v = uri.getLastPathSegment();
      }
      uri = Uri.parse("vnd.youtube:" + v);
      intent = new Intent(Intent.ACTION_VIEW, uri);
    } else if (path.contains(ASSETS)) {
      String filename = path.replace(ASSETS, "");
      String tmp = filename.substring(filename.lastIndexOf("/") + 1, filename
          .length());
      File fp = new File(ctx.getActivity().getBaseContext().getFilesDir()
          + "/" + tmp);
      // The asset is copied only when no file of that name exists yet; an existing file is reused
      // as is.
      if (!fp.exists()) {
        copy(filename, tmp);
      }
      uri = Uri.parse("file://" + ctx.getActivity().getBaseContext().getFilesDir()
          + "/" + tmp);
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(uri, "video/*");
    } else {
      intent = new Intent(ctx.getActivity().getApplicationContext(),
          VideoPlayer.class);
      // NO_HISTORY keeps the player off the back stack once the user leaves it.
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      intent.putExtra("video-path", uri.toString());
    }
    this.ctx.getActivity().startActivity(intent);
  }

  private void copy(String fileFrom, String fileTo) throws IOException {
    // Both streams are closed on leaving the block, also when copying throws.
    try (InputStream in = ctx.getActivity().getAssets().open(fileFrom);
        FileOutputStream out = ctx.getActivity().getBaseContext().openFileOutput(
            fileTo, Context.MODE_WORLD_READABLE)) {
      byte[] buf = new byte[1024];
      int len;
      // read returns -1 at end of stream, which ends the loop; each pass writes only the len bytes
      // actually read.
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    }
  }
}
