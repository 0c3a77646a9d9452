/*
 * Add button that offers up to three share options read from its property node: picture, link and
 * file, each with a title and a behavior id. A click shows an options dialog listing the titles.
 * Choosing the first or second item opens the matching behavior with the app id as "grouping".
 * Choosing the third launches a file chooser, and its result opens the third behavior with the
 * picked file path. The dialog is built once and then reused, and pendingBehaviorId carries the
 * chosen id across the chooser round trip.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * Create share resource
 */
public class ShareMenuPanel extends BaseButtonItem implements DialogItemListener {

    /**
     * titles and behaviorIds are filled separately and skip empty values, so index i in one
     * matches index i in the other only when each option sets both or neither. For example, with
     * no picture behavior id the link id sits at index 0 while the picture title is still item 0.
     */
    private ArrayList<String> titles;

    private ArrayList<String> behaviorIds;

    private String pendingBehaviorId;

    private OptionsDialogBuilder menuDialog;

    private Dialog dialog;

    /**
     * Does nothing until onViewBound has collected at least one title, or when the dialog builder
     * cannot be created.
     */
    private synchronized void showShareMenu() {
    	if (titles == null || titles.isEmpty())
			return;
    	WidgetEnvironment host = getHost();
	    if (dialog == null) {
	    	OptionsDialogBuilder builder = WidgetHelper.createOptionsDialog(host, this, true);
	    	if(builder == null) {
	    		return;
	    	}
	        menuDialog = builder;
	    	// Items are taken from titles only when the dialog is first built; later changes to
	    	// titles do not reach the reused dialog.
	    	builder.addItems(titles.toArray(new String[titles.size()]));
			DialogHelper.update(builder);
	        dialog = builder.getDialog();
	        dialog.setCanceledOnTouchOutside(true);
	    }
	    // The title is set on every show, not only on creation.
	    dialog.setTitle(host.getContext().getString(R.string.widget_new_social_title));
	    if(!dialog.isShowing()) {
	        dialog.show();
	    }
    }

    @Override
	protected final void onViewBound(View view) {
    	super.onViewBound(view);
    	Button btn = (Button)view;
		inflateItem(btn, getProperty(), R.drawable.ic_add);
		btn.setOnClickListener(this);

    	WidgetNode node = getProperty();

        // Both lists are rebuilt on each bind, in the fixed order picture, link, file.
        behaviorIds = new ArrayList<String>();
        titles = new ArrayList<String>();
    	String value = null;

    	if(node.hasKey("sharePicBehaviorId")) {
    		value = node.getString("sharePicBehaviorId");
    		if(!StringUtil.isEmpty(value)) {
    			behaviorIds.add(value);
    		}
    	}
    	if(node.hasKey("sharePicTitle")) {
    		value = node.getString("sharePicTitle");
    		if(!StringUtil.isEmpty(value)) {
    			titles.add(value);
    		}
    	}
    	if(node.hasKey("shareHrefBehaviorId")) {
    		value = node.getString("shareHrefBehaviorId");
    		if(!StringUtil.isEmpty(value)) {
    			behaviorIds.add(value);
    		}
    	}
    	if(node.hasKey("shareHrefTitle")) {
    		value = node.getString("shareHrefTitle");
    		if(!StringUtil.isEmpty(value)) {
    			titles.add(value);
    		}
    	}
    	if(node.hasKey("shareFileBehaviorId")) {
    		value = node.getString("shareFileBehaviorId");
    		if(!StringUtil.isEmpty(value)) {
    			behaviorIds.add(value);
    		}
    	}
    	if(node.hasKey("shareFileTitle")) {
    		value = node.getString("shareFileTitle");
    		if(!StringUtil.isEmpty(value)) {
    			titles.add(value);
    		}
    	}
	}

    @Override
    public void onClick(View view) {
    	showShareMenu();
    }

    @Override
    public final boolean onDialogItemClick(OptionsDialogBuilder sender, int which) {
    	WidgetEnvironment host = getHost();
    	String value;
    	Bundle arguments = new Bundle();
	    if (menuDialog == sender) {
	        // which is the item position; positions map to behaviorIds indices 0, 1 and 2, and
	        // each case first checks that the list is long enough.
	        switch(which) {
	            case 0:
	            	if(behaviorIds == null || behaviorIds.isEmpty()) {
	            		break;
	            	}
	            	if(behaviorIds.size() < 0) {
						break;
					}
	            	value = behaviorIds.get(0);
	            	if(!StringUtil.isEmpty(value)) {
	            		arguments.putString("grouping",
								host.getAppId());
	            		WidgetHelper.openBehavior(host, host.getAppId(), null, value, arguments);
	            	}
	                break;
	            case 1:
	            	if(behaviorIds == null || behaviorIds.isEmpty()) {
	            		break;
	            	}
	            	if(behaviorIds.size() < 2) {
	            		break;
	            	}
	            	value = behaviorIds.get(1);
	            	if(!StringUtil.isEmpty(value)) {
	            		arguments.putString("grouping",
	            				host.getAppId());
	            		WidgetHelper.openBehavior(host, host.getAppId(), null, value, arguments);
	            	}
	                break;
	            case 2:
	            	if(behaviorIds == null || behaviorIds.isEmpty()) {
	            		break;
	            	}
	            	if(behaviorIds.size() < 3) {
						break;
					}
	            	value = behaviorIds.get(2);
	            	// Stored before the empty check so that onActivityResult uses the id chosen
	            	// here.
	            	pendingBehaviorId = value;
	            	if(!StringUtil.isEmpty(value)) {
	            		// Request code 3021 is the one onActivityResult handles.
	            		WidgetHelper.startIntentForResult(host,
	            				FileChooser.createFilteredIntent(host.getContext()), 3021);
	            	}
	                break;
	        }
	    }
	    // Returns false in every case.
	    return false;
    }

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results or a missing intent are passed to the base class untouched.
		if ( Activity.RESULT_OK != resultCode || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 3021:
                String path = data.getStringExtra("file_path");
                // An empty path is only logged; the behavior is still opened with it as file_path.
                if(StringUtil.isEmpty(path)) {
					AppLogger.logVerbose("HsNewCircleButton", " path is null");
				}
                Bundle arguments = new Bundle();
                arguments.putString("file_path", path);
                WidgetEnvironment host = getHost();
                WidgetHelper.openBehavior(host, host.getAppId(), null, pendingBehaviorId, arguments);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
	}
}
