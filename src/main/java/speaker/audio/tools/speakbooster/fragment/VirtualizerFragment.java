/*
 * Drives a screen for bass boost strength, virtualizer strength and a reverb preset. It acts on
 * the audio effect objects held by the MusicPlayerService singleton and saves each choice as a
 * string in EqualizerPrefs. onCreateView inflates the layout, then setupViews sizes the panels
 * from the screen, labels the two circle controls, and calls setupReverbSpinner and setupEffects
 * in that order. That order matters because the enable step at its end uses presetReverb,
 * bassBoost and virtualizer, which those two methods assign. Listeners then write each change both
 * to the effect and to EqualizerPrefs, so the saved values restore the controls next time.
 */
package speaker.audio.tools.speakbooster.fragment;

import android.media.audiofx.BassBoost;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import appstate.AnimationFlags;
import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.equilizer.BassboostCircleView;
import speaker.audio.tools.speakbooster.equilizer.EqualizerPrefs;
import speaker.audio.tools.speakbooster.service.MusicPlayerService;

public class VirtualizerFragment extends Fragment {
    private BassboostCircleView bassBoosterView;
    private LinearLayout bassBoostLayout;
    private BassBoost bassBoost;
    private PresetReverb presetReverb;
    private RelativeLayout reverbLayout;
    private View rootView;
    private Spinner reverbSpinner;
    private EqualizerPrefs settings;
    /**
     * This circle control sets the Virtualizer strength through ReverbStrengthListener and carries
     * the visualizer_effect label.
     */
    private BassboostCircleView visualizerView;
    private Virtualizer virtualizer;

    private void setupViews() {
        AnimationFlags.currentTab = 4;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        this.settings = new EqualizerPrefs(getActivity());
        this.reverbLayout = (RelativeLayout) this.rootView.findViewById(R.id.reverb_layout);
        // Sizes come from the full display: on a 1080 x 1920 screen the reverb row is 128 px high
        // and 540 px wide.
        this.reverbLayout.getLayoutParams().height = height / 15;
        this.reverbLayout.getLayoutParams().width = width / 2;
        this.bassBoostLayout = (LinearLayout) this.rootView.findViewById(R.id.bassboost_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.bassBoostLayout.getLayoutParams();
        // On the same screen the bass boost panel gets a 128 px top margin and a 640 px height.
        // The params object is edited in place before the view is first laid out.
        params.setMargins(0, height / 15, 0, 0);
        params.height = height / 3;
        this.reverbSpinner = (Spinner) this.rootView.findViewById(R.id.spinner_reverb);
        this.bassBoosterView = (BassboostCircleView) this.rootView.findViewById(R.id.bb_boosterview);
        this.visualizerView = (BassboostCircleView) this.rootView.findViewById(R.id.bb_visualizerview);
        // Both circle controls get click listeners whose callbacks are empty; only the progress
        // listeners set in setupEffects change an effect.
        this.visualizerView.setClickdListener(new BassTouchListener());
        this.bassBoosterView.setLabel(getString(R.string.bass_booster));
        this.visualizerView.setLabel(getString(R.string.visualizer_effect));
        this.bassBoosterView.setLabelSize(getResources().getDimensionPixelSize(R.dimen._12sdp));
        this.visualizerView.setLabelSize(getResources().getDimensionPixelSize(R.dimen._12sdp));
        this.bassBoosterView.setLabelColor(getResources().getColor(R.color.white));
        this.visualizerView.setLabelColor(getResources().getColor(R.color.white));
        this.bassBoosterView.setClickdListener(new VisualizerTouchListener());
        setupReverbSpinner();
        setupEffects();
        // With the stored flag "0", setupEffects has just disabled both effects and both views,
        // and this block turns them back on along with the reverb. The flag "1" is handled inside
        // setupEffects.
        if (EqualizerPrefs.getEffectsEnabled().equals("0")) {
            this.bassBoost.setEnabled(true);
            this.virtualizer.setEnabled(true);
            this.visualizerView.setEnableView(true);
            this.bassBoosterView.setEnableView(true);
            this.presetReverb.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_virtualizer, viewGroup, false);
        setupViews();
        return this.rootView;
    }

    public void setupEffects() {
        this.bassBoost = MusicPlayerService.getInstance().getBassBoost();
        this.virtualizer = MusicPlayerService.getInstance().getVirtualizer();
        // Each effect is switched on first, then its saved strength is shown on its control. The
        // final on or off state is settled by the flag check at the end.
        boolean enabled = this.bassBoost.getEnabled();
        if (!enabled) {
            this.bassBoost.setEnabled(!enabled);
        }
        this.bassBoost.getStrengthSupported();
        // The saved value is the control's progress, not the effect strength, and it must parse as
        // an integer or NumberFormatException is thrown.
        this.bassBoosterView.setProgress(Integer.parseInt(EqualizerPrefs.getBassBoostStrength()));
        this.bassBoosterView.setOnProgressChangedListener(new BassStrengthListener());
        enabled = this.virtualizer.getEnabled();
        if (!enabled) {
            this.virtualizer.setEnabled(!enabled);
        }
        this.virtualizer.getStrengthSupported();
        this.visualizerView.setProgress(Integer.parseInt(EqualizerPrefs.getVirtualizerStrength()));
        this.visualizerView.setOnProgressChangedListener(new ReverbStrengthListener());
        // Only the exact string "1" enables both effects and controls here. Any other value,
        // including "0", disables them before control returns to setupViews.
        if (EqualizerPrefs.getEffectsEnabled().equals("1")) {
            this.visualizerView.setEnableView(true);
            this.bassBoosterView.setEnableView(true);
            this.bassBoost.setEnabled(true);
            this.virtualizer.setEnabled(true);
            return;
        }
        this.bassBoost.setEnabled(false);
        this.virtualizer.setEnabled(false);
        this.visualizerView.setEnableView(false);
        this.bassBoosterView.setEnableView(false);
    }

    public void setupReverbSpinner() {
        List<String> reverbNames = new ArrayList<>();
        // The order of these seven labels is the spinner position that PresetSelectedListener maps
        // to a PresetReverb constant, so the two must stay in step.
        reverbNames.add(getResources().getString(R.string.none_visual));
        reverbNames.add(getResources().getString(R.string.large_hall_visual));
        reverbNames.add(getResources().getString(R.string.large_room_visual));
        reverbNames.add(getResources().getString(R.string.medium_hall_visual));
        reverbNames.add(getResources().getString(R.string.medium_room_visual));
        reverbNames.add(getResources().getString(R.string.small_room_visual));
        reverbNames.add(getResources().getString(R.string.plate));
        // presetReverb is assigned here, so this method must run before the enable block in
        // setupViews.
        this.presetReverb = MusicPlayerService.getInstance().getPresetReverb();
        ArrayAdapter<String> reverbAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_revert, reverbNames);
        reverbAdapter.setDropDownViewResource(R.layout.spinner_show);
        this.reverbSpinner.setAdapter(reverbAdapter);
        // The saved value is a spinner position, the same string PresetSelectedListener stores,
        // and it must parse as an integer.
        this.reverbSpinner.setSelection(Integer.parseInt(EqualizerPrefs.getReverbPreset()));
        this.reverbSpinner.setOnItemSelectedListener(new PresetSelectedListener());
    }

