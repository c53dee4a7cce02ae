package com.ixlerel.dev6517.app784465;

/**
 * Valley Sounds: its track info comes through its helpers $AudioItemLoadListener (a live stream's
 * status page), $TrackInfoDialogCallback (a file's tags), ShowTrackInfoDialogRunnable (an asset
 * that cannot be opened) and $TrackInfoErrorRunnable (no item).
 */
public class Audioplayer_1591961570_f64702e8d3 extends PlaylistActivity {

    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    /** The stream's status. */
    String trackComment;
    String trackDescription;

    public Audioplayer_1591961570_f64702e8d3() {
        super(R.string.Audioplayer_1591961570_f64702e8d3_activity_title, "Audioplayer_1591961570_f64702e8d3/playlist_14",
                new int[]{R.array.Audioplayer_1591961570_f64702e8d3_track_files,
                        R.array.Audioplayer_1591961570_f64702e8d3_track_titles,
                        R.array.Audioplayer_1591961570_f64702e8d3_track_descriptions,
                        R.array.Audioplayer_1591961570_f64702e8d3_track_types},
                Audioplayer_1591961570_f64702e8d3_PlaylistManager.class);
    }

    /** Puts the info fields into the track info dialog. */
    void displayInfoUi() {
        setTrackInfo(trackTitle, trackArtist, trackAlbum, null, trackGenre,
                trackComment, trackDescription);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1591961570_f64702e8d3_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591961570_f64702e8d3_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    HtmlFetchTask.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1591961570_f64702e8d3$AudioItemLoadListener(this, item);
    }

    @Override
    DialogCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1591961570_f64702e8d3$TrackInfoDialogCallback(this, item);
    }

    @Override
    Runnable newShowWithoutInfo(AudioItem item) {
        return new ShowTrackInfoDialogRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoError() {
        return new Audioplayer_1591961570_f64702e8d3$TrackInfoErrorRunnable(this);
    }
}
