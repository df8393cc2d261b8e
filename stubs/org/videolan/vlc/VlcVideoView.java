// Stand-in for the VlcVideoView wrapper library around libVLC (no registry serves it): a plain player view,
// written from the app's callers. It decodes nothing: it keeps the player state and reports it, and while it
// plays it draws a plain placeholder frame with the URL it plays.
package org.videolan.vlc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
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
    private final Paint framePaint = new Paint();
    private final TextPaint urlPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public VlcVideoView(Context context) {
        super(context);
        setWillNotDraw(false);
        framePaint.setColor(0xFF5A5F6A);
        urlPaint.setColor(Color.WHITE);
        urlPaint.setTextAlign(Paint.Align.CENTER);
        urlPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (playing) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), framePaint);
            CharSequence url = TextUtils.ellipsize(path, urlPaint, getWidth() * 0.9f, TextUtils.TruncateAt.MIDDLE);
            Paint.FontMetrics metrics = urlPaint.getFontMetrics();
            canvas.drawText(url, 0, url.length(), getWidth() / 2f,
                    getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f, urlPaint);
        }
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
        invalidate();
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
        invalidate();
        if (mediaListenerEvent != null) {
            mediaListenerEvent.onPlayStateChanged(true);
        }
    }

    public void reset() {
        boolean hadMedia = path != null;
        path = null;
        playing = false;
        invalidate();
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
