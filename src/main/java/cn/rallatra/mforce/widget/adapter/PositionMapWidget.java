/*
 * Shows one geographic point on a map with its time and coordinates, and writes that point into
 * the outgoing message on submit. loadView takes the point from an "extra_position" argument.
 * Failing that, it searches the app info's position list for an entry matching an "In" or "Out"
 * type. Only when neither gives a point does it start a LocationFinder, whose fix arrives in
 * onLocationResult. The longitude and latitude fields start at 181, an out-of-range marker that
 * submitData refuses when checking. onStart releases any running finder.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.logic.transport.data.PositionList;
import cn.rallatra.mforce.ui.view.MapImageView;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.common.location.LocationFinder;
import cn.rallatra.mforce.widget.common.location.LocationHelper;
import cn.rallatra.mforce.widget.common.location.LocationInfo;
import cn.rallatra.mforce.widget.common.location.LocationListener;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 地点Widget。在地图上显示坐标点。
 */
public class PositionMapWidget extends Widget implements LocationListener {

    /**
     * Comes from the "positionType" property. It is "" when the property is absent or null.
     */
    private String positionType;

    private TextView timeText;

    private LinearLayout positionView;

    private LocationFinder locator;
    private MapImageView mapView;
    private ProgressBar progressBar;
    private TextView statusText;

    private TextView longitudeText;
    private TextView latitudeText;

    /**
     * Set once in loadView, from the position's create time or else the current time.
     */
    private Date positionTime;

    /**
     * 181 lies outside the valid range of both coordinates. It marks that no point has been
     * obtained, and submitData tests for it with a "> 180" check.
     */
    private double longitude = 181;
    private double latitude = 181;

    /**
     * Becomes true only after onLocationResult gets a successful fix. handleBack returns it.
     */
    private boolean located = false;


    /**
     * Returns "" rather than null for both a missing key and a null value, so callers can compare
     * it with equals directly.
     */
    static String getPositionType(WidgetNode property) {
        if (property.hasKey("positionType")) {
            final String type = property.getString("positionType");
            return type != null ? type : "";
        }
        return "";
    }

    /**
     * Makes the coordinate row visible and fills each label from a string resource, with the
     * coordinate formatted by String.valueOf, e.g. 116.4 becomes "116.4".
     */
    private void showPosition(Double longitude, Double latitude) {
        Context context = getHost().getContext();
        positionView.setVisibility(View.VISIBLE);
        longitudeText.setText(String.format(context.getString(R.string.longitude_tip), String.valueOf(longitude)));
        latitudeText.setText(String.format(context.getString(R.string.latitude_tip), String.valueOf(latitude)));
    }

