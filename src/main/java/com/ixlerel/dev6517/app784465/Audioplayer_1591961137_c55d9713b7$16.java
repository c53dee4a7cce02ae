package com.ixlerel.dev6517.app784465;

/**
 * Bound to one item, so the load result is passed to the owner together with that item.
 */
final class Audioplayer_1591961137_c55d9713b7$16 implements Loader.LoadListener {
    final Audioplayer_1591961137_c55d9713b7 owner;
    final AudioItem item;

    Audioplayer_1591961137_c55d9713b7$16(Audioplayer_1591961137_c55d9713b7 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1591961137_c55d9713b7.access$3300(owner, item, result);
    }

    @Override
    public final void onStatusChanged(String resourceId, int status) {
        switch (status) {
            case -3:
            case -1:
                owner.failedResourceId = resourceId;
                break;
            default:
                break;
        }
    }
}
