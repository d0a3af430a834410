/*
 * EditText that uses its left compound drawable as a clear button. The icon shows only while the
 * field has focus and text, and lifting a finger on it empties the field. initView takes the left
 * drawable from the layout, or a fallback resource, and sizes it. It then registers the view as
 * its own focus and text listener, and each callback recomputes visibility through
 * setClearIconVisible. A static helper builds a horizontal shake animation.
 */
package com.evnefen.portal.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.evnefen.portal.R;

/**
 * 带有清除图标的EditText
 * 
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    /** 一键清除的图标 */
    private Drawable clearIcon;

    /** 是否有焦点 */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the platform EditText look when no style attribute is given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * 初始化方法
     */
    public void initView() {
        clearIcon = getCompoundDrawables()[0];
        if (clearIcon == null) {
            // The fallback icon gets its intrinsic size below, as the layout icon does, because
            // setCompoundDrawables draws by the drawable's own bounds.
            clearIcon = getResources().getDrawable(R.drawable.ic_launcher);
        }
        // 设置图片大小
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // 设置监听
        setClearIconVisible(false);
        // The view listens to its own focus and text changes. The icon shows only while the
        // field has focus and text.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 手指抬起时落在左侧的清除图标上，则清空文本
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[0] != null
                && event.getX() > getPaddingLeft() && event.getX() < getTotalPaddingLeft()) {
            // The hit area runs from the left padding to the end of the drawable. For example,
            // paddingLeft 10, a 48-pixel icon and no drawable padding give a hit for x between 10
            // and 58. Clearing fires the text callbacks, which hide the icon.
            setText("");
        }
        return super.onTouchEvent(event);
    }

    // 获得焦点监听
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    /**
     * 设置清除图标的显示和隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable left = visible ? clearIcon : null;
        setCompoundDrawables(left, getCompoundDrawables()[1],
                getCompoundDrawables()[2], getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setClearIconVisible(hasFocus && s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.ic_launcher);
        }
        // Here s is the text before the edit, so onTextChanged and afterTextChanged replace this
        // result.
        setClearIconVisible(hasFocus && s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        setClearIconVisible(hasFocus && s.length() > 0);
    }

    /**
     * 设置晃来晃去的动画
     */
    public void setShakeAnimation() {
        this.setAnimation(createShakeAnimation(5));
    }

    /**
     * 抖动动画
     * 
     * @param counts
     *            :晃动的次数
     */
    public static Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        // CycleInterpolator(counts) turns the 0-to-10 move into a sine wave repeated counts times
        // within 500 ms. The view swings up to 10 pixels either side along x, so 5 gives one swing
        // every 100 ms.
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

}
