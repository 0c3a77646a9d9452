/*
 * Shows one bill's detail: createIntent stores a title, bill id and type as extras, and onCreate
 * passes the whole launching intent to BillDetailFragment through createFragment, placing the
 * fragment in the content_frame container.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.BillDetailFragment;
import cn.soldalix.mforce.R;

public class BillingDetail extends MFBaseFragmentActivity {
	
	/**
	 * Null title, id or type values are stored as null extras; nothing here checks them.
	 */
	public static Intent createIntent(Context context,String title, String id, String type) {
		return new Intent(context,BillingDetail.class).
                putExtra("extra_warn_title", title).
                putExtra("extra_bill_id", id)
                .putExtra("extra_type", type)
                ;
    }
	
	public static BillDetailFragment createFragment(Intent intent) {
		return BillDetailFragment.newInstance(intent);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        BillDetailFragment fragment = createFragment(getIntent());

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment).commit();
    }



}
