/*
 * Footer row for a paged list that shows one of three load-more states. While more data is
 * expected, it asks the adapter to load that data each time the row's view is fetched. The state
 * is bound in the constructor or later through setState. refreshView maps the state to the spinner
 * and label, and getView reads it to decide whether to call reloadData.
 */
package com.evnefen.portal.ui.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnefen.portal.R;

import unnamed.AppContextUtil;
import unnamed.PagedListAdapter;
import unnamed.ViewHolder;

/**
 * 加载更多
 */
public class MoreHolder extends ViewHolder<MoreHolder.MoreState> {

    private View rootView;

    private TextView hasMoreText;

    private ProgressBar loadProgress;

    // 加载更多回调
    private PagedListAdapter loadMoreCallback;

    // 构造方法
    public MoreHolder(boolean hasMore, PagedListAdapter adapter) {
        // With a null adapter the callback stays unset, so getView never starts a load.
        if (adapter != null) {
            this.loadMoreCallback = adapter;
        }
        // The error state is never chosen here; only setState can set it.
        this.bindData(hasMore ? MoreState.STATE_HASMORE : MoreState.STATE_NOMORE);
    }

    @Override
    public View createView() {
        rootView = AppContextUtil.inflateView(R.layout.item_moreholder);
        hasMoreText = (TextView)rootView.findViewById(R.id.txt_hasmore);
        loadProgress = (ProgressBar)rootView.findViewById(R.id.pb_loadmore);
        return rootView;
    }

    @Override
    public void refreshView() {
        MoreState state = getData();
        if (state == MoreState.STATE_HASMORE) {
            loadProgress.setVisibility(ProgressBar.VISIBLE);
            hasMoreText.setVisibility(TextView.VISIBLE);
            hasMoreText.setText("加载更多...");
            hasMoreText.setTextColor(Color.BLACK);
        } else if (state == MoreState.STATE_MOREERROR) {
            loadProgress.setVisibility(ProgressBar.GONE);
            hasMoreText.setVisibility(TextView.VISIBLE);
            hasMoreText.setText("加载失败");
            hasMoreText.setTextColor(Color.RED);
        } else if (state == MoreState.STATE_NOMORE) {
            // Both views are hidden, so the row shows nothing. A null state matches no branch and
            // keeps the previous look.
            loadProgress.setVisibility(ProgressBar.GONE);
            hasMoreText.setVisibility(TextView.GONE);
        }
    }

    public void setState(MoreState state) {
        bindData(state);
    }

    @Override
    public View getView() {
        // Every getView call made while in STATE_HASMORE calls reloadData again, until setState
        // moves the holder to another state.
        if (loadMoreCallback != null) {
            // 当前状态处于加载更多
            if (getData() == MoreState.STATE_HASMORE) {
                loadMoreCallback.reloadData();
            }
        }
        return super.getView();
    }

    /**
     * 定义加载更多的状态
     */
    public enum MoreState {
        STATE_HASMORE, STATE_NOMORE, STATE_MOREERROR;
    }

}
