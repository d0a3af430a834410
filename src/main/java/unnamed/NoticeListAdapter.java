/*
 * ListView adapter for full notice rows. It reuses the news row layout and caches views in a
 * holder tag, binding the model's getContext text, a two-line date and the title. It always hides
 * the image view.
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
import com.evnefen.portal.model.NoticeModel;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter  extends BaseAdapter{
	private Context context;
	private List<NoticeModel> notices = new ArrayList<NoticeModel>();

	class NoticeViewHolder{    
	        ImageView image;
	        TextView infor;
	        TextView time;
	        TextView title;
	}
	
	public NoticeListAdapter(Context context, List<NoticeModel> notices) {		
		this.context = context;
		// The list is held by reference; notifyDataSetChanged is needed after changing it.
		this.notices = notices;
	}
	
	public int getCount() {
		return notices.size();
	}

	public Object getItem(int arg0) {
		return notices.get(arg0);
	}

	public long getItemId(int arg0) {
		// The position serves as the id, so ids are not stable across insertions.
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder;
		if( convertView == null ){
			holder = new NoticeViewHolder(); 
			// Shares item_news_adapter with the news list, so both adapters depend on the same
			// view ids.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_adapter, null);
			holder.image = (ImageView) convertView.findViewById(R.id.newsimage);
			holder.infor = (TextView) convertView.findViewById(R.id.newsInfor);
			holder.time = (TextView) convertView.findViewById(R.id.newstime);
			holder.title = (TextView) convertView.findViewById(R.id.newstitle);			
			convertView.setTag(holder);  
		}else {   
		        holder = (NoticeViewHolder) convertView.getTag();  
		}
		holder.infor.setText(notices.get(position).getContext());
		// formatDate puts the year and MM-dd on separate lines.
		holder.time.setText(CommonUtil.formatDate(notices.get(position).getUpdatedAt()));
		holder.title.setText(notices.get(position).getTitle());
		// GONE also gives up the image's layout space, and it is set on every bind, so the image
		// never shows.
		holder.image.setVisibility(View.GONE);
		return convertView;
	} 
}
