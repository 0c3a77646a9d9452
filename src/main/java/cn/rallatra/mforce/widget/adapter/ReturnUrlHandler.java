/*
 * Instead of opening an entered link, returns it to the caller as the extra_url extra and finishes
 * the page.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;

public class ReturnUrlHandler extends UrlInputPage {

	@Override
	protected final void openUrl(String href) {
		Intent data = new Intent();
		data.putExtra("extra_url", href);
		WidgetHelper.finishWithResult(getHost(), data);
	}
	
}
