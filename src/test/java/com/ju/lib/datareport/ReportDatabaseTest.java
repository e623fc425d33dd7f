/*
 * Exercises ReportDatabase against Robolectric's application: it inserts report beans, queries and
 * counts them by app key and policy, deletes and filters them, and stores one strategy per app
 * key. ReportDatabase and JuOrm both hold per-process singletons, so setUp clears both through
 * reflection before it asks for an instance.
 */
package com.ju.lib.datareport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.ju.lib.datalayer.database.JuOrm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportDatabaseTest {
    private ReportDatabase db;

    /** The database and JuOrm are per-process singletons; each test gets a fresh one. */
    static void resetSingletons() throws Exception {
        // Reflection on private static fields: the names must match exactly, or getDeclaredField
        // throws NoSuchFieldException and every test fails in setUp.
        Field instance = ReportDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // INSTANCES is static, so get(null) reads it without an object, and it is cleared in place
        // as a Map rather than replaced.
        Field instances = JuOrm.class.getDeclaredField("INSTANCES");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        // Runs only after resetSingletons, so the instance comes from a getInstance call made
        // after both fields were cleared.
        db = ReportDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void insertQueryAndDelete() {
        // The four rows cover three for policy 1 (two under "app", one under "other") and one for
        // "app" at policy 3, so each query and count below selects a different subset.
        db.insert(new ReportBean("app", 1, "10001", "{\"a\":1}", 100));
        db.insert(new ReportBean("app", 1, "10002", "{\"a\":2}", 101));
        db.insert(new ReportBean("other", 1, "10001", "{}", 102));
        db.insert(new ReportBean("app", 3, "30001", "{}", 103));

        // Two rows match "app" and policy 1, and index 1 holds the second insert, so results come
        // back in insertion order.
        List<ReportBean> beans = db.query("app", 1);
        assertEquals(2, beans.size());
        assertEquals("10002", beans.get(1).getEventCode());
        assertEquals("{\"a\":2}", beans.get(1).getData());
        assertEquals(101, beans.get(1).getTime());
        assertEquals(1, db.query("app", 1, 1).size());
        // getCount(policy) counts across app keys: 10001 and 10002 under "app" plus the "other"
        // row give 3.
        assertEquals(3, db.getCount(1));
        assertEquals(1, db.getCount("other", 1));
        assertEquals(4, db.getCountAll());

        // delete returns how many rows it removed, which leaves the "other" row and the policy 3
        // row for deleteALL to count.
        assertEquals(2, db.delete(beans));
        assertEquals(2, db.getCountAll());
        assertEquals(2, db.deleteALL(ReportBean.class));
        assertEquals(0, db.getCountAll());
    }

    @Test
    public void filtersDeleteByEventCodeAndKey() {
        db.insert(new ReportBean("app", 1, "10001", "{}", 1));
        db.insert(new ReportBean("app", 1, "10002", "{}", 2));
        db.insert(new ReportBean("app", 2, "20001", "{}", 3));
        db.insert(new ReportBean("x", 2, "20002", "{}", 4));

        // Each filter returns how many rows it removed. Here that is 2, then 1, then 1, which
        // accounts for all four inserted rows, as the zero count confirms.
        assertEquals(2, db.filter(Arrays.asList("10001", "20001")));
        assertEquals(1, db.filter("app", 1, "10001"));
        assertEquals(1, db.filter("app", 2));
        assertEquals(0, db.getCountAll());
    }

    @Test
    public void strategyIsStoredPerAppKey() {
        // Content bytes and policy 7 come back unchanged for "app", and an unknown key yields
        // null.
        db.putStrategyBean(new StrategyBean("app", new byte[]{1, 2}, 7));

        assertArrayEquals(new byte[]{1, 2}, db.getStrategyBean("app").getContent());
        assertEquals(7, db.getStrategyBean("app").getPolicy());
        assertEquals(null, db.getStrategyBean("none"));
    }
}
