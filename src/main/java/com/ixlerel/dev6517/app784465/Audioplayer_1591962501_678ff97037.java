package com.ixlerel.dev6517.app784465;

/**
 * Island Sounds: its track info comes through its helpers LoadListener (a live stream's status page),
 * TrackInfoHandler (a file's tags), ShowTrackWithoutInfo (an asset that cannot be opened) and
 * ShowTrackInfoError (no item).
 */
public class Audioplayer_1591962501_678ff97037 extends PlaylistActivity {

    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    /** The stream's status. */
    String infoComment;
    /** The track's description. */
    String infoPath;

    public Audioplayer_1591962501_678ff97037() {
        super(R.string.Audioplayer_1591962501_678ff97037_activity_title, "Audioplayer_1591962501_678ff97037/playlist_19",
                new int[]{R.array.Audioplayer_1591962501_678ff97037_track_files,
                        R.array.Audioplayer_1591962501_678ff97037_track_titles,
                        R.array.Audioplayer_1591962501_678ff97037_track_descriptions,
                        R.array.Audioplayer_1591962501_678ff97037_track_types},
                Audioplayer_1591962501_678ff97037_PlaylistManager.class);
    }

    /** Puts the info fields into the track info dialog. */
    static void applyTrackInfo(Audioplayer_1591962501_678ff97037 activity) {
        activity.setTrackInfo(activity.infoTitle, activity.infoArtist, activity.infoAlbum, null, activity.infoGenre,
                activity.infoComment, activity.infoPath);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1591962501_678ff97037_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591962501_678ff97037_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    HtmlFetchTask.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1591962501_678ff97037$LoadListener(this, item);
    }

    @Override
    DialogCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1591962501_678ff97037$TrackInfoHandler(this, item);
    }

    @Override
    Runnable newShowWithoutInfo(AudioItem item) {
        return new Audioplayer_1591962501_678ff97037$ShowTrackWithoutInfo(this, item);
    }

    @Override
    Runnable newTrackInfoError() {
        return new Audioplayer_1591962501_678ff97037$ShowTrackInfoError(this);
    }
}
