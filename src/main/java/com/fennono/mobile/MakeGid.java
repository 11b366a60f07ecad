package com.fennono.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

/**
 * Keeps an ID string in a file named "BrAgent" at the external storage root, and in private
 * preferences with the same name.
 */
public class MakeGid {

	static MakeGid instance;
	private static final String filename = "BrAgent";
	private static final String GID = "gid";

	private MakeGid() {
	}

	/**
	 * Lazy singleton with no synchronization. Two threads may each create an instance, but it
	 * holds no state.
	 */
	public static MakeGid getInstance() {
		if (instance == null)
			instance = new MakeGid();
		return instance;
	}

	/**
	 * Does nothing when external storage is not mounted. An empty or null gid is replaced by a new
	 * ID. The stream is closed even if the write throws.
	 */
	public void write2External(String gid) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File f = Environment.getExternalStorageDirectory();
			File fileDir = new File(f, filename);
			try (FileOutputStream os = new FileOutputStream(fileDir)) {

				boolean empty = TextUtils.isEmpty(gid);
				if (empty) {
					gid = createUUID();
				}
				os.write(gid.getBytes("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Joins all lines with no separator. Returns "" when storage is unmounted, the file is absent
	 * or reading fails.
	 */
	public String readfromExternal() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File f = Environment.getExternalStorageDirectory();
			File fileDir = new File(f, filename);
			if (fileDir.exists()) {
				try (BufferedReader br = new BufferedReader(
							new FileReader(fileDir))) {
					String readline = "";
					StringBuffer sb = new StringBuffer();
					while ((readline = br.readLine()) != null) {
						sb.append(readline);
					}
					return sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	public void write2SharedPreferences(String gid, Context context) {
		if (TextUtils.isEmpty(gid)) {
			gid = createUUID();
		}
		SharedPreferences sp = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(GID, gid);
		edit.commit();
	}

	public String readfromSharedPreferences(Context context) {
		SharedPreferences sp = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		String gid = sp.getString(GID, "");
		return gid;
	}

	/**
	 * Format is epoch milliseconds, then "&", then the 36-character random UUID, e.g.
	 * "1234567890123&" followed by the UUID.
	 */
	public String createUUID() {
		UUID uuid = UUID.randomUUID();
		Date date = new Date();
		String gid = date.getTime() + "&" + uuid.toString();
		return gid;
	}
}
