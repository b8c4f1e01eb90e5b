/*
 * Checks a popup container that acts as the parent of its content and wraps a PopupWindow, passing
 * size changes and show and dismiss calls through to it and reporting show and dismiss events to a
 * listener. The popup is shown at the activity's decor view and the main looper is drained before
 * its state is read. The end of the test contrasts dismiss, which keeps the content, with cancel,
 * which also removes it.
 */
package com.miui.zeus.mimo.sdk.popup;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupContainerTest {
    @Test
    public void showsContentTellsTheListenerAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupContainer popup = new PopupContainer(activity);
        final List<String> events = new ArrayList<>();
        popup.setListener(new PopupContainer.PopupListener() {
            public void onShow(PopupContainer dialog) {
                events.add("show");
            }

            public void onDismiss(PopupContainer dialog) {
                events.add("dismiss");
            }
        });
        View content = new View(activity);
        // setContent returns the container for chaining and adds the content as its own child.
        assertSame(popup, popup.setContent(content));
        assertSame(popup, content.getParent());
        popup.setWidth(200);
        popup.setHeight(100);
        // Width and height are passed straight to the wrapped PopupWindow.
        assertEquals(200, popup.popupWindow.getWidth());
        assertEquals(100, popup.popupWindow.getHeight());

        assertFalse(popup.isShowing());
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // isShowing and the onShow event are only checked after the main looper has drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());
        assertEquals("[show]", events.toString());

        popup.dismiss();
        assertFalse(popup.isShowing());
        assertEquals("[show, dismiss]", events.toString());
        // dismiss leaves the content attached, so the same popup can be shown again without
        // calling setContent.
        assertEquals(1, popup.getChildCount());

        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // cancel closes a showing popup and also removes the content, leaving no children.
        popup.cancel();
        assertFalse(popup.isShowing());
        assertEquals(0, popup.getChildCount());
    }
}
