/*
 * Shows the school list in visitor mode, with title-bar buttons chosen by the fromLogin flag and
 * by whether the screen is in dual-panel mode.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class HomeVisitorFragment extends SchoolListFragment implements View.OnClickListener {
   public static HomeVisitorFragment newInstance(String parentId, String title) {
      Bundle arguments = new Bundle();
      arguments.putString("parent_id", parentId);
      arguments.putString("title", title);
      // Always built outside the login flow and in visitor mode.
      arguments.putBoolean("from_login", false);
      arguments.putBoolean("visitor_mode", true);
      HomeVisitorFragment fragment = new HomeVisitorFragment();
      fragment.setArguments(arguments);
      return fragment;
   }

   @Override
   protected final void bindHeaderButtons(View view) {
      // Coming from login, the title bar gets a login button on the right. Otherwise it gets a
      // menu image on the left, except in dual-panel mode.
      if(this.fromLogin) {
         String titleText = this.title;
         UiUtils.setTitleTextOf(view, titleText);
         Button loginButton = UiUtils.setTitleRightButton(view, this);
         loginButton.setText(R.string.login_action_login);
      } else {
         String titleText = this.title;
         UiUtils.setTitleTextOf(view, titleText);
         if(!this.isInDualPanel()) {
            ImageView menuButton = UiUtils.setTitleLeftBackImage(view, this);
            menuButton.setImageResource(R.drawable.ic_home_menu);
         }
      }

   }

   @Override
   public final void onClick(View view) {
      switch(view.getId()) {
      case R.id.title_left_btn:
         // Outside dual-panel mode the left button toggles the menu; the host activity must be an
         // IndexV2.
         if(!this.isInDualPanel()) {
            ((IndexV2)this.getActivity()).toggleMenu();
         }
      default:
      }
   }
}
