package speaker.audio.tools.speakbooster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

public class ThemeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Indices 2–8 each select a SpectrumView configuration. Any other value leaves the view
        // null, and the caught NullPointerException then makes this method return null.
        int randomIndex = VisualizerFragment.randomIndex;
        View spectrumView = randomIndex == 2 ? new SpectrumView(getActivity(), 10, 0, 0, true)
                                             : randomIndex == 3 ? new SpectrumView(getActivity(), 16, 0, 0, true)
                                                                : randomIndex == 4 ? new SpectrumView(getActivity(), 13, 0, 0, true) : randomIndex == 5 ? new SpectrumView(getActivity(), 15, 0, 0, true) : randomIndex == 6 ? new SpectrumView(getActivity(), 12, 0, 0, true) : randomIndex == 7 ? new SpectrumView(getActivity(), 17, 0, 0, true) : randomIndex == 8 ? new SpectrumView(getActivity(), 18, 0, 0, true) : null;
        try {
            spectrumView.setOnTouchListener(new ThemeTouchListener());
            return spectrumView;
        } catch (NullPointerException unused) {
            return spectrumView;
        }
    }

    /**
     * Same toggle as VisualizerFragment's touch listener. ACTION_DOWN flips buttonsVisible, sets
     * both buttons to GONE (8) or VISIBLE (0) and cancels the pending hide task.
     */
    class ThemeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ImageButton imageButton;
            int i = 0;
            if (motionEvent.getAction() == 0) {
                if (VisualizerFragment.buttonsVisible) {
                    VisualizerFragment.buttonsVisible = false;
                    imageButton = VisualizerFragment.nextButton;
                    i = 8;
                } else {
                    VisualizerFragment.buttonsVisible = true;
                    imageButton = VisualizerFragment.nextButton;
                }
                imageButton.setVisibility(i);
                VisualizerFragment.prevButton.setVisibility(i);
                VisualizerFragment.hideHandler.removeCallbacks(VisualizerFragment.hideButtonsTask);
            }
            return true;
        }
    }
}
