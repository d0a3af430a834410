/*
 * Builds a WifiConfigEntry holding a new WifiConfiguration from one plist dictionary of Wi-Fi
 * settings, filling in the SSID, the hidden flag, the security key and the HTTP proxy.
 * parseWifiConfig drives the work. getFieldValue reads a public field by name, and
 * setProxySettings sets the proxySettings enum field from a constant name; these are used for the
 * proxy members reached through reflection. An exception that reaches the outer catch, such as a
 * missing required key or an Auto proxy, makes the parse return null after logging the dictionary
 * with its passwords removed.
 */
package unnamed;

import android.net.wifi.WifiConfiguration;

import com.dd.plist.NSDictionary;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class WifiConfigParser
{
  /**
   * Needs SSID_STR, EncryptionType and ProxyType, plus whatever keys the chosen branches read. If
   * one of these is absent, the get(...).toString() chain throws into the outer catch and the
   * method returns null.
   */
  public static WifiConfigEntry parseWifiConfig(NSDictionary paramNSDictionary)
  {
    // Starts true and is cleared below unless HIDDEN_NETWORK is present and equals "true" ignoring
    // case.
    boolean bool = true;
    // Passwords are left out of the copy that may end up in the log
    NSDictionary localNSDictionary = new NSDictionary();
    // The copy is taken before removing the keys, so the caller's dictionary keeps its passwords.
    localNSDictionary.putAll(paramNSDictionary);
    localNSDictionary.remove("Password");
    localNSDictionary.remove("ProxyPassword");
    String loggedConfig = localNSDictionary.toString();
    WifiConfigEntry localWifiConfigEntry = new WifiConfigEntry();
    WifiConfiguration localWifiConfiguration = new WifiConfiguration();
    localWifiConfigEntry.setWifiConfig(localWifiConfiguration);
    try
    {
      if (paramNSDictionary.containsKey("AutoJoin"))
        localWifiConfigEntry.setNetId(paramNSDictionary.get("AutoJoin").toString().equals("true") ? 1 : 0);
      if (paramNSDictionary.containsKey("Type"))
      {
        String listType = paramNSDictionary.get("Type").toString();
        // Maps whitelist to 1, blacklist to 0, normal to -1 and restrictAll to 2. An unknown Type
        // leaves the entry's state unset.
        if ("whitelist".equals(listType))
        {
          localWifiConfigEntry.setState(1);
          AppLog.info("mdm", "white ");
        }
        else if ("blacklist".equals(listType))
        {
          localWifiConfigEntry.setState(0);
          AppLog.info("mdm", "black ");
        }
        else if ("normal".equals(listType))
        {
          localWifiConfigEntry.setState(-1);
          AppLog.info("mdm", "normal ");
        }
        else if ("restrictAll".equals(listType))
        {
          localWifiConfigEntry.setState(2);
          AppLog.info("mdm", "restrictAll ");
        }
      }
      // Wraps the SSID in double quotes, so Office becomes "Office" with quotes, which is the form
      // findConfiguredNetwork compares against.
      localWifiConfiguration.SSID = ("\"" + paramNSDictionary.get("SSID_STR").toString() + "\"");
      if ((!paramNSDictionary.containsKey("HIDDEN_NETWORK")) || (!paramNSDictionary.get("HIDDEN_NETWORK").toString().equalsIgnoreCase("true")))
        bool = false;
      localWifiConfiguration.hiddenSSID = bool;
      // Only "None" (any case) skips the password. Any other type reads Password, but only WEP and
      // WPA put it into the configuration.
      String encryptionType = paramNSDictionary.get("EncryptionType").toString();
      if (!encryptionType.equalsIgnoreCase("None"))
      {
        // Quoted the same way as the SSID, so secret is stored as "secret" including the quote
        // characters.
        String password = "\"" + paramNSDictionary.get("Password").toString() + "\"";
        if (encryptionType.equalsIgnoreCase("WEP"))
        {
          localWifiConfiguration.wepKeys[0] = password;
          localWifiConfiguration.wepTxKeyIndex = 0;
          localWifiConfiguration.allowedKeyManagement.set(0);
          localWifiConfiguration.allowedGroupCiphers.set(2);
        }
        else if (encryptionType.equalsIgnoreCase("WPA"))
        {
          localWifiConfiguration.preSharedKey = password;
          localWifiConfiguration.allowedKeyManagement.set(1);
          localWifiConfiguration.allowedAuthAlgorithms.set(0);
          localWifiConfiguration.allowedGroupCiphers.set(2);
          localWifiConfiguration.allowedPairwiseCiphers.set(1);
          localWifiConfiguration.allowedGroupCiphers.set(3);
          localWifiConfiguration.allowedPairwiseCiphers.set(2);
          localWifiConfiguration.status = 2;
        }
      }
      else
      {
        // An open network gets an empty quoted WEP key in slot 0.
        localWifiConfiguration.wepKeys[0] = "\"\"";
        localWifiConfiguration.allowedKeyManagement.set(0);
        localWifiConfiguration.wepTxKeyIndex = 0;
      }
      // None clears the proxy, Manual sets a static one, and Auto throws so the result is null.
      // Any other value leaves the proxy untouched.
      String proxyType = paramNSDictionary.get("ProxyType").toString();
      if (!proxyType.equalsIgnoreCase("None"))
      {
        if (proxyType.equalsIgnoreCase("Manual"))
        {
          String proxyHost = paramNSDictionary.get("ProxyServer").toString();
          // A non-numeric port makes parseInt throw. That happens outside the inner try, so the
          // whole entry becomes null.
          int proxyPort = Integer.parseInt(paramNSDictionary.get("ProxyServerPort").toString());
          String proxyUser = paramNSDictionary.get("ProxyUsername").toString();
          String proxyPassword = paramNSDictionary.get("ProxyPassword").toString();
          // Only the host and port reach the platform proxy object below; the user name and
          // password stay in ProxyConfig.
          ProxyConfig proxyConfig = new ProxyConfig(proxyHost, proxyPort, proxyUser, proxyPassword);
          try
          {
            // Reflection failures in this block are only printed, so the entry is still returned,
            // just without a proxy.
            Object localObject3 = getFieldValue(localWifiConfiguration, "linkProperties");
            // When linkProperties is null, neither the proxy nor proxySettings is changed.
            if (localObject3 != null)
            {
              Class localClass = Class.forName("android.net.ProxyProperties");
              Method localMethod = Class.forName("android.net.LinkProperties").getDeclaredMethod("setHttpProxy", new Class[] { localClass });
              localMethod.setAccessible(true);
              Constructor localConstructor = localClass.getConstructor(new Class[] { String.class, Integer.TYPE, String.class });
              Object[] arrayOfObject = new Object[3];
              arrayOfObject[0] = proxyConfig.host;
              arrayOfObject[1] = Integer.valueOf(proxyConfig.port);
              arrayOfObject[2] = null;
              Object localObject4 = localConstructor.newInstance(arrayOfObject);
              Object[] arrayOfObject1 = new Object[1];
              arrayOfObject1[0] = localObject4;
              localMethod.invoke(localObject3, arrayOfObject1);
              // proxySettings is switched to STATIC only after setHttpProxy has succeeded.
              setProxySettings("STATIC", localWifiConfiguration);
            }
          }
          catch (Exception localException4)
          {
            localException4.printStackTrace();
          }
        }
        else if (proxyType.equalsIgnoreCase("Auto"))
        {
          // This is caught by the outer handler, so an Auto proxy makes the method return null.
          throw new Exception("The ProxyType \"Auto\" is Not being Supported");
        }
      }
      else
      {
        try
        {
          Object localObject2 = getFieldValue(localWifiConfiguration, "linkProperties");
          if (localObject2 != null)
          {
            Class localClass = Class.forName("android.net.ProxyProperties");
            Method localMethod = Class.forName("android.net.LinkProperties").getDeclaredMethod("setHttpProxy", new Class[] { localClass });
            localMethod.setAccessible(true);
            Object[] arrayOfObject = new Object[1];
            arrayOfObject[0] = null;
            // Passing null as the proxy argument removes any HTTP proxy before proxySettings is
            // set to NONE.
            localMethod.invoke(localObject2, arrayOfObject);
            setProxySettings("NONE", localWifiConfiguration);
          }
        }
        catch (Exception localException3)
        {
          localException3.printStackTrace();
        }
      }
    }
    catch (Exception localException1)
    {
      AppLog.writeLogFile("parseWifiConfig Exception: " + localException1.getMessage() + " Detail WifiConfig: " + loggedConfig);
      localException1.printStackTrace();
      localWifiConfigEntry = null;
    }
    return localWifiConfigEntry;
  }

  /**
   * getField finds only public fields, including inherited ones, and throws NoSuchFieldException
   * otherwise.
   */
  private static Object getFieldValue(Object paramObject, String paramString)
    throws IllegalAccessException, NoSuchFieldException
  {
    Class localClass = paramObject.getClass();
    return localClass.getField(paramString).get(paramObject);
  }

  private static void setProxySettings(String paramString, WifiConfiguration paramWifiConfiguration)
    throws IllegalAccessException, NoSuchFieldException
  {
    // Enum.valueOf uses the field's declared enum type, so the name must match a constant exactly
    // or it throws IllegalArgumentException, which the callers catch.
    Field localField = paramWifiConfiguration.getClass().getField("proxySettings");
    Class localClass = localField.getType();
    Enum localEnum = Enum.valueOf(localClass, paramString);
    localField.set(paramWifiConfiguration, localEnum);
  }
}
