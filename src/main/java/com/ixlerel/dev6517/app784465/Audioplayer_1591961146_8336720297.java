package com.ixlerel.dev6517.app784465;

/**
 * Night Sounds: its track info comes through its helpers LoadListener (a live stream's status page),
 * TrackInfoHandler (a file's tags), ShowTrackWithoutInfo (an asset that cannot be opened) and
 * ShowTrackInfoError (no item).
 */
public class Audioplayer_1591961146_8336720297 extends PlaylistActivity {

    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    /** The stream's status. */
    String infoComment;
    /** The track's description. */
    String infoLocation;

    public Audioplayer_1591961146_8336720297() {
        super(R.string.Audioplayer_1591961146_8336720297_activity_title, "Audioplayer_1591961146_8336720297/playlist_5",
                new int[]{R.array.Audioplayer_1591961146_8336720297_track_files,
                        R.array.Audioplayer_1591961146_8336720297_track_titles,
                        R.array.Audioplayer_1591961146_8336720297_track_descriptions,
                        R.array.Audioplayer_1591961146_8336720297_track_types},
                Audioplayer_1591961146_8336720297_PlaylistManager.class);
    }

    /** Puts the info fields into the track info dialog. */
    static void updateTrackViews(Audioplayer_1591961146_8336720297 activity) {
        activity.setTrackInfo(activity.infoTitle, activity.infoArtist, activity.infoAlbum, null, activity.infoGenre,
                activity.infoComment, activity.infoLocation);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1591961146_8336720297_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591961146_8336720297_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    HtmlFetchTask.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1591961146_8336720297$LoadListener(this, item);
    }

    @Override
    DialogCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1591961146_8336720297$TrackInfoHandler(this, item);
    }

    @Override
    Runnable newShowWithoutInfo(AudioItem item) {
        return new Audioplayer_1591961146_8336720297$ShowTrackWithoutInfo(this, item);
    }

    @Override
    Runnable newTrackInfoError() {
        return new Audioplayer_1591961146_8336720297$ShowTrackInfoError(this);
    }
}
