package com.zalmevik.hiclass.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CommentNewsActivity;
import com.zalmevik.hiclass.activity.CommunityNewsActivity;
import com.zalmevik.hiclass.activity.ContentNewsActivity;
import com.zalmevik.hiclass.activity.MessageCenterActivity;
import com.zalmevik.hiclass.activity.MessageNewsActivity;
import com.zalmevik.hiclass.activity.PendingNewsActivity;
import com.zalmevik.hiclass.activity.TaskNewsActivity;
import com.zalmevik.hiclass.activity.TrainingAllActivity;
import com.zalmevik.hiclass.push.MessageEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import standin.StandInServer;

/** The message centre's six lists, reading them and jumping on from a row. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Message list path; the centre loads its entries from it and the failure test overrides its
	 * reply.
	 */
	static final String LIST = "/heduapi/app_api/v1.0/course_kld/get_message_list";
	/**
	 * Path of the mark-read posts checked below.
	 */
	static final String MANAGE = "/heduapi/app_api/v1.0/course_kld/manage_message";
	private StandInServer server;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get());
		server.requests().clear();
	}

	@After
	public void tearDown() throws IOException {
		Backend.reply(LIST + ".json", null);
	}

	/**
	 * Pops the next started intent from the application shadow, or null.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theCentreShowsTheSixListsAndOpensEach() throws Exception {
		MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		ListView list = centre.findViewById(R.id.msg_main);
		// The centre is ready once a row shows the default received text followed by the latest
		// message title in brackets.
		Backend.await(() -> Backend.find(list, centre.getString(R.string.receive_default_msg) + "[安全培训已发布]", true) != null);
		assertEquals(6, list.getAdapter().getCount());
		// At least six list requests are needed to fill six entries; more may come, hence >=
		// rather than an exact count.
		assertTrue(server.requests().stream().filter(r -> r.path.equals(LIST)).count() >= 6);
		List<Class<?>> screens = List.of(TaskNewsActivity.class, ContentNewsActivity.class, PendingNewsActivity.class,
				CommentNewsActivity.class, MessageNewsActivity.class, CommunityNewsActivity.class);
		for (int i = 0; i < screens.size(); i++) {
			// Row i, clicked with position and id i, must open screens[i].
			list.performItemClick(list.getChildAt(i), i, i);
			assertEquals(screens.get(i).getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void aListMarksItsMessagesReadAndARowJumpsOn() throws Exception {
		TaskNewsActivity task = Robolectric.buildActivity(TaskNewsActivity.class).setup().get();
		ListView list = task.findViewById(R.id.msg_main);
		Backend.await(() -> list.getChildCount() == 2);
		StandInServer.Request all = server.awaitRequest(MANAGE, 2000);
		// Opening the list marks all shown messages read at once: ids 501 and 502 joined by a
		// comma, URL-encoded as %2C.
		assertTrue(all.bodyText(), all.bodyText().contains("messageIds=501%2C502"));
		// Clearing here leaves only the row click's own post to be found below.
		server.requests().clear();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent jump = next();
		// The row jumps by a hiclass URI naming type 1004 and page 1, kept inside this app by the
		// package.
		assertEquals("hiclass://details?type=1004&pageId=1", jump.getDataString());
		assertEquals(task.getPackageName(), jump.getPackage());
		// Splitting the body on & compares whole fields, so "messageIds=501" does not match the
		// earlier "messageIds=501%2C502".
		Backend.await(() -> server.requests().stream().anyMatch(r -> r.path.equals(MANAGE)
				&& List.of(r.bodyText().split("&")).contains("messageIds=501")));
		assertTrue(server.requests().stream().anyMatch(r -> List.of(r.bodyText().split("&")).contains("messageIds=501")));

		// The jump resolves to the program's entry, which opens the page the message names.
		assertEquals(MessageEntryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(jump, 0).activityInfo.name);
		// Starting the entry with that intent must forward to the training overview, the screen
		// type 1004 names.
		Robolectric.buildActivity(MessageEntryActivity.class, jump).setup();
		assertEquals(TrainingAllActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void aFailedListShowsTheNoDataView() throws Exception {
		// resultCode 1 with errorCode 500 is a failed list reply.
		Backend.replyJson(LIST, "{\"resultCode\":1,\"errorCode\":500}");
		TaskNewsActivity task = Robolectric.buildActivity(TaskNewsActivity.class).setup().get();
		// The list is hidden on failure; the no-data view and its no-task text take its place.
		Backend.await(() -> task.findViewById(R.id.msg_main).getVisibility() == android.view.View.GONE);
		assertTrue(task.findViewById(R.id.msg_main_nodata).isShown());
		assertNotNull(Backend.find(task.getWindow().getDecorView(), task.getString(R.string.message_center_no_task), true));
	}
}
