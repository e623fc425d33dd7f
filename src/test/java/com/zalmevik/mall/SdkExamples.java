/*
 * Two runnable examples that print what the SDKs report instead of asserting. pushSdk serves a
 * canned register reply from a temp directory and gives HiCloudKey2 the server's public key. It
 * then sets up PushSDKManager with a MessageConfig and a MessageInterface whose callbacks print,
 * starts the channel, and refreshes the sign-on. Finally it waits for the register request and
 * polls the log for the SDK's reading of the reply. selfUpgrader serves the two upgrade-check
 * replies, calls SelfUpgrader.upgrade, runs the service that call started, and polls for an
 * offered Activity.
 */
package com.zalmevik.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalmevik.hiclass.util.HiCloudKey2;
import com.zalmevik.service.push.MessageInterface;
import com.zalmevik.service.push.PushSDKManager;
import com.zalmevik.service.push.bean.MessageConfig;
import com.zalmevik.service.push.bean.MessageInfo;
import com.zalmevik.upgrade.SelfUpgradeService;
import com.zalmevik.upgrade.SelfUpgrader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import standin.StandInServer;

/**
 * The caller's part of the push SDK and of SelfUpgrader, each against the stand-in backend (README:
 * mvn -B -q test -Dtest=SdkExamples). Prints what the app is told.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExamples {

    @Test
    public void pushSdk() throws Exception {
        File data = Files.createTempDirectory("push").toFile();
        // The directory layout mirrors the request path that the test later waits for.
        new File(data, "api/message/alipush/device").mkdirs();
        Files.write(new File(data, "api/message/alipush/device/register.json").toPath(),
                "{\"resultCode\":\"0\"}".getBytes(StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(data).start();
        HiCloudKey2.publicKey = server.publicKey();
        Application app = RuntimeEnvironment.getApplication();

        // In Application.onCreate: the keys, the device, the push server, and what to do with pushes.
        MessageConfig config = new MessageConfig.Builder().aLi("ali-key", "ali-secret")
                .deviceId("device-1").pushDomain(server.baseUrl()).build();
        PushSDKManager.getInstance().initInApplication(app, config, new MessageInterface() {
            public String receiveMessage(MessageInfo message) {
                System.out.println("message: " + message.getMsgTitle());
                return null;
            }
            public void getMsgServiceStatus(int serviceStatus) {
            }
            public void aliInitCallback(int status, String errorCode, String errorMessage) {
                System.out.println("push channel started: " + status);
            }
            public void receiveNotification(String title, String body, Map<String, String> extraMap) {
                System.out.println("notification: " + title);
            }
            public void openNotification(String title, String body, String extra) {
                System.out.println("opened: " + title);
            }
            public void closeNotification(String title) {
            }
            public void debugCall(int command, String msg) {
            }
        });
        PushSDKManager.getInstance().startPushChannel("device-1");
        // After sign-in: bind the account and register the device with the push server.
        PushSDKManager.getInstance().refreshSignonInfo("1001", "access-token");

        // Waits up to 10 s for the register call and prints the body the SDK sent.
        System.out.println("registered: " + server.awaitRequest("/api/message/alipush/device/register", 10000).bodyText());
        // The SDK reads the push server's reply on its own thread and logs what it made of it.
        String result = null;
        // Polls up to 100 × 100 ms = 10 s, keeping the last matching log line. If none appears, it
        // prints null.
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(100);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AliMessageDao")) {
                if (item.msg.startsWith("postNewRegister sErrorCode=")) {
                    result = item.msg;
                }
            }
        }
        System.out.println("register reply: " + result);
        server.stop();
    }

    @Test
    public void selfUpgrader() throws Exception {
        File data = Files.createTempDirectory("upgrade").toFile();
        new File(data, "upgrade").mkdirs();
        // The full-upgrade check reply has updateFlag 1 and a download URL, while the diff-upgrade
        // check reply has reply 1 with an error, so only the full upgrade offers something.
        Files.write(new File(data, "upgrade/check_app_upgrade.json").toPath(),
                ("{\"reply\":0,\"updateFlag\":1,\"versionCode\":340105,\"versionName\":\"3.4.1.5\",\"ruleId\":1,"
                        + "\"downloadUrl\":\"http://127.0.0.1/app.apk\",\"size\":1000}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "upgrade/check_app_diff_upgrade.json").toPath(),
                "{\"reply\":1,\"error\":{\"errorCode\":\"100001\"}}".getBytes(StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(data).start();
        Application app = RuntimeEnvironment.getApplication();

        // Check with the upgrade server, asking the user (mode 0) before downloading.
        SelfUpgrader.upgrade(app, "access-token", 0, 0, R.string.app_name, server.baseUrl(), null);

        // upgrade only records the service intent, so the example builds the service from it and
        // creates it.
        Robolectric.buildService(SelfUpgradeService.class, shadowOf(app).getNextStartedService()).create();
        Intent offered = null;
        // Each round sleeps, drains the main looper so posted results run, and checks for a
        // started Activity, for up to 10 s.
        for (int i = 0; i < 100 && offered == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            offered = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("upgrade offered: " + offered);
        server.stop();
    }
}
