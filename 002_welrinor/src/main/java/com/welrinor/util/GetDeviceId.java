package com.welrinor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class GetDeviceId {

	/** A code that stays the same for this device: its ANDROID_ID, or else an id made once and kept. */
	public static String onlyOne(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// 9774d56d682e549c is the id that many devices share
		if (id != null && id.length() > 0 && !id.equals("9774d56d682e549c")) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		id = sp.getString("deviceid", "");
		if (id.equals("")) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("deviceid", id).commit();
		}
		return id;
	}
}
