/*
 * Keeps one app-wide list of the open BaseActivity instances, in the order they were added, so
 * that the latest one can show or hide a loading dialog around Volley requests and all of them can
 * be finished together. addActivity, which setCurrentContext also calls, appends an activity and
 * marks it current, while removeActivity drops it. sendRequests takes the last listed activity and
 * stores the queue that cancelRequests later cancels, so at least one activity must be added
 * first.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.evnefen.portal.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityStack {
    private ArrayList<Context> contexts;
    private ArrayList<Context> pendingContexts;
    private List<Activity> activities;

    private BaseActivity currentContext;
    private RequestQueue requestQueue;
    /** 本应用是否在前台（转去别的应用时置 false） */
    private boolean active = true;

    private ActivityStack() {
        this.contexts = new ArrayList<Context>();
        this.pendingContexts = new ArrayList<Context>();
        this.activities = new LinkedList<Activity>();
        this.currentContext = null;
    }

    public void setCurrentContext(Context context) {
        // Only BaseActivity instances are recorded and other contexts are ignored; calling both
        // this and addActivity for one activity lists it twice.
        if (context instanceof BaseActivity) {
            this.currentContext = (BaseActivity) context;
            this.addActivity(currentContext);
        }
    }

    //单例设计模式，集中管理ActivityStack
    private static ActivityStack instance = null;

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void sendRequests(RequestQueue queue, boolean cancelAble) {
        // The last entry is the most recently added activity; on an empty list get throws
        // IndexOutOfBoundsException before the null check is reached.
        currentContext = (BaseActivity) activities.get(activities.size() - 1);
        if (currentContext != null && queue != null) {
            this.requestQueue = queue;
            currentContext.showLoadingDialog(queue, "", cancelAble, currentContext);
        }
    }

    public void cancelRequests(boolean delete) {
        if (currentContext != null) {
            if (requestQueue != null && delete) {
                // Volley's cancelAll cancels the requests whose tag equals the given object, here
                // the empty string; the dialog below is hidden whether or not delete is true.
                requestQueue.cancelAll("");
            }
            currentContext.hideLoadingDialog();
        }
    }

    public void exitAll(Context context, Handler handler) {
        // The context and handler arguments are not used.
        this.finishAllActivities();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void addActivity(Activity activity) {
        if (activity instanceof BaseActivity) {
            currentContext = (BaseActivity) activity;
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        // Only the first matching entry is removed, which matters when one activity was added
        // twice.
        activities.remove(activity);
    }

    public void finishAllActivities() {
        for (Activity act : activities) {
            if (act != null) {
                act.finish();
            }
        }
        activities.clear();
    }

}
