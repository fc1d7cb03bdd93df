/*
 * Stand-in for the interstitial ad service, which cannot be reached here: pop() shows nothing.
 */
package com.zentetix.miacore.ads;

public class InterstitialManager {

    private static final InterstitialManager instance = new InterstitialManager();

    public static InterstitialManager getInstance() {
        return instance;
    }

    /**
     * Would show an interstitial when a screen resumes; the stand-in does nothing.
     */
    public void pop() {
    }
}
