/*
 * Shows a video widget played through a VLC-based view, with a setup prompt for missing or invalid
 * URLs. A loading indicator and error text are driven by media events. onBind wires up taps, a
 * VlcMediaListener and two ParentClickListeners, keeping them in view tags. onApplyTheme styles
 * the card and stores the text styles, and onAfterBind loads a URL only when it differs from the
 * one kept in the video view's tag. setWidgetEnabled starts or stops playback, and onRecycle stops
 * the player and detaches the listener from its views.
 */
package cc.zenbefen.appexport.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.widget.vlc.RoundedVlcVideoLayout;
import cc.zenbefen.appexport.widget.vlc.VlcVideoView;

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
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class VlcVideoControl extends BaseWidgetAdapter {

    /**
     * Style for the setup prompt, used by onAfterBind and setWidgetEnabled. It is null until
     * onApplyTheme runs. Because it is an adapter field, it holds the style of whichever view was
     * themed last.
     */
    private TextStyle messageStyle;

    public VlcVideoControl() {
        super(R.layout.control_vlc_video_extended);
    }

    @Override
    protected void onBind(Context appContext, View v, Project project, Widget wgt) {
        VlcVideoView videoView = (VlcVideoView) v.findViewById(R.id.videoview);
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
        TextView message = (TextView) v.findViewById(R.id.message);

        // The video view's plain tag holds the loaded URL, set in onAfterBind, so taps toggle play
        // and pause only once a URL is set. The buttons found through the grandparent are shown
        // while paused and hidden while playing.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View videoView) {
                VlcVideoView v = (VlcVideoView) videoView;
                if (v.getTag() != null) {
                    View widgetView = (View) videoView.getParent().getParent();
                    View btnPlay = widgetView.findViewById(R.id.action_playpause);
                    View btnSettings = widgetView.findViewById(R.id.action_settings);

                    if (v.isPlaying()) {
                        v.pause();
                        btnPlay.setVisibility(View.VISIBLE);
                        btnSettings.setVisibility(View.VISIBLE);
                    } else {
                        v.play();
                        btnPlay.setVisibility(View.INVISIBLE);
                        btnSettings.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // The media listener is kept under tag_videoview_control, apart from the URL tag. This
        // lets onApplyTheme pass it the error style and onRecycle clear it.
        VlcMediaListener listener = new VlcMediaListener(videoView, message, progress);
        videoView.setMediaListenerEvent(listener);
        videoView.setTag(R.id.tag_videoview_control, listener);

        // setClickListener later finds these listeners through tag_toggle_listener. Content and
        // settings clicks get separate objects because they are relayed from different depths.
        ParentClickListener parentClickListener = new ParentClickListener();
        View contentLayout = v.findViewById(R.id.content_layout);
        contentLayout.setOnClickListener(parentClickListener);
        contentLayout.setTag(R.id.tag_toggle_listener, parentClickListener);

        parentClickListener = new ParentClickListener();
        OffsetImageButton settingsButton = (OffsetImageButton) v.findViewById(R.id.action_settings);
        settingsButton.setColorFilter(Color.WHITE);
        settingsButton.setOnClickListener(parentClickListener);
        settingsButton.setTag(R.id.tag_toggle_listener, parentClickListener);
    }

    @Override
    protected void applyBaseTheme(Context appContext, View v, ThemeManager tm, AppTheme appTheme, Project project) {
        super.applyBaseTheme(appContext, v, tm, appTheme, project);

        // The rounded layout is given the widget background color as its parent color.
        RoundedVlcVideoLayout videoLayout = (RoundedVlcVideoLayout) v.findViewById(R.id.video_layout);
        videoLayout.setParentBackgroundColor(appTheme.getWidgetBackgroundColor());
    }

    @Override
    protected void onApplyTheme(Context appContext, View v, ThemeManager tm, AppTheme appTheme, Widget wgt) {
        ProjectStyle projectStyle = appTheme.projectStyle;
        int indicatorColor = appTheme.parseColor(projectStyle.getLoaderIndicatorColor(), projectStyle.getLoaderIndicatorAlpha());
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
        // mutate() gives this bar its own drawable state, so the color filter does not also tint
        // other progress bars that share the same drawable.
        progressBar.getIndeterminateDrawable().mutate().setColorFilter(indicatorColor, PorterDuff.Mode.SRC_ATOP);

        VideoStyle videoStyle = appTheme.widget.video;
        TextView url = (TextView) v.findViewById(R.id.url);
        tm.applyTextStyle(url, appTheme, appTheme.getTextStyle(videoStyle.getUrlTextStyle()));

        // errorStyle goes to the message when the URL is valid and to the media listener for
        // playback errors. messageStyle is the style for an empty URL.
        TextStyle errorStyle = new TextStyle(appTheme.getTextStyle(videoStyle.getErrorTextStyle()));
        messageStyle = new TextStyle(appTheme.getTextStyle(videoStyle.getEmptyTextStyle()));


        Video videoWgt = (Video) wgt;

        TextView message = (TextView) v.findViewById(R.id.message);
        String videoUrl = videoWgt.getUrl();
        // An invalid URL counts as empty and gets the empty style. A valid URL gets the error
        // style, ready for a playback error.
        if (TextUtils.isEmpty(UrlValidator.isVideoUrl(videoUrl) ? videoUrl : "")) {
            tm.applyTextStyle(message, appTheme, messageStyle);
        } else {
            tm.applyTextStyle(message, appTheme, errorStyle);
        }

        VlcVideoView videoView = (VlcVideoView) v.findViewById(R.id.videoview);
        Object tag = videoView.getTag(R.id.tag_videoview_control);
        // Only a listener installed by onBind receives the style; until then its style is null.
        if (tag instanceof VlcMediaListener) {
            ((VlcMediaListener) tag).setStyle(errorStyle);
        }

        WidgetBaseStyle widgetStyle = appTheme.widget;
        // The corner radius is converted from dp to pixels and truncated to int. It is used for
        // the card background and again for the video layout.
        int corners = (int) UiUtil.dpToPx(widgetStyle.getCornerRadius(), appContext);
        int color = appTheme.parseColor(videoStyle.getBackgroundColor());

        View contentLayout = v.findViewById(R.id.content_layout);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(corners);
        drawable.setColor(color);
        drawable.setStroke(0, color);
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentLayout.setBackground(drawable);
        } else {
            contentLayout.setBackgroundDrawable(drawable);
        }

        corners = (int) UiUtil.dpToPx(widgetStyle.getCornerRadius(), appContext);
        RoundedVlcVideoLayout videoLayout = (RoundedVlcVideoLayout) v.findViewById(R.id.video_layout);
        videoLayout.setCornerRadius(corners);
    }

    /**
     * Stops and resets the player, then clears the media listener's view references, so media
     * events that arrive after recycling change no views.
     */
    @Override
    public void onRecycle(View v) {
        VlcVideoView videoView = (VlcVideoView) v.findViewById(R.id.videoview);
        if (videoView != null) {
            videoView.pause();
            videoView.reset();
            videoView.refresh();
            Object tag = videoView.getTag(R.id.tag_videoview_control);
            if (tag instanceof VlcMediaListener) {
                ((VlcMediaListener) tag).clear();
            }
        }
    }

    @Override
    public void onAfterBind(View v, Project project, Widget wgt) {
        Video videoWgt = (Video) wgt;

        VlcVideoView videoView = (VlcVideoView) v.findViewById(R.id.videoview);
        TextView url = (TextView) v.findViewById(R.id.url);

        String videoUrl = videoWgt.getUrl();
        // A URL that fails the video check is handled like an empty one.
        videoUrl = UrlValidator.isVideoUrl(videoUrl) ? videoUrl : "";
        if (TextUtils.isEmpty(videoUrl)) {
            url.setText("");
            videoView.reset();
            // Clearing the URL tag turns off tap toggling and makes setWidgetEnabled show the
            // prompt instead of loading.
            videoView.setTag(null);
            videoView.setVisibility(View.INVISIBLE);

            TextView message = (TextView) v.findViewById(R.id.message);
            message.setText(R.string.prompt_video_setup);
            ThemeManager.getInstance().applyTextStyle(message, messageStyle);
            message.setVisibility(View.VISIBLE);
        } else {
            url.setText(videoUrl);
            // The player is reset and reloaded only when the URL differs from the tag, so
            // rebinding the same URL leaves playback alone.
            if (!videoUrl.equals(videoView.getTag())) {
                videoView.reset();
                videoView.setTag(videoUrl);

                // In an inactive project the URL is only stored in the tag; setWidgetEnabled loads
                // it once the widget is turned on.
                if (project.isActive()) {
                    videoView.load(videoUrl);
                }
            }
            if (videoView.getVisibility() == View.INVISIBLE) {
                videoView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setWidgetEnabled(View v, Project project, Widget wgt, boolean isOn) {
        super.setWidgetEnabled(v, project, wgt, isOn);

        VlcVideoView videoView = (VlcVideoView) v.findViewById(R.id.videoview);
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
        TextView message = (TextView) v.findViewById(R.id.message);
        TextView url = (TextView) v.findViewById(R.id.url);

        // When enabled, the stored URL is loaded and the URL text hidden; with no URL stored, the
        // prompt is shown instead.
        if (isOn) {
            if (videoView.getTag() != null) {
                videoView.load((String) videoView.getTag());
            } else {
                message.setText(R.string.prompt_video_setup);
                ThemeManager.getInstance().applyTextStyle(message, ThemeManager.getInstance().getThemeForProject(project), messageStyle);
                message.setVisibility(View.VISIBLE);
            }
            url.setVisibility(View.INVISIBLE);
        } else {
            videoView.pause();
            videoView.reset();
            // When disabled, the player stops but stays visible. The message, progress bar and
            // play button are hidden, and the URL text is shown in their place.
            videoView.setVisibility(View.VISIBLE);

            message.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.INVISIBLE);

            View btnPlay = v.findViewById(R.id.action_playpause);
            btnPlay.setVisibility(View.INVISIBLE);

            url.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same wiring as the tags set in onBind: content clicks reach the listener one level up, and
     * settings clicks reach it two levels up.
     */
    @Override
    public void setClickListener(View v, Widget wgt, View.OnClickListener listener) {
        View contentLayout = v.findViewById(R.id.content_layout);
        ParentClickListener contentClickListener = (ParentClickListener) contentLayout.getTag(R.id.tag_toggle_listener);
        contentClickListener.setDelegate(listener, ParentClickListener.POSITION_WIDGET);

        View settingsButton = v.findViewById(R.id.action_settings);
        ParentClickListener settingsClickListener = (ParentClickListener) settingsButton.getTag(R.id.tag_toggle_listener);
        settingsClickListener.setDelegate(listener, ParentClickListener.POSITION_ACTIONS);
    }

    /**
     * Hides the video layout while the card is detached; onAttach shows it again.
     */
    @Override
    public void onDetach(View v) {
        RoundedVlcVideoLayout videoLayout = (RoundedVlcVideoLayout) v.findViewById(R.id.video_layout);
        videoLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttach(View v) {
        RoundedVlcVideoLayout videoLayout = (RoundedVlcVideoLayout) v.findViewById(R.id.video_layout);
        videoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Walks up position parents from the clicked view before calling the delegate. Without a
     * delegate nothing happens.
     */
    protected static final class ParentClickListener implements View.OnClickListener {

        static final int POSITION_WIDGET = 1;
        static final int POSITION_ACTIONS = 2;

        private View.OnClickListener delegate;
        private int position = 0;

        void setDelegate(View.OnClickListener delegate, int position) {
            this.delegate = delegate;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (delegate != null) {
                // For example, position 1 on content_layout passes its parent.
                int step = position;
                while (step > 0) {
                    v = (View) v.getParent();
                    step--;
                }
                delegate.onClick(v);
            }
        }
    }

    /**
     * Routes VLC media events to the card's progress bar and message. Every callback checks its
     * views for null, since clear() drops them on recycle.
     */
    private static class VlcMediaListener implements org.videolan.vlc.listener.MediaListenerEvent {

        private VlcVideoView videoView;
        private TextView messageView;
        private ProgressBar progressBar;
        private TextStyle style;

        VlcMediaListener(VlcVideoView videoView, TextView messageView, ProgressBar progressBar) {
            this.videoView = videoView;
            this.messageView = messageView;
            this.progressBar = progressBar;
        }

        void clear() {
            videoView = null;
            messageView = null;
            progressBar = null;
        }

        @Override
        public void onMediaChanged(boolean hasMedia) {
        }

        // Shows or hides the progress indicator
        @Override
        public void onBuffering(float percent, boolean complete) {
            // complete set to true shows the bar and false hides it. Visibility is only changed
            // when it actually differs.
            if (progressBar != null) {
                if (complete) {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (progressBar.getVisibility() != View.INVISIBLE) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        @Override
        public void onSeekableChanged(boolean seekable) {
        }

        // On error shows the message and hides the video and progress
        @Override
        public void onError(int state, boolean error) {
            // Ignored unless error is true. In that case it shows video_url_empty in the style
            // given through setStyle.
            if (error) {
                if (messageView != null) {
                    messageView.setText(R.string.video_url_empty);
                    ThemeManager.getInstance().applyTextStyle(messageView, style);
                    messageView.setVisibility(View.VISIBLE);
                }
                if (videoView != null) {
                    videoView.setVisibility(View.INVISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Hides the progress indicator and the message
        @Override
        public void onPlayStateChanged(boolean stopped) {
            // Runs whatever the value of stopped.
            if (progressBar != null) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
            if (messageView != null) {
                messageView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Set from onApplyTheme with the error text style.
         */
        void setStyle(TextStyle errorStyle) {
            this.style = errorStyle;
        }
    }
}
