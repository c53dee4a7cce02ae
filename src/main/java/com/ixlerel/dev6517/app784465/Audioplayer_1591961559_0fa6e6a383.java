/*
 * Plugs one playlist's resources and its own track info helpers into PlaylistActivity. The
 * constructor hands the base class a title string, an asset path, the playlist manager class and
 * four array resources: files, titles, descriptions and types. The current playlist is read and
 * written through static methods of that manager. Each factory method builds a helper bound to
 * this activity, and where one is given, to one item. The helpers write the six trackInfo fields
 * before updateTrackInfoView copies them into the dialog.
 */
package com.ixlerel.dev6517.app784465;

/**
 * Desert Sounds: its track info comes through its helpers LoadListener (a live stream's status page),
 * TrackInfoHandler (a file's tags), ShowTrackWithoutInfo (an asset that cannot be opened) and
 * ShowTrackInfoError (no item).
 */
public class Audioplayer_1591961559_0fa6e6a383 extends PlaylistActivity {

    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    public Audioplayer_1591961559_0fa6e6a383() {
        super(R.string.Audioplayer_1591961559_0fa6e6a383_activity_title, "Audioplayer_1591961559_0fa6e6a383/playlist_12",
                new int[]{R.array.Audioplayer_1591961559_0fa6e6a383_track_files,
                        R.array.Audioplayer_1591961559_0fa6e6a383_track_titles,
                        R.array.Audioplayer_1591961559_0fa6e6a383_track_descriptions,
                        R.array.Audioplayer_1591961559_0fa6e6a383_track_types},
                Audioplayer_1591961559_0fa6e6a383_PlaylistManager.class);
    }

    /** Puts the info fields into the track info dialog. */
    void updateTrackInfoView() {
        // Year fills the fourth argument and the fifth is passed as null here. Shoutcast and
        // description fill the last two.
        setTrackInfo(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, null,
                trackInfoShoutcast, trackInfoDescription);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1591961559_0fa6e6a383_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1591961559_0fa6e6a383_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    HtmlFetchTask.LoadListener newLoadListener(AudioItem item) {
        return new Audioplayer_1591961559_0fa6e6a383$LoadListener(this, item);
    }

    @Override
    DialogCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1591961559_0fa6e6a383$TrackInfoHandler(this, item);
    }

    @Override
    Runnable newShowWithoutInfo(AudioItem item) {
        return new Audioplayer_1591961559_0fa6e6a383$ShowTrackWithoutInfo(this, item);
    }

    @Override
    Runnable newTrackInfoError() {
        return new Audioplayer_1591961559_0fa6e6a383$ShowTrackInfoError(this);
    }
}
