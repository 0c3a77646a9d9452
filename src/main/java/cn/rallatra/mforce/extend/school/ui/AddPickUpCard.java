/*
 * Activity that hosts the form for adding a pick-up card for one student; the student id goes into
 * the intent's extras, and the whole intent is passed to the fragment factory.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.AddPickUpCardFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class AddPickUpCard extends MFBaseFragmentActivity {
    static public Intent createIntent(Context context, String studentId) {
        Intent intent = new Intent(context, AddPickUpCard.class);
        // Putting the id in a Bundle and merging it with putExtras gives the same result as
        // calling putExtra with the key.
        Bundle bundle = new Bundle();
        bundle.putString("student_id",studentId);
        intent.putExtras(bundle);
        return intent;
    }

    public static AddPickUpCardFragment getFragment(Intent intent) {
        return AddPickUpCardFragment.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Fragment f = AddPickUpCard.getFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
