/*
 * Adapts a caller-owned list of installed-app models to a grid, inflating item_appinstall rows and
 * reusing the convertView the grid passes back. getCount caps the visible count, getItem and
 * getView index the list directly, and item ids are the positions.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnefen.portal.R;
import com.evnefen.portal.model.AppInforInstallModel;

import java.util.List;

/**
 * 已安装应用宫格: maxCount 大于 0 时只显示前 maxCount 个（首页），0 时全部显示（更多页）。
 */
public class AppInstallAdapter extends BaseAdapter {
	private int maxCount;
	private Context context;
	private List<AppInforInstallModel> apps;

	public AppInstallAdapter(int maxCount, Context context, List<AppInforInstallModel> apps) {
		this.maxCount = maxCount;
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		// maxCount 8 with 5 apps shows 5, and with 12 apps shows 8; a negative maxCount shows all
		// of them.
		return maxCount > 0 ? Math.min(maxCount, apps.size()) : apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_appinstall, null);
		}
		AppInforInstallModel app = apps.get(position);
		((TextView) convertView.findViewById(R.id.appName)).setText(app.getName());
		// A null icon location leaves the icon untouched, so a recycled row can keep another app's
		// icon.
		if (app.getIconLoc() != null) {
			ImageLoaderHelper.displayImageSimple((ImageView) convertView.findViewById(R.id.appIcon), app.getIconLoc());
		}
		return convertView;
	}
}
