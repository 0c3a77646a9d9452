/*
 * Most of its calls pass straight to the FormItemBase controller, so setController must run before
 * openDialog, sendMessage, setLoading, isReady, dismiss or refresh, which otherwise throw. Getters
 * return whatever was last set, null by default, while title, organization and referring behavior
 * are read from the argument bundle on each call. The context is held weakly, and the menu helper
 * and task runner are each created lazily, once.
 */
package cn.rallatra.mforce.widget.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.ActionResult;

import java.lang.ref.WeakReference;

/**
 * State shared by every widget in one tree: ids, arguments, inflater and the controlling
 * FormItemBase. Setters are package-private, so only this package fills it in.
 */
public final class WidgetEnvironment {
    private LayoutInflater inflater;
    private Bundle arguments;

    private Bundle state;
    /**
     * Weak, so getContext returns null before attachContext or once the context is collected.
     */
    private WeakReference<Context> contextRef;
    private FormItemBase controller;
    private WidgetContainer container;
    private String appId;
    private String msgId;
    private String behaviorId;
    private AppMsg account;
    private MqttMessage appInfo;
    /**
     * Null until initMenuHelper runs.
     */
    private WidgetState menuHelper;

    /**
     * Created on the first getTaskRunner call.
     */
    private ViewCache taskRunner;

    /**
     * Package-private, so instances come only from this package.
     */
    WidgetEnvironment() {
    }

    public final ActionResult openDialog(String widgetTag, int requestCode) {
        FormItemBase appMgr = controller;
        return appMgr.getFragment(widgetTag, requestCode);
    }

    public final String getAppId() {
        return appId;
    }

    final void setState(Bundle state) {
        this.state = state;
    }

    final void attachContext(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    public final void setBackground(Drawable background) {
        controller.applyBackground(background);
    }

    final void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    final void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    final void setAccount(AppMsg account) {
        this.account = account;
    }

    final void setAppInfo(MqttMessage appInfo) {
        this.appInfo = appInfo;
    }

    final void setContainer(WidgetContainer container) {
        this.container = container;
    }

    public final void sendMessage(Widget sender, int type) {
        controller.broadcastEvent(sender, type, null);
    }

    public final void sendMessage(Widget sender, int type, Object data) {
        controller.broadcastEvent(sender, type, data);
    }

    /*package*/
    final void setController(FormItemBase controller) {
        this.controller = controller;
    }

    final void setAppId(String appId) {
        this.appId = appId;
    }

    public final boolean setLoading(boolean loading) {
        return controller.restoreState(loading);
    }

    public final String getMsgId() {
        return msgId;
    }

    final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    /**
     * Read from the "app_behavior_id_from" argument; null when the arguments or the key are
     * missing.
     */
    public final String getFromAppBehavior() {
        Bundle b = this.arguments;
        return b != null ? b.getString("app_behavior_id_from") : null;
    }

    public final WidgetContainer getContainer() {
        return container;
    }

    public final Context getContext() {
        Context c = null;
        if (contextRef != null) {
            c = contextRef.get();
        }
        return c;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    /**
     * The title the tree was opened with: the "caption_title" argument, null when absent.
     */
    public final String getTitle() {
        Bundle b = this.arguments;
        return b != null ? b.getString("caption_title") : null;
    }

    /**
     * True when the tree is hosted by a fragment that sits inside another fragment.
     */
    public final boolean isAsChild() {
        WidgetContainer c = container;
        if (c != null && c.getType() == WidgetContainer.ContainerType.FRAGMENT) {
            Object referent = c.getReferent();
            return referent instanceof Fragment
                    && ((Fragment) referent).getParentFragment() != null;
        }
        return false;
    }

    /**
     * The organization the tree was opened for: the "organization_id" argument, null when absent.
     */
    public final String getCurrentOrg() {
        Bundle b = this.arguments;
        return b != null ? b.getString("organization_id") : null;
    }

    public final LayoutInflater getInflater() {
        return inflater;
    }

    final FormItemBase getController() {
        return controller;
    }

    /**
     * Repeated calls keep the first helper.
     */
    final void initMenuHelper() {
        if (menuHelper == null) {
            WidgetState helper = new WidgetState(this);
            this.menuHelper = helper;
        }
    }

    public final boolean isReady() {
        return controller.isEditing();
    }

    public final WidgetState getMenuHelper() {
        return menuHelper;
    }

    public final AppMsg getAccount() {
        return account;
    }

    public final MqttMessage getAppInfo() {
        return appInfo;
    }

    final Bundle getState() {
        return state;
    }

    /**
     * Asks FormItemBase statically whether saved state exists for this environment, without going
     * through the controller.
     */
    public final boolean isActivated() {
        return FormItemBase.hasSavedState(this);
    }

    public final void dismiss() {
        FormItemBase mgr = controller;
        mgr.layoutAll();
    }

    /**
     * Synchronized so that concurrent first calls still create only one ViewCache.
     */
    public final synchronized ViewCache getTaskRunner() {
        if (taskRunner == null) {
            taskRunner = new ViewCache(this);
        }
        return taskRunner;
    }

    public final void refresh() {
        FormItemBase mgr = controller;
        mgr.refreshFragment();
    }
}
