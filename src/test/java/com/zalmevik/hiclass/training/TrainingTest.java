/*
 * Drives the training screens end to end under Robolectric, after the same login the host app
 * performs. Before each test, ShareModule.schoolLogin runs on a bare Activity, and the intent it
 * starts is consumed. A test then launches a screen through its static start method, takes the
 * intent that launch produced, and builds the activity from it. It works that screen's views as a
 * user would. It checks the requests recorded by the shared StandInServer and the latest toast.
 * Backend.replyJson swaps a path's reply before the step that needs it. The helpers await, follow,
 * next, sent, show, shown and tapRow all poll while idling the main looper, so background replies
 * reach the UI between tries.
 */
package com.zalmevik.hiclass.training;

import static com.zalmevik.hiclass.Backend.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.JsCallback;
import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.AudioPlayActivity;
import com.zalmevik.hiclass.activity.BreakthroughActivity;
import com.zalmevik.hiclass.activity.BreakthroughTaskActivity;
import com.zalmevik.hiclass.activity.MapActivity;
import com.zalmevik.hiclass.activity.AuthorizeCommitActivity;
import com.zalmevik.hiclass.activity.ChoosePersonActivity;
import com.zalmevik.hiclass.activity.CaptureActivity;
import com.zalmevik.hiclass.activity.CourseImageLocalActivity;
import com.zalmevik.hiclass.activity.CourseVrActivity;
import com.zalmevik.hiclass.activity.CourseVrExamActivity;
import com.zalmevik.hiclass.activity.FullscreenVideoPlayActivity;
import com.zalmevik.hiclass.activity.DoHomeworkActivity;
import com.zalmevik.hiclass.activity.HomeworkDetailActivity;
import com.zalmevik.hiclass.activity.OffClassDetailActivity;
import com.zalmevik.hiclass.activity.HomeworkListActivity;
import com.zalmevik.hiclass.activity.TrainingAllActivity;
import com.zalmevik.hiclass.activity.OfflineTrainingDetailActivity;
import com.zalmevik.hiclass.activity.TrainingDetailActivity;
import com.zalmevik.hiclass.activity.TrainingMixScheduleActivity;
import com.zalmevik.hiclass.activity.TrainingScheduleActivity;
import com.zalmevik.hiclass.activity.TrainingScheduleToApplyActivity;
import com.zalmevik.hiclass.activity.TrainingShareActivity;
import com.zalmevik.hiclass.activity.WebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmevik.hiclass.model.ScheduleResult;
import com.zalmevik.hiclass.util.GsonUtil;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.UploadFileUtil;
import com.zalmevik.hiclass.util.camera.decode.ZXingView;
import com.zhihu.matisse.MatisseActivity;
import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.dcloud.share_ali.ShareModule;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.Supplier;

