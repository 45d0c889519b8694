/*
 * Keeps the signed-in user's identity and the count of details opens in the "UserData"
 * preferences. FeedFragment sets the count back to 0 when an interstitial closes.
 */
package com.ixnera.foxnews.Database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;

/** The signed-in user: uid, and how many details opens have counted toward the next interstitial */
public class UserData {
    private final SharedPreferences preferences;

    public UserData(Context context) {
        preferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
    }

    /**
     * getCurrentUser returns null when no one is signed in, so this call throws in that case.
     */
    public String getUid() { return FirebaseAuth.getInstance().getCurrentUser().getUid(); }
    public int getInterval() { return preferences.getInt("interval", 0); }
    public void setInterval(int interval) { preferences.edit().putInt("interval", interval).apply(); }
}
