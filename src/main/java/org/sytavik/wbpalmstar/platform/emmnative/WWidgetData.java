package org.sytavik.wbpalmstar.platform.emmnative;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.WWidgetDataCreator;

/**
 * The app's description as the management client uses it: d appId, e name, f type, i version,
 * B appKey; s non-zero keeps per-app preferences; u spaceStatus, w cache flag; y disabled plugins,
 * z disabled windows, A disabled window patterns. Written in the order WWidgetDataCreator reads.
 */
public class WWidgetData implements Parcelable {
	public static final Parcelable.Creator CREATOR = new WWidgetDataCreator();

	public int a;
	public String b, c, d, e, f, g, h, i, j, k, l, m, n, o, p;
	public int q;
	public String r;
	public int s;
	public String t;
	public int u, v, w, x;
	public String[] y, z, A;
	public String B;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(a);
		for (String value : new String[]{b, c, d, e, f, g, h, i, j, k, l, m, n, o, p}) {
			dest.writeString(value);
		}
		dest.writeInt(q);
		dest.writeString(r);
		dest.writeInt(s);
		dest.writeString(t);
		dest.writeInt(u);
		dest.writeInt(v);
		dest.writeInt(w);
		dest.writeInt(x);
		dest.writeStringArray(y);
		dest.writeStringArray(z);
		dest.writeStringArray(A);
		dest.writeString(B);
	}
}
