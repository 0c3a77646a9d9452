/*
 * Strips five widget-related keys from a bundle in place; absent keys are skipped, and a null
 * bundle throws.
 */
package cn.rallatra.mforce.widget.core;

import android.os.Bundle;

public final class WidgetBundleUtils {

    public static void clearWidgetExtras(Bundle bundle) {
        bundle.remove("app_msg_behavior_id_decide");
        bundle.remove("app_behavior_data");
        bundle.remove("app_behavior_id_from");
        bundle.remove("external_app_id");
        bundle.remove("observe_app_behavior_id_changing");
    }
}
