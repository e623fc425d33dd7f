/*
 * Runs SelfUpgrader.upgrade end to end on Robolectric against StandInServer, which serves files
 * from a temporary data folder: upgrade/check_app_upgrade.json is the version strategy and
 * apk/mall.apk is the download. upgrade() makes the app's call, checks that it started
 * SelfUpgradeService, then drives that service by hand and waits for the dialog activity it
 * starts. awaitActivity polls the main looper and gives up once the service has stopped itself.
 * The SignedArchives shadow lets any downloaded file pass as the app's own APK with the signer
 * that setUp puts on the installed package. The tests cover a confirmed install, a version
 * declined three times, and a checksum that fails three times.
 */
package com.zalmevik.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.zalmevik.upgrade.ui.SelfUpgradeActivity;
import com.zalmevik.upgrade.util.Md5;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/** SelfUpgrader.upgrade as an app calls it, against the stand-in upgrade server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfUpgraderTest.SignedArchives.class)
public class SelfUpgraderTest {
    /**
     * A single signature is used both for the installed app and for every archive SignedArchives
     * reports, so the two always compare equal.
     */
    private static final Signature SIGNER = new Signature(new byte[]{1, 2, 3});

    /**
     * Robolectric parses no APK off its main thread and no signed one at all: an archive here is
     * taken as the app's own (the served APK is this build's) signed by the app's signer.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class SignedArchives extends ShadowApplicationPackageManager {
        /**
         * Ignores flags and the file's contents. A path that is not an existing file gives null,
         * and any existing file gives the app's own package name signed by SIGNER.
         */
        @Implementation
        @Override
        protected PackageInfo getPackageArchiveInfo(String path, int flags) {
            if (!new File(path).isFile()) {
                return null;
            }
            PackageInfo info = new PackageInfo();
            info.packageName = RuntimeEnvironment.getApplication().getPackageName();
            info.signatures = new Signature[]{SIGNER};
            return info;
        }
    }

    /**
     * Deleted after each test, so served files and the strategy don't carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private Application app;
    private File data;
    /**
     * Counts UpdateDialogHide callbacks across all upgrade() calls within one test.
     */
    private final AtomicInteger dialogHidden = new AtomicInteger();
    /**
     * The controller of the latest upgrade() run. It stays null until the first run, which is why
     * stopService checks it.
     */
    private ServiceController<SelfUpgradeService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Gives the installed package the same SIGNER that SignedArchives reports for archives.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{SIGNER};
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), app.getFilesDir()}) {
            // The arguments are block count, free blocks and available blocks: 1<<20 = 1,048,576
            // total and 1<<19 = 524,288 free and available. These stats are registered for both
            // storage roots and their updatefile/upgrade/ subfolders.
            ShadowStatFs.registerStats(dir, 1 << 20, 1 << 19, 1 << 19);
            ShadowStatFs.registerStats(dir + "/updatefile/upgrade/", 1 << 20, 1 << 19, 1 << 19);
        }
        data = folder.newFolder("data");
        new File(data, "apk").mkdirs();
        new File(data, "upgrade").mkdirs();
        server = new StandInServer(data).start();
        // The differential check always gets this error reply. check_app_upgrade.json, written by
        // serveNewVersion, carries the full-APK strategy.
        Files.write(new File(data, "upgrade/check_app_diff_upgrade.json").toPath(),
                "{\"reply\":1,\"error\":{\"errorCode\":\"100001\",\"errorName\":\"no patch\"}}".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // The service is stopped before the server, so no request from a running service reaches a
        // closed server.
        stopService();
        server.stop();
    }

    /** Serves a new version (APK with its size and the given MD5) under a strategy rule. */
    private void serveNewVersion(long ruleId, String md5) throws Exception {
        File apk = new File(data, "apk/mall.apk");
        // Files.copy without REPLACE_EXISTING throws if mall.apk already exists, so
        // serveNewVersion can run only once per test.
        Files.copy(new File("target/resources.apk").toPath(), apk.toPath());
        // versionCode 340105 is one above the currentVersion 340104 that the check request sends.
        // size is the copied file's length. checkSum is that file's MD5 unless md5 is given. Each
        // test uses its own ruleId.
        String strategy = "{\"reply\":0,\"updateFlag\":1,\"versionCode\":340105,\"versionName\":\"3.4.1.5\","
                + "\"downloadUrl\":\"" + server.baseUrl() + "/apk/mall.apk\",\"size\":" + apk.length()
                + ",\"checkSum\":\"" + (md5 == null ? Md5.md5sum(apk.getPath()) : md5) + "\",\"ruleId\":" + ruleId
                + ",\"desc\":\"Faster lessons\"}";
        Files.write(new File(data, "upgrade/check_app_upgrade.json").toPath(), strategy.getBytes(StandardCharsets.UTF_8));
    }

    /** The caller's part, then the service it starts; answers the dialog it offers, or null. */
    private SelfUpgradeActivity upgrade() throws Exception {
        // The listener ignores UpdateFlagCallback and only counts dialog hides.
        SelfUpgrader.upgrade(app, "token-1", 0, 0, R.string.app_name, server.baseUrl(), null,
                new SelfUpgrader.UpdateFlagListener() {
                    @Override
                    public void UpdateFlagCallback(int updateFlag) {
                    }

                    @Override
                    public void UpdateDialogHide() {
                        dialogHidden.incrementAndGet();
                    }
                });
        // Robolectric only records the started service, so the test checks its class and builds it
        // itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SelfUpgradeService.class.getName(), started.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and startId 1, the id whose stopSelf
        // isStoppedBySelf reports.
        service = Robolectric.buildService(SelfUpgradeService.class, started).create().startCommand(0, 1);
        // A null result means the service stopped without offering a version.
        Intent dialog = awaitActivity(SelfUpgradeActivity.class.getName());
        // Builds the dialog from the intent the service started, so its buttons can be clicked.
        return dialog == null ? null : Robolectric.buildActivity(SelfUpgradeActivity.class, dialog).setup().get();
    }

    /** Ends the service as the system does once it stopped itself (or the app leaves). */
    private void stopService() {
        // sInstance being non-null means the service has not been destroyed yet. Destroying it
        // twice is avoided, and the looper is idled either way so posted work runs.
        if (service != null && SelfUpgradeService.sInstance != null) {
            service.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next Activity started (by action or class) before the service stops itself, or null. */
    private Intent awaitActivity(String name) throws InterruptedException {
        // At most 100 rounds of 100 ms, about 10 s.
        for (int i = 0; i < 100; i++) {
            // Read before idling, so the round that sees the stop still drains the activities
            // started before it. Null comes only after that drain.
            boolean stopped = shadowOf(service.get()).isStoppedBySelf();
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every started Activity. Any that don't match are discarded, so later calls
            // can't see them.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Matches the install intent by action (Intent.ACTION_VIEW) or the dialog by
                // component class name.
                if (name.equals(started.getAction())
                        || started.getComponent() != null && name.equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
            if (stopped) {
                return null;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void confirmedUpgradeDownloadsChecksAndOffersTheApkForInstall() throws Exception {
        serveNewVersion(11, null);

        SelfUpgradeActivity dialog = upgrade();
        assertNotNull(dialog);
        // The first request is the strategy check, and its query carries the package name and
        // current version.
        StandInServer.Request check = server.requests().get(0);
        assertEquals("/upgrade/check_app_upgrade", check.path);
        assertTrue(check.query.contains("packageName=com.zalmevik.mall"));
        assertTrue(check.query.contains("currentVersion=340104"));
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.version_name)).getText().toString().contains("3.4.1.5"));

        dialog.findViewById(R.id.positive_btn).performClick();
        Intent install = awaitActivity(Intent.ACTION_VIEW);
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // Confirms that the APK was actually fetched from the server.
        assertNotNull(server.awaitRequest("/apk/mall.apk", 1000));
        assertTrue(new File(Global.getApkStoragePath()).exists());
    }

    @Test
    public void aVersionIgnoredThreeTimesIsNoLongerOffered() throws Exception {
        serveNewVersion(12, null);
        for (int i = 0; i < 3; i++) {
            SelfUpgradeActivity dialog = upgrade();
            assertNotNull(dialog);
            // Each run is declined and its service ended before the next upgrade() starts.
            dialog.findViewById(R.id.negative_btn).performClick();
            stopService();
        }

        assertNull(upgrade());
        // The hide callback ran once over all four calls.
        assertEquals(1, dialogHidden.get());
    }

    @Test
    public void anApkFailingItsCheckThreeTimesIsBlacklisted() throws Exception {
        // The given checksum replaces the file's own MD5, so each confirmed download is checked
        // against it.
        serveNewVersion(13, "00000000000000000000000000000000");
        for (int i = 0; i < 3; i++) {
            SelfUpgradeActivity dialog = upgrade();
            assertNotNull(dialog);
            dialog.findViewById(R.id.positive_btn).performClick();
            // No install intent is started after the check fails.
            assertNull(awaitActivity(Intent.ACTION_VIEW));
            stopService();
        }

        assertNull(upgrade());
        // Exactly three downloads: the fourth call neither offers a dialog nor fetches the APK.
        assertEquals(3, server.requests().stream().filter(r -> r.path.equals("/apk/mall.apk")).count());
    }
}
