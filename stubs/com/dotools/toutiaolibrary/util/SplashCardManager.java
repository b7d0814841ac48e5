// Stand-in for the ad SDK's splash card manager (com.dotools.toutiaolibrary, not served): there is
// never a card to show.
package com.dotools.toutiaolibrary.util;

import android.app.Activity;

public class SplashCardManager {

    private static final SplashCardManager INSTANCE = new SplashCardManager();

    public static SplashCardManager getInstance() {
        return INSTANCE;
    }

    public boolean canShowInnerActivityCard() {
        return false;
    }

    public void showInnerActivitySplashCard(Activity activity) {
    }
}
