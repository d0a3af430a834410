/*
 * XORs each character of text with the key, cycling through the key, so applying the same key
 * twice restores the text.
 */
package unnamed;

public final class XorCipher {
    /**
     * 异或函数
     *
     * @param text
     * @param key
     * @return text循环异或key返回的结果
     */
    public static String xor(String text, String key) {
        char[] textChars = text.toCharArray();
        char[] keyChars = key.toCharArray();
        int i = 0;
        int index = 0;
        while (i < textChars.length) {
            textChars[i] = (char) (textChars[i] ^ keyChars[index]);
            index = index + 1;
            // The key index wraps: with a 2-char key, a 5-char text uses key indices 0,1,0,1,0.
            if (index == keyChars.length) {
                index = 0;
            }
            i = i + 1;
        }
        return new String(textChars);
    }
}
