/*
 * Plays the URI from the "video-path" extra full screen through Vitamio's VideoView. The view is
 * the activity's whole content, a MediaController supplies the playback controls, and playback
 * starts as soon as onCreate runs.
 */
package tvp.phonegap.plugins.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;

import io.vov.vitamio.widget.VideoView;

/**
 * Full-screen fallback player that VideoPlayer starts when Vitamio is installed; it plays the
 * "video-path" extra through Vitamio's VideoView.
 */
public class VideoPlayerVitamio extends Activity {

  @Override
  public void onCreate(Bundle icicle) {
    // Window features must be requested before any content is set, so this and the fullscreen flag
    // come before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(icicle);
    VideoView video = new VideoView(this);
    setContentView(video);
    video.setVideoURI(Uri.parse(getIntent().getStringExtra("video-path")));
    MediaController ctlr = new MediaController(this);
    ctlr.setMediaPlayer(video);
    video.setMediaController(ctlr);
    video.requestFocus();
    video.start();
  }
}
