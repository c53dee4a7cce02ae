/*
 * Playlist screen that hands PlaylistActivity its title, its playlist's asset path, four parallel
 * track arrays and its playlist manager class, and supplies the helpers the base class asks for
 * when it shows track info. The six track fields are shared: a helper writes them, applyTrackInfo
 * copies them into the dialog, then dialog 2 is shown.
 */
package com.ixlerel.dev6517.app784465;

/**
 * Cave Sounds: its track info comes through its helpers LoadListener (a live stream's status page),
 * TrackInfoHandler (a file's tags), ShowTrackWithoutInfo (an asset that cannot be opened) and
 * ShowTrackInfoError (no item).
 */
public class Audioplayer_1591962496_58c2c3e517 extends PlaylistActivity {

    /**
     * Read only by applyTrackInfo; both shown helpers that write them set all six first, so no
     * value carries over from an earlier track.
     */
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackShoutcast;
    String trackDescription;

    public Audioplayer_1591962496_58c2c3e517() {
        super(R.string.Audioplayer_1591962496_58c2c3e517_activity_title, "Audioplayer_1591962496_58c2c3e517/playlist_18",
                new int[]{R.array.Audioplayer_1591962496_58c2c3e517_track_files,
                        R.array.Audioplayer_1591962496_58c2c3e517_track_titles,
                        R.array.Audioplayer_1591962496_58c2c3e517_track_descriptions,
                        R.array.Audioplayer_1591962496_58c2c3e517_track_types},
                Audioplayer_1591962496_58c2c3e517_PlaylistManager.class);
    }

    /** Puts the info fields into the track info dialog. */
    static void applyTrackInfo(Audioplayer_1591962496_58c2c3e517 activity) {
        // The fifth argument is always null on this screen, while the year fills the fourth; the
        // other Audioplayer screen does the reverse with its genre.
        activity.setTrackInfo(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackYear, null,
                activity.trackShoutcast, activity.trackDescription);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // The current playlist lives behind the manager class's static methods, not in a field of
        // this activity.
        return Audioplayer_1591962496_58c2c3e517_PlaylistManager.getLastPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591962496_58c2c3e517_PlaylistManager.setLastPlaylist(playlist);
    }

    @Override
    HtmlFetchTask.LoadListener newLoadListener(AudioItem item) {
        // Each factory returns a new helper bound to this activity and the given item, so a late
        // result is applied to the item that asked for it.
        return new Audioplayer_1591962496_58c2c3e517$LoadListener(this, item);
    }

    @Override
    DialogCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1591962496_58c2c3e517$TrackInfoHandler(this, item);
    }

    @Override
    Runnable newShowWithoutInfo(AudioItem item) {
        return new Audioplayer_1591962496_58c2c3e517$ShowTrackWithoutInfo(this, item);
    }

    @Override
    Runnable newTrackInfoError() {
        return new Audioplayer_1591962496_58c2c3e517$ShowTrackInfoError(this);
    }
}
