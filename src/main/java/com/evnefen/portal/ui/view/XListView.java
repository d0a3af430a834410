package com.evnefen.portal.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 带下拉刷新头（XListViewHeader）和加载更多尾（XListViewFooter）的 ListView。
 * 头部占列表的第 0 项，所以数据项的 position 从 1 起。
 */
public class XListView extends ListView {
    private XListViewHeader header;
    private XListViewFooter footer;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        header = new XListViewHeader(context);
        addHeaderView(header);
        footer = new XListViewFooter(context);
        addFooterView(footer);
        footer.hide();
    }

    /** 是否可下拉刷新: 不可时头部不显示 */
    public void setPullRefreshEnable(boolean enable) {
        header.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    /** 是否可加载更多: 不可时（默认）尾部收起 */
    public void setPullLoadEnable(boolean enable) {
        if (enable) {
            footer.show();
        } else {
            footer.hide();
        }
    }
}
