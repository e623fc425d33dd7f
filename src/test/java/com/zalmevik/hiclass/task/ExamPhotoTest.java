/*
 * Exercises the exam page's photo answers through its script bridge. uploadImg with type 1 opens
 * the camera and with type 2 opens the album picker, and the results fed back with receiveResult
 * start uploads whose outcome is shown by a toast. Both tests start the server and log in first,
 * then build the page with a blank URL and objectId 501. The bridge JSON names the callback and
 * sets limits such as imgLimitCount and imgSize. picture() writes zero-filled temp files of a
 * chosen size so the size limit can be crossed on purpose.
 */
package com.zalmevik.hiclass.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ExamWebViewActivity;
import com.zalmevik.hiclass.util.JavascriptFunction;
import com.zalmevik.hiclass.view.CustomWebView;
import com.zhihu.matisse.MatisseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** An exam page's photo answer: the camera or the album picker, then the upload of what was picked. */
@RunWith(RobolectricTestRunner.class)
public class ExamPhotoTest {
	/**
	 * Every picked picture is posted to this path. The second test removes its reply so the upload
	 * fails.
	 */
	private static final String UPLOAD = "/heduapi/pub_api/v1.0/file/upload";
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	/**
	 * Only the size and the file name matter to the upload. For example, 2048 bytes stays under a
	 * 1 MB imgSize, while 2 * 1024 * 1024 bytes exceeds it.
	 */
	private static String picture(String name, int bytes) throws Exception {
		File file = File.createTempFile(name, ".jpg");
		Files.write(file.toPath(), new byte[bytes]);
		return file.getPath();
	}

	@Test
	public void picturesPickedForAnAnswerAreUploadedAndOneOverTheLimitIsCounted() throws Exception {
		StandInServer server = TaskSession.server();
		TaskSession.login();
		// As on newer Android: camera and read storage granted, write storage never is.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		// Points the public external storage directory at an existing path, so lookups made when
		// opening the camera resolve.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		ExamWebViewActivity page = Robolectric.buildActivity(ExamWebViewActivity.class,
				new Intent().putExtra("KEY_URL", "about:blank").putExtra("OBJECTID", 501L)).setup().get();
		// Clears activities started during setup, so the next started-for-result is the camera.
		shadowOf(page).clearNextStartedActivities();
		JavascriptFunction js = ((CustomWebView) page.findViewById(R.id.customWebView)).getJavascriptFunction();
		js.uploadImg("{\"type\":1,\"funcName\":\"onPictures\",\"category\":3}");
		ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
		assertNotNull("the camera opened", camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// 103 is the camera's request code, and the picker uses 107.
		assertEquals(103, camera.requestCode);
		// The camera is cancelled with no data, so no upload comes from it.
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// Type 2 with imgLimitCount 3 and imgSize 1 allows up to three pictures of at most 1 MB
		// each.
		js.uploadImg("{\"type\":2,\"funcName\":\"onPictures\",\"category\":3,\"imgLimitCount\":3,\"imgSize\":1}");
		ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
		assertNotNull("the album picker opened", picker);
		assertEquals(MatisseActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(107, picker.requestCode);

		// One 2 KB picture and one 2 MB picture, so only the second is over the imgSize limit.
		ArrayList<String> paths = new ArrayList<>(List.of(picture("answer", 2048), picture("large", 2 * 1024 * 1024)));
		ShadowToast.reset();
		// The selected paths are returned under extra_result_selection_path, the extra the picker
		// result uses.
		shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
		// The waiting overlay shows as soon as the uploads start and is hidden again by the time
		// the result toast appears.
		assertEquals(View.VISIBLE, page.findViewById(R.id.uploadWaiting).getVisibility());
		TaskSession.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The arguments 1 and 1 here, and 0 and 1 in the next test, fit a count of uploaded
		// pictures followed by a count of failed ones.
		assertEquals(page.getString(R.string.uploading_failed, 1, 1), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.findViewById(R.id.uploadWaiting).getVisibility());
		// Only the picture within the 1 MB limit was sent.
		assertEquals(1, server.requests().stream().filter(r -> r.path.equals(UPLOAD)).count());
		// The single upload's body names the small file.
		assertTrue(server.awaitRequest(UPLOAD, 0).bodyText().contains(new File(paths.get(0)).getName()));
	}

	@Test
	public void aPictureTheServerDoesNotAnswerForIsReportedAsFailed() throws Exception {
		TaskSession.server();
		TaskSession.login();
		// Only read storage is granted, which is enough for the album path.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ExamWebViewActivity page = Robolectric.buildActivity(ExamWebViewActivity.class,
				new Intent().putExtra("KEY_URL", "about:blank").putExtra("OBJECTID", 501L)).setup().get();
		JavascriptFunction js = ((CustomWebView) page.findViewById(R.id.customWebView)).getJavascriptFunction();
		js.uploadImg("{\"type\":2,\"funcName\":\"onPictures\",\"category\":3,\"imgLimitCount\":3,\"imgSize\":1}");
		ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
		// The upload gets no reply (404).
		Backend.reply(UPLOAD + ".json", null);
		ShadowToast.reset();
		shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("extra_result_selection_path", new ArrayList<>(List.of(picture("answer", 2048)))));
		TaskSession.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The one picture counts as failed and none as uploaded.
		assertEquals(page.getString(R.string.uploading_failed, 0, 1), ShadowToast.getTextOfLatestToast());
	}
}
