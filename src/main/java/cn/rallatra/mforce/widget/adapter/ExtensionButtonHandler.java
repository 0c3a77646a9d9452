/*
 * Makes a bound row view act as a button that opens the behavior described by its property, and
 * forwards the host's "extension_type" argument in the extra bundle.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ExtensionButtonHandler extends BaseButtonItem {

    @Override
    protected final void onViewBound(View convertView) {
        super.onViewBound(convertView);
        extensionButton = (Button)convertView;
        extensionButton = (Button)convertView;
        bindButton(extensionButton, getProperty());
        extensionButton.setOnClickListener(this);
        // This is read when the view is bound, so onClick sends the value present at bind time; a
        // missing key gives null.
        extensionType = getHost().getArguments().getString("extension_type");
    }

    @Override
    public void onClick(View v) {
        Bundle extra = new Bundle();
        extra.putString("extension_type", extensionType);
        WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), extra);
    }
    
    private Button extensionButton;
    private String extensionType;
}
