/*
 * Process-wide single reader of the private preferences file "turkmenkalkan", offering getters
 * only.
 */
package com.dalroren.turkmenkalkan.app;

import android.content.Context;
import android.content.SharedPreferences;

public class SPManager {
    private static SPManager instance;
    private final SharedPreferences preferences;

    private SPManager(Context context) {
        preferences = context.getSharedPreferences("turkmenkalkan", Context.MODE_PRIVATE);
    }

    // The first screen makes the instance; OrderActivity's constructor gets that one.
    public static SPManager getInstance(Context context) {
        // Only the first call's context counts. The application context is kept so no activity is
        // held, and the tests clear the field to start over.
        if (instance == null)
            instance = new SPManager(context.getApplicationContext());
        return instance;
    }

    public int getIntData(String key, int defValue) {
        // A missing key gives defValue here and null in getData.
        return preferences.getInt(key, defValue);
    }

    public String getData(String key) {
        return preferences.getString(key, null);
    }
}
