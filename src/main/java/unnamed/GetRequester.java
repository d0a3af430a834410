/*
 * Sends a Volley GET from the constructor through PostRequester.send, reusing PostRequester's
 * success and error listeners with request type 0.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

/**
 * GET 请求（Volley），构造时即发出; 应答、加载框和队列同 PostRequester（无 cancelable 时加载框可取消）。
 */
public class GetRequester {

	public GetRequester(Context context, String url, RequestQueue queue, Handler handler,
			boolean showDialog, boolean cancelable) {
		// The tag is "" and caching is off, so answers reach the handler as TYPE_0 or TYPE_3 with
		// arg1 0.
		PostRequester.send(new StringRequest(Request.Method.GET, url, PostRequester.listener(handler, 0),
				PostRequester.errorListener(handler, 0)), queue, "", showDialog, cancelable, false);
	}

	public GetRequester(Context context, String url, RequestQueue queue, Handler handler,
			boolean showDialog) {
		// The shorter form always makes the dialog cancelable.
		this(context, url, queue, handler, showDialog, true);
	}
}
