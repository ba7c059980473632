// Stand-in for the AdMob ad SDK (an ad service, not rebuilt): the banner sizes SuperTapper asks for.
package com.google.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize IAB_BANNER = new AdSize(468, 60);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
