// Stand-in for the ad switch service (com.dalnolin.soundkit.ad, fed by the ad SDK's server, not
// served): each switch is a boolean in the SharedPreferences file "ad_config" under the ad type
// ("interaction", "splash", ...), off by default; counts are ints under "<type>_count".
package com.dalnolin.soundkit.ad;

import android.content.Context;
import android.content.SharedPreferences;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private final AdCounter adCounter = new AdCounter();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    public boolean isAdEnabled(Context context, String type) {
        return prefs(context).getBoolean(type, false);
    }

    /** Null while the switch is off; no ad is ever served, so an enabled type has none. */
    public AdInfo[] getAds(Context context, String type) {
        return isAdEnabled(context, type) ? new AdInfo[0] : null;
    }

    public AdCounter getAdCounter() {
        return adCounter;
    }

    public static class AdCounter {
        public int getCount(Context context, String type) {
            return prefs(context).getInt(type + "_count", 0);
        }
    }
}
