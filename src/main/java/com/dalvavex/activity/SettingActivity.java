/*
 * Shows a preference screen built from an XML resource and reacts to edits of its list entries.
 * onCreate inflates the screen, inserts a custom header row with a back button, binds fields
 * through initPreference, then fills two read-only rows: one with the native library's version and
 * description, one with the installed package's version name. Summaries of the two list
 * preferences are rewritten as their values change.
 */
package com.dalvavex.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

import com.dalvavex.bean.so.OFVersionParam;
import com.dalvavex.szt.util.InvokeSoLib;
import com.dalvavex.view.PreferenceHead;
import com.telderia.wangdai.R;

import java.io.UnsupportedEncodingException;

public class SettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	ListPreference mBestPhCount;
	ListPreference mIsOpenTick;
	
	EditTextPreference  mUrl;
	EditTextPreference  mProjectId;

	SharedPreferences mPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.activity_setting);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The header's back button only closes this activity.
		PreferenceHead ph = new PreferenceHead(this);
		ph.setOnBackButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		
		// Order -1 places the header ahead of the XML-defined preferences, which keep their
		// default ordering.
		ph.setOrder(-1);
		
		PreferenceScreen ps = this.getPreferenceScreen();
		ps.addPreference(ph);
		// Must run after addPreferencesFromResource, since findPreference only searches the
		// inflated screen, and before the version code below, which writes to mVersionInfo.
		initPreference();
		
		
		// Without a native library instance the version row keeps whatever summary the XML gave
		// it.
		if(InvokeSoLib.getInstance()!=null){
			OFVersionParam ofVPram = new OFVersionParam();
			InvokeSoLib.getInstance().getVersion(ofVPram);
			String discription = "";
			try {
				// The native description bytes are decoded as GB2312; if the charset is
				// unsupported the description stays empty.
				discription = new String(ofVPram.strDescription,"gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String version = ofVPram.iVersion1+"."+ofVPram.iVersion2+"."+ofVPram.iVersion3+"."+ofVPram.iVersion4;
			
			mVersionInfo.setSummary(version+"\n"+discription);
		}
		
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		mAppVersion.setSummary(packInfo.versionName);
		
	}

	private Preference mVersionInfo;
	private Preference mAppVersion;
	
	/**
	 * Looks up each preference by its key string from resources; only the two list preferences get
	 * this activity as change listener, so edits to the URL and project id fields are saved
	 * without summary updates.
	 */
	private void initPreference() {
		mUrl = (EditTextPreference) findPreference(this.getResources().getString(R.string.server_address_key));
		mProjectId = (EditTextPreference) findPreference(this.getResources()
				.getString(R.string.project_id_key));

		mBestPhCount = (ListPreference) findPreference(this.getResources()
				.getString(R.string.bestphoto_count_key));
		mBestPhCount.setOnPreferenceChangeListener(this);

		mIsOpenTick = (ListPreference) findPreference(this.getResources()
				.getString(R.string.is_open_tick_key));
		mIsOpenTick.setOnPreferenceChangeListener(this);
		
		
		mVersionInfo = findPreference(this.getResources()
				.getString(R.string.version_info_key));
		
		mAppVersion = findPreference(this.getResources()
				.getString(R.string.app_version_key));
		
	}

	/**
	 * Replaces the summary with the entry label matching the new value, e.g. a value at index 2 of
	 * the entry values shows entries[2]. Returning true lets the framework persist the new value.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		if (preference.getKey().equals(
				this.getString(R.string.bestphoto_count_key))) {
			preference
					.setSummary(((ListPreference) preference).getEntries()[((ListPreference) preference)
							.findIndexOfValue((String) newValue)]);
		}

		if (preference.getKey().equals(
				this.getString(R.string.is_open_tick_key))) {
			preference
					.setSummary(((ListPreference) preference).getEntries()[((ListPreference) preference)
							.findIndexOfValue((String) newValue)]);
		}

		return true;
	}

	
}
