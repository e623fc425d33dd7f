package com.zalmevik.mall.im.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.zalmevik.mall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The Tencent IM SDK is the real one; uninitialised (it needs its native library and a login)
 * it answers every list request with error 6013 "sdk not init", so these runs stop there.
 */
@RunWith(RobolectricTestRunner.class)
public class MyContactListViewTest {
	@Test
	public void contactListKeepsItsFixedRowsWhileFriendsLoad() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyContactListView view = new MyContactListView(activity);
		view.loadDataSource(MyContactListView.DataSource.CONTACT_LIST);

		List<ContactItemBean> rows = view.getGroupData();
		assertEquals(2, rows.size());
		assertEquals("新的朋友", rows.get(0).getDisplayName());
		assertEquals("群聊", rows.get(1).getDisplayName());
		assertEquals("↑", rows.get(1).getBaseIndexTag());
		assertTrue(rows.get(0).isTop());
		assertEquals(2, view.getAdapter().getItemCount());

		// The friend list is asked for on a worker thread; its error comes back as a toast.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("loadFriendList error code = 6013, desc = sdk not init", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blackAndGroupListsEndTheirLoadingOnError() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (int type : new int[] {MyContactListView.DataSource.BLACK_LIST, MyContactListView.DataSource.GROUP_LIST}) {
			MyContactListView view = new MyContactListView(activity);
			View loading = view.findViewById(R.id.contact_loading_bar);
			view.loadDataSource(type);
			assertEquals(View.GONE, loading.getVisibility());
			assertTrue(view.getGroupData().isEmpty());
			ShadowLooper.idleMainLooper();
			assertEquals("Error code = 6013, desc = sdk not init", ShadowToast.getTextOfLatestToast());
		}
	}
}
