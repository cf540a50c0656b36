package me.ixmetec.checkinfo.util;

/**
 * App-wide flags.
 */
public class Constant {

    /**
     * Off until SplashActivity's ads-status answer turns it on.
     */
    public static boolean showAds = false;
}
