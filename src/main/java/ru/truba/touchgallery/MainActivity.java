/*
 * Shows one image, decoded from a fixed file path, in a TouchImageView that serves as the
 * activity's entire content.
 */
package ru.truba.touchgallery;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import ru.truba.touchgallery.TouchView.TouchImageView;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TouchImageView view = new TouchImageView(this);
		setContentView(view);

		// The decode runs on the main thread while the activity is being created.
		view.setImageBitmap(BitmapFactory
				.decodeFile("/mnt/sdcard/DCIM/Camera/IMG_20130629_170035.jpg"));
	}

}
