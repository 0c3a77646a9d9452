/*
 * A submit button that checks the item names carried in the current message's extension and, if
 * they are all new, asks ProductManager to add them while a progress dialog shows. The outcome
 * arrives through onResult and is posted to the handler with a 500 ms delay. handleMessage then
 * closes the dialog and either shows a failure or goes back. onViewBound must run before any
 * click, because it creates the submitter and reads product_id.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.ProductManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ProductInfo;
import cn.rallatra.mforce.logic.transport.data.Item;
import cn.rallatra.mforce.logic.transport.data.ItemInfo;
import cn.rallatra.mforce.logic.transport.data.ItemResp;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class ProductSubmitFragment extends BaseButtonItem implements Handler.Callback, ResultCallback {
    
    /**
     * Created with this as its callback, so messages posted in onResult reach handleMessage on the
     * thread whose Looper the handler was bound to.
     */
    private final Handler handler = new Handler(this);

    private ProgressDialog progressDialog;
    
    private ProductManager productSubmitter;
    
    private String productId;
    
    /**
     * The dialog is created once and reused; each call resets its message and cancel settings
     * before showing it.
     */
    private synchronized void showProgress(final CharSequence message) {
        if (progressDialog == null) {
        	progressDialog = UiUtils.createProgressDialog(getHost().getContext());
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(null);
        progressDialog.show();
    }
    
    @Override
    protected final void onViewBound(View view) {
        Button viewButton = (Button)view;
        inflateItem(viewButton, getProperty(), R.drawable.ic_ok);
        viewButton.setOnClickListener(this);
        productSubmitter = new ProductManager(getHost().getContext());
        // This product_id is the parent used in the name-exists check.
        productId = getHost().getArguments().getString("product_id");
    }
    
    @Override
    public final void onResult(Result result) {
        // Results that arrive after the container went inactive are dropped.
        if (WidgetHelper.isContainerInactive(getHost())) {
            return;
        }
        // what 1 marks a submit result; handling is deferred by 500 ms.
        handler.sendMessageDelayed(handler.obtainMessage(1, result), 500);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Result result = null;
        switch (msg.what) {
        case 1: {
            // Checked again, since the container may have gone inactive during the delay.
            if (WidgetHelper.isContainerInactive(getHost())) {
                break;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            result = (Result)msg.obj;
            if (result == null) {
                WidgetHelper.showMessageRes(getHost (), R.string.action_failed);
                break;
            }
            ItemResp itemResp = (ItemResp) result.getData();
            // Only response code 1 counts as success; a missing result, missing data or any other
            // code shows a failure message.
            if (itemResp == null || 1 != itemResp.getCode()) {
                WidgetHelper.showMessageRes(getHost (), R.string.action_failed);
                break;
            }
            WidgetHelper.goBack(getHost ());
            break;
        }
        default:
            break;
        }
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }
    
    @Override
    public void onClick(View view) {
        WidgetEnvironment environment = getHost();
        if (!environment.setLoading(true)) {
            return;
        }
        Context context = environment.getContext();
        UiUtil.hideSoftInput(context, getWidgetRootView());
        // The items to add come from the extension of a copy of the current message content,
        // parsed as an ItemResp.
        String extension = environment.getMenuHelper().copyMessageContent().getExtension();
        if (StringUtil.isEmpty(extension)) {
            return;
        }
        ItemResp itemResp = ItemResp.parse(extension);
        if (itemResp == null) {
            return;
        }
        ItemInfo itemInfo = itemResp.getItemInfo();
        if (itemInfo == null) {
            return;
        }
        List<Item> items = itemInfo.getItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        
        ArrayList<String> names = null;
        // Each name must be new for this user under productId and unique within the request. For
        // example, names A, B, A stop at the second A. The first clash shows a message and nothing
        // is sent.
        for (Item item : items) {
            String name = item.getName();
            if (ProductInfo.existsByNameAndParent(context,
                    UserInfo.getInstance().getUserId(), productId, name)) {
                WidgetHelper.showMessage(environment,
                        context.getString(R.string.widget_add_new_food_btn_existed_product_name, name));
                return;
            }
            if (names == null) {
                names = new ArrayList<String>();
            }
            if (names.contains(name)) {
                WidgetHelper.showMessageRes(environment,
                        R.string.widget_new_product_name_existed);
                return;
            }
            names.add(name);
        }
        
        // Progress shows only when requestProductItemAdd returns true; its result arrives later in
        // onResult.
        if (productSubmitter.requestProductItemAdd(UserInfo.getInstance().getUserId(),
                environment.getAppId(), itemResp, this)) {
            showProgress(context.getString(R.string.submitting_data));
        }
    }
}
