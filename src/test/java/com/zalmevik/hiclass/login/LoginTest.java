/*
 * Drives LoginActivity in Robolectric against the shared StandInServer. Each test calls one of the
 * activity's navigation methods, fills the page it shows, ticks the agreement box and taps a login
 * or save button, then waits for the request and checks its body, the toast, the next page or the
 * started activity. page() idles the main looper before reading the fragment in fl_content, so
 * every helper sees the page after pending fragment transactions. Because the server is shared
 * across tests, request lookups pass the request count taken in setUp or just before an action, so
 * they consider only later requests.
 */
package com.zalmevik.hiclass.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.Config;
import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.LoginActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.fragment.LoginForgetPwdFragment;
import com.zalmevik.hiclass.fragment.LoginOAFragment;
import com.zalmevik.hiclass.fragment.LoginPasswordResetFragment;
import com.zalmevik.hiclass.fragment.LoginPhoneFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import standin.StandInServer;

/**
 * The login screens. Under this app's package LoginActivity shows no page (it routes by package
 * name); each page works when LoginActivity shows it through its own navigation calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Path the sign-in lookups match. replyJson is given it without the leading slash through
	 * substring(1), and tearDown passes it to reply with ".json" appended.
	 */
	private static final String SIGN_IN = "/heduapi/sign_in";
	private StandInServer server;
	private Application app;
	private LoginActivity login;
	/** The shared stand-in keeps earlier tests' requests: this test's start after this many. */
	private int earlier;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	@Before
	public void setUp() throws Exception {
		// Each test reuses the one server, so requests from earlier tests stay in its list.
		server = Backend.shared();
		// Read before this test can send anything, so lastSignIn and awaitLatest skip every
		// earlier test's requests.
		earlier = server.requests().size();
		app = RuntimeEnvironment.getApplication();
		// The app is initialised with a new Config before LoginActivity is built and taken through
		// setup(), so each test's activity starts on an initialised app.
		HiClassApp.getInstance().applicationInit(app, new Config());
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// Runs after every test. The tests that call replyJson for sign-in leave an override
		// behind, and this call with null is what the class uses to keep it from reaching later
		// tests on the shared server.
		Backend.reply(SIGN_IN + ".json", null);
	}


	/**
	 * Idling first runs posted fragment transactions, so a page asked for by a navigation call is
	 * attached before the lookup. Returns null when fl_content holds no fragment, as right after
	 * setup.
	 */
	private Fragment page() {
		ShadowLooper.idleMainLooper();
		return login.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	/**
	 * Requires a page to be shown, because page() may return null.
	 */
	private View view(int id) {
		return page().getView().findViewById(id);
	}

	private void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	/**
	 * Returns null while no sign-in has been sent since setUp, which the agreement check relies
	 * on.
	 */
	private StandInServer.Request lastSignIn() {
		return Backend.latest(SIGN_IN, earlier);
	}

	/**
	 * Waits for a request to path after setUp's count, then looks it up again to return it.
	 */
	private StandInServer.Request awaitLatest(String path) throws InterruptedException {
		Backend.await(() -> Backend.latest(path, earlier) != null);
		return Backend.latest(path, earlier);
	}

	/**
	 * The login parameter is a button id and hides the activity field of the same name. The OA
	 * button selects the OA account and password fields, and any other button selects the phone
	 * page's fields, which the employee-number page also uses. The method takes its own before
	 * count, so each of several sign-ins in one test is checked against its own request rather
	 * than an earlier one.
	 */
	private void signIn(int login, String account, String password, String expected) throws Exception {
		int before = server.requests().size();
		type(login == R.id.tv_oa_login ? R.id.et_oa_account : R.id.et_phone_no, account);
		type(login == R.id.tv_oa_login ? R.id.et_oa_password : R.id.et_phone_password, password);
		// Ticks the agreement box. The account test shows that a login tap without it sends
		// nothing.
		view(R.id.select_iv).performClick();
		view(login).performClick();
		Backend.await(() -> Backend.latest(SIGN_IN, before) != null);
		String body = Backend.latest(SIGN_IN, before).bodyText();
		assertTrue(body, body.contains(expected));
	}

	@Test
	public void underThisAppsPackageNoPageShows() {
		assertNull(page());
	}

	@Test
	public void accountLoginAsksForTheAgreementThenOpensTheMainScreen() throws Exception {
		login.toAccountLogin();
		type(R.id.et_account_no, "emp01");
		type(R.id.et_account_password, "pass1234");
		view(R.id.tv_account_login).performClick();
		// The first tap, with the agreement unticked, only shows the agreement tip.
		assertEquals(View.VISIBLE, view(R.id.agreement_tip_cl).getVisibility());
		assertNull(lastSignIn());

		view(R.id.select_iv).performClick();
		view(R.id.tv_account_login).performClick();
		// A successful login finishes LoginActivity, so the test waits for that before reading the
		// request.
		Backend.await(login::isFinishing);
		assertTrue(lastSignIn().bodyText().contains("\"loginName\":\"emp01\""));
		assertTrue(lastSignIn().bodyText().contains("\"registType\":\"0\""));
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainViewPagerActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void phoneOaAndEmployeeNumberPagesSendTheirKindOfLogin() throws Exception {
		// Every sign-in in this test gets this error reply. After the third sign-in, the latest
		// toast is its errorDesc.
		Backend.replyJson(SIGN_IN.substring(1), "{\"resultCode\":1,\"errorCode\":202001,\"errorDesc\":\"wrong password\"}");
		login.toPhoneLogin();
		signIn(R.id.tv_phone_login, "13800000000", "pass1234", "\"registType\":\"1\"");
		login.toOALogin();
		signIn(R.id.tv_oa_login, "oa01", "pass1234", "\"registType\":\"2\"");
		login.toEmployeeNumberLogin();
		// The employee-number page reuses the phone page's button and fields. Its request is told
		// apart by loginType rather than registType.
		signIn(R.id.tv_phone_login, "E1001", "pass1234", "\"loginType\":\"1\"");
		assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aForcedResetOpensTheResetPageWhichSavesTheNewPassword() throws Exception {
		// This reply is the one the test expects to lead to the password-reset page instead of the
		// main screen.
		Backend.replyJson(SIGN_IN.substring(1), "{\"resultCode\":1,\"errorCode\":202062,\"errorDesc\":\"reset\"}");
		login.toAccountLogin();
		type(R.id.et_account_no, "emp01");
		type(R.id.et_account_password, "old1234a");
		view(R.id.select_iv).performClick();
		view(R.id.tv_account_login).performClick();
		Backend.await(() -> page() instanceof LoginPasswordResetFragment);

		type(R.id.et_pwd_reset_new, "new1234a");
		type(R.id.et_pwd_reset_password, "new1234a");
		view(R.id.tv_pwd_reset_save).performClick();
		// Saving the new password returns to the OA login page. The change_pwd body names the
		// account typed at login.
		Backend.await(() -> page() instanceof LoginOAFragment);
		assertTrue(awaitLatest("/acc/int/acc/change_pwd").bodyText().contains("emp01"));
		assertEquals(app.getString(R.string.succeed_to_save), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theResetPageOutlivesARotationAndSoDoesItsAnswer() throws Exception {
		// The test builds its own controller so it can recreate the activity. toPasswordRest opens
		// the reset page for the account with the old password.
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		screen.get().toPasswordRest("emp01", null, "old1234a");
		ShadowLooper.idleMainLooper();
		// The first recreate happens before typing, so the fields must belong to a reset page that
		// survived it.
		login = screen.recreate().get();
		type(R.id.et_pwd_reset_new, "new1234a");
		type(R.id.et_pwd_reset_password, "new1234a");
		view(R.id.tv_pwd_reset_save).performClick();
		// The answer is on its way to the main thread when the screen turns.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			// Polls every 50 ms, at most 100 times (5 s in all), while the main looper is idle. It
			// stops as soon as a task is queued, which is the answer to the save.
			Thread.sleep(50);
		}
		// The second recreate happens while that answer is queued. The toast asserted below shows
		// the answer still reaches the recreated screen.
		login = screen.recreate().get();
		assertTrue(awaitLatest("/acc/int/acc/change_pwd").bodyText().contains("emp01"));
		assertEquals(app.getString(R.string.succeed_to_save), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordSendsACodeThenChangesThePassword() throws Exception {
		login.toPhoneLogin();
		// The forgot-password link on the phone page opens LoginForgetPwdFragment.
		view(R.id.tv_account_forget_pwd).performClick();
		assertTrue(page() instanceof LoginForgetPwdFragment);
		type(R.id.et_phone_check_phone, "13800000000");
		view(R.id.tv_phone_check_code).performClick();
		// The code_sent toast marks the end of the send-code round trip, and the request body
		// carries the phone number.
		Backend.await(() -> app.getString(R.string.code_sent).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(awaitLatest("/acc/int/acc/send_mobile_auth_code").bodyText().contains("13800000000"));

		type(R.id.et_phone_check_code, "123456");
		type(R.id.et_pwd_reset_new, "new1234a");
		type(R.id.et_pwd_reset_password, "new1234a");
		// The next button sends the code together with the new password, so the change_pwd body
		// contains the code, and the flow ends on the OA login page.
		view(R.id.tv_phone_check_next).performClick();
		Backend.await(() -> page() instanceof LoginOAFragment);
		assertTrue(awaitLatest("/acc/int/acc/change_pwd").bodyText().contains("123456"));

		// The test expects back from the forgot-password page to show the phone page, although the
		// OA page was showing before toForgetPwd.
		login.toForgetPwd();
		login.onBackPressed();
		assertTrue(page() instanceof LoginPhoneFragment);
	}
}
