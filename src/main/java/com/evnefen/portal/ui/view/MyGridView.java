/*
 * GridView that takes the full height of all its rows. onMeasure replaces the height spec with
 * AT_MOST of Integer.MAX_VALUE >> 2, a limit that still fits the size bits of a MeasureSpec, so
 * the parent's height cuts off no row.
 */
package com.evnefen.portal.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 自定义的GridView，高度按内容全部展开
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 重写onMeasure,让GridView的高度按内容展开
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 扩展到GridView的最大尺寸
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST));
    }

}
