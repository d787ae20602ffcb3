/*
 * A one-field event whose final name, fixed when it is built, is its whole payload.
 */
package speaker.audio.tools.speakbooster.equilizer;

/**
 * Posted on the EventBus by the player screen: seek bar drags and the previous/next buttons.
 */
public class VolumeEvent {
    public final String name;

    public VolumeEvent(String name) {
        this.name = name;
    }
}
