/*
 * Wraps a location client and an address search so a caller gets one location fix and, optionally,
 * address callbacks. The expected order is construct, configure, then start: configure registers
 * this finder as the location listener and may init the search, and start requests a fix and arms
 * a 30-second timer. The first GPS or network fix fills the shared LocationInfo, reports it,
 * triggers address lookup and stops the client. If no fix arrives in time, TimeoutTask posts to
 * the handler, which reports -1 to both listeners and stops. release clears the listeners so later
 * callbacks reach nobody.
 */
package cn.rallatra.mforce.widget.common.location;

import android.content.Context;
import android.os.Handler;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.AppLogger;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Timer;

/**
 * 位置查找器，可用来获取经纬度、详细地址、根据经纬度获取详细地址等服务
 */
public final class LocationFinder implements BDLocationListener, MKSearchListener {

    /**
     * Kept to reach its application context, which the location client and the map manager lookup
     * receive instead of this context.
     */
    private Context context;
    // 定位
    private LocationClient locationClient;
    /**
     * Created empty in initServices; it is filled and applied only in configure.
     */
    private LocationClientOption clientOption;
    // 位置回调
    LocationListener locationListener;
    // 地址回调
    AddressListener addressListener;
    // 地址查找服务
    private MKSearch search;
    // 是否已请求反地址查询
    private boolean geocodeRequested;
    // 是否已开始反地址查询
    private boolean geocodeStarted;
    // 最终取得的位置信息
    private LocationInfo lastLocation;
    // 超时处理
    private TimeoutTask timeoutTask;
    /**
     * A fresh Timer is made on each start and cancelled in cancelTimeout, so each finder has at
     * most one pending timeout.
     */
    private Timer timer;
    // 异步操作处理
    Handler handler = new LocationHandler(this);

    /**
     * Must run on a thread with a Looper, because the handler field is built here with the
     * no-argument Handler constructor. Without an address listener, the search is set up only if
     * requestGeocode runs before configure or reverseGeocode.
     */
    public LocationFinder(Context context, LocationListener listener) {
        this.context = context;
        this.locationListener = listener;
        initServices();
    }

    /**
     * With a non-null address listener, configure inits the search, and every accepted fix also
     * starts a reverse geocode.
     */
    public LocationFinder(Context context, LocationListener l, AddressListener a) {
        this.context = context;
        this.locationListener = l;
        this.addressListener = a;
        initServices();
    }

    private void initServices() {
        Context appContext = context.getApplicationContext();
        locationClient = new LocationClient(appContext);
        clientOption = new LocationClientOption();
        search = new MKSearch();
    }

    /**
     * 初始化反向查找服务
     */
    private void initSearch() {
        // geocodeStarted makes this one-shot: search.init runs at most once per finder, even
        // though both configure and reverseGeocode call here.
        if (!geocodeStarted) {
            // 只当未开始反查时才允许反查
            if (geocodeRequested || addressListener != null) {
                geocodeStarted = true;
                // Reuses the shared map manager from LocationHelper; search results come back to
                // this finder through onGetAddrResult.
                search.init(
                        LocationHelper.getInstance(context.getApplicationContext()).getMapManager(), this);
            }
        }
    }

    /**
     * 超时检测
     */
    private synchronized void startTimeout() {
        // Cancelling first replaces any pending timeout, so calling start twice leaves one
        // deadline counted from the latest call.
        cancelTimeout();
        timer = new Timer();
        timeoutTask = new TimeoutTask(this);
        // Fires once after 30000 ms unless cancelTimeout runs first, for example when a fix
        // arrives and stop is called.
        timer.schedule(timeoutTask, 30000);
    }

    /**
     * Skips fields that are already null, so stop can call this repeatedly.
     */
    private synchronized void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * 请求地址回调。
     */
    public final void requestGeocode() {
        // Only sets the flag; it takes effect at the next initSearch call, made from configure or
        // reverseGeocode.
        this.geocodeRequested = true;
    }

    /**
     * 请求反地址查询。
     *
     * @param p 地址坐标，各值乘上1e6
     */
    public final void reverseGeocode(GeoPoint p) {
        // GeoPoint holds microdegrees, e.g. latitude 39.5 becomes 39500000; the address comes back
        // later through onGetAddrResult.
        if (search != null) {
            initSearch();
            search.reverseGeocode(p);
        }
    }

    /**
     * 配置定位参数
     *
     * @param mapKey map key
     */
    public final void configure(String mapKey) {

        // 注册监听函数
        locationClient.registerLocationListener(this);
        // 设置AK
        locationClient.setAK(mapKey);

        // 是否打开GPS
        clientOption.setOpenGps(true);

        /*
         * 设置返回addr
         * 设置坐标类型。Encrytp: 国测局加密经纬度坐标; Bd09ll: 百度加密经纬度坐标;
         * Bd09: 百度加密墨卡托坐标; All：Gps原生坐标和百度加密经纬度坐标
         */
        clientOption.setAddrType("all");
        clientOption.setCoorType("bd09ll");

        // 设置定位间隔时间，ms
        clientOption.setScanSpan(2000);

        // 设定是否使用缓存定位失败最近定位成功的结果
        clientOption.disableCache(true);

        // 设置onReceivePoi()时获取的POI个数
        clientOption.setPoiNumber(5);

        // 设置PoI查询半径
        clientOption.setPoiDistance(1000);

        // 设置定位的模式
        clientOption.setPriority(1);

        locationClient.setLocOption(clientOption);

        // Inits the search only when an address listener is set or requestGeocode was called
        // earlier.
        initSearch();

        // A missing key is only logged; configuration still completes and start can still be
        // called.
        if (StringUtil.isEmpty(mapKey)) {
            AppLogger.logWarning("MyLocationClient", " mapKey is null ,can not get location !");
        }
    }

