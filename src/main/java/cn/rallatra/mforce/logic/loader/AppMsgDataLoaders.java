package cn.rallatra.mforce.logic.loader;

import cn.rallatra.mforce.logic.loader.ToDoCenterLoader.ToDoShowCfg;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Results of the home-page loaders.
 */
public final class AppMsgDataLoaders {

    /**
     * Holds only nested types and is never instantiated.
     */
    private AppMsgDataLoaders() {
    }

    /**
     * The home page's configuration as AppIndexLoader reads it from the user's apps: app ids by
     * sort, count and summary rule, whether chat, the to-do center and the service items are
     * among the apps, the to-do show rules and (optionally) each app's name and logo.
     */
    public static final class AppIndexShowCfg {

        /**
         * Keyed by rule; each value is the list of app ids under that rule.
         */
        private HashMap<String, ArrayList<String>> rulesToAppIds;

        /**
         * Keyed by app id; stays null when names and logos were not read.
         */
        private HashMap<String, AppSimpleInfo> simpleAppInfos;

        private ToDoShowCfg appToDoShowRuleInfos;

        private boolean hasIm;

        private boolean hasTodo;

        private boolean hasServiceItem;

        public final HashMap<String, ArrayList<String>> getRulesToAppIds() {
            return rulesToAppIds;
        }

        public final void setRulesToAppIds(HashMap<String, ArrayList<String>> rulesToAppIds) {
            this.rulesToAppIds = rulesToAppIds;
        }

        public final HashMap<String, AppSimpleInfo> getSimpleAppInfos() {
            return simpleAppInfos;
        }

        public final void setSimpleAppInfos(HashMap<String, AppSimpleInfo> simpleAppInfos) {
            this.simpleAppInfos = simpleAppInfos;
        }

        public final ToDoShowCfg getAppToDoShowRuleInfos() {
            return appToDoShowRuleInfos;
        }

        public final void setAppToDoShowRuleInfos(ToDoShowCfg appToDoShowRuleInfos) {
            this.appToDoShowRuleInfos = appToDoShowRuleInfos;
        }

        public final boolean hasIm() {
            return hasIm;
        }

        public final void setHasIm(boolean hasIm) {
            this.hasIm = hasIm;
        }

        public final boolean hasTodo() {
            return hasTodo;
        }

        public final void setHasTodo(boolean hasTodo) {
            this.hasTodo = hasTodo;
        }

        public final boolean hasServiceItem() {
            return hasServiceItem;
        }

        public final void setHasServiceItem(boolean hasServiceItem) {
            this.hasServiceItem = hasServiceItem;
        }

        /**
         * Empties and drops everything the configuration holds.
         */
        public final void destroy() {
            // Each map is cleared before it is dropped, so any other holder of the same map sees
            // it empty too. Null fields are skipped, so destroy() can run more than once.
            if (rulesToAppIds != null) {
                rulesToAppIds.clear();
                rulesToAppIds = null;
            }
            if (simpleAppInfos != null) {
                simpleAppInfos.clear();
                simpleAppInfos = null;
            }
            // The three flags keep their values after destroy().
            appToDoShowRuleInfos = null;
        }
    }
}
