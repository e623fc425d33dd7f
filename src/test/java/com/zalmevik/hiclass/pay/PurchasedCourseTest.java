/*
 * Robolectric tests for the purchased courses list, backed by the shared local server. setUp logs
 * in, and open() builds PurchasedCourseActivity, which requests the order list at once. open()
 * then waits for that request and for the adapter to hold the expected number of items with at
 * least one child view laid out. The empty case uses the server's default list reply; the second
 * test sets a reply with two orders before opening.
 */
package com.zalmevik.hiclass.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseImageDetailActivity;
import com.zalmevik.hiclass.activity.PurchasedCourseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The purchased courses list: what the order list holds, and opening a row. */
@RunWith(RobolectricTestRunner.class)
public class PurchasedCourseTest {
	/**
	 * The order list endpoint; the page asks it for its first page on creation.
	 */
	private static final String LIST = "/heduapi/employee/pay_order/list";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** Opens the list as Mine does and waits for its rows (the no-data row alone when rows is 1). */
	private PurchasedCourseActivity open(int rows) throws InterruptedException {
		PurchasedCourseActivity page = Robolectric.buildActivity(PurchasedCourseActivity.class).setup().get();
		RecyclerView list = page.findViewById(R.id.rv_container);
		// The rows come from this request's reply, so the request has to be seen before waiting
		// for rows.
		server.awaitRequest(LIST, 2000);
		// Both conditions are needed. The item count shows the reply was applied, and
		// getChildCount > 0 shows rows were bound to views that getChildAt can return.
		Backend.await(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
		return page;
	}

	@Test
	public void withNothingBoughtTheListSaysSo() throws Exception {
		// A single item here is the no-data row, shown instead of orders.
		PurchasedCourseActivity page = open(1);
		RecyclerView list = page.findViewById(R.id.rv_container);
		// The first load asks for page 1.
		assertTrue(server.awaitRequest(LIST, 1000).query.contains("pageNum=1"));
		assertEquals(page.getString(R.string.no_purchased_course),
				((TextView) list.getChildAt(0).findViewById(R.id.tv_none)).getText().toString());
	}

	@Test
	public void aBoughtCourseShowsItsOrderAndOpensUnlessDeleted() throws Exception {
		// Two orders: the first normal, the second with delFlag 1. open(3) waits for three adapter
		// items built from them.
		Backend.replyJson(LIST, "{\"resultCode\":0,\"data\":{\"list\":["
				+ "{\"orderId\":\"HC202405010001\",\"price\":990,\"resourceId\":501,\"resourceName\":\"安全生产图解\",\"resourceType\":0,\"type\":7,\"score\":4.5,\"learnUserCount\":12},"
				+ "{\"orderId\":\"HC202405010002\",\"price\":1990,\"resourceId\":502,\"resourceName\":\"已下架\",\"resourceType\":0,\"type\":7,\"delFlag\":1}]}}");
		PurchasedCourseActivity page = open(3);
		RecyclerView list = page.findViewById(R.id.rv_container);
		View row = list.getChildAt(0);
		assertEquals("安全生产图解", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(page.getString(R.string.order_id_s, "HC202405010001"), ((TextView) row.findViewById(R.id.tv_order_id)).getText().toString());
		// The price comes in cents and is shown divided by 100, so 990 is formatted as 9.9 into
		// paid_price_f.
		assertEquals(page.getString(R.string.paid_price_f, 9.9), ((TextView) row.findViewById(R.id.tv_paid_price)).getText().toString());
		// The deleted order's row shows course_deleted_hint as a toast instead of opening the
		// course.
		list.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(page.getString(R.string.course_deleted_hint), ShadowToast.getTextOfLatestToast());
		row.performClick();
		// The start is read from the application's shadow, which records starts made from any
		// context.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CourseImageDetailActivity.class.getName(), started.getComponent().getClassName());
	}
}
