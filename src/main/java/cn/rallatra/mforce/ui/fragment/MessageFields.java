package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.widget.adapter.PickerItemAdapter;

public abstract class MessageFields<T> extends PickerItemAdapter<T> {
    public abstract String getMsgId(T object);

    public abstract String getBehaviorId(T object);
}
