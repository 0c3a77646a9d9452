/*
 * Shows one image: createIntent stores the path under imagePath, and onCreate hands the whole
 * launching Intent to ImagePreviewFragment and puts the result into content_frame, so the key set
 * here must match what that fragment looks up.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ImagePreviewFragment;
import cn.soldalix.mforce.R;

public class SelectOriginalImage extends MFBaseFragmentActivity {
	public static Intent createIntent(Context context,String imagepath){
		Intent intent = new Intent(context, SelectOriginalImage.class);
		intent.putExtra("imagePath", imagepath);
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		Fragment hsPreviewFragment = ImagePreviewFragment.newInstance(getIntent());

		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, hsPreviewFragment).commit();

	}
}
