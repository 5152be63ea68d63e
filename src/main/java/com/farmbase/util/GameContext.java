package com.farmbase.util;

import android.app.Activity;

/**
 * Holds the running game activity for code that has no context of its own, such as Netsfs.
 */
public class GameContext {
    /**
     * Null until an activity sets it. Nothing here clears it.
     */
    private static Activity activityInstance = null;

    public static void setActivityInstance(Activity activity) {
        activityInstance = activity;
    }

    public static Activity getActivityInstance() {
        return activityInstance;
    }
}
