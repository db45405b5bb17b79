// Plain stand-in for Vitamio's video view, a renderer: Android's own VideoView plays instead.
package io.vov.vitamio.widget;

import android.content.Context;

/**
 * The view that plays a stream through Vitamio.
 */
public class VideoView extends android.widget.VideoView {

  public VideoView(Context context) {
    super(context);
  }
}
