package com.ixlerel.dev6517.app784465;

/**
 * Meadow Sounds: its track info comes through its helpers _LoadListener (a live stream's status
 * page), _DialogCallback (a file's tags), _ShowDialogRunnable (an asset that cannot be opened) and
 * _ErrorToastRunnable (no item).
 */
public class Audioplayer_1591961546_e1a60ea9af extends PlaylistActivity {

    String title;
    String artist;
    String album;
    String genre;
    /** The stream's status. */
    String composer;
    /** The track's description. */
    String path;

    public Audioplayer_1591961546_e1a60ea9af() {
        super(R.string.Audioplayer_1591961546_e1a60ea9af_activity_title, "Audioplayer_1591961546_e1a60ea9af/playlist_10",
                new int[]{R.array.Audioplayer_1591961546_e1a60ea9af_track_files,
                        R.array.Audioplayer_1591961546_e1a60ea9af_track_titles,
                        R.array.Audioplayer_1591961546_e1a60ea9af_track_descriptions,
                        R.array.Audioplayer_1591961546_e1a60ea9af_track_types},
                Audioplayer_1591961546_e1a60ea9af_PlaylistManager.class);
    }

    /** Puts the info fields into the track info dialog. */
    void openDataSource() {
        setTrackInfo(title, artist, album, null, genre,
                composer, path);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1591961546_e1a60ea9af_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591961546_e1a60ea9af_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    HtmlFetchTask.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1591961546_e1a60ea9af_LoadListener(this, item);
    }

    @Override
    DialogCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1591961546_e1a60ea9af_DialogCallback(this, item);
    }

    @Override
    Runnable newShowWithoutInfo(AudioItem item) {
        return new Audioplayer_1591961546_e1a60ea9af_ShowDialogRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoError() {
        return new Audioplayer_1591961546_e1a60ea9af_ErrorToastRunnable(this);
    }
}
