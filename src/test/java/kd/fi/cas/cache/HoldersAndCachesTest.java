/*
 * Tests small holders. CacheHelper hands out one local cache whatever arguments later calls pass,
 * and gives a distributed cache tied to the requested module. UnlockCommitListener releases its
 * locks on commit and on rollback. The MatchDetailAmount and CasMonitorMetrics builders return
 * what was set on them.
 */
package kd.fi.cas.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.cache.LocalMemoryCache;
import kd.bos.dlock.DLock;
import kd.fi.cas.helper.monitor.CasMonitorMetrics;
import kd.fi.cas.listener.UnlockCommitListener;
import kd.fi.cas.payment.MatchDetailAmount;

public class HoldersAndCachesTest {

    @Test
    public void localCacheIsSharedPerAccount() {
        LocalMemoryCache cache = CacheHelper.getLocalMemoryCache(3600, 10);
        cache.put("k", "v");
        // A later call with a different expiry and size still returns the same instance holding
        // "v", so the first call's settings stay in force.
        assertSame(cache, CacheHelper.getLocalMemoryCache(60, 5));
        assertEquals("v", CacheHelper.getLocalMemoryCache(60, 5).get("k"));
    }

    @Test
    public void distributeCacheOfModule() {
        assertEquals(CacheModule.cas, CacheHelper.getDistributeCache(CacheModule.cas).getModule());
    }

    @Test
    public void unlockOnCommitAndRollback() {
        DLock a = new DLock("a");
        DLock b = new DLock("b");
        // Both locks are held before the listener runs, so the next assertion shows that the
        // commit released them.
        assertTrue(a.tryLock() && b.tryLock());
        new UnlockCommitListener(Arrays.asList(a, b)).onCommitted();
        assertFalse(a.isLocked() || b.isLocked());
        // Takes the lock again, to show that a rollback releases it too.
        assertTrue(a.tryLock());
        new UnlockCommitListener(Arrays.asList(a)).onRollbacked();
        assertFalse(a.isLocked());
        // An empty lock list must not throw on commit.
        new UnlockCommitListener(new ArrayList<>()).onCommitted();
    }

    @Test
    public void buildersKeepTheValuesSet() {
        Date day = new Date();
        MatchDetailAmount amount = new MatchDetailAmount.Builder().setPayAmt(BigDecimal.TEN).setPayDate(day).build();
        assertEquals(BigDecimal.TEN, amount.getPayAmt());
        assertEquals(day, amount.getPayDate());
        // A field the builder was never given stays null.
        assertNull(amount.getFee());
        List<String> ids = Arrays.asList("1", "2");
        CasMonitorMetrics metrics = CasMonitorMetrics.builder().formId("cas_paybill").operation("pay").dataCount(2)
                .dataIds(ids).costTime(15).number("n1").build();
        assertEquals("cas_paybill", metrics.getFormId());
        assertEquals(2, metrics.getDataCount());
        assertEquals(ids, metrics.getDataIds());
        assertEquals(15, metrics.getCostTime());
    }
}
