/*
 * ListView adapter for the notice index. Each row shows the summary, a two-line date, the title
 * and a picture. A row with a picture URL loads it through ImageLoaderHelper's fade options; a row
 * without one cancels any pending load and shows bg1. Rows are recycled with the holder kept in
 * the view tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evnefen.portal.R;
import com.evnefen.portal.model.NoticeModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class NoticeIndexAdapter  extends BaseAdapter{
	private Context context;
	private List<NoticeModel> notices = new ArrayList<NoticeModel>();
	/**
	 * One holder field shared by every row; getView reassigns it before each use.
	 */
	private NoticeIndexViewHolder holder = null;

	protected DisplayImageOptions displayOptions; 
	
	class NoticeIndexViewHolder{    
        ImageView image;
        TextView infor;
        TextView time;
        TextView title;
	}
	
	public NoticeIndexAdapter(Context context, List<NoticeModel> notices,
			RequestQueue requestQueue) {
		// Resets the view, caches in memory and on disk, scales EXACTLY, decodes as RGB_565 and
		// fades in over 300 ms. getView goes through ImageLoaderHelper instead of these options.
		this.displayOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading().cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		
		this.context = context;
		this.notices = notices;
	}
	
	public int getCount() {
		return notices.size();
	}

	public Object getItem(int arg0) {
		return notices.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its NoticeIndexViewHolder tag, so lookups happen only for
		// newly inflated rows.
		if( convertView == null ){
			holder = new NoticeIndexViewHolder(); 
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_index_adapter, null);
			holder.image = (ImageView) convertView.findViewById(R.id.newsimage);
			holder.infor = (TextView) convertView.findViewById(R.id.newsInfor);
			holder.time = (TextView) convertView.findViewById(R.id.newstime);
			holder.title = (TextView) convertView.findViewById(R.id.newstitle);			
			convertView.setTag(holder);  
		}else {   
		        holder = (NoticeIndexViewHolder) convertView.getTag();  
		}
		holder.infor.setText(notices.get(position).getSummary());
		// formatDate yields year and MM-dd on separate lines, so the time view must allow two
		// lines.
		holder.time.setText(CommonUtil.formatDate(notices.get(position).getUpdatedAt()));
		holder.title.setText(notices.get(position).getTitle());
		String pic = notices.get(position).getPicUrl();
		// Only null counts as "no picture"; an empty string still goes to the loader, which then
		// applies its empty-URI image.
		if(pic!=null){		
			ImageLoaderHelper.displayImage(holder.image, pic);
		}else{
			// 复用的行没有图片: 取消上一条的加载，显示默认图
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.bg1);
		}
		return convertView;
	} 
}
