/*
 * Playlist activity that gives PlaylistActivity its title, a playlist asset path and four parallel
 * resource arrays. The current playlist is kept by a separate manager class. The factory methods
 * return helper objects bound to this activity, and to an item where one is given.
 */
package com.ixlerel.dev6517.app784465;

/**
 * Market Sounds: its track info comes through its helpers $LoadListener (a live stream's status
 * page), $TrackInfoHandler (a file's tags), $ShowTrackWithoutInfo (an asset that cannot be opened)
 * and $ShowTrackInfoError (no item).
 */
public class Audioplayer_1591961283_4a4363c45c extends PlaylistActivity {

    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    /** The stream's status. */
    String trackComment;
    /**
     * Passed as the last argument of setTrackInfo.
     */
    String trackDescription;

    public Audioplayer_1591961283_4a4363c45c() {
        super(R.string.Audioplayer_1591961283_4a4363c45c_activity_title, "Audioplayer_1591961283_4a4363c45c/playlist_8",
                new int[]{R.array.Audioplayer_1591961283_4a4363c45c_track_files,
                        R.array.Audioplayer_1591961283_4a4363c45c_track_titles,
                        R.array.Audioplayer_1591961283_4a4363c45c_track_descriptions,
                        R.array.Audioplayer_1591961283_4a4363c45c_track_types},
                Audioplayer_1591961283_4a4363c45c_PlaylistManager.class);
    }

    /** Puts the info fields into the track info dialog. */
    static void updateTrackInfoViews(Audioplayer_1591961283_4a4363c45c activity) {
        // The fields are read when this is called, so they must be set first; null fills the
        // fourth slot between album and genre.
        activity.setTrackInfo(activity.trackTitle, activity.trackArtist, activity.trackAlbum, null, activity.trackGenre,
                activity.trackComment, activity.trackDescription);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // Read from the manager class's static method rather than from a field on this instance.
        return Audioplayer_1591961283_4a4363c45c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591961283_4a4363c45c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    HtmlFetchTask.LoadListener newLoadListener(AudioItem item) {
        // Each call makes a new listener tied to the given item.
        return new Audioplayer_1591961283_4a4363c45c$LoadListener(this, item);
    }

    @Override
    DialogCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1591961283_4a4363c45c$TrackInfoHandler(this, item);
    }

    @Override
    Runnable newShowWithoutInfo(AudioItem item) {
        return new Audioplayer_1591961283_4a4363c45c$ShowTrackWithoutInfo(this, item);
    }

    @Override
    Runnable newTrackInfoError() {
        return new Audioplayer_1591961283_4a4363c45c$ShowTrackInfoError(this);
    }
}
