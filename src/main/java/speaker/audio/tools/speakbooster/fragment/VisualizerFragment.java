/*
 * Fills a frame with either a WaveFragment or a ThemeFragment, chosen from a random index in 0 to
 * 7. It swaps the child every 15 seconds or when the next or previous button is pressed. The
 * index, the two buttons, their visibility flag and both handlers are static, because the child
 * fragments read randomIndex in their own onCreateView and ThemeFragment toggles the buttons
 * directly. setupViews must therefore run before any child is shown or touched. onDestroyView
 * cancels the timers that would otherwise keep swapping children into a detached frame.
 */
package speaker.audio.tools.speakbooster.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Random;
import java.util.concurrent.Executors;

import speaker.audio.tools.speakbooster.R;

public class VisualizerFragment extends Fragment {
    static Context appContext;
    public static ImageButton nextButton;
    public static ImageButton prevButton;
    public static Random random;
    public static int randomIndex;
    public static Runnable hideButtonsTask;
    Activity activity;
    FrameLayout frame;
    public static int fragmentMode = 0;
    View rootView;
    /**
     * Each fragment instance has its own switch task, so onDestroyView removes exactly the one
     * this instance posted.
     */
    private Runnable switchTask = new RandomSwitchTask();
    public static Fragment currentFragment = null;
    public static boolean buttonsVisible = true;
    /**
     * Both handlers use the no-argument constructor, so they post to the looper of the thread that
     * first loads this class.
     */
    public static Handler hideHandler = new Handler();
    public static Handler mainHandler = new Handler();

    /**
     * Runs 2 s after setup or after a previous-button click. It hides both buttons (GONE) if
     * buttonsVisible is set and shows them otherwise, and flips buttonsVisible to match.
     */
    class ButtonVisibilityTask implements Runnable {
        @Override
        public void run() {
            VisualizerFragment.prevButton.setVisibility(VisualizerFragment.buttonsVisible ? View.GONE : View.VISIBLE);
            VisualizerFragment.nextButton.setVisibility(VisualizerFragment.buttonsVisible ? View.GONE : View.VISIBLE);
            VisualizerFragment.buttonsVisible = !VisualizerFragment.buttonsVisible;
        }
    }

    class NextClickListener implements View.OnClickListener {
        public NextClickListener() {
        }

        @Override
        public void onClick(View view) {
            Fragment fragment;
            // nextInt(8) yields 0 to 7: 0 shows a WaveFragment and 1 to 7 show a ThemeFragment.
            // Unlike the previous button, this path does not reschedule the hide task.
            int nextInt = VisualizerFragment.random.nextInt(8);
            VisualizerFragment.randomIndex = nextInt;
            if (nextInt == 0) {
                fragment = new WaveFragment();
                VisualizerFragment.currentFragment = fragment;
            } else if (nextInt >= 1) {
                fragment = nextInt < 9 ? new ThemeFragment() : new WaveFragment();
                VisualizerFragment.currentFragment = fragment;
            }
            if (VisualizerFragment.currentFragment != null) {
                FragmentTransaction transaction = VisualizerFragment.this.getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, VisualizerFragment.currentFragment);
                // commitAllowingStateLoss lets the swap go through even after the host has saved
                // its state.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    class PreviousClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            VisualizerFragment.randomIndex = VisualizerFragment.random.nextInt(8);
            // Each press queues the 2 s toggle again, so the buttons change state shortly after
            // use.
            VisualizerFragment.hideHandler.postDelayed(VisualizerFragment.hideButtonsTask, 2000L);
            int index = VisualizerFragment.randomIndex;
            Fragment fragment;
            // Index 3 to 7 shows a ThemeFragment with fragmentMode 1, and 0 or 1 shows a
            // WaveFragment with fragmentMode 0. Index 2 matches neither branch and leaves
            // currentFragment as it was.
            if (index > 2) {
                VisualizerFragment.fragmentMode = 1;
                fragment = new ThemeFragment();
                VisualizerFragment.currentFragment = fragment;
            } else if (index <= 1) {
                VisualizerFragment.fragmentMode = 0;
                if (VisualizerFragment.randomIndex >= 0) {
                    fragment = new WaveFragment();
                    VisualizerFragment.currentFragment = fragment;
                }
            }
            if (VisualizerFragment.currentFragment != null) {
                FragmentTransaction transaction = VisualizerFragment.this.getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, VisualizerFragment.currentFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Reposts itself, so a new random fragment is shown every 15 s once setupViews has started it,
     * until onDestroyView removes it.
     */
    class RandomSwitchTask implements Runnable {

        @Override
        public void run() {
            VisualizerFragment.randomIndex = VisualizerFragment.random.nextInt(8);
            VisualizerFragment.this.showRandomFragment();
            // Reposting after the swap keeps 15 s between consecutive switches.
            VisualizerFragment.mainHandler.postDelayed(this, 15000);
        }
    }

    class VisualizerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Each tap toggles both buttons, and the pending hide task is cancelled so it cannot
            // undo the tap. Returning true consumes the gesture.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (VisualizerFragment.buttonsVisible) {
                    VisualizerFragment.nextButton.setVisibility(View.GONE);
                    VisualizerFragment.prevButton.setVisibility(View.GONE);
                    VisualizerFragment.buttonsVisible = false;
                } else {
                    VisualizerFragment.buttonsVisible = true;
                    VisualizerFragment.nextButton.setVisibility(View.VISIBLE);
                    VisualizerFragment.prevButton.setVisibility(View.VISIBLE);
                }
                VisualizerFragment.hideHandler.removeCallbacks(VisualizerFragment.hideButtonsTask);
            }
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.visualizerfragment, viewGroup, false);
        this.activity = getActivity();
        // setupViews assigns the static buttons that setupButtons then wires, so this order
        // matters.
        setupViews();
        setupButtons();
        return this.rootView;
    }

    public void setupButtons() {
        this.rootView.setOnTouchListener(new VisualizerTouchListener());
        nextButton.setOnClickListener(new NextClickListener());
        prevButton.setOnClickListener(new PreviousClickListener());
    }

    public void setupViews() {
        // Each new view overwrites the shared statics, so the listeners and ThemeFragment act on
        // the latest instance's buttons.
        appContext = getActivity();
        nextButton = (ImageButton) this.rootView.findViewById(R.id.btnnext1);
        prevButton = (ImageButton) this.rootView.findViewById(R.id.btnPrevious);
        this.frame = (FrameLayout) this.rootView.findViewById(R.id.frame);
        random = new Random();
        randomIndex = random.nextInt(8);
        // The first child appears immediately; the automatic switch starts only 15 s later.
        showRandomFragment();
        Executors.newScheduledThreadPool(1);
        hideButtonsTask = new ButtonVisibilityTask();
        // The first toggle runs after 2 s; if buttonsVisible is still true, it hides both buttons.
        hideHandler.postDelayed(hideButtonsTask, 2000);
        mainHandler.postDelayed(switchTask, 15000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The switching loop and a pending button timer end with the view that they act on.
        mainHandler.removeCallbacks(switchTask);
        hideHandler.removeCallbacks(hideButtonsTask);
    }

    public void showRandomFragment() {
        // Any exception from building or committing the swap is discarded, so a failed switch
        // leaves the frame showing its previous child.
        try {
            // Index 0 or 1 gives a WaveFragment, which then attaches the audio capture; 2 to 7
            // give a ThemeFragment.
            currentFragment = randomIndex <= 1 ? new WaveFragment()// Wave fragment
                                               : new ThemeFragment();  // Theme fragment
            if (currentFragment != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, currentFragment);
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception unused) {
        }
    }
}
