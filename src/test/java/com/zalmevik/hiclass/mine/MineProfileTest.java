/*
 * Opens PersonInformationActivity by tapping the head picture on a logged-in Mine tab. It then
 * replaces the head from the album or the camera. Results that other screens would return are
 * delivered by hand through receiveResult: the picker's selection, the camera's RESULT_OK and the
 * clip screen's own result after its confirm button is tapped. After the crop, the page uploads
 * the file, sends the returned URL in an update request and reports the outcome in a toast, hiding
 * the waiting indicator. Reply overrides on the upload and update paths drive the failure cases.
 */
package com.zalmevik.hiclass.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ClipImageActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.activity.PersonInformationActivity;
import com.zhihu.matisse.MatisseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The profile page from Mine's head picture: a new head from the album or the camera, cropped, uploaded and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MineProfileTest {
	/**
	 * Path the cropped picture is posted to. Its reply supplies the URL the update request sends.
	 */
	private static final String UPLOAD = "/heduapi/pub_api/v1.0/file/upload";
	/**
	 * Path of the profile update that carries headPicUrl.
	 */
	private static final String UPDATE = "/heduapi/app_api/v1.0/my/manage_employee_info";
	private StandInServer server;
	private Application app;
	private PersonInformationActivity profile;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		app = RuntimeEnvironment.getApplication();
		// The three permissions are granted up front, so the album and camera actions start their
		// activities in these tests.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainViewPagerActivity main = MineSession.mine();
		main.findViewById(R.id.iv_head).performClick();
		// The head tap starts PersonInformationActivity, which is built from that same intent so
		// it gets any extras Mine passed.
		Intent intent = shadowOf(app).getNextStartedActivity();
		profile = (PersonInformationActivity) Robolectric.buildActivity(PersonInformationActivity.class, intent).setup().get();
		// Drops what the profile recorded while starting up, so later queue reads see only what
		// the tests cause.
		shadowOf(profile).clearNextStartedActivities();
	}

	/**
	 * Writes a 300 by 200 solid blue JPEG at quality 90, creating parent folders as needed. Both
	 * the album and camera paths need a real decodable file on disk.
	 */
	private static void picture(File file) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Taps the head row and the popup's item. */
	private void choose(int item) {
		profile.findViewById(R.id.ll_person_information_head).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// performClick returns true only if the item has a click listener, so the assertion fails
		// if the popup item does nothing.
		assertTrue(popup.findViewById(item).performClick());
	}

	/** Crops what the clip screen was given, as the user's confirm does, and hands its result back. */
	private void clip() {
		// The next activity started for result must be the clip screen. Its intent both builds
		// ClipImageActivity and pairs the result with the request in receiveResult.
		ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(ClipImageActivity.class.getName(), started.intent.getComponent().getClassName());
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, started.intent).setup().get();
		// The confirm button is found by its text in the window's views.
		TextView confirm = Backend.find(clip.getWindow().getDecorView(), clip.getString(R.string.confirm));
		confirm.performClick();
		// Confirming finishes the clip screen. Its result code and intent are then handed back to
		// the profile page.
		assertTrue(clip.isFinishing());
		shadowOf(profile).receiveResult(started.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
	}

	/** Picks a picture in the album and crops it. */
	private void newHeadFromAlbum() throws Exception {
		choose(R.id.tv_album);
		ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MatisseActivity.class.getName(), picker.intent.getComponent().getClassName());
		// What the album hands back for one picked picture.
		File picked = new File(app.getCacheDir(), "picked.jpg");
		picture(picked);
		// The picker's result is given as two lists, the file's Uri and its path, under the two
		// extra keys set below.
		ArrayList<Uri> uris = new ArrayList<>(List.of(Uri.fromFile(picked)));
		ArrayList<String> paths = new ArrayList<>(List.of(picked.getPath()));
		shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
				.putParcelableArrayListExtra("extra_result_selection", uris)
				.putStringArrayListExtra("extra_result_selection_path", paths));
		clip();
	}

	@Test
	public void anAlbumPictureBecomesTheNewHead() throws Exception {
		assertEquals("张三", ((TextView) profile.findViewById(R.id.tv_person_info_name)).getText().toString());
		assertEquals("培训部", ((TextView) profile.findViewById(R.id.tv_person_info_deparment)).getText().toString());
		int from = server.requests().size();
		newHeadFromAlbum();
		// The waiting indicator is shown right after the crop is handed back, while the upload is
		// in flight.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.uploadWaiting).getVisibility());
		// Waits for both the update request and the toast, because the toast follows the update's
		// reply.
		Backend.await(() -> Backend.latest(UPDATE, from) != null && ShadowToast.getTextOfLatestToast() != null);
		StandInServer.Request upload = Backend.latest(UPLOAD, from);
		assertEquals("POST", upload.method);
		// The posted body contains "clip_", which is taken as a sign that the cropped file was
		// uploaded rather than the picked one.
		assertTrue(upload.bodyText().contains("clip_"));
		// The update sends the file path that the upload's reply returned.
		assertTrue(Backend.latest(UPDATE, from).bodyText().contains("\"headPicUrl\":\"/files/exam/answer.jpg\""));
		// Success is reported with tv_head_upload formatted with 5.
		assertEquals(profile.getString(R.string.tv_head_upload, 5), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, profile.findViewById(R.id.uploadWaiting).getVisibility());
	}

	@Test
	public void aCameraPhotoGoesToTheClipScreen() throws Exception {
		// As on a device, the public pictures folder lies in the external storage the FileProvider shares.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// Choosing the photo item starts an image-capture intent whose EXTRA_OUTPUT names the file
		// the camera should write.
		choose(R.id.tv_photo);
		ShadowActivity.IntentForResult capture = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(output);
		// The camera writes its photo where the program asked it to, then answers RESULT_OK.
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "test/" + output.getLastPathSegment());
		picture(photo);
		// The camera returns no data intent. The page has to find the photo by the path it chose.
		shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult clip = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(ClipImageActivity.class.getName(), clip.intent.getComponent().getClassName());
		// The clip screen gets that photo's path in its "path" extra.
		assertEquals(photo.getPath(), clip.intent.getStringExtra("path"));
	}

	@Test
	public void aFailedUpdateOrUploadSaysSo() throws Exception {
		int from = server.requests().size();
		// Only the update is refused in this first round. The upload still answers normally.
		Backend.replyJson(UPDATE, "{\"resultCode\":1,\"errorCode\":3}");
		newHeadFromAlbum();
		Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNotNull(Backend.latest(UPDATE, from));
		// A refused update shows upload_fail and hides the waiting indicator.
		assertEquals(profile.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, profile.findViewById(R.id.uploadWaiting).getVisibility());

		// An upload whose reply holds no file ends there: no update is sent.
		ShadowToast.reset();
		// Toasts were reset just above, so the wait below sees this round's toast and not the
		// first round's.
		int again = server.requests().size();
		// A successful upload whose data list is empty.
		Backend.replyJson(UPLOAD, "{\"resultCode\":0,\"data\":[]}");
		newHeadFromAlbum();
		Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(profile.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
		assertNotNull(Backend.latest(UPLOAD, again));
		// No update follows an upload that returned no file.
		assertEquals(null, Backend.latest(UPDATE, again));
	}
}
