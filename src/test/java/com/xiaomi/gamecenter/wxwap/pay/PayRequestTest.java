/*
 * Robolectric tests of PayRequest. Before each test, the HttpClient and ReportSender singletons
 * are reset and initialised on the test application. request() builds a PayRequest with a fixed
 * AppInfo and a PurchaseListener that records every callback in events. The tests check that the
 * constructor rejects purchases lacking a charge code or fee, how the network calls end, that
 * cancelling suppresses callbacks, and which callbacks the response listeners reach.
 */
package com.xiaomi.gamecenter.wxwap.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.xiaomi.gamecenter.alipay.model.AppInfo;
import com.xiaomi.gamecenter.alipay.purchase.FeePurchase;
import com.xiaomi.gamecenter.alipay.purchase.OrderPurchase;
import com.xiaomi.gamecenter.alipay.purchase.Purchase;
import com.xiaomi.gamecenter.alipay.purchase.RepeatPurchase;
import com.xiaomi.gamecenter.alipay.purchase.UnrepeatPurchase;
import com.xiaomi.gamecenter.wxwap.net.HttpClient;
import com.xiaomi.gamecenter.wxwap.stats.ReportSender;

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
public class PayRequestTest {
    /**
     * Each callback appends one "kind:value" entry, so the tests can assert on both the order and
     * the count of callbacks.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both classes keep a static field named instance; setting it to null through reflection
        // lets the init calls below run against this test's application rather than an earlier
        // test's.
        for (Class<?> singleton : new Class<?>[]{HttpClient.class, ReportSender.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        HttpClient.init(app);
        ReportSender.init(app, "2882303761517");
    }

    @After
    public void tearDown() {
        // Stops the queue that HttpClient.init set up, so requests from one test do not keep
        // running into the next.
        HttpClient.requestQueue.stop();
    }

    private PayRequest request(Purchase purchase) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppid("2882303761517");
        appInfo.setAppkey("5751234567890");
        appInfo.setPaymentList(new String[]{"WXWAP"});
        PayRequest request = new PayRequest(app, appInfo, purchase);
        request.setListener(new PurchaseListener() {
            public void onLoginSuccess(String message) { events.add("login:" + message); }
            public void onOrderCreated(Bundle order, String payInfo) { events.add("order:" + payInfo); }
            public void onPayInfo(String callbackUrl, String payInfo, String extra) { events.add("info:" + payInfo); }
            public void onPayStatus(String status) { events.add("status:" + status); }
            public void onResult(String result) { events.add("result:" + result); }
            public void onError(int code) { events.add("error:" + code); }
            public void onNetworkError() { events.add("network"); }
        });
        return request;
    }

    private PayRequest orderRequest() {
        // An order id plus a fee value of "600" is enough for the constructor to accept the
        // purchase, unlike the empty purchases in the first test.
        OrderPurchase purchase = new OrderPurchase();
        purchase.setMiOrderId("mi-1");
        purchase.setFeeValue("600");
        return request(purchase);
    }

    @Test
    public void constructorRefusesPurchaseWithoutChargeCodeOrFee() {
        assertThrows(IllegalArgumentException.class, () -> request(new UnrepeatPurchase()));
        assertThrows(IllegalArgumentException.class, () -> request(new RepeatPurchase()));
        assertThrows(IllegalArgumentException.class, () -> request(new FeePurchase()));
    }

    @Test
    public void requestsEndInTheirErrorCallbacksAtTheHiddenAddress() throws Exception {
        PayRequest request = orderRequest();
        request.reportDeviceInfo();
        request.submitOrder(new String[]{"WXWAP"});
        request.requestPayment("game://paid");
        request.queryOrderStatus();
        request.queryAccount();
        // Polls for up to 400 rounds of 25 ms, about ten seconds, idling the main looper each
        // round so callbacks posted there run. It stops as soon as five events arrive, one for
        // each request above.
        for (int i = 0; i < 400 && events.size() < 5; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Four of the five requests end in onNetworkError; the remaining one ends in onResult with
        // an empty string.
        assertEquals(5, events.size());
        assertEquals(4, Collections.frequency(events, "network"));
        assertTrue(events.contains("result:"));
    }

    @Test
    public void cancelRequestsDropsTheAnswers() throws Exception {
        PayRequest request = orderRequest();
        request.queryOrderStatus();
        request.cancelRequests();
        // Even after 500 ms and an idled looper, the cancelled query must produce no callback at
        // all, not even a network error.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void listenersReachThePurchaseListener() {
        PayRequest request = orderRequest();
        // the status value and the charset of a signed answer are hidden: each ends in its error code
        new LoginTokenListener(request).onResponse("{}");
        new SignedLoginListener(request).onResponse("e30=");
        new OrderCallbackListener(request, "game://paid").onResponse("e30=");
        new PayResultListener(request).onResponse("e30=");
        new SimpleResultListener(request).onResponse("<html>");
        // The listeners are called directly and the events are checked with no looper idling. Each
        // of the first four ends in its own error code, -707 to -710 in call order, and
        // SimpleResultListener passes an "<html>" answer on as an empty result.
        assertEquals(Arrays.asList("error:-707", "error:-708", "error:-709", "error:-710", "result:"), events);
    }
}
