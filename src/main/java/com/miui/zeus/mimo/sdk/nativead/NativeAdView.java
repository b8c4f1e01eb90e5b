/*
 * Holds one native ad view and, while attached to a window, keeps swapping in fresh ads that slide
 * in from the right. scheduleRefresh posts RefreshRunnable on the work handler after
 * refreshInterval ms. Each run checks that the screen is on and the view is on screen and visible,
 * then creates a plugin ad, gives it a load listener and requests material. ShowNextRunnable acts
 * only on the main thread: it adds a new view off to the right, animates it in through switchView,
 * uses up one of remainingCirculations and queues the next refresh. Rotation stops when that count
 * reaches zero, on detach, or through cancelRefresh or recycle, and recycle also destroys the
 * plugin ads held.
 */
package com.miui.zeus.mimo.sdk.nativead;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.log.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.device.DeviceInfo;
import com.naga.support.ConfigStringDecoder;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.common.PluginLoader;
import com.xiaomi.ad.common.payload.AdPayload;

public class NativeAdView extends FrameLayout {

    /**
     * Delay in ms between refresh attempts, taken from the ad's global setting; 0 stops
     * scheduleRefresh from posting at all.
     */
    long refreshInterval;
    private String mTagId;
    private String mConfigKey;
    /**
     * How many more ad swaps are allowed, capped per tag id; each shown view lowers it, and at 0
     * the refresh loop stops reposting.
     */
    private int remainingCirculations;
    /**
     * Lets a running refresh repost itself only while the view sits in a window.
     */
    private boolean attached;

    IMimoNativeAd nativeAd;
    Handler handler;
    IMimoNativeAdListener mListener;
    ShowNextRunnable showTask;
    RefreshRunnable refreshTask;
    /**
     * The ad behind the view now on screen; pendingAd is the next one until promotePendingAd hands
     * it over.
     */
    private IPluginMimoNativeAd currentAd;
    IPluginMimoNativeAd pendingAd;
    View mCurrentView;

    public NativeAdView(String tagId, String configkey, View mCurrentView, IMimoNativeAdListener matagListener, IMimoNativeAd mNativeAd) {
        super(AppContext.getApplicationContext());
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Refreshes run on the work handler, and the refresh run asserts it is off the main
        // thread.
        handler = AppContext.getWorkHandler();
        refreshTask = new RefreshRunnable();
        showTask = new ShowNextRunnable();

        refreshInterval = mNativeAd.getGlobalRefreshInterval();
        remainingCirculations = mNativeAd.getCirculationMaxTime(tagId);

        mTagId = tagId;
        mConfigKey = configkey;
        mListener = matagListener;
        nativeAd = mNativeAd;

        this.mCurrentView = mCurrentView;
        // The starting view, shown before any refresh has happened.
        addView(this.mCurrentView);
    }


    class RefreshRunnable implements Runnable {

        private RefreshRunnable() {
        }

        @Override
        public void run() {
            try {
                DeviceInfo.assertNotMainThread();

                Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                // Loads only while swaps remain and the view is really visible; otherwise this
                // tick is skipped, but the loop below still reposts.
                if (remainingCirculations > 0 && canShowAd()) {
                    loadAd();
                }

                // Removing first keeps at most one refresh queued, even when scheduleRefresh or
                // ShowNextRunnable already posted one.
                handler.removeCallbacks(this);
                if (attached && remainingCirculations > 0) {
                    handler.postDelayed(this, refreshInterval);
                } else {
                    Logger.info(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                }
            } catch (Exception e) {
            }
        }
    }

    class ShowNextRunnable implements Runnable {
        private View view;

        public ShowNextRunnable() {
        }

        public void setView(View v) {
            this.view = v;
        }

        @Override
        public void run() {
            try {
                Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                // Views may only be added and animated on the main thread; on any other thread
                // nothing is shown and the count stays the same, though finally still queues a
                // refresh.
                if (DeviceInfo.isMainThread()) {
                    // Starts the view one screen size to the right so it enters from the edge;
                    // with a size of 1080 the view begins at translationX 1080.
                    view.setTranslationX(DeviceInfo.getMinScreenSize(getContext()));
                    addView(view);
                    Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + view.hasWindowFocus());
                    switchView(view);
                    remainingCirculations--;
                }
            } catch (Exception e) {
                Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            } finally {
                // Runs even after a failure, so the loop keeps going while swaps remain.
                if (remainingCirculations > 0) {
                    handler.postDelayed(refreshTask, refreshInterval);
                }
            }
        }
    }

