/*
 * Lists a contact's extended properties as reusable rows inside the R.id.props child, which is
 * looked up in onFinishInflate. applyPresetFields gives the five preset keys a priority, sub-key
 * and localized tag. setProperties writes each property's priority into its row's view id. onClick
 * then uses that id to pick which editor to open, passing the row's current text and the stored
 * userId. Because the container is only found after inflation, setProperties needs the view to
 * have been inflated from a layout first.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.ui.UserInfoAddNew;
import cn.rallatra.mforce.ui.UserInfoEditor;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 显示联系人扩展属性的布局
 */
public class ContactPropertyView extends LinearLayout implements View.OnClickListener {

    /**
     * Used to inflate rows, look up strings and start the editor activities.
     */
    private Context context;

    /**
     * Null until onFinishInflate runs, which happens only when this view comes from an inflated
     * layout.
     */
    private LinearLayout propsContainer;

    private String userId;

    /**
     * The text of the clicked row, read at click time and handed to the editor.
     */
    private String lastValue;

    /**
     * Passed through to UserInfoAddNew when the add row is clicked.
     */
    private boolean allowAdd;

    /**
     * Value 13 selects a different set of row backgrounds in setProperties.
     */
    private int layoutType;

    public ContactPropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ContactPropertyView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        propsContainer = (LinearLayout) findViewById(R.id.props);
    }

    /**
     * Matches by identity against the container's direct children and returns that row's value
     * text. It returns null when v is not a direct child or has no R.id.value TextView.
     */
    private String getValueOf(View v) {
        int childCount = propsContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = propsContainer.getChildAt(i);
            if (child != null && child == v) {
                TextView valueTV = (TextView) child.findViewById(R.id.value);
                if (valueTV != null) {
                    return valueTV.getText().toString();
                }
            }
        }
        return null;
    }

    /**
     * Maps a known key to fixed values; for example, "o_mobile" gets priority 5, sub-key "2" and
     * the mobile-phone tag. A null property or any other key is left unchanged. Priorities 4 to 7
     * and 9 are ids that onClick handles.
     */
    public static void applyPresetFields(Context context, ContactProperty prop) {
        if (prop == null) {
            return;
        }
        String key = prop.getKey();
        if ("o_email".equals(key)) {
            prop.setPriority(4);
            prop.setSubKey("1");
            prop.setTag(context.getString(R.string.user_info_email));
            return;
        }
        if ("o_mobile".equals(key)) {
            prop.setPriority(5);
            prop.setSubKey("2");
            prop.setTag(context.getString(R.string.user_info_moblie_phone));
            return;
        }
        if ("o_phone".equals(key)) {
            prop.setPriority(6);
            prop.setSubKey("4");
            prop.setTag(context.getString(R.string.user_info_phone));
            return;
        }
        if ("o_remark".equals(key)) {
            prop.setPriority(7);
            prop.setSubKey("5");
            prop.setTag(context.getString(R.string.user_info_remark));
            return;
        }
        if ("o_vpm".equals(key)) {
            prop.setPriority(9);
            prop.setSubKey("3");
            prop.setTag(context.getString(R.string.user_info_vpm));
            return;
        }
    }

    /**
     * With a null or empty list the existing rows stay as they are, but layoutType, allowAdd and
     * userId are still updated.
     */
    public final void setProperties(ArrayList<ContactProperty> props, boolean allowAdd, String userId, int layoutType) {
        this.layoutType=layoutType;
        if (props != null && !props.isEmpty()) {
            final int newPropsSize = props.size();
            final int oldChildCount = propsContainer.getChildCount();
            // Extra rows are removed from the front; for example, 5 rows and 3 properties removes
            // rows 0 and 1, and the remaining 3 are reused for properties 0 to 2.
            if (newPropsSize < oldChildCount) {
                propsContainer.removeViews(0, oldChildCount - newPropsSize);
            }
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < newPropsSize; i++) {
                View child = propsContainer.getChildAt(i);
                // A missing row is inflated without attaching and then added, so index i exists
                // for the next iteration.
                if (child == null) {
                    child = inflater.inflate(R.layout.user_info_other_view_item, propsContainer,
                            false);
                    propsContainer.addView(child);
                }
                ContactProperty prop = props.get(i);
                // A null entry leaves that row's previous id, text and listener in place.
                if (prop != null) {
                    // The priority becomes the row id that onClick switches on; a priority with no
                    // matching case makes the row do nothing on click.
                    child.setId(prop.getPriority());
                    TextView keyTV = (TextView) child.findViewById(R.id.key);
                    TextView valueTV = (TextView) child.findViewById(R.id.value);
                    valueTV.setGravity(Gravity.RIGHT);
                    child.setOnClickListener(this);

                    String tag = prop.getTag();
                    // Null tag and value become empty strings so a reused row does not keep its
                    // old text.
                    if (tag == null) {
                        tag = "";
                    }
                    keyTV.setText(tag);
                    String value = prop.getValue();
                    if (value == null) {
                        value = "";
                    }
                    valueTV.setText(value);
                }
            }

            // For example, three rows with layoutType 13 get single, single, divider_none; with
            // any other type they get two_divider, single, single.
            final int childCount = propsContainer.getChildCount();
            if (childCount == 1) {
                if(layoutType==13)  {
                    propsContainer.getChildAt(0).setBackgroundResource(R.drawable.bg_pref_item_divider_none);
                }else{
                    propsContainer.getChildAt(0).setBackgroundResource(R.drawable.bg_pref_item_two_divider);
                }
            } else if (childCount > 0) {
                if(layoutType == 13) {
                    propsContainer.getChildAt(0).setBackgroundResource(R.drawable.bg_pref_item_single);
                    for (int i =1; i <childCount; i ++) {
                        if(i==childCount-1) {
                            propsContainer.getChildAt(i).setBackgroundResource(R.drawable.bg_pref_item_divider_none);
                        }else{
                            propsContainer.getChildAt(i).setBackgroundResource(R.drawable.bg_pref_item_single);
                        }
                    }
                }else{
                    propsContainer.getChildAt(0).setBackgroundResource(R.drawable.bg_pref_item_two_divider);
                    for (int i =1; i <childCount; i ++) {
                        propsContainer.getChildAt(i).setBackgroundResource(R.drawable.bg_pref_item_single);
                    }
                }
            }
        }
        // Stored even when the list was empty, for use by later clicks.
        this.allowAdd = allowAdd;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        // Row id maps to editor type as follows: 6 gives 3 and 3 gives 7 (phone title), 4 gives 1
        // and 2 gives 6 (email title), 5 gives 2 (mobile), 7 gives 4 (remark), 9 gives 8, and 8
        // opens the add-new screen.
        switch (v.getId()) {
            case 3:
            case 6: {

                int type = -1;
                if (v.getId() == 6) {
                    type = 3;
                } else if (v.getId() == 3) {
                    type = 7;
                }
                if (type != -1) {
                    lastValue = getValueOf(v);
                    context.startActivity(UserInfoEditor.createEditIntent(context, type, context
                            .getString(R.string.user_info_title_editor_phone), lastValue, userId));
                }
            }
                break;
            case 2:
            case 4: {
                int type = -1;
                if (v.getId() == 4) {
                    type = 1;
                } else if (v.getId() == 2) {
                    type = 6;
                }
                if (type != -1) {
                    lastValue = getValueOf(v);
                    context.startActivity(UserInfoEditor.createEditIntent(context, type, context
                            .getString(R.string.user_info_title_editor_email), lastValue, userId));
                }
            }
                break;
            case 5: {
                lastValue = getValueOf(v);
                context.startActivity(UserInfoEditor.createEditIntent(context, 2, context
                        .getString(R.string.user_info_title_editor_mobile), lastValue, userId));
            }
                break;
            case 7: {
                lastValue = getValueOf(v);
                context.startActivity(UserInfoEditor.createEditIntent(context, 4, context
                        .getString(R.string.user_info_title_editor_remark), lastValue, userId));
            }
                break;
            // The add row reads no row value; it only forwards allowAdd and userId.
            case 8:
                context.startActivity(UserInfoAddNew.createIntent(context, context
                        .getString(R.string.user_info_add_new_title), allowAdd, userId));
                break;
            case 9: {
                lastValue = getValueOf(v);
                context.startActivity(UserInfoEditor.createEditIntent(context, 8, context
                        .getString(R.string.user_info_title_editor_vpm), lastValue, userId));
            }
                break;

            default:
                break;
        }
    }
}
