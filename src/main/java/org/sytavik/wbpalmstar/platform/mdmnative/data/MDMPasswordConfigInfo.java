/*
 * Holds password-policy settings read from a property-list dictionary and passes them between
 * Android components as a Parcelable. fromDictionary copies each key it finds into an int field,
 * turning booleans into 1 or 0 and numbers via their text form; fields whose key is absent keep
 * -1, except minComplexChars, which keeps 0. writeToParcel writes the ten ints in a fixed order
 * that the CREATOR must read back in the same order.
 */
package org.sytavik.wbpalmstar.platform.mdmnative.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dd.plist.NSDictionary;

import unnamed.PasswordConfigInfoCreator;

public class MDMPasswordConfigInfo
  implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new PasswordConfigInfoCreator();
  public int allowSimple = -1;
  public int forcePin = -1;
  public int maxFailedAttempts = -1;
  public int maxGracePeriod = -1;
  public int maxInactivity = -1;
  public int maxPinAgeInDays = -1;
  public int minComplexChars;
  public int minLength = -1;
  public int pinHistory = -1;
  public int requireAlphanumeric = -1;

  public static MDMPasswordConfigInfo fromDictionary(NSDictionary dictionary)
  {
    MDMPasswordConfigInfo info = new MDMPasswordConfigInfo();
    if (dictionary.containsKey("forcePIN"))
    {
      int flag = 0;
      // The value's text is compared with "true" exactly, so any other text, e.g. "false" or
      // "yes", gives 0.
      if (dictionary.get("forcePIN").toString().equals("true"))
        flag = 1;
      info.forcePin = flag;
    }
    if (dictionary.containsKey("allowSimple"))
    {
      int flag = 0;
      if (dictionary.get("allowSimple").toString().equals("true"))
        flag = 1;
      info.allowSimple = flag;
    }
    if (dictionary.containsKey("requireAlphanumeric"))
    {
      int flag = 0;
      if (dictionary.get("requireAlphanumeric").toString().equals("true"))
        flag = 1;
      info.requireAlphanumeric = flag;
    }
    if (dictionary.containsKey("minLength"))
      info.minLength = Integer.parseInt(dictionary.get("minLength").toString());
    if (dictionary.containsKey("minComplexChars"))
      info.minComplexChars = Integer.parseInt(dictionary.get("minComplexChars").toString());
    if (dictionary.containsKey("maxPINAgeInDays"))
      info.maxPinAgeInDays = Integer.parseInt(dictionary.get("maxPINAgeInDays").toString());
    if (dictionary.containsKey("maxInactivity"))
      info.maxInactivity = Integer.parseInt(dictionary.get("maxInactivity").toString());
    if (dictionary.containsKey("maxGracePeriod"))
      info.maxGracePeriod = Integer.parseInt(dictionary.get("maxGracePeriod").toString());
    if (dictionary.containsKey("maxFailedAttempts"))
      info.maxFailedAttempts = Integer.parseInt(dictionary.get("maxFailedAttempts").toString());
    if (dictionary.containsKey("pinHistory"))
      info.pinHistory = Integer.parseInt(dictionary.get("pinHistory").toString());
    return info;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // The write order differs from the declaration order: the first int is forcePin, the third
    // allowSimple; reordering these lines breaks any reader expecting this layout.
    parcel.writeInt(this.forcePin);
    parcel.writeInt(this.requireAlphanumeric);
    parcel.writeInt(this.allowSimple);
    parcel.writeInt(this.minLength);
    parcel.writeInt(this.minComplexChars);
    parcel.writeInt(this.maxPinAgeInDays);
    parcel.writeInt(this.maxInactivity);
    parcel.writeInt(this.maxGracePeriod);
    parcel.writeInt(this.maxFailedAttempts);
    parcel.writeInt(this.pinHistory);
  }
}
