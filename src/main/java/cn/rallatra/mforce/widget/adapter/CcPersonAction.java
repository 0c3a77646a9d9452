/*
 * On click, opens the behavior configured in this widget's property, passing the widget key as
 * "caption_title" and "cc" as "person_type".
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

public class CcPersonAction extends ButtonWidget {
	@Override
    public void onClick(View v) {
		Bundle param = new Bundle();
        param.putString("caption_title", getKey());
        param.putString("person_type", "cc");
		WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), param);
	}
}
