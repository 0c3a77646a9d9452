/*
 * Click handler for the footer button added by ContactListController; it forwards the click to the
 * controller's listener when one is set.
 */
package cn.rallatra.mforce.ui.view;

import android.view.View;

final class FooterClickListener implements View.OnClickListener {

    FooterClickListener(ContactListController contactListController) {
        this.controller = contactListController;
    }

    final ContactListController controller;

    @Override
    public final void onClick(View v)
    {
        if (this.controller.listener != null)
            this.controller.listener.onFooterClick();
    }
}
