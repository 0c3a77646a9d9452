/*
 * Message payload extending MqttMessage with lists of read ids and info ids, a raw child list and
 * a child content object of any type.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The raw List type leaves the element type open; this annotation keeps it from raising warnings.
 */
@SuppressWarnings("rawtypes")
public class PrimitiveContent extends MqttMessage {
    private ArrayList<Long> readedIds;
    private ArrayList<Long> infoIds;


    /**
     * Raw and getter-only, so Gson fills it with its default element types, such as maps for JSON
     * objects.
     */
    private List mfAndroidContentPrimitiveChildList;
    /**
     * childContent is an Object, so callers must cast it to whatever type they stored through
     * setChildContent.
     */
    private Object childContent;

    public final List getMfAndroidContentPrimitiveChildList() {
        return this.mfAndroidContentPrimitiveChildList;
    }

    public final Object getChildContent() {
        return this.childContent;
    }

    public final void setChildContent(final Object childContent) {
        this.childContent = childContent;
    }

    public ArrayList<Long> getReadedIds() {
        return readedIds;
    }

    public void setReadedIds(ArrayList<Long> readedIds) {
        this.readedIds = readedIds;
    }

    public ArrayList<Long> getInfoIds() {
        return infoIds;
    }

    public void setInfoIds(ArrayList<Long> infoIds) {
        this.infoIds = infoIds;
    }
}
