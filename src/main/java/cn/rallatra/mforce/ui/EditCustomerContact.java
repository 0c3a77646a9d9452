/*
 * Hosts the customer contact editor in content_frame, either editing an existing contact or
 * creating one under a customer. createIntent stores customer_id, createContactIntent stores
 * contactId, and createFragment gives contactId priority. Back presses reach the default handling
 * only if the content leaves them unhandled.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.EditCustomerContactFragment2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class EditCustomerContact extends MFBaseFragmentActivity{
    /** 
     * 用于编辑创建客户联系人
     * 
     * @param context 上下文
     * @param customer_id  客户ID
     * 
     */
    public static Intent createIntent(Context context , String customer_id){
        return new Intent(context , EditCustomerContact.class)
                .putExtra("customer_id", customer_id);
    }
    
    /**
     * 创建编辑联系人的Intent
     * 
     * @param context   去编辑联系人的Actictiy的上下文
     * @param contactId 联系人的id
     */
    public static Intent createContactIntent(Context context ,String contactId){
        return new Intent(context , EditCustomerContact.class)
                    .putExtra("contactId", contactId);
    }
    
    
    /** 
     * 创建对应的Fragment。
     */
    public static EditCustomerContactFragment2 createFragment(Intent intent){
       String id = intent.getStringExtra("customer_id");
       //如果contactId不为null ，那么编辑这个联系人
       //否则为该客户创建新的联系人
       String contactId =  intent.getStringExtra("contactId");
       // A non-null contactId wins even when customer_id is also present. When neither extra was
       // set, id is null and is passed on as it is.
       if(contactId != null){
           return EditCustomerContactFragment2.newInstanceForContact(contactId);
       }else{
           return EditCustomerContactFragment2.newInstanceForCustomer(id);
       }
    }   

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        EditCustomerContactFragment2 fragment = createFragment(getIntent());
        ft.replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (!UiUtils.isContentBackHandled(this)) {
            super.onBackPressed();
        }
    }
}
