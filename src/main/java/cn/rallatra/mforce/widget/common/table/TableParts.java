/*
 * Carries the pieces that one TableBuilder2 build produces. Every field except footer is
 * package-private, so builders here assign them directly. Any part a build skipped stays null, so
 * callers must check each getter.
 */
package cn.rallatra.mforce.widget.common.table;

/**
 * 动态表格中各部分组件的存放对象
 * 
 * 
 */
public final class TableParts {

    ShapedLayout title; // 标题

    ShapedLayout header; // 表头

    ShapedLayout summary; // 概要信息行

    private ShapedLayout footer; // 表尾

    TableAdapter view; // 内容视图适配器

    public final ShapedLayout getTitle() {
        return title;
    }

    public final void setFooter(ShapedLayout footer) {
        this.footer = footer;
    }

    public final ShapedLayout getHeader() {
        return header;
    }

    public final ShapedLayout getSummary() {
        return summary;
    }

    public final ShapedLayout getFooter() {
        return footer;
    }

    public final TableAdapter getView() {
        return view;
    }

}
