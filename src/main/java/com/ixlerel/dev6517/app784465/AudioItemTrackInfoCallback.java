/*
 * Takes the TrackInfo looked up for one AudioItem, copies it and the item's title and description
 * into the activity's info fields, then closes dialog 3 and opens dialog 2.
 */
package com.ixlerel.dev6517.app784465;

// shows the track info dialog for an item
final class AudioItemTrackInfoCallback implements DialogCallback {
    final Audioplayer_1591961288_b2f6bdcb6d activity;
    final AudioItem item;

    AudioItemTrackInfoCallback(Audioplayer_1591961288_b2f6bdcb6d activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.infoTitle=item.title;
        // A null trackInfo still opens the dialog, with blank artist, album and summary instead of
        // stopping.
        if (trackInfo!=null) {
        	activity.infoArtist=trackInfo.artist;
        	activity.infoAlbum=trackInfo.album;
        	// The summary field holds the genre.
        	activity.infoSummary=trackInfo.genre;
        } else {
        	activity.infoArtist="";
        	activity.infoAlbum="";
        	activity.infoSummary="";
        }
        activity.infoExtra="";
        activity.infoDescription=item.description;

        Audioplayer_1591961288_b2f6bdcb6d.refreshTrackInfo(activity);
        activity.showingTrackInfo=true;
        activity.showDialog(2);
    }
}
