// Stand-in for the VlcVideoView wrapper library around libVLC (no registry serves it): the player events
// its view reports, written from the app's caller.
package org.videolan.vlc.listener;

public interface MediaListenerEvent {

    /** A media was loaded (true) or the player was reset and holds none (false). */
    void onMediaChanged(boolean hasMedia);

    /** Buffering progress; buffering is true while the player still waits for data. */
    void onBuffering(float percent, boolean buffering);

    void onSeekableChanged(boolean seekable);

    /** The player stopped in the given state; error tells whether it stopped on an error. */
    void onError(int state, boolean error);

    /** Playback started (false) or paused (true). */
    void onPlayStateChanged(boolean stopped);
}
