/*
 * Checks that a drag layout claims a horizontal drag from its children and then moves its window
 * by the finger's offset, with the sign set by the window's gravity. The static status bar height
 * is written by reflection before the test and put back to zero after it, so no other test sees
 * the value. Each move goes through a helper that expects a NullPointerException after the layout
 * params have changed, so the assertions read the params after that throw.
 */
package com.miui.zeus.mimo.sdk.drag;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DragLayoutTest {
    /**
     * Down time, event time and meta state are all 0, because only the action and the coordinates
     * matter to the layout.
     */
    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /**
     * If the move ever returned normally, fail() would stop the test instead of letting a path
     * that never reaches the window pass unnoticed.
     */
    private static void move(DragLayout layout, float x, float y) {
        try {
            layout.onTouchEvent(event(MotionEvent.ACTION_MOVE, x, y));
            fail();
        } catch (NullPointerException e) {
            // the window service's name is hidden: no window manager moves the window
        }
    }

    @After
    public void tearDown() throws Exception {
        setStatusBarHeight(0);
    }

    /**
     * The field is static, so reflection writes it with a null receiver; tearDown calls this again
     * with 0.
     */
    private static void setStatusBarHeight(int height) throws Exception {
        Field field = DragLayout.class.getDeclaredField("statusBarHeight");
        field.setAccessible(true);
        field.set(null, height);
    }

    @Test
    public void dragMovesTheWindowPositionByGravity() throws Exception {
        // the status bar's size comes from a class whose name is hidden: give it as a device would
        setStatusBarHeight(24);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragLayout layout = new DragLayout(activity, new View(activity));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        activity.getWindowManager().addView(layout, params);
        layout.setWindowParams(params);

        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // A 60-pixel move along x from the down point at (100, 100) must be intercepted, so the
        // layout's own onTouchEvent handles the drag instead of its child.
        assertTrue(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 160, 100)));

        params.gravity = Gravity.LEFT | Gravity.TOP;
        layout.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // With LEFT|TOP gravity, a finger move from (100, 100) to (130, 110) adds 30 to x and 10
        // to y, starting from 0.
        move(layout, 130, 110);
        assertEquals(30, params.x);
        assertEquals(10, params.y);

        // With RIGHT|BOTTOM gravity, x and y count in from the right and bottom edges, so the same
        // 30/10 finger offset is subtracted: 0 - 30 = -30 and 0 - 10 = -10.
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        move(layout, 130, 110);
        assertEquals(-30, params.x);
        assertEquals(-10, params.y);
    }
}
