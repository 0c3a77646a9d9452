package cn.rallatra.mforce.widget.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.db.UserUris;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.adapter.SubmitButton2;
import cn.rallatra.mforce.ui.ScreensTest;
import cn.rallatra.mforce.utils.MessageSender;
import cn.soldalix.mforce.R;

/**
 * A micro-app form as the server defines it, opened in WidgetActivity: the fields it shows, the
 * required-field check before sending, and the values it keeps across a re-creation.
 */
@RunWith(MForceTestRunner.class)
public class WidgetFormTest {

	private static final String FORM = "{\"type\":\"window\",\"childs\":["
			+ "{\"type\":\"inputText\",\"title\":\"Reason\"},"
			+ "{\"type\":\"inputText\",\"title\":\"Secret\",\"hideClient\":\"web,android\"},"
			+ "{\"type\":\"noSuchWidget\"},"
			+ "{\"type\":\"inputText\",\"title\":\"Note\",\"inputType\":\"TEXT\",\"isNotNull\":\"false\"}]}";

	private static final String ROLES = "{\"type\":\"window\",\"childs\":[{\"type\":\"roleCommonList\",\"childs\":["
			+ "{\"type\":\"inputText\",\"title\":\"Company\",\"isSystem\":true},"
			+ "{\"type\":\"inputText\",\"title\":\"Personal\"}]}]}";

	private static final String TWO_ROLES = ROLES.substring(0, ROLES.length() - 2) + ",{\"type\":\"roleCommonList\",\"childs\":["
			+ "{\"type\":\"inputText\",\"title\":\"Company 2\",\"isSystem\":true},"
			+ "{\"type\":\"inputText\",\"title\":\"Personal 2\"}]}]}";

	private ActivityController<WidgetActivity> open() {
		return open(FORM);
	}

	private ActivityController<WidgetActivity> open(String form) {
		Intent intent = WidgetActivity.createIntent(RuntimeEnvironment.getApplication(), "1001", null, "b1");
		intent.putExtra("app_behavior_data", form);
		return Robolectric.buildActivity(WidgetActivity.class, intent).setup();
	}

	private static ArrayList<EditText> fields(ActivityController<WidgetActivity> c) {
		ArrayList<EditText> edits = new ArrayList<EditText>();
		collect(c.get().findViewById(R.id.content_frame), edits);
		return edits;
	}

