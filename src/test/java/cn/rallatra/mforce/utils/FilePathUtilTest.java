package cn.rallatra.mforce.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.MForceTestRunner;

/** The file a camera, crop or picker screen handed back. */
@RunWith(MForceTestRunner.class)
public class FilePathUtilTest {

	@Test
	public void outputNamedInTheRequestWinsOverTheResult() {
		Application app = RuntimeEnvironment.getApplication();
		Intent request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Intent result = new Intent().setData(Uri.parse("file:///sdcard/picked.jpg"));
		assertEquals("/sdcard/picked.jpg", FilePathUtil.getFilePath(app, request, result));
		request.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///sdcard/camera.jpg"));
		assertEquals("/sdcard/camera.jpg", FilePathUtil.getFilePath(app, request, result));
		// With no output and no data, there is no path.
		assertNull(FilePathUtil.getFilePath(app, new Intent(), new Intent()));
		// A null request is allowed, and a content URI nothing can resolve gives null.
		assertNull(FilePathUtil.getFilePath(app, null, new Intent().setData(Uri.parse("content://nobody.example/1"))));
	}
}