/** Training centre, online training detail and its stage tasks (jobs 22, 23, 27), reached after the way in. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
	/**
	 * The shared server from Backend.shared(). Its requests() list is what sent and the tests
	 * search for outgoing calls.
	 */
	private StandInServer server;
	/**
	 * A bare, fully set-up Activity that the start methods launch from. What it starts is read
	 * back through the application's shadow in follow and next.
	 */
	private Activity page;
	private Application app;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	/**
	 * Runs before every test, so each test begins logged in, with the login's own started intent
	 * already taken off the queue.
	 */
	@Before
	public void logIn() throws Exception {
		server = Backend.shared();
		app = RuntimeEnvironment.getApplication();
		page = Robolectric.buildActivity(Activity.class).setup().get();
		// The module is built by hand, outside a uni-app runtime. Its SDK instance field is set to
		// one that wraps page before schoolLogin is called.
		ShareModule module = new ShareModule();
		module.mUniSDKInstance = new UniSDKInstance(page);
		module.schoolLogin("1001", "host-token", "{}", new JsCallback());
		// Login counts as done once it starts an activity. Reading that intent here also removes
		// it, so follow and next in the test only see later starts.
		assertNotNull(await(() -> shadowOf(app).getNextStartedActivity()));
	}

	/**
	 * Calls value up to 400 times, idling the main looper and sleeping 30 ms between tries, for
	 * roughly 12 s in all. It returns the first non-null value, or null on timeout, so callers
	 * assertNotNull. Boolean conditions are written as cond ? true : null, because null means "not
	 * yet".
	 */
	static <T> T await(Supplier<T> value) throws InterruptedException {
		T v = null;
		// The value is taken in the loop condition, so the value that ended the loop is returned
		// without calling get a second time.
		for (int i = 0; i < 400 && (v = value.get()) == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(30);
		}
		// A last idle runs whatever was posted in the meantime. This matters even when the very
		// first try succeeds and the loop body never ran.
		ShadowLooper.idleMainLooper();
		return v;
	}

	/** The activity the next started intent opens. */
	<T extends Activity> T follow(Class<T> type) throws InterruptedException {
		// Takes and consumes the next started intent, fails if none arrives within await's time,
		// and checks that it targets exactly this class.
		Intent next = await(() -> shadowOf(app).getNextStartedActivity());
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		// setup() drives the activity through create, start and resume and makes it visible, so
		// its views are laid out and its loading requests go out.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The next started intent, which must open the type. */
	Intent next(Class<? extends Activity> type) throws InterruptedException {
		// Like follow, but it only checks the intent and returns it. The caller can then build it
		// with a controller, keep it for a later receiveResult, or only inspect its extras.
		Intent next = await(() -> shadowOf(app).getNextStartedActivity());
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Waits for a request to the path whose query or body holds the text. */
	StandInServer.Request sent(String path, String text) throws InterruptedException {
		// Every poll scans all recorded requests. The path must match exactly, with its leading
		// slash. The text may sit in either the query or the body, since both are joined before
		// the search. The first match in the list is returned, so an earlier request with the same
		// path and text would be found first.
		StandInServer.Request found = await(() -> server.requests().stream()
				.filter(r -> r.path.equals(path) && (r.query + r.bodyText()).contains(text)).findFirst().orElse(null));
		assertNotNull(path + " " + text, found);
		return found;
	}

	/**
	 * Only the latest toast counts. A test that expects the same text twice resets ShadowToast in
	 * between, or the earlier toast would satisfy the second wait.
	 */
	static boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Opens the homework of the stand-in's list the way HomeworkListActivity does. */
	ActivityController<HomeworkDetailActivity> openHomework() throws Exception {
		// Launches with workId 601 and trainId 501. The list request in the first test carries
		// exactly these two ids.
		HomeworkListActivity.start(page, 601, 501, "岗位实操作业");
		HomeworkListActivity list = follow(HomeworkListActivity.class);
		tapRow(list, "设备点检记录");
		// The detail's intent is checked with next and then built with a controller, so the tests
		// can pause, resume and hand it results later.
		ActivityController<HomeworkDetailActivity> detail = Robolectric.buildActivity(HomeworkDetailActivity.class, next(HomeworkDetailActivity.class)).setup();
		// The job's requirement text appears only once the detail reply is bound, so this also
		// waits for loading.
		assertNotNull(show(detail.get(), "拍一张点检表照片并写明异常项"));
		return detail;
	}

	/** Waits for a view showing the text, scrolling the lists down as a user does. */
	static TextView show(Activity activity, String text) throws InterruptedException {
		View root = activity.getWindow().getDecorView();
		// On each miss, every RecyclerView is scrolled down by half its height before the next
		// poll. Over repeated polls this reaches rows further down, and lists are never scrolled
		// back.
		return await(() -> {
			TextView found = find(root, text);
			if (found == null) {
				scroll(root);
			}
			return found;
		});
	}

	/** Waits for a shown view showing the text. */
	static TextView shown(Activity activity, String text) throws InterruptedException {
		// Passes true to Backend.find and never scrolls. It is used where the text must already be
		// on screen.
		return await(() -> find(activity.getWindow().getDecorView(), text, true));
	}

	/**
	 * Recursion stops at the first RecyclerView it meets, so a list nested inside one is not
	 * scrolled. A list with no height yet scrolls by 0.
	 */
	private static void scroll(View root) {
		if (root instanceof RecyclerView) {
			root.scrollBy(0, root.getHeight() / 2);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				scroll(((ViewGroup) root).getChildAt(i));
			}
		}
	}

	/** Waits for a row showing the text and taps the row, as a user does. */
	static void tapRow(Activity activity, String text) throws InterruptedException {
		// Precondition: the text must sit inside a RecyclerView or AbsListView row. The climb
		// below walks up until its parent is one of them.
		View view = show(activity, text);
		assertNotNull(text, view);
		while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AbsListView)) {
			view = (View) view.getParent();
		}
		// AbsListView rows reach their OnItemClickListener only through performItemClick, with the
		// row's position and id. A plain click on the row would not.
		if (view.getParent() instanceof AbsListView) {
			AbsListView list = (AbsListView) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			// RecyclerView rows carry their own click listeners, so clicking the row view, the
			// list's direct child, is enough.
			view.performClick();
		}
		// Runs the work the click posted, such as starting the next screen, before the caller
		// looks for it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void fromTheTrainingListToAStageHomework() throws Exception {
		// Started from page the way another screen would, then built from the intent that start
		// produced.
		page.startActivity(new Intent(page, TrainingAllActivity.class));
		TrainingAllActivity all = follow(TrainingAllActivity.class);
		// The training list is tapped only after the centre's count request has gone out.
		assertNotNull(server.awaitRequest("/1.0/app/train/taskCenter/trainNum", 1000));
		tapRow(all, "新员工线上培训");

		TrainingDetailActivity detail = follow(TrainingDetailActivity.class);
		// The tapped row's train id, 501, has to travel through the intent into the detail's list
		// request.
		assertTrue(server.awaitRequest("/1.0/app/train/online/detailList", 1000).query.contains("trainId=501"));
		tapRow(detail, "岗位实操作业");

		HomeworkListActivity homework = follow(HomeworkListActivity.class);
		// The stage's homework row must carry the work id 601 and the same train id 501 into the
		// list request.
		StandInServer.Request list = server.awaitRequest("/1.0/app/train/work/list", 1000);
		assertTrue(list.query.contains("workId=601"));
		assertTrue(list.query.contains("trainId=501"));
		assertNotNull(show(homework, "设备点检记录"));
	}

	@Test
	public void aJobListWithoutWorkInfoStillOpensItsJob() throws Exception {
		// The list reply carries only jobRetList, with one job whose id is 9001. The test checks
		// that tapping its row still starts the job detail.
		Backend.replyJson("1.0/app/train/work/list", "{\"resultCode\":0,\"data\":{\"jobRetList\":[{\"jobId\":9001,\"name\":\"设备点检记录\",\"jobStatus\":0}]}}");
		HomeworkListActivity.start(page, 601, 501, "岗位实操作业");
		tapRow(follow(HomeworkListActivity.class), "设备点检记录");
		next(HomeworkDetailActivity.class);
	}

	@Test
	public void homeworkDoneWithTextAndAnAlbumPictureSubmittedThenWithdrawn() throws Exception {
		// An 8x8 JPEG in the cache dir is the one picture the album offers. Its path, size and
		// name all flow into the picker and the upload.
		File picture = new File(app.getCacheDir(), "check.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// One cursor row in the MediaStore column layout: id 7, the file path, its MIME type, its
		// byte length and an added time.
		RoboCursor album = new RoboCursor();
		album.setColumnNames(Arrays.asList("_id", "_data", "mime_type", "_size", "date_added"));
		album.setResults(new Object[][]{{7L, picture.getPath(), "image/jpeg", picture.length(), 1L}});
		// Registered under the MediaStore authority, this provider answers only the external
		// images URI with the album. Any other query gets null, and its other operations do
		// nothing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? album : null;
			}
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues v) { return null; }
			@Override public int delete(Uri uri, String s, String[] a) { return 0; }
			@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		// Granted so the app can read the album.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

		ActivityController<HomeworkDetailActivity> detail = openHomework();
		detail.get().findViewById(R.id.btn_do_homework).performClick();
		// The intent is kept, because the finished homework's result is later handed back to the
		// detail against it.
		Intent doing = next(DoHomeworkActivity.class);
		DoHomeworkActivity homework = Robolectric.buildActivity(DoHomeworkActivity.class, doing).setup().get();
		// The job detail's reply sets the limits (and this hint) the gallery button needs.
		assertNotNull(await(() -> ((TextView) homework.findViewById(R.id.tv_attach_warning)).length() > 0 ? true : null));
		((TextView) homework.findViewById(R.id.et_homework_text)).setText("压力表读数偏低");

		// The gallery button starts MatisseActivity, which is built from its intent like any other
		// screen.
		homework.findViewById(R.id.iv_annex_picture).performClick();
		Intent picking = next(MatisseActivity.class);
		MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, picking).setup().get();
		// The grid is reached by position, the content view's first child and then its first
		// child. The wait holds until the album cursor has filled it.
		GridView grid = await(() -> {
			ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
			GridView g = (GridView) root.getChildAt(0);
			return g.getCount() > 0 ? g : null;
		});
		// A null view at position 0 selects the single album picture.
		grid.performItemClick(null, 0, 0);
		// The confirm button is likewise reached by position, the second child of the grid's
		// parent's second child.
		Button ok = (Button) ((ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(1)).getChildAt(1);
		ok.performClick();
		// Results are not passed between activities built apart, so the picker's result code and
		// intent are handed to the homework screen by hand.
		shadowOf(homework).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The upload request must name the picked file.
		sent("/heduopapi/course/file/upload", "check.jpg");
		assertNotNull(await(() -> toasted(app.getString(R.string.upload_success)) ? true : null));

		homework.findViewById(R.id.tv_homework_summit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// The save body carries the typed text. It must also carry the picture under the server's
		// files URL, which shows the upload's answer was kept as the attachment.
		assertTrue(sent("/1.0/app/train/work/job/save", "压力表读数偏低").bodyText().contains("http://127.0.0.1/files/check.jpg"));
		assertNotNull(await(() -> homework.isFinishing() ? true : null));
		// The finished homework reports result code 3 to its caller, and that code is what the
		// detail receives next.
		assertEquals(3, shadowOf(homework).getResultCode());

		// Pausing, delivering and then resuming follows the platform's order, in which a result
		// arrives before the caller resumes.
		detail.pause();
		shadowOf(detail.get()).receiveResult(doing, 3, shadowOf(homework).getResultIntent());
		detail.resume();
		// After a submitted job, the detail shows the withdraw control. Clicking it recalls job
		// 9001 and reopens the homework in reset mode, replacing the detail.
		View withdraw = detail.get().findViewById(R.id.tv_reset_edit);
		assertEquals(View.VISIBLE, withdraw.getVisibility());
		withdraw.performClick();
		sent("/1.0/app/train/work/job/recall", "jobId=9001");
		Intent again = next(DoHomeworkActivity.class);
		assertTrue(again.getBooleanExtra(DoHomeworkActivity.JOB_RESET, false));
		assertTrue(detail.get().isFinishing());

		DoHomeworkActivity redo = Robolectric.buildActivity(DoHomeworkActivity.class, again).setup().get();
		// Backing out of a reset job does not finish at once. The screen finishes only after its
		// dialog is confirmed.
		redo.onBackPressed();
		assertTrue(!redo.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(redo.isFinishing());
	}

	@Test
	public void onlineTrainingMenuSyncsDescribesWithCertificatesAndSharesTheRankCard() throws Exception {
		TrainingDetailActivity.start(page, 501);
		TrainingDetailActivity detail = follow(TrainingDetailActivity.class);
		// The menu is opened only after the detail info request, and the idle that follows binds
		// its reply.
		assertNotNull(server.awaitRequest("/1.0/app/train/online/detailInfo", 1000));
		ShadowLooper.idleMainLooper();
		// cv_action is the menu that iv_more toggles. The checks below show it is shown by the
		// button and hidden again after an item is used.
		View menu = detail.findViewById(R.id.cv_action);
		detail.findViewById(R.id.iv_more).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());

		// Menu items are found by their string resources. Sync posts trainId 501, and a
		// sync_success toast follows.
		show(detail, app.getString(R.string.sync_progress)).performClick();
		sent("/1.0/app/train/online/syncProgress", "trainId=501");
		assertNotNull(await(() -> toasted(app.getString(R.string.sync_success)) ? true : null));
		assertEquals(View.GONE, menu.getVisibility());

		detail.findViewById(R.id.iv_more).performClick();
		// The description item shows tdv_content. The certificate names from the reply appear in
		// it as one text, joined by a line break.
		show(detail, app.getString(R.string.training_description)).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tdv_content).getVisibility());
		assertNotNull(show(detail, "安全生产合格证\n设备操作上岗证"));

		detail.findViewById(R.id.iv_more).performClick();
		// Sharing opens TrainingShareActivity, which shows the training's name.
		show(detail, app.getString(R.string.training_share)).performClick();
		TrainingShareActivity share = follow(TrainingShareActivity.class);
		assertNotNull(show(share, "新员工线上培训"));
	}

	@Test
	public void offlineTrainingRegisteredThenAbandonedThenItsSchedule() throws Exception {
		// The arguments are trainId 701 and registerId 801, which the later requests carry.
		OfflineTrainingDetailActivity.start(page, 701, 801);
		OfflineTrainingDetailActivity detail = follow(OfflineTrainingDetailActivity.class);
		assertNotNull(show(detail, "叉车安全操作线下培训"));
		assertNotNull(show(detail, app.getString(R.string.apply_now)));
		// The register detail reply is swapped after the first load, so the reload after
		// registering reports the registered state, with canAbandon set.
		Backend.replyJson("1.0/app/train/taskCenter/register/detail", "{\"resultCode\":0,\"data\":{\"id\":801,\"trainId\":701,"
				+ "\"name\":\"叉车安全操作线下培训报名\",\"status\":2,\"userRegisterStatus\":121,\"matchRequest\":true,\"canAbandon\":true}}");
		show(detail, app.getString(R.string.apply_now)).performClick();
		// Registering posts doRegister=1 with registerId 801.
		String applied = server.awaitRequest("/1.0/app/train/taskCenter/register/doRegister", 2000).bodyText();
		assertTrue(applied, applied.contains("doRegister=1") && applied.contains("registerId=801"));
		assertNotNull(await(() -> toasted(app.getString(R.string.succeed_to_register)) ? true : null));

		// Once registered, the screen offers to abandon. The confirm button sits in a popup
		// window, not a dialog, so it is found through the application's latest popup.
		assertNotNull(show(detail, app.getString(R.string.success_to_apply)));
		show(detail, app.getString(R.string.abandon_to_check_in)).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.tv_confirm).performClick();
		// Abandoning posts to the same doRegister path with doRegister=-1.
		assertNotNull(await(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("doRegister") && r.bodyText().contains("doRegister=-1")) ? true : null));
		assertNotNull(await(() -> toasted(app.getString(R.string.success_to_unapply)) ? true : null));

		// The schedule entry opens TrainingScheduleToApplyActivity, which asks for the course list
		// of train 701.
		show(detail, app.getString(R.string.training_schedule)).performClick();
		follow(TrainingScheduleToApplyActivity.class);
		sent("/1.0/app/train/taskCenter/register/detail/course", "trainId=701");
	}

	@Test
	public void scheduleSignInByPasswordAndEarlySignOutWithAReason() throws Exception {
		// Schedule of train 701 with register id 801.
		TrainingScheduleActivity.start(page, 701, 801L);
		TrainingScheduleActivity schedule = follow(TrainingScheduleActivity.class);
		assertNotNull(show(schedule, "第一天签到"));
		// The password box starts hidden and is shown by the sign-in button. The confirm button
		// checks the code before anything is sent.
		View password = schedule.findViewById(R.id.ll_call_on_duty_via_password);
		TextView code = schedule.findViewById(R.id.et_password);
		show(schedule, app.getString(R.string.call_on_duty_now)).performClick();
		assertEquals(View.VISIBLE, password.getVisibility());
		// An empty code is refused with the input_code toast, and 1111 is refused with the
		// password-error toast.
		schedule.findViewById(R.id.tv_confirm).performClick();
		assertTrue(toasted(app.getString(R.string.input_code)));
		code.setText("1111");
		schedule.findViewById(R.id.tv_confirm).performClick();
		assertTrue(toasted(app.getString(R.string.call_on_duty_pwd_error)));
		code.setText("2580");
		schedule.findViewById(R.id.tv_confirm).performClick();
		// Code 2580 is accepted. The attendance for task 9101 carries taskType "9" as a JSON
		// string, and the box hides once the success toast shows.
		assertTrue(sent("/1.0/app/train/attendance/save", "9101").bodyText().contains("\"taskType\":\"9\""));
		assertNotNull(await(() -> toasted(app.getString(R.string.success_to_call_on_duty)) ? true : null));
		assertEquals(View.GONE, password.getVisibility());

		// Signing off early opens a reason box. An empty reason is refused with a toast, and a
		// given reason is sent with task 9102 and taskType "10".
		show(schedule, app.getString(R.string.call_off_now)).performClick();
		assertEquals(View.VISIBLE, schedule.findViewById(R.id.ll_reason).getVisibility());
		schedule.findViewById(R.id.tv_reason_confirm).performClick();
		assertTrue(toasted(app.getString(R.string.please_input_reason)));
		((TextView) schedule.findViewById(R.id.et_reason)).setText("家中有事提前离开");
		schedule.findViewById(R.id.tv_reason_confirm).performClick();
		assertNotNull(await(() -> server.requests().stream().anyMatch(r -> r.bodyText().contains("家中有事提前离开")
				&& r.bodyText().contains("9102") && r.bodyText().contains("\"taskType\":\"10\"")) ? true : null));
		assertNotNull(await(() -> toasted(app.getString(R.string.success_to_call_off_duty)) ? true : null));
	}

	@Test
	public void scheduleShownAndTappableAgainAfterTheScreenIsRecreated() throws Exception {
		TrainingScheduleActivity.start(page, 701, 801L);
		ActivityController<TrainingScheduleActivity> schedule = Robolectric.buildActivity(TrainingScheduleActivity.class,
				next(TrainingScheduleActivity.class)).setup();
		assertNotNull(show(schedule.get(), "第一天签到"));
		// recreate() swaps in a new activity instance, so schedule.get() must be called again. The
		// old reference would point at the destroyed screen.
		schedule.recreate();
		assertNotNull(show(schedule.get(), "第一天签到"));
		show(schedule.get(), app.getString(R.string.call_on_duty_now)).performClick();
		assertEquals(View.VISIBLE, schedule.get().findViewById(R.id.ll_call_on_duty_via_password).getVisibility());
	}

	@Test
	public void vrHeadsetBoundByScanningItsQrCode() throws Exception {
		// The app's own Gson turns this JSON into the task, with id 9301 and type 20, that the VR
		// screen is opened for.
		ScheduleResult.Task task = GsonUtil.getInstance().toObject("{\"taskId\":9301,\"taskName\":\"VR 消防演练\",\"taskType\":20}", ScheduleResult.Task.class);
		CourseVrActivity.start(page, LearningRecordUtil.getInstance(501, task), 20);
		CourseVrActivity vr = follow(CourseVrActivity.class);
		// The scan is started only after the section list request.
		assertNotNull(server.awaitRequest("/1.0/app/train/arvr/sectionList", 2000));
		// The scanner needs camera permission and at least one camera, so a back-facing one is
		// registered at id 0.
		shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);

		vr.findViewById(R.id.cl_btn_vr_qr).performClick();
		Intent scanning = next(CaptureActivity.class);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanning).setup().get();
		ZXingView view = capture.findViewById(R.id.zxingview);
		// No surface callback arrives in the test, so it is invoked directly to open the camera.
		// The camera is then read from the private mCamera field.
		view.surfaceCreated(null);
		Camera camera = ReflectionHelpers.getField(view, "mCamera");
		Camera.Parameters parameters = camera.getParameters();
		// The preview size is set to 240x240 so the frame built below matches what the decoder
		// expects.
		parameters.setPreviewSize(240, 240);
		camera.setParameters(parameters);
		// The QR code holds a JSON device record with id VR-0042 and type VR, at 240x240 modules.
		BitMatrix qr = new QRCodeWriter().encode("{\"hisVrDevice\":\"VR-0042\",\"hisType\":\"VR\"}", BarcodeFormat.QR_CODE, 240, 240);
		// An NV21 frame, the default preview format: a full luma plane followed by half as much
		// chroma. That is 240*240 = 57600 luma bytes plus 28800 chroma bytes, 86400 in all.
		byte[] frame = new byte[240 * 240 * 3 / 2];
		// 128 in every byte makes the chroma neutral. The loop below then overwrites only the luma
		// plane.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				// A set matrix bit, a dark module, becomes luma 0, and a clear one becomes 255,
				// giving a black-on-white code.
				frame[y * 240 + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		// Feeds the frame to the preview callback that the scanner registered, which decodes it
		// and finishes with RESULT_OK.
		shadowOf(camera).invokePreviewCallback(frame);
		assertNotNull(await(() -> capture.isFinishing() ? true : null));
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// The scan result is handed to the VR screen, which binds device VR-0042 to task 9301 and
		// then shows the success text.
		shadowOf(vr).receiveResult(scanning, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		String bind = server.awaitRequest("/1.0/app/train/arvr/bindDevice", 2000).bodyText();
		assertTrue(bind, bind.contains("VR-0042") && bind.contains("9301"));
		assertNotNull(show(vr, app.getString(R.string.vr_qr_scan_success)));
	}

	@Test
	public void vrScanRejectsForeignCodesAndTellsAnOccupiedHeadset() throws Exception {
		ScheduleResult.Task task = GsonUtil.getInstance().toObject("{\"taskId\":9301,\"taskType\":20}", ScheduleResult.Task.class);
		CourseVrActivity.start(page, LearningRecordUtil.getInstance(501, task), 20);
		CourseVrActivity vr = follow(CourseVrActivity.class);
		ViewGroup root = vr.findViewById(R.id.rl_root);
		// onVrQrScan is static and is called directly with the screen's root and the ids. A URL
		// that is not a device record toasts qr_vr_invalid.
		CourseVrActivity.onVrQrScan(root, 501, 9301, 20, "https://example.invalid/not-a-headset");
		assertTrue(toasted(app.getString(R.string.qr_vr_invalid)));
		// A record whose type is AR is refused with a device-mismatch toast for this VR task.
		CourseVrActivity.onVrQrScan(root, 501, 9301, 20, "{\"hisVrDevice\":\"AR-7\",\"hisType\":\"AR\"}");
		assertTrue(toasted(app.getString(R.string.qr_device_mismatch)));

		// A bind that fails with this error code makes the screen show the occupied text. Back
		// does not finish the screen after that.
		Backend.replyJson("1.0/app/train/arvr/bindDevice", "{\"resultCode\":1,\"errorCode\":500208}");
		CourseVrActivity.onVrQrScan(root, 501, 9301, 20, "{\"hisVrDevice\":\"VR-0042\",\"hisType\":\"VR\"}");
		assertNotNull(show(vr, app.getString(R.string.vr_qr_scan_occupy)));
		vr.onBackPressed();
		assertTrue(!vr.isFinishing());
	}

	@Test
	public void mixedScheduleShowsItsStageTasksSignsInAndSyncs() throws Exception {
		TrainingMixScheduleActivity.start(page, 702, 802L);
		TrainingMixScheduleActivity mix = follow(TrainingMixScheduleActivity.class);
		// The mixed schedule asks for arrangements of train 702 and lists its stages by name.
		assertTrue(server.awaitRequest("/1.0/app/train/mix/arrangements", 2000).query.contains("trainId=702"));
		assertNotNull(show(mix, "第一阶段 安全理论"));
		show(mix, app.getString(R.string.call_on_duty_now)).performClick();
		((TextView) mix.findViewById(R.id.et_password)).setText("1357");
		mix.findViewById(R.id.tv_confirm).performClick();
		sent("/1.0/app/train/attendance/save", "9201");

		// The settings button opens the menu whose sync item posts trainId 702.
		mix.findViewById(R.id.iv_settings).performClick();
		show(mix, app.getString(R.string.sync_progress)).performClick();
		sent("/1.0/app/train/online/syncProgress", "trainId=702");
		assertNotNull(await(() -> toasted(app.getString(R.string.sync_success)) ? true : null));
	}

	@Test
	public void homeworkTooShortOrRefusedIsNotSubmitted() throws Exception {
		ActivityController<HomeworkDetailActivity> detail = openHomework();
		detail.get().findViewById(R.id.btn_do_homework).performClick();
		DoHomeworkActivity homework = Robolectric.buildActivity(DoHomeworkActivity.class, next(DoHomeworkActivity.class)).setup().get();
		TextView text = homework.findViewById(R.id.et_homework_text);
		// The hint appears once the job detail is in, so the typing below is checked against the
		// loaded rules.
		assertNotNull(await(() -> text.getHint() != null ? true : null));
		text.setText("正常");
		homework.findViewById(R.id.tv_homework_summit).performClick();
		// The first text is refused before any dialog, with the job_summit_require message
		// formatted with 2.
		assertTrue(toasted(app.getString(R.string.job_summit_require, 2)));

		// The save reply is swapped to a failure. After the request goes out, the failure toast
		// shows, the confirm dialog stays up, and the screen stays open.
		Backend.replyJson("1.0/app/train/work/job/save", "{\"resultCode\":1,\"errorCode\":7}");
		text.setText("压力表读数正常");
		homework.findViewById(R.id.tv_homework_summit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		sent("/1.0/app/train/work/job/save", "压力表读数正常");
		assertNotNull(await(() -> toasted(app.getString(R.string.success_failed)) ? true : null));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!homework.isFinishing());
	}

	@Test
	public void signInBeforeItsWindowOpensIsRefused() throws Exception {
		// One sign-in task, 9103, whose attendance window lies after the device clock. Tapping
		// sign-in toasts duty_on_not_start, and the password box stays hidden.
		Backend.replyJson("1.0/app/train/offline/arrangements", "{\"resultCode\":0,\"data\":[{\"taskId\":9103,\"taskName\":\"明日签到\","
				+ "\"taskType\":9,\"attendanceRequires\":{\"startTime\":4102444000,\"endTime\":4102444800,\"password\":\"2580\"}}]}");
		TrainingScheduleActivity.start(page, 703, 803L);
		TrainingScheduleActivity schedule = follow(TrainingScheduleActivity.class);
		show(schedule, app.getString(R.string.call_on_duty_now)).performClick();
		assertTrue(toasted(app.getString(R.string.duty_on_not_start)));
		assertEquals(View.GONE, schedule.findViewById(R.id.ll_call_on_duty_via_password).getVisibility());
	}

	@Test
	public void offlineClassShowsItsLecturerAndOpensItsRecordingAndPicture() throws Exception {
		// Its questionnaire is open from its start on, with no end; the class has one rating and a sign-in.
		String json = new String(java.nio.file.Files.readAllBytes(new File("stubs/server/data/1.0/app/train/offclass/detail.json").toPath()), "UTF-8")
				.replace("\"classPerformRating\":[]", "\"classPerformRating\":[{\"points\":5,\"reason\":\"积极发言\"}]")
				.replace("\"subTasks\":[]", "\"subTasks\":[{\"taskId\":9402,\"taskName\":\"课后问卷\",\"taskType\":6,\"startTime\":1700000000,\"endTime\":0},"
						+ "{\"taskId\":9403,\"taskName\":\"课堂签到\",\"taskType\":9}]");
		// The patched reply adds one rating and two sub-tasks, a questionnaire 9402 and a sign-in
		// 9403. The replace calls match the file's exact text, so any other spacing there would
		// leave the arrays empty.
		Backend.replyJson("1.0/app/train/offclass/detail", json);
		OffClassDetailActivity.start(page, 701, 9401);
		OffClassDetailActivity detail = follow(OffClassDetailActivity.class);
		// The class detail is asked for by taskId 9401 together with trainId 701.
		assertTrue(sent("/1.0/app/train/offclass/detail", "taskId=9401").query.contains("trainId=701"));
		assertNotNull(show(detail, "叉车结构与点检"));
		assertNotNull(show(detail, "李师傅"));
		// The recording row opens AudioPlayActivity and the picture row opens
		// CourseImageLocalActivity. Only their intents are checked.
		tapRow(detail, "点检要点录音");
		next(AudioPlayActivity.class);
		tapRow(detail, "叉车结构图");
		next(CourseImageLocalActivity.class);
		// The questionnaire status must already be visible without scrolling. Clicking it opens a
		// WebViewActivity whose URL ends with the questionnaire id 9402 and train 701.
		TextView question = shown(detail, app.getString(R.string.offclass_question_progress));
		assertNotNull("the open questionnaire shows no status", question);
		question.performClick();
		assertTrue(next(WebViewActivity.class).getStringExtra("KEY_URL").endsWith("questionActionId=9402&trainId=701"));

		// Signed in, the detail is loaded again: its rating is still listed once.
		Backend.replyJson("1.0/app/train/offclass/detail", json.replace("\"taskType\":9}", "\"taskType\":9,\"commitTime\":1767226000}"));
		// Signing in saves attendance for task 9403. The reload then shows on_duty, and the rating
		// list still holds exactly one item.
		shown(detail, app.getString(R.string.call_on_duty_now)).performClick();
		sent("/1.0/app/train/attendance/save", "9403");
		assertNotNull(shown(detail, app.getString(R.string.on_duty)));
		assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_class_action)).getAdapter().getItemCount());
	}

	@Test
	public void vrSectionShowsItsExamRecordWhoseItemIsPlayedBack() throws Exception {
		ScheduleResult.Task task = GsonUtil.getInstance().toObject("{\"taskId\":9301,\"taskType\":20}", ScheduleResult.Task.class);
		CourseVrActivity.start(page, LearningRecordUtil.getInstance(501, task), 20);
		CourseVrActivity vr = follow(CourseVrActivity.class);
		// The section shows an exam count formatted with 2. Tapping the row with the qualified
		// text opens the exam record.
		assertNotNull(show(vr, app.getString(R.string.vr_exam_count, 2)));
		tapRow(vr, app.getString(R.string.qualified));

		CourseVrExamActivity exam = follow(CourseVrExamActivity.class);
		// sent also matches the body, and "taskId=11" would match too, so the query is checked for
		// id=11 as well.
		assertTrue(sent("/1.0/app/train/arvr/section/examRecordList", "id=11").query.contains("id=11"));
		assertNotNull(show(exam, "拔掉保险销"));
		assertEquals(app.getString(R.string.qualified), ((TextView) exam.findViewById(R.id.tv_exam_result)).getText().toString());
		// The expected time is formatted from the same milliseconds with this pattern in the
		// test's default locale and zone, not written out.
		String submitted = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(1767000000000L);
		// The submit-time line is the vr_exam_submit_time string formatted with that time, 2 and
		// 5.
		assertEquals(app.getString(R.string.vr_exam_submit_time, submitted, 2, 5), ((TextView) exam.findViewById(R.id.tv_exam_submit_time)).getText().toString());

		((View) shown(exam, app.getString(R.string.vr_watch_video)).getParent()).performClick();
		// Watching a video first asks getFileUrl for file f-21. The player intent then carries the
		// item's title, a media list whose first 480p URL is the file, and a start position of
		// 30000 ms.
		sent("/1.0/app/train/arvr/getFileUrl", "fileId=f-21");
		Intent play = next(FullscreenVideoPlayActivity.class);
		assertEquals("拔掉保险销", play.getStringExtra("title"));
		assertEquals("http://127.0.0.1/files/vr-21.mp4", ((java.util.List<com.zalmevik.hiclass.player.MediaModel>) play.getSerializableExtra("media")).get(0).getUrl480P());
		assertEquals(30000L, play.getLongExtra("position", 0));

		// A getFileUrl reply with empty data toasts fail_to_obtain_data, and the exam list stays
		// on screen with its other items.
		Backend.replyJson("1.0/app/train/arvr/getFileUrl", "{\"resultCode\":0,\"data\":{}}");
		((View) shown(exam, app.getString(R.string.vr_watch_video)).getParent()).performClick();
		assertNotNull(await(() -> toasted(app.getString(R.string.fail_to_obtain_data)) ? true : null));
		assertNotNull(show(exam, "保持安全距离"));
	}

	@Test
	public void vrExamRecordThatFailsToLoadOffersARetry() throws Exception {
		// A failed record load shows tv_refresh. The wait is for the view to exist at all, since
		// findViewById returns null until then.
		Backend.replyJson("1.0/app/train/arvr/section/examRecordList", "{\"resultCode\":1,\"errorCode\":5}");
		CourseVrExamActivity.start(page, 11);
		CourseVrExamActivity exam = follow(CourseVrExamActivity.class);
		View retry = await(() -> exam.findViewById(R.id.tv_refresh));
		assertNotNull(retry);
		// The reply is restored to the file's text, so the retry loads the usual record.
		Backend.replyJson("1.0/app/train/arvr/section/examRecordList", new String(java.nio.file.Files.readAllBytes(
				new File("stubs/server/data/1.0/app/train/arvr/section/examRecordList.json").toPath()), "UTF-8"));
		retry.performClick();
		assertNotNull(show(exam, "拔掉保险销"));
		// After a successful retry, tv_refresh is gone from the hierarchy, not merely hidden.
		assertEquals(null, exam.findViewById(R.id.tv_refresh));
	}

	/** Picks the auditor in the row showing the name on the chooser the box opened, and hands it back. */
	void choose(Activity commit, String box, String name, String search) throws Exception {
		((View) show(commit, box).getParent()).performClick();
		// The box's label has its click listener on its parent, which starts ChoosePersonActivity.
		// The search bar is shown only when the test passes a search word.
		Intent choosing = next(ChoosePersonActivity.class);
		ChoosePersonActivity choose = Robolectric.buildActivity(ChoosePersonActivity.class, choosing).setup().get();
		assertEquals(search == null ? View.GONE : View.VISIBLE, choose.findViewById(R.id.rl_search).getVisibility());
		if (search != null) {
			((TextView) choose.findViewById(R.id.et_search)).setText(search);
			choose.findViewById(R.id.tv_search).performClick();
			// A search sends get_auditor_list with a param field and a query starting at 0.
			assertTrue(sent("/heduapi/v1.3/app_api/get_auditor_list", "param=").query.contains("start=0"));
		}
		tapRow(choose, name);
		// Tapping a person finishes the chooser. Its result is handed back by hand, and the commit
		// screen then shows the name.
		assertTrue(choose.isFinishing());
		shadowOf(commit).receiveResult(choosing, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertNotNull(show(commit, name));
	}

	@Test
	public void offlineApplyWithApproversChosenThenItsAuditFollowedAndUrged() throws Exception {
		// The register detail needs approval through process 61, so applying first loads that
		// template and then opens AuthorizeCommitActivity.
		Backend.replyJson("1.0/app/train/taskCenter/register/detail", "{\"resultCode\":0,\"data\":{\"id\":801,\"trainId\":701,"
				+ "\"name\":\"叉车安全操作线下培训报名\",\"status\":1,\"matchRequest\":true,\"needApproval\":true,\"acceptAuditProcessId\":61}}");
		OfflineTrainingDetailActivity.start(page, 701, 801);
		ActivityController<OfflineTrainingDetailActivity> detail = Robolectric.buildActivity(OfflineTrainingDetailActivity.class,
				next(OfflineTrainingDetailActivity.class)).setup();
		show(detail.get(), app.getString(R.string.apply_now)).performClick();
		sent("/heduapi/v1.3/app_api/get_audit_template_detail", "id=61");
		Intent committing = next(AuthorizeCommitActivity.class);
		AuthorizeCommitActivity commit = Robolectric.buildActivity(AuthorizeCommitActivity.class, committing).setup().get();
		assertNotNull(show(commit, "安全部审批"));
		// Committing with no auditor chosen is refused with the choose_auditor toast.
		commit.findViewById(R.id.tv_commit).performClick();
		assertTrue(toasted(app.getString(R.string.choose_auditor)));
		// The first box is picked without a search and the second through a search, so both
		// chooser modes are exercised.
		choose(commit, app.getString(R.string.choose_auditor), "赵主管", null);
		choose(commit, app.getString(R.string.choose_auditor_from_org), "张安全", "张");

		// The reply is swapped before committing, so the detail reloads as applied and under audit
		// instance 91.
		Backend.replyJson("1.0/app/train/taskCenter/register/detail", "{\"resultCode\":0,\"data\":{\"id\":801,\"trainId\":701,"
				+ "\"name\":\"叉车安全操作线下培训报名\",\"status\":2,\"userRegisterStatus\":116,\"matchRequest\":true,\"auditProcessInstanceId\":91}}");
		commit.findViewById(R.id.tv_commit).performClick();
		// The body carries acceptAuditProcessId=61 and doRegister=1. It contains 2002 and 2101 and
		// not 2001, the ids the two choices put into the request.
		String applied = sent("/1.0/app/train/taskCenter/register/doRegister", "acceptAuditProcessId=61").bodyText();
		assertTrue(applied, applied.contains("doRegister=1") && applied.contains("2002") && applied.contains("2101") && !applied.contains("2001"));
		assertNotNull(await(() -> commit.isFinishing() ? true : null));
		assertEquals(Activity.RESULT_OK, shadowOf(commit).getResultCode());

		// Pausing and resuming brings the detail back to the foreground, as after the commit
		// screen closes, so it shows the applied state.
		detail.pause().resume();
		// Viewing progress reopens AuthorizeCommitActivity in a status mode. It loads instance 91,
		// shows the chosen person as still to approve, and hides the commit button.
		show(detail.get(), app.getString(R.string.applied_view_progress)).performClick();
		AuthorizeCommitActivity progress = follow(AuthorizeCommitActivity.class);
		sent("/heduapi/v1.3/app_api/get_audit_template_status", "id=91");
		assertNotNull(show(progress, "张安全"));
		assertNotNull(show(progress, app.getString(R.string.to_approve)));
		assertEquals(View.INVISIBLE, progress.findViewById(R.id.tv_commit).getVisibility());
		// Urging posts the audit instance 91 and a success toast follows.
		progress.findViewById(R.id.tv_urge).performClick();
		sent("/1.0/app/train/taskCenter/register/urge", "auditProcessInstanceId=91");
		assertNotNull(await(() -> toasted(app.getString(R.string.success_to_urge)) ? true : null));
	}

	/** Opens a schedule of one sign-in at this place, and taps its sign-in; the device's GPS is on. */
	TrainingScheduleActivity signInAt(String place, String password) throws Exception {
		// place is a raw JSON fragment spliced into attendanceRequires, and password may be empty.
		// The window bounds put the sign-in open now.
		Backend.replyJson("1.0/app/train/offline/arrangements", "{\"resultCode\":0,\"data\":[{\"taskId\":9104,\"taskName\":\"车间签到\",\"taskType\":9,"
				+ "\"attendanceRequires\":{\"startTime\":1700000000,\"endTime\":4102444800," + place + ",\"password\":\"" + password + "\"}}]}");
		// The location permissions and an enabled GPS provider let the sign-in begin locating
		// instead of refusing.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		// The location client is one per process, made on the first sign-in; each test has its own application.
		ReflectionHelpers.setStaticField(com.zalmevik.hiclass.util.LocationUtil.class, "sInstance", null);
		// Train 704 with register id 804.
		TrainingScheduleActivity.start(page, 704, 804L);
		TrainingScheduleActivity schedule = follow(TrainingScheduleActivity.class);
		// Sign-in first toasts locating and then waits for a fix. The method returns at that
		// point, before any fix, so the caller chooses the outcome to wait for.
		show(schedule, app.getString(R.string.call_on_duty_now)).performClick();
		assertTrue(toasted(app.getString(R.string.locating)));
		return schedule;
	}

	/** Hands the AMap SDK GPS fixes at 39.9, 116.4 until the screen answers (the SDK's own servers can't be reached). */
	void locate(Supplier<Boolean> answered) throws InterruptedException {
		// Up to 300 rounds. Each round posts a fresh 5 m GPS fix at the same spot, runs 100 ms of
		// main-looper time, and sleeps 50 ms, until the screen answers. The final assert fails if
		// it never does.
		android.location.LocationManager manager = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		for (int i = 0; i < 300 && !answered.get(); i++) {
			android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
			fix.setLatitude(39.9);
			fix.setLongitude(116.4);
			fix.setAccuracy(5);
			// Both the wall-clock time and the elapsed-realtime stamp are set from now, so each
			// fix is current when it is posted.
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(fix);
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertTrue(answered.get());
	}

	@Test
	public void scheduleSignInByLocationInItsRangeThenItsRangeOnTheMap() throws Exception {
		// The range is centred on the fix with a 2000 m radius. The fix falls inside it, so
		// attendance for 9104 is saved with taskType "9".
		TrainingScheduleActivity schedule = signInAt("\"latitude\":\"39.9\",\"longitude\":\"116.4\",\"radius\":2000", "");
		locate(() -> server.requests().stream().anyMatch(r -> r.bodyText().contains("9104")));
		assertTrue(sent("/1.0/app/train/attendance/save", "9104").bodyText().contains("\"taskType\":\"9\""));
		assertNotNull(await(() -> toasted(app.getString(R.string.success_to_call_on_duty)) ? true : null));

		// The duty_range link opens MapActivity, which titles itself the same and holds a map
		// view.
		shown(schedule, app.getString(R.string.duty_range)).performClick();
		MapActivity map = follow(MapActivity.class);
		assertNotNull(show(map, app.getString(R.string.duty_range)));
		assertNotNull(map.findViewById(R.id.map));
	}

	@Test
	public void scheduleSignInOutOfRangeIsRefusedOrFallsBackToItsPassword() throws Exception {
		// The range centre lies over 900 km from the fix, far beyond 500 m. With no password set,
		// the sign-in is refused by toast and the password box stays hidden.
		TrainingScheduleActivity schedule = signInAt("\"latitude\":\"31.2\",\"longitude\":\"121.4\",\"radius\":500", "");
		locate(() -> toasted(app.getString(R.string.not_in_duty_range)));
		assertEquals(View.GONE, schedule.findViewById(R.id.ll_call_on_duty_via_password).getVisibility());

		// A fresh schedule for the same place, now with password 2580, falls back to the password
		// box. No attendance for 9104 is sent in either case.
		schedule = signInAt("\"latitude\":\"31.2\",\"longitude\":\"121.4\",\"radius\":500", "2580");
		View password = schedule.findViewById(R.id.ll_call_on_duty_via_password);
		locate(() -> password.getVisibility() == View.VISIBLE);
		assertTrue(server.requests().stream().noneMatch(r -> r.bodyText().contains("9104")));
	}

	@Test
	public void onlineTrainingPracticalTaskAppliesForGrading() throws Exception {
		// Two practical tasks, 9501 and 9502, share one stage. show returns the first apply label,
		// so the first click applies for 9501.
		Backend.replyJson("1.0/app/train/online/detailList", "{\"resultCode\":0,\"data\":[{\"stageId\":81,\"stageName\":\"第一阶段\",\"stageNo\":1,"
				+ "\"stageActionList\":[{\"taskId\":9501,\"taskType\":12,\"taskName\":\"叉车实操考核\",\"status\":\"0\"},"
				+ "{\"taskId\":9502,\"taskType\":12,\"taskName\":\"灭火器实操考核\",\"status\":\"0\"}]}]}");
		TrainingDetailActivity.start(page, 501);
		TrainingDetailActivity detail = follow(TrainingDetailActivity.class);
		assertNotNull(show(detail, "灭火器实操考核"));
		((View) show(detail, app.getString(R.string.practical_apply)).getParent()).performClick();
		String apply = sent("/trainApi/app/1.6/train/practical_operation/apply", "9501").bodyText();
		// The apply body carries the task id and mapId "-1" as JSON strings. The row then shows
		// practical_wait in place of its apply label.
		assertTrue(apply, apply.contains("\"taskId\":\"9501\"") && apply.contains("\"mapId\":\"-1\""));
		assertNotNull(shown(detail, app.getString(R.string.practical_wait)));

		// With the first task now waiting, the next apply label found belongs to 9502. After this
		// failing reply, its apply label is still shown.
		Backend.replyJson("trainApi/app/1.6/train/practical_operation/apply", "{\"resultCode\":1,\"errorCode\":9}");
		((View) show(detail, app.getString(R.string.practical_apply)).getParent()).performClick();
		sent("/trainApi/app/1.6/train/practical_operation/apply", "9502");
		ShadowLooper.idleMainLooper();
		assertNotNull(find(detail.getWindow().getDecorView(), app.getString(R.string.practical_apply)));
	}

	@Test
	public void breakthroughMapOpensAStageWhoseTaskOpens() throws Exception {
		// Two stages, the second marked terminated. Each holds one homework task whose resourceId
		// is the work id the list later asks for.
		Backend.replyJson("1.0/app/train/mix/arrangements", "{\"resultCode\":0,\"data\":[{\"stageId\":1,\"stageName\":\"安全理论\",\"syncProgress\":1,"
				+ "\"stageActionList\":[{\"taskId\":601,\"resourceId\":601,\"taskName\":\"岗位实操作业\",\"taskType\":4}]},"
				+ "{\"stageId\":2,\"stageName\":\"停训阶段\",\"terminated\":true,\"stageActionList\":[{\"taskId\":602,\"resourceId\":602,\"taskName\":\"停训作业\",\"taskType\":4}]}]}");
		BreakthroughActivity.start(page, 702, 802L);
		BreakthroughActivity map = follow(BreakthroughActivity.class);
		assertTrue(server.awaitRequest("/1.0/app/train/mix/arrangements", 2000).query.contains("trainId=702"));
		// The map's sync posts trainId 702 and toasts success.
		shown(map, app.getString(R.string.sync_progress)).performClick();
		sent("/1.0/app/train/online/syncProgress", "trainId=702");
		assertNotNull(await(() -> toasted(app.getString(R.string.sync_success)) ? true : null));
		show(map, "安全理论").performClick();
		BreakthroughTaskActivity stage = follow(BreakthroughTaskActivity.class);
		// A process killed in the background brings the stage back from its Intent alone.
		ReflectionHelpers.setStaticField(BreakthroughTaskActivity.class, "sStage", null);
		ReflectionHelpers.setStaticField(BreakthroughTaskActivity.class, "sTrainId", 0L);
		stage = Robolectric.buildActivity(BreakthroughTaskActivity.class, stage.getIntent()).setup().get();
		// The task row is labelled with the homework string, a full-width colon and the task name.
		// Its list request carries workId 601 and trainId 702.
		show(stage, app.getString(R.string.homework) + "：岗位实操作业").performClick();
		follow(HomeworkListActivity.class);
		assertTrue(server.awaitRequest("/1.0/app/train/work/list", 2000).query.contains("workId=601"));
		sent("/1.0/app/train/work/list", "trainId=702");

		show(map, "停训阶段").performClick();
		BreakthroughTaskActivity stopped = follow(BreakthroughTaskActivity.class);
		// A task of the terminated stage opens nothing and toasts train_terminated.
		show(stopped, app.getString(R.string.homework) + "：停训作业").performClick();
		assertTrue(toasted(app.getString(R.string.train_terminated)));
		// The map shows five islands at least; the ones past the stages have no task.
		java.util.List<View> tasks = ReflectionHelpers.getField(map, "mTasks");
		// mTasks holds five island views for two stages. Island 2 is past the stages, so tapping
		// it toasts no_task_for_now and starts no activity.
		assertEquals(5, tasks.size());
		tasks.get(2).performClick();
		assertTrue(toasted(app.getString(R.string.no_task_for_now)));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/** The camera app's part: takes the capture intent's output Uri and writes the file the test gives into it. */
	void capture(Activity homework, int requestCode, byte[] taken) throws Exception {
		// Capture requests are taken off the for-result queue until one has the wanted request
		// code, and any others are dropped. The assert fails once the queue runs dry.
		ShadowActivity.IntentForResult capturing;
		do {
			capturing = shadowOf(homework).getNextStartedActivityForResult();
			assertNotNull("no capture started for " + requestCode, capturing);
		} while (capturing.requestCode != requestCode);
		Uri output = capturing.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The file the FileProvider's Uri names, in the external storage its paths reach.
		File file;
		// The Uri names the file only by its last path segment, so external storage is walked for
		// a file of that name. get() throws if none is found.
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(android.os.Environment.getExternalStorageDirectory().toPath())) {
			file = files.filter(f -> f.getFileName().toString().equals(output.getLastPathSegment())).findFirst().get().toFile();
		}
		java.nio.file.Files.write(file.toPath(), taken);
		// A camera returns its picture only through the output file, so an empty intent with
		// RESULT_OK completes the capture.
		shadowOf(homework).receiveResult(capturing.intent, Activity.RESULT_OK, new Intent());
	}

	// Holds the record button for 0.6 s and gives the file MediaRecorder was pointed at once it's read back.
	// The recorder writes nothing here: the caller writes the file.
	private static String record(DoHomeworkActivity homework) throws Exception {
		// The one-element array lets the lambda hand back the data source the app's player is
		// given.
		String[] recorded = new String[1];
		// Any MediaPlayer the app prepares gets its data source recorded, and is reported as 2500
		// ms long with no preparation delay.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
			recorded[0] = ReflectionHelpers.getField(source, "dataSource");
			return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2500, 0);
		});
		homework.findViewById(R.id.iv_annex_record).performClick();
		ShadowLooper.idleMainLooper();
		View recorder = ShadowDialog.getLatestDialog().findViewById(R.id.riv_record);
		// Touch down at time 0, 600 ms of real time, then touch up at 600. The recorder thus sees
		// a held press of 0.6 s.
		recorder.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(600);
		recorder.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 600, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		return recorded[0];
	}

	@Test
	public void aRecordingOverTheJobsAudioSizeIsNotUploaded() throws Exception {
		// The job allows 1 MB for a web voice file and 50 MB for a video. Its jobTypes leave the
		// video button hidden, which the wait below relies on.
		Backend.replyJson("1.0/app/train/work/job/result/detail", "{\"resultCode\":0,\"data\":{\"jobId\":9001,\"requires\":\"拍一张点检表照片并写明异常项\","
				+ "\"videoSizeMax\":50,\"audioNumMax\":1,\"audioWebSizeMax\":1,\"audioAppDurationMax\":60,\"jobTypes\":\"2\",\"attachments\":[]}}");
		shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		openHomework().get().findViewById(R.id.btn_do_homework).performClick();
		DoHomeworkActivity homework = Robolectric.buildActivity(DoHomeworkActivity.class, next(DoHomeworkActivity.class)).setup().get();
		// The job's detail is in once it hides the video button.
		assertNotNull(await(() -> homework.findViewById(R.id.iv_annex_video).getVisibility() == View.GONE ? true : null));
		String recorded = record(homework);
		// Over the job's 1 MB for a voice, under its 50 MB for a video.
		java.nio.file.Files.write(new File(recorded).toPath(), new byte[(1 << 20) + 1]);
		// Uploading from the recording dialog is refused with the upload_fail_simple_max_size
		// toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload).performClick();
		assertNotNull(await(() -> toasted(app.getString(R.string.upload_fail_simple_max_size)) ? true : null));
	}

	@Test
	public void aGalleryPictureOverTheJobsSizeLeavesTheNextPictureUploaded() throws Exception {
		// Up to two pictures of at most 1 MB each.
		Backend.replyJson("1.0/app/train/work/job/result/detail", "{\"resultCode\":0,\"data\":{\"jobId\":9001,\"requires\":\"拍一张点检表照片并写明异常项\","
				+ "\"picNumMax\":2,\"picSizeMax\":1,\"jobTypes\":\"4\",\"attachments\":[]}}");
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		openHomework().get().findViewById(R.id.btn_do_homework).performClick();
		DoHomeworkActivity homework = Robolectric.buildActivity(DoHomeworkActivity.class, next(DoHomeworkActivity.class)).setup().get();
		assertNotNull(await(() -> ((TextView) homework.findViewById(R.id.tv_attach_warning)).length() > 0 ? true : null));
		homework.findViewById(R.id.iv_annex_picture).performClick();
		Intent picking = next(MatisseActivity.class);
		File big = new File(app.getCacheDir(), "big.jpg"), small = new File(app.getCacheDir(), "small.jpg");
		// big is 1048577 bytes, one over 1 MiB, and small is a real 8x8 JPEG.
		java.nio.file.Files.write(big.toPath(), new byte[(1 << 20) + 1]);
		try (FileOutputStream out = new FileOutputStream(small)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The worker is held until both pictures are queued, as when the first is still being sent.
		java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
		// A task that blocks on the latch is queued first on the upload pool, so neither picture
		// can start until both are handed in.
		ReflectionHelpers.<java.util.concurrent.ExecutorService>getField(UploadFileUtil.getInstance(), "mThreadPoolExecutor").submit(() -> { held.await(); return null; });
		try {
			shadowOf(homework).receiveResult(picking, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path",
					new java.util.ArrayList<>(Arrays.asList(big.getPath(), small.getPath()))));
		} finally {
			// Released in finally, so the pool is not left blocked if the hand-over throws.
			held.countDown();
		}
		// The oversized picture does not stop the small one from being uploaded. The toast is
		// upload_success_d formatted with 2 and 2.
		sent("/heduopapi/course/file/upload", "small.jpg");
		assertNotNull(await(() -> toasted(app.getString(R.string.upload_success_d, 2, 2)) ? true : null));
	}

	@Test
	public void homeworkWithACameraPhotoAVideoAndAVoiceRecordingUploadedAndSubmitted() throws Exception {
		// The job allows pictures, one video and one voice recording, with no minimum word count.
		Backend.replyJson("1.0/app/train/work/job/result/detail", "{\"resultCode\":0,\"data\":{\"jobId\":9001,\"requires\":\"拍一张点检表照片并写明异常项\","
				+ "\"picNumMax\":3,\"picSizeMax\":5,\"videoNumMax\":1,\"videoSizeMax\":50,\"audioNumMax\":1,\"audioAppDurationMax\":60,"
				+ "\"wordsNumMin\":0,\"reviewFlag\":1,\"jobTypes\":\"1,2,4\",\"attachments\":[]}}");
		// Write storage is not granted, as on Android 13 on, where it never is: the captures need only these.
		shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.RECORD_AUDIO);
		ActivityController<HomeworkDetailActivity> detail = openHomework();
		detail.get().findViewById(R.id.btn_do_homework).performClick();
		DoHomeworkActivity homework = Robolectric.buildActivity(DoHomeworkActivity.class, next(DoHomeworkActivity.class)).setup().get();
		// The video button becomes visible only once the job detail is in.
		assertNotNull(await(() -> homework.findViewById(R.id.iv_annex_video).getVisibility() == View.VISIBLE ? true : null));

		// The JPEG bytes are written into the file the camera intent names.
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// A device's public Pictures and Movies folders lie in its external storage, where the FileProvider's paths reach.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
				android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
		// The photo button starts a capture with request code 103. The upload then sends a .jpg
		// whose name contains IMG_.
		homework.findViewById(R.id.iv_annex_photo).performClick();
		capture(homework, 103, jpeg.toByteArray());
		assertTrue(sent("/heduopapi/course/file/upload", ".jpg").bodyText().contains("IMG_"));
		assertNotNull(await(() -> toasted(app.getString(R.string.upload_success)) ? true : null));

		// The toast is reset so that the earlier upload_success, still the latest toast, cannot
		// satisfy the wait for the video's.
		ShadowToast.reset();
		homework.findViewById(R.id.iv_annex_video).performClick();
		// The video capture uses request code 109. Only the upload of these few bytes is checked,
		// as a .mp4 named with VID_, not their content.
		capture(homework, 109, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
		assertTrue(sent("/heduopapi/course/file/upload", ".mp4").bodyText().contains("VID_"));
		assertNotNull(await(() -> toasted(app.getString(R.string.upload_success)) ? true : null));

		String recorded = record(homework);
		// The recorder is pointed at a .mp3 path. The test writes the file itself before uploading
		// it.
		assertTrue(recorded, recorded.endsWith(".mp3"));
		java.nio.file.Files.write(new File(recorded).toPath(), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload).performClick();
		assertTrue(sent("/heduopapi/course/file/upload", ".mp3").bodyText().contains(new File(recorded).getName()));
		assertNotNull(await(() -> toasted(app.getString(R.string.upload_success)) ? true : null));

		homework.findViewById(R.id.tv_homework_summit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// The save body lists three attachments, of types 2, 4 and 1, each under the server's
		// files URL.
		String saved = sent("/1.0/app/train/work/job/save", "jobId").bodyText();
		assertTrue(saved, saved.contains("{\"type\":2,\"url\":\"http://127.0.0.1/files/"));
		assertTrue(saved, saved.contains("{\"type\":4,\"url\":\"http://127.0.0.1/files/") && saved.contains("{\"type\":1,\"url\":\"http://127.0.0.1/files/"));
	}
}
