// Stand-in for the ad SDK's splash click-eye manager (com.dotools.toutiaolibrary, not served):
// there is never a splash to carry over.
package com.dotools.toutiaolibrary.util;

public class SplashClickEyeManager {

    private static final SplashClickEyeManager INSTANCE = new SplashClickEyeManager();

    public static SplashClickEyeManager getInstance() {
        return INSTANCE;
    }

    public boolean isSupportSplashClickEye() {
        return false;
    }
}
