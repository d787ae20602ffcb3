/*
 * Shows a five-band equalizer whose vertical seek bars map progress 0 to 100 linearly onto the
 * Equalizer's band-level range, with a line chart plotting the saved progress of each band. Band
 * progress is stored as strings under keys row_0 to row_4 in EqualizerPrefs, and the chart,
 * restore and preset code all read those keys, so a drag reaches the chart only after
 * onStopTrackingTouch saves it. onCreateView runs setup in a fixed order: ads, views, equalizer,
 * chart, because initEqualizer indexes the bar arrays that initViews fills. A preset spinner
 * applies platform presets, with position 0 meaning custom levels, and the settings button opens a
 * settings screen and then shows an interstitial from AdMob or Audience Network, picked by the
 * remote ad config.
 */
package speaker.audio.tools.speakbooster.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import appstate.AnimationFlags;
import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.activity.SettingActivity;
import speaker.audio.tools.speakbooster.boosterData.AnimationBuilder;
import speaker.audio.tools.speakbooster.boosterData.AnimationConstants;
import lecho.lib.hellocharts.view.LineChartView;
import speaker.audio.tools.speakbooster.equilizer.ScrollViewCustom;
import speaker.audio.tools.speakbooster.equilizer.VerticalSeekBar;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import speaker.audio.tools.speakbooster.equilizer.EqualizerPrefs;
import speaker.audio.tools.speakbooster.equilizer.FrequencyFormatter;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.model.Viewport;
import speaker.audio.tools.speakbooster.service.MusicPlayerService;
import speaker.audio.tools.speakbooster.ui.LauncherActivity;

