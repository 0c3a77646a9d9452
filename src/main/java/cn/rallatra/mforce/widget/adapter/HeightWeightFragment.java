/*
 * Form item that shows a height and weight pair held as a BodyMeasure. A click opens
 * EditHeightWeight under request 3042, passing the current value as JSON when one exists. A
 * successful result replaces the value, records a selection, sends message 1025 to the host (true
 * when a value came back) and refreshes the label. onPrepare loads the value from the message
 * extension, and submitData writes it back as JSON or clears the extension when there is no value.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.BodyMeasure;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.EditHeightWeight;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

/**
 * 身高体重
 *
 */
public class HeightWeightFragment extends AbstractTextFormItem {

    private boolean hasSelection = false;

    private BodyMeasure heightWeight;

    private void updateDisplayText() {
        String s = null;

        if (heightWeight != null) {
            final WidgetEnvironment environment = getHost();

            Context context = environment.getContext();
            float height = heightWeight.getHeight();
            float weight = heightWeight.getWeight();
            int tempHeight = 0, tempWeight = 0;
            // Whole values print without decimals: height 170.0 gives 17000 % 100 == 0, so
            // tempHeight is 170 and the text is "170"; 170.5 leaves 50 and prints "170.5".
            if ((height * 100) % 100 == 0) {
                tempHeight = (int) Math.ceil(height);
            }
            if ((weight * 100) % 100 == 0) {
                tempWeight = (int) Math.ceil(weight);
            }

            String heightStr = "";
            String weightStr = "";

            if (tempHeight > 0) {
                heightStr = String.valueOf(tempHeight);
            } else {
                heightStr = String.valueOf(height);
            }

            if (tempWeight > 0) {
                weightStr = String.valueOf(tempWeight);
            } else {
                weightStr = String.valueOf(weight);
            }

            // If only one value is non-zero, its single format is used. If both are zero, s stays
            // null and the label is cleared.
            if (height == 0 || weight == 0) {
                if (height != 0) {
                    s = String.format(context.getString(R.string.growth_height_format), String.valueOf(heightStr));
                } else if (weight != 0) {
                    s = String.format(context.getString(R.string.growth_weight_format), String.valueOf(weightStr));
                }
            } else {
                s = String.format(context.getString(R.string.growth_height_full_format), String.valueOf(heightStr),
                        String.valueOf(weightStr));
            }
        }

        if (s == null) {
            s = "";
        }

        setValueText(s);
    }

    @Override
    protected final boolean handleBack() {
        return hasSelection;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results with data are handled here. An OK result for any request code other than
        // 3042 falls out of the switch unhandled, and every other result goes to the superclass.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 3042: {
                    // Set before the extra is checked, so any OK result for 3042 makes handleBack
                    // return true.
                    hasSelection = true;
                    if (data.hasExtra("height_info")) {
                        String jsonString = data.getStringExtra("height_info");
                        if (!StringUtil.isEmpty(jsonString)) {
                        	heightWeight = BodyMeasure.fromJson(jsonString);
                            getHost().sendMessage(this, 1025, true);
                        } else {
                        	// An empty JSON string clears the value, so message 1025 carries false
                        	// and the label empties.
                        	heightWeight = null;
                            getHost().sendMessage(this, 1025, false);
                        }
                        updateDisplayText();
                    }
                    break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        super.onPrepare(state);
        final MqttMessage msg = state.getMessageContent();
        if (msg != null) {
            final String ext = msg.getExtension();
            if (!StringUtil.isEmpty(ext)) {
            	heightWeight = BodyMeasure.fromJson(ext);
                updateDisplayText();
            }
        }
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean forceChanged) {
        final MqttMessage msg = state.getMessageContent();
        // Always reports success; with no value, the extension is cleared to null.
        if(heightWeight == null) {
            msg.setExtension(null);
        } else {
            msg.setExtension(heightWeight.toJson());
        }
        return true;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    public void onClick(View v) {
        final WidgetEnvironment environment = getHost();
        final Context context = environment.getContext();
        
		// Both branches launch the same editor under request 3042, so onActivityResult handles the
		// result either way.
		if(null == heightWeight){
			WidgetHelper.startIntentForResult(environment, EditHeightWeight.createIntent(context), 3042);
		}else{
			WidgetHelper.startIntentForResult(environment, 
					EditHeightWeight.createIntentWithHeight(context, heightWeight.toJson()), 3042);
		}
    }
    
    protected final void clearHeightWeight() {
    	// Clears only the field. The label keeps its text until updateDisplayText runs, and
    	// submitData will then write a null extension.
    	heightWeight = null;
    }
}
