/*
 * Tests the face-check screen and the RequestUtil calls behind it without a camera. face() logs
 * in, opens the screen with a type, objectId 501 and a scene, then loads the face strategy and
 * waits until SPUtil holds it. frame() builds one grey NV21 frame and has FaceRecognitionUtil
 * write it, returning its key map. verify() then runs uploadFaceProcess on the util's written
 * image list and collects the callback answer. frame() must run before verify(), which reads the
 * list frame() fills, and tearDown clears that singleton's data and the upload reply after each
 * test.
 */
package com.zalmevik.hiclass.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.FaceRecognitionActivity;
import com.zalmevik.hiclass.util.FaceRecognitionUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.view.FaceExitDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The face check before and during an exam. Camera frames don't exist here: the screen runs up to
 * the camera preview, and the upload and verify run on a frame the test gives.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest {
	/**
	 * Prefix shared by the face-check endpoints, which sit apart from the /heduapi/ paths.
	 */
	private static final String AI = "/heduaiapi/";
	private static final String STRATEGY = AI + "face_recognition_strategy/get";
	private static final String UPLOAD = AI + "face_recognition/file_upload";
	private static final String VERIFY = AI + "face_recognition/verify";
	/**
	 * The path the manual-review screen polls for the audit outcome.
	 */
	private static final String AUDIT = AI + "manual/auditResult";
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	/**
	 * Removing the upload reply returns the upload path to a 404 for the next test. clearData
	 * drops the frames written into the singleton so they don't carry over.
	 */
	@After
	public void tearDown() throws Exception {
		// Backend.shared() restores the data files the tests replace; the upload reply has none.
		Backend.reply(UPLOAD + ".json", null);
		FaceRecognitionUtil.getInstance().clearData();
	}

	/**
	 * The type sets the screen's mode: in these tests 1 shows the start button and 3 the
	 * manual-review page. The strategy is loaded and awaited so that scene settings such as
	 * accuracy are available before any verify.
	 */
	private static FaceRecognitionActivity face(int type, String scene) throws Exception {
		TaskSession.login();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), FaceRecognitionActivity.class).putExtra("type", type)
				.putExtra("OBJECTID", 501L).putExtra("PERMISSIONSCREEN", 1).putExtra("SCENECODE", scene);
		FaceRecognitionActivity face = Robolectric.buildActivity(FaceRecognitionActivity.class, open).setup().get();
		RequestUtil.getInstance().getFaceStrategy(face);
		TaskSession.await(() -> !SPUtil.getInstance().getFaceStrategyIn().isEmpty());
		return face;
	}

	/** One frame as the camera preview gives it, written and keyed as the screen does. */
	private static HashMap<String, String> frame() {
		// Camera.Size is an inner class, so a Camera instance is needed to create the 64x48 size.
		Camera.Size size = Camera.open().new Size(64, 48);
		// NV21 is a full luma plane plus a half-size interleaved chroma plane: 64 * 48 * 3 / 2 =
		// 4608 bytes.
		byte[] nv21 = new byte[64 * 48 * 3 / 2];
		// 0x80 in every byte gives mid-grey luma and neutral chroma.
		Arrays.fill(nv21, (byte) 0x80);
		// The returned map is keyed by the written file's name. The first test reads the
		// encryptKey sent for its file from it.
		return FaceRecognitionUtil.getInstance().writeCompressImage(nv21, size);
	}

	/**
	 * Success data or "fail <code>" is added to a list, and the method returns once the list is
	 * non-empty. A success compares as List.of("1").
	 */
	private static List<String> verify(FaceRecognitionActivity face, String scene, HashMap<String, String> keys) throws Exception {
		List<String> answers = new ArrayList<>();
		RequestUtil.getInstance().uploadFaceProcess(face, scene, FaceRecognitionUtil.getInstance().getFaceImageTxt(), "501", keys,
				new RequestUtil.RequestCallback<String>() {
					@Override
					public void success(String data) {
						answers.add(data);
					}

					@Override
					public void fail(int code, String message) {
						answers.add("fail " + code);
					}
				});
		TaskSession.await(() -> !answers.isEmpty());
		return answers;
	}

	@Test
	public void theCheckOpensThePreviewAndAFrameIsUploadedAndVerifiedAtTheStrategysAccuracy() throws Exception {
		StandInServer server = TaskSession.server();
		// faceId face-1 is expected back in the verify request body.
		Backend.replyJson("/heduapi/employee/getDetail", "{\"resultCode\":0,\"data\":{\"venderId\":1,\"faceId\":\"face-1\"}}");
		// Two scenes with different settings. beforeExam has accuracy 75 and 3 retries, and inExam
		// has accuracy 90, 2 retries and an interval of 60.
		Backend.replyJson(STRATEGY, "{\"resultCode\":0,\"data\":[{\"sceneCode\":\"beforeExam\",\"accuracy\":75,\"failRetryNumber\":3,"
				+ "\"shotNumber\":1},{\"sceneCode\":\"inExam\",\"accuracy\":90,\"failRetryNumber\":2,\"interval\":60,\"shotNumber\":1}]}");
		FaceRecognitionActivity face = face(1, "beforeExam");
		// Camera permission is granted before the start button is clicked.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(face.findViewById(R.id.start_identification_btn).isShown());
		assertTrue(!face.findViewById(R.id.return_identification_btn).isShown());
		assertEquals(face.getString(R.string.face_tip2), ((TextView) face.findViewById(R.id.face_tip2_tv)).getText().toString());
		assertEquals(face.getString(R.string.face_tip3), ((TextView) face.findViewById(R.id.face_tip3_tv)).getText().toString());
		// Clicking start swaps the intro layout for the preview.
		face.findViewById(R.id.start_identification_btn).performClick();
		assertTrue(!face.findViewById(R.id.start_identification_btn).isShown());
		assertEquals(View.VISIBLE, face.findViewById(R.id.face_recognition_preview_ll).getVisibility());
		assertEquals(View.GONE, face.findViewById(R.id.face_recognition_rl).getVisibility());

		HashMap<String, String> keys = frame();
		// The name of the file frame() wrote, which is used to build the upload reply.
		String name = new File(FaceRecognitionUtil.getInstance().getFaceImageTxt().get(0)).getName();
		// The upload reply echoes that file name with a URL on the server, so the name ties the
		// reply to the file that was written.
		Backend.replyJson(UPLOAD, "{\"resultCode\":0,\"data\":[{\"fileName\":\"" + name + "\",\"fileUrl\":\"" + server.baseUrl() + "/faces/" + name + "\"}]}");
		// Both scenes reuse the same frame and keys, so only the scene's accuracy differs between
		// the two verify bodies.
		for (String scene : List.of("beforeExam", "inExam")) {
			assertEquals(List.of("1"), verify(face, scene, keys));
		}
		assertTrue(server.awaitRequest(UPLOAD, 0).bodyText().contains(name));
		List<String> verified = new ArrayList<>();
		for (StandInServer.Request r : server.requests()) {
			if (r.path.equals(VERIFY)) {
				verified.add(r.bodyText());
			}
		}
		// One verify request per scene, in call order.
		assertEquals(2, verified.size());
		// The accuracy is sent as the string "75" taken from the strategy, not as a number.
		assertTrue(verified.get(0).contains("\"accuracy\":\"75\""));
		assertTrue(verified.get(0).contains("\"faceId\":\"face-1\""));
		// The encryptKey sent is the one frame() produced for this file.
		assertTrue(verified.get(0).contains("\"encryptKey\":\"" + keys.get(name) + "\""));
		assertTrue(verified.get(1).contains("\"accuracy\":\"90\""));
	}

	@Test
	public void aFailedUploadIsTriedAsOftenAsTheStrategyAllowsBeforeTheExam() throws Exception {
		StandInServer server = TaskSession.server();
		FaceRecognitionActivity face = face(1, "beforeExam");
		HashMap<String, String> keys = frame();
		// Uploads already recorded are counted so that only those from this verify are compared.
		long uploads = server.requests().stream().filter(r -> r.path.equals(UPLOAD)).count();
		// No upload reply: the stand-in answers 404.
		assertEquals(List.of("fail 1"), verify(face, "beforeExam", keys));
		// Exactly three more upload requests come from the single verify call before it fails with
		// code 1.
		assertEquals(uploads + 3, server.requests().stream().filter(r -> r.path.equals(UPLOAD)).count());
	}

	/** Lets the screen's clock run on by the default polling interval. */
	private static boolean later() {
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		return true;
	}

	/**
	 * Counts every audit request recorded so far.
	 */
	private static long audits(StandInServer server) {
		return server.requests().stream().filter(r -> r.path.equals(AUDIT)).count();
	}

	@Test
	public void theManualAuditPollsUntilApprovedAndBackAsksFirst() throws Exception {
		StandInServer server = TaskSession.server();
		// The stand-in's audit is pending until the test approves it.
		FaceRecognitionActivity face = face(3, "beforeExam");
		// Type 3 shows the error layout carrying the manual-review text.
		assertEquals(View.VISIBLE, face.findViewById(R.id.recognition_error_ll).getVisibility());
		assertNotNull(Backend.find(face.findViewById(R.id.recognition_error_ll), face.getString(R.string.face_manual_review), true));
		// The first audit is asked for with objectId 501.
		assertTrue(server.awaitRequest(AUDIT, 2000).query.contains("objectId=501"));
		// Pending: asked again after the strategy's polling interval (5 s when it gives none).
		long asked = audits(server);
		// One interval at a time, each followed by real time for its request to arrive: moving the clock again while a
		// poll is on its way would make the next one due too.
		for (int i = 0; i < 5 && audits(server) == asked; i++) {
			later();
			TaskSession.await(() -> audits(server) > asked);
		}
		// Exactly one more audit shows that the interval produced a single poll and not a burst.
		assertEquals(asked + 1, audits(server));

		// Back shows the exit confirmation instead of finishing the screen.
		face.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof FaceExitDialog && exit.isShowing());
		assertTrue(Backend.find(exit.getWindow().getDecorView(), face.getString(R.string.face_exit_confirm), true) != null);
		// Cancelling the dialog keeps the screen and its polling running.
		exit.cancel();

		// auditStatus "2" is the approved reply that makes the screen finish.
		Backend.replyJson(AUDIT, "{\"resultCode\":0,\"auditStatus\":\"2\"}");
		// Each check of the condition moves the clock one interval, so the next poll fetches the
		// approved reply.
		TaskSession.await(() -> later() && face.isFinishing());
		assertTrue(face.isFinishing());
	}
}
