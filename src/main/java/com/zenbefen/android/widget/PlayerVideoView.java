package com.zenbefen.android.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.VideoView;

/**
 * Video view that remembers its URI and whether the media is prepared, and reports when playback
 * has actually begun.
 */
public class PlayerVideoView extends VideoView {

    public interface OnVideoPlayingListener {
        void onVideoPlaying(PlayerVideoView view);
    }

    private Uri videoUri;
    private boolean prepared;
    private OnVideoPlayingListener onVideoPlayingListener;

    public PlayerVideoView(Context context) {
        super(context);
        init();
    }

    public PlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The view starts a pending playback itself right after this callback, through start().
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
            }
        });
        // The view releases its player when the surface goes away, so the media is no longer prepared.
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                prepared = false;
            }
        });
    }

    public void setOnVideoPlayingListener(OnVideoPlayingListener listener) {
        this.onVideoPlayingListener = listener;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void setVideoURI(Uri uri) {
        this.videoUri = uri;
        // Cleared before the new URI loads, so start() reports nothing until this media is
        // prepared.
        this.prepared = false;
        super.setVideoURI(uri);
    }

    /**
     * Before preparation this only marks playback as wanted; the listener is told once the
     * prepared media really starts.
     */
    @Override
    public void start() {
        super.start();
        // When the view itself calls start() after onPrepared, prepared is already true, so the
        // listener fires at that point.
        if (prepared && onVideoPlayingListener != null) {
            onVideoPlayingListener.onVideoPlaying(this);
        }
    }

    public void play() {
        start();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // Stopping releases the player, so the media has to be prepared again before the listener
        // can fire.
        prepared = false;
    }

    /**
     * Frees the player; the URI is kept, so the same video can be set again.
     */
    public void release() {
        stopPlayback();
    }

    /**
     * Frees the player and forgets the video.
     */
    public void reset() {
        release();
        // Cleared after release, so getVideoUri returns null from then on.
        videoUri = null;
    }
}
