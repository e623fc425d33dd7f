/*
 * Drives the push SDK end to end under Robolectric against a local StandInServer. Before each test
 * it resets the SDK's static singletons and writes canned JSON replies into a temporary folder
 * that the server serves. startPush then initialises PushSDKManager with a MessageConfig pointing
 * at that server, starts the channel and signs on. A MessageInterface records the init, message,
 * notification and open callbacks as tagged strings in a blocking queue, and tests poll it with
 * timeouts to wait for work done on SDK threads. The tests cover device registration, message
 * delivery with duplicate suppression, notification posting and opening, and the diagnosis
 * screens.
 */
package com.zalmevik.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.zalmevik.hiclass.util.HiCloudKey2;
import com.zalmevik.ngxpushstream.R;
import com.zalmevik.service.push.activity.DiagnosisActivity;
import com.zalmevik.service.push.activity.DiagnosisReceiverActivity;
import com.zalmevik.service.push.bean.MessageConfig;
import com.zalmevik.service.push.bean.MessageInfo;
import com.zalmevik.service.push.util.Const;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The push SDK as an app starts it, against the stand-in push server and push service. */
@RunWith(RobolectricTestRunner.class)
public class PushSdkTest {
    /**
     * TemporaryFolder gives each test a fresh directory for the reply files and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private Application app;
    /** What the SDK hands the app, in order: "message:title", "notification:title", "open:extra". */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Nulls the static singletons of the SDK manager, the message service and its DAOs, the
        // lock database, the report library and EventBus's default instance. Each test then builds
        // them anew against this run's server and application instead of reusing objects from an
        // earlier test.
        for (String[] field : new String[][]{{"com.zalmevik.service.push.PushSDKManager", "sPushSDKManager"},
                {"com.zalmevik.service.push.MessageServiceSDK", "mInstance"},
                {"com.zalmevik.service.push.MessageServiceSDK", "dao"},
                {"com.zalmevik.service.push.service.MessageServiceDao", "dao"},
                {"com.zalmevik.service.push.util.LockDatabse", "sInstance"},
                {"com.ju.lib.datareport.ReportManager", "INSTANCE"},
                {"com.ju.lib.datareport.ReportDatabase", "INSTANCE"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"}}) {
            // getDeclaredField with setAccessible reaches private static fields; a renamed class
            // or field makes setup throw.
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The ORM keeps a static map of instances, cleared so no database handle carries over from
        // an earlier test.
        Field orms = Class.forName("com.ju.lib.datalayer.database.JuOrm").getDeclaredField("INSTANCES");
        orms.setAccessible(true);
        ((Map<?, ?>) orms.get(null)).clear();

        // The reply files sit in directories named like the request paths the tests later await:
        // register.json for the register call and path/check.json for the path check, each with
        // resultCode "0".
        File data = folder.newFolder("data");
        new File(data, "api/message/alipush/device").mkdirs();
        Files.write(new File(data, "api/message/alipush/device/register.json").toPath(),
                "{\"resultCode\":\"0\",\"desc\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        new File(data, "api/message/alipush/device/path").mkdirs();
        Files.write(new File(data, "api/message/alipush/device/path/check.json").toPath(),
                "{\"resultCode\":\"0\",\"desc\":\"path ok\"}".getBytes(StandardCharsets.UTF_8));
        // start returns the server itself, which is kept so tearDown can stop it.
        server = new StandInServer(data).start();
        // The SDK's key holder is set to this server's public key before any request is made.
        HiCloudKey2.publicKey = server.publicKey();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stops the server after each test, so the next test starts against a new server.
        server.stop();
    }

    /** The caller's part: init in the Application, start the channel, sign on. */
    private void startPush() {
        // pushDomain points the SDK at the local server; the deviceId is the same one passed to
        // startPushChannel and later checked as hsDeviceId.
        MessageConfig config = new MessageConfig.Builder().aLi("ali-key", "ali-secret")
                .deviceId("hs-device-1").pushDomain(server.baseUrl()).build();
        PushSDKManager.getInstance().initInApplication(app, config, new MessageInterface() {
            @Override
            public String receiveMessage(MessageInfo message) {
                // Returns null after recording only the message title.
                received.add("message:" + message.getMsgTitle());
                return null;
            }

            @Override
            public void getMsgServiceStatus(int serviceStatus) {
            }

            @Override
            public void aliInitCallback(int status, String errorCode, String errorMessage) {
                // The tests expect "init:0" as the first queued entry after startPush.
                received.add("init:" + status);
            }

            @Override
            public void receiveNotification(String title, String body, Map<String, String> extraMap) {
                received.add("notification:" + title);
            }

            @Override
            public void openNotification(String title, String body, String extra) {
                // Besides recording the extra, this launches the app's launch activity with
                // FLAG_ACTIVITY_NEW_TASK, which a start from an application context needs; a test
                // later checks this start.
                received.add("open:" + extra);
                app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            @Override
            public void closeNotification(String title) {
            }

            @Override
            public void debugCall(int command, String msg) {
            }
        });
        // startPushChannel must return true; the sign-on that follows supplies the account 1001
        // and token-1 that the register request carries.
        assertTrue(PushSDKManager.getInstance().startPushChannel("hs-device-1"));
        PushSDKManager.getInstance().refreshSignonInfo("1001", "token-1");
    }

    @Test
    public void initRegistersTheDeviceAndItsAccountWithThePushServer() throws Exception {
        startPush();

        // The first callback must be init success, arriving within five seconds.
        assertEquals("init:0", received.poll(5, TimeUnit.SECONDS));
        // awaitRequest waits up to 10000 ms, since the register call can come from an SDK thread
        // after init.
        StandInServer.Request register = server.awaitRequest("/api/message/alipush/device/register", 10000);
        assertNotNull(register);
        JSONObject body = new JSONObject(register.bodyText());
        // aliDeviceId must equal the device id the cloud push service itself reports.
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), body.getString("aliDeviceId"));
        assertEquals("hs-device-1", body.getString("hsDeviceId"));
        assertEquals("1001", body.getString("appAccount"));
        assertEquals("ALI", body.getString("channelType"));
        // The access token travels in the query string, not in the body.
        assertTrue(register.query.contains("accessToken=token-1"));
        // X-Sign-For must be the MD5 of the exact body text, computed with the SDK's own helper.
        assertEquals(com.zalmevik.service.push.util.HiCloudKey.encyptStringMD5(register.bodyText()), register.header("X-Sign-For"));
    }

    @Test
    public void pushedMessageAndNotificationReachTheAppAndOpeningStartsIt() throws Exception {
        startPush();
        assertEquals("init:0", received.poll(5, TimeUnit.SECONDS));
        // The payload is Base64 of JSON with msgSeq 7 and messageId m7; NO_WRAP keeps it free of
        // line breaks.
        String content = Base64.encodeToString(
                "{\"msgSeq\":7,\"msgTitle\":\"Exam\",\"msgContent\":\"tomorrow\",\"messageId\":\"m7\"}"
                        .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // setPackage limits the broadcast to this app's receivers.
        Intent message = new Intent(MessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(MessageReceiver.EXTRA_CONTENT, content);

        app.sendBroadcast(message);
        // Idling the main looper delivers the broadcast to the SDK's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("message:Exam", received.poll(10, TimeUnit.SECONDS));
        // the same message again (as through the other channel) is not handed on twice
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        // A two-second poll that returns null shows the repeated m7 message was dropped.
        assertEquals(null, received.poll(2, TimeUnit.SECONDS));

        // The extras JSON holds a juId field whose value is itself a JSON string with messageId m8
        // and businessTag course.
        String extras = "{\"juId\":\"{\\\"messageId\\\":\\\"m8\\\",\\\"businessTag\\\":\\\"course\\\"}\"}";
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION).setPackage(app.getPackageName())
                .putExtra(MessageReceiver.EXTRA_TITLE, "New course").putExtra(MessageReceiver.EXTRA_CONTENT, "Open it")
                .putExtra(MessageReceiver.EXTRA_EXTRAS, extras).putExtra(MessageReceiver.EXTRA_MESSAGE_ID, "m8"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("notification:New course", received.poll(5, TimeUnit.SECONDS));
        // Exactly one notification must be posted, with the broadcast's title.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New course", shadowOf(shown.get(0)).getContentTitle());

        // Sending the notification's content intent acts as a tap; the open callback must get back
        // the raw extras string.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("open:" + extras, received.poll(5, TimeUnit.SECONDS));
        // The activity started by the open callback must be the app's launch activity, seen on the
        // application's shadow.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
        // Event code 201002 must be among the stored report events after the open.
        assertTrue(reportedEvents().contains("201002"));
    }

    @Test
    public void diagnosisScreensShowTheChannelAndCheckItsPathWithThePushServer() throws Exception {
        startPush();
        assertEquals("init:0", received.poll(5, TimeUnit.SECONDS));
        // setup runs the whole activity lifecycle, so the grid already has items when it is read.
        DiagnosisActivity diagnosis = Robolectric.buildActivity(DiagnosisActivity.class).setup().get();
        GridView grid = diagnosis.findViewById(R.id.gridview);
        assertTrue(grid.getAdapter().getCount() > 0);
        // The receiver-test button must start DiagnosisReceiverActivity; that intent is then used
        // to build the receiver screen.
        diagnosis.findViewById(R.id.button_test_receiver).performClick();
        Intent next = shadowOf(diagnosis).getNextStartedActivity();
        assertEquals(DiagnosisReceiverActivity.class.getName(), next.getComponent().getClassName());

        DiagnosisReceiverActivity receiver = Robolectric.buildActivity(DiagnosisReceiverActivity.class, next).setup().get();
        // Building the receiver screen must make the SDK call the path check endpoint.
        assertNotNull(server.awaitRequest("/api/message/alipush/device/path/check", 10000));
        TextView log = receiver.findViewById(R.id.tvDiagnosisReceiver);
        // Polls up to 50 times with 100 ms sleeps, idling the main looper each turn, until the
        // server's "path ok" reaches the log view.
        for (int i = 0; i < 50 && !log.getText().toString().contains("path ok"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The log must show both the Ali device id held in Const and the server's desc.
        assertTrue(log.getText().toString().contains(Const.getAliDeviceId()));
        assertTrue(log.getText().toString().contains("path ok"));
    }

    /** The event codes the report library has stored for sending. */
    private String reportedEvents() throws Exception {
        // The report database is reached by reflection through its getInstance(Context) and
        // query(int) methods.
        Class<?> db = Class.forName("com.ju.lib.datareport.ReportDatabase");
        Method getInstance = db.getDeclaredMethod("getInstance", Context.class);
        getInstance.setAccessible(true);
        Object database = getInstance.invoke(null, app);
        StringBuilder codes = new StringBuilder();
        // Retries every 100 ms, up to 50 times, until the query returns rows, so rows stored later
        // by another thread are still seen.
        for (int i = 0; i < 50 && codes.length() == 0; i++) {
            Thread.sleep(100);
            Method query = db.getDeclaredMethod("query", int.class);
            query.setAccessible(true);
            // query is called with 2; each row's toString is joined with spaces, so callers check
            // the result with contains.
            for (Object bean : (List<?>) query.invoke(database, 2)) {
                codes.append(bean).append(' ');
            }
        }
        return codes.toString();
    }
}
