package cc.zenbefen.appexport.widget.vlc;

import android.content.Context;

public class VlcVideoView extends org.videolan.vlc.VlcVideoView {

    public VlcVideoView(Context context) {
        super(context);
    }

    /**
     * Exposes the base view's refreshSurface() under a shorter name.
     */
    public void refresh() {
        refreshSurface();
    }
}
