/*
 * Contact selector that fills the creator role and, with source type 0, never loads cached
 * categories.
 */
package cn.rallatra.mforce.widget.adapter;

public class CreatorContactSelectorWidget extends ContactSelectorWidget {

    @Override
    protected final int getSourceType() {
        return 0;
    }

    @Override
    protected final String getMemberRole() {
        return "creator";
    }
}
