/*
 * Rebuilds an MDMPasswordConfigInfo from a Parcel by reading ten ints into its fields in a fixed
 * order. That order must match the order in which the ints were written, or values land in the
 * wrong fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.sytavik.wbpalmstar.platform.mdmnative.data.MDMPasswordConfigInfo;

public final class PasswordConfigInfoCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		MDMPasswordConfigInfo info = new MDMPasswordConfigInfo();
		info.forcePin = parcel.readInt();
		info.requireAlphanumeric = parcel.readInt();
		info.allowSimple = parcel.readInt();
		info.minLength = parcel.readInt();
		info.minComplexChars = parcel.readInt();
		info.maxPinAgeInDays = parcel.readInt();
		info.maxInactivity = parcel.readInt();
		info.maxGracePeriod = parcel.readInt();
		info.maxFailedAttempts = parcel.readInt();
		info.pinHistory = parcel.readInt();
		return info;
	}

	@Override
	public final Object[] newArray(int size) {
		// newArray returns an empty typed array of the requested length.
		return new MDMPasswordConfigInfo[size];
	}
}
