/*
 * Static helpers built on MyApplication's context, main Handler and stored main-thread id. They
 * cover thread checks and posting to the main thread, resource and view shortcuts, dp-to-pixel
 * conversion and file-size text.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evnefen.portal.MyApplication;

public class AppContextUtil {
	public static Context getContext(){
		return MyApplication.getContext();
	}
	
	/**
	 * Always posts, even when called on the main thread, so r runs later from the main looper's
	 * queue rather than inline.
	 */
	public static void postToMainThread(Runnable r){
		MyApplication.getMainHandler().post(r);
	}
	
	/**
	 * Unlike postToMainThread, this runs r synchronously when the caller is already on the main
	 * thread.
	 */
	public static void runOnUiThread(Runnable r){
		// check the current thread
		if (isMainThread()) {
			r.run();
		} else {
			MyApplication.getMainHandler().post(r);
		}
	}
	
	public static boolean isMainThread(){
		// Compares kernel thread ids, so it depends on MyApplication having recorded the main
		// thread's id first.
		return android.os.Process.myTid() == MyApplication.getMainThreadId();
	}
	
	public static Resources getResources(){
		return MyApplication.getContext().getResources();
	}
	
	public static int getColor(int resId){
		return getResources().getColor(resId);
	}
	
	public static View inflateView(int resId) {
		// A null root means the layout's root layout_ attributes are not turned into LayoutParams
		// until the view is added to a parent.
		return View.inflate(AppContextUtil.getContext(), resId, null);		
	}
	
	public static void removeFromParent(View view) {
		if(view != null) {
			ViewParent parent = view.getParent();
			if(parent != null && parent instanceof ViewGroup) {
				((ViewGroup)parent).removeView(view);
			}				
		}
	}
	
	// 以getContext()环境下的dpi为标准, 将密度值转换为像素值.
	public static int dpToPx(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5 px.
		return (int) (dp * density + 0.5f);
	}
	
	public static String formatFileSize(long size) {
		return Formatter.formatFileSize(getContext(), size);
	}
}
