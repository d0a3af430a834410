/*
 * Computes the MD5 digest of a string as hex text, lowercase unless asked otherwise, and returns
 * an empty string if MD5 is unavailable.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String string) {
        return md5(string, false);
    }

    public static String md5(String strPwd, boolean toUpperCase) {
        String result;
        try {
            // 1,指定加密算法类型
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // 2,将需要加密的字符串传入
            digest.update(strPwd.getBytes());
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            byte[] bs = digest.digest();
            // 3,转换为十六进制字符串
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < bs.length; i++) {
                // 16进制的标准数据
                int number = bs[i] & 0xff;

                // The & 0xff above turns a signed byte into 0 to 255, e.g. -1 becomes 255, which
                // gives "ff".
                String numStr = Integer.toHexString(number);
                // One-digit values get a leading 0, e.g. 10 gives "0a", so the 16 digest bytes
                // always give 32 characters.
                if (numStr.length() < 2) {
                    buffer.append(0);
                }
                buffer.append(numStr);
            }
            result = toUpperCase ? buffer.toString().toUpperCase() : buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
}
