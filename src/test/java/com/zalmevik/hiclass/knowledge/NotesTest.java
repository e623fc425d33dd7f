package com.zalmevik.hiclass.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseImageDetailActivity;
import com.zalmevik.hiclass.activity.MyNoteActivity;
import com.zalmevik.hiclass.activity.NoteDetailActivity;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.view.AddNotesDialog;
import com.zalmevik.hiclass.view.MyNotesDialog;
import com.zalmevik.hiclass.view.SwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Job 15: notes on a knowledge item from its "more" menu, and Mine's notes with their detail. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	/**
	 * Shared prefix of the create_learning_notes, get_learning_notes_list and
	 * manage_learning_notes paths.
	 */
	private static final String KLD = "/heduapi/app_api/v1.0/course_kld/";

	/**
	 * Every test starts from a fresh login, which sets Session.page and Session.server;
	 * Session.open and Session.request rely on both.
	 */
	@Before
	public void setUp() throws Exception {
		Session.login();
	}

	/**
	 * Depth-first and pre-order, with the root itself included, so get(0) is the first match in
	 * child order; hidden views are matched too.
	 */
	private static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return out;
	}

	/**
	 * A ListView creates row views only during layout, so it is measured and laid out at exactly
	 * 720 by 2000 px first; only rows that fit in that height are returned. Each row is turned
	 * into its visible TextView texts joined by "|".
	 */
	private static List<String> rows(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 2000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(Session.texts(list.getChildAt(i)));
		}
		return rows;
	}

	@Test
	public void aNoteWrittenOnAnItemAndItsNotesFromTheMoreMenu() throws Exception {
		Backend.replyJson(KnowledgeActionsTest.DETAIL, KnowledgeActionsTest.ITEM);
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 202, 3);
		CourseImageDetailActivity activity = Session.open(CourseImageDetailActivity.class);
		// The control bar has to exist before the "more" button is tapped.
		Session.await(() -> activity.findViewById(R.id.bc_control) != null);
		activity.findViewById(R.id.ll_more).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		// Choosing "add notes" must replace the "more" dialog with an AddNotesDialog and close the
		// first one.
		more.findViewById(R.id.iv_add_notes).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		assertTrue(add instanceof AddNotesDialog);
		assertFalse(more.isShowing());
		// The dialog's fields are found by type from its decor view, and Save is found by its text
		// matching R.string.save.
		View root = add.getWindow().getDecorView();
		find(root, EditText.class).get(0).setText("先写目标再写范围");
		find(root, CheckBox.class).get(0).setChecked(true);
		TextView save = find(root, TextView.class).stream()
				.filter(t -> t.getText().toString().equals(activity.getString(R.string.save))).findFirst().get();
		save.performClick();
		// Waits for a create request that carries the note's text; the ticked box shows up in the
		// body as majorFlag "1".
		String sent = Session.request(KLD + "create_learning_notes", "先写目标再写范围").bodyText();
		assertTrue(sent.contains("\"objectId\":\"202\""));
		assertTrue(sent.contains("\"majorFlag\":\"1\""));
		// The dialog closes only once the reply has been handled, so the check waits for it.
		Session.await(() -> !add.isShowing());
		assertFalse(add.isShowing());

		activity.findViewById(R.id.ll_more).performClick();
		// A fresh "more" dialog is needed because the first one was dismissed.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_read_notes).performClick();
		Dialog notes = ShadowDialog.getLatestDialog();
		assertTrue(notes instanceof MyNotesDialog);
		assertTrue(Session.request(KLD + "get_learning_notes_list", "objectId=202").query.contains("objectType=7"));
		ListView list = notes.findViewById(R.id.lv_my_notes);
		Session.await(() -> list.getAdapter() != null);
		assertEquals(activity.getString(R.string.notes_number, 2), ((TextView) notes.findViewById(R.id.tv_download_status)).getText().toString());
		assertTrue(rows(list).get(0).endsWith("章程要写明项目目标"));
	}

	@Test
	public void myNotesOpenACoursesNotesWhichAreMarkedDeletedAndLeadBackToTheItem() throws Exception {
		Session.page.startActivity(new Intent(Session.page, MyNoteActivity.class));
		MyNoteActivity mine = Session.open(MyNoteActivity.class);
		ListView courses = mine.findViewById(R.id.lv_course_list);
		Session.await(() -> courses.getAdapter() != null);
		// The part of each course row before its first "|" is dropped, so the check covers only
		// the course name and its note count, and expects exactly one course.
		assertEquals(List.of("项目章程|" + mine.getString(R.string.note_number, 2)), rows(courses).stream()
				.map(r -> r.substring(r.indexOf('|') + 1)).toList());

		courses.getChildAt(0).performClick();
		Intent started = shadowOf(mine).getNextStartedActivity();
		assertEquals(NoteDetailActivity.class.getName(), started.getComponent().getClassName());
		// Building the detail page from the started Intent passes the clicked course's extras on
		// to it.
		NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class, started).setup().get();
		ListView notes = detail.findViewById(R.id.lv_notes_list);
		Session.await(() -> notes.getAdapter() != null);
		assertEquals("项目章程", ((TextView) detail.findViewById(R.id.tv_download_title)).getText().toString());
		assertEquals(2, rows(notes).size());

		// Long-press the second note: mark it important, then delete the first one.
		notes.getChildAt(1).performLongClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.tv_note_important).performClick();
		// Marking the second row important sends action=1 with noteIds=902 and majorFlag=1, so
		// that row is note 902.
		StandInServer.Request set = Session.request(KLD + "manage_learning_notes", "action=1");
		assertTrue(set.query.contains("noteIds=902") && set.query.contains("majorFlag=1"));
		// rows lays the list out again, so the updated label on row 1 is read after the reply
		// arrives.
		Session.await(() -> rows(notes).get(1).contains(detail.getString(R.string.note_important_set)));
		notes.getChildAt(0).performLongClick();
		menu.findViewById(R.id.tv_note_delete).performClick();
		// Deleting the first row sends action=2 for note 901.
		assertTrue(Session.request(KLD + "manage_learning_notes", "action=2").query.contains("noteIds=901"));
		Session.await(() -> rows(notes).size() == 1);
		assertEquals(detail.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());

		// The course header on the detail page leads back to the item's image page.
		detail.findViewById(R.id.ll_course_model).performClick();
		Intent item = shadowOf(detail).getNextStartedActivity();
		assertEquals(CourseImageDetailActivity.class.getName(), item.getComponent().getClassName());
	}

	@Test
	public void aSwipeDeleteRemovesAllOfACoursesNotes() throws Exception {
		Session.page.startActivity(new Intent(Session.page, MyNoteActivity.class));
		MyNoteActivity mine = Session.open(MyNoteActivity.class);
		ListView courses = mine.findViewById(R.id.lv_course_list);
		Session.await(() -> courses.getAdapter() != null);
		// Called only to lay the list out, so that getChildAt(0) exists.
		rows(courses);
		((SwipeLayout) courses.getChildAt(0)).getDeleteView().performClick();
		// The delete button is tapped directly, without a swipe; the request lists the course's
		// note ids, each followed by a comma, with action=2.
		assertTrue(Session.request(KLD + "manage_learning_notes", "901,902,").query.contains("action=2"));
		// Once the adapter is empty, the empty-state view must show.
		Session.await(() -> courses.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_note_empty).getVisibility());
	}
}
