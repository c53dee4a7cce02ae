package com.ixlerel.dev6517.app784465;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Plays a playlist.
 */
public class AudioService extends Service {

    public enum PlaybackState {Preparing, Playing, Paused, Stopped}

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The running service, which the playlist managers hand new playlists to. */
    private static AudioService instance;

    private Playlist playlist;
    /** Set when the playlist was expanded since this copy was taken: the next PLAY loads it again. */
    private boolean playlistOutdated;

    /** Called by a playlist manager, on its worker thread, with a playlist read from its file. */
    public static void onPlaylistLoaded(final Playlist loaded) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (instance != null && loaded != null) {
                    instance.adoptPlaylist(loaded);
                }
            }
        });
    }

    /** Called by a playlist manager with the playlist that it has just expanded and replaced. */
    public static void onPlaylistExpanded(final Playlist expanded) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (instance != null && expanded != null && expanded.isSamePlaylist(instance.playlist)) {
                    instance.playlistOutdated = true;
                }
            }
        });
    }

    /** Takes a newer copy of the playlist that is playing, keeping its current track. */
    private void adoptPlaylist(Playlist loaded) {
        if (loaded.isSamePlaylist(playlist)) {
            AudioItem current = playlist.getCurrentItem();
            if (current != null) {
                loaded.setCurrentIndex(loaded.indexOf(current));
            }
            setPlaylist(loaded);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        playlistOutdated = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
