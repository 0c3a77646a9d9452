/*
 * Opens the user-info screen by turning two boolean extras into a UserInfoFragment placed in the
 * content frame. Both factories set send_mqtt_msg to true, and the birthday factory also sets
 * change_birthday.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.UserInfoFragment;
import cn.soldalix.mforce.R;

public class UserInfo extends MFBaseFragmentActivity {
    
    public static Intent createIntent(Context context) {
        return new Intent(context, UserInfo.class).putExtra("send_mqtt_msg", true);
    }
    
    public static UserInfoFragment createFragment(Intent args) {
        // An intent not built by these factories reads false for both flags.
        boolean sendMqttMsg = args.getBooleanExtra("send_mqtt_msg", false);
        boolean changeBirthday = args.getBooleanExtra("change_birthday", false);
        
        return UserInfoFragment.newInstance(sendMqttMsg, changeBirthday);
    }
    
    public static Intent createBirthdayIntent(Context context) {
        return new Intent(context, UserInfo.class)
                .putExtra("send_mqtt_msg", true)
                .putExtra("change_birthday", true);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        setContentView(R.layout.content_frame);
        
        // replace runs on every onCreate, including a recreation, so a restored fragment is
        // swapped for a fresh one built from the same intent.
        UserInfoFragment args = createFragment(intent);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, args)
                .commit();
    }
}
