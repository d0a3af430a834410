/*
 * Rebuilds a WWidgetData from a Parcel by reading its fields in a fixed order: ints and strings,
 * three string arrays, then appKey last. The order and types must match the writer exactly,
 * because one shifted read misaligns every later field. newArray supplies the typed array the
 * Parcelable machinery requests.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.sytavik.wbpalmstar.platform.emmnative.WWidgetData;

public final class WWidgetDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        WWidgetData res = new WWidgetData();
        res.a = source.readInt();
        res.b = source.readString();
        res.c = source.readString();
        res.appId = source.readString();
        res.appName = source.readString();
        res.appType = source.readString();
        res.g = source.readString();
        res.h = source.readString();
        res.appVersion = source.readString();
        res.j = source.readString();
        res.k = source.readString();
        res.l = source.readString();
        res.m = source.readString();
        res.n = source.readString();
        res.o = source.readString();
        res.p = source.readString();
        res.q = source.readInt();
        res.r = source.readString();
        res.s = source.readInt();
        res.t = source.readString();
        res.spaceStatus = source.readInt();
        res.v = source.readInt();
        res.cacheFlag = source.readInt();
        res.x = source.readInt();
        res.disabledPlugins = source.createStringArray();
        res.disabledWindows = source.createStringArray();
        res.disabledWindowPatterns = source.createStringArray();
        // appKey comes after the three arrays; DeviceInfo.buildSignature reads it.
        res.appKey = source.readString();
        return res;
    }

    @Override
    public final Object[] newArray(int size) {
        return new WWidgetData[size];
    }
}
