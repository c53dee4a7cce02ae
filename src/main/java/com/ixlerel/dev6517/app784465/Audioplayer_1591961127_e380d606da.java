package com.ixlerel.dev6517.app784465;

/**
 * Harbour Sounds: its track info comes through its helpers LoadListener (a live stream's status page),
 * TrackInfoHandler (a file's tags), ShowTrackWithoutInfo (an asset that cannot be opened) and
 * ShowTrackInfoError (no item).
 */
public class Audioplayer_1591961127_e380d606da extends PlaylistActivity {

    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    /** The stream's status. */
    String trackComment;
    /** The track's description. */
    String trackPath;

    public Audioplayer_1591961127_e380d606da() {
        super(R.string.Audioplayer_1591961127_e380d606da_activity_title, "Audioplayer_1591961127_e380d606da/playlist_3",
                new int[]{R.array.Audioplayer_1591961127_e380d606da_track_files,
                        R.array.Audioplayer_1591961127_e380d606da_track_titles,
                        R.array.Audioplayer_1591961127_e380d606da_track_descriptions,
                        R.array.Audioplayer_1591961127_e380d606da_track_types},
                Audioplayer_1591961127_e380d606da_PlaylistManager.class);
    }

    /** Puts the info fields into the track info dialog. */
    static void applyTrackInfo(Audioplayer_1591961127_e380d606da activity) {
        activity.setTrackInfo(activity.trackTitle, activity.trackArtist, activity.trackAlbum, null, activity.trackGenre,
                activity.trackComment, activity.trackPath);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1591961127_e380d606da_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591961127_e380d606da_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    HtmlFetchTask.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1591961127_e380d606da$LoadListener(this, item);
    }

    @Override
    DialogCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1591961127_e380d606da$TrackInfoHandler(this, item);
    }

    @Override
    Runnable newShowWithoutInfo(AudioItem item) {
        return new Audioplayer_1591961127_e380d606da$ShowTrackWithoutInfo(this, item);
    }

    @Override
    Runnable newTrackInfoError() {
        return new Audioplayer_1591961127_e380d606da$ShowTrackInfoError(this);
    }
}
