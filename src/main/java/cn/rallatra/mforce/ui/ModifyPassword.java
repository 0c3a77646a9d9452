/*
 * Hosts ModifyPasswordFragment in content_frame with an account name and token taken from the
 * intent. Login opens this screen with request code 0.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ModifyPasswordFragment;
import cn.soldalix.mforce.R;

public class ModifyPassword extends MFBaseFragmentActivity {
  
  public static Intent createIntent(Context context, String account, String tokenId) {
    Intent intent = new Intent(context, ModifyPassword.class);
    intent.putExtra("account_name", account);
    // Login passes the entered password here as the token value.
    intent.putExtra("tokenId", tokenId);
    return intent;
  }

  /**
   * A missing extra becomes an empty string, so the fragment never receives null for either value.
   */
  public static ModifyPasswordFragment createFragment(Intent intent) {
    return ModifyPasswordFragment.newInstance(
        intent.hasExtra("account_name") ? intent.getStringExtra("account_name") : "",
        intent.hasExtra("tokenId") ? intent.getStringExtra("tokenId") : "");
  }

  @Override
  protected final boolean isLoginExempt() {
    // Login starts this screen from its not-signed-in branch, so it must open without a signed-in
    // account.
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.content_frame);
    Intent intent = getIntent();
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment(intent)).commit();
  }
}
