/*
 * ListView that each constructor configures with no dividers and a transparent selector, so rows
 * show no separator lines and no highlight when tapped.
 */
package com.evnefen.portal.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自定义ListView
 */
public class MyListView extends ListView {

    // 只重写了三个构造方法
    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        // configure runs after super, so these settings override any divider or selector given in
        // XML attributes.
        super(context, attrs, defStyle);
        // 初始化一些设置
        configure();
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化一些设置
        configure();
    }

    public MyListView(Context context) {
        super(context);
        // 初始化一些设置
        configure();
    }

    /**
     * 自定义的一些属性设置
     */
    public void configure() {
        // 去掉ListView中的分割线
        this.setDivider(null);
        // 去掉点击之后选中的背景色
        this.setSelector(android.R.color.transparent);
    }

}
