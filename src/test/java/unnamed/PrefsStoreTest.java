/*
 * Runs PrefsStore against Robolectric's application context. The first test saves a user name
 * mixing Chinese and Latin text. It then reads the raw value under key loginUserName1 from the
 * preferences file of the same name, requires that value to differ from the input, and requires
 * getLoginUserName to give the input back. The second test requires a saved empty name to come
 * back empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void userNameIsStoredEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore.saveLoginUserName(context, "张三zhangsan2016");
        String stored = context.getSharedPreferences("loginUserName1", Context.MODE_PRIVATE)
                .getString("loginUserName1", "");
        assertNotEquals("张三zhangsan2016", stored);
        assertEquals("张三zhangsan2016", PrefsStore.getLoginUserName(context));
    }

    @Test
    public void emptyValueStaysEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore.saveLoginUserName(context, "");
        assertEquals("", PrefsStore.getLoginUserName(context));
    }
}
