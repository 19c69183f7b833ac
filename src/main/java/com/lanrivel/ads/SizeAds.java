/*
 * Fixed ad sizes, each holding width and height; LanrivelLayout maps the typeAd index to constants
 * by its own switch, not by ordinal.
 */
package com.lanrivel.ads;

public enum  SizeAds {
    BANNER_320x50 (320, 50),
    BANNER_300x250(300, 250),
    BANNER_120x20(120, 20),
    BANNER_216x36(216, 36),
    BANNER_300x50(300, 50),
    BANNER_728x90(728, 90),
    BANNER_728x240(728, 240),
    BANNER_320x480(320, 480)
    ;
    public final int WIDTH;
    public final int HEIGHT;

    SizeAds(int w, int h) {
        this.WIDTH = w;
        this.HEIGHT = h;
    }
}
