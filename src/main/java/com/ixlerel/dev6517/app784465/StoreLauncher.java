package com.ixlerel.dev6517.app784465;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Opens an app's page in the device's store app, or its web page when no store app answers.
 */
public final class StoreLauncher {

    private StoreLauncher() {
    }

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getSamsungAppsUri(String packageName) {
        return "samsungapps://ProductDetail/" + packageName;
    }

    /**
     * Tries storeUri, then webUrl; shows market_not_installed when neither can be opened.
     */
    public static void openStore(Context context, String storeUri, String webUrl) {
        for (String uri : new String[]{storeUri, webUrl}) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            } catch (ActivityNotFoundException e) {
                // try the next address
            }
        }
        Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
    }
}
