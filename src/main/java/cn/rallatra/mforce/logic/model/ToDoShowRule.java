package cn.rallatra.mforce.logic.model;

import java.io.Serializable;
import java.util.List;

import cn.rallatra.mforce.utils.GsonHolder;

/**
 * Filled by Gson from JSON, so field names must match the JSON keys; there are no setters apart
 * from Category.setType.
 */
public class ToDoShowRule implements Serializable {

    private String control;

    private List<Category> categories;

    public static class Category implements Serializable {
        private String type; // 类型
        private String title; // 标题
        private boolean collapsed; // 是否折叠
        private boolean showNumber; // 是否显示数字
        private String[] itemCategories;
        public String[] getItemCategories() {
            return itemCategories;
        }
        public String getTitle() {
            return title;
        }
        public String getType() {
            return type;
        }
        public boolean isCollapsed() {
            return collapsed;
        }
        public boolean isShowNumber() {
            return showNumber;
        }
        public void setType(String type) {
            this.type = type;
        }
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getControl() {
        return control;
    }

    /**
     * Returns null for a null or empty string, and throws Gson's JsonSyntaxException on malformed
     * JSON.
     */
    public static ToDoShowRule fromJson(String jsonStr) {
        return GsonHolder.getGson().fromJson(jsonStr, ToDoShowRule.class);
    }
}
