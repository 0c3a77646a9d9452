/*
 * Key/value form row filled from a HotelOrder parsed out of the host message's JSON extension.
 * deactivate parses the order, hides the row when there is none and otherwise calls bindRoomInfo.
 * The default bindRoomInfo shows the room count and room type, and subclasses replace it. The
 * icon, the arrow and the click action come from overridable hooks that default to a room icon, no
 * arrow and no click.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.HotelOrder;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import cn.soldalix.mforce.R;

/**
 * Form item definition. A form item contains two text views and an arrow(optional).
 */
public class FormValueItem extends Widget implements View.OnClickListener {

    private View childContainer;
    private TextView keyView;
    private TextView valueView;
    private ImageView arrowView;
    private String keyText;
    
    @Override
    protected final View loadView(View v, LayoutInflater inflater, ViewGroup parent) {
        // Views are looked up and listeners attached only on first inflation; the method is final,
        // so subclasses shape the row through the hooks.
        if (v == null) {
            v = inflater.inflate(R.layout.widget_item_single, parent, false);
            keyView = (TextView) v.findViewById(R.id.widget_form_item_key);
            keyText = WidgetHelper.getTitle(getProperty());
            keyView.setText(keyText);

            valueView = (TextView) v.findViewById(R.id.widget_form_item_value);
            arrowView = (ImageView) v.findViewById(R.id.widget_form_item_arrow);

            childContainer = v.findViewById(R.id.widget_child_container);
            
            // With the default hasClickAction of false no listener is set, which matches the empty
            // onClick.
            if (hasClickAction()) {
                childContainer.setOnClickListener(this);
            }
            
            if (showArrow()) {
                arrowView.setVisibility(View.VISIBLE);
                arrowView.setOnClickListener(this);
            } else {
                arrowView.setVisibility(View.GONE);
            }
            
            int resId = getIconRes();
            // A non-positive resource id means no icon is drawn.
            if (resId > 0) {
                ContactCard.setLeftDrawable(v.getContext(), keyView, resId);
            }
        }
        return v;
    }
    
    /**
     * Does nothing before loadView has found the container.
     */
    protected void setContainerVisibility(int visibility) {
        if (childContainer != null) {
            childContainer.setVisibility(visibility);
        }
    }
    
    protected void bindRoomInfo(HotelOrder order) {
        int count = order.getCount();
        String roomType = order.getRoomType();
        
        // A count of zero or less hides the row; for example, a count of 2 puts the formatted
        // count string in the key and the room type, or "", in the value.
        if (count <= 0) {
            setContainerVisibility(View.GONE);
        } else {
            setContainerVisibility(View.VISIBLE);
            WidgetEnvironment host = getHost();
            Context context = host.getContext();
            String content = context.getString(R.string.widget_tavern_room_count, count);
            if (content == null) {
                content = "";
            }
            setKeyText(content);
            
            if (roomType == null) {
                roomType = "";
            }
            setValueText(roomType);
        }
    }
    
    /**
     * Before loadView these setters do nothing; null is shown as empty text.
     */
    protected final void setKeyText(String s) {
        if (keyView != null) {
            s = s == null ? "" : s;
            keyView.setText(s);
        }
    }
    
    protected final void setValueText(String s) {
        if (valueView != null) {
            valueView.setText(s == null ? "" : s);
        }
    }
    
    protected int getIconRes() {
        return R.drawable.ic_card_order_room;
    }
    
    protected boolean showArrow() {
        return false;
    }
    
    protected boolean hasClickAction() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }
    
    /**
     * Replaces the arrow image; it has no effect before the view is loaded.
     */
    protected final void setArrowIcon() {
        if (arrowView != null) {
            arrowView.setImageResource(R.drawable.ic_sms);
        }
    }

    @Override
    protected final void deactivate() {
        HotelOrder order = null;

        WidgetEnvironment host = getHost();
        // Reads getAppInfo() without a null check, so this requires app info to be present
        // whenever the row is deactivated.
        String ext = host.getAppInfo().getExtension();
        if (!StringUtil.isEmpty(ext)) {
            order = HotelOrder.fromJson(ext);
        }

        // An empty extension, or one that fromJson turns into null, hides the row; bindRoomInfo
        // may still hide it later.
        if (order == null) {
            setContainerVisibility(View.GONE);
        } else {
            setContainerVisibility(View.VISIBLE);
            bindRoomInfo(order);
        }
    }
}
