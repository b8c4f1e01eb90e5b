/*
 * Exercises PayOrder's payment flow against a real RequestManager queue, recording each
 * PayListener callback as a short string in a shared list. setUp clears the RequestManager and
 * ReportHelper singletons by reflection, then initialises both. tearDown stops the request queue
 * so its threads do not outlive the test. Network answers are delivered through the main looper,
 * so awaitEvents alternates sleeping and idling it. The tests cover constructor checks, the error
 * path of each request, cancellation, and feeding response strings straight to each callback
 * class.
 */
package com.xiaomi.gamecenter.alipay.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.xiaomi.gamecenter.alipay.model.AppInfo;
import com.xiaomi.gamecenter.alipay.purchase.FeePurchase;
import com.xiaomi.gamecenter.alipay.purchase.Purchase;
import com.xiaomi.gamecenter.alipay.purchase.RepeatPurchase;
import com.xiaomi.gamecenter.alipay.purchase.UnrepeatPurchase;
import com.xiaomi.gamecenter.alipay.report.ReportHelper;
import com.xiaomi.gamecenter.alipay.request.RequestManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {
    /**
     * Synchronized because callbacks can arrive on threads other than the test thread, while the
     * test reads the list after waiting.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reset(RequestManager.class);
        reset(ReportHelper.class);
        RequestManager.init(app);
        ReportHelper.init(app, "2882303761517");
    }

    @After
    public void tearDown() {
        RequestManager.requestQueue.stop();
    }

    /**
     * Requires a static field named "instance"; any other class throws NoSuchFieldException. It is
     * package-private so other tests can reuse it.
     */
    static void reset(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Each listener callback becomes "name:value". For example, onFailure(-707) is recorded as
     * "failure:-707", and onNetworkError as "network".
     */
    private PayOrder order(Purchase purchase) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppid("2882303761517");
        appInfo.setAppkey("5751234567890");
        appInfo.setPaymentList(new String[]{"ALIPAY"});
        PayOrder order = new PayOrder(app, appInfo, purchase);
        order.setListener(new PayListener() {
            public void onLoginSuccess(String message) { events.add("login:" + message); }
            public void onOrderCreated(String feeValue, String extraInfo) { events.add("order:" + feeValue); }
            public void onPayResult(String orderId, String message) { events.add("pay:" + orderId); }
            public void onQueryResult(String message) { events.add("query:" + message); }
            public void onUserInfoResult(String openId) { events.add("user:" + openId); }
            public void onFailure(int code) { events.add("failure:" + code); }
            public void onNetworkError() { events.add("network"); }
        });
        return order;
    }

    private PayOrder feeOrder() {
        FeePurchase purchase = new FeePurchase();
        // With a fee value and a CP order id set, the FeePurchase passes the constructor check
        // that an empty FeePurchase does not (see the third assertThrows below).
        purchase.setFeeValue("600");
        purchase.setCpOrderId("cp-1");
        return order(purchase);
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Allows up to 400 rounds of 25 ms, about 10 seconds. Each round sleeps first and then
        // idles, so callbacks posted in the meantime run before the size is checked.
        for (int i = 0; i < 400 && events.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void constructorRefusesPurchaseWithoutChargeCodeOrFee() {
        // Each purchase type, left without a charge code or fee value, is rejected while the order
        // is being built.
        assertThrows(IllegalArgumentException.class, () -> order(new UnrepeatPurchase()));
        assertThrows(IllegalArgumentException.class, () -> order(new RepeatPurchase()));
        assertThrows(IllegalArgumentException.class, () -> order(new FeePurchase()));
    }

    @Test
    public void requestsEndInTheirErrorCallbacksAtTheHiddenAddress() throws Exception {
        PayOrder order = feeOrder();
        order.reportDevice();
        order.pay(new String[]{"ALIPAY"});
        order.confirmPayment("pay-1");
        order.checkOrder();
        order.fetchUserInfo();
        // Five requests give five callbacks: four network errors, plus fetchUserInfo reporting
        // through onUserInfoResult with an empty openId.
        awaitEvents(5);
        assertEquals(5, events.size());
        assertEquals(4, Collections.frequency(events, "network"));
        assertTrue(events.contains("user:"));
    }

    @Test
    public void cancelRequestsDropsTheAnswers() throws Exception {
        PayOrder order = feeOrder();
        // pay accepts a null payment list.
        order.pay(null);
        order.cancelRequests();
        // The 500 ms sleep lets any in-flight answer return, and idling then runs anything posted
        // to the main looper. The list must still be empty.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void handlersReachTheListener() {
        PayOrder order = feeOrder();
        // "<html>" is not a valid answer and is expected to end in failure:-707.
        new LoginCallback(order).onResponse("<html>");
        // the charset of a signed answer is hidden, so each handler ends in its failure code
        new OrderCallback(order).onResponse("e30=");
        new PayResultCallback(order, "pay-1").onResponse("e30=");
        new PayQueryCallback(order).onResponse("e30=");
        new UserInfoCallback(order).onResponse("{}");
        // Each onResponse runs the listener before returning, so the list holds exactly this
        // sequence, in call order.
        assertEquals(Arrays.asList("failure:-707", "failure:-708", "failure:-709", "failure:-710", "user:"), events);
    }
}
