/*
 * Serialises a photo selection to JSON and back. It holds a local uri, file name, info id, two
 * type codes and a list of selected photo uris. parse and toJsonString use the same GsonHolder
 * Gson, so a field added here travels both ways without further code.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

import java.util.ArrayList;

public class PhotoSelection {
    private String localUri;
    private String fileName;
    /**
     * infoId has a setter but no getter, so outside this class it appears in the toJsonString
     * output.
     */
    private String infoId;
    private int type;
    private int selectType;
    private ArrayList<PhotoSelector> photoSelectors;

    /**
     * Unlike most parsers beside it, this one catches no exception, so bad JSON throws.
     */
    public static PhotoSelection parse(String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        return gson.fromJson(json, PhotoSelection.class);
    }

    public final ArrayList<PhotoSelector> getPhotoSelectors() {
        return photoSelectors;
    }

    public final void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public final void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public final void setPhotoSelectors(ArrayList<PhotoSelector> photoSelectors) {
        this.photoSelectors = photoSelectors;
    }

    public final int getSelectType() {
        return selectType;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public final int getType() {
        return type;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getLocalUri() {
        return localUri;
    }

    public final String getFileName() {
        return fileName;
    }

    public final String toJsonString() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, PhotoSelection.class);
    }
}
