package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import cn.rallatra.mforce.JobTest;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.widget.common.location.LocationHelper;
import cn.soldalix.mforce.R;

/**
 * Chat as demo runs it against the stand-in: the chat with Sam from the message centre and from
 * Sam's info page (texts, a picture, a file, a location, Sam's reply), and a group of two made and
 * renamed from the chat's info page.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobTest extends JobTest {

	@Test
	public void chatWithSamCarriesTextsPictureFileLocationAndReply() throws Exception {
		// The device has its SD card in and a position fix (the map SDK stand-in's setting).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.setProperty("mforce.location", "31.2304,121.4737,Harbour Road 1");
		IndexV2 home = signIn("demo", "demo1234");
		ActivityController<? extends Activity> chat = openChatWithSam(home);
		ViewGroup footer = (ViewGroup) chat.get().findViewById(R.id.im_footer);
		send(footer, "Hello Sam");
		send(footer, "The list is attached");

		// A picture from the gallery, sent from the preview screen.
		File picture = new File(Environment.getExternalStorageDirectory(), "harbour.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent gallery = footerAction(footer, R.id.im_pic_btn);
		Shadows.shadowOf(chat.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		tick(8);
		Activity preview = current.get();
		preview.findViewById(R.id.btn_send).performClick();
		giveBack(chat, preview);
		tick(30);

		// A file picked in the app's file chooser.
		File report = new File(Environment.getExternalStorageDirectory(), "report.txt");
		Files.write(report.toPath(), "Quarterly figures".getBytes("UTF-8"));
		footerAction(footer, R.id.im_file_btn);
		tick(8);
		Activity chooser = current.get();
		clickRow(find(chooser.getWindow().getDecorView(), ListView.class), "report.txt");
		giveBack(chat, chooser);
		tick(30);

		// The position on the map, sent with its address.
		LocationHelperReset.run();
		footerAction(footer, R.id.im_location_btn);
		tick(12);
		Activity map = current.get();
		assertTrue(texts(map.getWindow().getDecorView()).contains("Harbour Road 1"));
		clickVisible(map, R.id.title_right_btn);
		giveBack(chat, map);
		tick(40);

		// Sam answers; the answer comes in after demo's own messages.
		http("POST", "/standin/reply", "{\"fromUserId\":\"1002\",\"parentId\":\"9101\",\"content\":\"Got it, thanks\"}");
		tick(60);
		List<String> shown = texts(chat.get().getWindow().getDecorView());
		shoot(chat.get(), "chat-with-sam");
		assertTrue(shown.toString(), shown.indexOf("Got it, thanks") > shown.indexOf("Harbour Road 1"));
		assertTrue(shown.indexOf("Harbour Road 1") > shown.indexOf("report.txt"));
		// All of it kept in the chat's order, demo's own messages confirmed by the server (status 4).
		SQLiteDatabase db = DatabaseHelper.getInstance(home).getReadableDatabase();
		android.database.Cursor c = db.rawQuery("SELECT textContent, status, type FROM IMMsg WHERE userId=? ORDER BY remoteTimestamp",
				new String[] {UserInfo.getInstance().getUserId()});
		List<String> kept = new ArrayList<String>();
		while (c.moveToNext()) {
			kept.add(c.getString(0) + "|" + c.getInt(1) + "|" + c.getInt(2));
		}
		c.close();
		int first = kept.indexOf("Hello Sam|4|0");
		assertTrue(kept.toString(), first >= 0);
		assertEquals(kept.toString(), java.util.Arrays.asList("Hello Sam|4|0", "The list is attached|4|0", "null|4|1", "null|4|1",
				"121.4737,31.2304,Harbour Road 1|4|2", "Got it, thanks|1|0"), kept.subList(first, kept.size()));

		// Sam's side: the stand-in holds what demo sent, the picture and the file uploaded.
		String stored = http("GET", "/standin/messages?appId=515151", null);
		assertTrue(stored.contains("\"Hello Sam\"") && stored.contains("\"The list is attached\""));
		assertTrue(stored, stored.contains("\"fileName\": \"report.txt\"") || stored.contains("\"fileName\":\"report.txt\""));
		assertTrue(stored, stored.contains("harbour.png") || stored.matches("(?s).*\"fileUri\": ?\"http[^\"]*/rest/file/\\d+\".*\"fileUri\".*"));
		assertTrue(stored, stored.contains("Harbour Road 1") && stored.contains("121.4737"));
	}

	@Test
	public void chatWithSamOpensFromHisInfoPage() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		ActivityController<? extends Activity> chat = openChatWithSam(home);
		http("POST", "/standin/reply", "{\"fromUserId\":\"1002\",\"parentId\":\"9101\",\"content\":\"Call me\"}");
		tick(40);
		// Sam's picture beside his message opens his info page: his organisation, title and chat.
		ListView lines = (ListView) chat.get().findViewById(R.id.listview_immsg);
		View head = null;
		for (int i = 0; i < lines.getChildCount() && head == null; i++) {
			if (texts(lines.getChildAt(i)).contains("Call me")) {
				head = lines.getChildAt(i).findViewById(R.id.image_userhead);
			}
		}
		head.performClick();
		tick(20);
		Activity info = current.get();
		List<String> shown = texts(info.getWindow().getDecorView());
		shoot(info, "sam-info");
		assertTrue(shown.toString(), shown.contains("Sam Sample") && shown.toString().contains("Support lead")
				&& shown.contains("Support,"));
		ContactsJobTest.tap(info.getWindow().getDecorView(), info.getString(R.string.person_info_action_chat));
		tick(20);
		assertTrue(current.get() instanceof Chat);
		assertTrue(current.get() != chat.get());
		assertTrue(texts(current.get().getWindow().getDecorView()).contains("Sam Sample"));
	}

	@Test
	public void groupOfTwoIsMadeAndRenamed() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		ActivityController<? extends Activity> homeScreen = current;
		String groupId = makeGroupWithNico(openChatWithSam(home));
		String groups = http("GET", "/standin/groups", null);
		assertTrue(groups, groups.contains("\"id\": " + groupId) || groups.contains("\"id\":" + groupId));

		// The group's chat and info page; its name changed there.
		home.startActivity(Chat.createIntent(home, groupId));
		current = homeScreen;
		tick(20);
		String defaultName = home.getString(R.string.interim_group);
		assertTrue(texts(current.get().getWindow().getDecorView()).contains(defaultName));
		current.get().findViewById(R.id.title_right_img_btn).performClick();
		tick(20);
		Activity groupInfo = current.get();
		groupInfo.findViewById(R.id.name_item).performClick();
		tick(20);
		Activity rename = current.get();
		find(rename.getWindow().getDecorView(), EditText.class).setText("Price list team");
		clickVisible(rename, R.id.title_right_btn);
		tick(30);
		assertTrue(rename.isFinishing());
		List<String> shown = texts(groupInfo.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Price list team") && shown.contains("Sam Sample")
				&& shown.contains("Nico New") && shown.contains("Alex Demo"));
		shoot(groupInfo, "group-info");
		SQLiteDatabase db = DatabaseHelper.getInstance(home).getReadableDatabase();
		String userId = UserInfo.getInstance().getUserId();
		assertEquals(1, count(db, "SELECT COUNT(*) FROM Contact WHERE contactId=? AND name='Price list team' AND type=7 AND userId=?",
				groupId, userId));
		assertEquals(3, count(db, "SELECT COUNT(*) FROM ContactRelation WHERE parentContactId=? AND contactId IN ('1001','1002','1003') AND userId=?",
				groupId, userId));
		groups = http("GET", "/standin/groups", null);
		assertTrue(groups, groups.contains("Price list team"));
	}

	@Test
	public void aGroupMadeFromSamsChatOpensAtOnceAndItsLineReachesTheOtherTwoMembersLive() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		ActivityController<? extends Activity> homeScreen = current;
		ActivityController<? extends Activity> chat = openChatWithSam(home);
		String groupId = makeGroupWithNico(chat);
		Member sam = new Member("1002");
		Member nico = new Member("1003");
		// The closed chat hands the new group to home, which opens the group's chat.
		giveBack(homeScreen, chat.get());
		tick(20);
		assertTrue(String.valueOf(current.get()), current.get() instanceof Chat);
		assertEquals(groupId, current.get().getIntent().getStringExtra("contact_id"));
		assertTrue(texts(current.get().getWindow().getDecorView()).contains(home.getString(R.string.interim_group)));
		send((ViewGroup) current.get().findViewById(R.id.im_footer), "Prices go up on Monday");
		for (int i = 0; i < 40 && !(sam.received.indexOf("Prices go up on Monday") >= 0
				&& nico.received.indexOf("Prices go up on Monday") >= 0); i++) {
			tick(1);
		}
		shoot(current.get(), "group-line");
		assertTrue(texts(current.get().getWindow().getDecorView()).contains("Prices go up on Monday"));
		assertTrue(sam.received.toString(), sam.received.indexOf("Prices go up on Monday") >= 0);
		assertTrue(nico.received.toString(), nico.received.indexOf("Prices go up on Monday") >= 0);
	}

	@Test
	public void aGroupMadeFromSamsChatReadsByItsNameOnSamsAndNicosHomeAndOnDemosAfterANewSignIn() throws Exception {
		IndexV2 demosHome = signIn("demo", "demo1234");
		String name = demosHome.getString(R.string.interim_group);
		openGroupMadeFromSamsChat(demosHome, "Nico New", "Robin Roe");
		send((ViewGroup) current.get().findViewById(R.id.im_footer), "Prices go up on Monday");
		ActivityController<? extends Activity> chat = null;
		for (String account : new String[] {"sam", "newbie", "demo"}) {
			signInAfterSigningOut(account, account + "1234", current, chat);
			chat = openGroupFromHome(name);
			assertTrue(texts(chat.get().getWindow().getDecorView()).contains("Prices go up on Monday"));
			ScreensTest.touch(chat.get(), R.id.title_right_img_btn);
			tick(20);
			List<String> shown = texts(current.get().getWindow().getDecorView());
			shoot(current.get(), "group-info-" + account);
			assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(name, "Alex Demo", "Sam Sample", "Nico New", "Robin Roe")));
			assertTrue(shown.toString(), shown.contains(demosHome.getString(R.string.contact_interim_group_chat_title_fmt, 4)));
		}
	}

	@Test
	public void afterDemoLeavesTheGroupSamsDeviceListsItWithoutDemoAndSamsLineDoesNotReachDemo() throws Exception {
		IndexV2 demosHome = signIn("demo", "demo1234");
		String name = demosHome.getString(R.string.interim_group);
		String groupId = openGroupMadeFromSamsChat(demosHome, "Nico New");
		ActivityController<? extends Activity> chat = current;
		send((ViewGroup) chat.get().findViewById(R.id.im_footer), "Prices go up on Monday");
		ScreensTest.touch(chat.get(), R.id.title_right_img_btn);
		tick(20);
		Activity groupInfo = current.get();
		// The info page says what each control does: Save to contacts beside its switch, Leave group.
		ScreensTest.assertWorded(groupInfo);
		List<String> worded = texts(groupInfo.getWindow().getDecorView());
		assertTrue(worded.toString(), worded.contains("Save to contacts") && worded.contains("Leave group"));
		ScreensTest.touch(groupInfo, R.id.quit);
		android.app.AlertDialog question = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(texts(question.getWindow().getDecorView()).contains(demosHome.getString(R.string.interim_group_info_quit_confirm)));
		ScreensTest.touch(question.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		tick(30);
		// The info page and the group's chat close: demo is home, the group's members there without demo.
		giveBack(chat, groupInfo);
		tick(8);
		assertTrue(chat.get().isFinishing());
		current = home;
		shoot(home.get(), "group-left-home");
		SQLiteDatabase db = DatabaseHelper.getInstance(demosHome).getReadableDatabase();
		assertEquals(2, count(db, "SELECT COUNT(*) FROM ContactRelation WHERE parentContactId=? AND userId='1001'", groupId));
		assertEquals(0, count(db, "SELECT COUNT(*) FROM ContactRelation WHERE parentContactId=? AND contactId='1001' AND userId='1001'", groupId));

		// Sam's device: the group's members without demo; Sam's line reaches Nico, not demo.
		Member demo = new Member("1001");
		Member nico = new Member("1003");
		signInAfterSigningOut("sam", "sam1234");
		chat = openGroupFromHome(name);
		send((ViewGroup) chat.get().findViewById(R.id.im_footer), "Demo has left us");
		ScreensTest.touch(chat.get(), R.id.title_right_img_btn);
		tick(20);
		List<String> shown = texts(current.get().getWindow().getDecorView());
		shoot(current.get(), "group-info-after-leaving");
		assertTrue(shown.toString(), shown.contains("Sam Sample") && shown.contains("Nico New") && !shown.contains("Alex Demo"));
		ticksUntil(() -> nico.received.indexOf("Demo has left us") >= 0, 40);
		assertTrue(demo.received.toString(), demo.received.indexOf("Demo has left us") < 0);
	}

	@Test
	public void aLocationWhoseAddressHoldsACommaIsSentAndShownWhole() throws Exception {
		System.setProperty("mforce.location", "22.3193,114.1694,Harbour Rd 5, Kowloon");
		ActivityController<? extends Activity> chat = openChatWithSam(signIn("demo", "demo1234"));
		LocationHelperReset.run();
		footerAction(chat.get().findViewById(R.id.im_footer), R.id.im_location_btn);
		tick(12);
		Activity map = current.get();
		clickVisible(map, R.id.title_right_btn);
		giveBack(chat, map);
		tick(40);
		List<String> shown = texts(chat.get().getWindow().getDecorView());
		shoot(chat.get(), "chat-location-comma");
		assertTrue(shown.toString(), shown.contains("Harbour Rd 5, Kowloon"));
		// Sent as a position (not as plain text) with the whole address as its name.
		String stored = http("GET", "/standin/messages?appId=515151", null);
		assertTrue(stored, stored.matches("(?s).*\"name\": ?\"Harbour Rd 5, Kowloon\".*"));
	}

	/** Without an SD card, holding the record button tells why instead of closing the app. */
	@Test
	public void holdingRecordWithoutAnSdCardShowsTheRecorderNotice() throws Exception {
		ActivityController<? extends Activity> chat = openChatWithSam(signIn("demo", "demo1234"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		View recorder = null;
		for (View v : all(chat.get().findViewById(R.id.im_footer))) {
			recorder = v instanceof cn.rallatra.mforce.widget.common.recorder.RecorderView ? v : recorder;
		}
		for (View b : all(chat.get().findViewById(R.id.im_footer))) {
			if (!recorder.isShown() && b instanceof ImageButton && b.isShown()) {
				b.performClick();
			}
		}
		tick(2);
		ScreensTest.touch(recorder);
		tick(2);
		android.app.AlertDialog notice = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice != null && notice.isShowing());
		assertEquals(chat.get().getString(R.string.recoder_error_permission_title), Shadows.shadowOf(notice).getTitle().toString());
	}

	@Test
	public void aSentPictureOpensInTheViewerAndIsSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<? extends Activity> chat = openChatWithSam(signIn("demo", "demo1234"));
		File picture = new File(Environment.getExternalStorageDirectory(), "pier.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff33cc66);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent gallery = footerAction(chat.get().findViewById(R.id.im_footer), R.id.im_pic_btn);
		Shadows.shadowOf(chat.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		tick(8);
		Activity preview = current.get();
		preview.findViewById(R.id.btn_send).performClick();
		giveBack(chat, preview);
		tick(30);
		// The app's copy of it is gone (its storage cleared): the viewer has the file server's.
		for (File copy : cn.rallatra.mforce.MForceApp.getImageFilesDir().listFiles()) {
			copy.delete();
		}
		// The picture in the chat opens the viewer, which shows it.
		ListView lines = (ListView) chat.get().findViewById(R.id.listview_immsg);
		View row = null;
		for (int i = 0; i < lines.getChildCount(); i++) {
			if (lines.getChildAt(i).findViewById(R.id.image_chatpicture_chat_item_image) != null) {
				row = lines.getChildAt(i);
			}
		}
		row.findViewById(R.id.linear_chatcontent).performClick();
		tick(12);
		Activity viewer = current.get();
		assertTrue(String.valueOf(viewer), viewer instanceof ViewImages);
		android.graphics.drawable.Drawable drawn = ((android.widget.ImageView) viewer.findViewById(R.id.image)).getDrawable();
		assertTrue(String.valueOf(drawn), drawn instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) drawn).getBitmap().getWidth() == 64);
		assertTrue(!viewer.getString(R.string.load_image_failed).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// A tap on the picture shows the title bar; its Save puts a copy into the download folder.
		viewer.findViewById(R.id.image).performClick();
		shoot(viewer, "chat-picture-viewer");
		assertTrue(viewer.findViewById(R.id.title_right_btn).isShown());
		File downloads = cn.rallatra.mforce.MForceApp.getDownloadDir();
		int before = downloads.list().length;
		viewer.findViewById(R.id.title_right_btn).performClick();
		tick(8);
		assertEquals(before + 1, downloads.list().length);
	}

	/** The chat's info page: Nico added to Sam, which makes a group of the three; the group's id. */
	private String makeGroupWithNico(ActivityController<? extends Activity> chat) throws Exception {
		chat.get().findViewById(R.id.title_right_img_btn).performClick();
		tick(20);
		ActivityController<? extends Activity> sessionInfo = current;
		GridView members = find(sessionInfo.get().getWindow().getDecorView(), GridView.class);
		int add = members.getChildCount() - 1;
		members.performItemClick(members.getChildAt(add), add, 0);
		tick(20);
		Activity picker = current.get();
		clickRow(find(picker.getWindow().getDecorView(), ListView.class), "Nico New");
		clickVisible(picker, R.id.title_right_btn);
		tick(40);
		String groupId = Shadows.shadowOf(picker).getResultIntent().getStringExtra("contact_id");
		giveBack(sessionInfo, picker);
		tick(20);
		giveBack(chat, sessionInfo.get());
		tick(20);
		return groupId;
	}

	/**
	 * Sam's chat from home, the chosen people added on its info page by touch, which makes a group;
	 * home then opens the group's chat. The group's id.
	 */
	private String openGroupMadeFromSamsChat(IndexV2 demosHome, String... people) throws Exception {
		home = current;
		ActivityController<? extends Activity> chat = openChatWithSam(demosHome);
		ScreensTest.touch(chat.get(), R.id.title_right_img_btn);
		tick(20);
		ActivityController<? extends Activity> sessionInfo = current;
		GridView members = find(sessionInfo.get().getWindow().getDecorView(), GridView.class);
		ScreensTest.touch(members.getChildAt(members.getChildCount() - 1));
		tick(20);
		Activity picker = current.get();
		for (String person : people) {
			ScreensTest.touch(rowWith(find(picker.getWindow().getDecorView(), ListView.class), person));
			tick(2);
		}
		ScreensTest.touch(picker, R.id.title_right_btn);
		tick(40);
		String groupId = Shadows.shadowOf(picker).getResultIntent().getStringExtra("contact_id");
		giveBack(sessionInfo, picker);
		tick(20);
		giveBack(chat, sessionInfo.get());
		tick(20);
		giveBack(home, chat.get());
		tick(20);
		assertEquals(groupId, current.get().getIntent().getStringExtra("contact_id"));
		return groupId;
	}

	/** The home screen of the account signed in last. */
	private ActivityController<? extends Activity> home;

	/**
	 * The given screens above home left by back, signed out from home's menu and, once the stand-in
	 * has dropped that session, signed in as the account on Login (its first-run setup given a picture).
	 */
	private void signInAfterSigningOut(String account, String password, ActivityController<?>... above) throws Exception {
		for (ActivityController<?> screen : above) {
			if (screen != null && screen != home) {
				screen.get().onBackPressed();
				tick(4);
			}
		}
		current = home;
		java.nio.file.Path log = java.nio.file.Paths.get("target/backend.log");
		final int logged = Files.readAllBytes(log).length;
		cn.rallatra.mforce.SignInJobTest.signOutFromTheMenu((IndexV2) current.get());
		assertTrue(waitFor(Login.class, 40));
		ticksUntil(() -> new String(Files.readAllBytes(log), "UTF-8").indexOf(" dropped", logged) >= 0, 100);
		Activity login = current.get();
		type(login, R.id.login_account_name, account);
		type(login, R.id.login_password, password);
		ScreensTest.touch(login, R.id.login);
		for (int i = 0; i < 120 && !(current.get() instanceof IndexV2 || current.get() instanceof AccountInitialization); i++) {
			tick(1);
		}
		if (current.get() instanceof AccountInitialization) {
			// The account's first sign-in (no picture yet): a picture picked, then Done.
			Activity setup = current.get();
			tick(4);
			GridView pictures = (GridView) setup.findViewById(R.id.avatar_grid);
			ScreensTest.touch(pictures.getChildAt(3));
			tick(2);
			ScreensTest.touch(setup, R.id.title_right_btn);
		}
		assertTrue(waitFor(IndexV2.class, 120));
		tick(40);
		home = current;
	}

	/** Home's row of the group touched; the group's chat. */
	private ActivityController<? extends Activity> openGroupFromHome(String name) throws Exception {
		ListView chats = (ListView) ((IndexV2) home.get()).getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getView().findViewById(R.id.list);
		for (int i = 0; i < 80 && !texts(chats).contains(name); i++) {
			tick(1);
		}
		shoot(home.get(), "group-on-home-" + UserInfo.getInstance().getUserId());
		assertTrue(texts(chats).toString(), texts(chats).contains(name));
		ScreensTest.touch(rowWith(chats, name));
		tick(20);
		assertTrue(current.get() instanceof Chat);
		return current;
	}

	/** Runs the app until the check holds, at most the given ticks. */
	private void ticksUntil(java.util.concurrent.Callable<Boolean> check, int ticks) throws Exception {
		for (int i = 0; i < ticks && !check.call(); i++) {
			tick(1);
		}
		assertTrue(check.call());
	}

	/** The list's row that shows the text. */
	static View rowWith(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** What the broker hands a member's device on its chat topic (515151/<user id>), as it comes. */
	static final class Member {
		final StringBuffer received = new StringBuffer();

		Member(String userId) throws Exception {
			java.net.URL base = new java.net.URL(System.getProperty("mforce.baseUrl"));
			org.eclipse.paho.client.mqttv3.MqttClient client = new org.eclipse.paho.client.mqttv3.MqttClient(
					"tcp://127.0.0.1:" + (base.getPort() + 1), "member-" + userId,
					new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
			client.connect();
			client.subscribe("515151/" + userId, new org.eclipse.paho.client.mqttv3.IMqttMessageListener() {
				public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
					received.append(new String(message.getPayload()));
				}
			});
		}
	}

	/** From the message centre's row of Sam's chat. */
	private ActivityController<? extends Activity> openChatWithSam(IndexV2 home) throws Exception {
		Fragment content = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView chats = (ListView) content.getView().findViewById(R.id.list);
		for (int i = 0; i < 40 && !texts(chats).contains("Sam Sample"); i++) {
			tick(1);
		}
		if (!texts(chats).contains("Sam Sample")) {
			// The JVM keeps the last pull's time from an earlier test class: the home screen pulls
			// again when it resumes 5 minutes later, as a device does.
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(6));
			current.pause().resume();
			for (int i = 0; i < 60 && !texts(chats).contains("Sam Sample"); i++) {
				tick(1);
			}
		}
		clickRow(chats, "Sam Sample");
		tick(20);
		assertTrue(current.get() instanceof Chat);
		return current;
	}

	private void send(ViewGroup footer, String text) throws Exception {
		find(footer, EditText.class).setText(text);
		for (View b : all(footer)) {
			if (b instanceof Button && "Send".contentEquals(((Button) b).getText())) {
				b.performClick();
			}
		}
		tick(8);
	}

	/** The footer's + and then its item; the Intent that item started (left for tick to follow). */
	private Intent footerAction(View footer, int id) throws Exception {
		if (footer.findViewById(id) == null || !footer.findViewById(id).isShown()) {
			List<View> buttons = new ArrayList<View>();
			for (View b : all(footer)) {
				if (b instanceof ImageButton && b.getVisibility() == View.VISIBLE) {
					buttons.add(b);
				}
			}
			buttons.get(buttons.size() - 1).performClick();
			tick(2);
		}
		footer.findViewById(id).performClick();
		return Shadows.shadowOf(current.get()).peekNextStartedActivity();
	}

	/** Hands the result a finished screen set back to the screen that opened it. */
	private void giveBack(ActivityController<? extends Activity> caller, Activity done) throws Exception {
		tick(2);
		ShadowActivity shadow = Shadows.shadowOf(done);
		assertTrue(done.isFinishing());
		Shadows.shadowOf(caller.get()).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		current = caller;
	}

	static void clickRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				int position = i + list.getFirstVisiblePosition();
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	static void clickVisible(Activity screen, int id) {
		for (View b : all(screen.getWindow().getDecorView())) {
			if (b.getId() == id && b.getVisibility() == View.VISIBLE) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("nothing to click");
	}

	static <T> T find(View root, Class<T> type) {
		for (View v : all(root)) {
			if (type.isInstance(v)) {
				return type.cast(v);
			}
		}
		return null;
	}

	static List<View> all(View root) {
		List<View> out = new ArrayList<View>();
		out.add(root);
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(all(g.getChildAt(i)));
			}
		}
		return out;
	}

	/** A request to the stand-in; its answer as text. */
	static String http(String method, String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mforce.baseUrl") + path).openConnection();
		c.setRequestMethod(method);
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			OutputStream o = c.getOutputStream();
			o.write(json.getBytes("UTF-8"));
			o.close();
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/** LocationHelper keeps the map key of its first caller for the JVM's life: this sign-in's key. */
	static final class LocationHelperReset {
		static void run() throws Exception {
			java.lang.reflect.Field instance = LocationHelper.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}
}