	private static void collect(View v, ArrayList<EditText> out) {
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static FormItemBase controller(ActivityController<WidgetActivity> c) throws Exception {
		Object fragment = c.get().getSupportFragmentManager().findFragmentByTag("widget_fragment");
		Field f = WidgetFragment.class.getDeclaredField("uiController");
		f.setAccessible(true);
		return (FormItemBase) f.get(fragment);
	}

	@Test
	public void showsTheFieldsForThisClientAndChecksRequiredOnesBeforeSending() throws Exception {
		ActivityController<WidgetActivity> c = open();
		ArrayList<EditText> edits = fields(c);
		assertEquals(2, edits.size());
		assertEquals("Reason", edits.get(0).getHint().toString());
		assertEquals("Note", edits.get(1).getHint().toString());

		FormItemBase form = controller(c);
		assertFalse(form.restoreState(true));
		assertEquals(c.get().getString(R.string.widget_textfield_empty, "Reason"), ShadowToast.getTextOfLatestToast());

		edits.get(0).setText("  sick ");
		assertTrue(form.isEditing());
		assertTrue(form.restoreState(true));
		MqttMessage sent = form.getRoot().getHost().getMenuHelper().getMessageContent();
		assertEquals("sick", sent.getPraise());
		assertEquals("", sent.getContent());
		assertEquals("1001", sent.getAppId());
	}

	@Test
	public void aReportFormWithoutFieldsIsSent() throws Exception {
		assertTrue(controller(open("{\"type\":\"window\",\"childs\":[{\"type\":\"reportForm\",\"isNotNull\":\"false\"}]}")).restoreState(true));
	}

	@Test
	public void typedValuesSurviveTheFormBeingRecreated() throws Exception {
		ActivityController<WidgetActivity> c = open();
		fields(c).get(0).setText("fever");
		fields(c).get(1).setText("two days");
		Bundle saved = new Bundle();
		c.get().getSupportFragmentManager().findFragmentByTag("widget_fragment").onSaveInstanceState(saved);
		MqttMessage kept = MqttMessage.parse(saved.getString("state:msg_data"));
		assertEquals("fever", kept.getPraise());
		assertEquals("two days", kept.getContent());

		c.recreate();
		assertEquals("fever", fields(c).get(0).getText().toString());
		assertEquals("two days", fields(c).get(1).getText().toString());
	}

	@Test
	public void aPickedTimeStillShowsWhenTheFormIsRecreated() throws Exception {
		ActivityController<WidgetActivity> c = open("{\"type\":\"window\",\"childs\":[{\"type\":\"dateTimeSelector\",\"title\":\"When\"}]}");
		ScreensTest.touch(c.get().findViewById(R.id.widget_child_container));
		shadowOf(Looper.getMainLooper()).idle();
		ScreensTest.touch(c.get().findViewById(R.id.widget_window_footer).findViewById(R.id.widget_ok));
		shadowOf(Looper.getMainLooper()).idle();
		String picked = ((TextView) c.get().findViewById(R.id.widget_form_item_value)).getText().toString();
		assertFalse(picked.isEmpty());
		c.recreate();
		assertEquals(picked, ((TextView) c.get().findViewById(R.id.widget_form_item_value)).getText().toString());
	}

	@Test
	public void companyAndPersonalAccountsGetTheirOwnRoleOfTheForm() throws Exception {
		Field user = UserInfo.class.getDeclaredField("userId");
		user.setAccessible(true);
		Object before = user.get(UserInfo.getInstance());
		user.set(UserInfo.getInstance(), "u9");
		try {
			assertEquals("Personal", fields(open(ROLES)).get(0).getHint().toString());
			ContentValues v = new ContentValues();
			v.put("userId", "u9");
			v.put("companyId", "co1");
			v.put("accountType", 2);
			RuntimeEnvironment.getApplication().getContentResolver().insert(UserUris.uri, v);
			ArrayList<EditText> edits = fields(open(ROLES));
			assertEquals(1, edits.size());
			assertEquals("Company", edits.get(0).getHint().toString());
		} finally {
			user.set(UserInfo.getInstance(), before);
		}
	}

	@Test
	public void aPersonalAccountGetsThePersonalRoleOfEachRoleList() throws Exception {
		Field user = UserInfo.class.getDeclaredField("userId");
		user.setAccessible(true);
		Object before = user.get(UserInfo.getInstance());
		user.set(UserInfo.getInstance(), "u8");
		try {
			ArrayList<EditText> edits = fields(open(TWO_ROLES));
			assertEquals(2, edits.size());
			assertEquals("Personal", edits.get(0).getHint().toString());
			assertEquals("Personal 2", edits.get(1).getHint().toString());
		} finally {
			user.set(UserInfo.getInstance(), before);
		}
	}

	private static SubmitButton2 smsButton(Widget w) {
		if (w instanceof SubmitButton2) {
			return (SubmitButton2) w;
		}
		if (w.getChildren() != null) {
			for (Widget child : w.getChildren()) {
				SubmitButton2 found = child == null ? null : smsButton(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theGroupSmsButtonTextsTheMessageToTheExtraReceivers() throws Exception {
		Field user = UserInfo.class.getDeclaredField("userId");
		user.setAccessible(true);
		Object before = user.get(UserInfo.getInstance());
		user.set(UserInfo.getInstance(), "u7");
		try {
			ContentValues v = new ContentValues();
			v.put("userId", "u7");
			v.put("contactId", "c7");
			v.put("name", "Ann");
			v.put("mobile", "13900000007");
			RuntimeEnvironment.getApplication().getContentResolver().insert(ContactUris.contactUri, v);
			ActivityController<WidgetActivity> c = open("{\"type\":\"window\",\"childs\":[{\"type\":\"caption\",\"title\":\"Group\",\"childs\":[{\"type\":\"addGroupSMSButton\"}]}]}");
			SubmitButton2 button = smsButton(controller(c).getRoot());
			controller(c).restoreState(true);
			MqttMessage message = button.getHost().getMenuHelper().getMessageContent();
			message.setContent("Meeting at three");
			ContactUser receiver = new ContactUser();
			receiver.setUserId("c7");
			ArrayList<ContactUser> receivers = new ArrayList<ContactUser>();
			receivers.add(receiver);
			message.setToUsers(receivers);
			message.setType("3001");
			button.onResult((MessageSender) null, null, null);
			Intent sms = shadowOf(c.get()).getNextStartedActivity();
			assertEquals("smsto:13900000007", sms.getDataString());
			assertEquals("Meeting at three", sms.getStringExtra("sms_body"));
		} finally {
			user.set(UserInfo.getInstance(), before);
		}
	}
}
