/*
 * Base for button-style leaf widgets. Subclasses style buttons with bindButton or add a title-bar
 * button with inflateItem. They send messages through loadData, which lazily creates a single
 * MessageSender with a progress dialog and this widget as its result listener, then reuses it.
 * onStart destroys that sender, so the next loadData builds a fresh one. Clicks hide the soft
 * keyboard unless the widget's property type is "sumButton".
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.LeafWidget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

class BaseButtonItem extends LeafWidget implements View.OnClickListener, ResultListener2 {

    private MessageSender dataLoader;

    @Override
    protected final void bindView(final View v) {
        // Clears any click listener on the bound view before handing it to onViewBound, so a
        // subclass that wants clicks must set its listener there.
        v.setOnClickListener(null);
        onViewBound(v);
    }

    protected static void setVisible(View v, boolean visible){
        v.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    protected static void bindButton(Button button, WidgetNode widgetNode){
        WidgetHelper.setTitleText(widgetNode, button);
        setVisible(button,true);
        button.setTag(widgetNode);
    }

    protected final View inflateItem(View view, WidgetNode widgetNode, int layoutId){
        // The button is attached to the parent of view rather than to view itself, and this widget
        // is passed along with the layout id.
        View btn = UiUtils.setupTitleRightImageButton((View)view.getParent(), this, layoutId);
        btn.setTag(widgetNode);
        return btn;
    }

    protected void onViewBound(View view) {

    }

    /**
     * Does nothing by default, and subclasses override it to handle the sender's result.
     */
    @Override
    public void onResult(MessageSender request, String e, String startTime){

    }

    protected final void loadData(MqttMessage msg){
        if (dataLoader == null) {
            WidgetEnvironment context = getHost();
            Context context2 = context.getContext();
            dataLoader = new MessageSender(context, new ProgressDialogCallback(context2), this);
            dataLoader.setShowReply(true);
        }
        dataLoader.sendAndNotify(msg, true);
    }

    protected boolean isAllowed(WidgetNode widgetNode){
        return WidgetHelper.openBehaviorFromProperty(widgetNode, getHost(), null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Destroyed and cleared so that a sender created before this start is never reused.
        if (dataLoader != null) {
            dataLoader.destroy();
            dataLoader = null;
        }
    }

    @Override
    public void onClick(View v) {
        if(!"sumButton".equals(getProperty().getType())){
            Context context = getHost().getContext();
            UiUtil.hideSoftInput(context, v.getWindowToken());
        }
    }
}
