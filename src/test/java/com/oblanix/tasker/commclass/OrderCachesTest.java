/*
 * Exercises the two caches behind the incoming-order window and the grab list, with timestamps
 * offset from one captured now. OrderDistributeCache keeps a per-phone dispatch history that a new
 * instance reads back after it is saved, and its deleteExpireOrder takes hours.
 * OrderMergeDistributeCache is reached through getInstance, and its deleteExpireOrder takes
 * minutes. Each cache refuses a second entry with an id it already holds.
 */
package com.oblanix.tasker.commclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the incoming-order window and the grab list rest on. */
@RunWith(RobolectricTestRunner.class)
public class OrderCachesTest {
    /**
     * Captured once per test instance, so every age below is a fixed offset from the same moment.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis();

    @Test
    public void theDispatchHistoryIsKeptPerTaskerAcrossARestartAndForgottenAfterAnHour() {
        OrderDistributeCache cache = new OrderDistributeCache(app, "13800000001");
        assertTrue(cache.addOrder(new OrderDistribute("7", String.valueOf(now - 3600000))));
        assertFalse("an order is kept once", cache.addOrder(new OrderDistribute("7", String.valueOf(now))));
        cache.addOrder(new OrderDistribute("8", String.valueOf(now - 3599000), "1"));
        // Persists the history. A cache built for another phone number finds none of it, while a
        // new cache for the same number finds order 7.
        cache.saveOrderHistoryLocal();

        assertFalse(new OrderDistributeCache(app, "13800000002").checkOrderHistoryExist("7"));
        OrderDistributeCache restarted = new OrderDistributeCache(app, "13800000001");
        assertTrue(restarted.checkOrderHistoryExist("7"));
        // With a one-hour limit, order 7 (3600000 ms old when added, older still by now) is
        // dropped. Order 8 is one second younger at 3599000 ms and stays.
        restarted.deleteExpireOrder(1);
        assertFalse(restarted.checkOrderHistoryExist("7"));
        assertTrue(restarted.checkOrderHistoryExist("8"));
    }

    @Test
    public void aMergedGroupOnOfferExpiresAfterThirtyMinutes() {
        OrderMergeDistributeCache groups = OrderMergeDistributeCache.getInstance(app);
        // The instance comes from getInstance, so it is emptied at both ends; otherwise groups
        // from other tests would change the count of 1.
        groups.deleteAll();
        groups.addOrder(new OrderMergeDistribute("G1", now - 30 * 60000, null));
        groups.addOrder(new OrderMergeDistribute("G2", now - 30 * 60000 + 1000, null));
        assertFalse("a group is kept once", groups.addOrder(new OrderMergeDistribute("G2", now, null)));
        // The limit here is 30 minutes. G1 is exactly 30 minutes old and goes, while G2 is one
        // second younger and stays.
        groups.deleteExpireOrder(30);
        assertFalse(groups.checkOrderExist("G1"));
        assertTrue(groups.checkOrderExist("G2"));
        assertEquals(1, groups.getOrderCount());
        groups.deleteAll();
    }
}
