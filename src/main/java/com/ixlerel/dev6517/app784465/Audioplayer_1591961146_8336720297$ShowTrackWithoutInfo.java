package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961146_8336720297$ShowTrackWithoutInfo implements Runnable {

    final Audioplayer_1591961146_8336720297 activity;
    final AudioItem item;

    Audioplayer_1591961146_8336720297$ShowTrackWithoutInfo(Audioplayer_1591961146_8336720297 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
        return;
    }

    /**
     * Ends the same way as the dialog callback given a null trackInfo. Dialog 3 is removed, only
     * title and location are filled, the rest stays blank, and dialog 2 is shown.
     */
    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.description;
        Audioplayer_1591961146_8336720297.updateTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        return;
    }
}
