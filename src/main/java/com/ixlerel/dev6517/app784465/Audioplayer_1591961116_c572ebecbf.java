package com.ixlerel.dev6517.app784465;

/**
 * River Sounds: its track info comes through its helpers LoadListener (a live stream's status page),
 * TrackInfoHandler (a file's tags), ShowTrackWithoutInfo (an asset that cannot be opened) and
 * ShowTrackInfoError (no item).
 */
public class Audioplayer_1591961116_c572ebecbf extends PlaylistActivity {

    String infoTitle;
    /** The artist. */
    String infoName;
    /** The album. */
    String infoPerformer;
    /** The year. */
    String infoDetails;
    /** The stream's status. */
    String infoComment;
    String infoDescription;

    public Audioplayer_1591961116_c572ebecbf() {
        super(R.string.Audioplayer_1591961116_c572ebecbf_activity_title, "Audioplayer_1591961116_c572ebecbf/playlist_2",
                new int[]{R.array.Audioplayer_1591961116_c572ebecbf_track_files,
                        R.array.Audioplayer_1591961116_c572ebecbf_track_titles,
                        R.array.Audioplayer_1591961116_c572ebecbf_track_descriptions,
                        R.array.Audioplayer_1591961116_c572ebecbf_track_types},
                Audioplayer_1591961116_c572ebecbf_PlaylistManager.class);
    }

    /** Puts the info fields into the track info dialog. */
    static void applyTrackInfo(Audioplayer_1591961116_c572ebecbf activity) {
        activity.setTrackInfo(activity.infoTitle, activity.infoName, activity.infoPerformer, activity.infoDetails,
                null, activity.infoComment, activity.infoDescription);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1591961116_c572ebecbf_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591961116_c572ebecbf_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    HtmlFetchTask.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1591961116_c572ebecbf$LoadListener(this, item);
    }

    @Override
    DialogCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1591961116_c572ebecbf$TrackInfoHandler(this, item);
    }

    @Override
    Runnable newShowWithoutInfo(AudioItem item) {
        return new Audioplayer_1591961116_c572ebecbf$ShowTrackWithoutInfo(this, item);
    }

    @Override
    Runnable newTrackInfoError() {
        return new Audioplayer_1591961116_c572ebecbf$ShowTrackInfoError(this);
    }
}
