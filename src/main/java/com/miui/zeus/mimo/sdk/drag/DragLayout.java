/*
 * Wraps one child view in a frame so that, once the frame is placed as its own window through
 * WindowManager, the user can drag that window across the screen. onInterceptTouchEvent records
 * where the finger went down and takes over the gesture only after the finger passes the system
 * touch slop, so plain taps still reach the child. onTouchEvent then moves windowParams by each
 * step of the finger and pushes the new params to WindowManager. setWindowParams must be called
 * with this window's layout params before any drag move, and the status bar height is read once
 * and cached in a static shared by every instance.
 */
package com.miui.zeus.mimo.sdk.drag;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.miui.zeus.log.Logger;
import com.naga.support.ConfigStringDecoder;

import java.lang.reflect.Field;

public class DragLayout extends FrameLayout {
    /**
     * Pixel height kept across all instances; 0 means not yet resolved, so a lookup that failed is
     * tried again on the next call.
     */
    private static int statusBarHeight = 0;
    private WindowManager.LayoutParams windowParams;
    private float touchX, touchY;
    private float downRawX, downRawY;
    private WindowManager mWindowManager;
    private View child;
    private float lastTouchX, lastTouchY;

    public DragLayout(Context context, View child) {
        super(context);
        // The window service that later repositions this view through updateViewLayout.
        mWindowManager = (WindowManager) context.getSystemService(ConfigStringDecoder.decode(""));
        this.child = child;
        attachContent();
    }

    /**
     * 获得状态栏的高度
     */
    private int getStatusBarHeight() {

        // Reads a resource id from a public field of a class loaded by name, then turns it into
        // pixels with getDimensionPixelSize; any failure is logged and leaves 0, so Y values are
        // then used without the offset.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName(ConfigStringDecoder.decode(""));
                Object instance = c.newInstance();
                Field field = c.getField(ConfigStringDecoder.decode(""));
                int resourceId = (Integer) field.get(instance);
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            }
        }
        return statusBarHeight;

    }

    void attachContent() {
        addView(child);
    }

    public void setWindowParams(WindowManager.LayoutParams params) {
        windowParams = params;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {

            ViewConfiguration configuration = ViewConfiguration.get(getContext());
            int threshold = configuration.getScaledTouchSlop();

            float deltaX = ev.getRawX() - downRawX;
            float deltaY = ev.getRawY() - getStatusBarHeight() - downRawY; // y的坐标原点是屏幕左上角，坐标系统不包括通知栏，因此需要减去通知栏高度

            // 移动超过触摸阈值时拦截事件
            if (Math.abs(deltaY) > threshold || Math.abs(deltaX) > threshold) {
                // Returning true takes the gesture from the child, so the rest goes to
                // onTouchEvent; with a slop of 8 px a 5 px wobble stays a tap, while a 10 px move
                // starts a drag.
                return true;
            }

        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 保存开始拖动时，按下的坐标
            downRawX = ev.getRawX();
            // Uses the same status bar offset as the move branch, so both sides of the delta share
            // one origin.
            downRawY = ev.getRawY() - getStatusBarHeight();

            touchX = ev.getRawX();
            touchY = ev.getRawY() - getStatusBarHeight();
            // Resetting the last point here makes the first move step count from this press, not
            // from the end of an earlier drag.
            lastTouchX = ev.getRawX();
            lastTouchY = ev.getRawY() - getStatusBarHeight();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int[] location = new int[2];
        getLocationInWindow(location);

        switch (ev.getAction()) {

            // Records the press again for the case where the down event arrives here directly
            // rather than through the intercept path.
            case MotionEvent.ACTION_DOWN:
                // 保存开始拖动时，按下的坐标
                downRawX = ev.getRawX();
                downRawY = ev.getRawY() - getStatusBarHeight();

                touchX = ev.getRawX();
                touchY = ev.getRawY() - getStatusBarHeight();
                lastTouchX = ev.getRawX();
                lastTouchY = ev.getRawY() - getStatusBarHeight();
                break;

            case MotionEvent.ACTION_MOVE:

                touchX = ev.getRawX();
                touchY = ev.getRawY() - getStatusBarHeight();
                // With RIGHT gravity x counts inward from the right edge, so the finger moving
                // right must lower x; a move from 100 to 130 takes 30 off x, and the window stays
                // under the finger. BOTTOM and y follow the same rule.
                if ((windowParams.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                    // The cast drops each step's fraction, while lastTouchX still advances by the
                    // full float value.
                    windowParams.x -= (int) (touchX - lastTouchX);
                } else {
                    windowParams.x += (int) (touchX - lastTouchX);
                }

                if ((windowParams.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    windowParams.y -= (int) (touchY - lastTouchY);
                } else {
                    windowParams.y += (int) (touchY - lastTouchY);
                }
                // Only valid while this view is added to mWindowManager.
                mWindowManager.updateViewLayout(DragLayout.this, windowParams); // 更新view的位置

                // Storing this point makes the next move apply only the new step, not the total
                // since the press.
                lastTouchX = touchX;
                lastTouchY = touchY;

                break;

            case MotionEvent.ACTION_UP:
                // Exact float equality, so the log fires only when the lift point matches the
                // press point with no movement at all.
                if (downRawX == ev.getRawX() && downRawY == ev.getRawY() - getStatusBarHeight()) {
                    Logger.error(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                }
                break;
        }
        return false;
    }
}
