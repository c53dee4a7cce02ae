package com.ixlerel.dev6517.app784465;

/**
 * Forwards one item's load result to the owner. Only states -3 and -1 store the sender in
 * owner.loadErrorMessage; all other states are ignored.
 */
final class AudioItemLoadListener implements AudioItemLoader.LoadListener {
    final Audioplayer_1591961570_f64702e8d3 owner;

    final AudioItem item;

    AudioItemLoadListener(Audioplayer_1591961570_f64702e8d3 owner,
                          final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadResult result) {
        owner.handleLoadResult(item, result);
    }

    @Override
    public final void onStateChanged(final String sender, final int state) {
        if (state == -3 || state == -1) {
            owner.loadErrorMessage = sender;
        }
    }
}
