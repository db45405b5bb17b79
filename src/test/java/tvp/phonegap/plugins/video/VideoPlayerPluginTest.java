/*
 * Checks how VideoPlayerPlugin routes a playVideo URL. Each test calls execute against a fresh
 * Robolectric activity, then reads the status and the next started intent. YouTube links open the
 * YouTube app by video ID. Files under android_asset are copied once into the files directory and
 * opened in a video viewer. Other URLs start VideoPlayer. A wrong action or a missing argument
 * gives an error status.
 */
package tvp.phonegap.plugins.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.phonegap.api.PluginResult.Status;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerPluginTest {

  /**
   * The test assets must hold video/clip.mp4 containing "tiny clip\n", which the copy check reads
   * back.
   */
  private static final String ASSET = "file:///android_asset/video/clip.mp4";

  private Activity host;
  private VideoPlayerPlugin plugin;

  @Before
  public void setUp() {
    host = Robolectric.buildActivity(Activity.class).setup().get();
    plugin = new VideoPlayerPlugin();
    plugin.ctx = () -> host;
  }

  private Status play(String... args) {
    // Wraps the strings in a JSON array, so play() with no arguments sends an empty array.
    return plugin.execute("playVideo", new JSONArray(Arrays.asList(args)), "1").getStatus();
  }

  @Test
  public void youTubeLinkOpensTheYouTubeApp() {
    assertEquals(Status.OK, play("https://www.youtube.com/watch?v=abc"));
    Intent intent = shadowOf(host).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("vnd.youtube:abc", intent.getDataString());
  }

  @Test
  public void assetIsCopiedOnceAndOpenedInAViewer() throws Exception {
    assertEquals(Status.OK, play(ASSET));
    File copy = new File(host.getFilesDir(), "clip.mp4");
    Intent intent = shadowOf(host).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("file://" + copy, intent.getDataString());
    assertEquals("video/*", intent.getType());
    assertEquals("tiny clip\n", Files.readString(copy.toPath()));

    // Overwriting the copy shows that a second call leaves an existing file alone instead of
    // copying the asset again.
    Files.writeString(copy.toPath(), "already there");
    assertEquals(Status.OK, play(ASSET));
    assertEquals("already there", Files.readString(copy.toPath()));
  }

  @Test
  public void missingAssetGivesIoException() {
    assertEquals(Status.IO_EXCEPTION, play("file:///android_asset/video/none.mp4"));
    assertNull(shadowOf(host).getNextStartedActivity());
  }

  @Test
  public void streamStartsThePlayer() {
    assertEquals(Status.OK, play("http://example.com/live.m3u8"));
    Intent intent = shadowOf(host).getNextStartedActivity();
    assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
    assertEquals("http://example.com/live.m3u8", intent.getStringExtra("video-path"));
    // Comparing the whole flags value means NO_HISTORY is the only flag set.
    assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, intent.getFlags());
  }

  @Test
  public void callerMistakesAreReported() {
    assertEquals(Status.INVALID_ACTION,
        plugin.execute("stopVideo", new JSONArray(), "1").getStatus());
    // With an empty argument array the URL cannot be read, which is reported as JSON_EXCEPTION.
    assertEquals(Status.JSON_EXCEPTION, play());
  }
}
