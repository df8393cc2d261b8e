/*
 * Extends the stock video card with tap handling. Tapping the video toggles play and pause, hiding
 * the play and settings buttons while it plays. The content area and the settings button each get
 * their own ParentClickListener, stored under tag_toggle_listener so setClickListener can later
 * give them the outside listener. onAfterBind shows a setup prompt and resets the player when the
 * URL fails the video check; otherwise it lets the parent bind the video.
 */
package cc.zenbefen.appexport.controls;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.appexport.esppromon.R;

import com.zenbefen.android.communication.helpers.widgets.displays.UrlValidator;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.PlayerVideoView;
import com.zenbefen.android.widget.dashboard.controls.VideoControl;

public class VideoExtendedControl extends VideoControl {

    public VideoExtendedControl() {
        super(R.layout.control_video_extended);
    }

    @Override
    protected void onBind(Context appContext, View v, Project project, Widget wgt) {
        super.onBind(appContext, v, project, wgt);

        PlayerVideoView videoView = (PlayerVideoView) v.findViewById(R.id.videoview);

        // The play and settings buttons are found through the video view's grandparent, so this
        // relies on the layout nesting. Taps do nothing until a video URI is set.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View videoView) {
                PlayerVideoView v = (PlayerVideoView) videoView;
                if (v.getVideoUri() != null) {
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

        // Two separate listener objects are used, because the content area and the settings button
        // relay clicks from different depths of the view tree.
        ParentClickListener parentClickListener = new ParentClickListener();
        View contentLayout = v.findViewById(R.id.content_layout);
        contentLayout.setOnClickListener(parentClickListener);
        // The tag lets setClickListener find this listener. If the tag is missing there, the
        // lookup yields null and the setDelegate call fails.
        contentLayout.setTag(R.id.tag_toggle_listener, parentClickListener);

        parentClickListener = new ParentClickListener();
        OffsetImageButton settingsButton = (OffsetImageButton) v.findViewById(R.id.action_settings);
        settingsButton.setColorFilter(Color.WHITE);
        settingsButton.setOnClickListener(parentClickListener);
        settingsButton.setTag(R.id.tag_toggle_listener, parentClickListener);
    }

    @Override
    protected void onApplyTheme(Context appContext, View v, ThemeManager tm, AppTheme appTheme, Widget wgt) {
        super.onApplyTheme(appContext, v, tm, appTheme, wgt);
    }

    @Override
    public void onAfterBind(View v, Project project, Widget wgt) {
        Video videoWgt = (Video) wgt;
        PlayerVideoView videoView = (PlayerVideoView) v.findViewById(R.id.videoview);
        TextView message = (TextView) v.findViewById(R.id.message);
        String url = videoWgt.getUrl();
        // str holds the URL only when it passes the video check and is not empty, and is null
        // otherwise. For example, an invalid URL becomes "" and then null, which leads to the
        // prompt.
        String str = (TextUtils.isEmpty(UrlValidator.isVideoUrl(url) ? url : "") ? null : url);
        if (TextUtils.isEmpty(str)) {
            message.setText(R.string.prompt_video_setup);
            ThemeManager.getInstance().applyTextStyle(message, errorTextStyle);
            message.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            // Only a player that already has a URI is reset.
            if (videoView.getVideoUri() != null) {
                videoView.reset();
            }
        } else {
            message.setVisibility(View.INVISIBLE);
            // The parent binding runs only for a usable URL.
            super.onAfterBind(v, project, wgt);
        }
    }

    @Override
    public void setWidgetEnabled(View v, Project project, Widget wgt, boolean isOn) {
        super.setWidgetEnabled(v, project, wgt, isOn);
        // Disabling hides the settings button; enabling leaves its visibility to the parent.
        if (!isOn) {
            View btnSettings = v.findViewById(R.id.action_settings);
            btnSettings.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setClickListener(View v, Widget wgt, View.OnClickListener listener) {
        View contentLayout = v.findViewById(R.id.content_layout);
        ParentClickListener contentClickListener = (ParentClickListener) contentLayout.getTag(R.id.tag_toggle_listener);
        // The content area passes the view one level up to the listener, while the settings button
        // passes the view two levels up.
        contentClickListener.setDelegate(listener, ParentClickListener.POSITION_WIDGET);

        View settingsButton = v.findViewById(R.id.action_settings);
        ParentClickListener settingsClickListener = (ParentClickListener) settingsButton.getTag(R.id.tag_toggle_listener);
        settingsClickListener.setDelegate(listener, ParentClickListener.POSITION_ACTIONS);
    }

    @Override
    protected void showEmptyUrlMessage(TextView message) {
        message.setText(R.string.prompt_video_setup);
    }

    /**
     * Relays a click to a delegate after walking up position parents. position stays 0, which
     * would pass the clicked view itself, until setDelegate runs. With no delegate the click is
     * ignored.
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
                int step = position;
                // For example, position 2 on the settings button goes from the button to its
                // parent, then to its grandparent.
                while (step > 0) {
                    v = (View) v.getParent();
                    step--;
                }
                delegate.onClick(v);
            }
        }
    }
}
