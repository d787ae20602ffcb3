// Stand-in for com.google.android.gms.ads.AdSize.
package com.google.android.gms.ads;

/**
 * Sizes here carry no width or height, unlike the library's AdSize.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
