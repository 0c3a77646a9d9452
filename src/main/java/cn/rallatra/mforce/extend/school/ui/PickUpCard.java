/*
 * Activity that shows a parent's pick-up card, with two intent builders that differ in how much
 * context they carry. createDataIntent sends only the parent data, with authorize type 1 and
 * server support off. createFullIntent adds the student, message, app and person ids, a
 * caller-chosen authorize type, and server support on. Either way, the whole intent goes to the
 * fragment factory.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.PickUpCardFragment;
import cn.rallatra.mforce.logic.transport.data.ParentInfo;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class PickUpCard extends MFBaseFragmentActivity {

    static public Intent createDataIntent(Context context, ParentInfo parentInfo){
        Intent intent = new Intent(context,PickUpCard.class);
        Bundle bundle = new Bundle();
        // parentInfo must not be null, since toJson is called on it; the parent travels as a JSON
        // string.
        bundle.putString("data",parentInfo.toJson());
        bundle.putInt("authorize_type", 1);
        bundle.putBoolean("support_server",false);
        intent.putExtras(bundle);
        return intent;
    }

    static public Intent createFullIntent(Context context,String studentId,String msgId,String appId,int authorize_type,String userId,ParentInfo parentInfo){
        Intent intent = new Intent(context,PickUpCard.class);
        Bundle bundle = new Bundle();
        bundle.putString("student_id",studentId);
        bundle.putString("app_id",appId);
        bundle.putString("msg_id",msgId);
        bundle.putInt("authorize_type",authorize_type);
        bundle.putString("person_id",userId);
        bundle.putString("data",parentInfo.toJson());
        // Set true here and false in createDataIntent, so this flag separates the two kinds of
        // launch.
        bundle.putBoolean("support_server", true);
        intent.putExtras(bundle);
        return intent;
    }

    public static PickUpCardFragment getFragment(Intent intent) {
        return PickUpCardFragment.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Fragment f = PickUpCard.getFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
