/*
 * Runs one plugin call against a Robolectric activity and prints the returned status and, if an
 * activity was started, every field of its intent. The action and the JSON argument array come
 * from system properties and default to playVideo and an empty array. When the intent targets
 * VideoPlayer, that activity is built from it, and the first thing it shows is printed.
 */
package tvp.phonegap.plugins.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.phonegap.api.PluginResult;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the PhoneGap host's part for one call of the plugin, under Robolectric, and prints what
 * follows. Run it with: mvn -q test -Dtest=PlayVideoExample -Dargs='["URL"]' [-Daction=playVideo]
 */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoExample {

  @Test
  public void run() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    VideoPlayerPlugin plugin = new VideoPlayerPlugin();
    // Plugin.Host has the single method getActivity, so a lambda returning the test activity
    // serves as the plugin's context.
    plugin.ctx = () -> host;
    PluginResult result = plugin.execute(System.getProperty("action", "playVideo"),
        new JSONArray(System.getProperty("args", "[]")), "example");
    System.out.println("status: " + result.getStatus());
    Intent intent = shadowOf(host).getNextStartedActivity();
    // A call that started nothing has only its status to show.
    if (intent == null) {
      return;
    }
    System.out.println("started: action " + intent.getAction() + ", data " + intent.getData()
        + ", type " + intent.getType() + ", component " + intent.getComponent() + ", flags 0x"
        + Integer.toHexString(intent.getFlags()) + ", extras " + intent.getExtras());
    if (intent.getComponent() != null
        && intent.getComponent().getClassName().equals(VideoPlayer.class.getName())) {
      Robolectric.buildActivity(VideoPlayer.class, intent).setup();
      // An AlertDialog's message is printed if one appeared; otherwise the latest toast's text is
      // printed.
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      System.out.println("VideoPlayer shows: " + (dialog != null
          ? shadowOf(dialog).getMessage() : ShadowToast.getTextOfLatestToast()));
    }
  }
}
