/*
 * Draws on a map the route of position records that belong to one grouping. Rows come either from
 * the "widget_data_string_array" argument or, when that is absent, from a type "3007" request for
 * the app-info sender at the argument timestamp. onResult then merges the reply into dataList,
 * takes the caption from the rows, passes it to the host and renders. renderRoute keeps the rows
 * whose grouping equals the caption and builds parallel point and msgId lists. It draws the route
 * and markers and sets the title to the contact name and point count. MarkerClickListener reads
 * msgIds and behaviorId by marker index.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.TableRowBuilder;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.logic.transport.data.UserTime;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.common.location.LocationHelper;
import cn.rallatra.mforce.widget.common.location.MapPoint;
import cn.rallatra.mforce.widget.common.location.MarkerOverlay;
import cn.rallatra.mforce.widget.common.location.MyMapView;
import cn.rallatra.mforce.widget.common.location.RouteOverlay;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.baidu.mapapi.map.MapController;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class RouteMapItem extends Widget implements ResultListener2 {
    private MyMapView mapView;

    private TextView titleView;

    private MapController mapController;

    private ArrayList<MapPoint> locationItems;

    private MarkerOverlay locationOverlay;

    private MessageSender requestor;

    String behaviorId;

    private long timestamp;

    private ArrayList<String> dataList;

    private String userId;

    /**
     * Message ids in the same order as locationItems. A marker index is used directly as an index
     * into this list.
     */
    List<String> msgIds;

    private String caption;

    @Override
    protected final View loadView(View layoutView, LayoutInflater inflater, ViewGroup parent) {
        if (layoutView == null) {
            LocationHelper.getInstance(getHost().getContext());

            final WidgetEnvironment shell = getHost();
            Bundle bundle = shell.getArguments();
            if (bundle != null) {
                if (bundle.containsKey("caption_title")) {
                    caption = bundle.getString("caption_title");
                }
                if (bundle.containsKey("widget_behavior_id")) {
                    this.behaviorId = bundle.getString("widget_behavior_id");
                }
                if (bundle.containsKey("widget_data_string_array")) {
                    this.dataList = bundle.getStringArrayList("widget_data_string_array");
                }
                if (bundle.containsKey("real_time_data_value")) {
                    // A missing value leaves timestamp at 0, and that value is still formatted
                    // into the request below.
                    this.timestamp = bundle.getLong("real_time_data_value", 0);
                }
            }

            layoutView = inflater.inflate(R.layout.routemapshow, parent, false);
            titleView = (TextView) layoutView.findViewById(R.id.routemapshow_title);
            mapView = (MyMapView) layoutView.findViewById(R.id.routemapshow_mapview);

            // Rows passed as arguments are rendered at once. Otherwise the request is sent, and
            // rendering waits for onResult.
            if (dataList == null) {
                MqttMessage appInfo = shell.getAppInfo();
                if (appInfo != null) {
                    String userId = appInfo.getFromUserId();
                    MqttMessage message = new MqttMessage();
                    message.setAppId(getHost().getAppId());
                    message.setBehaviorId(behaviorId);
                    message.setType("3007");
                    NetworkUtils2.prepareMessage(message);
                    Table table = new Table();
                    ArrayList<String> list = new ArrayList<String>();
                    UserTime ut = new UserTime();
                    ut.setUserId(userId);
                    Context context = shell.getContext();
                    ut.setTime(TimeFormatUtil.formatDateMillis(timestamp));
                    list.add(ut.toJson());
                    table.setData(list);
                    message.setTable(table);

                    // The sender is created once and reused. Its progress dialog callback uses the
                    // host context.
                    if (requestor == null) {
                        requestor = new MessageSender(shell, new ProgressDialogCallback(context), this);
                    }
                    requestor.sendAndNotify(message, false);
                }
            } else {
                renderRoute();
            }
        }

        return layoutView;
    }

    @Override
    public final void onResult(MessageSender sender, String requestContent, String responseContent) {
        MqttMessage result = MqttMessage.parse(responseContent);
        if (result != null) {
            if (dataList == null) {
                dataList = new ArrayList<String>();
            }
            // dataList is replaced by whatever TableRowBuilder.collectUniqueValues returns for the
            // current list plus this reply. An empty outcome stops before the host is notified or
            // anything is drawn.
            dataList = TableRowBuilder.collectUniqueValues(dataList, result);
            if (dataList.isEmpty()) {
                return;
            }
            JsonParser parser = new JsonParser();
            // Every row with a "grouping" overwrites caption, so the caption ends up as the
            // grouping of the last such row.
            for (String row : dataList) {
                JsonObject object = (JsonObject) parser.parse(row);
                if (object.has("grouping")) {
                    caption = object.get("grouping").getAsString();
                }
            }
            WidgetEnvironment host = getHost();
            host.sendMessage(this, 1005, caption);
            renderRoute();
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (requestor != null) {
            requestor.destroy();
            requestor = null;
        }
        if (mapView != null) {
            mapView.destroy();
        }
        if (locationOverlay != null) {
            locationOverlay.clearItems();
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected final void deactivate() {
        super.deactivate();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    private void renderRoute() {
        // 普通模式显示
        mapView.setTraffic(false);
        // 卫星图层
        mapView.setSatellite(false);
        // 地图缩放
        mapController = mapView.getMapController();
        mapController.setZoom(19);
        mapView.setDoubleClickZooming(true);
        mapController.setZoomGesturesEnabled(true);
        mapController.setScrollGesturesEnabled(true);
        // Overlays are cleared before drawing, so a second render does not stack routes and
        // markers on the earlier ones.
        mapView.getOverlays().clear();// 清空所有图层，避免出现旧的图层

        Context context = getHost().getContext();
        String grouping = null;
        ArrayList<String> data = dataList;
        String caption = this.caption;
        ArrayList<String> rows = new ArrayList<String>();
        JsonParser parser = new JsonParser();
        // grouping carries over from earlier rows, so a row without "grouping" is kept when the
        // last grouping seen matches the caption. For example, with caption "g1", the rows
        // {grouping:g1}, {}, {grouping:g2} keep the first two. Identical rows are kept once.
        for (String row : data) {
            JsonObject object = parser.parse(row).getAsJsonObject();
            if (object.has("grouping")) {
                grouping = object.get("grouping").getAsString();
            }
            if (!StringUtil.isEmpty(caption) && caption.equals(grouping)) {
                if (!rows.contains(row)) {
                    rows.add(row);
                }
            }
        }

        if (!rows.isEmpty()) {
            JsonParser lineParser = new JsonParser();
            grouping = null;
            String msgId = null;
            String latitude = null;
            String longitude = null;
            String position = null;
            String userId = null;
            msgIds = new ArrayList<String>();
            locationItems = new ArrayList<MapPoint>();
            for (int i = 0; i < rows.size(); i++) {
                JsonObject object = (JsonObject) lineParser.parse(rows.get(i));
                // Fields are read only from rows that have both grouping and msgId. A row missing
                // either reuses the previous row's values, producing a copy of the previous point.
                if (object.has("grouping") && object.has("msgId")) {
                    grouping = object.get("grouping").getAsString();
                    msgId = object.get("msgId").getAsString();
                    latitude = object.get("latitude").getAsString();
                    longitude = object.get("longitude").getAsString();
                    position = object.get("position").getAsString();
                    userId = object.get("userId").getAsString();
                }
                if (!StringUtil.isEmpty(this.caption) && this.caption.equals(grouping)) {
                    MapPoint point = new MapPoint();
                    point.setName(position);
                    // The latitude and longitude strings must parse as doubles. A row without them
                    // cannot yield a point.
                    point.setLatitude(Double.parseDouble(latitude));
                    point.setLongitude(Double.parseDouble(longitude));
                    // this.userId ends as the user of the last matching row, and the title lookup
                    // below uses it.
                    this.userId = userId;
                    // 存放地址位置ID 存放信息ID
                    locationItems.add(point);
                    msgIds.add(msgId);
                    // The map is centred only when the final row matches. The coordinates are
                    // converted to integer microdegrees, so 39.915 becomes 39915000.
                    if (i == rows.size() - 1) {
                        mapController.setCenter(new GeoPoint((int) (point.getLatitude() * 1e6),
                                (int) (point.getLongitude() * 1e6)));
                    }
                }
            }
        }
        // locationItems is only reassigned when some row matched, so with no match a list built by
        // an earlier render is drawn again.
        if (locationItems != null && !locationItems.isEmpty()) {
            // 画线路
            new RouteOverlay(context, mapView, locationItems).drawRoute();
            locationOverlay = new MarkerOverlay(context, context.getResources().getDrawable(R.drawable.location_arrows),
                    mapView);
            MarkerClickListener listener = new MarkerClickListener(this);
            locationOverlay.setItemClickListener(listener);
            locationOverlay.setData(locationItems);
            mapView.setPoints(locationItems);
        }

        mapView.refresh();

        TextView tv = titleView;
        final WidgetEnvironment shell = getHost();
        Context temp = shell.getContext();
        // An empty title is shown when no contact is found. The count is msgIds.size(), or 0 if no
        // rows ever matched.
        String toUserId = userId != null ? userId : "";
        Contact contact = Contact.getContactById(temp, toUserId, UserInfo.getInstance().getUserId());
        String s = contact == null ? "" : shell.getContext().getString(R.string.routemapshow_count, contact.getName(),
                msgIds != null ? msgIds.size() : 0);

        tv.setText(s);
    }
}
