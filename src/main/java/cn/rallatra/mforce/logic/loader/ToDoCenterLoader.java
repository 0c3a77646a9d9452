package cn.rallatra.mforce.logic.loader;

import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.model.ToDoShowRule;
import cn.rallatra.mforce.utils.AppLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The to-do center's show configuration: which apps take part in which to-do category, read from
 * each app's todoShowRule JSON (a ToDoShowRule).
 */
public final class ToDoCenterLoader {

    private ToDoCenterLoader() {
    }

    /**
     * One app's rule for one category: the app, the control that lists its items and the
     * category with its item categories.
     */
    public static final class AppToDoShowRule implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String appId;

        private final String control;

        private final ToDoShowRule.Category category;

        public AppToDoShowRule(String appId, String control, ToDoShowRule.Category category) {
            this.appId = appId;
            this.control = control;
            this.category = category;
        }

        public final String getAppId() {
            return appId;
        }

        public final String getControl() {
            return control;
        }

        public final ToDoShowRule.Category getCategory() {
            return category;
        }
    }

    /**
     * The rules of all apps grouped by category type, the apps' names by app id, and whether the
     * chat app is among them.
     */
    public static final class ToDoShowCfg implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Keyed by category type. Each list follows the cursor's row order, and an app appears
         * once for every category it lists.
         */
        private final HashMap<String, ArrayList<AppToDoShowRule>> rulesToAppIds =
                new HashMap<String, ArrayList<AppToDoShowRule>>();

        /**
         * Every row with a non-empty app id gets an entry, with or without a rule; a repeated app
         * id keeps the name of its last row.
         */
        private final HashMap<String, String> appNames = new HashMap<String, String>();

        private boolean im;

        public final HashMap<String, ArrayList<AppToDoShowRule>> getRulesToAppIds() {
            return rulesToAppIds;
        }

        public final HashMap<String, String> getAppNames() {
            return appNames;
        }

        public final boolean hasIm() {
            return im;
        }

        /**
         * Reads every row of the cursor (from the first, leaving the position after the last):
         * the app id, name and todoShowRule JSON at the given columns. Rows without a rule only
         * give their name; a rule that does not parse is logged and skipped.
         */
        public static void parseTodoShowRulesInfo(Cursor cursor, int appIdIndex, int nameIndex,
                int ruleIndex, ToDoShowCfg cfg) {
            // A null or empty cursor leaves cfg unchanged.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            do {
                String appId = cursor.getString(appIdIndex);
                // In this do-while, continue jumps to the moveToNext check, so every skipped row
                // still advances the cursor.
                if (StringUtil.isEmpty(appId)) {
                    continue;
                }
                cfg.appNames.put(appId, cursor.getString(nameIndex));
                // The chat app's id; im stays false unless a row carries it.
                if ("515151".equals(appId)) {
                    cfg.im = true;
                }
                String json = cursor.getString(ruleIndex);
                if (StringUtil.isEmpty(json)) {
                    continue;
                }
                ToDoShowRule rule;
                try {
                    rule = ToDoShowRule.fromJson(json);
                } catch (RuntimeException e) {
                    AppLogger.logError("ToDoCenterLoader", "todoShowRule of " + appId + " error.", e);
                    continue;
                }
                List<ToDoShowRule.Category> categories = rule != null ? rule.getCategories() : null;
                if (categories == null) {
                    continue;
                }
                for (ToDoShowRule.Category category : categories) {
                    // The type is the map key, so a category without one cannot be filed.
                    if (category == null || category.getType() == null) {
                        continue;
                    }
                    ArrayList<AppToDoShowRule> rules = cfg.rulesToAppIds.get(category.getType());
                    if (rules == null) {
                        rules = new ArrayList<AppToDoShowRule>();
                        cfg.rulesToAppIds.put(category.getType(), rules);
                    }
                    // All categories of one app share the rule's single control.
                    rules.add(new AppToDoShowRule(appId, rule.getControl(), category));
                }
            } while (cursor.moveToNext());
        }
    }
}
