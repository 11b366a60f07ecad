/*
 * Builds the settings screen and checks the version summaries. It checks that the best-photo count
 * and tick list preferences accept a new value through their change listeners and then show the
 * matching entry as their summary, and that the back button inside the preference list finishes
 * the activity.
 */
package com.dalvavex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void showsVersionsAndChosenEntriesAndClosesOnBack() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("1.0.0.0\n像素判定的人脸引擎替身", settings.findPreference("version_info").getSummary().toString());
		assertEquals("1.0.0", settings.findPreference("app_version").getSummary().toString());
		ListPreference count = (ListPreference) settings.findPreference("bestphoto_count");
		Preference.OnPreferenceChangeListener listener = count.getOnPreferenceChangeListener();
		// The listener returns true, which makes the preference keep the new value.
		assertTrue(listener.onPreferenceChange(count, "5"));
		assertEquals("5张", count.getSummary().toString());
		ListPreference tick = (ListPreference) settings.findPreference("is_open_tick");
		tick.getOnPreferenceChangeListener().onPreferenceChange(tick, "0");
		assertEquals("关闭", tick.getSummary().toString());
		// Idling the main looper first lets pending work on the list view run before the back
		// button is looked up inside it.
		shadowOf(Looper.getMainLooper()).idle();
		settings.getListView().findViewById(com.telderia.wangdai.R.id.btn_pref_back).performClick();
		assertTrue(settings.isFinishing());
	}
}
