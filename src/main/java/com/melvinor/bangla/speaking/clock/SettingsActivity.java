/*
 * Settings screen for the clock. onCreate loads each stored preference into radio groups, a text
 * field, check boxes and three spinners, and attaches listeners that share the activity's
 * package-private fields. Pressing Save hands those fields to SaveButtonListener, which writes
 * them back. A sound preview lives in playing, player and playButton, and stopAlarmSound runs on
 * back, home, stop and save so a preview does not outlast the screen. Leaving the screen may also
 * show a Google or Facebook interstitial ad held in static fields.
 */
package com.melvinor.bangla.speaking.clock;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melvinor.util.DialogHelper;
import com.melvinor.util.MultiRowsRadioGroup;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class SettingsActivity extends android.support.v7.app.AppCompatActivity {

	ImageButton playButton;

	/**
	 * Position in this array is the ALARM_ID value and the suffix of the raw sound a_<position>;
	 * there are 17 entries, so indexes run from 0 to 16.
	 */
	private String alarmBeepNames[] = { "Alarm Beep 1",
			"Alarm Beep 2",
			"Alarm Beep 3",
			"Alarm Beep 4",
			"Alarm Pro",
			"Rooster 1",
			"Rooster 2",
			"Alpha",
			"Army",
			"Bell 1",
			"Bubble",
			"Cents",
			"Climb",
			"Darbuka",
			"Instance",
			"Morning Bird",
			"Positive" };

	/**
	 * Position is stored as WIDGET_BACK; the default 1 selects Semi Transparent.
	 */
	private String colorNames[] = { "Transparent",
			"Semi Transparent",
			"Black",
			"White",
			"Red",
			"Pink",
			"Purple", 
			"Deep Purple",
			"Indigo",
			"Blue",
			"Light Blue",
			"Cyan",
			"Teal",
			"Green",
			"Light Green",
			"Lime",
			"Yellow", 
			"Amber",
			"Orange",
			"Deep Orange",
			"Brown",
			"Grey",
			"Blue Grey" };

	/**
	 * Position is stored as VOL_BTN_ACTION; the default 0 selects Snooze.
	 */
	private String volActionNames[] = { "Snooze",
			"Stop",
			"Do Nothing"
	};

	RadioGroup calTypeGroup;
	RadioGroup wbCalTypeGroup;
	MultiRowsRadioGroup snoozeGroup;
	MultiRowsRadioGroup annFreqGroup;
	EditText alarmNameInput;
	CheckBox vibrateCheckBox;
	CheckBox notifCheckBox;
	Spinner alarmSpinner;
	Spinner bgColorSpinner;
	Spinner volBtnSpinner;
	/**
	 * Shared with PlayButtonListener and PlaybackCompletionListener to know whether the play
	 * button currently means stop.
	 */
	boolean playing = false;
	MediaPlayer player;

	/**
	 * Custom alarm time in 24-hour form, loaded in onCreate with the current time as default;
	 * SaveButtonListener writes it only for frequency code 7.
	 */
	int customHour, customMinute;

	//Ads
	public static InterstitialAd interstitialAd;
	/**
	 * Static, so both ad objects are shared across instances; either may be null, which
	 * showInterstitialAd checks before use.
	 */
	public static com.facebook.ads.InterstitialAd facebookInterstitialAd;

	private InterstitialAdListener interstitialListener = new SettingsInterstitialAdListener(this);

	/**
	 * Does nothing for premium users. Otherwise the counter's parity picks which network goes
	 * first. An even count such as 4 tries the Google ad and falls back to Facebook; an odd count
	 * such as 3 tries Facebook first, then Google. Only an ad that reports itself loaded is shown,
	 * so at most one appears per call. The two Google branches attach different listener classes.
	 */
	final void showInterstitialAd() {
		if (!DialogHelper.isPremium(getApplicationContext())) {
			int adCounter = DialogHelper.getCounter(this, "SETTINGS_INTER_AD");

			if ((adCounter % 2) == 0) {
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
					interstitialAd.setAdListener(new SettingsAdCloseListener(this));
				} else if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
					facebookInterstitialAd.show();
					facebookInterstitialAd.setAdListener(interstitialListener);
				}
			} else {
				if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
					facebookInterstitialAd.show();
					facebookInterstitialAd.setAdListener(interstitialListener);
				} else if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
					interstitialAd.setAdListener(new SettingsAdListener(this));
				}
			}
		}
	}

	/**
	 * Requires interstitialAd to be non-null, since it is dereferenced directly here.
	 */
	final void loadInterstitialAd() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Resets the flag and icon even when nothing is playing. The player is stopped, released and
	 * cleared only if it is still playing, and exceptions from it are swallowed so the icon update
	 * still runs.
	 */
	public void stopAlarmSound() {
		playing = false;
		try {
			if (player != null && player.isPlaying()) {
				player.stop();
				player.release();
				player = null;
			}
		} catch (Exception e) {}
		playButton.setBackgroundResource(R.drawable.play_violet);
	}

	@Override
	public void onBackPressed() {
		// Same stop, ad and finish sequence as the toolbar home button.
		stopAlarmSound();
		showInterstitialAd();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		Toolbar myToolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//Apply Theme
		ViewGroup myContainer = (ViewGroup)findViewById(R.id.settings_layout);
		DialogHelper.applyTheme(myContainer, DialogHelper.themeColor);

		// The b07 bitmap is tiled in both directions as the scroll view's background.
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.b07);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		findViewById(R.id.SCROLLER_ID).setBackgroundDrawable(bd);
		String prefs = getPackageName() + "_PREF";
		SharedPreferences settings = getSharedPreferences(prefs, MODE_PRIVATE); 

		// Defaults used when a key is absent: West Bengal calendar, Bisuddha type, frequency code
		// 1, snooze 5, beep index 6, background 1 and volume action 0.
		boolean isWbCal = settings.getBoolean("IS_WEST_BENGAL_CAL", true);
		calTypeGroup = (RadioGroup)findViewById(R.id.radioGroup_cal_type);
		RadioButton calTypeRadio = null;
		if (isWbCal) {
			calTypeRadio = (RadioButton) findViewById(R.id.radio_wb); 
			calTypeRadio.setChecked(true);
		}
		else {
			calTypeRadio = (RadioButton) findViewById(R.id.radio_bd); 
			calTypeRadio.setChecked(true);
		}

		boolean isBisuddha = settings.getBoolean("IS_WB_CAL_TYPE_BISUDDHA", true);
		wbCalTypeGroup = (RadioGroup)findViewById(R.id.radioGroup_wb_cal_type);
		RadioButton wbCalTypeRadio = null;
		if (isBisuddha) {
			wbCalTypeRadio = (RadioButton) findViewById(R.id.radio_wb_bisuddha);
			wbCalTypeRadio.setChecked(true);
		}
		else {
			wbCalTypeRadio = (RadioButton) findViewById(R.id.radio_wb_surya);
			wbCalTypeRadio.setChecked(true);
		}

		((RadioButton)findViewById(R.id.radio_wb_bisuddha)).setOnCheckedChangeListener(new WbRadioCheckListener(this));

		annFreqGroup = (MultiRowsRadioGroup)findViewById(R.id.radioGroup_ann_freq);
		// A stored code outside 1 to 7 leaves no frequency button checked by this code.
		int freq = settings.getInt("ANN_FREQ", 1);
		if (freq == 1) 
			((RadioButton) findViewById(R.id.radio_freq_5)).setChecked(true);
		else if (freq == 2) 
			((RadioButton) findViewById(R.id.radio_freq_10)).setChecked(true);
		else if (freq == 3) 
			((RadioButton) findViewById(R.id.radio_freq_15)).setChecked(true);
		else if (freq == 4) 
			((RadioButton) findViewById(R.id.radio_freq_30)).setChecked(true);
		else if (freq == 5) 
			((RadioButton) findViewById(R.id.radio_freq_60)).setChecked(true);
		else if (freq == 6) 
			((RadioButton) findViewById(R.id.radio_freq_no)).setChecked(true);
		else if (freq == 7) 
			((RadioButton) findViewById(R.id.radio_freq_custom)).setChecked(true);

		snoozeGroup = (MultiRowsRadioGroup)findViewById(R.id.radioGroup_snooze);
		// Only 5 and 10 are offered; any other stored value checks neither button.
		int snoozeMin = settings.getInt("SNOOZE_MIN", 5);
		if (snoozeMin == 5) 
			((RadioButton) findViewById(R.id.radio_snooze_5)).setChecked(true);
		else if (snoozeMin == 10) 
			((RadioButton) findViewById(R.id.radio_snooze_10)).setChecked(true);

		alarmNameInput = (EditText)findViewById(R.id.alarm_name);
		alarmNameInput.setText(settings.getString("ALARM_TEXT", ""));

		customHour = settings.getInt("ALARM_CUSTOM_HOUR", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		customMinute = settings.getInt("ALARM_CUSTOM_MIN", Calendar.getInstance().get(Calendar.MINUTE));
		
		// Converts the 24-hour time to 12-hour text: hour 0 with minute 7 gives 12:07 AM, hour 12
		// gives 12 PM, and hour 13 with minute 5 gives 1:05 PM.
		String timeText = "Alarm Time @ " + 
				(customHour <= 12 ? (customHour == 0 ? "12" : customHour) : (customHour - 12)) + ":" +
				(customMinute < 10 ? ("0" + customMinute) :  customMinute) + " " +
				(customHour < 12 ? "AM" : "PM");
		
		((RadioButton)findViewById(R.id.radio_freq_custom)).setText(timeText);
		((RadioButton)findViewById(R.id.radio_freq_custom)).setOnClickListener(new AlarmTimeClickListener(this));

		vibrateCheckBox = (CheckBox)findViewById(R.id.vibrate_checkbox);
		boolean isVibrateChecked = settings.getBoolean("IS_VIBRATE_CHECKED", true);
		vibrateCheckBox.setChecked(isVibrateChecked);

		notifCheckBox = (CheckBox)findViewById(R.id.notif_checkbox);
		boolean isNotifChecked = settings.getBoolean("IS_NOTIF_CHECKED", true);
		notifCheckBox.setChecked(isNotifChecked);
		notifCheckBox.setOnCheckedChangeListener(new NotifCheckListener(this));

		//Alarm Spinner
		alarmSpinner = (Spinner) findViewById(R.id.alarm_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_text,
				alarmBeepNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alarmSpinner.setAdapter(adapter);
		int alarmId = settings.getInt("ALARM_ID", 6);
		// setSelection uses the stored index directly, so the index must stay within the 17 beep
		// names.
		alarmSpinner.setSelection(alarmId);
		alarmSpinner.setOnItemSelectedListener(
				new SpinnerAlarmListener(this));

		playButton = (ImageButton) findViewById(R.id.alarm_play_btn);
		playButton.setOnClickListener(
				new PlayButtonListener(this));


		//Bg-Color Spinner
		bgColorSpinner = (Spinner) findViewById(R.id.bg_color_spinner);
		ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_text,
				colorNames);
		colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bgColorSpinner.setAdapter(colorAdapter);
		int color = settings.getInt("WIDGET_BACK", 1);
		bgColorSpinner.setSelection(color);
		bgColorSpinner.setOnItemSelectedListener(
				new BgColorSpinnerListener(this));

		volBtnSpinner = (Spinner) findViewById(R.id.vol_btn_spinner);
		ArrayAdapter<String> volActionAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_text,
				volActionNames);
		volActionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		volBtnSpinner.setAdapter(volActionAdapter);
		int actionId = settings.getInt("VOL_BTN_ACTION", 0);
		volBtnSpinner.setSelection(actionId);
		volBtnSpinner.setOnItemSelectedListener(
				new VolumeActionSpinnerListener(this));


		//Save btn
		Button btnSave = (Button) findViewById(R.id.btn_save);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			MaterialRippleLayout.on(btnSave)
			.rippleColor(Color.WHITE)
			.rippleAlpha(0.4f)
			.rippleOverlay(true)
			.rippleHover(true)
			.create();
		}
		btnSave.setOnClickListener(
				new SaveButtonListener(this));

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.display, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_share) {
			DialogHelper.performAction(this, 1, null);
		} 
		else if(id == R.id.action_facebook) {
			DialogHelper.performAction(this, 4, null);
		}
		else if (id == android.R.id.home) {
			stopAlarmSound();
			showInterstitialAd();
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops a running preview whenever the activity is no longer visible.
		stopAlarmSound();
	}

}
