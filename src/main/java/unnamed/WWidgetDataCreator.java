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
        res.d = source.readString();
        res.e = source.readString();
        res.f = source.readString();
        res.g = source.readString();
        res.h = source.readString();
        res.i = source.readString();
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
        res.u = source.readInt();
        res.v = source.readInt();
        res.w = source.readInt();
        res.x = source.readInt();
        res.y = source.createStringArray();
        res.z = source.createStringArray();
        res.A = source.createStringArray();
        res.B = source.readString();
        return res;
    }

    @Override
    public final Object[] newArray(int size) {
        return new WWidgetData[size];
    }
}
