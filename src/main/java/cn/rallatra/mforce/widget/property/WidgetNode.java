/*
 * Defines the read-only view of one workspace tree node that widget code consumes: typed attribute
 * reads with defaults, child lookup and parent access, plus two default helpers built only on the
 * other methods.
 */
package cn.rallatra.mforce.widget.property;

import java.util.List;

/**
 * 工作区树节点
 */
public interface WidgetNode {

    /**
     * 获得节点类型
     */
    String getType();
    
    /**
     * 得到该节点是否包含指定属性
     */
    boolean hasKey(String key);
    
    /**
     * 根据属性名获得int类型的属性值
     * 
     * @param defVal 当值不存在或不是数字时，返回该值
     */
    int getInt(String key, int defVal);
    
    /**
     * 根据属性名获得String类型的属性值
     */
    String getString(String key);
    
    /**
     * 根据属性名获得布尔类型的属性值
     * 
     * @param defVal 当值不存在或不是布尔值时，返回该值
     */
    boolean getBoolean(String key, boolean defVal);
    
    /**
     * 判断是否有子节点
     */
    boolean hasChildren();
    
    /**
     * 根据名称获取子节点
     */
    WidgetNode getChild(String key);
    
    /**
     * 获取所有子节点
     */
    List<WidgetNode> getChildren();
    
    /**
     * 获取指定名称的节点对象列表
     */
    List<WidgetNode> getChildList(String key);
    
    /**
     * 获得父对象
     */
    WidgetNode getParent();
    
    /**
     * 得到字符串数组类型属性值
     */
    String[] getStringArray(String key);
    
    /**
     * 创建组件前预先读取子节点，结果由节点缓存
     */
    default void prepare() {
        // Called for its side effect: an implementation that caches children, such as the JSON
        // node, fills its cache here, and the returned list is discarded.
        if (hasChildren()) {
            getChildren();
        }
    }
    
    /**
     * 是否可用："enabled"属性不存在或不为"false"（忽略大小写）时可用
     */
    default boolean isEnabled() {
        // With the JSON node a missing key or non-primitive value counts as enabled; JSON false or
        // "False" disables, while "0" or "no" do not.
        return !hasKey("enabled") || !"FALSE".equalsIgnoreCase(getString("enabled"));
    }
}
