/*
 * Only getters are public, so the rest of the app reads these settings and never changes them;
 * each field keeps its initializer until the database fills it.
 */
package config;

/**
 * The ad settings. The database's "user" node sets these fields by name; a new AdConfig holds the
 * defaults: no ad units, AdMob as the network, a blank privacy page.
 */
public class AdConfig {
    private String adMobAppID = "";
    private String adMobInter = "";
    private String adMobBanner = "";
    private String fbInter = "";
    private String fbBanner = "";
    /**
     * The enable flags are ints rather than booleans; the initializers use 0 for off and 1 for on.
     */
    private int isfbEnable = 0;
    private int isAdmobEnable = 1;
    private String privacy = "about:blank";

    public String getAdMobAppID() {
        return adMobAppID;
    }

    public String getAdMobInter() {
        return adMobInter;
    }

    public String getAdMobBanner() {
        return adMobBanner;
    }

    public String getFbInter() {
        return fbInter;
    }

    public String getFbBanner() {
        return fbBanner;
    }

    public int getIsfbEnable() {
        return isfbEnable;
    }

    public int getIsAdmobEnable() {
        return isAdmobEnable;
    }

    public String getPrivacy() {
        return privacy;
    }
}
