/*
 * Builds a SpectrumView whose settings depend on the shared VisualizerFragment.randomIndex, and
 * makes a tap on it toggle VisualizerFragment's next and previous buttons. A new view is created
 * each time the parent swaps this fragment in. The touch handler acts only on static state that
 * VisualizerFragment.setupViews has already filled.
 */
package speaker.audio.tools.speakbooster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ThemeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        int randomIndex = VisualizerFragment.randomIndex;
        // Indices 2 to 8 pick the first arguments 10, 16, 13, 15, 12, 17 and 18 in that order. Any
        // other index yields null, so the listener call below throws and the catch returns that
        // null.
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
     * both buttons to GONE or VISIBLE and cancels the pending hide task.
     */
    class ThemeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Stays VISIBLE unless this tap hides the buttons.
            int visibility = View.VISIBLE;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (VisualizerFragment.buttonsVisible) {
                    VisualizerFragment.buttonsVisible = false;
                    visibility = View.GONE;
                } else {
                    VisualizerFragment.buttonsVisible = true;
                }
                VisualizerFragment.nextButton.setVisibility(visibility);
                VisualizerFragment.prevButton.setVisibility(visibility);
                VisualizerFragment.hideHandler.removeCallbacks(VisualizerFragment.hideButtonsTask);
            }
            // Returning true consumes every touch event, not just ACTION_DOWN.
            return true;
        }
    }
}
