/*
 * Runs DownloadService end to end against a StandInServer that serves a 300 KiB file. The tests
 * cover pause and resume, finishing, cancelling, failing on a missing file, and reading tasks
 * through a database upgrade. setUp clears the HiCommonService singleton by reflection and
 * rebuilds it with a RemoteService that appends each report to events, then sets up the download
 * thread pool. blockPool fills that pool with work waiting on poolBlocked, so a test can pause or
 * cancel a task before any thread runs it. tearDown always releases the latch and stops the
 * server, so no thread stays parked.
 */
package com.zalmevik.hitv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zalmevik.hitv.database.DatabaseHelper;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.download.service.DownloadService;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.remoteservice.service.RemoteService;
import com.zalmevik.hitv.util.DownloadThreadPool;
import com.zalmevik.hitv.util.HiCommonService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private byte[] content;
    /**
     * Reports can arrive on download threads while the test reads, so a copy-on-write list is
     * used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private DownloadService service;
    /**
     * A single countDown releases every waiting pool task. Counting down again in tearDown after a
     * test already did is harmless.
     */
    private final CountDownLatch poolBlocked = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        File data = folder.newFolder("data");
        // The fixed seed makes the 307,200 bytes the same on every run, so the saved file can be
        // compared byte for byte.
        content = new byte[300 * 1024];
        new Random(1).nextBytes(content);
        Files.write(new File(data, "course.bin").toPath(), content);
        server = new StandInServer(data).start();

        // Clearing the static field lets the getInstance call below build a service wired to this
        // test's callbacks, instead of one left by an earlier test.
        Field instance = HiCommonService.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Registers block counts for the data directory, so free-space queries there get an answer
        // under Robolectric.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Context context = RuntimeEnvironment.getApplication();
        HiCommonService.getInstance(context, new RemoteService() {
            @Override
            public void reportDownloadStart(DownloadTask task) {
                events.add("start");
            }

            @Override
            public void reportDownloadPause(DownloadTask task) {
                events.add("pause");
            }

            @Override
            public void reportDownloadCancel(DownloadTask task) {
                events.add("cancel");
            }

            @Override
            public void reportDownloadFinish(DownloadTask task) {
                events.add("finish");
            }
        }, new EnvironmentService());
        DownloadThreadPool.initDownloadThreadPool(3, 5);
        service = HiCommonService.getInstance().getDownloadService();
        service.initDownloadTask();
    }

    @After
    public void tearDown() {
        poolBlocked.countDown();
        server.stop();
    }

    /**
     * Every task points at the served course.bin with the size of the generated content. The
     * session string also makes the file name differ per test.
     */
    private DownloadTask newTask(String session) {
        return new DownloadTask(1, "Course", content.length, "1", "pkg", "", "",
                server.baseUrl() + "/course.bin", "", "", "course" + session, 1, "", 0L, 0, 0, 0,
                0, null, 0, "", session, 0, false, "", "", "", 0, "", "", 0,
                false, 0, 0, "", "", "");
    }

    /** Fills the download pool with waiting work, so new download threads queue behind it. */
    private void blockPool() {
        for (int i = 0; i < 3; i++) {
            // Three tasks, each blocked until poolBlocked is released.
            DownloadThreadPool.addTask(() -> {
                try {
                    poolBlocked.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
    }

    private static void awaitFinished(DownloadTask task) throws InterruptedException {
        // Polls for up to 200 × 50 ms = 10 s. On timeout it returns quietly, and the following
        // asserts report the failure.
        for (int i = 0; i < 200 && !(task.getState() instanceof Finished); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void createPauseResumeAndFinishADownload() throws Exception {
        DownloadTask task = newTask("7");
        blockPool();
        // 0 means the task was accepted. It is paused while still queued behind the blocked pool,
        // so once the pool is freed it stays pending and writes no file.
        assertEquals(0, service.doDownloadTask(task));
        service.pauseDownloadTask(task);
        poolBlocked.countDown();
        Thread.sleep(200);
        assertEquals(DownloadTask.STATUSPENDING, task.getState().getStateValue());
        assertFalse(task.getSaveFile().exists());

        // Submitting the same task again resumes it through to the finish.
        assertEquals(0, service.doDownloadTask(task));
        awaitFinished(task);

        assertEquals(DownloadTask.STATUSFINISH, task.getState().getStateValue());
        assertArrayEquals(content, Files.readAllBytes(task.getSaveFile().toPath()));
        assertEquals(100f, task.getProgress(), 0f);
        DownloadTask stored = HiCommonService.getInstance().getDbService().getDownloadTaskByTaskId(String.valueOf(task.getTaskId()));
        assertEquals(DownloadTask.STATUSFINISH, stored.getState().getStateValue());
        // Nothing was written before the pause, so the request covers the whole file: bytes 0 to
        // 307,199.
        assertEquals("bytes=0-" + (content.length - 1), server.awaitRequest("/course.bin", 1000).header("Range"));
        // Lets the finish report land before the event order start, pause, finish is compared.
        Thread.sleep(100);
        assertEquals("[start, pause, finish]", events.toString());
    }

    @Test
    public void cancelRemovesTheTaskFromContextAndDatabase() throws Exception {
        DownloadTask task = newTask("8");
        blockPool();
        service.doDownloadTask(task);
        service.cancelDownloadTask(task);
        poolBlocked.countDown();

        // After cancel, neither the in-memory context nor the database still holds the task, and
        // its file is gone.
        assertNull(service.getDownloadContext().getDownloadTaskByPackageNameAndVersionCode("pkg", 8));
        assertNull(HiCommonService.getInstance().getDbService().getDownloadTaskByTaskId(String.valueOf(task.getTaskId())));
        assertTrue(events.contains("cancel"));
        assertFalse(task.getSaveFile().exists());
    }

    @Test
    public void aMissingFileFailsTheTask() throws Exception {
        DownloadTask task = newTask("9");
        task.setAppDownloadUrl(server.baseUrl() + "/missing.bin");
        service.doDownloadTask(task);
        // States are shared constants, so an identity check is enough. The loop waits for up to
        // 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && task.getState() != DownloadContext.FAILED; i++) {
            Thread.sleep(50);
        }

        assertEquals(DownloadTask.STATUSFAIL, task.getState().getStateValue());
        assertEquals(9, (int) task.getErrorCode());
    }

    /**
     * The timeout fails the test if opening the upgraded database hangs.
     */
    @Test(timeout = 20000)
    public void tasksStoredByAVersion6DatabaseSurviveTheUpgrade() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting first means openOrCreateDatabase makes a fresh file that holds only the old
        // table.
        context.deleteDatabase(DatabaseHelper.DB_NAME);
        SQLiteDatabase old = context.openOrCreateDatabase(DatabaseHelper.DB_NAME, 0, null);
        old.execSQL("create table DownloadTask(TASKID integer primary key, APPID, APPNAME, APPSIZE, APPVERSION, APKVERSION,"
                + " APPPACKNAME, APPICONURL, ICONCACHEPATH, APPDOWNLOADURL, DEVELOPER, SAVEPATH, FILENAME, DOWNLOADSTATUS,"
                + " INSTALLSTATUS, THREADSIZE, LOGINNAME, SUBSCRIBERID, DOWNLOADSIZE, CREATEDATE, ENDDATE, DOWNLOADTYPE,"
                + " STORETYPE, ERRORCODE, GENREINFO, SESSIONID, NETWORKFLAG)");
        old.execSQL("insert into DownloadTask(TASKID, APPID, APPNAME, APPVERSION, APPPACKNAME, DOWNLOADSTATUS) values(5, 1, 'Course', '1', 'pkg', 6)");
        // Marking the file as version 6 makes the helper treat it as older when it opens it. The
        // row with TASKID 5 must survive that step.
        old.setVersion(6);
        old.close();
        Field instance = HiCommonService.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A new service opens the database again. A plain RemoteService is enough, since no
        // reports are checked.
        HiCommonService.getInstance(context, new RemoteService(), new EnvironmentService());

        DownloadTask stored = HiCommonService.getInstance().getDbService().getDownloadTaskByTaskId("5");
        assertNotNull(stored);
        assertEquals("Course", stored.getAppName());
    }
}
