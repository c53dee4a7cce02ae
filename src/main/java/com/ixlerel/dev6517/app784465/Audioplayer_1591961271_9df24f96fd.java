package com.ixlerel.dev6517.app784465;

/**
 * Lake Sounds: its track info comes through its helpers LoadListener (a live stream's status page),
 * TrackInfoHandler (a file's tags), ShowTrackWithoutInfo (an asset that cannot be opened) and
 * ShowTrackInfoError (no item).
 */
public class Audioplayer_1591961271_9df24f96fd extends PlaylistActivity {

    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    /** The stream's status. */
    String trackInfoComment;
    /** The track's description. */
    String trackInfoArtwork;

    public Audioplayer_1591961271_9df24f96fd() {
        super(R.string.Audioplayer_1591961271_9df24f96fd_activity_title, "Audioplayer_1591961271_9df24f96fd/playlist_6",
                new int[]{R.array.Audioplayer_1591961271_9df24f96fd_track_files,
                        R.array.Audioplayer_1591961271_9df24f96fd_track_titles,
                        R.array.Audioplayer_1591961271_9df24f96fd_track_descriptions,
                        R.array.Audioplayer_1591961271_9df24f96fd_track_types},
                Audioplayer_1591961271_9df24f96fd_PlaylistManager.class);
    }

    /** Puts the info fields into the track info dialog. */
    void loadTrackInfoArtwork() {
        setTrackInfo(trackInfoTitle, trackInfoArtist, trackInfoAlbum, null, trackInfoGenre,
                trackInfoComment, trackInfoArtwork);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1591961271_9df24f96fd_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591961271_9df24f96fd_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    HtmlFetchTask.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1591961271_9df24f96fd$LoadListener(this, item);
    }

    @Override
    DialogCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1591961271_9df24f96fd$TrackInfoHandler(this, item);
    }

    @Override
    Runnable newShowWithoutInfo(AudioItem item) {
        return new Audioplayer_1591961271_9df24f96fd$ShowTrackWithoutInfo(this, item);
    }

    @Override
    Runnable newTrackInfoError() {
        return new Audioplayer_1591961271_9df24f96fd$ShowTrackInfoError(this);
    }
}
