/*
 * Lets the user enter a place name and, when the "showMap" property is true, shows the current or
 * stored location on a map. loadView reads the title, required and editable flags. With the map
 * shown, it either uses the app info's stored position or starts a LocationFinder that reports
 * both an address and a location back here. A found address fills an empty search field.
 * submitData validates the name, and the coordinates when the map is shown, then writes both into
 * the message's position. settingText and locationFound are shared with SearchTextWatcher to tell
 * programmatic text from user edits.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.ui.view.MapImageView;
import cn.rallatra.mforce.widget.common.location.AddressListener;
import cn.rallatra.mforce.widget.common.location.AddressResult;
import cn.rallatra.mforce.widget.common.location.LocationFinder;
import cn.rallatra.mforce.widget.common.location.LocationHelper;
import cn.rallatra.mforce.widget.common.location.LocationInfo;
import cn.rallatra.mforce.widget.common.location.LocationListener;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

/**
 * 地点搜索Widget。如果显示地图，在地图上显示当前位置。
 */
public class PositionSearchWidget extends Widget implements AddressListener,
        LocationListener {

    private EditText searchField;

    private LocationFinder locator;
    private MapImageView mapView;

    private TextView statusText;

    private View mapWrapper;
    private View itemView;

    private ProgressBar progressBar;
    /**
     * The widget title, used as the field label and in the input hint and error message.
     */
    private String key;
    /**
     * False unless the "showMap" property is present and true. Coordinates are checked and
     * submitted only when it is true.
     */
    private boolean showMap;
    /**
     * 181 is out of range for a coordinate and marks that no point has been obtained yet.
     */
    private double longitude = 181;
    private double latitude = 181;
    /**
     * Raised just before a programmatic setText so SearchTextWatcher does not count that change as
     * user input.
     */
    boolean settingText = false;
    /**
     * Set by a successful location fix, or by SearchTextWatcher on any unflagged text change.
     * handleBack returns it.
     */
    boolean locationFound = false;
    /**
     * The name is required unless the "isNotNull" property equals "FALSE", ignoring case.
     */
    private boolean required = true;

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    protected final boolean handleBack() {
        return locationFound;
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup listView) {
        if (view == null) {
            final WidgetEnvironment environment = getHost();
            final WidgetNode property = getProperty();
            view = inflater.inflate(R.layout.widget_position_search, listView, false);

            key = WidgetHelper.getTitle(property);
            if (property.hasKey("showMap")) {
                showMap = WidgetHelper.isTrueProperty(property, "showMap");
            }

            if (property.hasKey("isNotNull")) {
                String value = property.getString("isNotNull");
                if ("FALSE".equalsIgnoreCase(value)) {
                    required = false;
                }
            }

            itemView = view.findViewById(R.id.widget_item);
            mapWrapper = view.findViewById(R.id.widget_map_wrapper);

            TextView keyText = (TextView) view.findViewById(R.id.widget_form_item_key);
            keyText.setText(key);

            mapView = (MapImageView) view.findViewById(R.id.widget_map);
            progressBar = (ProgressBar) view.findViewById(R.id.widget_progress);

            searchField = (EditText) view.findViewById(R.id.widget_form_item_value);
            // The field does not save or restore its own text through Android instance state. Its
            // text comes from onPrepare or the address callback instead.
            searchField.setSaveEnabled(false);

            searchField.addTextChangedListener(new SearchTextWatcher(this));

            Context context = environment.getContext();
            searchField.setHint(context.getString(R.string.widget_hint_input, key));

            statusText = (TextView) view.findViewById(R.id.widget_text);

            if (property.hasKey("editAble")) {
                String value = property.getString("editAble");
                // Only the exact value "FALSE", ignoring case, disables editing. Any other value
                // leaves the field enabled.
                if ("FALSE".equalsIgnoreCase(value)) {
                    searchField.setEnabled(false);
                }
            }

            MqttMessage appInfo = environment.getAppInfo();
            Position position =  appInfo == null ? null : appInfo.getSupplement();

            // Without a map, no locator is started and the coordinates stay at 181. This is
            // harmless because submitData checks and writes them only when showMap is true.
            if (!showMap) {
                mapWrapper.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                if(position != null) {
                    longitude = Double.parseDouble(position.getLongitude());
                    latitude = Double.parseDouble(position.getLatitude());
                    mapView.setLocation(longitude, latitude);
                    progressBar.setVisibility(View.GONE);
                } else {
                    // The widget is passed as both the location and the address listener, so one
                    // finder drives both onLocationResult and onAddressResult.
                    locator = new LocationFinder(context.getApplicationContext(), this, this);
                    locator.configure(LocationHelper.getInstance(context).getMapKey());
                    locator.start();
                }
            }
        }
        return view;
    }

    @Override
    public final void onAddressResult(int resultCode, AddressResult address) {
        String search = address == null ? null : address.getAddress();
        // The address is written only into an empty field, so text the user has typed is never
        // replaced. settingText is not raised here, so the watcher treats this change as an edit
        // and sets locationFound.
        if (!StringUtil.isEmpty(search) && searchField.length() <= 0) {
            searchField.setText(search);
            searchField.setSelection(searchField.length());
        }
    }

    @Override
    public final void onLocationResult(int status, LocationInfo location) {
        final WidgetEnvironment environment = getHost();
        if (!WidgetHelper.isContainerInactive(environment)) {
            if (status == 1) {
                locationFound = true;

                if (locator != null) {
                    locator.stop();
                }
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                mapView.setLocation(location.getLongitude(), location.getLatitude());

                progressBar.setVisibility(View.GONE);
            } else {
                WidgetHelper.showLocationEmptyMessage(environment);

                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected final void onPrepare(WidgetState widgetState) {
        MqttMessage messageContent = widgetState.getMessageContent();
        if(messageContent != null) {
            final EditText editText = searchField;
            if (editText != null) {
                final Position item = messageContent.getSupplement();
                String text = item == null ? null : item.getName();
                if (text != null) {
                    // The flag is raised before setText because the watcher's afterTextChanged
                    // runs during that call. There it clears the flag instead of setting
                    // locationFound.
                    settingText = true;
                    editText.setText(text);
                    editText.setSelection(editText.getText().length());
                }
            }
        }
    }

    @Override
    protected final boolean submitData(WidgetState widgetState, boolean check) {
        final EditText editText = searchField;
        String value = editText.getText().toString();
        if (check) {
            if (required && StringUtil.isEmpty(value)) {
                WidgetEnvironment environment = getHost();
                CharSequence message = environment.getContext()
                        .getString(R.string.widget_hint_input, key);
                WidgetHelper.showMessage(environment, message);
                return false;
            } else if (showMap) {
                if (longitude > 180 || latitude > 180) {
                    WidgetHelper.showMessageRes(getHost(), R.string.widget_location_empty);
                    return false;
                }
            }
            value = value.trim();
        }

        MqttMessage messageContent = widgetState.getMessageContent();
        Position item = messageContent.getSupplement();
        if (item == null) {
            item = new Position();
        }
        // Coordinates are written only when the map is shown, so a name-only widget leaves any
        // existing supplement coordinates untouched.
        if (showMap) {
            item.setLongitude(String.valueOf(longitude));
            item.setLatitude(String.valueOf(latitude));
        }
        item.setName(value);
        messageContent.setPosition(item);

        return true;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (locator != null) {
            locator.release();
            locator = null;
        }
    }

    @Override
    protected final View getDividerTarget() {
        return mapWrapper != null && mapWrapper.getVisibility() == View.VISIBLE ? mapWrapper :
                itemView != null && itemView.getVisibility() == View.VISIBLE ? itemView : null;
    }
}
