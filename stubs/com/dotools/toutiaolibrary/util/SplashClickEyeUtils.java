// Stand-in for the ad SDK's splash click-eye view helper (com.dotools.toutiaolibrary, not served):
// nothing to show.
package com.dotools.toutiaolibrary.util;

import android.view.ViewGroup;

public class SplashClickEyeUtils {

    public static void showSplashClickEyeData(ViewGroup container) {
    }
}
