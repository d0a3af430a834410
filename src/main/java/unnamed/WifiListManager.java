/*
 * Keeps one process-wide manager that applies parsed Wi-Fi entries to the system WifiManager and
 * decides whether an SSID may be used. Restriction state lives in the mdmConfig shared
 * preferences: the allowWifi and isRestrictAll flags, plus white and black lists stored as JSON
 * arrays. isWifiRestricted reads these on every call, and restrictCurrentWifi acts on them after
 * either flag changes. A separate SSID list is kept in preferences under wifiListConfig, in a file
 * on external storage and in an in-memory cache, and loadWifiList reads preferences first and
 * falls back to the file. getInstance must run before any file access because it sets the path
 * that getConfigFile uses.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class WifiListManager
{
  private static WifiListManager instance = null;
  /**
   * Empty until getInstance fills it; getConfigFile builds its File from this value.
   */
  private static String configFilePath = "";
  private SharedPreferences prefs;
  /**
   * Null means the list is not loaded. loadWifiList sets it only after a full parse, and
   * saveWifiList clears it at the end.
   */
  private HashMap wifiListCache;
  private WifiManager wifiManager = null;
  private Context context;

  private WifiListManager(Context paramContext)
  {
    this.context = paramContext;
    this.wifiManager = ((WifiManager)this.context.getSystemService("wifi"));
    // Opened once here; the list methods reopen the same preferences name through the context.
    this.prefs = this.context.getSharedPreferences("mdmConfig", 0);
  }

  /**
   * Only the first call's Context is kept, but the file path is recomputed on every call.
   */
  public static WifiListManager getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new WifiListManager(paramContext);
    StringBuilder localStringBuilder = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()));
    // For example, if external storage is /sdcard, the path becomes
    // /sdcard/widgetone/mdmConfig/wifiConfigFile.mdm.
    configFilePath = localStringBuilder.append(File.separator).append("widgetone/mdmConfig/wifiConfigFile.mdm").toString();
    return instance;
  }

  /**
   * Creates the parent directories and an empty file when they are missing. A creation failure is
   * only printed, so the returned File may not exist.
   */
  private static File getConfigFile()
  {
    File localFile1 = new File(configFilePath);
    File localFile2 = localFile1.getParentFile();
    if (!localFile2.exists())
      localFile2.mkdirs();
    if (!localFile1.exists())
    {
      try
      {
        localFile1.createNewFile();
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    return localFile1;
  }

  /**
   * Compares with exact string equality against the system's SSID strings, so the caller must pass
   * the quoted form. The first match wins.
   */
  private WifiConfiguration findConfiguredNetwork(String paramString)
  {
    List localList = this.wifiManager.getConfiguredNetworks();
    // Wi-Fi switched off: no list of configured networks
    if (localList == null)
      return null;
    Iterator localIterator = localList.iterator();
    while (localIterator.hasNext())
    {
      WifiConfiguration localWifiConfiguration = (WifiConfiguration)localIterator.next();
      try
      {
        // A null argument throws here; the exception is printed and the loop goes on, so the
        // method ends by returning null.
        if (paramString.equals(localWifiConfiguration.SSID))
          return localWifiConfiguration;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Each SSID is stored as both key and value, so containsKey tests membership. If the JSON is
   * malformed, the map keeps only the entries read before the failure.
   */
  private HashMap loadWhiteList()
  {
    HashMap localHashMap = new HashMap();
    try
    {
      String str1 = this.prefs.getString("whiteWifiList", "[]");
      AppLog.writeLogFile(new StringBuilder("loadWifiWhiteList: ").append(str1).toString());
      JSONArray localJSONArray = new JSONArray(str1);
      for (int i = 0; i < localJSONArray.length(); i++)
      {
        String str2 = localJSONArray.getString(i);
        localHashMap.put(str2, str2);
      }
      return localHashMap;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return localHashMap;
  }

  /**
   * Same as loadWhiteList but for the black list; an empty result disables the black-list check in
   * isWifiRestricted.
   */
  private HashMap loadBlackList()
  {
    HashMap localHashMap = new HashMap();
    try
    {
      String str1 = this.prefs.getString("blackWifiList", "[]");
      AppLog.writeLogFile(new StringBuilder("loadWifiBlackList: ").append(str1).toString());
      JSONArray localJSONArray = new JSONArray(str1);
      for (int i = 0; i < localJSONArray.length(); i++)
      {
        String str2 = localJSONArray.getString(i);
        localHashMap.put(str2, str2);
      }
      return localHashMap;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return localHashMap;
  }

  /**
   * Called after a flag change, so a connection that has just become forbidden is dropped and its
   * network disabled.
   */
  private void restrictCurrentWifi()
  {
    try
    {
      WifiInfo localWifiInfo = this.wifiManager.getConnectionInfo();
      if (localWifiInfo != null)
      {
        // Passed as reported; isWifiRestricted adds the quotes itself on older platforms.
        String ssid = localWifiInfo.getSSID();
        AppLog.writeLogFile(new StringBuilder("WIFI connected with ").append(ssid).toString());
        if (isWifiRestricted(ssid))
        {
          this.wifiManager.disconnect();
          this.wifiManager.disableNetwork(localWifiInfo.getNetworkId());
          AppLog.writeLogFile(new StringBuilder("WIFI ").append(ssid).append("is Restricted!").toString());
        }
      }
    }
    catch (Exception localException)
    {
      AppLog.logException("restrictCurrentWifi", localException);
      localException.printStackTrace();
    }
  }

  /**
   * Adds the network when its SSID is unknown, or otherwise updates the existing one. It returns
   * the id from addNetwork or updateNetwork, which is -1 on failure, and then enables or disables
   * that id.
   */
  public final int addOrUpdateNetwork(WifiConfigEntry paramWifiConfigEntry)
  {
    WifiConfiguration localWifiConfiguration = findConfiguredNetwork(paramWifiConfigEntry.getWifiConfig().SSID);
    int i;
    if (localWifiConfiguration == null)
    {
      i = this.wifiManager.addNetwork(paramWifiConfigEntry.getWifiConfig());
    }
    else
    {
      // Copying the existing id makes updateNetwork change that entry instead of needing a new
      // one.
      paramWifiConfigEntry.getWifiConfig().networkId = localWifiConfiguration.networkId;
      i = this.wifiManager.updateNetwork(paramWifiConfigEntry.getWifiConfig());
    }
    boolean bool = this.wifiManager.saveConfiguration();
    // 1 comes from AutoJoin being "true". Passing true to enableNetwork also disables the other
    // configured networks.
    if (paramWifiConfigEntry.getNetId() == 1)
      this.wifiManager.enableNetwork(i, true);
    else
      this.wifiManager.disableNetwork(i);
    AppLog.info("WIFI", "isSaveSuccess: " + bool);
    return i;
  }

  /**
   * The cache short-circuits the read. The preference value "undefined" means nothing has been
   * saved yet, so the file is read instead. An empty file gives an empty string that JSONArray
   * rejects, and the method then returns the old cache, which may be null.
   */
  public final HashMap loadWifiList()
  {
    if (this.wifiListCache != null)
      return this.wifiListCache;
    SharedPreferences localSharedPreferences = this.context.getSharedPreferences("mdmConfig", 0);
    String str4 = localSharedPreferences.getString("wifiListConfig", "undefined");
    if (str4.equals("undefined"))
    {
      File localFile = getConfigFile();
      FileInputStream localFileInputStream = null;
      str4 = "";
      try
      {
        localFileInputStream = new FileInputStream(localFile);
        // Reads in 512-byte chunks; toString decodes the bytes with the platform default charset.
        byte[] arrayOfByte = new byte[512];
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        int j;
        while ((j = localFileInputStream.read(arrayOfByte)) != -1)
          localByteArrayOutputStream.write(arrayOfByte, 0, j);
        str4 = localByteArrayOutputStream.toString();
      }
      catch (Exception localException)
      {
        AppLog.writeLogFile("loadWifiConfigFile error: " + localException.getMessage());
      }
      finally
      {
        if (localFileInputStream != null)
        {
          try
          {
            localFileInputStream.close();
          }
          catch (IOException localIOException1)
          {
            localIOException1.printStackTrace();
          }
        }
      }
    }
    AppLog.writeLogFile("loadWifiConfigFile: " + str4);
    HashMap localHashMap2 = new HashMap();
    try
    {
      JSONArray localJSONArray = new JSONArray(str4);
      for (int k = 0; k < localJSONArray.length(); k++)
      {
        String str9 = localJSONArray.getString(k);
        localHashMap2.put(str9, str9);
      }
      // The cache is set only when the whole array parsed.
      this.wifiListCache = localHashMap2;
    }
    catch (Exception localException3)
    {
      AppLog.writeLogFile("loadWifiConfigFile error, Maybe it's the first time config wifi: " + localException3.getMessage());
      localException3.printStackTrace();
    }
    return this.wifiListCache;
  }

  /**
   * A null argument clears the cache and writes nothing. Otherwise the map keys are written as a
   * JSON array, first to preferences and then to the file.
   */
  public final void saveWifiList(HashMap paramHashMap)
  {
    this.wifiListCache = paramHashMap;
    if (this.wifiListCache == null)
    {
      AppLog.writeLogFile("saveWifiConfigFile error: list is null");
      return;
    }
    JSONArray localJSONArray = new JSONArray();
    Iterator localIterator = this.wifiListCache.entrySet().iterator();
    while (localIterator.hasNext())
    {
      String str1 = (String)((Map.Entry)localIterator.next()).getKey();
      localJSONArray.put(str1);
    }
    String str2 = localJSONArray.toString();
    AppLog.writeLogFile("saveWifiConfigFile: " + str2);
    this.context.getSharedPreferences("mdmConfig", 0).edit().putString("wifiListConfig", str2).commit();
    File localFile = getConfigFile();
    ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(str2.getBytes());
    FileOutputStream localFileOutputStream1 = null;
    try
    {
      localFileOutputStream1 = new FileOutputStream(localFile);
      byte[] arrayOfByte = new byte[512];
      int k;
      while ((k = localByteArrayInputStream.read(arrayOfByte)) != -1)
      {
        localFileOutputStream1.write(arrayOfByte, 0, k);
        localFileOutputStream1.flush();
      }
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
    }
    catch (IOException localIOException3)
    {
      localIOException3.printStackTrace();
    }
    finally
    {
      if (localFileOutputStream1 != null)
      {
        try
        {
          localFileOutputStream1.close();
        }
        catch (IOException localIOException5)
        {
          localIOException5.printStackTrace();
        }
      }
    }
    // Clearing the cache means the next loadWifiList re-reads the list from preferences.
    this.wifiListCache = null;
  }

  public final void setRestrictAll(boolean paramBoolean)
  {
    SharedPreferences.Editor localEditor = this.prefs.edit();
    // The flag is committed before restrictCurrentWifi reads it through isWifiRestricted.
    localEditor.putBoolean("isRestrictAll", paramBoolean).commit();
    restrictCurrentWifi();
  }

  /**
   * Returns true when the SSID is not configured at all. It returns false when removeNetwork or
   * saveConfiguration fails or throws.
   */
  public final boolean removeSSID(String paramString)
  {
    boolean bool = true;
    WifiConfiguration localWifiConfiguration = findConfiguredNetwork(paramString);
    if (localWifiConfiguration != null)
    {
      try
      {
        try
        {
          int j = localWifiConfiguration.networkId;
          if ((!this.wifiManager.removeNetwork(j)) || (!this.wifiManager.saveConfiguration()))
            bool = false;
        }
        catch (Exception localException2)
        {
          bool = false;
          // Rethrown so the outer catch logs the error message in place of the normal result line.
          throw localException2;
        }
        AppLog.writeLogFile("removeSSID: " + paramString + " " + bool);
      }
      catch (Exception localException)
      {
        AppLog.writeLogFile("removeSSID error: " + localException.getMessage());
        localException.printStackTrace();
      }
    }
    return bool;
  }

  /**
   * Writes the map values rather than the keys; this matches loadWhiteList, which stores the same
   * string as key and value.
   */
  public final void saveWhiteList(HashMap paramHashMap)
  {
    try
    {
      JSONArray localJSONArray = new JSONArray();
      Iterator localIterator = paramHashMap.entrySet().iterator();
      while (localIterator.hasNext())
      {
        String str3 = (String)((Map.Entry)localIterator.next()).getValue();
        localJSONArray.put(str3);
      }
      String str1 = localJSONArray.toString();
      this.prefs.edit().putString("whiteWifiList", str1).commit();
      AppLog.writeLogFile("saveWifiWhiteList: " + str1);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public final void setAllowWifi(boolean paramBoolean)
  {
    SharedPreferences.Editor localEditor = this.prefs.edit();
    localEditor.putBoolean("allowWifi", paramBoolean).commit();
    restrictCurrentWifi();
  }

  // Returns true when the given SSID must not be used.
  public final boolean isWifiRestricted(String paramString)
  {
    // False means allowed; only the branches below set it to true.
    boolean bool = false;
    // Older platforms report the SSID without surrounding quotes
    if ((Build.VERSION.SDK_INT <= 16) && (!TextUtils.isEmpty(paramString)))
      paramString = "\"" + paramString + "\"";
    // This quoted SSID is never restricted, whatever the flags say.
    if ("\"SAMPLEAP\"".equalsIgnoreCase(paramString))
    {
      AppLog.writeLogFile("SAMPLEAP is a testAP");
    }
    else if ((this.prefs.getBoolean("allowWifi", true)) && (!this.prefs.getBoolean("isRestrictAll", false)))
    {
      // A non-empty white list restricts every SSID not in it. The black list is consulted only
      // when the white list is empty or contains the SSID. For example, with white {"A"} and black
      // {"A"}, "A" passes the white check and is then restricted by the black list.
      HashMap localHashMap1 = loadWhiteList();
      if ((localHashMap1.size() != 0) && (!localHashMap1.containsKey(paramString)))
      {
        bool = true;
      }
      else
      {
        HashMap localHashMap2 = loadBlackList();
        if ((localHashMap2.size() != 0) && (localHashMap2.containsKey(paramString)))
          bool = true;
      }
    }
    else
    {
      // Reached when allowWifi is false or isRestrictAll is true, so every SSID except the exempt
      // one is restricted.
      bool = true;
    }
    return bool;
  }

  /**
   * Mirrors saveWhiteList but under the blackWifiList key, so the two lists never overwrite each
   * other.
   */
  public final void saveBlackList(HashMap paramHashMap)
  {
    try
    {
      JSONArray localJSONArray = new JSONArray();
      Iterator localIterator = paramHashMap.entrySet().iterator();
      while (localIterator.hasNext())
      {
        String str3 = (String)((Map.Entry)localIterator.next()).getValue();
        localJSONArray.put(str3);
      }
      String str1 = localJSONArray.toString();
      this.prefs.edit().putString("blackWifiList", str1).commit();
      AppLog.writeLogFile("saveWifiBlackList: " + str1);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
