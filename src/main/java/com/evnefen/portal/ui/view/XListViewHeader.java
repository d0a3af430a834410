/*
 * Header view for a list's pull-down refresh: a bottom-gravity wrapper holds an inflated container
 * whose height the owning list grows as the user drags, revealing its content from the bottom
 * edge. setState moves between normal (0), ready (1) and loading (2), swapping the arrow for a
 * progress bar when loading, rotating the arrow with two reusable animations and updating the hint
 * text. The last applied state is kept, so repeating the same value does nothing.
 */
package com.evnefen.portal.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnefen.portal.R;

/**
 * XListView 顶部下拉刷新
 */
public class XListViewHeader extends LinearLayout {
    private LinearLayout container;        //整体容器

    private ImageView arrow;                //下拉箭头
    private ProgressBar progressBar;        //进度条
    private TextView hintTextView;            //文字提示信息

    private int state = 0;                    //刷新状态（0：正常，1：准备，2：加载中）
    private Animation rotateUp;
    private Animation rotateDown;

    private final int rotateDuration = 180;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Height 0 keeps the header collapsed until setVisiableHeight opens it.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(container, lp);
        setGravity(Gravity.BOTTOM);

        arrow = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        // Both rotations pivot on the arrow's centre; fill-after holds the end angle, so after
        // rotateUp the arrow stays at -180 until rotateDown or clearAnimation returns it.
        rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        rotateUp.setDuration(rotateDuration);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        rotateDown.setDuration(rotateDuration);
        rotateDown.setFillAfter(true);
    }

    public void setState(int state) {
        if (state == this.state) return;

        if (state == 2) {
            arrow.clearAnimation();
            arrow.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        switch (state) {
            case 0:
                // From ready the arrow turns back down; from loading it was hidden with its
                // animation cleared, so it simply reappears upright.
                if (this.state == 1) {
                    arrow.startAnimation(rotateDown);
                }
                if (this.state == 2) {
                    arrow.clearAnimation();
                }
                hintTextView.setText(R.string.xlistview_header_hint_normal);
                break;
            case 1:
                if (this.state != 1) {
                    arrow.clearAnimation();
                    arrow.startAnimation(rotateUp);
                    hintTextView.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case 2:
                hintTextView.setText(R.string.xlistview_header_hint_loading);
                break;
        }

        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // A negative drag clamps to 0, e.g. -15 collapses the header instead of failing.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the height measured at the last layout, so right after setVisiableHeight it may
        // still report the old value until the next layout pass.
        return container.getHeight();
    }

}
