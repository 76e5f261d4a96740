// Stand-in for the Unity Ads SDK (com.unity3d.ads.metadata): the mediation layer's name and version.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MediationMetaData extends MetaData {
	public MediationMetaData(Context context) {
		super(context, "mediation");
	}

	public void setName(String name) {
		set("name", name);
	}

	public void setVersion(String version) {
		set("version", version);
	}
}
