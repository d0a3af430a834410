/*
 * Footer view for a list's pull-up "load more" feature: it inflates a layout, keeps handles to its
 * content area, progress bar and hint text, and lets the owning list switch the hint between
 * states, move the content with its bottom margin, and collapse or restore the content height.
 */
package com.evnefen.portal.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnefen.portal.R;

/**
 * XListView 底部上拉加载更多
 */
public class XListViewFooter extends LinearLayout {
	private Context context;

	private View contentView;
	private View progressBar;
	private TextView hintTextView;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 设置状态（1：准备，2：加载中，其他：正常）
	 */
	public void setState(int state) {
		// Both views are hidden first so each branch only turns on what it needs, e.g. state 2
		// shows the progress bar plus hint, while 1 or any other value shows the hint alone.
		hintTextView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		if (state == 1) {
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == 2) {
			progressBar.setVisibility(View.VISIBLE);
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 设置底部边界
	 */
	public void setBottomMargin(int height) {
		// A negative height is ignored and the previous margin stays; the cast assumes contentView
		// holds LinearLayout params.
		if (height < 0) return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 获取底部边界距离
	 */
	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * 隐藏底部内容
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 显示底部内容
	 */
	public void show() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
		postInvalidate();
	}

	/**
	 * Both constructors end here, so every other method may rely on the three view fields being
	 * set. Inflating with a null root drops the XML root's layout params, so full width and
	 * wrapped height are set after adding.
	 */
	private void initView(Context context) {
		this.context = context;
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintTextView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}
}
