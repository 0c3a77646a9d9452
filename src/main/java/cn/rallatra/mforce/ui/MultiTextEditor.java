/*
 * Hosts a text editor in content_frame. A nodeId extra selects CustomPropertyEditorFragment for a
 * node property; otherwise MultiTextEditorFragment is used. Both fragments take the same title,
 * value and default value.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.CustomPropertyEditorFragment;
import cn.rallatra.mforce.ui.fragment.MultiTextEditorFragment;
import cn.soldalix.mforce.R;

public class MultiTextEditor extends MFBaseFragmentActivity {
  public static Intent createIntent(Context context, String title, String value, String defaultValue) {
    // The current value goes under "single_text" and the default value under "multi_text";
    // createFragment reads them back in the same pairing.
    return new Intent(context, MultiTextEditor.class).putExtra("title", title).putExtra("single_text", value).putExtra("multi_text", defaultValue);
  }
  
  public static Intent createNodeIntent(Context context, String title, String value, String defaultValue, String nodeId, String propertyId) {
    return new Intent(context, MultiTextEditor.class).putExtra("title", title).putExtra("single_text", value).putExtra("multi_text", defaultValue).putExtra("nodeId", nodeId).putExtra("property_id", propertyId);
  }
  
  public static Fragment createFragment(Intent intent) {
    String title = intent.getStringExtra("title");
    String value = intent.getStringExtra("single_text");
    String defaultValue = intent.getStringExtra("multi_text");
    // property_id is passed as null when absent, so a node intent without a property id still
    // builds the custom editor.
    return intent.hasExtra("nodeId") ? CustomPropertyEditorFragment.newInstance(intent.getStringExtra("nodeId"), intent.hasExtra("property_id") ? intent.getStringExtra("property_id") : null, title, value, defaultValue) : MultiTextEditorFragment.newInstance(title, value, defaultValue);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.content_frame);
    Fragment fragment = createFragment(getIntent());
    FragmentManager fm = getSupportFragmentManager();
    // The fragment is replaced on every onCreate, so after recreation a fresh editor built from
    // the intent takes the place of the restored one.
    fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
  }
}
