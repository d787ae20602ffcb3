/*
 * A plain immutable message: the short constructor leaves elapsed and progress null, so receivers
 * should read them only for time events.
 */
package speaker.audio.tools.speakbooster.equilizer;

/**
 * Posted on the EventBus by the player service: play, pause, song changes and, with the elapsed
 * time and the 0..100 progress as texts, the current time.
 */
public class PlayerEvent {
    public final String name;
    public final String elapsed;
    public final String progress;

    public PlayerEvent(String name) {
        this(name, null, null);
    }

    public PlayerEvent(String name, String elapsed, String progress) {
        this.name = name;
        this.elapsed = elapsed;
        this.progress = progress;
    }
}
