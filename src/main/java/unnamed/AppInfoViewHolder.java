package unnamed;

import android.view.View;
import android.widget.TextView;

import com.evnefen.portal.R;
import com.evnefen.portal.model.AppInfo;

/**
 * 应用列表的一行：名称和大小
 */
public class AppInfoViewHolder extends ViewHolder<AppInfo> {

	private TextView nameText;
	private TextView sizeText;

	@Override
	public View createView() {
		View view = AppContextUtil.inflateView(R.layout.item_appinfo);
		nameText = (TextView) view.findViewById(R.id.txt_name);
		sizeText = (TextView) view.findViewById(R.id.txt_size);
		return view;
	}

	@Override
	public void refreshView() {
		AppInfo info = getData();
		nameText.setText(info.getName());
		sizeText.setText(AppContextUtil.formatFileSize(info.getSize()));
	}
}