    @Override
    protected final boolean handleBack() {
        if (located) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup listView) {
        if (view == null) {
            view = inflater.inflate(R.layout.position_map_view, listView, false);
            WidgetEnvironment environment = getHost();
            WidgetNode property = getProperty();
            positionType = getPositionType(property);
            // statusText below is looked up with the same widget_text id, so both fields point to
            // the one view this lookup finds.
            timeText = (TextView) view.findViewById(R.id.widget_text);
            mapView = (MapImageView) view.findViewById(R.id.widget_map);
            progressBar = (ProgressBar) view.findViewById(R.id.widget_progress);
            statusText = (TextView) view.findViewById(R.id.widget_text);
            positionView = (LinearLayout) view.findViewById(R.id.position_view);
            latitudeText = (TextView) view.findViewById(R.id.latitude);
            longitudeText = (TextView) view.findViewById(R.id.longitude);

            Position position = null;
            Bundle arguments = environment.getArguments();
            // An explicit position passed in the arguments takes priority over everything else.
            if(arguments != null && arguments.containsKey("extra_position")) {
                position = Position.fromJson(arguments.getString("extra_position"));
            }

            if(position == null) {
                MqttMessage appInfo = environment.getAppInfo();
                // Only the "In" and "Out" types search the app info extension. The first position
                // whose type equals positionType is taken and the loop stops.
                if ("In".equals(positionType) || "Out".equals(positionType)) {
                    if (appInfo != null) {
                        String extension = appInfo.getExtension();
                        if (!StringUtil.isEmpty(extension)) {
                            PositionList list = PositionList.fromJson(extension);
                            if(list != null) {
                                List<Position> positions = list.getPositions();
                                if(positions != null && !positions.isEmpty()) {
                                    Iterator<Position> iterator = positions.iterator();
                                    while(iterator.hasNext()) {
                                        Position pos = iterator.next();
                                        if(positionType.equals(pos.getPositionType())) {
                                            position = pos;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // If there is no position, or its time is empty, or parseGmtTime gives null,
            // positionTime falls back to the current time below.
            String time = position == null ? null : position.getCreateTime();
            if(!StringUtil.isEmpty(time)) {
                environment.getContext();
                positionTime = TimeFormatUtil.parseGmtTime(time);
            }

            if(positionTime == null) {
                positionTime = new Date();
            }

            environment.getContext();
            timeText.setText(TimeFormatUtil.formatDateTime(positionTime));

            // A known position is shown at once and no locator is started. The parseDouble calls
            // throw if the position's coordinate strings are null or not numeric.
            if (position != null) {
                longitude = Double.parseDouble(position.getLongitude());
                latitude = Double.parseDouble(position.getLatitude());
                mapView.setLocation(longitude, latitude);
                progressBar.setVisibility(View.GONE);
                showPosition(longitude, latitude);
            } else {
                // With no stored position, the current location is looked up. The finder gets the
                // application context and the map key from LocationHelper, and reports to
                // onLocationResult.
                locator = new LocationFinder(environment.getContext().getApplicationContext(), this);
                locator.configure(LocationHelper.getInstance(environment.getContext()).getMapKey());
                locator.start();
            }
        }
        return view;
    }

    @Override
    public final void onLocationResult(int status, LocationInfo location) {
        final WidgetEnvironment environment = getHost();
        if (!WidgetHelper.isContainerInactive(environment)) {
            if (status == 1) {
                located = true;
                if (locator != null) {
                    locator.stop();
                }

                longitude = location.getLongitude();
                latitude = location.getLatitude();

                mapView.setLocation(location.getLongitude(), location.getLatitude());
                progressBar.setVisibility(View.GONE);

                showPosition(longitude, latitude);
            } else {
                WidgetHelper.showLocationEmptyMessage(environment);
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected final void onPrepare(WidgetState widgetState) {
        final MqttMessage messageContent = widgetState.getMessageContent();
        if (messageContent != null) {
            final Position position = messageContent.getSupplement();
            if (position != null) {
                String createTime = position.getCreateTime();

                Date time = null;
                getHost().getContext();
                if(!StringUtil.isEmpty(createTime)) {
                    time = TimeFormatUtil.parseGmtTime(createTime);
                }

                if (time == null) {
                    time = new Date();
                }

                timeText.setText(TimeFormatUtil.formatDateTime(time));
                showPosition(Double.parseDouble(position.getLongitude()), Double.parseDouble(position.getLatitude()));
            }
        }
    }

    @Override
    protected final boolean submitData(WidgetState widgetState, boolean check) {
        if (check) {
            if (longitude > 180 || latitude > 180) {
                final WidgetEnvironment environment = getHost();
                WidgetHelper.showMessageRes(environment, R.string.widget_location_empty);
                return false;
            }
        }

        final MqttMessage messageContent = widgetState.getMessageContent();
        Position position = messageContent.getSupplement();

        // An existing supplement is reused so that fields not set here keep their values.
        if (position == null) {
            position = new Position();
        }
        position.setLongitude(String.valueOf(longitude));
        position.setLatitude(String.valueOf(latitude));
        position.setPositionType(positionType);

        // positionTime is non-null whenever loadView has built the view, so the create time is
        // then always rewritten in full-time format.
        if(positionTime != null) {
            getHost().getContext();
            String convertTime = TimeFormatUtil.formatFullTime(positionTime);
            position.setCreateTime(convertTime);
        }
        messageContent.setPosition(position);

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
}
