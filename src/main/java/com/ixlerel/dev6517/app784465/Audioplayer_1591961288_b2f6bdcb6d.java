package com.ixlerel.dev6517.app784465;

/**
 * Station Sounds: its track info comes through its helpers AudioItemLoadListener (a live stream's
 * status page), AudioItemTrackInfoCallback (a file's tags), ShowItemRunnable (an asset that cannot
 * be opened) and ToastRunnable (no item).
 */
public class Audioplayer_1591961288_b2f6bdcb6d extends PlaylistActivity {

    String infoTitle;
    String infoArtist;
    String infoAlbum;
    /** The genre. */
    String infoSummary;
    /** The stream's status. */
    String infoExtra;
    String infoDescription;

    public Audioplayer_1591961288_b2f6bdcb6d() {
        super(R.string.Audioplayer_1591961288_b2f6bdcb6d_activity_title, "Audioplayer_1591961288_b2f6bdcb6d/playlist_9",
                new int[]{R.array.Audioplayer_1591961288_b2f6bdcb6d_track_files,
                        R.array.Audioplayer_1591961288_b2f6bdcb6d_track_titles,
                        R.array.Audioplayer_1591961288_b2f6bdcb6d_track_descriptions,
                        R.array.Audioplayer_1591961288_b2f6bdcb6d_track_types},
                Audioplayer_1591961288_b2f6bdcb6d_PlaylistManager.class);
    }

    /** Puts the info fields into the track info dialog. */
    static void refreshTrackInfo(Audioplayer_1591961288_b2f6bdcb6d activity) {
        activity.setTrackInfo(activity.infoTitle, activity.infoArtist, activity.infoAlbum, null, activity.infoSummary,
                activity.infoExtra, activity.infoDescription);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1591961288_b2f6bdcb6d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591961288_b2f6bdcb6d_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    HtmlFetchTask.LoadListener newLoadListener(AudioItem item) {
        return new AudioItemLoadListener(this, item);
    }

    @Override
    DialogCallback newTrackInfoCallback(AudioItem item) {
        return new AudioItemTrackInfoCallback(this, item);
    }

    @Override
    Runnable newShowWithoutInfo(AudioItem item) {
        return new ShowItemRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoError() {
        return new ToastRunnable(this);
    }
}
