/*
 * Collects animators and hands them to one AnimatorSet at start, so the set's duration and
 * listener cover all of them.
 */
package speaker.audio.tools.speakbooster.boosterData;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the animators added to it together, with one duration and one listener.
 */
public class AnimationBuilder {
    private final AnimatorSet set = new AnimatorSet();
    private final List<Animator> animators = new ArrayList<>();

    public void addAnimator(Animator animator) {
        animators.add(animator);
    }

    public void start() {
        // playTogether reads the list when start is called, so animators added earlier are
        // included and adds after start have no effect on this run.
        set.playTogether(animators);
        set.start();
    }

    public void setDuration(long duration) {
        set.setDuration(duration);
    }

    public void setListener(Animator.AnimatorListener listener) {
        set.addListener(listener);
    }
}
