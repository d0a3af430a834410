/*
 * Pages AppInfo rows: each row's holder is an AppInfoViewHolder, and each further page comes from
 * AppListTask given the count already held.
 */
package unnamed;

import com.evnefen.portal.model.AppInfo;

import java.util.List;

public class AppInfoAdapter extends PagedListAdapter<AppInfo> {

	public AppInfoAdapter(List<AppInfo> items) {
		super(items);
	}

	@Override
	public ViewHolder<AppInfo> newHolder() {		
		return new AppInfoViewHolder(); 
	}
	
	@Override
	public List<AppInfo> fetchPage() {
		return (List) new AppListTask().load(this.items.size());
	}
}
