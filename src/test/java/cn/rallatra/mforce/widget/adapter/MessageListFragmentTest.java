package cn.rallatra.mforce.widget.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

/**
 * A micro-app's message list ("itemList"): it shows the app's stored messages, and its footer and
 * pull-up paging follow the item count and the end of the server's pages.
 */
@RunWith(MForceTestRunner.class)
public class MessageListFragmentTest {

	private static void message(Context context, String id, String type, long time) {
		ContentValues v = new ContentValues();
		v.put("userId", "u1");
		v.put("msgId", id);
		v.put("appId", "1001");
		v.put("type", type);
		v.put("fromUserId", "u2");
		v.put("summary", "Trip " + id);
		v.put("createTimestamp", time);
		v.put("lastModifyTimestamp", time);
		context.getContentResolver().insert(AmUris.uri, v);
	}

	private static ListWidgetBase openList() throws Exception {
		Intent intent = WidgetActivity.createIntent(RuntimeEnvironment.getApplication(), "1001", null, "b1");
		intent.putExtra("app_behavior_data", "{\"type\":\"window\",\"childs\":[{\"type\":\"itemList\"}]}");
		WidgetActivity activity = Robolectric.buildActivity(WidgetActivity.class, intent).setup().get();
		Object fragment = activity.getSupportFragmentManager().findFragmentByTag("widget_fragment");
		Field f = fragment.getClass().getDeclaredField("uiController");
		f.setAccessible(true);
		Method root = f.getType().getDeclaredMethod("getRoot");
		root.setAccessible(true);
		return (ListWidgetBase) ((Widget) root.invoke(f.get(fragment))).getChildren().get(0);
	}

	private static void waitForItems(ListWidgetBase list, int count) throws Exception {
		for (int i = 0; i < 200 && list.getItemCount() != count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(count, list.getItemCount());
	}

	@Test
	public void footerAndPagingFollowTheStoredMessagesAndTheLastPage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Field user = UserInfo.class.getDeclaredField("userId");
		user.setAccessible(true);
		Object before = user.get(UserInfo.getInstance());
		user.set(UserInfo.getInstance(), "u1");
		try {
			message(context, "m1", "1", 1000L);
			message(context, "m2", "1", 2000L);
			message(context, "m3", "8", 3000L);
			ListWidgetBase list = openList();
			waitForItems(list, 2);
			assertEquals(View.VISIBLE, list.footerText.getVisibility());
			assertEquals(context.getString(R.string.widget_pull_list_footer_reset), list.footerText.getText().toString());
			assertEquals(Mode.PULL_FROM_END, list.pullListView.getMode());

			Intent page = new Intent().putExtra("msg_data", "{\"type\":\"3008\"}");
			new ListCallbackHandler(list).onStatus(null, 0, null, page);
			assertEquals(context.getString(R.string.widget_pull_list_no_more), list.footerText.getText().toString());
			assertFalse(list.footerText.isClickable());
			assertEquals(Mode.DISABLED, list.pullListView.getMode());

			user.set(UserInfo.getInstance(), "u3");
			ListWidgetBase empty = openList();
			waitForItems(empty, 0);
			assertTrue(empty.footerText.getVisibility() != View.VISIBLE);
		} finally {
			user.set(UserInfo.getInstance(), before);
		}
	}
}
