/*
 * Drives VideoPlayer through Robolectric to check its start-up, playback and error paths. Helpers
 * set the active network type through the ConnectivityManager shadow and build the player with a
 * fixed stream in "video-path". Other helpers reach the VideoView's shadow to fire its prepared,
 * error and completion listeners by hand, and answer the latest AlertDialog by button. The
 * analytics tracker and ZubhiumSDK log each call, so those calls are checked through ShadowLog.
 * The Vitamio cases set the device ABIs and the installed packages. These choose whether the
 * player starts VideoPlayerVitamio, offers the package from the store, or explains that the device
 * cannot play.
 */
package tvp.phonegap.plugins.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import pl.one2one.tvp.pl.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

  private static final String PATH = "http://example.com/live.m3u8";
  /**
   * This is the package name for armeabi-v7a: VitamioInstaller prefixes io.vov.vitamio. and turns
   * the dash into an underscore.
   */
  private static final String VITAMIO = "io.vov.vitamio.armeabi_v7a";

  /**
   * One MediaPlayer is passed to every listener fired by hand; its shadow then fires info events
   * to whatever listener the player set on it.
   */
  private final MediaPlayer mp = new MediaPlayer();

  /** Makes the active network one of the given type, or none for null. */
  private static void network(Integer type) {
    ConnectivityManager cm =
        RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    // Null leaves no active network at all, which the player treats as offline.
    shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
  }

  private static ActivityController<VideoPlayer> start() {
    Intent intent = new Intent().putExtra("video-path", PATH);
    // setup() runs create, start, postCreate, resume and visible, so the player's start-up work,
    // dialogs included, is done when this returns.
    return Robolectric.buildActivity(VideoPlayer.class, intent).setup();
  }

  private static ShadowVideoView video(VideoPlayer player) {
    return shadowOf((VideoView) player.findViewById(R.id.videoView));
  }

  private static boolean logged(String tag, String msg) {
    // Only exact message matches count, so a change to the logged text breaks these checks.
    return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(msg));
  }

  private static String string(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  /** Checks the latest dialog's message and clicks one of its buttons. */
  private static void click(int message, int button) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(string(message), shadowOf(dialog).getMessage());
    dialog.getButton(button).performClick();
    // AlertDialog delivers button clicks through a Handler message, so the main looper must be
    // idled before the listener runs.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Starts on Wi-Fi and fails playback with an unknown error. */
  private VideoPlayer failUnknown() {
    network(ConnectivityManager.TYPE_WIFI);
    VideoPlayer player = start().get();
    // MEDIA_ERROR_UNKNOWN is the error code that leads to the Vitamio checks.
    video(player).getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    return player;
  }

  @Test
  public void onWifiStartPlaysAtOnce() {
    network(ConnectivityManager.TYPE_WIFI);
    VideoPlayer player = start().get();
    assertTrue(logged("GoogleAnalyticsTracker", "page view /VideoPlay"));
    assertTrue(logged("ZubhiumSDK", "update receiver registered"));
    // On Wi-Fi a progress dialog is already showing before the stream is prepared.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(PATH, video(player).getVideoURIString());
  }

  @Test
  public void offlineStartToastsAndFinishes() {
    network(null);
    VideoPlayer player = start().get();
    assertEquals(string(R.string.notOnline), ShadowToast.getTextOfLatestToast());
    assertTrue(player.isFinishing());
  }

  @Test
  public void offWifiStartAsksFirst() {
    network(ConnectivityManager.TYPE_MOBILE);
    VideoPlayer player = start().get();
    // Off Wi-Fi no URI is set on the view until the connection question is answered.
    assertNull(video(player).getVideoURIString());
    click(R.string.connectionNotWifi, DialogInterface.BUTTON_POSITIVE);
    assertEquals(PATH, video(player).getVideoURIString());

    player = start().get();
    click(R.string.connectionNotWifi, DialogInterface.BUTTON_NEGATIVE);
    assertTrue(player.isFinishing());

    // YES still plays after a pause while the question showed.
    ActivityController<VideoPlayer> controller = start().pause().resume();
    click(R.string.connectionNotWifi, DialogInterface.BUTTON_POSITIVE);
    assertEquals(PATH, video(controller.get()).getVideoURIString());
  }

  @Test
  public void playbackStartsWhenPreparedAndShowsBuffering() {
    network(ConnectivityManager.TYPE_WIFI);
    VideoPlayer player = start().get();
    Dialog progress = ShadowDialog.getLatestDialog();
    ShadowVideoView video = video(player);
    video.getOnPreparedListener().onPrepared(mp);
    assertFalse(progress.isShowing());
    assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    // MediaPlayer has no getter for this flag, so it is read by reflection.
    assertTrue(ReflectionHelpers.<Boolean>getField(mp, "mScreenOnWhilePlaying"));

    View buffering = player.findViewById(R.id.buffering);
    // The info listener can only have been set on mp inside onPrepared above, so these events
    // depend on that call coming first.
    shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
    assertEquals(View.VISIBLE, buffering.getVisibility());
    shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
    assertEquals(View.GONE, buffering.getVisibility());

    video.getOnCompletionListener().onCompletion(mp);
    assertTrue(logged("VideoPlayer", "onCompletion called"));
  }

  @Test
  public void knownErrorsToastAndFinish() {
    network(ConnectivityManager.TYPE_WIFI);
    VideoPlayer player = start().get();
    video(player).getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 5);
    assertEquals("Server died... (100, 5)", ShadowToast.getTextOfLatestToast());
    assertTrue(player.isFinishing());

    player = start().get();
    // MEDIA_ERROR_IO is -1004; its toast names it Unknown but still shows both codes.
    video(player).getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_IO, 7);
    assertEquals("Unknown... (-1004, 7)", ShadowToast.getTextOfLatestToast());
    assertTrue(player.isFinishing());
  }

  @Test
  public void unknownErrorPlaysThroughInstalledVitamio() {
    // arm64-v8a comes first but has no Vitamio package, so the lookup moves on to armeabi-v7a and
    // finds the installed package.
    ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a"});
    PackageInfo vitamio = new PackageInfo();
    vitamio.packageName = VITAMIO;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vitamio);
    Intent intent = shadowOf(failUnknown()).getNextStartedActivity();
    assertEquals(VideoPlayerVitamio.class.getName(), intent.getComponent().getClassName());
    assertEquals(PATH, intent.getStringExtra("video-path"));
  }

  @Test
  public void unknownErrorOffersVitamioFromGooglePlay() {
    // Only armeabi-v7a is supported and nothing is installed, so a package name is found but the
    // package is missing.
    ShadowBuild.setSupportedAbis(new String[] {"armeabi-v7a"});
    VideoPlayer player = failUnknown();
    click(R.string.deviceCantPlayVideoVitamioNotFound, DialogInterface.BUTTON_POSITIVE);
    assertEquals("market://details?id=" + VITAMIO,
        shadowOf(player).getNextStartedActivity().getDataString());

    player = failUnknown();
    click(R.string.deviceCantPlayVideoVitamioNotFound, DialogInterface.BUTTON_NEGATIVE);
    assertTrue(player.isFinishing());
  }

  @Test
  public void unknownErrorOnIncompatibleDeviceExplainsAndGoesBack() {
    // mips matches no Vitamio package, so the installer check reports the device as not
    // compatible.
    ShadowBuild.setSupportedAbis(new String[] {"mips"});
    VideoPlayer player = failUnknown();
    click(R.string.deviceCantPlayVideoVitamioNotCompatible, DialogInterface.BUTTON_NEUTRAL);
    assertTrue(player.isFinishing());
  }

  @Test
  public void pauseCleansUp() {
    network(ConnectivityManager.TYPE_WIFI);
    ActivityController<VideoPlayer> controller = start();
    controller.pause();
    // Pausing clears the player's video field, which is read here by reflection.
    assertNull(ReflectionHelpers.getField(controller.get(), "video"));
    assertTrue(logged("ZubhiumSDK", "update receiver unregistered"));
    // A stream that gets prepared after the pause must not crash the player.
    video(controller.get()).getOnPreparedListener().onPrepared(mp);
  }

  @Test
  public void vitamioPlayerPlaysThePathFullScreen() {
    VideoPlayerVitamio player = Robolectric.buildActivity(VideoPlayerVitamio.class,
        new Intent().putExtra("video-path", PATH)).setup().get();
    // VideoPlayerVitamio sets its view directly as content, so that view is the first child of
    // android.R.id.content.
    ViewGroup content = player.findViewById(android.R.id.content);
    // Vitamio's VideoView extends Android's VideoView, so Robolectric's ShadowVideoView applies to
    // it.
    ShadowVideoView video = shadowOf((io.vov.vitamio.widget.VideoView) content.getChildAt(0));
    assertEquals(PATH, video.getVideoURIString());
    assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
  }
}
