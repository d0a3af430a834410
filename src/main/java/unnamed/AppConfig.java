/*
 * Holds app-wide settings as static fields: page size, the server's success code, the token key
 * and saved token, storage and API paths, and broadcast action names.
 */
package unnamed;

import android.os.Environment;

/**
 * The fields are public and non-final, so any code can change them at run time, and appDir is
 * worked out once, when the class is first loaded.
 */
public class AppConfig {
    //默认每页请求的数据量
    public static String defaultCapacity = "10000000";
    //应用商店后台提供的唯一标识
    public static String appKey = "YOUR_APP_KEY";
    //是否开启debug模式
    public static boolean debugEnabled = false;
    //服务端返回的成功响应代码
    public static String defaultCode = "0000";
    //主动获取令牌使用的key
    public static String accessTokenKey = "accessToken";
    //保存前一次获取到的会话令牌
    public static String sessionToken = "";
    //应用商店程序的sdcard存放路径
    public static String appDir = Environment.getExternalStorageDirectory() + "/appstore/";
    //应用商店后台api的基路径
    public static String baseUrl = "";
    //是否开启日志
    public static boolean loggingEnabled = false;
    //注册一个标识
    public static String myReceiverAction = "com.evnefen.portal.ui.activity.MyReceiver";

    public static String cancelReceiverAction = "com.evnefen.portal.ui.activity.cancleReceiver";
}
