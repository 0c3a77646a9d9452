/*
 * Lazily creates one process-wide holder of the map manager, initialised with the map key of the
 * signed-in account. LocationFinder reads the manager from it to init its address search. If no
 * key is found, an error is logged; if the key is missing or init fails, a toast is shown on the
 * main thread. The holder stays cached either way, so later calls never retry.
 */
package cn.rallatra.mforce.widget.common.location;

import android.content.Context;
import android.widget.Toast;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import com.baidu.mapapi.BMapManager;

/**
 * 百度地图辅助类
 */
public class LocationHelper {

    // 百度地图Key
    private String mapKey;
	/** baidu map engine manager */
	private BMapManager mapManager;

    private static LocationHelper instance;

	/**
	 * Inits the engine manager for Baidu Map.
	 */
	private LocationHelper(Context context) {
        LoginAccount account = LoginAccount.querySignedInAccount(context);
        if (null != account) mapKey = account.getMapKey();
        if (StringUtil.isEmpty(mapKey)) AppLogger.logErrorMessage("BaiDuMapManager", "initEngineManager failed, can't find mapKey.");
        else {
            mapManager = new BMapManager(context);
            // A successful init returns here and skips the toast; if init returns false, execution
            // falls through with mapManager set but not initialised.
            if (mapManager.init(mapKey, null)) return;
        }
        // only message when in ui thread
        if (UiUtil.isMainThread()) {
            Toast toast = UiUtils.makeToast(context, R.string.location_map_init_error, Toast.LENGTH_LONG);
            toast.show();
        }
	}

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(context);
                }
            }
        }
        return instance;
    }
	public final BMapManager getMapManager() {
		return mapManager;
	}

    public final String getMapKey() {
        return mapKey;
    }
}
