/*
 * Encrypts and decrypts UTF-8 text with DES in ECB mode under one fixed key, carrying ciphertext
 * as single-line Base64. Both methods swallow every exception and return "".
 */
package unnamed;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 *  DES加解密
 *  使用说明:
 *  1、调用方法:DesCrypto.encrypt(明文)或DesCrypto.decrypt(密文)
 *  
 *  注：明文使用utf-8编码
 *
 */
public class DesCrypto {

   
    /**
     * The 8-byte key shared by both methods; stored values can only be read back with these same
     * bytes.
     */
    private final static byte[] key = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};//8字节的密钥
   
    /**
     * Encrypt the string using DES
     * @param String string
     * @return string
     */
    public static String encrypt(String string){
        
        String strEnc = "";
        try{
            byte[] data = string.getBytes("UTF-8");
            // 以0补齐到8字节的整数倍
            byte[] dataStr=new byte[((data.length + 8-1)/8)*8];
            System.arraycopy( data,0,dataStr,0,data.length);
            SecretKeySpec  securekey = new SecretKeySpec(key, "DES");   //生成密钥
            // NoPadding works only because the input was already padded; ECB encrypts each 8-byte
            // block on its own.
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");  // 创建密码器  
            cipher.init(Cipher.ENCRYPT_MODE,securekey);              // 初始化  
            strEnc = Base64.encodeToString(cipher.doFinal(dataStr), Base64.NO_WRAP);
        }
        catch(Exception e){}  
        return strEnc;
    }
    
    /**
     * Decrypt the string using DES
     * @param String string
     * @return string
     */
    public static String decrypt(String string){
      
        String strDec = "";
        try{
            byte[] data = Base64.decode(string, Base64.NO_WRAP);
            SecretKeySpec  securekey = new SecretKeySpec(key, "DES");   //生成密钥
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");  // 创建密码器  
            cipher.init(Cipher.DECRYPT_MODE,securekey);              // 初始化   
            // Removes every NUL character, including any that were part of the original text, not
            // just the trailing padding. Input whose decoded length isn't a multiple of 8 fails
            // and yields "".
            strDec = new String(cipher.doFinal(data),"UTF-8").replaceAll("\0", "");          
        }
        catch(Exception e){}  
        return strDec;
    }
}
