package com.ixlerel.dev6517.app784465;

/**
 * Beach Sounds: its track info comes through its helpers LoadListener (a live stream's status page),
 * TrackInfoHandler (a file's tags), ShowTrackWithoutInfo (an asset that cannot be opened) and
 * ShowTrackInfoError (no item).
 */
public class Audioplayer_1591961564_b2d8d250e2 extends PlaylistActivity {

    /** The track's title. */
    String infoLocation;
    /** The title that the file's tags give. */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    /** The stream's status. */
    String infoComment;
    String infoDescription;

    public Audioplayer_1591961564_b2d8d250e2() {
        super(R.string.Audioplayer_1591961564_b2d8d250e2_activity_title, "Audioplayer_1591961564_b2d8d250e2/playlist_13",
                new int[]{R.array.Audioplayer_1591961564_b2d8d250e2_track_files,
                        R.array.Audioplayer_1591961564_b2d8d250e2_track_titles,
                        R.array.Audioplayer_1591961564_b2d8d250e2_track_descriptions,
                        R.array.Audioplayer_1591961564_b2d8d250e2_track_types},
                Audioplayer_1591961564_b2d8d250e2_PlaylistManager.class);
    }

    /** Puts the info fields into the track info dialog, titled as the tags give it, else as the track. */
    static void applyTrackInfo(Audioplayer_1591961564_b2d8d250e2 activity) {
        String title = activity.infoTitle;
        activity.setTrackInfo(title != null && title.length() > 0 ? title : activity.infoLocation, activity.infoArtist,
                activity.infoAlbum, null, null, activity.infoComment, activity.infoDescription);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1591961564_b2d8d250e2_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591961564_b2d8d250e2_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    HtmlFetchTask.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1591961564_b2d8d250e2$LoadListener(this, item);
    }

    @Override
    DialogCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1591961564_b2d8d250e2$TrackInfoHandler(this, item);
    }

    @Override
    Runnable newShowWithoutInfo(AudioItem item) {
        return new Audioplayer_1591961564_b2d8d250e2$ShowTrackWithoutInfo(this, item);
    }

    @Override
    Runnable newTrackInfoError() {
        return new Audioplayer_1591961564_b2d8d250e2$ShowTrackInfoError(this);
    }
}
