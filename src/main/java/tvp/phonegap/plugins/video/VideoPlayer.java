/*
 * Full-screen activity that plays the URI in its "video-path" extra in a VideoView, after checking
 * that the device is online and asking for confirmation when the active network is not Wi-Fi.
 * playVideo registers this activity as the view's prepared, error and completion listener.
 * onPrepared then dismisses the loading dialog, hooks buffering events to onInfo and starts
 * playback. On an unknown media error it checks for the Vitamio library and either hands the path
 * to VideoPlayerVitamio, offers a store link or explains that the device cannot play it. Pausing
 * or destroying clears the view and controller references and unregisters the SDK update receiver.
 */
package tvp.phonegap.plugins.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zubhium.ZubhiumSDK;

import io.vov.vitamio.VitamioInstaller;

import pl.one2one.tvp.pl.R;

public class VideoPlayer extends Activity implements
    MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {

  private static final String TAG = "VideoPlayer";

  /**
   * Set to null by doCleanUp, so playVideo fetches it again and onPrepared checks it before
   * starting.
   */
  private VideoView video;
  /**
   * Created only in playVideo; onPrepared and onError dismiss it.
   */
  private ProgressDialog progress;
  private MediaController ctlr;
  /**
   * Read from the launching intent and passed on unchanged to VideoPlayerVitamio on the fallback
   * path.
   */
  private String path;
  private ProgressBar bufferingIndicator;
  private GoogleAnalyticsTracker tracker;
  private ZubhiumSDK sdk;

  /**
   * Use this method to detect if the active network is a Wi-Fi connection.
   * 
   * @return Boolean indicating Wi-Fi status.
   */
  private boolean detectIfWifi() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    // No active network gives a null info and so also counts as not Wi-Fi, which routes that case
    // to the warning dialog.
    if ((info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI)) {
      return true;
    }
    return false;
  }

  /**
   * Cleans resources. This method should be called in onPause and onDestroy of
   * activity.
   */
  private void doCleanUp() {
    Log.d(TAG, "doCleanUp called");
    // Only the references are cleared; the view stays in the layout, which is why playVideo looks
    // it up again by id.
    if (video != null) {
      video = null;
      ctlr = null;
    }
    // This runs from both onPause and onDestroy, so it balances the registration made in onCreate.
    sdk.unRegisterUpdateReceiver();
  }

  /**
   * Use this method to detect if the device is online or not.
   * 
   * @return Boolean indicating online status.
   */
  public boolean isOnline() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // A network that is still connecting already counts as online here.
    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
      return true;
    }
    return false;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    Log.d(TAG, "onCompletion called");
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Log.d(TAG, "onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle icicle) {
    // The connectivity check comes before the tracker, SDK and layout setup.
    if (isOnline() == false) {
      Toast.makeText(getApplicationContext(), R.string.notOnline,
          Toast.LENGTH_LONG).show();
      Log.v(TAG, "Internet Connection Not Present");
      finish();
    }
    tracker = GoogleAnalyticsTracker.getInstance();
    tracker.trackPageView("/VideoPlay");
    
    sdk = ZubhiumSDK.getZubhiumSDKInstance(
        getApplicationContext(),
        "YOUR_ZUBHIUM_API_KEY");
    sdk.setCrashReportingMode(ZubhiumSDK.CrashReportingMode.SILENT);
    sdk.registerUpdateReceiver(this);

    Intent i = getIntent();
    path = i.getStringExtra("video-path");
    // Android requires window features to be requested before content is set, so the no-title and
    // full-screen setup precede setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
    super.onCreate(icicle);
    setContentView(R.layout.mediaplayer);
    bufferingIndicator = (ProgressBar) findViewById(R.id.buffering);
    video = (VideoView) findViewById(R.id.videoView);
    video.setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.FILL_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));
    // Mobile data or no active network asks the user first; only Wi-Fi starts playback straight
    // away.
    if (detectIfWifi() == false) {
      showNotWifiWarning(true);
    } else {
      playVideo();
    }
  }

  @Override
  protected void onDestroy() {
    Log.d(TAG, "onDestroy called");
    super.onDestroy();
    doCleanUp();
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    Log.d(TAG, "onError called");
    // Only an unknown error leads to the Vitamio checks; every other code shows a toast and closes
    // the activity.
    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
      // The branch follows which string becomes non-empty. An installation result means Vitamio is
      // ready. VitamioNotFoundException fills the package name for the store branch.
      // VitamioNotCompatibleException leaves both empty and falls through to the not-compatible
      // branch.
      String vitamioPackageName = "";
      String isVitamioInstalled = "";
      try {
        isVitamioInstalled = VitamioInstaller.checkVitamioInstallation(this);
      } catch (VitamioInstaller.VitamioNotCompatibleException e) {
      } catch (VitamioInstaller.VitamioNotFoundException e) {
        vitamioPackageName = VitamioInstaller.getCompatiblePackage();
      }

      // The loading dialog is dismissed before any alert is shown or another activity starts.
      progress.dismiss();

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      if (isVitamioInstalled.length() > 0) {
        /*
         * vitamio installed and ready to play process.
         */
        Log.d(TAG, "vitamio installed and ready to play");
        tracker.trackEvent("Vitamio", "Play", "", 300);
        // The path goes on under the same "video-path" key that onCreate reads.
        Intent videoPlayer = new Intent(getApplicationContext(),
            VideoPlayerVitamio.class);
        videoPlayer.putExtra("video-path", path);
        startActivity(videoPlayer);
        
      } else if (vitamioPackageName.length() > 0) {
        /*
         * vitamio not installed but compatible.
         */
        Log.d(TAG, "vitamio not installed but compatible");
        tracker.trackEvent("Vitamio", "instalation", "compatible not installed", 400);
        builder
        .setMessage(R.string.deviceCantPlayVideoVitamioNotFound)
        .setCancelable(false)
        .setPositiveButton(R.string.googlePlay,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                Intent googleIntent = new Intent(
                    Intent.ACTION_VIEW);
                googleIntent.setData(Uri
                    .parse("market://details?id="
                        + VitamioInstaller.getCompatiblePackage()));
                tracker.trackEvent("Vitamio", "instalation", "compatible not installed", 500);
                startActivity(googleIntent);
              }
            })
            .setNegativeButton(R.string.back,
                new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                tracker.trackEvent("Vitamio", "instalation", "compatible not installed", 600);
                finish();
              }
            });
        AlertDialog alert = builder.create();
        alert.show();          
      } else {
        /*
         * vitamio not installed and NOT compatible.
         */
        Log.d(TAG, "vitamio not installed and NOT compatible");
        tracker.trackEvent("Vitamio", "instalation", "not compatible", 700);
        builder
        .setMessage(R.string.deviceCantPlayVideoVitamioNotCompatible)
        .setCancelable(false)
        .setNeutralButton(R.string.back,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                finish();
              }
            });
        AlertDialog alert = builder.create();
        alert.show();          
      }
    } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
      progress.dismiss();
      Toast.makeText(getApplicationContext(),
          "Server died... (" + what + ", " + extra + ")", Toast.LENGTH_LONG)
          .show();
      finish();
    } else {
      progress.dismiss();
      Toast.makeText(getApplicationContext(),
          "Unknown... (" + what + ", " + extra + ")", Toast.LENGTH_LONG)
          .show();
      finish();
    }
    // Returning true marks the error as handled, so the MediaPlayer does not also call
    // onCompletion.
    return true;
  }

  @Override
  protected void onPause() {
    Log.d(TAG, "onPause called");
    super.onPause();
    doCleanUp();
  }

  /**
   * Called directly from onCreate on Wi-Fi, or from the YES button of the non-Wi-Fi warning.
   */
  private void playVideo() {
    tracker.trackEvent("Clicks", "Video", "play", 100);
    // The dialog stays up until onPrepared or onError dismisses it.
    progress = ProgressDialog.show(this, "", this.getString(R.string.loadingVideo));
    // The clean-up of a pause drops the view, so it is looked up again.
    video = (VideoView) findViewById(R.id.videoView);
    video.setVideoURI(Uri.parse(path));
    // Create media controller
    ctlr = new MediaController(this);
    // The controller and view are bound in both directions so the on-screen controls drive this
    // view.
    ctlr.setMediaPlayer(video);
    video.setMediaController(ctlr);
    video.requestFocus();
    video.setOnPreparedListener(this);
    video.setOnErrorListener(this);
    video.setOnCompletionListener(this);
  }

  private void showNotWifiWarning(boolean withRespectingPersonalChoice) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // The dialog cannot be cancelled, so the user must pick YES to play or NO to close the
    // activity.
    builder.setMessage(R.string.connectionNotWifi)
    .setCancelable(false)
    .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        playVideo();
        tracker.trackEvent("Clicks", "Alert", "clicked", 200);
      }
    })
    .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        finish();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    // The info listener is set on the prepared MediaPlayer itself, so buffering events from then
    // on reach onInfo.
    mp.setOnInfoListener(this);
    progress.dismiss();
    // Keeps the screen from turning off while the video plays.
    mp.setScreenOnWhilePlaying(true);
    // A pause before preparation ended has dropped the view, so there is nothing left to start.
    if (video != null) {
      video.start();
    }
  }

  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    Log.d(TAG, "got code: " + what + " in onInfo");
    // Buffering start shows the spinner and buffering end hides it; any other code is only logged.
    switch (what) {
    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
      if (bufferingIndicator != null) {
        bufferingIndicator.setVisibility(View.VISIBLE);
      }
      break;
    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
      if (bufferingIndicator != null) {
        bufferingIndicator.setVisibility(View.GONE);
      }
      break;
    }
    // Returning false reports the info as not handled by this listener.
    return false;
  }
}
