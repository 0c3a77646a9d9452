/*
 * Turns app components on or off through the PackageManager, and in the SCHOOL edition switches
 * off the two share screens, ShareHsInfo and ShareVCInfo.
 */
package cn.rallatra.mforce.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.ui.ShareHsInfo;
import cn.rallatra.mforce.ui.ShareVCInfo;

public final class ComponentSwitch {
    public static void disableShareComponents(Context ctx) {
        // Other editions leave both components in whatever state they already have.
        if (Versions.SCHOOL == AppConfig.edition) {
            setComponentEnabled(ctx, ShareHsInfo.class, false);
            setComponentEnabled(ctx, ShareVCInfo.class, false);
        }
    }

    /**
     * Writes an explicit enabled or disabled state for cls in ctx's package; the PackageManager
     * keeps it across restarts, and DONT_KILL_APP applies it without stopping the running app.
     */
    public static void setComponentEnabled(Context ctx, Class<?> cls,
                                           boolean enabled) {
        ComponentName component = new ComponentName(ctx, cls);
        PackageManager pm = ctx.getPackageManager();
        if (enabled) {
            pm.setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
