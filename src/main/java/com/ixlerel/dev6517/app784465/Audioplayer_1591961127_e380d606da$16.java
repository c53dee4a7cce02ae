package com.ixlerel.dev6517.app784465;

final class Audioplayer_1591961127_e380d606da$16 implements LoaderTask.LoadListener {
    final Audioplayer_1591961127_e380d606da activity;
    final AudioItem item;

    Audioplayer_1591961127_e380d606da$16(Audioplayer_1591961127_e380d606da activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(Loader loader) {
        Audioplayer_1591961127_e380d606da.access$3300(this.activity, this.item, loader);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only error codes -3 and -1 record the message. Any other code leaves errorMessage at its
        // previous value.
        if ((errorCode == -3) || (errorCode == -1)) {
            this.activity.errorMessage = message;
        }
    }
}
