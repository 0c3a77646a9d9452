/*
 * Shows recharge details loaded from the server: company, bank, account, remarks, an image and a
 * service hotline. onActivityCreated starts the fetch and shows progress. onDelayedResult then
 * either fills the views bound in onViewCreated and makes the company, bank and account rows
 * copyable, or reports the error. Tapping the hotline dials the service number kept in
 * rechargeInfo.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.IntentUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.GroupRequestManager;
import cn.rallatra.mforce.logic.transport.data.BillsResp;
import cn.rallatra.mforce.logic.transport.data.CompanyInfo2;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.data.Result;
import cn.soldalix.mforce.R;

public final class RechargeFragment extends ProgressDialogFragment implements View.OnClickListener {
   private TextView accountNumber;
   private TextView bankName;
   private TextView companyName;
   private TextView header;
   private Button hotlineButton;
   private ImageView paperImage;
   /**
    * Set from a successful response and null until then; onClick dials only once it is set.
    */
   private CompanyInfo2 rechargeInfo;
   private TextView remark;

   public static Fragment newInstance() {
      return new RechargeFragment();
   }

   @Override
   protected final void onDelayedResult(Result result) {
      super.onDelayedResult(result);
      // Results that arrive after the fragment is detached are ignored.
      if(this.isAdded()) {
         this.dismissProgress();
         // Only request 1028 is handled. Status 2 with response code 1 fills the views, and any
         // other outcome goes to handleRequestError.
         int requestType = result.getRequest().getId();
         switch(requestType) {
         case 1028:
            if(result.getStatus() == 2) {
               BillsResp response = (BillsResp)result.getData();
               if(response != null && 1 == response.getCode()) {
                  this.rechargeInfo = response.getCompanyInfo();
                  // A successful response with no company info leaves the views unchanged and
                  // reports no error.
                  if(this.rechargeInfo != null) {
                     CompanyInfo2 info = this.rechargeInfo;
                     TextView headerView = this.header;
                     String headerText = info.getHeader();
                     // Each text field shows an empty string when its value is null.
                     if(headerText == null) {
                        headerText = "";
                     }

                     headerView.setText(headerText);
                     // The header and the hotline button are made visible only
                     // after a successful load.
                     this.header.setVisibility(View.VISIBLE);
                     TextView companyNameView = this.companyName;
                     String companyNameText = info.getCompanyName();
                     if(companyNameText == null) {
                        companyNameText = "";
                     }

                     companyNameView.setText(companyNameText);
                     TextView bankNameView = this.bankName;
                     String bankNameText = info.getBankName();
                     if(bankNameText == null) {
                        bankNameText = "";
                     }

                     bankNameView.setText(bankNameText);
                     String account = info.getBankAccount();
                     if(account == null) {
                        account = "";
                     }

                     this.accountNumber.setText(account);
                     TextView remarkView = this.remark;
                     String description = info.getDescription();
                     if(description == null) {
                        description = "";
                     }

                     remarkView.setText(description);
                     Button hotline = this.hotlineButton;
                     // The hotline label is the formatted string with the service number inserted.
                     String hotlineText = this.getString(R.string.recharge_service_hotline_title, info.getService());
                     hotline.setText(hotlineText);
                     this.hotlineButton.setVisibility(View.VISIBLE);
                     ImageView paper = this.paperImage;
                     String imageUrl = info.getImgUrl();
                     if(imageUrl == null) {
                        imageUrl = "";
                     }

                     ImageDisplay.displayTransparent(paper, imageUrl);
                     // Copy text and a copy context menu are attached to each value's parent row,
                     // not to the text view itself.
                     View companyRow = (View)this.companyName.getParent();
                     String companyCopyText = this.companyName.getText().toString();
                     UiUtils.setTextToCopy(companyRow, companyCopyText);
                     UiUtils.enableCopyContextMenu(companyRow);
                     View bankRow = (View)this.bankName.getParent();
                     String bankCopyText = this.bankName.getText().toString();
                     UiUtils.setTextToCopy(bankRow, bankCopyText);
                     UiUtils.enableCopyContextMenu(bankRow);
                     View accountRow = (View)this.accountNumber.getParent();
                     // The account row copies the formatted account text rather than the text
                     // shown on screen.
                     String accountCopyText = NetworkUtils2.formatCopyText(account);
                     UiUtils.setTextToCopy(accountRow, accountCopyText);
                     UiUtils.enableCopyContextMenu(accountRow);
                  }

                  // Breaking here skips the error handler below, so only a response that fails the
                  // checks reaches it.
                  break;
               }
            }

            NetworkUtils2.handleRequestError(this.getActivity(), result);
            break;
         default:
            break;
         }
      }
   }

   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Progress is shown only when fetchAll returns true; the result comes back through
      // onDelayedResult.
      if((new GroupRequestManager(this.getActivity())).fetchAll(new WeakResultCallback(this))) {
         this.showProgressMessage(this.getString(R.string.loading_data));
      }

   }

   @Override
   public final void onClick(View view) {
      switch(view.getId()) {
      case R.id.title_left_btn:
         this.getActivity().onBackPressed();
         break;
      case R.id.hotline:
         if(this.rechargeInfo != null) {
            String service = this.rechargeInfo.getService();
            if(!StringUtil.isEmpty(service)) {
               // Dashes and spaces are removed before dialing, so "12-34 56" becomes "123456". An
               // empty or missing number does nothing.
               IntentUtil.dial(this.getActivity(), service.replaceAll("[- ]", ""));
            }
         }
         break;
      default:
         break;
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.recharge, container, false);
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      int titleRes = R.string.recharge_title;
      UiUtils.setTextViewRes(view, titleRes);
      Button backButton = UiUtils.setupTitleLeftBack(view, this);
      backButton.setText(R.string.back);
      // The views are bound before onActivityCreated starts the fetch, so onDelayedResult can fill
      // them.
      TextView headerView = (TextView)view.findViewById(R.id.header);
      this.header = headerView;
      TextView companyNameView = (TextView)view.findViewById(R.id.company_name);
      this.companyName = companyNameView;
      TextView bankNameView = (TextView)view.findViewById(R.id.account_bank);
      this.bankName = bankNameView;
      TextView accountView = (TextView)view.findViewById(R.id.account);
      this.accountNumber = accountView;
      TextView remarkView = (TextView)view.findViewById(R.id.remark);
      this.remark = remarkView;
      Button hotline = (Button)view.findViewById(R.id.hotline);
      this.hotlineButton = hotline;
      ImageView paper = (ImageView)view.findViewById(R.id.paper);
      this.paperImage = paper;
      // Only the hotline gets a click listener here; setupTitleLeftBack wires the back button.
      this.hotlineButton.setOnClickListener(this);
   }
}
