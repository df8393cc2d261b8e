package cc.zenbefen.appexport.widget.vlc;

import android.content.Context;

import org.videolan.a.b_2;

public class VlcVideoView extends b_2 {

    public VlcVideoView(Context context) {
        super(context);
    }

    /**
     * Exposes the base view's c() under a readable name.
     */
    public void refresh() {
        c();
    }
}
