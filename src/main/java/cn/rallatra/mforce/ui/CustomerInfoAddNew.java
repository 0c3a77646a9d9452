/*
 * Opens a customer field editor and picks the fragment from the intent's type extra:
 * customer_contact selects EditCustomerContactFieldFragment, and anything else selects
 * CustomerAddFieldFragment. Both intent builders store the contact id under the title key, which
 * createFragment reads back as the id.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.CustomerAddFieldFragment;
import cn.rallatra.mforce.ui.fragment.EditCustomerContactFieldFragment;
import cn.soldalix.mforce.R;

public class CustomerInfoAddNew extends MFBaseFragmentActivity {
    
    private final static String EXTRA_TYPE = "type";

    /**
     * Despite the key string, this extra carries the contact id, not a display title.
     */
    private final static String FIELD_EXTRA = "title";
    private final static String TYPE_EXTRA_CUSTOMER_CONTACT = "customer_contact";

    public static Intent createIntent(Context context, String contactId) {
        // Writes the literal "title" key, the same string as FIELD_EXTRA, and no type, so the
        // intent leads to CustomerAddFieldFragment.
        return new Intent(context, CustomerInfoAddNew.class).putExtra("title", contactId);
    }

    public static Fragment createFragment(Intent intent) {
        Fragment result;
        String id = intent.getStringExtra(FIELD_EXTRA);
        // equals is called on the constant, so a missing type (null) simply selects the else
        // branch.
        if (TYPE_EXTRA_CUSTOMER_CONTACT.equals(intent.getStringExtra(EXTRA_TYPE))) {
            result = EditCustomerContactFieldFragment.newFragment(id);
        }
        else {
            result = CustomerAddFieldFragment.newInstance(id);
        }
        return result;
    }

    public static Intent createCustomerContactIntent(Context context, String contactId) {
        return new Intent(context, CustomerInfoAddNew.class)
                .putExtra(EXTRA_TYPE, TYPE_EXTRA_CUSTOMER_CONTACT)
                .putExtra(FIELD_EXTRA, contactId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        Fragment fm = createFragment(getIntent());

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fm).commit();
    }
}
