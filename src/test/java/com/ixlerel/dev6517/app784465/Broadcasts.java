/*
 * Records the app's local broadcasts for the given actions in arrival order, so tests can look
 * back at the newest one of a kind.
 */
package com.ixlerel.dev6517.app784465;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/** Collects the app's local broadcasts of the given actions. */
final class Broadcasts extends BroadcastReceiver {
    /**
     * Oldest first; it keeps growing until a caller clears it.
     */
    final List<Intent> received = new ArrayList<>();

    static Broadcasts listen(Context context, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        Broadcasts broadcasts = new Broadcasts();
        // Registered with LocalBroadcastManager, so only broadcasts sent through it in this
        // process arrive.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcasts, filter);
        return broadcasts;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }

    /** The last broadcast whose action ends with the given name, or null. */
    Intent last(String name) {
        // Walks backwards so the newest match wins; matching by suffix lets callers pass a short
        // name such as "STATE_CHANGED" instead of the full prefixed action.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getAction().endsWith(name)) {
                return received.get(i);
            }
        }
        return null;
    }
}
