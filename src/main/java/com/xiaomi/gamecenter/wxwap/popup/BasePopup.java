package com.xiaomi.gamecenter.wxwap.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.naga.support.ConfigStringDecoder;

/**
 * 弹窗基类。子类继承该类，并实现所有抽象方法。
 */
public abstract class BasePopup implements PopupView {
    private static final String TAG = ConfigStringDecoder.decode("");
    protected PopupWindow popupWindow;
    protected Animation showAnimation;
    protected Animation exitAnimation;
    protected Animator exitAnimator;
    protected Animator showAnimator;
    private boolean adjustInput = false;
    OnDismissListener dismissListener;
    protected View rootView;
    protected View contentView;
    protected View maskView;
    protected Activity activity;


    public BasePopup(Activity context) {
        initPopup(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public BasePopup(Activity context, int width, int height) {
        initPopup(context, width, height);
    }

    /**
     * 创建入场动画
     */
    protected abstract Animation createShowAnimation();

    /**
     * 创建附加蒙版view
     */
    protected abstract View createMaskView();

    /**
     * 创建入场属性动画
     */
    public Animator createShowAnimator() {
        return null;
    }

    /**
     * 创建额外的view
     */
    public View createExtraView() {
        return null;
    }

    /**
     * 创建离场动画
     */
    public Animation createExitAnimation() {
        return null;
    }

    /**
     * 创建离场属性动画
     */
    public Animator createExitAnimator() {
        return null;
    }

    /**
     * 初始化弹出窗口
     */
    private void initPopup(Activity context, int width, int height) {
        activity = context;
        rootView = createView();
        rootView.setFocusableInTouchMode(true);
        popupWindow = new PopupWindow(rootView, width, height);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(0);
        contentView = getContentView();
        maskView = createMaskView();
        if (maskView != null) {
            maskView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });
            if (contentView != null) {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }
        showAnimation = createShowAnimation();
        showAnimator = createShowAnimator();
        exitAnimation = createExitAnimation();
        exitAnimator = createExitAnimator();
    }

    public void showAtCenter() {
        try {
            showInternal(0, null);
        } catch (Exception e) {
            Log.e(TAG, ConfigStringDecoder.decode(""));
            e.printStackTrace();
        }
    }

    public void showAtView(View v) {
        try {
            showInternal(0, v);
        } catch (Exception e) {
            Log.e(TAG, ConfigStringDecoder.decode(""));
            e.printStackTrace();
        }
    }

    public void showAtLayout(int layoutId) {
        try {
            showInternal(layoutId, null);
        } catch (Exception e) {
            Log.e(TAG, ConfigStringDecoder.decode(""));
            e.printStackTrace();
        }
    }

    private void showInternal(int layoutId, View v) {
        if (layoutId == 0 && v != null) {
            popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
        if (layoutId != 0 && v == null) {
            popupWindow.showAtLocation((View) activity.findViewById(layoutId), Gravity.CENTER, 0, 0);
        }
        if (layoutId == 0 && v == null) {
            popupWindow.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
        if (showAnimation != null && contentView != null) {
            contentView.clearAnimation();
            contentView.startAnimation(showAnimation);
        }
        if (showAnimation == null && showAnimator != null && contentView != null) {
            showAnimator.start();
        }
    }

    public boolean isShowing() {
        return this.popupWindow.isShowing();
    }

    public OnDismissListener getDismissListener() {
        return dismissListener;
    }

    public void setDismissListener(OnDismissListener onDismissListener) {
        dismissListener = onDismissListener;
        if (dismissListener != null) {
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    dismissListener.onDismiss();
                }
            });
        }
    }

    public void dismiss() {
        try {
            if (exitAnimation != null) {
                exitAnimation.setAnimationListener(animationListener);
                contentView.clearAnimation();
                contentView.startAnimation(exitAnimation);
            } else if (exitAnimator != null) {
                exitAnimator.removeListener(this.animatorListener);
                exitAnimator.addListener(animatorListener);
                exitAnimator.start();
            } else {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            Log.d(TAG, ConfigStringDecoder.decode(""));
        }
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            popupWindow.dismiss();
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            popupWindow.dismiss();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public void applySoftInputMode(boolean adjust) {
        if (adjust) {
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    protected Animation createDefaultEnterAnimation() {
        Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300l);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    protected Animation createScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration(300l);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }

    protected Animation createTranslateAnimation(int fromYDelta, int toYDelta, int duration) {
        Animation animation = new TranslateAnimation(0.0f, 0.0f, fromYDelta, toYDelta);
        animation.setDuration(duration);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }

    protected Animation createAlphaAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300l);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }

    protected AnimatorSet createAnimatorSet() {
        AnimatorSet set = new AnimatorSet();
        if (contentView != null) {
            Animator firstAnimator = ObjectAnimator.ofFloat(contentView, ConfigStringDecoder.decode(""), 250, 0).setDuration(400);
            Animator secondAnimator = ObjectAnimator.ofFloat(contentView, ConfigStringDecoder.decode(""), 0.4f, 1.0f).setDuration(375);
            set.playTogether(firstAnimator,secondAnimator);
        }
        return set;
    }

    public void setAdjustInput(boolean adjustInput) {
        this.adjustInput = adjustInput;
        applySoftInputMode(adjustInput);
    }

    public View inflateLayout(int resId) {
        return resId != 0 ? LayoutInflater.from(this.activity).inflate(resId, null) : null;
    }

    public void setBackgroundEnabled(boolean background) {
        if (background) {
            this.popupWindow.setBackgroundDrawable(new ColorDrawable());
        } else {
            this.popupWindow.setBackgroundDrawable(null);
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
