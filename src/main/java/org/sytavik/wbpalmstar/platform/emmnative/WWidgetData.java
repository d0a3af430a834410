package org.sytavik.wbpalmstar.platform.emmnative;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.WWidgetDataCreator;

/**
 * The app's description as the management client uses it. spaceStatus and cacheFlag come from the
 * server's update answer; s non-zero keeps per-app preferences. The other one-letter fields are
 * only carried through the parcel, written in the order WWidgetDataCreator reads.
 */
public class WWidgetData implements Parcelable {
	public static final Parcelable.Creator CREATOR = new WWidgetDataCreator();

	public int a;
	public String b, c, appId, appName, appType, g, h, appVersion, j, k, l, m, n, o, p;
	public int q;
	public String r;
	public int s;
	public String t;
	public int spaceStatus, v, cacheFlag, x;
	public String[] disabledPlugins, disabledWindows, disabledWindowPatterns;
	public String appKey;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(a);
		for (String value : new String[]{b, c, appId, appName, appType, g, h, appVersion, j, k, l, m, n, o, p}) {
			dest.writeString(value);
		}
		dest.writeInt(q);
		dest.writeString(r);
		dest.writeInt(s);
		dest.writeString(t);
		dest.writeInt(spaceStatus);
		dest.writeInt(v);
		dest.writeInt(cacheFlag);
		dest.writeInt(x);
		dest.writeStringArray(disabledPlugins);
		dest.writeStringArray(disabledWindows);
		dest.writeStringArray(disabledWindowPatterns);
		dest.writeString(appKey);
	}
}
