package com.evnefen.portal.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.evnefen.portal.R;

import unnamed.AppContextUtil;

/**
 * 自定义View的模板
 */
public abstract class ContentPager extends FrameLayout {

    /**
     * 这是内容状态常量定义的值
     */
    public enum ResultState {

        /**
         * State is stored as these ints and compared by value, so each one must stay distinct.
         */
        STATE_LOADING(0), STATE_EMPTY(1), STATE_ERROR(2), STATE_SUCCESS(3);

        private final int mValue;

        ResultState(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    // 中间区域 当前view的状态(初始化的时候，就是准备加载中)
    private volatile int state = ResultState.STATE_LOADING.getValue();

    // 已开始的加载次数，只有最新一次加载的结果写入状态
    private int loadCount;

    // 错误视图
    private View errorView;

    // 空视图
    private View emptyView;

    // 加载中视图
    private View loadingView;

    // 加载成功的视图
    private View successView;

    // 子视图的布局参数
    private LayoutParams layoutParams;

    // 构造方法
    public ContentPager(Context context) {
        // The view starts in STATE_LOADING with the loading view shown. Nothing loads until
        // reload() is called.
        super(context);
        // 初始化View
        initViews();
        // 视图更新
        updateVisibility();
    }

    /**
     * 初始化View，加载错误View，空View，和加载中View
     */
    public void initViews() {
        // 设置视图窗口大小
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 加载错误页面
        errorView = AppContextUtil.inflateView(R.layout.layout_error);
        // The error, empty and loading views are stacked full size in the FrameLayout.
        // updateVisibility leaves only the one matching the state visible.
        addView(errorView, layoutParams);

        // 加载空页面
        emptyView = AppContextUtil.inflateView(R.layout.layout_empty);
        addView(emptyView, layoutParams);

        // 加载页面
        loadingView = AppContextUtil.inflateView(R.layout.layout_loading);
        addView(loadingView, layoutParams);

        // 点击错误页面重新加载
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view starts a new load.
                reload();
            };
        });
    }

    // 定义一个公共的加载方法
    public void reload() {
        final int load;
        synchronized (this) {
            load = ++loadCount;
            // 当前的加载状态
            state = ResultState.STATE_LOADING.getValue();
        }
        // 设置View是否显示
        updateVisibility();
        // Each reload runs loadResultState on a new thread. That method must not touch views.
        // Reloads can overlap: the result of one that a newer reload followed is dropped.
        new Thread() {
            @Override
            public void run() {
                // 在子线程中加载内容
                ResultState result = loadResultState();
                synchronized (ContentPager.this) {
                    if (load != loadCount) {
                        return;
                    }
                    state = result.getValue();
                }

                // 切换到主线程刷新视图
                refreshOnUiThread();
            };
        }.start();
    }

    /**
     * 主线程中运行
     */
    protected void refreshOnUiThread() {
        // 更新主线程
        AppContextUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The result is shown on the main thread, after the state was written on the
                // worker thread.
                updateVisibility();
            }
        });
    }

    /**
     * 这是一个不定的加载方法，内容的加载和具体的提示由子类定义
     */
    public abstract ResultState loadResultState();

    /**
     * 各个状态下 View的显影
     */
    private void updateVisibility() {
        // These null checks let this run even if an overriding initViews leaves a view unset.
        if (emptyView != null) {
            emptyView.setVisibility(state == ResultState.STATE_EMPTY.getValue() ? View.VISIBLE : View.GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(state == ResultState.STATE_ERROR.getValue() ? View.VISIBLE : View.GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(state == ResultState.STATE_LOADING.getValue() ? View.VISIBLE : View.GONE);
        }

        // 要是状态为加载成功，我们就可以直接向其中添加视图
        if (state == ResultState.STATE_SUCCESS.getValue()) {
            // This is only reached in STATE_SUCCESS, so createSuccessView is never called while
            // loading, empty or in error. The view of an earlier success is replaced, not kept.
            if (successView != null) {
                removeView(successView);
            }
            successView = createSuccessView();
            addView(successView, layoutParams);
        }
        // successView is null until the first success. After that it is hidden in every other
        // state.
        if (successView != null) {
            successView.setVisibility(state == ResultState.STATE_SUCCESS.getValue() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 创建加载成功的视图，由子类实现
     */
    public abstract View createSuccessView();

}
