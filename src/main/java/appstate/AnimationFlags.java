/*
 * Plain public static fields with no accessors or locking; every screen, tab and the service reads
 * and writes the same values, and they last only as long as the process.
 */
package appstate;

import java.util.ArrayList;

import speaker.audio.tools.speakbooster.equilizer.SongInfo;

/**
 * State shared by the screens, the tabs and the player service.
 */
public class AnimationFlags {

    /** False while a tab's fragment slides in: MainActivity's tab entries do nothing meanwhile. */
    public static boolean tabsEnabled;
    /** The tab shown: 1 equalizer, 2 booster, 3 volume sliders, 4 virtualizer. */
    public static int currentTab;
    /** The songs of the player. */
    public static ArrayList<SongInfo> playlist = new ArrayList<>();
    /** The position of the selected song in playlist, -1 for none. */
    public static int currentIndex = -1;
    public static boolean serviceActive;
    /** True: a finished song goes on to the next. */
    public static boolean autoAdvance = true;
    public static boolean volumeKeysLocked;
}
