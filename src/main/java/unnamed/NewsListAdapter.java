/*
 * ListView adapter over a News list. It inflates item_news_adapter only when the ListView has no
 * recycled row, caches the row's views in a holder stored as the view tag, and rebinds the text
 * fields on every call.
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
import com.evnefen.portal.model.News;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter   extends BaseAdapter{
    private Context context;
    private List<News> newsList = new ArrayList<News>(); 
       
    public NewsListAdapter(Context context,List<News> newsList){
            this.context=context;
            // The caller's list is kept by reference, so its changes show only after
            // notifyDataSetChanged.
            this.newsList=newsList;
    }
    class NewsViewHolder{    
        ImageView image;
        TextView infor;
        TextView time;
        TextView title;
	}
	@Override  
	public int getCount() {  
	        return newsList.size();  
	} 
	@Override  
	public Object getItem(int position) {  
	        return newsList.get(position);  
	}  
	@Override  
	public long getItemId(int position) {  
	        // The id is just the position, so it changes when items are inserted or removed.
	        return position;
	}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	NewsViewHolder holder;
    	// convertView is a recycled row already carrying a NewsViewHolder tag, so findViewById
    	// runs only once per inflated row.
    	if( convertView == null ){
			holder = new NewsViewHolder(); 
			// With a null parent, the row root's layout_ attributes are not applied; the ListView
			// gives it default params.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_adapter, null);
			holder.image = (ImageView) convertView.findViewById(R.id.newsimage);
			holder.infor = (TextView) convertView.findViewById(R.id.newsInfor);
			holder.time = (TextView) convertView.findViewById(R.id.newstime);
			holder.title = (TextView) convertView.findViewById(R.id.newstitle);			
			convertView.setTag(holder);  
		}else {   
		        holder = (NewsViewHolder) convertView.getTag();  
		}
		// Only the three text views are bound; the image view keeps whatever the inflated layout
		// shows.
		holder.infor.setText(newsList.get(position).getNewsInfor());
		holder.time.setText(newsList.get(position).getNewsTime());
		holder.title.setText(newsList.get(position).getNewsTitle());
		return convertView;  
    }
}
