/*
 * A rounded frame layout that adds a PlayerVideoView filling the whole layout during child setup.
 * The video view gets a fixed id so other code can find it.
 */
package com.zenbefen.android.widget.dashboard.views.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.widget.PlayerVideoView;
import com.zenbefen.android.widget.RoundedFrameLayout;

public class RoundedVideoLayout extends RoundedFrameLayout {

    public RoundedVideoLayout(Context context) {
        super(context);
    }

    public RoundedVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public RoundedVideoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setupChildViews() {
        // The base class's children are added first. The video view is therefore added after them,
        // and in a FrameLayout later children are drawn on top.
        super.setupChildViews();

        PlayerVideoView videoView = new PlayerVideoView(getContext());
        // With the fixed id, callers can reach the video view through findViewById instead of
        // holding a reference to it.
        videoView.setId(AppResources.ViewIds.videoview);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(videoView);
    }
}
