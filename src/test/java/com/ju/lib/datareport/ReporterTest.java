/*
 * Runs a Reporter end to end against a StandInServer that serves files from a temporary directory.
 * That server hands out a strategy naming event code 21005. The test expects the reporter to fetch
 * that strategy, keep only events whose eventType followed by eventPos gives 21005, post them to
 * the strategy's business URL compressed and encrypted, and then empty the report database. reset
 * clears the ReportDatabase, JuOrm and ReportManager singletons so that ReportManager.getInstance
 * in the test builds its objects afresh.
 */
package com.ju.lib.datareport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReporterTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Clears the singletons before the server starts, so nothing left from an earlier test can
        // talk to the old server.
        reset();
        File data = Files.createTempDirectory("report").toFile();
        // The server answers a request path with the file at that path under data, as the two
        // writes below set up.
        server = new StandInServer(data).start();
        // The strategy is written under the path the reporter requests, with the business URL
        // given relative to {baseUrl}.
        write(new File(data, "log/get_dotexception_strategy.policy.xml"), strategy("21005", "{baseUrl}/report/business"));
        // The business endpoint needs a file to answer the post from; its body is not checked.
        write(new File(data, "report/business"), "ok");
    }

    /** Fresh report database and report manager: both are per-process singletons. */
    public static void reset() throws Exception {
        // Reuses the database test's reset, then nulls ReportManager.INSTANCE the same way.
        ReportDatabaseTest.resetSingletons();
        Field instance = ReportManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The strategy, which the stand-in wraps as StrategyHelper reads it: business events with this
     * code are posted, in batches of two, to the URL.
     */
    private static String strategy(String eventCode, String businessUrl) {
        // The event code goes into the single tag with eventStatus 1. The gpsInterval of 60 is
        // what getStrategyExtParam("gpsInterval") is expected to return.
        return "<strategy><resultCode>0</resultCode><policySeq>3</policySeq>"
                + "<encrypt>1</encrypt><compress>1</compress>"
                + "<serStatus>1</serStatus><serAddress>" + businessUrl + "</serAddress>"
                + "<serduration>0</serduration><serfileSize>2</serfileSize>"
                + "<dotExcTagList><tag><eventCode>" + eventCode + "</eventCode><eventStatus>1</eventStatus></tag></dotExcTagList>"
                + "<paramsTagList><gpsInterval>60</gpsInterval></paramsTagList></strategy>";
    }

    /** A posted batch: compressed, then encrypted with the poster's key. */
    public static JSONArray batch(byte[] body) throws Exception {
        // Reverses the poster's steps in opposite order: decrypt, then uncompress, then parse the
        // UTF-8 text as a JSON array.
        byte[] plain = new Zip().uncompress(new AES("AES_KEY_16_BYTES", "0000000000000005").decrypt(body));
        return new JSONArray(new String(plain, StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each one is stopped here.
        server.stop();
    }

    private static void write(File file, String content) throws Exception {
        // mkdirs lets nested paths such as log/... be written, and Files.write replaces any file
        // already there.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> event(String type, String pos, String value) {
        // The value field is what the posted batch is later checked by, to tell events apart.
        Map<String, String> map = new HashMap<>();
        map.put("eventType", type);
        map.put("eventPos", pos);
        map.put("value", value);
        return map;
    }

    @Test
    public void eventsInTheStrategyArePostedInOneBatchAndTheRestDropped() throws Exception {
        // The device id and app key given here must appear in the strategy request's query string.
        Reporter reporter = ReportManager.getInstance(RuntimeEnvironment.getApplication(), "device-1", "3.4.1.4", server.baseUrl())
                .getReporter("app-key");
        // Only 210 with 05 forms 21005, so two of the three events are kept, in call order. The 06
        // event is dropped.
        reporter.report(event("210", "05", "first"), event("210", "06", "not in the strategy"),
                event("210", "05", "second"));
        // No eventPos: dropped before it is stored.
        reporter.report(event("210", "", "dropped"));

        // Reporting runs off the test thread, so this waits up to 10 s for the post instead of
        // asserting at once.
        StandInServer.Request post = server.awaitRequest("/report/business", 10000);
        assertNotNull(post);
        // The strategy fetch has to come before any post, so it is the first request recorded.
        StandInServer.Request strategy = server.requests().get(0);
        assertEquals("/log/get_dotexception_strategy", strategy.path);
        assertTrue(strategy.query.contains("deviceId=device-1"));
        assertTrue(strategy.query.contains("appKey=app-key"));

        JSONArray batch = batch(post.body);
        assertEquals(2, batch.length());
        assertEquals("first", batch.getJSONObject(0).getString("value"));
        assertEquals("second", batch.getJSONObject(1).getString("value"));

        assertTrue(reporter.checkEventCode("21005"));
        assertEquals("60", reporter.getStrategyExtParam("gpsInterval"));
        // The stored rows are cleared after the post without blocking the test, so this polls
        // every 50 ms for up to 5 s. A slow delete still passes, and one that never happens fails
        // the assert below.
        long end = System.currentTimeMillis() + 5000;
        while (ReportDatabase.getInstance(RuntimeEnvironment.getApplication()).getCountAll() > 0
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(0, ReportDatabase.getInstance(RuntimeEnvironment.getApplication()).getCountAll());
    }
}
