/*
 * Read-only directory category with id, name, description, sort key and last-modified time, all as
 * strings.
 */
package cn.rallatra.mforce.logic.transport.data;

/**
 * 目录分类
 *
 */
public final class Catalog extends StatusBase {

    private String id;
    private String name;
    private String description;
    /**
     * getSort returns the raw text; any numeric ordering needs the caller to parse it.
     */
    private String sort;
    private String lastModifyTime;

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public final String getSort() {
        return this.sort;
    }

    public final String getLastModifyTime() {
        return this.lastModifyTime;
    }
}
