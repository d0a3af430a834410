/*
 * Adapts a list to a ListView and adds one trailing row that drives paging. Subclasses supply the
 * row holder and the page loader. reloadData runs fetchPage on a new thread and posts an
 * UpdateTask to the main thread, which appends the results and sets the state of the shared
 * MoreHolder.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evnefen.portal.ui.holder.MoreHolder;

import java.util.List;

/**
 * The last position is always the "load more" row, view type 1, after every element of items.
 * 20 is the page size.
 */
public abstract class PagedListAdapter<T> extends BaseAdapter {
	protected List<T> items;
	private MoreHolder moreHolder;

	public PagedListAdapter(List<T> items) {
		if (items == null) {
			throw new NullPointerException("MyBaseAdapter_Data:null");
		}
		this.items = items;
	}

	@Override
	public int getCount() {
		// An empty list still yields one row, the load-more row.
		return items.size() + 1;
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// BaseAdapter's default is one type, so this gives types 0 and 1.
		return super.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == getCount() - 1) {
			return 1;
		} else {
			return getBaseItemViewType(position);
		}
	}

	public int getBaseItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {//没有复用缓存
			if (getItemViewType(position) == 1) {//处理“加载更多”的逻辑
				holder = getMoreHolder();
			} else {//没有复用缓存且不是“加载更多”，就创建新的非“加载更多”的ViewHolder
				holder = newHolder();
			}
		} else {//复用缓存
			holder = (ViewHolder) convertView.getTag();
		}
		// The load-more row skips bindData, because getItem at that position would read past the
		// end of items.
		if (getItemViewType(position) != 1)
		holder.bindData(getItem(position));
		return holder.getView();
	}

	public ViewHolder getMoreHolder() {
		if (moreHolder == null) {
			// The holder is built once, so isPageFull is read only on the first call, e.g. 19
			// items give false and 20 give true.
			moreHolder = new MoreHolder(isPageFull(), this);
		}
		return moreHolder;
	}

	/**
	 * 判断是否有下一页
	 */
	protected boolean isPageFull() {
		return items.size() >= 20;
	}

	public void reloadData() {
		new Thread() {
			@Override
			public void run() {
				List<T> newData = fetchPage();
				AppContextUtil.postToMainThread(new UpdateTask(newData));
			}
		}.start();
	}

	public abstract ViewHolder newHolder();

	public abstract List<T> fetchPage();

	class UpdateTask implements Runnable {
		private List<T> newData;

		public UpdateTask(List<T> newData) {
			this.newData = newData;
		}

		@Override
		public void run() {
			// moreHolder is created only by getMoreHolder, so the load-more row must have been
			// shown before a load ends. For example, 20 new items give HASMORE, 7 are appended and
			// give NOMORE, an empty list changes nothing and gives NOMORE, and null gives
			// MOREERROR.
			if (newData != null) {
				if (newData.size() > 0) {// 服务器返回了新的数据
					items.addAll(newData);
					notifyDataSetChanged();
				}
				if (newData.size() < 20) { // 已加载更多的内容为最后一页
					moreHolder.setState(MoreHolder.MoreState.STATE_NOMORE);
				} else { // 已加载更多的内容不是最后一页，还有下一页数据
					moreHolder.setState(MoreHolder.MoreState.STATE_HASMORE);
				}
			} else {
				moreHolder.setState(MoreHolder.MoreState.STATE_MOREERROR);
			}
		}
	}
}
