/*
 * Clears the activity's track info, fills it from only the AudioItem's title and description with
 * the other fields blank, then closes dialog 3 and opens dialog 2, the same steps
 * AudioItemTrackInfoCallback takes for a null TrackInfo.
 */
package com.ixlerel.dev6517.app784465;

final class ShowItemRunnable implements Runnable {
    final Audioplayer_1591961288_b2f6bdcb6d activity;
    final AudioItem item;

    ShowItemRunnable(Audioplayer_1591961288_b2f6bdcb6d activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfo();

        activity.infoTitle=item.title;
    	activity.infoArtist="";
    	activity.infoAlbum="";
    	activity.infoSummary="";
        activity.infoExtra="";
        activity.infoDescription=item.description;

        Audioplayer_1591961288_b2f6bdcb6d.refreshTrackInfo(activity);
        activity.showingTrackInfo=true;
        activity.showDialog(2);
    }
}
