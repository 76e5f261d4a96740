// Stand-in for the Unity Ads SDK (com.unity3d.ads.metadata): metadata the app hands the SDK. commit() stores the
// entries, under the category's prefix, in the app's SharedPreferences "unityads-metadata".
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
	private final Context context;
	private final String category;
	private final Map<String, String> entries = new LinkedHashMap<>();

	MetaData(Context context, String category) {
		this.context = context.getApplicationContext();
		this.category = category;
	}

	void set(String key, String value) {
		entries.put(category + "." + key, value);
	}

	public void commit() {
		SharedPreferences.Editor editor = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> e : entries.entrySet()) editor.putString(e.getKey(), e.getValue());
		editor.apply();
	}
}
