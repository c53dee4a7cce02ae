package com.ixlerel.dev6517.app784465;

final class ShowTrackInfoDialogRunnable implements Runnable {
    final Audioplayer_1591961570_f64702e8d3 owner;

    final AudioItem item;

    ShowTrackInfoDialogRunnable(Audioplayer_1591961570_f64702e8d3 owner,
                                final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Shows the info dialog with only title and description. Artist, album, genre and comment are
     * always emptied, and dialog 2 is shown after showingTrackInfo is set.
     */
    @Override
    public final void run() {
        // Hide the loading dialog
        owner.removeDialog(3);

        owner.clearTrackInfo();


        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackDescription = item.description;

        owner.displayInfoUi();

        owner.showingTrackInfo = true;

        // Finally, show dialog
        owner.showDialog(2);
    }
}
