package cn.rallatra.android.framework.ui.adapter;

/**
 * 视图保持者
 *
 */
public interface ViewHolder {

}
