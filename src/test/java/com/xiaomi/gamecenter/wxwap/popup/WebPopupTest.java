package com.xiaomi.gamecenter.wxwap.popup;

import static org.junit.Assert.assertThrows;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPopupTest {

    @Test
    public void popupStopsAtItsHiddenBackgroundColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // createView parses the hidden colour string before any show, dismiss or listener call
        assertThrows(StringIndexOutOfBoundsException.class, () -> new WebPopup(activity, "about:blank"));
    }
}
