package com.ixlerel.dev6517.app784465;

/**
 * Mountain Sounds: its track info comes through its helpers LoadListener (a live stream's status page),
 * TrackInfoHandler (a file's tags), ShowTrackWithoutInfo (an asset that cannot be opened) and
 * ShowTrackInfoError (no item).
 */
public class Audioplayer_1591961137_c55d9713b7 extends PlaylistActivity {

    String trackTitle;
    String trackArtist;
    String trackAlbum;
    /** The genre. */
    String trackComment;
    /** The stream's status. */
    String trackNotes;
    /** The track's description. */
    String trackPath;

    public Audioplayer_1591961137_c55d9713b7() {
        super(R.string.Audioplayer_1591961137_c55d9713b7_activity_title, "Audioplayer_1591961137_c55d9713b7/playlist_4",
                new int[]{R.array.Audioplayer_1591961137_c55d9713b7_track_files,
                        R.array.Audioplayer_1591961137_c55d9713b7_track_titles,
                        R.array.Audioplayer_1591961137_c55d9713b7_track_descriptions,
                        R.array.Audioplayer_1591961137_c55d9713b7_track_types},
                Audioplayer_1591961137_c55d9713b7_PlaylistManager.class);
    }

    /** Puts the info fields into the track info dialog. */
    static void applyTrackInfo(Audioplayer_1591961137_c55d9713b7 activity) {
        activity.setTrackInfo(activity.trackTitle, activity.trackArtist, activity.trackAlbum, null, activity.trackComment,
                activity.trackNotes, activity.trackPath);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1591961137_c55d9713b7_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591961137_c55d9713b7_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    HtmlFetchTask.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1591961137_c55d9713b7$LoadListener(this, item);
    }

    @Override
    DialogCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1591961137_c55d9713b7$TrackInfoHandler(this, item);
    }

    @Override
    Runnable newShowWithoutInfo(AudioItem item) {
        return new Audioplayer_1591961137_c55d9713b7$ShowTrackWithoutInfo(this, item);
    }

    @Override
    Runnable newTrackInfoError() {
        return new Audioplayer_1591961137_c55d9713b7$ShowTrackInfoError(this);
    }
}
