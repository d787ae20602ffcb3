/*
 * Shows a pager of WavePagerAdapter pages. When the shared index is 0 or 1, it hooks a platform
 * Visualizer onto the music player's audio session so that captured waveform bytes reach the page
 * view tagged "vv_sea". A single static Visualizer is kept: attachVisualizer releases any previous
 * one before creating the next, and onDestroyView releases and clears it.
 */
package speaker.audio.tools.speakbooster.fragment;

import android.app.Activity;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.service.MusicPlayerService;

public class WaveFragment extends Fragment {

    public static Visualizer visualizer;
    public static Activity activity;
    public static WavePagerAdapter pagerAdapter;
    public static StaticViewPager viewPager;

    public static void attachVisualizer(final WaveformView waveformView) {
        if (visualizer != null) {
            visualizer.release();
        }

        try {
            if (MusicPlayerService.player != null) {
                visualizer = new Visualizer(MusicPlayerService.player.getAudioSessionId());
                // Index 1 of getCaptureSizeRange is the largest supported capture size.
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                // Only waveform data is requested (the true, false flags), at half the maximum
                // capture rate; the FFT callback stays empty.
                visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    }

                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                        try {
                            // A null target, which findViewWithTag returns when no view has the
                            // tag, throws here and that frame is dropped.
                            waveformView.updateWaveform(waveform);
                        } catch (NullPointerException unused) {
                        }
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
                visualizer.setEnabled(true);
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment1, viewGroup, false);
        activity = getActivity();
        viewPager = (StaticViewPager) view.findViewById(R.id.player_view_pager);
        pagerAdapter = new WavePagerAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);
        // The tag lookup runs 50 ms later through this thread's handler, after onCreateView has
        // returned the view.
        if (VisualizerFragment.randomIndex <= 1) {
            VisualizerFragment.fragmentMode++;
            new Handler().postDelayed(new VisualizerAttachTask(), 50);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The capture fed this view's WaveView, so it is released with it.
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    class VisualizerAttachTask implements Runnable {
        public VisualizerAttachTask() {
        }

        @Override
        public void run() {
            WaveFragment.attachVisualizer((WaveView) viewPager.findViewWithTag("vv_sea"));
        }
    }
}