    // 当前视图向左滑出，新视图从右侧滑入
    private void switchView(View next) {
        if (mCurrentView == null) {
            mCurrentView = next;
            return;
        }

        final int screenWidth;
        screenWidth = DeviceInfo.getMinScreenSize(getContext());
        // Both views move at once by screenWidth: with 1080, the old view goes from its current
        // offset to -1080 while the new one goes from 1080 to 0.
        ObjectAnimator xAnimIn = ObjectAnimator.ofFloat(mCurrentView, ConfigStringDecoder.decode(""), mCurrentView.getTranslationX(), -screenWidth);
        ObjectAnimator xAnimOut = ObjectAnimator.ofFloat(next, ConfigStringDecoder.decode(""), screenWidth, 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(xAnimIn, xAnimOut);
        animatorSet.addListener(new SwitchAnimationListener(this, next));
        animatorSet.start();
    }

    private void scheduleRefresh() {
        // Clears both queued tasks first, so attaching again never leaves two timers running.
        handler.removeCallbacks(refreshTask);
        AppContext.getMainHandler().removeCallbacks(showTask);

        // open refresh
        if (remainingCirculations != 0 && refreshInterval != 0) {
            // post delay for globalInterval, not immediately
            handler.postDelayed(refreshTask, refreshInterval);
        }
    }


    /**
     * A new plugin ad instance is made for each load; a null instance is reported to the listener
     * as a load failure for nativeAd.
     */
    private void loadAd() {
        try {
            IPluginMimoNativeAd pendingAd = PluginLoader.getInstance().createNativeAd();

            Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
            if (pendingAd == null) {
                Logger.error(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                mListener.onAdLoadFailed(nativeAd);
                return;
            }
            // init must come before load; the listener gets this view and the new instance.
            pendingAd.init(mTagId, mConfigKey, new AdLoadListener(this, pendingAd));
            AdPayload adPayload = buildAdRequest();
            // 拉取广告物料
            pendingAd.load(adPayload.toString());
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
    }

    /**
     * Destroys the outgoing ad before taking the pending one, so only one current ad is kept, and
     * clears pendingAd so it is not also held as the next one.
     */
    final void promotePendingAd() {
        try {
            if (currentAd != null) {
                currentAd.destroy();
            }
            currentAd = pendingAd;
            pendingAd = null;
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
    }

    // returns true when this view or one of its parents is not shown
    private boolean isParentInvisible() {
        boolean parentInvisible = false;
        // Walks up ViewGroup ancestors and stops at the first one that is not VISIBLE or not
        // attached; this view's own visibility is not checked. With no ViewGroup parent the view
        // counts as hidden.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ViewGroup view = this;
            while (view.getParent() instanceof ViewGroup) {
                view = (ViewGroup) view.getParent();
                parentInvisible = view.getVisibility() != View.VISIBLE || !view.isAttachedToWindow();
                if (parentInvisible) {
                    break;
                }
            }
        } else {
            Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + getParent() + ConfigStringDecoder.decode(""));
            parentInvisible = true;
        }
        return parentInvisible;
    }

    /**
     * 满足刷新条件
     */
    private boolean canShowAd() {
        try {
            Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));

            PowerManager powerManager = (PowerManager) getContext().getSystemService(ConfigStringDecoder.decode(""));
            /* Screen off */
            if (!powerManager.isScreenOn()) {
                Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                return false;
            }

            int[] location = new int[2];
            getLocationOnScreen(location);
            int width = getWidth();
            int height = getHeight();
            /* 超出屏幕范围 */
            if ((location[0] < 0 && Math.abs(location[0]) >= width) || (location[1] < 0 && Math.abs(location[1]) >= height)
                    || location[0] > DeviceInfo.getMinScreenSize(getContext()) || location[1] > DeviceInfo.getMaxScreenSize(getContext())) {
                Logger.info(ConfigStringDecoder.decode(""), String.format(ConfigStringDecoder.decode(""), location[0], location[1]));
                return false;
            }

            /* 被隐藏状态, parent or itself */
            boolean notVisibile = isParentInvisible();
            if (notVisibile) {
                Logger.info(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
        // Any exception counts as not showable, so that tick loads nothing.
        return false;
    }

    private AdPayload buildAdRequest() {
        AdPayload adPayload = new AdPayload();

        // The tag id goes into appId and the version is fixed at 1.
        adPayload.appId = mTagId;
        adPayload.version = 1;
        return adPayload;
    }

    /**
     * A ViewGroup child is also emptied, so its own children are released along with it.
     */
    public void removeChild(View child) {
        removeView(child);
        if (child instanceof ViewGroup) {
            ((ViewGroup) child).removeAllViews();
        }
    }

    /**
     * Stops both timers but leaves the attached flag unchanged.
     */
    public void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
        AppContext.getMainHandler().removeCallbacks(showTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is set before scheduling so the first refresh run is allowed to repost.
        attached = true;
        scheduleRefresh();
    }

    /**
     * Called when this view is detached from a window.  At this point it
     * no longer has a surface for drawing.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared so a refresh run already in progress does not queue another.
        attached = false;

        AppContext.getMainHandler().removeCallbacks(showTask);
        // 刷新任务
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Destroys both plugin ads, cancels both timers and drops all child views; any exception is
     * logged.
     */
    public void recycle() {
        try {
            // 回收销毁IPluginMimoNativeAd
            if (currentAd != null) {
                currentAd.destroy();
            }
            if (pendingAd != null) {
                pendingAd.destroy();
            }
            AppContext.getMainHandler().removeCallbacks(showTask);
            handler.removeCallbacks(refreshTask);
            removeAllViews();
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
    }


}
