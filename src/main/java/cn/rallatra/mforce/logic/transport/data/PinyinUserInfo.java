package cn.rallatra.mforce.logic.transport.data;

/**
 * Adds a read-only pinyin and lastModifyTime to the UserInfo2 fields.
 */
public class PinyinUserInfo extends UserInfo2{
    private String pinyin;
    private String lastModifyTime;

    public final String getPinyin() {
        return pinyin;
    }

    public final String getLastModifyTime() {
        return lastModifyTime;
    }
}