    /**
     * 开始定位
     */
    public final synchronized void start() {
        // The timeout is armed after the request, so if no accepted fix arrives within 30 seconds
        // both listeners get -1.
        if (locationClient != null) {
            locationClient.start();
            // 请求定位
            locationClient.requestLocation();
        }
        // 启动超时检测
        startTimeout();
    }

    /**
     * 停止定位，已注册的监听器不会被清除
     */
    public final synchronized void stop() {
        // Listeners are kept, so start can be called again later to request a new fix.
        if (locationClient != null) {
            locationClient.stop();
        }
        // 取消超时检测，以免干扰
        cancelTimeout();
    }

    /**
     * 销毁。会清除已注册的监听器及停止定位。
     */
    public final void release() {
        // stop runs first so no timeout stays pending; a timeout message already posted to the
        // handler then finds null listeners and only calls stop again.
        stop();
        this.locationListener = null;
        this.addressListener = null;
        this.lastLocation = null;
    }

    /**
     * 接收定位信息
     */
    @Override
    public final void onReceiveLocation(BDLocation bdLocation) {
        // Only GPS and network fixes are accepted; any other locType is logged and ignored,
        // leaving the timeout running.
        if (bdLocation != null) {
            int locType = bdLocation.getLocType();
            String format = "onReceiveLocation locType: %d, latitude: %f, longitude: %f";
            AppLogger.logVerbose("MyLocationClient", String.format(format, bdLocation.getLocType(),
                    bdLocation.getLatitude(), bdLocation.getLongitude()));

            if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation) {
                // 定位成功
                double latitude = bdLocation.getLatitude();
                double longitude = bdLocation.getLongitude();
                LocationListener l = locationListener;
                if (l != null) {
                    // lastLocation is reused across fixes, so a listener that holds on to the
                    // object sees later fixes overwrite it.
                    if (lastLocation == null) {
                        lastLocation = new LocationInfo();
                    }
                    lastLocation.setLongitude(longitude);
                    lastLocation.setLatitude(latitude);
                    lastLocation.setAddress(bdLocation.getAddrStr());
                    // 1 marks a GPS fix and 0 a network fix, matching the setter's documented
                    // meaning.
                    lastLocation.setFromGps(locType == BDLocation.TypeGpsLocation ? 1 : 0);
                    l.onLocationResult(1, lastLocation);
                }
                AddressListener lAddress = addressListener;
                if (lAddress != null) {
                    // Degrees become microdegrees by truncation toward zero, e.g. longitude 116.5
                    // gives 116500000.
                    GeoPoint p = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
                    // 反向查地址
                    search.reverseGeocode(p);
                    // The address listener is told twice per fix: now with the client's own
                    // address string, and later by onGetAddrResult with the reverse-geocoded
                    // address.
                    AddressResult r = new AddressResult();
                    r.setAddress(bdLocation.getAddrStr());
                    lAddress.onAddressResult(1, r);
                }
                // Stopping after the first accepted fix also cancels the 30-second timeout.
                stop();
            }
        }
    }

    /**
     * 接收POI信息
     */
    @Override
    public final void onReceivePoi(BDLocation bdLocation) {}

    /**
     * 反地址(名称)结果
     */
    @Override
    public final void onGetAddrResult(MKAddrInfo info, int resultCode) {
        AddressListener l = this.addressListener;
        if (l != null) {
            // A non-zero code is reported as -1 with a null result; zero gives the address string
            // from info.
            if (resultCode != 0) {
                l.onAddressResult(-1, null);
            } else {
                AddressResult r = new AddressResult();
                r.setAddress(info.strAddr);
                l.onAddressResult(1, r);
            }
        }
    }

    /**
     * Route, POI, bus, suggestion and share callbacks are required by the search listener
     * interface and left empty, since only reverse geocoding is requested here.
     */
    @Override
    public final void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
    }

    @Override
    public final void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
    }

    @Override
    public final void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
    }

    /**
     * poi搜索结果
     */
    @Override
    public final void onGetPoiResult(MKPoiResult res, int type, int error) {
    }

    @Override
    public final void onGetBusDetailResult(MKBusLineResult result, int iError) {
    }

    @Override
    public final void onGetPoiDetailSearchResult(int type, int iError) {
    }

    @Override
    public final void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
    }

    @Override
    public final void onGetShareUrlResult(MKShareUrlResult result, int type,
                                          int error) {
    }
}
