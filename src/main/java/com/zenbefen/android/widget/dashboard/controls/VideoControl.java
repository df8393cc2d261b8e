/*
 * Shows a video stream widget inside a rounded, themed container. onBind sets up the player
 * listeners and loads the URL. onApplyTheme styles the progress bar, texts and backgrounds and
 * stores the error text style that VideoErrorListener later reads. onAfterBind reloads the player
 * only when the URL changes. setWidgetEnabled starts or pauses playback and swaps the overlays. At
 * each step, a URL that fails UrlValidator.isVideoUrl is handled as if it were empty.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.AppResources.StringIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.communication.helpers.widgets.displays.UrlValidator;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.widgets.VideoStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.PlayerVideoView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.video.RoundedVideoLayout;

public class VideoControl extends BaseWidgetAdapter {

    /**
     * Written only by onApplyTheme and read by the inner VideoErrorListener; it is shared by every
     * view this adapter instance binds, so the last theme applied wins.
     */
    protected TextStyle errorTextStyle;

    public VideoControl() {
        super(LayoutIds.control_video);
    }

    /**
     * Lets subclasses reuse this behavior with a different layout.
     */
    protected VideoControl(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void onBind(Context context, View rootView, Project project, Widget widget) {
        final Video video = (Video) widget;
        PlayerVideoView playerVideoView = rootView.findViewById(ViewIds.videoview);
        ProgressBar progressView = rootView.findViewById(ViewIds.progress);

        playerVideoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looks two parents up, so the play/pause view must sit in the container two
                // levels above the player.
                View playPauseView = ((View) v.getParent().getParent()).findViewById(ViewIds.action_playpause);
                PlayerVideoView playerVideoView = (PlayerVideoView) v;
                // Taps are ignored until a video URI has been set.
                if (playerVideoView.getVideoUri() != null) {
                    if (playerVideoView.isPlaying()) {
                        // Pausing shows the play/pause overlay, and resuming hides it.
                        playerVideoView.pause();
                        playPauseView.setVisibility(View.VISIBLE);
                    } else {
                        playerVideoView.start();
                        playPauseView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        playerVideoView.setOnVideoPlayingListener(new PlayerVideoView.OnVideoPlayingListener() {

            @Override
            public void onVideoPlaying(PlayerVideoView view) {
                // The same two-level parent lookup finds the progress bar, which is hidden once
                // playback begins.
                ProgressBar progressView = ((View) view.getParent().getParent()).findViewById(ViewIds.progress);
                progressView.setVisibility(View.INVISIBLE);
            }
        });

        playerVideoView.setOnErrorListener(new VideoErrorListener(playerVideoView));
        playerVideoView.setOnCompletionListener(new VideoCompletionListener(playerVideoView));

        playerVideoView.setOnInfoListener(new VideoInfoListener(progressView));

        String url = video.getUrl();

        // Invalid URLs become empty, so no URI is set and the player stays unloaded.
        if (!UrlValidator.isVideoUrl(url)) {
            url = "";
        }

        if (!TextUtils.isEmpty(url)) {
            playerVideoView.setVideoURI(Uri.parse(url));
        }
    }

    @Override
    protected void applyBaseTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Project project) {
        // After the base theme, the rounded layout is told the widget background color so its
        // corners blend with the card behind it.
        super.applyBaseTheme(context, rootView, themeManager, appTheme, project);
        RoundedVideoLayout videoLayout = rootView.findViewById(ViewIds.video_layout);
        videoLayout.setParentBackgroundColor(appTheme.getWidgetBackgroundColor());
    }

    @Override
    protected void onApplyTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        ProjectStyle projectStyle = appTheme.projectStyle;
        int progressColor = appTheme.parseColor(projectStyle.getLoaderIndicatorColor(), projectStyle.getLoaderIndicatorAlpha());

        ProgressBar progressView = rootView.findViewById(ViewIds.progress);
        // mutate() gives this progress bar its own drawable state, so the tint does not spread to
        // other bars sharing the same drawable.
        progressView.getIndeterminateDrawable().mutate().setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);

        VideoStyle style = appTheme.widget.video;

        TextView urlText = rootView.findViewById(ViewIds.url);
        themeManager.applyTextStyle(urlText, appTheme, appTheme.getTextStyle(style.getUrlTextStyle()));

        // Copies of the theme text styles are taken; the error style is kept in the field for the
        // error listener.
        this.errorTextStyle = new TextStyle(appTheme.getTextStyle(style.getErrorTextStyle()));
        TextStyle emptyTextStyle = new TextStyle(appTheme.getTextStyle(style.getEmptyTextStyle()));

        Video video = (Video) widget;

        TextView messageView = rootView.findViewById(ViewIds.message);
        String urlStr = video.getUrl();
        if (!UrlValidator.isVideoUrl(urlStr)) {
            urlStr = "";
        }

        // The message view is styled as the empty-URL case or the error case, using the same URL
        // validity rule as onBind.
        if (TextUtils.isEmpty(urlStr)) {
            themeManager.applyTextStyle(messageView, appTheme, emptyTextStyle);
        } else {
            themeManager.applyTextStyle(messageView, appTheme, errorTextStyle);
        }

        WidgetBaseStyle baseStyle = appTheme.widget;
        int backgroundColor = appTheme.parseColor(style.getBackgroundColor());
        // The corner radius from the theme is in dp and is converted to pixels for the drawable.
        int radius = (int) UiUtil.dpToPx(baseStyle.getCornerRadius(), context);

        View contentLayout = rootView.findViewById(ViewIds.content_layout);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(radius);
        bg.setColor(backgroundColor);
        // A zero-width stroke in the fill color leaves no visible border.
        bg.setStroke(0, backgroundColor);
        // setBackground needs API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentLayout.setBackground(bg);
        } else {
            contentLayout.setBackgroundDrawable(bg);
        }

        int videoRadius = (int) UiUtil.dpToPx(baseStyle.getCornerRadius(), context);
        RoundedVideoLayout videoLayout = rootView.findViewById(ViewIds.video_layout);
        // The video layout gets the same pixel radius as the content background, so the two
        // corners match.
        videoLayout.setCornerRadius(videoRadius);
    }

    @Override
    public void onRecycle(View rootView) {
        PlayerVideoView view = rootView.findViewById(ViewIds.videoview);
        if (view != null) {
            // Pausing before release stops a playing stream; release then frees the player for the
            // recycled view.
            if (view.isPlaying()) {
                view.pause();
            }
            view.release();
        }
    }

    @Override
    public void onAfterBind(View rootView, Project project, Widget widget) {
        Video video = (Video) widget;

        PlayerVideoView playerVideoView = rootView.findViewById(ViewIds.videoview);
        TextView urlView = rootView.findViewById(ViewIds.url);

        String url = video.getUrl();
        if (!UrlValidator.isVideoUrl(url)) {
            url = "";
        }

        // An empty or invalid URL clears the URL text, stops any loaded stream, and hides both the
        // player and the message.
        if (TextUtils.isEmpty(url)) {
            urlView.setText("");
            if (playerVideoView.getVideoUri() != null) {
                playerVideoView.stopPlayback();
            }
            playerVideoView.setVisibility(View.INVISIBLE);
            rootView.findViewById(ViewIds.message).setVisibility(View.INVISIBLE);
        } else {
            urlView.setText(url);
            Uri uri = Uri.parse(url);
            // The player is reloaded only when it has no URI or the URI differs, so rebinding with
            // the same URL keeps the current playback; autoplay happens only in an active project.
            if (playerVideoView.getVideoUri() == null || !uri.equals(playerVideoView.getVideoUri())) {
                playerVideoView.release();
                playerVideoView.setVideoURI(uri);
                if (project.isActive()) {
                    playerVideoView.start();
                }
            }

            // The player is made visible again after an earlier empty-URL bind hid it.
            if (playerVideoView.getVisibility() == View.INVISIBLE) {
                playerVideoView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setWidgetEnabled(View rootView, Project project, Widget widget, boolean isEnabled) {
        super.setWidgetEnabled(rootView, project, widget, isEnabled);

        Video video = (Video) widget;

        PlayerVideoView playerVideoView = rootView.findViewById(ViewIds.videoview);
        ProgressBar progressView = rootView.findViewById(ViewIds.progress);
        TextView messageView = rootView.findViewById(ViewIds.message);
        TextView urlView = rootView.findViewById(ViewIds.url);

        // Enabling starts playback only if the video is not already playing, and always hides the
        // URL label.
        if (isEnabled) {
            if (!playerVideoView.isPlaying()) {
                playerVideoView.requestFocus();
                playerVideoView.start();

                // start() may not have prepared the media yet; until it is ready, the code shows
                // either the empty-URL message (no usable URL) or the loading progress.
                if (!playerVideoView.isPrepared()) {
                    // An invalid URL counts as missing here, as in onBind, so it shows the empty
                    // message rather than progress.
                    if (TextUtils.isEmpty(video.getUrl()) || !UrlValidator.isVideoUrl(video.getUrl())) {
                        showEmptyUrlMessage(messageView);
                        messageView.setVisibility(View.VISIBLE);
                    } else {
                        progressView.setVisibility(View.VISIBLE);
                    }
                }
            }

            urlView.setVisibility(View.INVISIBLE);
        } else {
            // Disabling pauses playback, hides the message, progress and play/pause overlays, and
            // shows the URL label instead.
            playerVideoView.pause();
            playerVideoView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
            rootView.findViewById(ViewIds.action_playpause).setVisibility(View.INVISIBLE);

            urlView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Protected so subclasses can change the empty-URL message text.
     */
    protected void showEmptyUrlMessage(TextView messageView) {
        messageView.setText(StringIds.video_url_empty);
    }

    @Override
    public void onDetach(View rootView) {
        RoundedVideoLayout videoLayout = rootView.findViewById(ViewIds.video_layout);
        // The video layout is hidden while the view is detached and shown again in onAttach.
        videoLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttach(View rootView) {
        RoundedVideoLayout videoLayout = rootView.findViewById(ViewIds.video_layout);
        videoLayout.setVisibility(View.VISIBLE);
    }

    private final class VideoErrorListener implements MediaPlayer.OnErrorListener {

        private final PlayerVideoView videoView;

        VideoErrorListener(PlayerVideoView videoView) {
            this.videoView = videoView;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // A server-died error restarts playback; any other error shows the message in the
            // error style and hides the video and progress bar.
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                videoView.start();
            } else {
                final View wrapper = (View) videoView.getParent().getParent();

                TextView messageView = wrapper.findViewById(ViewIds.message);
                // The error case reuses the empty-URL string as its message text.
                messageView.setText(StringIds.video_url_empty);
                ThemeManager.getInstance().applyTextStyle(messageView, errorTextStyle);
                messageView.setVisibility(View.VISIBLE);

                videoView.setVisibility(View.INVISIBLE);

                wrapper.findViewById(ViewIds.progress).setVisibility(View.INVISIBLE);
            }

            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener for it.
            return true;
        }
    }

    private static final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

        private final PlayerVideoView videoView;

        VideoCompletionListener(PlayerVideoView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Restarting on completion makes the video loop.
            videoView.start();
        }
    }

    private static final class VideoInfoListener implements MediaPlayer.OnInfoListener {

        private final ProgressBar progressBar;

        VideoInfoListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            // Both the end of buffering and the start of rendering hide the progress bar; the last
            // case needs no break because nothing follows it.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                }
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            return true;
        }
    }
}
