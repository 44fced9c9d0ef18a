/*
 * Tests LufyPay's path from a PayInfo to a server order and on to the channel's Payment. Before
 * each test, the Payment singleton is swapped by reflection for a TestPayment, then the SDK is
 * started, logged in and a role is logged in. TestPayment keeps the OrderInfo it was given and,
 * when paid is set, reports success through the pay notifier. After each test, the previous
 * instance is put back.
 */
package com.galdarix.lufy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.galdarix.lufy.sdk.pay.LufyPay;
import com.galdarix.lufy.sdk.pay.PayInfo;
import com.galdarix.lufy.sdk.user.LufyUser;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LufyPayTest extends LufyTestBase {

    /** The billing stand-in as the tests see it: it keeps the order and, only here, can answer paid. */
    static class TestPayment extends Payment {
        /**
         * The OrderInfo the SDK handed to the channel; it stays null unless pay reaches the
         * channel.
         */
        OrderInfo order;
        /**
         * When false, pay falls through to the inherited Payment.pay, which the tests expect to
         * answer unpaid (code -1).
         */
        boolean paid;

        @Override
        public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
            order = orderInfo;
            if (paid) {
                // Success reports the order's CP order id back, so the SDK can match it to the
                // order it created.
                QuickSDK.getInstance().getPayNotifier().onSuccess("channel-order", orderInfo.getCpOrderID(), "");
            } else {
                super.pay(activity, orderInfo, gameRoleInfo);
            }
        }
    }

    final TestPayment payment = new TestPayment();
    /**
     * Holds the Payment instance found before the swap, so restorePayment can put it back after
     * each test.
     */
    Payment billing;

    @Before
    public void useTestPayment() throws Exception {
        // The swap comes before start() and login(), so every later call sees TestPayment.
        billing = swapPayment(payment);
        start();
        login();
        LufyUser.getInstance().loginRole(role());
    }

    @After
    public void restorePayment() throws Exception {
        swapPayment(billing);
    }

    static Payment swapPayment(Payment next) throws Exception {
        // The singleton is a static field named instance, so it is read and written with a null
        // target.
        Field instance = Payment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Payment previous = (Payment) instance.get(null);
        instance.set(null, next);
        return previous;
    }

    /**
     * The role id and name match role(), which setup logged in.
     */
    static PayInfo payInfo(float amount) {
        PayInfo payInfo = new PayInfo();
        payInfo.setProductId("gems");
        payInfo.setAmount(amount);
        payInfo.setRoleId("r1");
        payInfo.setRoleName("hero");
        return payInfo;
    }

    @Test
    public void payMakesServerOrderAndHandsItToChannel() {
        LufyPay.getInstance().pay(payInfo(0.99f));
        await("pay -1");    // the channel answers unpaid
        // The CP order id the channel got is the orderId the server issued for this purchase.
        assertEquals(server.requests("order").get(0).get("orderId"), payment.order.getCpOrderID());
        assertEquals("元宝", payment.order.getGoodsName());
        assertEquals(10, payment.order.getCount());     // ceil(10 x 0.99)
        // 0.99f widened to double is about 0.9900000095, so a tolerance of 1e-6 is needed for the
        // comparison with 0.99.
        assertEquals(0.99, payment.order.getAmount(), 1e-6);

        payment.paid = true;
        LufyPay.getInstance().pay(payInfo(6));
        await("pay 1");
        // 10 × 6 = 60 exactly, so no rounding up is involved here.
        assertEquals(60, payment.order.getCount());
    }

    @Test
    public void serverOrderErrorReachesGame() {
        // An amount of 0 makes the server refuse the order, and its message reaches the game after
        // the code.
        LufyPay.getInstance().pay(payInfo(0));
        await("pay -1 missing product or amount not above 0");
        // The order failed before the channel was called, so TestPayment never saw an OrderInfo.
        assertNull(payment.order);
    }
}
