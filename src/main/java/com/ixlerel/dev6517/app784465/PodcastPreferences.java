package com.ixlerel.dev6517.app784465;

import android.content.Context;

/**
 * The listener's podcast settings: the player type is kept by its number in the app's preferences,
 * and 0 (STREAM) when unset.
 */
final class PodcastPreferences {

    private PodcastPreferences() {
    }

    static PlayerType getPlayerType(Context context) {
        int type = context.getSharedPreferences("com.ixlerel.dev6517.app784465.PodcastPreferences", Context.MODE_PRIVATE)
                .getInt("PLAYER_TYPE", PlayerType.STREAM.ordinal());
        return PlayerType.values()[type];
    }
}
