/*
 * Shows a titled check box for a switch whose value getSoundValue reports as "1" or "0". soundOn
 * mirrors the box: onPrepare reads it from the rank switch of the ScoreInfo parsed from the
 * message content, onClick toggles it, and onCheckedChanged keeps it in step with the box.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.ScoreInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

public class SoundOnSwitchFragment extends Widget implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView titleView;
    private String title;
    private CheckBox soundCheckBox;
    /**
     * Starts false, so a box shown before onPrepare is unchecked.
     */
    private boolean soundOn = false;

    private void syncCheckBox() {
        soundCheckBox.setChecked(soundOn);
    }

    /**
     * Set by the first check change and never reset; handleBack returns it.
     */
    private boolean changed = false;

    @Override
    protected final boolean handleBack() {
        return changed;
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_report_on, container, false);
            WidgetNode property = getProperty();

            titleView = (TextView) view.findViewById(R.id.widget_form_item_key);
            title = WidgetHelper.getTitle(property);
            titleView.setText(title);
            soundCheckBox = (CheckBox) view.findViewById(R.id.chk_is_sound_on);
            soundCheckBox.setOnCheckedChangeListener(this);
            syncCheckBox();
        }
        return view;
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        MqttMessage msg = state.getMessageContent();
        if (msg != null) {
            String s = msg.getContent();
            if (!StringUtil.isEmpty(s)) {
                ScoreInfo scoreInfo = ScoreInfo.parseScore(s);
                if (scoreInfo != null) {
                    // Only the exact value "1" turns the switch on; the base onPrepare runs only
                    // when the content parses.
                    soundOn = "1".equals(scoreInfo.getRankSwitch());
                    syncCheckBox();
                    super.onPrepare(state);
                }
            }
        }
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    public final String getSoundValue() {
        return soundOn ? "1" : "0";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.open_or_close_report:
                // Toggling goes through the box: syncCheckBox fires onCheckedChanged, which sets
                // soundOn again to the same value.
                soundOn = !soundOn;
                syncCheckBox();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any box change, including one made by syncCheckBox from onPrepare, counts as a change;
        // setChecked with the current state fires nothing.
        if (!changed) {
            changed = !changed;
        }
        // follow the box so programmatic setChecked() calls do not invert the value
        soundOn = isChecked;
        // The message is shown only when the switch turns on.
        if (soundOn) {
            WidgetHelper.showMessageRes(getHost(), R.string.widget_show_class_sort_selector_toast);
        }

    }
}
