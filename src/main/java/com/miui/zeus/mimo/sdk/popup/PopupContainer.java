/*
 * A frame that acts as the content of its own full-screen PopupWindow and offers dialog-style
 * dismiss and cancel. The constructor builds the window at once, so popupWindow exists before any
 * setter or show call. setContent swaps the single content child, showAtLocation displays the
 * window, and the listener hears onShow and onDismiss when this frame attaches to and detaches
 * from the window. Errors from the window are logged instead of thrown.
 */
package com.miui.zeus.mimo.sdk.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.miui.zeus.log.Logger;
import com.naga.support.ConfigStringDecoder;

import java.lang.reflect.Method;

public class PopupContainer extends FrameLayout implements DialogInterface {
    protected PopupWindow popupWindow;
    protected Context mContext;
    protected View contentView;

    public PopupContainer(Context context) {
        super(context);
        init();
    }

    private PopupWindow createPopupWindow(Context context) {
        PopupWindow popup;
        // When called from the constructor contentView is still null, so the context branch runs;
        // in both cases setContentView(this) replaces the content.
        if (contentView != null) {
            popup = new PopupWindow(contentView);
        } else {
            popup = new PopupWindow(context);
        }
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // The window always shows this frame; the caller's view sits inside it through setContent.
        popup.setContentView(this);
        //noinspection deprecation
        popup.getBackground().getPadding(new Rect());
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Sets the window layout type through the reflective helper; if that fails the popup keeps
        // its default type.
        setLayoutType(popup, 1999);
        return popup;
    }

    private void setLayoutType(PopupWindow popup, int layoutType) {
        try {
            // Looks up a declared PopupWindow method by name with one int parameter and calls it
            // on popup; a failed lookup or call is only logged.
            Method setWindowLayoutType = Class.forName(PopupWindow.class.getName()).getDeclaredMethod(ConfigStringDecoder.decode(""), int.class);
            setWindowLayoutType.invoke(popup, layoutType);
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
    }

    private void init() {
        mContext = getContext();
        popupWindow = createPopupWindow(mContext);
    }

    public interface PopupListener {
        void onShow(PopupContainer dialog);

        void onDismiss(PopupContainer dialog);
    }

    /**
     * 不支持View再次加入其他View容器中，会导致崩溃
     */
    public final PopupContainer setContent(View view) {
        // Removes the old content first, so the frame holds at most one content child.
        removeAllViews();
        contentView = view;
        addView(contentView);
        return this;
    }

    private PopupListener listener;

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    public void setOutsideTouchable(boolean b) {
        popupWindow.setOutsideTouchable(b);
    }

    @Override
    public void cancel() {
        // Unlike dismiss, which keeps the content for a later show, cancel also drops the content.
        dismiss();
        removeAllViews();
    }

    @Override
    public void dismiss() {
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
    }

    public boolean isShowing() {
        boolean isShowing = false;
        try {
            isShowing = popupWindow.isShowing();
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
        return isShowing;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (listener != null) {
                // Fires when the frame joins the popup's window, that is when it is really shown;
                // listener exceptions are logged.
                listener.onShow(PopupContainer.this);
            }
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (listener != null) {
                // Comes from detaching, so it fires however the window is removed, not only
                // through dismiss().
                listener.onDismiss(PopupContainer.this);
            }
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable dim) {
        // Sends the drawable to the popup window instead of this view; the check covers calls made
        // before init has created the window.
        if (popupWindow != null)
            popupWindow.setBackgroundDrawable(dim);
    }

    public void setHeight(int height) {
        try {
            // Sizes the popup window, not this frame; MATCH_PARENT is the default set at creation.
            popupWindow.setHeight(height);
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
    }

    public void setWidth(int width) {
        try {
            popupWindow.setWidth(width);
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
    }

    public final void showAtLocation(View parent, final int gravity, final int x, final int y) {
        try {
            // Shows the popup over parent's window at the given gravity and x, y offset; a failure
            // is logged at debug level and nothing is shown.
            popupWindow.showAtLocation(parent, gravity, x, y);

        } catch (Exception e) {
            Logger.debug(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
    }


}
