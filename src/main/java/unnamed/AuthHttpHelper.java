/*
 * GET and form-POST requests go through execute, which takes a client from HttpClientFactory for
 * the URL and reads the body as UTF-8. postPayload instead passes the raw payload straight to
 * HttpClientFactory.post.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.sytavik.wbpalmstar.platform.emmnative.WWidgetData;

/**
 * The user-auth requests of RequestThread. Each returns the answer's body, or null when the
 * server cannot be reached or does not answer 200.
 */
public final class AuthHttpHelper {

  public static String postPayload(String payload, String url, Context context, WWidgetData widgetData) {
    return HttpClientFactory.post(payload, url, context);
  }

  public static String fetch(String url, Context context, WWidgetData widgetData) {
    return execute(new HttpGet(url), url, context);
  }

  public static String postParams(String url, List params, Context context, WWidgetData widgetData) {
    try {
      HttpPost post = new HttpPost(url);
      // Form fields are URL-encoded as UTF-8; an encoding error is logged and returns null, just
      // like a failed request.
      post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
      return execute(post, url, context);
    } catch (Exception e) {
      EmmLogger.error("EmmHttp", e.toString());
      return null;
    }
  }

  private static String execute(HttpUriRequest request, String url, Context context) {
    try {
      HttpResponse response = HttpClientFactory.createClient(context, url).execute(request);
      // Any status other than 200, including other 2xx codes, counts as failure and the body is
      // left unread.
      if (response.getStatusLine().getStatusCode() != 200) {
        return null;
      }
      return EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (Exception e) {
      EmmLogger.error("EmmHttp", e.toString());
      return null;
    }
  }
}
