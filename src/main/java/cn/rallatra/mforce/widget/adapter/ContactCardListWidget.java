/*
 * Shows the card list of one contact id in the list provided by ListWidgetBase. loadView fixes the
 * id, and dismissProgress sends the request: from onStop while nothing has loaded, and after
 * request code 3029 returns result_code 1. onResult moves each Result into handler message 1, and
 * handleMessage then fills or refreshes the adapter or shows an error. A row click opens
 * PickUpCard for that ParentInfo.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.extend.school.ui.PickUpCard;
import cn.rallatra.mforce.logic.ContactRequestManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.ParentInfo;
import cn.rallatra.mforce.logic.transport.data.ParentInfoResp;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * Lists contact cards loaded for contact_id (or the signed-in user). Picking one opens PickUpCard.
 */
public class ContactCardListWidget extends ListWidgetBase implements Handler.Callback, AdapterView.OnItemClickListener, ResultCallback {

    private ListView listView;
    private CardListAdapter2 adapter;
    private ContactRequestManager contactLoader;
    private String contactId;
    /**
     * Created with this widget as its callback, so handleMessage runs on the thread whose looper
     * was current when the widget was built.
     */
    private Handler handler = new Handler(this);
    /**
     * Becomes true on the first answer to request 2049 with status 2, even if the response code
     * then fails; after that, onStop no longer fetches again.
     */
    private boolean loaded = false;

    /**
     * Requests the cards of contactId; the answer arrives through onResult.
     */
    private void dismissProgress() {
        contactLoader.fetchById(contactId, this);
    }

    @Override
    protected final boolean hasFooter() {
        return false;
    }

    @Override
    protected final View loadView(View contentView, LayoutInflater inflater,
                                  ViewGroup container) {

        // Runs once; a non-null contentView is returned as is.
        if (contentView == null) {
            contactLoader = new ContactRequestManager(getHost()
                    .getContext());

            Bundle args = getHost().getArguments();

            if (args != null && args.containsKey("contact_id")) {
                this.contactId = args.getString("contact_id");
            }
            // Without a contact (the app opened from the menu), the signed-in user's cards: a new
            // card is filed under the user (AddPickUpCardFragment's parentId).
            if (StringUtil.isEmpty(this.contactId)) {
                this.contactId = UserInfo.getInstance().getUserId();
            }

            // super.loadView is called only after contactId is set.
            contentView = super.loadView(contentView, inflater, container);
        }

        return contentView;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only non-OK results go to super; request code 3029 is checked whatever the result code
        // is.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case 3029: {
                if (data != null) {
                    int rc = data.getIntExtra("result_code", 0);

                    // A returned result_code of 1 fetches the list again.
                    if (rc == 1) {
                        dismissProgress();
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected final void initFooter(ViewGroup footer) {

        super.initFooter(footer);

        // The list container is used as a ListView, and its row clicks come back to onItemClick.
        this.listView = (ListView) getListContainer();
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public final void onResult(Result result) {
        // Results that arrive after the host has gone inactive are dropped; the others are posted
        // so that list and message updates run through handleMessage.
        if (!WidgetHelper.isContainerInactive(getHost())) {
            handler.sendMessage(handler.obtainMessage(1, result));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {

                Result result = (Result) msg.obj;
                Request request = result.getRequest();
                int success = result.getStatus();
                boolean failed = true;
                String errorMessage = null;

                ParentInfoResp resp = null;

                switch (request.getId()) {
                    case 2049:
                        // Status 2 together with response code 1 is the success path; anything
                        // else shows an error.
                        if (2 == success) {

                            this.loaded = true;
                            resp = (ParentInfoResp) result.getData();
                            if (resp != null && 1 == resp.getCode()) {
                                List<ParentInfo> cards = resp.getParentInfos();
                                if (cards != null) {

                                    // The first success creates and attaches the adapter; later
                                    // ones swap its cards and notify it.
                                    if (adapter != null) {

                                        adapter.cards = cards;
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        adapter = new CardListAdapter2(this, getHost().getContext());
                                        adapter.cards = cards;
                                        setListAdapter(adapter);
                                    }

                                    failed = false;
                                } else {

                                    // A response without a card list still counts as success.
                                    setListAdapter(adapter);
                                    failed = false;
                                }
                            }
                        }

                        // The server's msg is shown when it is non-empty; otherwise
                        // load_data_failed is shown.
                        if (failed) {
                            WidgetEnvironment host = getHost();
                            String errorMsg = host.getContext().getString(R.string.load_data_failed);

                            if (resp != null) {
                                errorMessage = resp.getMsg();
                                if (!StringUtil.isEmpty(errorMessage)) {
                                    errorMsg = errorMessage;
                                }
                            }

                            WidgetHelper.showMessage(host, errorMsg);
                        }
                        break;

                    default:
                        break;
                }
            }

            default:
                break;
        }
        return false;
    }

    @Override
    protected final void onStop() {
        super.onStop();

        // Called as the screen starts (FormItemBase.onStart): until an answer has been
        // received, the cards are requested again.
        if (!loaded) {
            dismissProgress();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes adapter.cards, which getItem reads.
        ParentInfo card = (ParentInfo) adapter.getItem(position);

        if (card != null) {

            Intent intent = PickUpCard.createDataIntent(getHost().getContext(), card);
            WidgetHelper.startIntentFromWidget(getHost(), intent);
        }
    }

}
