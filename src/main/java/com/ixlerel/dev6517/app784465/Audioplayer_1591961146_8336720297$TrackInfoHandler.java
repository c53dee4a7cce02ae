package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961146_8336720297$TrackInfoHandler implements DialogCallback {

    final Audioplayer_1591961146_8336720297 activity;
    final AudioItem item;

    Audioplayer_1591961146_8336720297$TrackInfoHandler(Audioplayer_1591961146_8336720297 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
        return;
    }

    /**
     * Swaps dialog 3 for dialog 2 once track info arrives. Title and location always come from the
     * item, and the comment is always blank. A null trackInfo leaves artist, album and genre
     * empty. showingTrackInfo is set before dialog 2 is shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.infoTitle = this.item.title;
        if (trackInfo == null) {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        } else {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        }
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.description;
        Audioplayer_1591961146_8336720297.updateTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        return;
    }
}
