/*
 * Shows short toasts through one shared Toast, created on first use with the application instance,
 * then reused with new text.
 */
package unnamed;

import android.widget.Toast;

import com.evnefen.portal.MyApplication;

public class ToastUtil {
	
	public static Toast toast;
	
	public static void show(String text) {
		if(toast == null) {
			toast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.show();
	}

}
