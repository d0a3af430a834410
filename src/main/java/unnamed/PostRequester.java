/*
 * Builds a Volley POST whose body is either JSON text or form fields and queues it at once from
 * the constructor. All constructors funnel into send, which sets the tag and caching, optionally
 * raises the loading dialog and adds the request to the queue. listener and errorListener turn
 * Volley's callbacks into Handler messages, and GetRequester reuses both of them together with
 * send.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evnefen.portal.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST 请求（Volley），构造时即发出: JSONObject 参数以 JSON 正文提交，Map 参数以表单提交。
 * 应答交给调用者的 Handler: obj 为应答正文，what 成功为 ApiRequests.TYPE_0、失败为 ApiRequests.TYPE_3
 * （obj 为出错说明），arg1 为调用者给的请求类型（没给为 0）。
 * showDialog: 经 ActivityStack.sendRequests 在当前页显示加载框，cancelable 决定它能否取消;
 * tag 供 ActivityStack.cancelRequests(true) 取消请求; shouldCache 交给 Volley。
 * queue 为 null 时用 MyApplication 的请求队列。
 */
public class PostRequester {

	public PostRequester(Context context, JSONObject params, String url, Handler handler,
			RequestQueue queue, String tag, boolean showDialog, boolean cancelable) {
		this(context, params, url, handler, queue, tag, 0, showDialog, cancelable);
	}

	public PostRequester(Context context, JSONObject params, String url, Handler handler,
			RequestQueue queue, String tag, int type, boolean showDialog, boolean cancelable) {
		// params must be non-null because its text is taken here. Both JSON forms always pass
		// shouldCache false, and only the Map form passes the caller's value through.
		send(new BodyRequest(url, handler, type, params.toString(), null), queue, tag, showDialog, cancelable, false);
	}

	public PostRequester(Context context, Map<String, String> params, String url, Handler handler,
			String tag, RequestQueue queue, boolean showDialog, boolean cancelable, boolean shouldCache) {
		send(new BodyRequest(url, handler, 0, null, params), queue, tag, showDialog, cancelable, shouldCache);
	}

	static void send(StringRequest request, RequestQueue queue, String tag, boolean showDialog,
			boolean cancelable, boolean shouldCache) {
		if (queue == null) {
			queue = MyApplication.getInstance().getRequestQueue();
		}
		request.setTag(tag);
		request.setShouldCache(shouldCache);
		if (showDialog) {
			ActivityStack.getInstance().sendRequests(queue, cancelable);
		}
		// Queuing is the last step, so the tag and cache flag are already set when Volley picks
		// the request up.
		queue.add(request);
	}

	/** 成功: 正文交给 handler */
	static Response.Listener<String> listener(final Handler handler, final int type) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Message.obtain fills what, arg1, arg2 and obj in that order, so arg2 is always
				// 0.
				handler.sendMessage(Message.obtain(handler, ApiRequests.TYPE_0, type, 0, response));
			}
		};
	}

	/** 失败: 服务端的正文，没有时为一句说明，what 为 TYPE_3 */
	static Response.ErrorListener errorListener(final Handler handler, final int type) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String text = "网络连接失败，请稍后重试";
				// A non-empty server body replaces the fixed text. For example, a 500 answer with
				// body {"msg":"x"} delivers that JSON as obj, while a failure with no response or
				// an empty body delivers the fixed text.
				if (error.networkResponse != null && error.networkResponse.data != null
						&& error.networkResponse.data.length > 0) {
					try {
						text = new String(error.networkResponse.data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// If decoding fails, the fixed text is kept.
						e.printStackTrace();
					}
				}
				handler.sendMessage(Message.obtain(handler, ApiRequests.TYPE_3, type, 0, text));
			}
		};
	}

	/**
	 * One request class serves both body kinds. When json is set it decides both the content type
	 * and the body; otherwise StringRequest's form handling applies to form.
	 */
	static class BodyRequest extends StringRequest {
		private final String json;
		private final Map<String, String> form;

		BodyRequest(String url, Handler handler, int type, String json, Map<String, String> form) {
			super(Method.POST, url, listener(handler, type), errorListener(handler, type));
			this.json = json;
			this.form = form;
		}

		@Override
		public String getBodyContentType() {
			return json != null ? "application/json; charset=utf-8" : super.getBodyContentType();
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			// With no JSON text, Volley's default getBody URL-encodes the map from getParams, so
			// the form fields reach the wire through this call.
			if (json == null) {
				return super.getBody();
			}
			try {
				return json.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always available on the platform, so this fallback to the default
				// charset is not expected to run.
				return json.getBytes();
			}
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			// On JSON requests this returns null, but getBody is overridden and never calls it in
			// that case.
			return form;
		}
	}
}
