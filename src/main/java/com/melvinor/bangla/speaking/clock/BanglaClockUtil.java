/*
 * Static helper for a speaking Bengali clock. It reads settings from the preferences field,
 * derives the Bengali year, day, month and season from the device date, and plays an announcement
 * as a queue of raw audio clips. preferences and context must be set before any getter or
 * startAlarm runs. getBengaliDay sets the static monthIndex that getBanglaMonthName and
 * getSeasonName read, so it must run before them. startAlarm fills clipQueue and plays clip 0 with
 * a ClipCompletionListener attached; stopAlarm releases the player and cancels vibration.
 */
package com.melvinor.bangla.speaking.clock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.melvinor.util.DialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BanglaClockUtil {
	public static SharedPreferences preferences;
	public static Context context;
	public static Activity activity;

	// Alarm clip queue
	static List clipQueue;
	// Last played clip index
	static int clipIndex;
	/**
	 * Replays done in the current series; ClipCompletionListener stops after 4.
	 */
	static int repeatCount;
	// Whether the current alarm series is active - to prevent from overlapping
	static boolean isAlarmActive;
	// Media player to play alarm
	private static MediaPlayer mediaPlayer;
	/**
	 * Kept so that stopAlarm can cancel the repeating pattern started by startAlarm.
	 */
	private static Vibrator vibrator;
	/**
	 * Set by playClip and cleared by stopAlarm; while it is true, playClip does nothing, so no
	 * second player is created over a playing one.
	 */
	static boolean isPlaying;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) maps to entry 0.
	 */
	private static String[] dayNames = { "রবিবার", "সোমবার", "মঙ্গলবার", "বুধবার", "বৃহস্পতিবার",
			"শুক্রবার", "শনিবার" };
	/**
	 * Twelve names indexed by monthIndex. Index 0 is the month that begins at the Bengali year
	 * start computed by getBengaliYearStart.
	 */
	private static String[] banglaMonthNames = { "বৈশাখ", "জ্যৈষ্ঠ", "\u0986\u09b7\u09be\u09a2\u09bc", "শ্রাবণ", "ভাদ্র",
			"আশ্বিন", "কার্তিক", "\u0985\u0997\u09cd\u09b0\u09b9\u09be\u09af\u09bc\u09a3", "পৌষ", "মাঘ", "ফাল্গুন", "চৈত্র" };
	/**
	 * Six seasons; getSeasonName gives each one two consecutive monthIndex values.
	 */
	private static String[] seasonNames = { "গ্রীষ্মকাল", "বর্ষাকাল", "শরৎকাল", "হেমন্তকাল",
			"শীতকাল", "বসন্তকাল" };
	/**
	 * Indexed directly by Calendar.MONTH, which is 0 for January.
	 */
	private static String[] gregorianMonthNames = { "\u099c\u09be\u09a8\u09c1\u09df\u09be\u09b0\u09bf",
			"\u09ab\u09c7\u09ac\u09cd\u09b0\u09c1\u09af\u09bc\u09be\u09b0\u09bf", "মার্চ", "এপ্রিল",
			"মে", "জুন", "জুলাই", "অগাস্ট", "সেপ্টেম্বর", "অক্টোবর", "নভেম্বর", "ডিসেম্বর" };

	/**
	 * Written only by getBengaliDay. Until that method runs, month and season lookups see index 0
	 * or a value left from an earlier call.
	 */
	public static int monthIndex;

	public static boolean isWestBengal() {
		// Defaults to true when unset. True selects the West Bengal month lengths and a year start
		// on 15 April instead of 14 April.
		return preferences.getBoolean("IS_WEST_BENGAL_CAL", true);
	}

	public static boolean isBisuddhaType() {
		// Matters only when isWestBengal is also true; it then chooses between the two fixed West
		// Bengal month-length sets.
		return preferences.getBoolean("IS_WB_CAL_TYPE_BISUDDHA", true);
	}

	// Announcements frequency
	public static int getAnnFrequency() {
		// A value of 7 makes startAlarm repeat its vibration pattern until stopAlarm cancels it.
		return preferences.getInt("ANN_FREQ", 1);
	}

	// Alarm ID
	public static int getAlarmId() {
		// Appended to "a_" to pick the alarm tone clip, so the default 6 resolves the raw resource
		// a_6.
		return preferences.getInt("ALARM_ID", 6);
	}

	/**
	 * Unless a clip is already playing, creates a new player for the resource id at clipPosition
	 * in clipQueue and starts it. The completion listener attached afterwards handles the end of
	 * the clip.
	 */
	static void playClip(int clipPosition) {
		if (!isPlaying) {
			// Create media player from resource clip
			mediaPlayer = MediaPlayer.create(context,
					(Integer) clipQueue.get(clipPosition));
			mediaPlayer.start();
			isPlaying = true;
			// Set completion listener
			mediaPlayer.setOnCompletionListener(new ClipCompletionListener());
		}
	}

	public static int getCustomHour() {
		return preferences.getInt("ALARM_CUSTOM_HOUR", 0);
	}

	public static int getCustomMinute() {
		return preferences.getInt("ALARM_CUSTOM_MIN", 0);
	}

	public static boolean isVibrateChecked() {
		return preferences.getBoolean("IS_VIBRATE_CHECKED",
				true);
	}

	public static boolean isNotifChecked() {
		return preferences.getBoolean("IS_NOTIF_CHECKED", true);
	}

	/**
	 * Counts days since the Bengali year start, then subtracts month lengths until the remainder
	 * fits in a month; the remainder is the day of the month and the loop count becomes
	 * monthIndex. With West Bengal Bisuddha lengths (30, 32, ...), 35 days minus 30 leaves day 5
	 * of month index 1.
	 */
	public static int getBengaliDay() {
		Calendar startDate = BanglaClockUtil.getBengaliYearStart();
		// Adding one makes the start date itself day 1 rather than day 0.
		int days = DialogHelper.daysBetween(startDate, Calendar.getInstance()) + 1;
		int monthIndex = 0;
		// The month lengths are rebuilt from preferences on every pass, and the index wraps to 0
		// after 11.
		while (getMonthLengths()[monthIndex] < days) {
			days -= getMonthLengths()[monthIndex];
			monthIndex++;
			if (monthIndex > 11) {
				monthIndex = 0;
			}
		}
		BanglaClockUtil.monthIndex = monthIndex;
		return days;
	}

	public static String getBanglaMonthName() {
		return banglaMonthNames[monthIndex];
	}

	public static String getTimeOfDayName() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String timeOfDay = "";
		// Every hour from 0 to 23 falls in one band; 20 to 23 and 0 to 4 share the same name.
		if (hour >= 5 && hour <= 6) {
			timeOfDay = "ভোর";
		} else if (hour >= 7 && hour <= 9) {
			timeOfDay = "সকাল";
		} else if (hour >= 10 && hour <= 12) {
			timeOfDay = "বেলা";
		} else if (hour >= 13 && hour <= 15) {
			timeOfDay = "দুপুর";
		} else if (hour >= 16 && hour <= 17) {
			timeOfDay = "বিকেল";
		} else if (hour >= 18 && hour <= 19) {
			timeOfDay = "সন্ধ্যে";
		} else if (hour >= 20 && hour <= 23) {
			timeOfDay = "রাত";
		} else if (hour >= 0 && hour <= 4) {
			timeOfDay = "রাত";
		}
		return timeOfDay;
	}

	public static int getTimeOfDayClip() {
		// Uses the same hour bands as getTimeOfDayName. The 5 to 6 branch is empty because bhor is
		// already the starting value.
		int timeOfDayClip = R.raw.bhor;
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour >= 5 && hour <= 6) {
		} else if (hour >= 7 && hour <= 9) {
			timeOfDayClip = R.raw.sakal;
		} else if (hour >= 10 && hour <= 12) {
			timeOfDayClip = R.raw.bela;
		} else if (hour >= 13 && hour <= 15) {
			timeOfDayClip = R.raw.dupur;
		} else if (hour >= 16 && hour <= 17) {
			timeOfDayClip = R.raw.bikel;
		} else if (hour >= 18 && hour <= 19) {
			timeOfDayClip = R.raw.sondhye;
		} else if (hour >= 20 && hour <= 23) {
			timeOfDayClip = R.raw.raat;
		} else if (hour >= 0 && hour <= 4) {
			timeOfDayClip = R.raw.raat;
		}
		return timeOfDayClip;
	}

	public static String getDayName() {
		Calendar calendar = Calendar.getInstance();
		return dayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getSeasonName() {
		String seasonName = "";
		if (monthIndex == 0 || monthIndex == 1) {
			seasonName = seasonNames[0]; // গ্রীষ্মকাল
		} else if (monthIndex == 2 || monthIndex == 3) {
			seasonName = seasonNames[1]; // বর্ষাকাল
		} else if (monthIndex == 4 || monthIndex == 5) {
			seasonName = seasonNames[2]; // শরৎকাল
		} else if (monthIndex == 6 || monthIndex == 7) {
			seasonName = seasonNames[3]; // হেমন্তকাল
		} else if (monthIndex == 8 || monthIndex == 9) {
			seasonName = seasonNames[4]; // শীতকাল
		} else if (monthIndex == 10 || monthIndex == 11) {
			seasonName = seasonNames[5]; // বসন্তকাল
		}
		return seasonName;
	}

	public static int getBengaliYear() {
		Calendar actualDate = Calendar.getInstance();
		// 2024 gives 1431; before April 15 the previous year applies, so 10 March 2024 gives 1430.
		int actualYear = actualDate.get(Calendar.YEAR) + 1422 - 2015;
		int actualMonth = actualDate.get(Calendar.MONTH);
		int actualDay = actualDate.get(Calendar.DATE);
		if (actualMonth < Calendar.APRIL || (actualMonth == Calendar.APRIL && actualDay < 15)) {
			return actualYear - 1;
		} else {
			return actualYear;
		}
	}

	public static String getGregorianMonthName() {
		Calendar currentDate = Calendar.getInstance();
		int currentMonthIndex = currentDate.get(Calendar.MONTH);
		return gregorianMonthNames[currentMonthIndex];
	}

	// Start a series of Bengali Clock announcements based on selected frequency
	public static void startAlarm() {
		// Guard so that a call while a series runs does nothing; stopAlarm clears the flag.
		if (!isAlarmActive) {
			isAlarmActive = true;
			// Reset so that playback begins at the first clip with no repeats counted.
			clipIndex = 0;
			repeatCount = 0;
			if (clipQueue != null) {
				clipQueue.clear();
			} else {
				clipQueue = new ArrayList();
			}
			// Announcement frequency
			int alarmFreq = getAnnFrequency();

			// Calendar.HOUR is the 12-hour field (0 to 11), so 13:47 gives hour 1 and the clip
			// h_1.
			int currentHour = Calendar.getInstance()
					.get(Calendar.HOUR);
			int currentMinute = Calendar.getInstance()
					.get(Calendar.MINUTE);
			// Floors the minute to a multiple of five to match the m_ clips, so 47 becomes 45 and
			// gives m_45.
			if (currentMinute % 5 != 0) {
				currentMinute = currentMinute - (currentMinute % 5);
			}

			// Alarm tone
			String clipName = "a_" + getAlarmId();
			// Clips are found as raw resource ids by name at run time. The queue order is tone,
			// ekhan, time of day, hour, then minute.
			clipQueue.add(DialogHelper.getResourceId(context, clipName, "raw"));

			// "ekhan"
			clipQueue.add(R.raw.ekhan);

			// Time of day
			clipQueue.add(getTimeOfDayClip());

			// Hour
			clipName = "h_" + currentHour;
			clipQueue.add(DialogHelper.getResourceId(context, clipName, "raw"));

			// On the hour no minute clip is queued, so the queue holds four clips instead of five.
			if (currentMinute != 0) {
				// Minute
				clipName = "m_" + currentMinute;
				clipQueue.add(DialogHelper.getResourceId(context, clipName, "raw"));
			}

			if (isVibrateChecked()) {
				vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				// 0 - start immediately, 1 - vibrate for 500 ms, 2 - pause
				// for 1000 ms and repeat
				long[] pattern = { 0, 500, 1000 };
				if (vibrator.hasVibrator()) {
					// Frequency 7 loops the pattern from index 0 until stopAlarm cancels it; any
					// other frequency gives a single 500 ms buzz.
					if (alarmFreq == 7) {
						vibrator.vibrate(pattern, 0); // -1 disables repeat
					} else {
						vibrator.vibrate(500);
					}
				}
			}
			// Start playing the first clip in the list
			playClip(0);
		}
	}

	public static void stopAlarm() {
		// The player is released only while a series is active. The flags and the vibration are
		// reset whether or not a series was running.
		if (mediaPlayer != null && isAlarmActive) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		isAlarmActive = false;
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	private static final Integer[] getMonthLengths() {
		// Each set has twelve lengths from index 0. Both West Bengal sets sum to 365 days. The
		// third set sums to 365, or 366 when the current Gregorian year is a leap year, which
		// makes index 10 31 days long.
		if (isWestBengal() && isBisuddhaType()) {
			return new Integer[] { 30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30,
					30 };
		} else if (isWestBengal() && !isBisuddhaType()) {
			return new Integer[] { 31, 31, 32, 31, 31, 31, 30, 29, 29, 30, 30,
					30 };
		} else {
			Calendar cal = Calendar.getInstance();
			return new Integer[] {
					31,
					31,
					31,
					31,
					31,
					30,
					30,
					30,
					30,
					30,
					(DialogHelper.isLeapYear(cal.get(Calendar.YEAR)) ? 31 : 30),
					30 };
		}
	}

	private static Calendar getBengaliYearStart() {
		Calendar startDate = Calendar.getInstance();
		// The start of the Bengali year that getBengaliYear names. On 14 April in Bangladesh that
		// is last year's start, and getBengaliDay's wrap counts the day as day 1. The time fields
		// keep the current time.
		startDate.set(getBengaliYear() + 2015 - 1422, Calendar.APRIL, (isWestBengal() ? 15 : 14));
		return startDate;
	}
}
