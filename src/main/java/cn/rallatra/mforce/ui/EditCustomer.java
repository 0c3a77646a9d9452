/*
 * Hosts the customer editing fragment in content_frame and lets that content consume back presses.
 * The three factories mark the Intent as a new customer, as a behavior's customer (action_type 1
 * with app_behavior_id), or as an existing contact (contact_id). createFragment reads those marks
 * back in a fixed priority to pick the matching EditCustomerFragment constructor.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.EditCustomerFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * 编辑客户信息。
 * 
 */
public class EditCustomer extends MFBaseFragmentActivity {

    /**
     * 创建Intent。
     * 
     * @param context 上下文
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, EditCustomer.class);
    }

    /**
     * 编辑行为中的客户。
     * 
     * @param context 上下文
     */
    public static Intent createActionIntent(Context context, String customerBehaviorId) {
        return new Intent(context, EditCustomer.class).putExtra("action_type", 1)
                .putExtra("app_behavior_id", customerBehaviorId);
    }

    /**
     * 创建编辑联系人的Intent
     * 
     * @param context   去编辑联系人的Actictiy的上下文
     * @param contact_id 联系人的id
     */
    public static Intent createContactIntent(Context context ,String contact_id){
        return new Intent(context , EditCustomer.class)
                    .putExtra("contact_id", contact_id);
    }


    /**
     * 从Intent中创建{@code EditCustomXXX}实例.
     */
    public static EditCustomerFragment createFragment(Intent intent) {
       String contact_id = intent.getStringExtra("contact_id");
       // action_type 1 is checked first, so an Intent carrying both it and a contact_id opens the
       // behavior form. A blank form appears only when neither is present.
       if(intent.getIntExtra("action_type", 0) == 1){
        return EditCustomerFragment.newForBehavior(false, intent.getStringExtra("app_behavior_id"));
       }else if(contact_id != null){
         return EditCustomerFragment.newForContact(contact_id);
       }else{
           return EditCustomerFragment.newInstance();
       }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is rebuilt from the Intent on every creation and replaces anything the
        // activity restored.
        EditCustomerFragment fragment = createFragment(getIntent());
        ft.replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The default back handling, which finishes the activity, runs only when
        // UiUtils.isContentBackHandled returns false.
        if (!UiUtils.isContentBackHandled(this)) {
            super.onBackPressed();
        }
    }
}
