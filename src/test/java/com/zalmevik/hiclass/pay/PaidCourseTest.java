/*
 * Robolectric tests that drive a paid course purchase through the real screens against the shared
 * local server from Backend. setUp installs the detail reply for knowledge 501 and logs in.
 * openPaidKnowledge launches the detail page and waits for its buy button. order() repeats the buy
 * flow up to the order request and clears its toast. weChatAnswers then feeds a PayResp to the pay
 * entry Activity, the way the WeChat OpenSDK would. The poll test shortens both poll intervals
 * before ordering and swaps the server's replies while the poll runs, and the last test checks
 * RightsUtil's decision order directly.
 */
package com.zalmevik.hiclass.pay;

import static com.zalmevik.hiclass.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseImageDetailActivity;
import com.zalmevik.hiclass.fragment.CourseImageDetailFragment;
import com.zalmevik.hiclass.util.SPUtil;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalmevik.mall.wxapi.WXPayEntryActivity;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.RightsUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Buying a paid course: the rights check, the platform dialog, the order and the pay poll. */
@RunWith(RobolectricTestRunner.class)
public class PaidCourseTest {
	/**
	 * Exact paths the server records requests under. awaitRequest and Backend.latest look requests
	 * up by these strings.
	 */
	private static final String DETAIL = "/heduapi/app_api/v1.0/course_kld/get_course_kld_detail";
	private static final String ORDER = "/heduapi/pay/order/create";
	private static final String PAY_STATUS = "/payorder/query/queryPayStatus";
	private static final String RIGHTS = "/heduapi/employee/user_right/list";
	private StandInServer server;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		// The paid image knowledge 501 (no right yet) as the detail reply.
		Backend.replyJson(DETAIL, new String(Files.readAllBytes(Path.of("src/test/resources/standin/paid-image-knowledge.json")), "UTF-8"));
		// Backend.logIn takes an Activity, so a bare one is built and set up just for it.
		Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/**
	 * jumpToTypeKnowledge only starts an intent from the first Activity. Robolectric does not
	 * launch it, so the intent is read back from that Activity's shadow and the detail page is
	 * built from it.
	 */
	private CourseImageDetailActivity openPaidKnowledge() throws InterruptedException {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		KnowledgeUtil.jumpToTypeKnowledge(from, 501, 0);
		CourseImageDetailActivity page = Robolectric.buildActivity(CourseImageDetailActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		// The detail reply arrives asynchronously. The null check comes first because the button
		// may not be found yet, and isShown also needs every ancestor visible.
		await(() -> page.findViewById(R.id.bt_buy_now) != null && page.findViewById(R.id.bt_buy_now).isShown());
		return page;
	}

	@Test
	public void buyingAPaidKnowledgeOrdersItAndHandsThePayRequestToWeChat() throws Exception {
		CourseImageDetailActivity page = openPaidKnowledge();
		// The id 501 passed to jumpToTypeKnowledge must reach the detail request as objectId.
		assertTrue(server.awaitRequest(DETAIL, 1000).query.contains("objectId=501"));
		page.findViewById(R.id.bt_buy_now).performClick();
		// Runs the main looper's pending work so the platform dialog exists before getLatestDialog
		// reads it.
		ShadowLooper.idleMainLooper();
		Dialog platforms = ShadowDialog.getLatestDialog();
		// WeChat is the default choice, so its row starts marked as selected.
		assertEquals(R.drawable.radio_select, shadowOf(((ImageView) platforms.findViewById(R.id.iv_select_icon_wechat)).getDrawable()).getCreatedFromResId());
		platforms.findViewById(R.id.rl_wechat).performClick();
		platforms.findViewById(R.id.btn_pay_now).performClick();
		StandInServer.Request order = server.awaitRequest(ORDER, 2000);
		// The body is matched by substring, so these checks hold only for JSON with string-typed
		// values and no space after the colon.
		assertTrue(order.bodyText().contains("\"resId\":\"501\""));
		assertTrue(order.bodyText().contains("\"priceId\":\"31\""));
		// With the WeChat row chosen, the order carries payPlatform "2".
		assertTrue(order.bodyText().contains("\"payPlatform\":\"2\""));
		// The WeChat app is not installed here: the pay request stops at isWXAppInstalled.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(page.getString(R.string.pay_not_install_wechat), ShadowToast.getTextOfLatestToast());
	}

	/** Orders the paid knowledge with WeChat; the WeChat app is not installed, so it stops at sendReq. */
	private CourseImageDetailActivity order() throws Exception {
		CourseImageDetailActivity page = openPaidKnowledge();
		page.findViewById(R.id.bt_buy_now).performClick();
		ShadowLooper.idleMainLooper();
		Dialog platforms = ShadowDialog.getLatestDialog();
		platforms.findViewById(R.id.rl_wechat).performClick();
		platforms.findViewById(R.id.btn_pay_now).performClick();
		// Waiting for the order request first proves the flow got past order creation before the
		// toast is awaited.
		server.awaitRequest(ORDER, 2000);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		// Clears the not-installed toast, so the later awaits on getTextOfLatestToast see only
		// toasts raised by the pay result.
		ShadowToast.reset();
		return page;
	}

	/** Plays WeChat's part: the pay result the OpenSDK hands to the pay entry Activity. */
	private static void weChatAnswers(int errCode) {
		// In the OpenSDK's codes, errCode 0 means success, -1 a general failure and -2 a user
		// cancel. The tests below use all three.
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		// A fresh pay entry Activity is built and onResp is called on it directly, with no intent
		// from the WeChat app.
		Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
	}

	@Test
	public void weChatPaidPollsTheOrderUntilPaidThenTheRightsAndOpensTheCourse() throws Exception {
		// Both polls get interval 1 before ordering, so their repeats come fast enough for await
		// to see them.
		SPUtil.getInstance().setPayQueryPollPolicy("{\"interval\":1}");
		SPUtil.getInstance().setRightQueryPollPolicy("{\"interval\":1}");
		CourseImageDetailActivity page = order();
		// Marks the current end of the request log. Backend.latest(path, from) is given this index
		// so that requests from the order flow and from earlier tests are not counted.
		int from = server.requests().size();
		weChatAnswers(0);
		await(() -> Backend.latest(PAY_STATUS, from) != null);
		assertTrue(Backend.latest(PAY_STATUS, from).query.contains("outTradeNo=HC202405010001"));
		// The billing stand-in answers unpaid: the order stays pending and no rights are asked.
		assertEquals(null, Backend.latest(RIGHTS, from));
		// These replies are switched while the poll is already running. The next pay status poll
		// sees orderStatus 2, which should end the pay poll and start the rights poll. That rights
		// reply grants key 7_501, matching the type_resource key form used with setUserRight
		// below.
		Backend.replyJson(PAY_STATUS, "{\"resultCode\":0,\"response\":{\"orderStatus\":2}}");
		Backend.replyJson(RIGHTS, "{\"resultCode\":0,\"data\":{\"venderRight\":1,\"deptRight\":1,\"userRight\":{\"7_501\":1}}}");
		// The page shows the course by putting a CourseImageDetailFragment into its container once
		// the right is granted.
		await(() -> page.getSupportFragmentManager().findFragmentById(R.id.ll_container) instanceof CourseImageDetailFragment);
		assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.ll_container) instanceof CourseImageDetailFragment);
		assertTrue(Backend.latest(RIGHTS, from) != null);
	}

	@Test
	public void aCancelledOrFailedWeChatPayEndsTheWaitWithoutPolling() throws Exception {
		// Each pass places a new order, first for a cancel (-2) and then for a failure (-1).
		for (int code : new int[] {-2, -1}) {
			CourseImageDetailActivity page = order();
			int from = server.requests().size();
			weChatAnswers(code);
			await(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(page.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
			// Absence cannot be awaited. The sleep gives a wrongly started poll 300 ms to send a
			// request before the check below.
			Thread.sleep(300);
			assertEquals(null, Backend.latest(PAY_STATUS, from));
			// Finishes this pass's page so the next pass orders from a new one.
			page.finish();
		}
	}

	@Test
	public void theRightIsDecidedVendorThenFreeThenPurchasedThenDepartment() {
		RightsUtil rights = RightsUtil.getInstance();
		// With the vendor right off, the result is RIGHT_VENDER_OFF before the free flag or any
		// purchase is looked at.
		rights.setVenderRight(RightsUtil.VenderRight.VENDER_RIGHT_OFF);
		assertEquals(RightsUtil.RightType.RIGHT_VENDER_OFF, rights.transUserRight(7, 501, 0));
		rights.setVenderRight(RightsUtil.VenderRight.VENDER_RIGHT_ON);
		rights.setDeptRight(RightsUtil.DeptRight.DEPT_RIGHT_OFF);
		// Map.of is immutable, so it is copied into a HashMap before being handed over. The key
		// "7_502" joins type 7 and resource 502.
		rights.setUserRight(new HashMap<>(Map.of("7_502", 1)));
		// The third argument selects the case: 0 gives RIGHT_RESOURCE_FREE for 501, while 1 with
		// no purchase and the department off gives RIGHT_NO_RIGHT.
		assertEquals(RightsUtil.RightType.RIGHT_RESOURCE_FREE, rights.transUserRight(7, 501, 0));
		assertEquals(RightsUtil.RightType.RIGHT_NO_RIGHT, rights.transUserRight(7, 501, 1));
		assertEquals(RightsUtil.RightType.RIGHT_RESOURCE_PURCHASED, rights.transUserRight(7, 502, 1));
		rights.setDeptRight(RightsUtil.DeptRight.DEPT_RIGHT_ON);
		// With the department right on, the unpurchased paid resource 501 becomes RIGHT_DEPT_OPEN.
		assertEquals(RightsUtil.RightType.RIGHT_DEPT_OPEN, rights.transUserRight(7, 501, 1));
	}
}
