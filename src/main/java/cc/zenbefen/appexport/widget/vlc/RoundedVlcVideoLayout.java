/*
 * A rounded frame layout that hosts a VLC video view and clips its rounded edges to the area the
 * picture actually covers. addVideoView adds an AspectVideoView that fills the layout. When the
 * video size changes, that child fits the video into its own bounds while keeping the aspect
 * ratio, and reports the fitted size back through setVideoSize. setVideoSize stores the size,
 * recomputes the clip paddings as half of the leftover space on each axis (never less than 1), and
 * posts a redraw. The base class reads the paddings through the two getters.
 */
package cc.zenbefen.appexport.widget.vlc;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cc.zenbefen.appexport.esppromon.R;

import com.zenbefen.android.widget.RoundedFrameLayout;

public class RoundedVlcVideoLayout extends RoundedFrameLayout {

    /**
     * The fitted picture size reported by the child view. It stays 0 until the first report, and
     * while it is 0 the paddings stay at 1.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Clip insets in pixels. They start at 1 and updateClipPadding never lets them drop below 1.
     */
    private int verticalClipPadding = 1;
    private int horizontalClipPadding = 1;

    public RoundedVlcVideoLayout(Context context) {
        super(context);
    }

    public RoundedVlcVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedVlcVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedVlcVideoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The video view is added after whatever the base class adds and gets the id R.id.videoview.
     */
    @Override
    protected void addVideoView() {
        super.addVideoView();

        VlcVideoView videoView = new AspectVideoView(getContext());
        videoView.setId(R.id.videoview);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(videoView);
    }

    @Override
    protected int getHorizontalClipPadding() {
        return horizontalClipPadding;
    }

    @Override
    protected int getVerticalClipPadding() {
        return verticalClipPadding;
    }

    @Override
    protected void updateClipPadding() {
        // Example: a layout 600 high with a fitted video 450 high gives (600 - 450) / 2 = 75. If
        // the video is taller than the layout, the result is negative and is raised to 1.
        int h = getHeight();
        if (h == 0 || videoHeight == 0) {
            verticalClipPadding = 1;
        } else {
            verticalClipPadding = Math.max((h - videoHeight) / 2, 1);
        }

        // The variable h is reused for the width on the horizontal axis.
        h = getWidth();
        if (h == 0 || videoWidth == 0) {
            horizontalClipPadding = 1;
        } else {
            horizontalClipPadding = Math.max((h - videoWidth) / 2, 1);
        }
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        updateClipPadding();
        // postInvalidate works from any thread and redraws the view with the new clip.
        postInvalidate();
    }

    /**
     * Computes the letterboxed size of the video inside this view and reports it to the parent
     * layout.
     */
    private static class AspectVideoView extends VlcVideoView {

        public AspectVideoView(Context context) {
            super(context);
        }

        @Override
        public void onVideoSizeChanged(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight, int width, int height) {
            super.onVideoSizeChanged(surfaceWidth, surfaceHeight, videoWidth, videoHeight, width, height);
            // A zero product means one of the dimensions is 0. Returning here avoids dividing by a
            // zero video height.
            if (videoWidth * videoHeight == 0) {
                return;
            }

            // Size of this view
            int fullScreenWidth = getWidth();
            int fullScreenHeight = getHeight();

            // Aspect ratios of the view and of the video
            double screenRatio = fullScreenWidth / (double) fullScreenHeight;
            double playerRatio = videoWidth / (double) videoHeight;

            // Calculate the new size
            if (videoWidth > videoHeight || screenRatio <= playerRatio) {
                if (screenRatio > playerRatio) {
                    width = (int) (fullScreenHeight * playerRatio);
                    height = fullScreenHeight;
                } else {
                    width = fullScreenWidth;
                    height = (int) (fullScreenWidth / playerRatio);
                }
            } else {
                width = (int) (fullScreenHeight * playerRatio);
                height = fullScreenHeight;
            }

            // The size is only reported when the direct parent is a RoundedVlcVideoLayout. The
            // incoming width and height parameters are overwritten with the fitted size.
            if (getParent() instanceof RoundedVlcVideoLayout) {
                ((RoundedVlcVideoLayout) getParent()).setVideoSize(width, height);
            }
        }

    }


}