public class EqualizerFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set by the preset listener just before it moves a bar, so onProgressChanged can tell a
     * preset-driven change from a user drag.
     */
    public boolean presetApplying = false;
    /**
     * True after a preset-driven progress change; onStopTrackingTouch switches the spinner back to
     * Custom only while this is false.
     */
    public boolean userChanged = false;
    /**
     * Sized rowCount by columnCount; fillRandomPoints fills every cell with a value in [0, 100).
     */
    float[][] randomPoints = new float[4][12];
    private VerticalSeekBar seekBar50Hz;
    private View clickableView;
    private Equalizer equalizer;
    private Spinner presetSpinner;
    /**
     * Index i is equalizer band i, the same index used by labelTexts, gainTexts and the row_<i>
     * preference key.
     */
    private SeekBar[] bandSeekBars = new SeekBar[5];
    /**
     * Bounds in millibels from Equalizer.getBandLevelRange, set in initEqualizer; both the
     * progress-to-level and level-to-progress conversions depend on them.
     */
    private int maxBandLevel;
    private int minBandLevel;
    private ScrollViewCustom scrollView;
    private EqualizerPrefs presetPrefs;
    private TextView presetButton;
    private LineChartView lineChart;
    private LineChartData chartData;
    private FirebaseAnalytics analytics;
    private ImageView onOffSwitch;
    private LinearLayout presetChooseLayout;
    private InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private int rowCount = 4;
    /**
     * Number of chart lines loadChartData builds; line i takes its color from
     * ChartUtils.COLORS[i].
     */
    private int lineCount = 1;
    private int columnCount = 12;
    private VerticalSeekBar seekBar130Hz;
    private TextView gainText130Hz;
    private TextView label130Hz;
    private VerticalSeekBar seekBar320Hz;
    private TextView gainText320Hz;
    private TextView label320Hz;
    private LinearLayout equalizerLayout;
    private VerticalSeekBar seekBar800Hz;
    private TextView gainText800Hz;
    private TextView label800Hz;
    private VerticalSeekBar seekBar2kHz;
    private TextView gainText2kHz;
    private TextView label2kHz;
    private TextView gainText50Hz;
    private TextView label50Hz;
    private TextView[] labelTexts = new TextView[5];
    private TextView[] gainTexts = new TextView[5];
    /**
     * Passed to setCubic, so true draws the band curve smoothed rather than as straight segments.
     */
    private boolean linePointsEnabled = true;
    private ImageView settingsButton;
    private View rootView;
    private TextView presetNameText;
    View fillLineChartView;

    private void resetViewport() {
        // Fix the viewport to x in (0, 4), the bands, and y in (-5, 105), the saved progress
        final Viewport v = new Viewport(lineChart.getMaximumViewport());
        v.bottom = -5f;
        v.top = 105f;
        v.left = 0;
        v.right = 4;
        // Setting the maximum viewport first bounds the current one; onCreateView turns off
        // viewport calculation so the chart keeps these fixed limits instead of fitting them to
        // the data.
        lineChart.setMaximumViewport(v);
        lineChart.setCurrentViewportWithAnimation(v);

    }

    /**
     * Uses AdMob only when getIsAdmobEnable returns exactly 1; any other value falls back to
     * Audience Network.
     */
    private void showInterstitialAd() {
        if (LauncherActivity.adConfig.getIsAdmobEnable() == 1)
            showAdMobInterstitial();
        else showFacebookInterstitial();
    }

    /**
     * Logs the ad unit id and shows the ad only if one has finished loading; otherwise the call
     * does nothing and no event is logged.
     */
    private void showAdMobInterstitial() {
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            Bundle data = new Bundle();
            data.putString("adid", "" + LauncherActivity.adConfig.getAdMobInter());
            analytics.logEvent("AdMobInterShow", data);
            adMobInterstitial.show();
        }
    }

    /**
     * Same guard as the AdMob path: nothing is shown or logged until the Audience Network ad
     * reports loaded.
     */
    private void showFacebookInterstitial() {
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            Bundle data = new Bundle();
            data.putString("adid", "" + LauncherActivity.adConfig.getFbInter());
            analytics.logEvent("FBInterShow", data);
            facebookInterstitial.show();
        }
    }

    /**
     * Each create must run before its load, because both load methods return immediately when the
     * ad object is still null.
     */
    private void loadAds() {
        createFacebookInterstitial();
        loadFacebookInterstitial();
        createAdMobInterstitial(getActivity());
        loadAdMobInterstitial();

    }


    /**
     * Looks up every view, wires the click and seek bar listeners, and fills the three band arrays
     * in ascending frequency order.
     */
    private void initViews() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightDisplay = displayMetrics.heightPixels;
        equalizerLayout = rootView.findViewById(R.id.equilizer_layout);
        LinearLayout.LayoutParams rlparams = (LinearLayout.LayoutParams)equalizerLayout.getLayoutParams();
        // Equalizer area takes display height divided by 1.8, truncated; for example 1920 px gives
        // 1066 px.
        rlparams.height = (int) (heightDisplay / 1.8);
        presetPrefs = new EqualizerPrefs(getActivity());
        fillLineChartView = rootView.findViewById(R.id.view_fill_line_chart);
        fillLineChartView.setVisibility(View.VISIBLE);
       presetSpinner = rootView.findViewById(R.id.spinnerPreset);
        onOffSwitch = rootView.findViewById(R.id.image_on_off);
        presetChooseLayout = rootView.findViewById(R.id.layout_choose_preset);
       presetButton = rootView.findViewById(R.id.btn_preset);
       lineChart = rootView.findViewById(R.id.line_chart);
        gainText50Hz = rootView.findViewById(R.id.eq_band50hz_gain_text);
        label50Hz = rootView.findViewById(R.id.eq_band50hz_text);
        seekBar50Hz = rootView.findViewById(R.id.eq_band50hz_seekbar);
        gainText130Hz = rootView.findViewById(R.id.eq_band130hz_gain_text);
        label130Hz = rootView.findViewById(R.id.eq_band130hz_text);
        seekBar130Hz = rootView.findViewById(R.id.eq_band130hz_seekbar);
        gainText320Hz = rootView.findViewById(R.id.eq_band320hz_gain_text);
        label320Hz = rootView.findViewById(R.id.eq_band320hz_text);
        seekBar320Hz = rootView.findViewById(R.id.eq_band320hz_seekbar);
        gainText800Hz = rootView.findViewById(R.id.eq_band800hz_gain_text);
        label800Hz = rootView.findViewById(R.id.eq_band800hz_text);
        seekBar800Hz = rootView.findViewById(R.id.eq_band800hz_seekbar);
        gainText2kHz = rootView.findViewById(R.id.eq_band2khz_gain_text);
        label2kHz = rootView.findViewById(R.id.eq_band2khz_text);
        seekBar2kHz = rootView.findViewById(R.id.eq_band2khz_seekbar);
        settingsButton = rootView.findViewById(R.id.imv_settings);
        clickableView = rootView.findViewById(R.id.view_clickable);
        presetNameText =rootView.findViewById(R.id.txv_name_present);
        scrollView = rootView.findViewById(R.id.scv_fragment_equalizer);
        presetChooseLayout.setOnClickListener(this);
        settingsButton.setOnClickListener(new SettingClickListener());
        onOffSwitch.setOnClickListener(this);
        seekBar800Hz.setOnSeekBarChangeListener(this);
        seekBar2kHz.setOnSeekBarChangeListener(this);
        seekBar320Hz.setOnSeekBarChangeListener(this);
        seekBar130Hz.setOnSeekBarChangeListener(this);
        seekBar50Hz.setOnSeekBarChangeListener(this);
        // Array order must match the equalizer band numbers, since onProgressChanged passes the
        // array index straight to setBandLevel.
        bandSeekBars[0] = seekBar50Hz;
        bandSeekBars[1] = seekBar130Hz;
        bandSeekBars[2] = seekBar320Hz;
        bandSeekBars[3] = seekBar800Hz;
        bandSeekBars[4] = seekBar2kHz;
        labelTexts[0] = label50Hz;
        labelTexts[1] = label130Hz;
        labelTexts[2] = label320Hz;
        labelTexts[3] = label800Hz;
        labelTexts[4] = label2kHz;
        gainTexts[0] = gainText50Hz;
        gainTexts[1] = gainText130Hz;
        gainTexts[2] = gainText320Hz;
        gainTexts[3] = gainText800Hz;
        gainTexts[4] = gainText2kHz;
    }

    /**
     * Each line gets five points with x equal to the band index 0 to 4 and y equal to the saved
     * progress from row_<x>, defaulting to 0 when a key is absent.
     */
    private void loadChartData() {
        try {
            List<Line> lines = new ArrayList<>();
            for (int i = 0; i < lineCount; i++) {
                List<PointValue> values = new ArrayList<>();
                for (int j = 0; j < 5; j++) {
                    values.add(new PointValue(j, Float.parseFloat(EqualizerPrefs.prefs.getString("row_" + j, "0"))));
                }

                Line line = new Line(values);
                line.setColor(ChartUtils.COLORS[i]);
                line.setHasLines(true);
                line.setHasLabels(false);
                line.setHasPoints(false);
                line.setCubic(linePointsEnabled);
                line.setFilled(false);
                lines.add(line);
            }

            chartData = new LineChartData(lines);
            chartData.setBaseValue(Float.NEGATIVE_INFINITY);


            lineChart.setLineChartData(chartData);
        } catch (Exception e) {
            e.printStackTrace();


        }
    }

    /**
     * Fills all rowCount by columnCount cells, 4 by 12 by default, with Math.random() scaled to
     * [0, 100).
     */
    private void fillRandomPoints() {
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                randomPoints[i][j] = (float) Math.random() * 100f;
            }
        }
    }


    /**
     * The listener logs each successful load and requests a new ad once one is closed, so another
     * is ready for the next settings click.
     */
    private void createAdMobInterstitial(Context context) {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        adMobInterstitial.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                Bundle data = new Bundle();
                data.putString("adid", "" + LauncherActivity.adConfig.getAdMobInter());
                analytics.logEvent("AdMobInterLoaded", data);

            }

            @Override
            public void X() {
            }

            @Override
            public void onAdClosed() {
                loadAdMobInterstitial();
            }
        });
    }

    /**
     * An already loaded ad is kept rather than replaced, so recreating the view does not throw
     * away an ad that is ready to show.
     */
    private void createFacebookInterstitial() {
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            return;
        }
        facebookInterstitial = new InterstitialAd(getActivity(), LauncherActivity.adConfig.getFbInter());
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads after dismissal so the next settings click can show a fresh ad.
                loadFacebookInterstitial();

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Bundle data = new Bundle();
                data.putString("adid", "" + LauncherActivity.adConfig.getFbInter());
                analytics.logEvent("FbInterLoaded", data);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }

    /**
     * Requests an ad only when none is loaded, so repeated calls do not start duplicate requests;
     * the loading event is logged first.
     */
    private void loadAdMobInterstitial() {
        if (adMobInterstitial != null && !adMobInterstitial.isLoaded()) {
            Bundle data = new Bundle();
            data.putString("adid", "" + LauncherActivity.adConfig.getAdMobInter());
            analytics.logEvent("AdMobInterLoading", data);
            adMobInterstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }

    /**
     * Same guard as the AdMob loader: a load is started and logged only while no Audience Network
     * ad is loaded.
     */
    private void loadFacebookInterstitial() {
        if (facebookInterstitial != null && !facebookInterstitial.isAdLoaded()) {
            Bundle data = new Bundle();
            data.putString("adid", "" + LauncherActivity.adConfig.getFbInter());
            analytics.logEvent("FBInterLoading", data);
            facebookInterstitial.loadAd();
        }
    }

    /**
     * Sets only each point's target y, read from row_<x> with x cast to int (x 2.0 reads row_2);
     * the points move when redrawChart starts the data animation.
     */
    private void refreshChartValues() {
        for (Line row : chartData.getLines()) {
            for (PointValue point : row.getValues()) {
                point.setTarget(point.getX(), Float.parseFloat(EqualizerPrefs.prefs.getString("row_" + (int) point.getX(), "0")));
            }
        }
    }

    /**
     * Must run before redrawChart, which reads the same row_<band> key to place the chart point.
     */
    public void saveBandLevel(int band, int level) {
        // The level is stored as a string under the key row_<band>
        EqualizerPrefs.editor.putString("row_" + band, level + "");
        EqualizerPrefs.editor.commit();

    }

    /**
     * setProgress fires onProgressChanged when the value changes, so restoring the bars also
     * pushes the saved levels into the equalizer.
     */
    public void restoreBandProgress() {

        for (int i = 0; i < 5; i++) {
            bandSeekBars[i].setProgress(Integer.parseInt(EqualizerPrefs.prefs.getString("row_" + i, "0")));
        }
      presetSpinner.setSelection(0); // Custom, so that no preset overwrites the restored levels
    }

    /**
     * Putting Custom at position 0 shifts every platform preset down by one, so spinner position p
     * means preset p - 1 in PresetItemSelectedListener.
     */
    public void setupPresetSpinner() {
        List<String> presetNames = new ArrayList<>();
        presetNames.add("Custom");
        for (short i = 0; i < equalizer.getNumberOfPresets(); i++)
            presetNames.add(equalizer.getPresetName(i));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Spinner takes a third of the width and a fifteenth of the height; a 1080 by 1920 display
        // gives 360 by 128 px.
        LinearLayout.LayoutParams rlparams = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 3, displayMetrics.heightPixels / 15);


        rlparams.gravity = Gravity.CENTER;
      presetSpinner.setLayoutParams(rlparams);
        ArrayAdapter<String> presetAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_equalizer, presetNames);

      presetAdapter.setDropDownViewResource(R.layout.spinner_show);
      presetSpinner.setAdapter(presetAdapter);
      presetSpinner.setOnItemSelectedListener(new PresetItemSelectedListener());
    }

    /**
     * Reloads the target values from preferences and then animates the chart points toward them.
     */
    public void redrawChart() {
        refreshChartValues();
      lineChart.startDataAnimation();

    }

    /**
     * The host must implement OnFragmentInteractionListener; any other context throws
     * RuntimeException during attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(getActivity());
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_equalizer, container, false);
        }
            // A reused root view must be detached from its previous parent
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        // Analytics is fetched before loadAds because the ad loaders log events through it
        // immediately.
        analytics = FirebaseAnalytics.getInstance(getActivity());
        loadAds();
        initViews();
        initEqualizer();
        // The chart is built after initEqualizer so it reads whatever band progress the preset or
        // restore path just saved.
        fillRandomPoints();

        loadChartData();
        lineChart.setViewportCalculationEnabled(false);
        resetViewport();
        // tabsEnabled stays false until the slide-in animation ends; AnimatorEndListener sets it
        // back to true.
        AnimationFlags.tabsEnabled = false;
        AnimationBuilder builder = new AnimationBuilder();
        // Slides the root view down into place from 800 px above its resting position.
        builder.addAnimator(ObjectAnimator.ofFloat(rootView, AnimationConstants.TRANSLATION_Y, -800f, 0f));
        builder.start();
        builder.setDuration(300L);
        builder.setListener(new AnimatorEndListener());
        // Marks this equalizer fragment as the shown tab in the shared flags.
        AnimationFlags.currentTab = 1;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Toggles on the stored flag: only "0" counts as off, so any other stored value is treated as
     * on and the click turns it off; the bars are disabled while the effect is off.
     */
    @Override
    public void onClick(View v) {
        if (v == onOffSwitch) {
            if (EqualizerPrefs.getEqualizerEnabled().equals("0")) {
                EqualizerPrefs.setEqualizerEnabled("1");
                onOffSwitch.setImageResource(R.drawable.ic_switch_on);
                equalizer.setEnabled(true);
                for (int i = 0; i < 5; i++) {
                    bandSeekBars[i].setEnabled(true);
                }
            } else {
                onOffSwitch.setImageResource(R.drawable.ic_switch_off);
                EqualizerPrefs.setEqualizerEnabled("0");
                equalizer.setEnabled(false);
                for (int i = 0; i < 5; i++) {
                    bandSeekBars[i].setEnabled(false);
                }
            }

        }
    }

    /**
     * Runs for user drags and for programmatic setProgress calls alike, which is why the
     * presetApplying flag is needed to tell them apart.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Use progress value to set new Band Level:
        if (presetApplying) {
            userChanged = true;
            presetApplying = false;
        } else userChanged = false;
        // Linear map from progress to millibels; with a range of -1500 to 1500, progress 75 gives
        // -1500 + 3000 * 75 / 100 = 750.
        int newBandVal = minBandLevel + (maxBandLevel - minBandLevel) * progress / 100;
        for (int i = 0; i < 5; i++) {
            if (seekBar == bandSeekBars[i]) {
                // Progress outside 0 to 100 is ignored so no out-of-range level reaches
                // setBandLevel.
                if (progress > 100 || progress < 0) return;
                equalizer.setBandLevel((short) i, (short) newBandVal);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * After a drag that was not preset-driven, marks the preset as unselected and moves the
     * spinner to Custom, then saves the dragged band and redraws the chart.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //lưu new progress to SharedPreferences xml
        // Redraw chart when stop moving
        for (int i = 0; i < 5; i++) {
            if (seekBar == bandSeekBars[i]) {
                if (!userChanged) {
                    EqualizerPrefs.setPresetSelected("0");
                    presetSpinner.setSelection(0);
                }
                saveBandLevel(i, bandSeekBars[i].getProgress());
            }
        }
        redrawChart();
    }

    /**
     * Binds to the Equalizer held by MusicPlayerService, labels each band, restores either the
     * saved preset or the saved bar levels, then applies the stored on/off state.
     */
    public void initEqualizer() {
        try {
            equalizer = MusicPlayerService.getInstance().getEqualizer();
            short[] bandLevelRange = equalizer.getBandLevelRange();
            minBandLevel = bandLevelRange[0];
            maxBandLevel = bandLevelRange[1];

          setupPresetSpinner();

            for (int i = 0; i < 5; i++) {
                // getCenterFreq returns milliHertz, so dividing by 1000 gives hertz for the
                // formatter.
                labelTexts[i].setText(FrequencyFormatter.format((equalizer.getCenterFreq((short) i)) / 1000));
            }
            if (EqualizerPrefs.getPresetSelected().equals("1"))
            presetSpinner.setSelection(Integer.parseInt("" + EqualizerPrefs.getPresetIndex()));
            else
                restoreBandProgress();

            if (EqualizerPrefs.getEqualizerEnabled().equals("1")) {
                equalizer.setEnabled(true);
                onOffSwitch.setImageResource(R.drawable.ic_switch_on);
                for (int i = 0; i < 5; i++) {
                    bandSeekBars[i].setEnabled(true);
                }
            } else {
                equalizer.setEnabled(false);
                onOffSwitch.setImageResource(R.drawable.ic_switch_off);
                for (int i = 0; i < 5; i++) {
                    bandSeekBars[i].setEnabled(false);

                }
            }


        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * Empty type the host context must implement for onAttach to succeed.
     */
    public interface OnFragmentInteractionListener {

    }

    /**
     * Records the chosen position; position 0 changes nothing else, so the current custom levels
     * stay in place.
     */
    class PresetItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            try {
                EqualizerPrefs.setPresetIndex("" + position);
                if (position > 0) {
                    userChanged = true;
                    // Spinner position p maps to platform preset p - 1 because Custom occupies
                    // position 0.
                    equalizer.usePreset((short) (position - 1));
                    // get each band level and update apply it to its own seek bar:
                    for (short band = 0; band < 5; band++) {
                        presetApplying = true;
                        // Converts the preset's level back to progress; with a range of -1500 to
                        // 1500, level 750 gives (750 + 1500) * 100 / 3000 = 75.
                        bandSeekBars[band].setProgress((equalizer.getBandLevel(band) - minBandLevel) * 100 / (maxBandLevel - minBandLevel));
                        // Cleared here too, for a band whose progress did not change.
                        presetApplying = false;
                        EqualizerPrefs.setPresetSelected("1");
                        // Saving each band before redrawChart lets the chart read the preset's
                        // level for that band from preferences.
                        saveBandLevel(band, bandSeekBars[band].getProgress());
                        redrawChart();

                    }

                }

            } catch (IllegalStateException e) {
                e.printStackTrace();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();

            } catch (UnsupportedOperationException e) {
                e.printStackTrace();

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    }

    /**
     * Re-enables tab switching once the slide-in animation started in onCreateView finishes.
     */
    class AnimatorEndListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            AnimationFlags.tabsEnabled = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Opens SettingActivity first and then shows an interstitial if one is loaded.
     */
    class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
            showInterstitialAd();
        }
    }
}
