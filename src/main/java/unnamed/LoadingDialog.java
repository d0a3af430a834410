package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的对话框 (BaseActivity while a request runs, AnalyticsThread while the app is checked).
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
