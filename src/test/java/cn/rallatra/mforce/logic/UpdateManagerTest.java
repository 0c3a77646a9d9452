package cn.rallatra.mforce.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.OneShotServer;

/** The app update check: what the version answer leaves in the preferences. */
@RunWith(MForceTestRunner.class)
public class UpdateManagerTest {

	private static final OneShotServer BACK_END = OneShotServer.backEnd();

	private final Application app = RuntimeEnvironment.getApplication();

	private Result check(String answer) throws Exception {
		// The callback may run on another thread, so its Result is handed over through a one-slot
		// queue and the test waits on it.
		final BlockingQueue<Result> results = new ArrayBlockingQueue<Result>(1);
		BACK_END.answerJson("/rest/sys/v/check.json", answer);
		assertTrue(new UpdateManager(app).requestVersionUpdate(new ResultCallback() {
			public void onResult(Result result) {
				results.add(result);
			}
		}));
		// Gives null if the callback has not run within 10 seconds.
		Result result = results.poll(10, TimeUnit.SECONDS);
		assertTrue(BACK_END.request().startsWith("GET /rest/sys/v/check.json "));
		return result;
	}

	@Test
	public void newVersionWithDownloadIsKept() throws Exception {
		// A status 2 answer that carries a download URI keeps its build count, URI, status and the
		// time of the check.
		Result result = check("{\"code\":1,\"versions\":[{\"buildCount\":210,\"currentVersion\":\"2.1\","
				+ "\"downloadUri\":\"http://d.example/a.apk\",\"fileSize\":1234,\"status\":2}]}");
		assertEquals(2, result.getStatus());
		AppPreferences prefs = new AppPreferences(app);
		assertEquals(210, prefs.getVersionCodeNew());
		assertEquals("http://d.example/a.apk", prefs.getVersionInfo().getDownloadUri());
		assertEquals(2, prefs.getVersionStatusNew());
		assertNotNull(prefs.getVersionLastCheckTime());
	}

	@Test
	public void refusedAnswerKeepsNothingAndNoDownloadOnlyTheCheckTime() throws Exception {
		// An answer with code 1004 stores nothing, not even the check time, although it names a
		// build and a download.
		check("{\"code\":1004,\"versions\":[{\"buildCount\":300,\"downloadUri\":\"http://d.example/b.apk\"}]}");
		AppPreferences prefs = new AppPreferences(app);
		assertNull(prefs.getVersionLastCheckTime());
		// Code 1 without a download URI stores only the check time. The new version code stays 0.
		check("{\"code\":1,\"versions\":[{\"buildCount\":300}]}");
		assertNotNull(prefs.getVersionLastCheckTime());
		assertEquals(0, prefs.getVersionCodeNew());
	}
}
