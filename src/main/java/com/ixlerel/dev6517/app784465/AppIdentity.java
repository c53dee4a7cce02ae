package com.ixlerel.dev6517.app784465;

import android.content.Context;

/**
 * The app's name, for texts such as "Listening to ...".
 */
final class AppIdentity {

    private AppIdentity() {
    }

    /** The string resource of the app's name. */
    static int getNameResId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    static String getName(Context context, int nameResId) {
        return context.getString(nameResId);
    }
}
