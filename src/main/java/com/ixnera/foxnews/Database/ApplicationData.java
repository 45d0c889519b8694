/*
 * Reads the user's settings from the "ApplicationData" preferences; nothing in this class writes
 * them. An absent key gives the default: theme and flat rows off, scrollbar and cache on.
 */
package com.ixnera.foxnews.Database;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's app settings: dark theme, flat rows instead of cards, Glide's disk cache, the scrollbar */
public class ApplicationData {
    private final SharedPreferences preferences;

    public ApplicationData(Context context) {
        preferences = context.getSharedPreferences("ApplicationData", Context.MODE_PRIVATE);
    }

    public boolean getTheme() { return preferences.getBoolean("theme", false); }
    public boolean getScrollbar() { return preferences.getBoolean("scrollbar", true); }
    public boolean getFlat() { return preferences.getBoolean("flat", false); }
    public boolean getCache() { return preferences.getBoolean("cache", true); }
}
