/*
 * Holds one activity entry from a server answer: an id, a name with its pinyin form, metadata
 * entries and three integer figures (total, active count, rank). There are no setters, so values
 * arrive only through deserialisation, and the int fields read 0 when absent.
 */
package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.logic.transport.data.MetaData;

import java.util.ArrayList;

public final class ActiveInfo {
    private static final String TAG = "ActiveInfo";

    private String id;
    private ArrayList<MetaData> metas;
    private String pinYin;
    private String name;
    private int total;
    private int activeCount;
    private int rank;

    public final ArrayList<MetaData> getMetas() {
        return this.metas;
    }

    public final String getPinYin() {
        return this.pinYin;
    }

    public final String getName() {
        return this.name;
    }

    public final int getTotal() {
        return this.total;
    }

    public final int getActiveCount() {
        return this.activeCount;
    }

    public final int getRank() {
        return this.rank;
    }
}
