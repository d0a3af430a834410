/*
 * Stores login name, top activity, token and driver flag DES-encrypted in SharedPreferences, plus
 * two lists in plain text. Every value lives in its own private preferences file whose name equals
 * its key. Getters return "" when nothing was saved, and encrypted getters also return "" when
 * decryption fails.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户信息 
 *
 */
public class PrefsStore {
	/**
	 * Used both as the preferences file name and as the key inside it.
	 */
	public static String softTokenKey = "softToken";   //用户令牌token
    public static String isDriverKey = "isDriver"; 
	
    /**
     * 保存用户登录信息
     * @param loginStr 登录信息
     */
    public static void saveLoginUserName(Context context, String loginStr) {
        // The file and the key share the name "loginUserName1".
        SharedPreferences sp = (SharedPreferences) context.getSharedPreferences("loginUserName1", Context.MODE_PRIVATE);
        if (sp == null)
        {
            return;
        }
        // An empty string is stored as is. Any other value is encrypted, and a failed encryption,
        // including a null input, stores "" because encrypt swallows the error.
        if (!"".equals(loginStr))
        {
        	 loginStr = DesCrypto.encrypt(loginStr);  //加密
        }
        // commit writes synchronously and blocks until the file is saved, so avoid calling this on
        // the main thread in tight loops.
        sp.edit().putString("loginUserName1", loginStr).commit();
    }

    public static String getLoginUserName(Context context) { 
        SharedPreferences sp = (SharedPreferences) context.getSharedPreferences("loginUserName1", Context.MODE_PRIVATE);
        if (sp == null)
        {
            return "";
        } else{
        	String loginStr = sp.getString("loginUserName1", "");
        	// A stored value that isn't valid Base64 ciphertext decrypts to "". Decryption also
        	// drops any NUL characters that were in the saved text.
        	return DesCrypto.decrypt(loginStr);
        }
    }

    /**
     * 保存appTopActivity信息
     * @param topStr
     */
    public static void saveTopActivity(Context context, String topStr) {
        SharedPreferences sp = (SharedPreferences) context.getSharedPreferences("appTopActivity", Context.MODE_PRIVATE);
        if (sp == null)
        {
            return;
        }
        // Same rule as the login name: "" is saved unencrypted, and everything else goes through
        // DesCrypto.encrypt.
        if (!"".equals(topStr))
        {
        	topStr = DesCrypto.encrypt(topStr);
        }
        sp.edit().putString("appTopActivity", topStr).commit();
    }

    public static String getTopActivity(Context context) {
        SharedPreferences sp = (SharedPreferences) context.getSharedPreferences("appTopActivity", Context.MODE_PRIVATE);
        if (sp == null)
        {
            return "";
        } else{
        	String topStr = sp.getString("appTopActivity", "");
        	// Returns "" for an unsaved value or one that fails to decrypt.
        	return DesCrypto.decrypt(topStr);
        }
    }

    /**
     * 保存用户令牌token
     * @param softTokenStr
     */
    public static void saveSoftToken(Context context, String softTokenStr) {
        SharedPreferences sp = (SharedPreferences) context.getSharedPreferences(softTokenKey, Context.MODE_PRIVATE);
        if (sp == null)
        {
            return;
        }
        // As for the other encrypted values, a failed encryption leaves "" stored, erasing the
        // previous token.
        if (!"".equals(softTokenStr))
        {
        	 softTokenStr = DesCrypto.encrypt(softTokenStr);
        }
        sp.edit().putString(softTokenKey, softTokenStr).commit();
    }

    public static String getSoftToken(Context context) {
        SharedPreferences sp = (SharedPreferences) context.getSharedPreferences(softTokenKey, Context.MODE_PRIVATE);
        if (sp == null)
        {
            return "";
        } else{
        	String softTokenStr = sp.getString(softTokenKey, "");
        	// A token that fails to decrypt reads as "", the same as no token.
        	return DesCrypto.decrypt(softTokenStr);
        }
    }

    /**
     * 保存判断用户是否为司机用户
     * @param isDriverStr 是否为司机标记
     */
    public static void saveIsDriver(Context context, String isDriverStr) {
        SharedPreferences sp = (SharedPreferences) context.getSharedPreferences(isDriverKey, Context.MODE_PRIVATE);
        if (sp == null)
        {
            return;
        }
        // The flag is a string, encrypted like the others; getIsDriver returns "" when it was
        // never saved.
        if (!"".equals(isDriverStr))
        {
        	isDriverStr = DesCrypto.encrypt(isDriverStr);
        }
        sp.edit().putString(isDriverKey, isDriverStr).commit();
    }
 
    public static String getIsDriver(Context context) {
        SharedPreferences sp = (SharedPreferences) context.getSharedPreferences(isDriverKey, Context.MODE_PRIVATE);
        if (sp == null)
        {
            return "";
        } else{
        	String isDriverStr = sp.getString(isDriverKey, "");
        	return DesCrypto.decrypt(isDriverStr);
        }
    }

    /**
     * 保存应用安装列表
     * @param appInstallListStr
     */
    public static void saveAppInstallList(Context context, String appInstallListStr) {
        SharedPreferences sp = (SharedPreferences) context.getSharedPreferences("appInstallList", Context.MODE_PRIVATE);
        if (sp == null)
        {
            return;
        }
        // Saved without encryption, so getAppInstallList returns exactly the stored text.
        sp.edit().putString("appInstallList", appInstallListStr).commit();
    }

    public static String getAppInstallList(Context context) {
        SharedPreferences sp = (SharedPreferences) context.getSharedPreferences("appInstallList", Context.MODE_PRIVATE);
        if (sp == null)
        {
            return "";
        } else {
        	 return sp.getString("appInstallList", "");
        }
       
    }
    
    /**
     * 保存应用分类列表
     * @param appTypeListStr
     */
    public static void saveAppTypeList(Context context, String appTypeListStr) {
        SharedPreferences sp = (SharedPreferences) context.getSharedPreferences("appTypeList", Context.MODE_PRIVATE);
        if (sp == null)
        {
            return;
        }
        // Also plain text, stored in its own file named appTypeList.
        sp.edit().putString("appTypeList", appTypeListStr).commit();
    }

    public static String getAppTypeList(Context context) {
        SharedPreferences sp = (SharedPreferences) context.getSharedPreferences("appTypeList", Context.MODE_PRIVATE);
        if (sp == null)
        {
            return "";
        } else {
        	 return sp.getString("appTypeList", "");
        }
       
    }
}
