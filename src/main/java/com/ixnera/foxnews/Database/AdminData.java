/*
 * Copies the "Admin" settings into the "AdminData" preferences so later screens can read them
 * without another database call. Until load has run, the getters return empty ad units, ads off,
 * an interval of 0 and nine empty category names.
 */
package com.ixnera.foxnews.Database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Arrays;

/** The admin's settings from "Admin": ad units, whether they show, the interstitial interval, the categories */
public class AdminData {
    private final SharedPreferences preferences;

    public AdminData(Context context) {
        preferences = context.getSharedPreferences("AdminData", Context.MODE_PRIVATE);
    }

    /** Keeps the "Admin" snapshot that the start reads */
    public void load(DataSnapshot admin) {
        // Names are joined with a newline only between them, so Politics and Tech become
        // "Politics\nTech".
        StringBuilder category = new StringBuilder();
        for (DataSnapshot name : admin.child("Category").getChildren())
            category.append(category.length() > 0 ? "\n" : "").append(name.getValue());
        // String.valueOf turns a missing child into the text "null", and parseInt throws on that
        // text, so "Interstitial Interval" must hold a whole number. The enabled flags are true
        // only for a stored boolean true. apply updates memory at once and writes to disk in the
        // background.
        preferences.edit()
                .putString("interstitialAd", String.valueOf(admin.child("Interstitial Ad").getValue()))
                .putBoolean("interstitialAdEnabled", Boolean.TRUE.equals(admin.child("Interstitial Enabled").getValue()))
                .putInt("interstitialInterval", Integer.parseInt(String.valueOf(admin.child("Interstitial Interval").getValue())))
                .putString("nativeAd", String.valueOf(admin.child("Native Ad").getValue()))
                .putBoolean("nativeAdEnabled", Boolean.TRUE.equals(admin.child("Native Enabled").getValue()))
                .putString("category", category.toString())
                .apply();
    }

    public String getInterstitialAd() { return preferences.getString("interstitialAd", ""); }
    public boolean getInterstitialAdEnabled() { return preferences.getBoolean("interstitialAdEnabled", false); }
    public int getInterstitialInterval() { return preferences.getInt("interstitialInterval", 0); }
    public String getNativeAd() { return preferences.getString("nativeAd", ""); }
    public boolean getNativeAdEnabled() { return preferences.getBoolean("nativeAdEnabled", false); }

    /** The category names in their order; nine empty ones before the first load */
    public ArrayList<String> getCategory() {
        // split with limit -1 keeps trailing empty strings, so the default's eight newlines give
        // nine empty names.
        return new ArrayList<>(Arrays.asList(preferences.getString("category", "\n\n\n\n\n\n\n\n").split("\n", -1)));
    }
}