    class BassStrengthListener implements BassboostCircleView.StrengthListener {
        @Override
        public void onStrengthChanged(int progress) {
            // Progress is scaled to the effect's 0 to 1000 range with integer division: 18 gives
            // 1000, 9 gives 500 and 1 gives 55. The raw progress, not the scaled value, is what
            // gets saved.
            VirtualizerFragment.this.bassBoost.setStrength((short) ((progress * 1000) / 18));
            EqualizerPrefs.setBassBoostStrength(String.valueOf(progress));
        }
    }

    class BassTouchListener implements BassboostCircleView.ClickListener {
        @Override
        public void onTouchEnd(boolean changed) {
        }

        BassTouchListener() {
        }

        @Override
        public void onTouchStart() {
        }
    }

    class PresetSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions map to PresetReverb constants by name, not by index. Position 1 (large
            // hall) is LARGEHALL 5, 2 is LARGEROOM 3, 3 is MEDIUMHALL 4, 4 is MEDIUMROOM 2, 5 is
            // SMALLROOM 1 and 6 is PLATE 6. EqualizerPrefs keeps the position.
            if (position == 0) {
                // Only this position's call is guarded. Any of the three caught exceptions is
                // printed, and the position saved just before still stands.
                try {
                    EqualizerPrefs.setReverbPreset("0");
                    VirtualizerFragment.this.presetReverb.setPreset((short) 0);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e2) {
                    e2.printStackTrace();
                } catch (UnsupportedOperationException e3) {
                    e3.printStackTrace();
                }
            } else if (position == 1) {
                EqualizerPrefs.setReverbPreset("1");
                VirtualizerFragment.this.presetReverb.setPreset((short) 5);
            } else if (position == 2) {
                EqualizerPrefs.setReverbPreset("2");
                VirtualizerFragment.this.presetReverb.setPreset((short) 3);
            } else if (position == 3) {
                EqualizerPrefs.setReverbPreset("3");
                VirtualizerFragment.this.presetReverb.setPreset((short) 4);
            } else if (position == 4) {
                EqualizerPrefs.setReverbPreset("4");
                VirtualizerFragment.this.presetReverb.setPreset((short) 2);
            } else if (position == 5) {
                EqualizerPrefs.setReverbPreset("5");
                VirtualizerFragment.this.presetReverb.setPreset((short) 1);
            } else if (position == 6) {
                EqualizerPrefs.setReverbPreset("6");
                VirtualizerFragment.this.presetReverb.setPreset((short) 6);
            }
        }
    }

    class ReverbStrengthListener implements BassboostCircleView.StrengthListener {
        @Override
        public void onStrengthChanged(int progress) {
            // Uses the same 1000 / 18 scale as the bass boost control, so progress 12 sets
            // strength 666. The progress is saved under the virtualizer key.
            VirtualizerFragment.this.virtualizer.setStrength((short) ((progress * 1000) / 18));
            EqualizerPrefs.setVirtualizerStrength(String.valueOf(progress));
        }
    }

    class VisualizerTouchListener implements BassboostCircleView.ClickListener {
        @Override
        public void onTouchEnd(boolean changed) {
        }

        VisualizerTouchListener() {
        }

        @Override
        public void onTouchStart() {
        }
    }
}
