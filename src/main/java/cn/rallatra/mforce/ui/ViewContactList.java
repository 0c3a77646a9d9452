/*
 * Opens one of several contact lists, chosen by two int extras. A non-zero action_type picks a
 * customer or app-behavior list scoped by app_behavior_id; otherwise get_flags picks the fragment.
 * Each static factory writes the pair that leads to one branch of createFragment, and onCreate
 * places the result in the content frame.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ContactListFragment;
import cn.soldalix.mforce.R;

public class ViewContactList extends MFBaseFragmentActivity {
    
    /**
     * action_type 1 sends createFragment to CustomerListFragment with this id; the flags value 32
     * is only passed along.
     */
    public static Intent createSearchIntent(Context context, String customerId) {
        return new Intent(context, ViewContactList.class)
                .putExtra("action_type", 1)
                .putExtra("get_flags", 32)
                .putExtra("app_behavior_id", customerId);
    }
    
    public static Intent createFavoriteIntent(Context context) {
        return new Intent(context, ViewContactList.class)
                .putExtra("get_flags", 512);
    }
    
    public static Intent createContactsIntent(Context context) {
        return new Intent(context, ViewContactList.class)
                .putExtra("get_flags", 32);
    }
    
    /**
     * action_type is checked first, so the 16 here reaches AppBehaviorContactListFragment rather
     * than the case-16 branch of the flags switch.
     */
    public static Intent createGroupIntent(Context context, String customerId) {
        return new Intent(context, ViewContactList.class)
                .putExtra("action_type", 2)
                .putExtra("get_flags", 16)
                .putExtra("app_behavior_id", customerId);
    }
    
    /**
     * With no action_type, flags 2 selects InterimGroupFragment.
     */
    public static Intent createRecentIntent(Context context) {
        return new Intent(context, ViewContactList.class)
                .putExtra("get_flags", 2);
    }
    
    public static Intent createOrganizationIntent(Context context) {
        return new Intent(context, ViewContactList.class)
                .putExtra("get_flags", 256);
    }
    
    public static ContactListFragment createFragment(Intent args) {
        // Without get_flags the value 4355 matches no case and falls to the default branch.
        // Without action_type, 0 selects the flags switch.
        int launchMode = args.getIntExtra("get_flags", 4355);
        int contactType = args.getIntExtra("action_type", 0);
        // read_only defaults to true and is read only in the case-16 branch.
        boolean readOnly = args.getBooleanExtra("read_only", true);
        ContactListFragment clf;
        switch (contactType) {
            case 1:
                clf = CustomerListFragment.newInstance(launchMode, false, args.getStringExtra("app_behavior_id"));
                break;
            case 2:
                clf = AppBehaviorContactListFragment.newInstance(launchMode, false, args.getStringExtra("app_behavior_id"));
                break;
            default:
                switch (launchMode) {
                    case 2: {
                        clf = InterimGroupFragment.newInstance();
                        break;
                    }
                    case 256: {
                        clf = OrganizationListFragment.newInstance();
                        break;
                    }
                    // createContactsIntent lands here, since it sets flags 32 and no action_type.
                    case 32: {
                        clf = CustomerListFragment.newInstance(launchMode, true);
                        break;
                    }
                    // No factory in this class sets contact_id or contact_name, so they are null
                    // unless the caller adds them.
                    case 16: {
                        String contactId = args.getStringExtra("contact_id");
                        String contactName = args.getStringExtra("contact_name");
                        clf = CustomerContactDetailFragment.newInstance(launchMode, contactId, contactName, readOnly);
                        break;
                    }
                    // createFavoriteIntent lands here, since it sets flags 512 and no action_type.
                    case 512: {
                        clf = ClassListFragment.newInstance();
                        break;
                    }
                    default: {
                        // Any flags value without its own case, including the 4355 default, takes
                        // the fragment returned by AppConfig.defaultService.getHost().
                        clf = AppConfig.defaultService.getHost();
                        break;
                    }
                }
                break;
        }
        return clf;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Intent intent = getIntent();
        ContactListFragment cf = createFragment(intent);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, cf)
                .commit();
    }
    
}
