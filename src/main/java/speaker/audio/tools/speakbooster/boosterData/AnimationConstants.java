/*
 * Property names passed as strings to ObjectAnimator, which needs matching setters on the animated
 * View, such as setTranslationX.
 */
package speaker.audio.tools.speakbooster.boosterData;

/**
 * View property names for ObjectAnimator.
 */
public class AnimationConstants {
    public static final String ALPHA = "alpha";
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";
    public static final String TRANSLATION_Y = "translationY";
    /** The horizontal slide of a tab's page. */
    public static final String SLIDE_PROPERTY = "translationX";
}
