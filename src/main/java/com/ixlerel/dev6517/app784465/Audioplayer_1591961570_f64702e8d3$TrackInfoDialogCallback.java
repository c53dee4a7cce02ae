package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961570_f64702e8d3$TrackInfoDialogCallback implements DialogCallback {
    final Audioplayer_1591961570_f64702e8d3 owner;

    final AudioItem item;

    Audioplayer_1591961570_f64702e8d3$TrackInfoDialogCallback(Audioplayer_1591961570_f64702e8d3 owner,
                            final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * With null info, artist, album and genre are emptied so values from an earlier track don't
     * remain. All fields are filled before displayInfoUi, and dialog 2 comes last.
     */
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // Hide the loading dialog
        owner.removeDialog(3);

        owner.clearTrackInfo();

        owner.trackTitle = item.title;

        if (info != null) {
            owner.trackArtist = info.artist;
            owner.trackAlbum = info.album;
            owner.trackGenre = info.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }

        owner.trackComment = "";
        owner.trackDescription = item.description;

        owner.displayInfoUi();

        owner.showingTrackInfo = true;


        // Finally, show dialog
        owner.showDialog(2);
    }
}
