/*
 * Row holder adding the details text used by directory and file rows.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

final class FileDetailHolder extends BaseFileHolder {

    TextView details;

}
