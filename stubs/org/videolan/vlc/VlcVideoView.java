// Stand-in for the VlcVideoView wrapper library around libVLC (no registry serves it): a plain player view,
// written from the app's callers. It decodes nothing: it keeps the player state and reports it.
package org.videolan.vlc;

import android.content.Context;
import android.widget.FrameLayout;

import org.videolan.vlc.listener.MediaListenerEvent;

/**
 * load opens a media and starts it; play and pause switch playback of the loaded media; reset
 * drops it. Each change is reported to the media listener.
 */
public class VlcVideoView extends FrameLayout {

    private MediaListenerEvent mediaListenerEvent;
    private String path;
    private boolean playing;

    public VlcVideoView(Context context) {
        super(context);
    }

    public void setMediaListenerEvent(MediaListenerEvent mediaListenerEvent) {
        this.mediaListenerEvent = mediaListenerEvent;
    }

    public void load(String path) {
        this.path = path;
        playing = false;
        if (mediaListenerEvent != null) {
            mediaListenerEvent.onMediaChanged(true);
            mediaListenerEvent.onBuffering(0f, true);
        }
        // No frames are decoded, so the video size stays unknown (0 x 0).
        onVideoSizeChanged(getWidth(), getHeight(), 0, 0, getWidth(), getHeight());
        play();
    }

    public void play() {
        if (path == null || playing) {
            return;
        }
        playing = true;
        if (mediaListenerEvent != null) {
            mediaListenerEvent.onBuffering(100f, false);
            mediaListenerEvent.onPlayStateChanged(false);
        }
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        if (mediaListenerEvent != null) {
            mediaListenerEvent.onPlayStateChanged(true);
        }
    }

    public void reset() {
        boolean hadMedia = path != null;
        path = null;
        playing = false;
        if (hadMedia && mediaListenerEvent != null) {
            mediaListenerEvent.onMediaChanged(false);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Redraws the view, e.g. to clear the last frame after a reset.
     */
    public void refreshSurface() {
        invalidate();
    }

    /**
     * Called when the size of the video or of its surface is known; width and height are the size
     * the video is shown at.
     */
    public void onVideoSizeChanged(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight,
                                   int width, int height) {
    }
}
