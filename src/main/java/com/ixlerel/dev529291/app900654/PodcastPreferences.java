package com.ixlerel.dev529291.app900654;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PodcastPreferences {
    static final String PLAYER_MODE = "player_mode";

    private PodcastPreferences() {
    }

    /**
     * The mode is kept by name under "player_mode" in the default preferences; STREAM when none
     * is stored.
     */
    public static PlayerMode getPlayerMode(Context context) {
        return PlayerMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAYER_MODE, PlayerMode.STREAM.name()));
    }
}
