/*
 * Checks the download module's building blocks one at a time. The tests cover how stored status
 * values map to the shared state objects and what happens when a task enters the finished state,
 * when HttpRequestRetryHandlerImpl retries, least-recently-used eviction in ImageCache, and two
 * CommonTools string helpers. Only the first test touches HiCommonService, and it initialises the
 * service before building a task.
 */
package com.zalmevik.hitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zalmevik.hitv.cache.ImageCache;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.http.HttpRequestRetryHandlerImpl;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.remoteservice.service.RemoteService;
import com.zalmevik.hitv.util.CommonTools;
import com.zalmevik.hitv.util.HiCommonService;

import org.apache.http.NoHttpResponseException;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.SocketTimeoutException;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Test
    public void statesMapToTheirStoredValuesAndRunTheirHooks() {
        // Stored status values map back to the same state instances, so identity is asserted
        // rather than equality.
        assertSame(DownloadContext.PAUSE, DownloadContext.getTaskStateByStateValue(DownloadTask.STATUSPENDING));
        assertSame(DownloadContext.FINISHED, DownloadContext.getTaskStateByStateValue(DownloadTask.STATUSFINISH));
        assertSame(DownloadContext.READY, DownloadContext.getTaskStateByStateValue(DownloadTask.STATUSREADY));
        assertEquals(DownloadTask.STATUSREADY, DownloadContext.READY.getStateValue());

        HiCommonService.getInstance(RuntimeEnvironment.getApplication(), new RemoteService(), new EnvironmentService());
        DownloadTask task = new DownloadTask(1, "a", 10, "1", "p", "", "", "http://127.0.0.1/a", "", "/tmp", "a", 1, "",
                0L, 0, 0, 0, 0, null, 5, "", "1", 0, false, "", "", "", 0, "", "", 0, false, 0, 0, "", "", "");
        // Entering FINISHED after DOWNLOADING resets the speed from 100 to 0, sets an end date and
        // leaves the error code at 0.
        task.setState(DownloadContext.DOWNLOADING);
        task.setSpeed(100L);
        task.setState(DownloadContext.FINISHED);
        assertEquals(0L, task.getSpeed());
        assertNotNull(task.getEndDate());
        assertEquals(0, (int) task.getErrorCode());
    }

    @Test
    public void retryOnlyAfterDroppedConnectionsAndAtMostThreeTimes() {
        HttpRequestRetryHandlerImpl handler = new HttpRequestRetryHandlerImpl();
        BasicHttpContext context = new BasicHttpContext();

        // A missing response is retried. A plain IOException is retried up to execution count 3
        // and refused at 4. A socket timeout is refused even on the first attempt.
        assertTrue(handler.retryRequest(new NoHttpResponseException("none"), 1, context));
        assertTrue(handler.retryRequest(new IOException("reset"), 3, context));
        assertFalse(handler.retryRequest(new IOException("reset"), 4, context));
        assertFalse(handler.retryRequest(new SocketTimeoutException("slow"), 1, context));
    }

    @Test
    public void imageCacheDropsTheLeastRecentlyUsed() {
        // With room for two, reading "a" makes "b" the least recently used, so caching "c" evicts
        // "b".
        ImageCache cache = ImageCache.getInstance(2);
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        cache.cacheImage(bitmap, "a");
        cache.cacheImage(bitmap, "b");
        cache.getImage("a");
        cache.cacheImage(bitmap, "c");

        assertNotNull(cache.getImage("a"));
        assertNull(cache.getImage("b"));
        assertNotNull(cache.getImage("c"));
    }

    @Test
    public void ignoredErrorsAndUnicodeEscapes() {
        // With the flag true, a list entry found inside the message counts. With it false, the
        // same message does not, and a null message never matches.
        assertTrue(CommonTools.isExist("connect: No route to host", new String[]{"No route to host"}, true));
        assertFalse(CommonTools.isExist("connect: No route to host", new String[]{"No route to host"}, false));
        assertFalse(CommonTools.isExist(null, new String[]{"x"}, true));
        assertEquals("课程 \\uZZ", CommonTools.decodeUnicode("\\u8bfe\\u7a0b \\uZZ"));
    }
}
